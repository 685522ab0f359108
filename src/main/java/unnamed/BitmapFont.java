/*
 * Draws text with a 1-bit bitmap font loaded from a resource, and falls back to the platform font
 * for characters that have no glyph. The constructor packs every glyph's bits into one byte array
 * and keeps each glyph's start offset next to an ascending character table. Characters above 0x7F
 * use the wide cell size and all others use the narrow size. drawGlyph finds a glyph by its
 * character, then turns its bits into horizontal line runs. The proportional draw, measure and
 * wrap methods share one advance per character, so measured and drawn widths agree.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont;
    public int glyphCount = 0;
    public int cellWidth = 0;
    public int cellHeight = 0;
    /**
     * Pixel count of a wide glyph. drawGlyph stops after this many bits, so padding bits in the
     * last byte are never drawn.
     */
    public int cellArea = 0;
    /**
     * Bytes per wide glyph in the file. The narrow fields below describe glyphs for characters up
     * to 0x7F.
     */
    public int wideGlyphBytes = 0;
    public int narrowWidth = 0;
    public int narrowHeight = 0;
    public int narrowArea = 0;
    public int narrowGlyphBytes = 0;
    /**
     * Characters in file order. findGlyphOffset only works if this order is ascending.
     */
    public char[] glyphChars = null;
    public byte[] glyphData = null;
    /**
     * Start index of each glyph inside glyphData, parallel to glyphChars.
     */
    private short[] glyphOffsets;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public final int getCellAdvance() {
        return this.cellWidth + 3;
    }

    public BitmapFont() {
        loadFont("/font.dat");
    }

    /**
     * File layout: glyph count (short); wide width and height (bytes); wide glyph size (short);
     * the same three values for narrow glyphs; a 4-byte field that is read and discarded; then,
     * for each glyph, a 16-bit character followed by its bitmap bytes. On a read failure the stack
     * trace is printed and fields keep whatever was filled so far.
     */
    private void loadFont(String path) {
        try {
            DataInputStream stream = GameGlobals.resourceUtil.openResource(path);
            this.glyphCount = stream.readShort();
            this.glyphChars = new char[this.glyphCount];
            this.glyphOffsets = new short[this.glyphCount];
            this.cellWidth = stream.read();
            this.cellHeight = stream.read();
            this.cellArea = this.cellWidth * this.cellHeight;
            this.wideGlyphBytes = stream.readShort();
            this.narrowWidth = stream.read();
            this.narrowHeight = stream.read();
            this.narrowArea = this.narrowWidth * this.narrowHeight;
            this.narrowGlyphBytes = stream.readShort();
            // Scratch buffer sized as if every glyph were wide. The packed bytes are copied out of
            // it once the real total is known.
            byte[] buffer = new byte[this.glyphCount * this.wideGlyphBytes];
            stream.readInt();
            short offset = 0;
            for (int index = 0; index < this.glyphCount; index++) {
                this.glyphChars[index] = (char) stream.readShort();
                // A glyph's byte count depends on its character, so the character must be read
                // before the bitmap.
                int glyphBytes = this.narrowGlyphBytes;
                if (isWide(this.glyphChars[index])) {
                    glyphBytes = this.wideGlyphBytes;
                }
                stream.readFully(buffer, offset, glyphBytes);
                this.glyphOffsets[index] = offset;
                offset += glyphBytes;
            }
            stream.close();
            // Trimmed copy that holds exactly the bytes read; the stored offsets index into it.
            this.glyphData = new byte[offset];
            System.arraycopy(buffer, 0, this.glyphData, 0, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isWide(char c) {
        if (c > '\u007F') {
            return true;
        }
        return false;
    }

    /**
     * Fixed-pitch drawing: every character advances cellWidth + 1, whatever its own width. This
     * matches the monospaced width in drawAlignedText.
     */
    public void drawChars(Graphics graphics, char[] chars, int start, int count, int x, int y) {
        int penX = x;
        for (int k = 0; k < count; k++) {
            char c = chars[k + start];
            drawGlyph(graphics, c, penX, y);
            penX += (this.cellWidth + 1);
        }
    }

    /**
     * Proportional drawing with the getCharAdvance step, so the drawn span equals measureChars for
     * the same range.
     */
    public final void drawCharRange(Graphics graphics, char[] chars, int start, int count, int x, int y) {
        int penX = x;
        for (int k = 0; k < count; k++) {
            char c = chars[k + start];
            drawGlyph(graphics, c, penX, y);
            if (isWide(c)) {
                penX += (this.cellWidth + 3);
            } else {
                penX += (this.narrowWidth + 3);
            }
        }
    }

    /**
     * Wraps by character, not by word. Before drawing a character whose advance would push the
     * line past maxWidth, the cursor drops by getLineHeight and returns to x. Example with advance
     * 9 and maxWidth 30: three characters fit (27), and the fourth (36) starts a new line.
     */
    public final void drawWrapped(Graphics graphics, String s, int x, int y, int maxWidth) {
        if (s == null || s.length() == 0) {
            return;
        }
        char[] chars = s.toCharArray();
        int lineWidth = 0;
        int cursorX = x;
        int cursorY = y;
        for (int k = 0; k < chars.length; k++) {
            if (lineWidth + getCharAdvance(chars[k]) > maxWidth) {
                lineWidth = 0;
                cursorY += getLineHeight();
                cursorX = x;
            }
            drawGlyph(graphics, chars[k], cursorX, cursorY);
            lineWidth += getCharAdvance(chars[k]);
            cursorX += getCharAdvance(chars[k]);
        }
    }

    public final int getCharAdvance(char c) {
        if (isWide(c)) {
            return this.cellWidth + 3;
        }
        return this.narrowWidth + 3;
    }

    /**
     * align takes MIDP anchor values: 17 is TOP|HCENTER, 24 TOP|RIGHT, 33 BOTTOM|HCENTER, 36
     * BOTTOM|LEFT and 40 BOTTOM|RIGHT. Any other value treats (x, y) as the top-left. Width is
     * measured in the same mode that is used to draw.
     */
    public final void drawAlignedText(Graphics graphics, String s, int x, int y, int align, boolean monospaced) {
        char[] chars = s.toCharArray();
        int width = 0;
        if (monospaced) {
            width = (this.cellWidth + 1) * s.toCharArray().length;
        } else {
            width = measureChars(s.toCharArray(), 0, chars.length);
        }

        switch (align) {
            case 17:
                x -= width >> 1;
                break;
            case 24:
                x -= width;
                break;
            case 33:
                x -= width >> 1;
                y -= getLineHeight();
                break;
            case 36:
                y -= getLineHeight();
                break;
            case 40:
                x -= width;
                y -= getLineHeight();
                break;
        }
        if (monospaced) {
            drawChars(graphics, chars, 0, chars.length, x, y);
        } else {
            drawCharRange(graphics, chars, 0, chars.length, x, y);
        }
    }

    public final void drawAligned(Graphics graphics, String s, int x, int y, int align) {
        char[] chars = s.toCharArray();
        int width = measureChars(s.toCharArray(), 0, chars.length);

        switch (align) {
            case 17:
                x -= width >> 1;
                break;
            case 24:
                x -= width;
                break;
            case 33:
                x -= width >> 1;
                y -= getLineHeight();
                break;
            case 36:
                y -= getLineHeight();
                break;
            case 40:
                x -= width;
                y -= getLineHeight();
                break;
        }
        drawCharRange(graphics, chars, 0, chars.length, x, y);
    }

    public final int measureText(String s) {
        char[] chars = s.toCharArray();
        return measureChars(chars, 0, chars.length);
    }

    public final int measureChars(char[] chars, int start, int count) {
        int total = 0;
        for (int k = 0; k < count; k++) {
            total += getCharAdvance(chars[k + start]);
        }
        return total;
    }

    /**
     * Search over the ascending glyphChars. Each pass checks both ends and the middle, keeps the
     * half that can hold c, and also pulls in the far end by one. Returns -1 when c has no glyph.
     * Example over A to E looking for D: A and E miss, and the middle C is smaller, so lo and hi
     * both become 3 and the next pass finds D.
     */
    private short findGlyphOffset(char c) {
        int lo = 0;
        int hi = this.glyphCount - 1;
        while (lo <= hi) {
            if (this.glyphChars[lo] == c) {
                return this.glyphOffsets[lo];
            }
            if (this.glyphChars[hi] == c) {
                return this.glyphOffsets[hi];
            }
            int mid = (lo + hi) >> 1;
            if (this.glyphChars[mid] == c) {
                return this.glyphOffsets[mid];
            }
            if (this.glyphChars[mid] > c) {
                lo++;
                hi = mid - 1;
            } else {
                lo = mid + 1;
                hi--;
            }
        }
        return -1;
    }

    // Glyphs are 1-bit bitmaps drawn as horizontal runs of set pixels.
    public final void drawGlyph(Graphics graphics, char c, int x, int y) {
        // With no glyph, the platform font draws c with anchor 20 (TOP|LEFT) at the same spot.
        short offset = findGlyphOffset(c);
        if (offset < 0) {
            graphics.drawChar(c, x, y, 20);
            return;
        }

        int width = this.narrowWidth;
        int pixelArea = this.narrowArea;
        int glyphBytes = this.narrowGlyphBytes;
        if (isWide(c)) {
            width = this.cellWidth;
            pixelArea = this.cellArea;
            glyphBytes = this.wideGlyphBytes;
        }

        // Bits run row after row, most significant bit first, with no padding between rows. colAcc
        // tracks the column and rolls over into rowY at width.
        boolean inRun = false;
        int runStart = 0;
        int runLength = 0;
        int colAcc = 0;
        int rowY = y;
        int pixelCount = 0;

        for (int byteIndex = 0; byteIndex < glyphBytes; byteIndex++) {
            int bits = glyphData[offset + byteIndex] & 0xFF;
            // A zero byte skips eight pixels at once, and the loop handles rows narrower than 8.
            // Example with width 5 at column 0: colAcc becomes 8, and one subtraction leaves
            // column 3 on the next row.
            if (bits == 0) {
                if (inRun) {
                    // drawLine includes both end points, so a run with runLength 0 is one pixel.
                    graphics.drawLine(runStart + x, rowY, x + runStart + runLength, rowY);
                    runLength = 0;
                    inRun = false;
                }
                colAcc += 8;
                pixelCount += 8;
                while (colAcc >= width) {
                    colAcc -= width;
                    rowY++;
                }
            } else {
                for (int bit = 7; bit >= 0; bit--) {
                    // Bits past the glyph's area are padding. Drawing ends there, after any open
                    // run is closed.
                    if (++pixelCount > pixelArea) {
                        if (inRun) {
                            graphics.drawLine(runStart + x, rowY, x + runStart + runLength, rowY);
                        }
                        return;
                    }
                    colAcc++;
                    boolean on = ((bits >> bit) & 1) != 0;
                    if (on) {
                        if (inRun) {
                            runLength++;
                            int runEnd = runStart + runLength;
                            // A run never crosses a row end. Reaching the last column draws the
                            // run at once and starts a new row.
                            if (colAcc == width) {
                                graphics.drawLine(runStart + x, rowY, runEnd + x, rowY);
                                runStart = 0;
                                runLength = 0;
                                inRun = false;
                                rowY++;
                                colAcc = 0;
                            }
                        } else {
                            inRun = true;
                            // colAcc has already been incremented, so this pixel's column is
                            // colAcc - 1.
                            runStart = colAcc - 1;
                            runLength = 0;
                            if (colAcc == width) {
                                graphics.drawLine(runStart + x, rowY, runStart + x, rowY);
                                inRun = false;
                                rowY++;
                                colAcc = 0;
                            }
                        }
                    } else {
                        if (inRun) {
                            graphics.drawLine(runStart + x, rowY, x + runStart + runLength, rowY);
                            runLength = 0;
                            inRun = false;
                        }
                        if (colAcc == width) {
                            rowY++;
                            colAcc = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fixed line spacing for wrapping and bottom anchors, independent of cellHeight.
     */
    public static int getLineHeight() {
        return 13;
    }
}
