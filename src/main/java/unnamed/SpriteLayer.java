/*
 * Holds one layer of map tiles: frame tables and rectangles shared from a MapData2, plus the
 * images its sprites are cut from. The images are treated as stacked vertically, so a sprite's y
 * is a position in that stack. The constructor builds running heights and resolves each sprite to
 * its image once. The upper 16 bits of a map cell pick a frame, which is a list of packed pieces.
 * drawFrame draws the pieces from images, drawFadeIn draws them from pixel buffers whose alpha
 * stepFade changes, and the region methods copy four stored bytes into a Rect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLayer {
    public int[][] sequences = null;
    public int[][] frames = null;
    public boolean[] solidFlags = null;
    public boolean[] altFlags = null;
    public byte[][] regionData = null;
    public byte[][] altRegionData = null;
    public byte[][] drawRects = null;
    /**
     * Per sprite: x in its image, y in the image stack, width, height.
     */
    public short[][] spriteInfo = null;
    public Image[] images = null;
    public int[][] pixelBuffers = null;
    public boolean[] fadeMask;
    public short[] imageIds = null;
    /**
     * Running total of image heights: image k spans heightPrefix[k-1] up to heightPrefix[k].
     */
    public short[] heightPrefix = null;
    public short[] imageIndexByInfo = null;
    public int layerIndex;
    /**
     * Only grows, by 30 per stepFade call.
     */
    private int fadeStep;

    public SpriteLayer(MapData2 data, ImageRef[] imageRefs, int layerIndex) {
        this.layerIndex = layerIndex;
        this.sequences = data.sequences;
        this.frames = data.pieceIndexes;
        this.solidFlags = data.hasRectA;
        this.altFlags = data.hasRectB;
        this.regionData = data.rectA;
        this.altRegionData = data.rectB;
        this.drawRects = data.drawRects;
        this.spriteInfo = data.rects;
        this.images = new Image[imageRefs.length];
        this.pixelBuffers = new int[this.images.length][];
        this.heightPrefix = new short[imageRefs.length];
        this.imageIds = new short[imageRefs.length];

        int total = 0;
        for (int k = 0; k < imageRefs.length; k++) {
            this.images[k] = imageRefs[k].createImage();
            this.imageIds[k] = (short) imageRefs[k].imageId;
            total += (short) this.images[k].getHeight();
            // The array starts at zero, so this stores the running total.
            this.heightPrefix[k] = (short) (this.heightPrefix[k] + total);
        }

        int spriteCount = this.spriteInfo.length;
        int lastImage = this.images.length - 1;
        this.imageIndexByInfo = new short[spriteCount];
        for (int k = 0; k < spriteCount; k++) {
            short[] info = this.spriteInfo[k];
            short value = info[1];
            // Example with heights 100, 60, 80 (prefix 100, 160, 240): a sprite at y 130 resolves
            // to image 1, and drawing uses 130 - 100 = 30 as its local y.
            this.imageIndexByInfo[k] = (short) findLayer(value, 0, lastImage);
        }
    }

    /**
     * Once the fade cycle has ended, returns true and draws nothing. Otherwise it advances the
     * fade and draws the pieces from the pixel buffers.
     */
    public final boolean drawFadeIn(Graphics graphics, int row, int col, int x, int y) {
        int cell = this.sequences[row][col];
        int packed = (cell >> 16) & 0xFFFF;
        int[] pieces = this.frames[packed];
        int length = pieces.length;
        boolean done = stepFade();
        if (done) {
            return true;
        }

        for (int k = 0; k < length; k++) {
            int piece = pieces[k];
            drawPiece(graphics, piece, x, y);
        }
        return done;
    }

    // Alpha ramps up to 255 and back down; returns true once the cycle is over.
    private boolean stepFade() {
        int size = 0;
        // fadeStep goes 30, 60 and so on up to 240, with alpha equal to it. Then 270 gives alpha
        // 240, down to 480, which gives 30. After that, 510 is not below 510, so this call and
        // every later one returns true.
        if (this.fadeStep + 30 < 510) {
            this.fadeStep += 30;
            int alpha = this.fadeStep;
            if (this.fadeStep > 255) {
                alpha = 510 - this.fadeStep;
            }
            for (int k = 0; k < this.pixelBuffers[0].length; k++) {
                if (this.fadeMask[k]) {
                    // Only masked pixels in buffer 0 change: their RGB is kept and the top byte
                    // becomes alpha.
                    this.pixelBuffers[0][k] = (this.pixelBuffers[0][k] & 0xFFFFFF) | (alpha << 24);
                }
            }
            return false;
        }
        return true;
    }

    public final void drawFrame(Graphics graphics, int row, int col, int x, int y) {
        int cell = this.sequences[row][col];
        int packed = (cell >> 16) & 0xFFFF;
        int[] pieces = this.frames[packed];
        int length = pieces.length;
        for (int k = 0; k < length; k++) {
            int piece = pieces[k];
            drawTile(graphics, piece, x, y);
        }
    }

    /**
     * Copies the frame's first rectangle into rect, or clears rect when the frame has none. Any
     * exception, such as an out-of-range row, is caught and leaves rect unchanged.
     */
    public final void applyRegion(Rect rect, int row, int col) {
        try {
            int cell = this.sequences[row][col];
            int packed = (cell >> 16) & 0xFFFF;
            if (!this.solidFlags[packed]) {
                rect.clear();
                return;
            }
            applyRegionBytes(this.regionData[packed], rect);
        } catch (Exception e) {
        }
    }

    public final void applyAltRegion(Rect rect, int row, int col) {
        try {
            int cell = this.sequences[row][col];
            int packed = (cell >> 16) & 0xFFFF;
            if (!this.altFlags[packed]) {
                rect.clear();
                return;
            }
            applyRegionBytes(this.altRegionData[packed], rect);
        } catch (Exception e) {
        }
    }

    /**
     * No flag check or catch here, so a bad index throws.
     */
    public final void applyDrawRect(Rect rect, int row, int col) {
        int cell = this.sequences[row][col];
        int packed = (cell >> 16) & 0xFFFF;
        applyRegionBytes(this.drawRects[packed], rect);
    }

    public final void refreshImages() {
        for (int k = 0; k < this.images.length; k++) {
            if (this.images[k] == null) {
                this.images[k] = GameGlobals.imageLoader.getImage(this.imageIds[k]);
            }
        }
    }

    /**
     * bytes are signed, so values above 127 reach Rect.set as negatives.
     */
    private static void applyRegionBytes(byte[] bytes, Rect rect) {
        rect.set(bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    /**
     * Piece layout: bits 24-31 hold the sprite index, and bits 8-15 and 0-7 hold signed x and y
     * offsets.
     */
    private void drawPiece(Graphics graphics, int piece, int x, int y) {
        int spriteIndex = (piece >> 24) & 0xFF;
        byte offsetX = (byte) ((piece >> 8) & 0xFF);
        byte offsetY = (byte) (piece & 0xFF);
        short[] info = this.spriteInfo[spriteIndex];
        short layer = this.imageIndexByInfo[spriteIndex];
        int top = info[1];
        if (layer > 0) {
            top -= this.heightPrefix[layer - 1];
        }
        if (this.pixelBuffers[layer] == null) {
            return;
        }
        DrawUtil.drawRgbClipped(graphics, this.pixelBuffers[layer], this.images[layer].getWidth(),
                this.images[layer].getHeight(), x + offsetX, y + offsetY, info[0], top, info[2], info[3]);
    }

    // 10-bit sign-magnitude value: bit 9 is the sign, bits 0-8 the magnitude.
    private static int decodeOffset(int value) {
        // Example: 0x205 has bit 9 set and magnitude 5, giving -5.
        int raw = value & 0x3FF;
        int sign = (raw >> 9) & 1;
        if (sign == 1) {
            return -(raw & 0x1FF);
        }
        return raw & 0x1FF;
    }

    /**
     * Piece layout: bits 24-31 hold the sprite index, bits 20-23 a drawRegion transform code, and
     * bits 10-19 and 0-9 the sign-magnitude x and y offsets.
     */
    private void drawTile(Graphics graphics, int piece, int x, int y) {
        int spriteIndex = (piece >> 24) & 0xFF;
        int typeCode = (piece >> 20) & 0xF;
        int dx = decodeOffset((piece >> 10) & 0x3FF);
        int dy = decodeOffset(piece & 0x3FF);
        int mode = typeCode;
        // The anchor depends on the code: 4 uses 20 (TOP|LEFT), and the others combine RIGHT and
        // BOTTOM.
        int size = 20;
        switch (typeCode) {
            case 1: size = 36; break;
            case 2: size = 24; break;
            case 3: size = 40; break;
            case 4: size = 20; break;
            case 5: size = 24; break;
            case 6: size = 36; break;
            case 7: size = 40; break;
        }

        short[] info = this.spriteInfo[spriteIndex];
        short layer = this.imageIndexByInfo[spriteIndex];
        int top = info[1];
        if (layer > 0) {
            top -= this.heightPrefix[layer - 1];
        }
        if (this.images[layer] == null) {
            return;
        }
        DrawUtil.drawTransformedRegion(graphics, this.images[layer], info[0], top, info[2], info[3],
                mode, x + dx, y + dy, size);
    }

    // Binary search for the stacked image whose height range contains the given y.
    private int findLayer(int value, int lo, int hi) {
        // A value at or past the total height lands in the last image.
        if (lo >= hi) {
            return lo;
        }
        if (value < this.heightPrefix[lo]) {
            return lo;
        }
        if (hi - lo >= 1 && this.heightPrefix[hi] > value && this.heightPrefix[hi - 1] <= value) {
            return hi;
        }
        int mid = (lo + hi) >> 1;
        if (this.heightPrefix[mid] <= value) {
            return findLayer(value, mid + 1, hi);
        }
        return findLayer(value, lo, mid);
    }

    /**
     * Out-of-range rows give 0 instead of throwing; getRow has no such check.
     */
    public final int getRowLength(int row) {
        if (row < 0 || row >= this.sequences.length) {
            return 0;
        }
        return this.sequences[row].length;
    }

    public final int[] getRow(int row) {
        return this.sequences[row];
    }
}
