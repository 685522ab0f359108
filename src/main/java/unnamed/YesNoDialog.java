package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class YesNoDialog extends Widget
{
    private ResultListener listener;

    private int selectedIndex;

    private String[] textLines;

    public boolean highlighted;

    private Graphics graphics;

    public YesNoDialog(String text, ResultListener paramResultListener)
    {
        listener = paramResultListener;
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
                selectedIndex = (selectedIndex == 0 ? 1 : 0);
        }
    }

    private void wrapText(String text)
    {
        char[] chars = text.toCharArray();
        int i = chars.length;
        int charWidth = 0;

        int lineStart = 0;
        int lineLimit = 0;
        int[] lineStarts = new int[i + 1];
        int[] lineLengths = new int[i + 1];

        int charIndex = 0;
        for (; charIndex < i; charIndex++)
        {
            char currentChar = chars[charIndex];

            int factChar = GameGlobals.font.getCharAdvance(currentChar);
            int extendedWidth;

            if ((extendedWidth = charWidth + factChar) > 160)
            {
                lineStarts[lineLimit] = lineStart;
                lineLengths[lineLimit] = (charIndex - lineStart);
                lineLimit++;
                lineStart = charIndex;
                charWidth = factChar;
            }
            else
            {
                charWidth = extendedWidth;
            }
        }
        if (lineStart < i)
        {
            lineStarts[lineLimit] = lineStart;
            lineLengths[lineLimit] = (charIndex - lineStart);
            lineLimit++;
        }
        textLines = new String[lineLimit];
        for (int line = 0; line < lineLimit; line++)
            textLines[line] = text.substring(lineStarts[line], lineStarts[line] + lineLengths[line]);

        if (lineLimit > 1)
            width = 160;
        else
            width = GameGlobals.font.measureText(text);
        height = (BitmapFont.getLineHeight() * (lineLimit + 2));
        left = (120 - (width >> 1));
        top = (160 - (height >> 1));
    }

    public final void onPointer(int paramInt1, int paramInt2)
    {
        int i = BitmapFont.getLineHeight() * textLines.length;
        int j = top + i;
        int k = -1;
        if (GameData.isInside(paramInt1, paramInt2, left, j, width, BitmapFont.getLineHeight() * 2))
        {
            k = (paramInt2 - j) / BitmapFont.getLineHeight();
            if (k >= 2)
                k = 1;
        }
        if (k == -1)
            return;
        if (selectedIndex == k)
            confirm();
        else
            selectedIndex = k;
    }
}
