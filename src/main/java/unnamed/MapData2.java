/*
 * Loads a binary map-graphics resource from the animation store as three sections read back to
 * back. The first is a table of four-short rectangles. The second is a list of parts with bounds,
 * optional extra rectangles and packed piece entries, and the third is a list of packed sequences.
 * The sections have no markers, so readRects, readParts and readExtras must run on one stream in
 * that order. A load error is printed and leaves the later arrays null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapData2 {
    public int[][] sequences = null;
    public int[][] pieceIndexes = null;
    public boolean[] hasRectA = null;
    public boolean[] hasRectB = null;
    public byte[][] rectA = null;
    public byte[][] rectB = null;
    public byte[][] drawRects = null;
    public short[][] rects = null;

    public MapData2(String path) {
        try {
            this.loadFrom(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadFrom(String path) throws IOException {
        // Only the name after the last '/' is used, so "/a/b.bin" opens "b.bin", and a path
        // without '/' is used whole.
        DataInputStream stream = GameGlobals.animations
                .aniStore.openStream(path.substring(path.lastIndexOf('/') + 1));
        this.readRects(stream);
        this.readParts(stream);
        this.readExtras(stream);
        stream.close();
    }

    private void readRects(DataInputStream stream) throws IOException {
        short count;
        this.rects = new short[count = stream.readShort()][4];

        for (int i = 0; i < count; ++i) {
            this.rects[i][0] = stream.readShort();
            this.rects[i][1] = stream.readShort();
            this.rects[i][2] = stream.readShort();
            this.rects[i][3] = stream.readShort();
        }

    }

    private void readParts(DataInputStream stream) throws IOException {
        short count;
        this.pieceIndexes = new int[count = stream.readShort()][];
        this.hasRectA = new boolean[count];
        this.hasRectB = new boolean[count];
        this.rectA = new byte[count][4];
        this.rectB = new byte[count][4];
        // These three tables store shorts narrowed to bytes, so values outside -128 to 127 wrap.
        this.drawRects = new byte[count][4];

        for (int i = 0; i < count; ++i) {
            this.drawRects[i][0] = (byte) stream.readShort();
            this.drawRects[i][1] = (byte) stream.readShort();
            this.drawRects[i][2] = (byte) stream.readShort();
            this.drawRects[i][3] = (byte) stream.readShort();
            // An absent rectangle stays all zero, so check hasRectA or hasRectB before using rectA
            // or rectB.
            boolean present = stream.readBoolean();
            this.hasRectA[i] = present;
            if (present) {
                this.rectA[i][0] = (byte) stream.readShort();
                this.rectA[i][1] = (byte) stream.readShort();
                this.rectA[i][2] = (byte) stream.readShort();
                this.rectA[i][3] = (byte) stream.readShort();
            }

            present = stream.readBoolean();
            this.hasRectB[i] = present;
            if (present) {
                this.rectB[i][0] = (byte) stream.readShort();
                this.rectB[i][1] = (byte) stream.readShort();
                this.rectB[i][2] = (byte) stream.readShort();
                this.rectB[i][3] = (byte) stream.readShort();
            }

            short pieceCount;
            this.pieceIndexes[i] = new int[pieceCount = stream.readShort()];

            // Packs an 8-bit id, a 4-bit value and two signed 10-bit coordinates into one int.
            for (int j = 0; j < pieceCount; ++j) {
                // Example: id 7, value 3 and coordinates -5 and 12 pack as 7<<24 | 3<<20 | 517<<10
                // | 12.
                this.pieceIndexes[i][j] = (stream.readShort() & 255) << 24 |

                        (stream.readByte() & 15) << 20 |

                        (encodeCoord((int) stream.readShort()) & 1023) << 10 |

                        encodeCoord((int) stream.readShort()) & 1023;
            }
        }

    }

    // 9-bit magnitude with the sign stored in bit 9.
    private static int encodeCoord(int val) {
        // Example: -5 gives 5 | 512 = 517. Magnitudes above 511 lose their high bits, so 600
        // encodes as 88.
        int magnitude = Math.abs(val);
        int encoded = magnitude & 511;
        if (val < 0) {
            encoded |= 512;
        }

        return encoded;
    }

    private void readExtras(DataInputStream stream) throws IOException {
        short count;
        this.sequences = new int[count = stream.readShort()][];

        for (int i = 0; i < count; ++i) {
            // The name string of each sequence is read and discarded.
            stream.readUTF();
            this.sequences[i] = new int[stream.readShort()];

            for (int j = 0; j < this.sequences[i].length; ++j) {
                // A byte fills bits 0 to 7 and an unsigned short fills bits 16 to 31, which leaves
                // bits 8 to 15 zero.
                this.sequences[i][j] = (stream.readByte() & 255) | (stream.readShort() & 0xFFFF) << 16;
            }
        }

    }
}
