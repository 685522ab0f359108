/*
 * Static drawing helpers for a 240 by 320 screen. They draw wedge and streak effects built from
 * lines, split text into lines using the shared font's advances, draw numbers from a ten-digit
 * image strip, and draw parts of images or pixel buffers through the clip. The clipped helpers set
 * the clip to the destination rectangle, then draw the whole source shifted so the wanted part
 * lands there. Afterwards they reset the clip to the full screen, so a clip the caller set does
 * not survive them. drawDigits, drawDigitsWave and drawTransformedRegion all go through
 * drawImageClipped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    /**
     * Fills a wedge whose tip is at (x, y) and which opens away from it: dir 0 left, 1 right, 2
     * up, 3 down. For k from 0 to length/2, two mirrored lines start 2k pixels from the tip and
     * run to 160 pixels from it. Example with length 10 and dir 0: rows y-5 to y+5 are drawn, and
     * the outermost rows start at x-10.
     */
    public static void drawRays(Graphics graphics, int x, int y, int length, int dir) {
        for (int k = 0; k <= length >> 1; k++) {
            if (dir == 0) {
                graphics.drawLine(x - (k << 1), y + k, x - 160, y + k);
                graphics.drawLine(x - (k << 1), y - k, x - 160, y - k);
            } else if (dir == 1) {
                graphics.drawLine(x + (k << 1), y + k, x + 160, y + k);
                graphics.drawLine(x + (k << 1), y - k, x + 160, y - k);
            } else if (dir == 2) {
                graphics.drawLine(x + k, y - (k << 1), x + k, y - 160);
                graphics.drawLine(x - k, y - (k << 1), x - k, y - 160);
            } else if (dir == 3) {
                graphics.drawLine(x + k, y + (k << 1), x + k, y + 160);
                graphics.drawLine(x - k, y + (k << 1), x - k, y + 160);
            }
        }
    }

    /**
     * Draws count lines one pixel apart. Each start is moved along a diagonal by a jitter from
     * nextRandom(-5, 5). Each far end is fixed at x+length (dir 0 and 1) or x-length (dir 2 and
     * 3), shifted up or down by spread. Every call draws a different picture.
     */
    public static void drawJitterLines(Graphics graphics, int x, int y, int length, int spread, int count, int dir) {
        if (dir == 0) {
            for (int k = 0; k < count; k++) {
                int jitter = GameGlobals.game.nextRandom(-5, 5);
                graphics.drawLine(x + jitter, (y + k) - jitter, x + length, (y - spread) + k);
            }
            return;
        }
        if (dir == 1) {
            for (int k = 0; k < count; k++) {
                int jitter = GameGlobals.game.nextRandom(-5, 5);
                graphics.drawLine(x + jitter, (y + k) + jitter, x + length, y + spread + k);
            }
            return;
        }
        if (dir == 2) {
            for (int k = 0; k < count; k++) {
                int jitter = GameGlobals.game.nextRandom(-5, 5);
                graphics.drawLine(x + jitter, (y + k) - jitter, x - length, y + spread + k);
            }
            return;
        }
        if (dir == 3) {
            for (int k = 0; k < count; k++) {
                int jitter = GameGlobals.game.nextRandom(-5, 5);
                graphics.drawLine(x + jitter, (y + k) + jitter, x - length, (y - spread) + k);
            }
        }
    }

    /**
     * Splits s into lines narrower than maxWidth using the shared font's advances, and '&' forces
     * a break and is dropped. When the width reaches maxWidth at character k, the text before k
     * becomes a line and k is processed again on a fresh line. Example with every advance 8 and
     * maxWidth 20: the third character brings the width to 24, so each line holds two characters.
     * An empty s gives an empty array, and a trailing '&' adds no empty line.
     */
    public static String[] splitByWidth(String s, int maxWidth) {
        Vector vector = new Vector();
        char[] chars = s.toCharArray();
        int lineWidth = 0;
        int start = 0;
        new StringBuffer().append("str=").append(s).toString();
        for (int k = 0; k < chars.length; k++) {
            lineWidth += GameGlobals.font.getCharAdvance(chars[k]);
            if (chars[k] == '&') {
                vector.addElement(new String(chars, start, k - start));
                start = k + 1;
                lineWidth = 0;
            } else if (lineWidth >= maxWidth) {
                vector.addElement(new String(chars, start, k - start));
                start = k;
                k--;
                lineWidth = 0;
            } else if (k == chars.length - 1) {
                vector.addElement(new String(chars, start, (k - start) + 1));
                start = k + 1;
                lineWidth = 0;
            }
        }
        // Copies the collected lines into an array, in order.
        String[] result = new String[vector.size()];
        for (int k = 0; k < vector.size(); k++) {
            result[k] = (String) vector.elementAt(k);
        }
        return result;
    }

    /**
     * Same as splitByWidth, but the forced-break character is passed in as delimiter.
     */
    public static String[] splitByChar(String s, int maxWidth, char delimiter) {
        Vector vector = new Vector();
        char[] chars = s.toCharArray();
        int lineWidth = 0;
        int start = 0;
        new StringBuffer().append("str=").append(s).toString();
        for (int k = 0; k < chars.length; k++) {
            lineWidth += GameGlobals.font.getCharAdvance(chars[k]);
            if (chars[k] == delimiter) {
                vector.addElement(new String(chars, start, k - start));
                start = k + 1;
                lineWidth = 0;
            } else if (lineWidth >= maxWidth) {
                vector.addElement(new String(chars, start, k - start));
                start = k;
                k--;
                lineWidth = 0;
            } else if (k == chars.length - 1) {
                vector.addElement(new String(chars, start, (k - start) + 1));
                start = k + 1;
                lineWidth = 0;
            }
        }
        String[] result = new String[vector.size()];
        for (int k = 0; k < vector.size(); k++) {
            result[k] = (String) vector.elementAt(k);
        }
        return result;
    }

    /**
     * image must hold the digits 0 to 9 from left to right in equal cells (image width / 10), and
     * digits are drawn digitWidth + 1 apart. align 3 centres both ways; 17, 24, 33 and 40 are the
     * MIDP anchors used in BitmapFont; any other value leaves (x, y) at the top-left.
     */
    public static void drawDigits(Graphics graphics, Image image, int number, int x, int y, int align) {
        String text = new StringBuffer().append("").append(number).toString();
        int length = text.length();
        int digitWidth = image.getWidth() / 10;
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        if (align == 3) {
            drawX = x - ((length * (digitWidth + 1)) / 2);
            drawY = y - (height / 2);
        } else if (align == 24) {
            drawX = x - (length * (digitWidth + 1));
        } else if (align == 40) {
            drawX = x - (length * (digitWidth + 1));
            drawY = y - height;
        } else if (align == 33) {
            drawX = x - ((length * (digitWidth + 1)) / 2);
            drawY = y - height;
        } else if (align == 17) {
            drawX = x - ((length * (digitWidth + 1)) / 2);
            drawY = y;
        }
        // Digit k is (number / 10^(length-k-1)) % 10 and picks the cell at digit * digitWidth.
        // Example: 305 with digitWidth 8 uses cells at 24, 0 and 40, drawn at drawX, drawX+9 and
        // drawX+18.
        for (int k = 0; k < length; k++) {
            drawImageClipped(graphics, image, drawX + ((digitWidth + 1) * k), drawY,
                    digitWidth * ((number / pow(10, (length - k) - 1)) % 10), 0, digitWidth, height);
        }
    }

    /**
     * Like drawDigits, but digits alternate vertically by +wave and -wave, starting with +wave.
     */
    public static void drawDigitsWave(Graphics graphics, Image image, int number, int x, int y, int align, int wave) {
        String text = new StringBuffer().append("").append(number).toString();
        int length = text.length();
        int digitWidth = image.getWidth() / 10;
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        if (align == 3) {
            drawX = x - ((length * (digitWidth + 1)) / 2);
            drawY = y - (height / 2);
        } else if (align == 24) {
            drawX = x - (length * (digitWidth + 1));
        } else if (align == 40) {
            drawX = x - (length * (digitWidth + 1));
            drawY = y - height;
        } else if (align == 33) {
            drawX = x - ((length * (digitWidth + 1)) / 2);
            drawY = y - height;
        } else if (align == 17) {
            drawX = x - ((length * (digitWidth + 1)) / 2);
            drawY = y;
        }
        for (int k = 0; k < length; k++) {
            drawImageClipped(graphics, image, drawX + ((digitWidth + 1) * k), drawY + wave,
                    digitWidth * ((number / pow(10, (length - k) - 1)) % 10), 0, digitWidth, height);
            wave *= -1;
        }
    }

    private static int pow(int base, int exponent) {
        if (exponent == 0) {
            return 1;
        }
        int result = 1;
        for (int k = 0; k < exponent; k++) {
            result *= base;
        }
        return result;
    }

    /**
     * Draws the width-by-height part of image at (srcX, srcY) onto (x, y). Anchor 0 counts as
     * TOP|LEFT in MIDP.
     */
    public static final void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Buffer form: pixels is scanlength wide and rowCount tall and is drawn with alpha. Buffer
     * point (offsetX, offsetY) lands at (clipX, clipY), and only a clipW-by-clipH area shows.
     */
    public static final void drawRgbClipped(Graphics graphics, int[] pixels, int scanlength, int rowCount, int clipX, int clipY, int offsetX, int offsetY, int clipW, int clipH) {
        graphics.setClip(clipX, clipY, clipW, clipH);
        graphics.drawRGB(pixels, 0, scanlength, clipX - offsetX, clipY - offsetY, scanlength, rowCount, true);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Transform 0 takes the clip path, where (x, y) is the top-left and the anchor is not applied.
     */
    public static final void drawTransformedRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        if (transform == 0) {
            drawImageClipped(graphics, image, x, y, srcX, srcY, width, height);
            return;
        }
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
}
