/*
 * MIDlet entry point: the first startApp stores this MIDlet, its Display and a new MainCanvas in
 * GameGlobals, loads resources and shows the canvas; later calls only show that canvas again.
 */
package com.fs.arpg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameGlobals;
import unnamed.MainCanvas;

public class GameMidlet extends MIDlet {

    protected void startApp() {
        // A non-null midlet means setup already ran, so resuming reuses the same canvas.
        if (GameGlobals.midlet == null) {
            GameGlobals.midlet = this;
            GameGlobals.display = Display.getDisplay(this);
            MainCanvas canvas = new MainCanvas();
            GameGlobals.canvas = canvas;
            canvas.loadResources();
            GameGlobals.display.setCurrent(canvas);
        } else {
            GameGlobals.display.setCurrent(GameGlobals.canvas);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
