/*
 * Draws a fixed 5-pixel-wide track at x,y and a thumb whose size and offset scale with total.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 竖直滚动条：x,y 为左上角，total 为总行数
public final class ProgressBar {
    public int x;
    public int y;
    public int total;
    public int height = 160;

    public ProgressBar(int x, int y, int total) {
        this.x = x;
        this.y = y;
        this.total = total;
    }

    // 画滚动条，滑块位置对应第 index 行
    public final void drawFill(Graphics g, int index) {
        g.setColor(0x0c1405);
        g.fillRect(this.x, this.y, 5, this.height);
        g.setColor(0xc2aa7a);
        g.drawRect(this.x, this.y, 5, this.height);
        // With zero or one row no thumb is drawn, which also avoids dividing by zero in both
        // divisions below.
        if (this.total <= 1) {
            return;
        }
        int thumb = this.height / this.total;
        if (thumb < 6) {
            thumb = 6;
        }
        // E.g. total 20: thumb is 160/20 = 8, and index 19 gives pos 152, the bottom.
        int pos = (this.height - thumb) * index / (this.total - 1);
        g.setColor(0xffeb88);
        g.fillRect(this.x + 1, this.y + pos, 4, thumb);
    }
}
