/*
 * Plays a short burst of nested vertical bars at a given point, one size per rendered frame. start
 * records the point and resets the frame. Each render call draws the current frame's bars and
 * advances, deactivating after the last of the four frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 彩色光束演出
 */
public final class RainbowBar {
    private int x;
    private int y;
    private boolean active;
    /**
     * One width per frame; its length sets the number of frames, and each BAR_COLORS row must be
     * indexed by the same frame.
     */
    private static final int[] BAR_WIDTHS = { 26, 20, 10, 6 };
    /**
     * Each row holds packed RGB values for one frame, drawn from the outer bar inward; rows may
     * differ in length.
     */
    private static final int[][] BAR_COLORS = {
            { 16744505, 16744505, 16767078, 16709516, 16777215 },
            { 13320458, 15033372, 16744505, 16762450, 16709516 },
            { 16150044, 16762450, 16709516, 16777215 },
            { 10498051, 13320458, 16762450 }
    };
    private int frame;

    public final void start(int targetX, int targetY) {
        this.x = targetX;
        this.y = targetY;
        this.active = true;
        this.frame = 0;
    }

    private void drawBars(Graphics g, int xPos, int yPos) {
        for (int i = 0; i < BAR_COLORS[frame].length; ++i) {
            g.setColor(BAR_COLORS[frame][i]);
            // Each inner bar is shifted right by 1 and made 2 narrower, so the bars nest around
            // the centre. Example: frame 0 width 26 gives rects of width 26, 24, 22, 20 and 18.
            // The bars run from the top of the screen down to yPos.
            g.fillRect(xPos - (BAR_WIDTHS[frame] >> 1) + i, 0,
                    BAR_WIDTHS[frame] - (i << 1), yPos);
        }
    }

    public final void render(Graphics g) {
        if (!this.active) {
            return;
        }
        // The point is offset by 120 and 160 before drawing.
        drawBars(g, x + 120, y + 160);
        ++this.frame;
        if (this.frame >= BAR_WIDTHS.length) {
            this.active = false;
        }
    }
}
