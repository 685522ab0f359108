/*
 * Queues short strings and shows only the head one, centred on x 120 at y 60. Each paint counts a
 * frame and drops the head after 20, so every message stays up for 20 frames while later ones wait
 * their turn.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// 提示消息队列：获得物品、金钱、任务进度等短消息，在游戏画面上方逐条显示若干帧
public final class ToastQueue {
    private static final int SHOW_FRAMES = 20;
    private Vector messages = new Vector();
    private int frames = 0;

    public final void addMessage(String text) {
        this.messages.addElement(text);
    }

    public final void addMessage(int gold) {
        this.addMessage("获得金钱" + gold);
    }

    public final void notifyCollected(Item item) {
        this.addMessage("获得" + item.getName());
    }

    public final void paint(Graphics g) {
        if (this.messages.size() == 0) {
            return;
        }

        String text = (String) this.messages.elementAt(0);
        // The box is 10 pixels wider than the text, and half that width is taken off the centre
        // line at 120.
        int width = GameGlobals.font.measureText(text) + 10;
        int height = BitmapFont.getLineHeight() + 6;
        int x = 120 - (width >> 1);
        int y = 60;
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(16769907);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(16777215);
        GameGlobals.font.drawAligned(g, text, 120, y + 3, 17);

        // The counter runs only while a message is shown and restarts at 0 for the next one.
        if (++this.frames >= SHOW_FRAMES) {
            this.frames = 0;
            this.messages.removeElementAt(0);
        }
    }
}
