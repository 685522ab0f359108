/*
 * Modal yes/no prompt: the constructor wraps the text into lines at most 160 pixels wide and sizes
 * and centers the box around (120, 160), leaving room for two option rows under the text. Keys or
 * taps move the selection between the two options, and confirming hides the widget and reports
 * onResult(10, 1000, null) for the first option or onResult(20, 1000, null) for the second. paint
 * stores its Graphics so the private draw helpers can use it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class YesNoDialog extends Widget
{
    private ResultListener listener;

    private int selectedIndex;

    private String[] textLines;

    public boolean highlighted;

    /**
     * Set by paint and used by the draw helpers, so they are only valid during a paint call.
     */
    private Graphics graphics;

    public YesNoDialog(String text, ResultListener resultListener)
    {
        listener = resultListener;
        wrapText(text);
    }

    private void drawBox()
    {
        graphics.setColor(0);
        graphics.fillRect(left - 2, top - 2, width + 5, height + 5);
        if (!highlighted)
        {
            drawBackground(graphics, left, top, width, height);
            return;
        }
        graphics.setColor(66071);
        graphics.fillRect(left, top, width, height);
    }

    public final void drawBackground(Graphics graphics, int x, int y, int w, int h)
    {
        graphics.setColor(3943975);
        graphics.fillRect(x, y, w, h);
    }

    public final void paint(Graphics graphics)
    {
        this.graphics = graphics;

        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();

        // Undoes any translation on the Graphics so left and top are drawn as absolute screen
        // coordinates; the translation is restored at the end.
        graphics.translate(-translateX, -translateY);

        drawBox();
        drawFrame(graphics);
        drawSelectionBar();
        drawOptions();

        graphics.translate(translateX, translateY);
    }

    private void confirm()
    {
        visible = false;
        switch (selectedIndex)
        {
            case 0:
                listener.onResult(10, 1000, null);
                break;
            case 1:
                listener.onResult(20, 1000, null);
        }
    }

    private void drawSelectionBar()
    {
        graphics.setColor(13285457);
        // The bar sits on the row after the text lines plus the selected index, so on the first or
        // second option row.
        graphics.fillRect(left - 1, top + BitmapFont.getLineHeight() *
                (textLines.length + selectedIndex), width + 2, BitmapFont.getLineHeight());
    }

    private void drawOptions()
    {
        int row = 0;
        graphics.setColor(16777215);
        for (int i = 0; i < textLines.length; i++)
        {
            GameGlobals.font.drawAligned(graphics, textLines[i], 120, top + row, 17);
            row += BitmapFont.getLineHeight();
        }
        if (selectedIndex == 0)
        {
            graphics.setColor(16777215);
            GameGlobals.font.drawAligned(graphics, "是", 120, top + row, 17);
            row += BitmapFont.getLineHeight();
            graphics.setColor(5198426);
            GameGlobals.font.drawAligned(graphics, "否", 120, top + row, 17);
        }
        else
        {
            graphics.setColor(5198426);
            GameGlobals.font.drawAligned(graphics, "是", 120, top + row, 17);
            row += BitmapFont.getLineHeight();
            graphics.setColor(16777215);
            GameGlobals.font.drawAligned(graphics, "否", 120, top + row, 17);
        }
    }

    public final void onKey(int key)
    {
        switch (key)
        {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                confirm();
                break;
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
                // With only two options, every up or down key just toggles the selection.
                selectedIndex = (selectedIndex == 0 ? 1 : 0);
        }
    }

    private void wrapText(String text)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int lineWidth = 0;

        int lineStart = 0;
        int lineCount = 0;
        int[] lineStarts = new int[length + 1];
        int[] lineLengths = new int[length + 1];

        int charIndex = 0;
        for (; charIndex < length; charIndex++)
        {
            char currentChar = chars[charIndex];

            int advance = GameGlobals.font.getCharAdvance(currentChar);
            int newWidth;

            // Greedy wrap: the character that would push the line past 160 pixels starts the next
            // line. With advances of 60, "ABCD" gives widths 60, 120, then 180 at C, so the lines
            // are "AB" and "CD".
            if ((newWidth = lineWidth + advance) > 160)
            {
                lineStarts[lineCount] = lineStart;
                lineLengths[lineCount] = (charIndex - lineStart);
                lineCount++;
                lineStart = charIndex;
                lineWidth = advance;
            }
            else
            {
                lineWidth = newWidth;
            }
        }
        if (lineStart < length)
        {
            lineStarts[lineCount] = lineStart;
            lineLengths[lineCount] = (charIndex - lineStart);
            lineCount++;
        }
        textLines = new String[lineCount];
        for (int line = 0; line < lineCount; line++)
            textLines[line] = text.substring(lineStarts[line], lineStarts[line] + lineLengths[line]);

        if (lineCount > 1)
            width = 160;
        else
            width = GameGlobals.font.measureText(text);
        // Two extra line heights leave room for the yes and no rows; halving width and height
        // centers the box on (120, 160).
        height = (BitmapFont.getLineHeight() * (lineCount + 2));
        left = (120 - (width >> 1));
        top = (160 - (height >> 1));
    }

    public final void onPointer(int x, int y)
    {
        int textHeight = BitmapFont.getLineHeight() * textLines.length;
        int optionsTop = top + textHeight;
        int row = -1;
        if (GameData.isInside(x, y, left, optionsTop, width, BitmapFont.getLineHeight() * 2))
        {
            row = (y - optionsTop) / BitmapFont.getLineHeight();
            // Any row past the second is clamped to the last option.
            if (row >= 2)
                row = 1;
        }
        if (row == -1)
            return;
        // A tap on the already selected option confirms it; a tap on the other only selects it, so
        // confirming by touch takes two taps when the selection differs.
        if (selectedIndex == row)
            confirm();
        else
            selectedIndex = row;
    }
}
