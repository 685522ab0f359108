/*
 * Places the box near the bottom of a 320-pixel-high screen and breaks the text into lines once,
 * in setContent. It then reveals the current page a batch of characters per paint. firstLine and
 * shown track the page and how many of its characters are visible, and pageChars sums the lengths
 * of up to three lines starting at firstLine. paint and onKey both read the line tables that
 * setContent builds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 剧情对话框：屏幕下方显示说话者的名字和台词，每页三行，逐字显示。
 * 确定键先显示整页，再翻页；翻页时回调 onResult(1,…)，最后一页之后关闭并回调 onResult(0,…)。
 * 台词中的 '$' 强制换行；[starts[i], ends[i]) 范围内的字用 colors[i] 色，bold[i] 时加粗。
 */
public final class SpeechBox extends Widget {
    public ResultListener listener;
    private String speaker;
    private int speed;          // 每帧显示的字数，0 表示整页一次显示
    private int holdFrames;     // 自动翻页时整页停留的帧数
    private boolean autoPlay;   // 是否自动翻页
    private char[] text;
    private int[] starts;
    private int[] ends;
    private int[] colors;
    private boolean[] bold;
    private int[] lineStarts;
    private int[] lineLengths;
    private int lineCount;
    private int firstLine;
    private int shown;
    private int waited;
    private static final int PAGE_LINES = 3;

    public SpeechBox(String speaker, int speed, int holdFrames, boolean autoPlay) {
        this.speaker = speaker;
        this.speed = speed;
        this.holdFrames = holdFrames;
        this.autoPlay = autoPlay;
        // The height fits the speaker line, three text lines and 8 pixels of padding. x 6 and
        // width 228 leave 6 pixels on either side of 240.
        int h = (PAGE_LINES + 1) * BitmapFont.getLineHeight() + 8;
        this.setBounds(6, 320 - 6 - h, 228, h);
    }

    public final void setContent(char[] text, int[] starts, int[] ends, int[] colors, boolean[] bold) {
        this.text = text;
        this.starts = starts;
        this.ends = ends;
        this.colors = colors;
        this.bold = bold;
        // The tables are sized text.length + 1 because each '$' or wrap adds at most one line per
        // character, plus the final line.
        this.lineStarts = new int[text.length + 1];
        this.lineLengths = new int[text.length + 1];
        this.lineCount = 0;
        int lineStart = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '$') {
                addLine(lineStart, i - lineStart);
                lineStart = i + 1;
                lineWidth = 0;
                continue;
            }
            int advance = this.font.getCharAdvance(text[i]);
            // Wraps when the next glyph would pass width - 12 (the 6-pixel insets on both sides),
            // but only if the line already holds a character. A single glyph wider than the line
            // still gets a line of its own.
            if (lineWidth + advance > this.width - 12 && i > lineStart) {
                addLine(lineStart, i - lineStart);
                lineStart = i;
                lineWidth = 0;
            }
            lineWidth += advance;
        }
        // Text ending in '$' adds no empty trailing line.
        if (lineStart < text.length) {
            addLine(lineStart, text.length - lineStart);
        }
    }

    private void addLine(int start, int length) {
        this.lineStarts[this.lineCount] = start;
        this.lineLengths[this.lineCount] = length;
        ++this.lineCount;
    }

    private int pageChars() {
        int total = 0;
        for (int i = this.firstLine; i < this.firstLine + PAGE_LINES && i < this.lineCount; i++) {
            total += this.lineLengths[i];
        }
        return total;
    }

    private int rangeAt(int index) {
        // When ranges overlap, the first range that contains the index wins. -1 means the default
        // colour.
        for (int i = 0; i < this.starts.length; i++) {
            if (index >= this.starts[i] && index < this.ends[i]) {
                return i;
            }
        }
        return -1;
    }

    public final void paint(Graphics g) {
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        // Cancels any current translation so the box draws in screen coordinates. The translation
        // is restored before the reveal step.
        g.translate(-translateX, -translateY);
        g.setColor(13250616);
        g.fillRect(this.left, this.top, this.width, this.height);
        g.setColor(14143936);
        g.fillRect(this.left + 2, this.top + 2, this.width - 4, this.height - 4);
        drawNestedFrame(g, this.left, this.top, this.width, this.height);
        g.setColor(9109504);
        this.font.drawAligned(g, this.speaker, this.left + 6, this.top + 4, 20);
        int count = this.shown;
        int y = this.top + 4 + BitmapFont.getLineHeight();
        // count runs down per drawn glyph, so only the first shown characters of the page appear.
        for (int i = this.firstLine; i < this.firstLine + PAGE_LINES && i < this.lineCount && count > 0; i++) {
            int x = this.left + 6;
            for (int j = 0; j < this.lineLengths[i] && count > 0; j++, count--) {
                int index = this.lineStarts[i] + j;
                int range = rangeAt(index);
                g.setColor(range < 0 ? 5591630 : this.colors[range]);
                this.font.drawGlyph(g, this.text[index], x, y);
                if (range >= 0 && this.bold[range]) {
                    this.font.drawGlyph(g, this.text[index], x + 1, y);
                }
                x += this.font.getCharAdvance(this.text[index]);
            }
            y += BitmapFont.getLineHeight();
        }
        g.translate(translateX, translateY);
        // The reveal advances after drawing, so each frame shows the count from before this step.
        // Example: speed 2 on a 5-character page shows 0, 2, 4, then 5.
        int total = pageChars();
        if (this.shown < total) {
            this.shown = this.speed > 0 && this.shown + this.speed < total ? this.shown + this.speed : total;
        } else if (this.autoPlay && ++this.waited >= this.holdFrames) {
            nextPage();
        }
    }

    public final void onKey(int key) {
        if (key != -5 && key != Canvas.KEY_NUM5 && key != -6) {
            return;
        }
        // The first press completes a partly shown page. Only a press on a complete page turns it.
        if (this.shown < pageChars()) {
            this.shown = pageChars();
            return;
        }
        nextPage();
    }

    public final void onPointer(int x, int y) {
        onKey(-5);
    }

    private void nextPage() {
        this.shown = 0;
        this.waited = 0;
        // A page that still has lines is reported with its firstLine. Otherwise the box hides.
        this.firstLine += PAGE_LINES;
        if (this.firstLine < this.lineCount) {
            if (this.listener != null) {
                this.listener.onResult(1, this.firstLine, this);
            }
            return;
        }
        this.visible = false;
        if (this.listener != null) {
            // The listener is cleared before the final callback, so that callback runs once even
            // if a later key or frame reaches nextPage again.
            ResultListener l = this.listener;
            this.listener = null;
            l.onResult(0, -1, this);
        }
    }
}
