/*
 * A small popup menu of text labels drawn from an origin point, with one highlighted row. Keys and
 * taps go to a visible child popup first. Otherwise up/down or 2/8 move the selection, -6, -5 and
 * 5 call confirm, and -7 hides the menu. A tap on an unselected row selects it, and a tap on the
 * selected row confirms. confirm and onResult do nothing here, so subclasses can override them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionMenu extends Widget implements ResultListener {
    public Widget popup;

    public String[] labels = {"装备", "强化", "取消"};
    public int selected;

    public int originX;
    public int originY;

    public Graphics graphics;

    /**
     * Width is measured from the first label only; height is one font line per label, so three
     * labels give three line heights.
     */
    public final void setPosition(int x, int y) {
        originX = x;
        originY = y;

        char[] chars = labels[0].toCharArray();
        width = font.measureChars(chars, 0, chars.length);
        height = BitmapFont.getLineHeight() * labels.length;
    }

    public OptionMenu(int x, int y) {
        setPosition(x, y);
    }

    /**
     * The box extends 8 pixels past the text on the left and right and 4 above and below; the
     * highlight bar starts selected line heights below originY.
     */
    private void drawBox(Graphics graphics) {
        graphics.setColor(15325093);
        graphics.fillRect(originX - 8, originY - 4,
                width + 16, height + 8);

        graphics.setColor(0);
        graphics.drawRect(originX - 7, originY - 3,
                width + 16 - 3, height + 8 - 3);

        graphics.setColor(4472368);
        graphics.fillRect(originX - 7,
                originY + selected * BitmapFont.getLineHeight(),
                width + 16 - 3, BitmapFont.getLineHeight());
    }

    public void paint(Graphics g) {
        // The Graphics is kept in a field because drawOptions takes no parameter and draws through
        // it.
        graphics = g;

        drawBox(g);
        drawOptions();

        // The child popup is painted last so it appears over the menu.
        if (popup != null && popup.visible) {
            popup.paint(g);
        }
    }

    private void drawOptions() {
        for (int i = 0; i < labels.length; i++) {
            if (i == selected) {
                graphics.setColor(7532029);
            } else {
                graphics.setColor(0);
            }

            font.drawAligned(graphics, labels[i], originX,
                    originY + i * BitmapFont.getLineHeight(), 0);
        }
    }

    public void onKey(int keyCode) {
        if (popup != null && popup.visible) {
            popup.onKey(keyCode);
            return;
        }

        switch (keyCode) {
            case -7:
                visible = false;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                confirm();
                break;
            case -2:
            case Canvas.KEY_NUM8:
                moveDown();
                break;
            case -1:
            case Canvas.KEY_NUM2:
                moveUp();
                break;
        }
    }

    public void confirm() {

    }

    /**
     * The selection stays between 0 and labels.length - 1 and does not wrap.
     */
    private void moveUp() {
        if (selected > 0) {
            selected--;
        }
    }

    private void moveDown() {
        if (selected < labels.length - 1) {
            selected++;
        }
    }

    public void onResult(int resultCode, int tag, Object data) {}

    public void onPointer(int x, int y) {
        if (popup != null && popup.visible) {
            popup.onPointer(x, y);
            return;
        }

        int index = -1;
        // The hit area is the text area without the box padding. The row is (y - originY) divided
        // by the line height, clamped to the last row; with a 12-pixel line, y 30 below the origin
        // gives row 2.
        if (GameData.isInside(x, y, originX, originY, width,
                BitmapFont.getLineHeight() * labels.length)) {
            index = (y - originY) / BitmapFont.getLineHeight();
            if (index >= labels.length - 1) {
                index = labels.length - 1;
            }
        }

        if (index == -1) {
            return;
        }

        // A second tap on the row that is already selected confirms it.
        if (selected == index) {
            // Confirmation
            confirm();
        } else {
            selected = index;
        }
    }
}
