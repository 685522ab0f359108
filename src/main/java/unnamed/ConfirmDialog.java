/*
 * Draws a dialog's parts: a bevelled 29 by 15 frame with outlined text, and fixed two-character
 * button labels. It also maps taps on two button regions to key codes. paint and onKey are empty
 * in this class, so anything appears only where callers use the static and final drawing helpers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConfirmDialog extends Widget {
    public ProgressBar scrollBar;

    public ConfirmDialog() {
        this.setBounds(36, 54, 168, 212);
    }

    public void onKey(int key) {
    }

    public void paint(Graphics g) {
    }

    public void onPointer(int x, int y) {
        // Each pair goes to isInside with the 29 by 15 size that drawBoxedText also draws. The
        // left region forwards -6 and the right one -7 to onKey, which does nothing here unless a
        // subclass overrides it.
        int[][] buttonPositions = new int[][]{{34, 250}, {174, 250}};

        if (GameData.isInside(x, y, buttonPositions[0][0], buttonPositions[0][1], 29, 15)) {
            this.onKey(-6);
        } else if (GameData.isInside(x, y, buttonPositions[1][0], buttonPositions[1][1], 29, 15)) {
            this.onKey(-7);
        }
    }

    public static void drawOkButton(Graphics gc) {
        gc.setColor(15784807);
        GameGlobals.font.drawAligned(gc, "确", 215, 320, 36);
        GameGlobals.font.drawAligned(gc, "定", 240, 320, 40);
    }

    public final void drawMessage(Graphics gc, String text) {
        this.drawBoxedText(gc, text, 211, 145);
    }

    public static void drawBackButton(Graphics gc) {
        gc.setColor(15784807);
        GameGlobals.font.drawAligned(gc, "返", 215, 2, 20);
        GameGlobals.font.drawAligned(gc, "回", 240, 2, 24);
    }

    /**
     * The border starts one pixel outside the frame, and drawRect covers width + 1 pixels, so it
     * rings the 29 by 15 frame exactly. Text starts two pixels in, and its outline uses the
     * border's color.
     */
    public final void drawBoxedText(Graphics g, String text, int x, int y) {
        int boxWidth = 29;
        int boxHeight = 15;
        g.setColor(263172);
        g.drawRect(x - 1, y - 1, boxWidth + 1, boxHeight + 1);
        drawFrame(g, x, y);
        drawOutlinedText(g, text, x + 1 + 1, y + 1 + 1, 16580348, 263172);
    }

    /**
     * With x = 211 and y = 145 the corners are (211,145) and (239,159). Edges and corners get four
     * colors, and the inner 27 by 13 area is filled last.
     */
    public static void drawFrame(Graphics gc, int x, int y) {
        int width = 29;
        int height = 15;

        int x1 = x;
        int y1 = y;
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        gc.setColor(16580348);
        gc.drawLine(x1, y1, x1, y1);

        gc.setColor(15845741);
        gc.drawLine(x1 + 1, y1, x2, y1);
        gc.drawLine(x1, y1 + 1, x1, y2);

        gc.setColor(9330500);
        gc.drawLine(x2, y1, x2, y1);
        gc.drawLine(x1, y2, x1, y2);

        gc.setColor(3876635);
        gc.drawLine(x1 + 1, y2, x2, y2);
        gc.drawLine(x2, y1 + 1, x2, y2);

        gc.setColor(9330500);
        gc.fillRect(x1 + 1, y1 + 1, x2 - x1 - 1, y2 - y1 - 1);
    }

    /**
     * The whole array is drawn four times in the outline color, offset one pixel diagonally each
     * way. It is then drawn unshifted in the text color on top, giving each glyph a one-pixel
     * border.
     */
    public final void drawOutlinedChars(Graphics g, char[] text, int x, int y, int textColor, int outlineColor) {
        int[] offsetX = new int[]{1, 1, -1, -1};
        int[] offsetY = new int[]{1, -1, 1, -1};
        int count = offsetX.length;

        g.setColor(outlineColor);

        for (int i = 0; i < count; ++i) {
            this.font.drawChars(g, text, 0, text.length, x + offsetX[i], y + offsetY[i]);
        }

        g.setColor(textColor);
        this.font.drawChars(g, text, 0, text.length, x, y);
    }

    public final void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor) {
        this.drawOutlinedChars(g, text.toCharArray(), x, y, textColor, outlineColor);
    }
}
