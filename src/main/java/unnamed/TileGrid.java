/*
 * Stores a byte code per map tile, indexed by column then row, and answers walkability questions
 * from it. Codes 0 and 4 count as free, and all others block. Tiles with code 4 are also collected
 * as portals, each packed as column << 16 | row, so column 3, row 7 becomes 196615.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileGrid {
    public byte[][] tiles= null;
    public int[] portals;
    public TileMap map;


    public TileGrid(TileMap tileMap) {
        this.map = tileMap;
        this.tiles = new byte[map.tileCols][map.tileRows];
    }

    /**
     * The data is a short count followed by a column byte, row byte and code byte per entry. Tiles
     * not listed stay 0, which is free. The portal buffer holds 20 entries and is then trimmed to
     * the number found.
     */
    public final void readFrom(DataInputStream dataInputStream) throws IOException {
        int portalCount = 0;
        portals= new int[20];
        int count = dataInputStream.readShort();

        for (int i = 0; i < count; i++) {
            int x = dataInputStream.read() & 255;
            int y = dataInputStream.read() & 255;
            this.tiles[x][y] = (byte) (dataInputStream.read() & 255);
            if (this.tiles[x][y] == 4) {
                this.portals[portalCount++] = x << 16 | y;
            }
        }

        int[] final_array = new int[portalCount];
        System.arraycopy(this.portals, 0, final_array, 0, portalCount);
        this.portals = final_array;
    }

    public final int[] getPortals() {
        // Returns null rather than an empty array when there are no portals.
        return this.portals.length > 0 ? this.portals : null;
    }

    public final boolean isFree(int column, int row) {
        return column >= 0 && column < this.tiles.length
                && row >= 0 && row < this.tiles[column].length
                && ((this.tiles[column][row] == 0) || (this.tiles[column][row] == 4));
    }

    /**
     * Endpoints are inclusive. Equal columns check a vertical run; otherwise only row y1 is
     * checked from x1 to x2, and y2 is not used.
     */
    public final boolean isLineClear(int x1, int y1, int x2, int y2) {
        int tmp;
        if (x1 == x2) {
            if (y2 < y1) {
                tmp = y2;
                y2 = y1;
                y1 = tmp;
            }

            for (tmp = y1; tmp <= y2; ++tmp) {
                if (!isFree(x1, tmp)) {
                    return false;
                }
            }

            return true;
        } else {
            if (x2 < x1) {
                tmp = x2;
                x2 = x1;
                x1 = tmp;
            }

            for (tmp = x1; tmp <= x2; ++tmp) {
                if (x2 < x1) {
                    tmp = x2;
                    x2 = x1;
                    x1 = tmp;
                }

                if (tmp >= this.tiles.length || y1 >= this.tiles[tmp].length) {
                    return false;
                }

                if (!isFree(tmp, y1)) {
                    return false;
                }
            }

            return true;
        }
    }

    public final boolean isWalkable(int col, int row) {
        return col >= 0 && row >= 0 && col < this.map.tileCols && row < this.map.tileRows && isFree(col, row);
    }

    /**
     * Besides requiring the target tile to be free, movement is stopped within 4 pixels of a tile
     * edge that has a blocked neighbour in the direction of travel. With tileSize 16, moving in
     * direction 3 at pixel x 45 in column 2 gives 45 % 16 = 13 >= 12, so the step fails if column
     * 3 is blocked. At the map border there is no neighbour to check. Directions other than 0 to 3
     * always fail.
     */
    public final boolean canStep(int direction, int pixelX, int pixelY, int col, int row) {
        if (col < 0 || row < 0 || col >= this.map.tileCols || row >= this.map.tileRows) {
            return false;
        }

        if (!isFree(col, row)) {
            return false;
        }

        if (direction != 0) {
            if (direction == 1) {
                if (row < this.map.tileRows - 1) {
                    boolean below = isFree(col, row + 1);
                    if (!below && pixelY % this.map.tileSize >= this.map.tileSize - 4) {
                        return false;
                    }
                }
            } else if (direction == 2) {
                if (col > 0) {
                    boolean left = isFree(col - 1, row);
                    if (!left && pixelX % this.map.tileSize <= 4) {
                        return false;
                    }
                }
            } else {
                if (direction != 3) {
                    return false;
                }

                if (col < this.map.tileCols - 1) {
                    boolean right = isFree(col + 1, row);
                    if (!right && pixelX % this.map.tileSize >= this.map.tileSize - 4) {
                        return false;
                    }
                }
            }
        } else if (row > 0) {
            boolean up = isFree(col, row - 1);
            if (!up && pixelY % this.map.tileSize <= 4) {
                return false;
            }
        }

        return true;
    }
}
