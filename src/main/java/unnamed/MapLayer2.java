/*
 * Holds one tile layer of a TileMap. loadFromStream reads an image id and a packed three-byte
 * entry per tile; drawTile unpacks an entry and copies one region of that image to the screen,
 * counting each draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLayer2 {
   public Image image = null;
   public int[][] tileIndices = null;
   public int rowCount = 0;
   public int colCount = 0;
   public int tileSize = 0;
   public TileMap map = null;
   public int drawCount;
   public int imageId;

   public MapLayer2(TileMap map) {
      this.rowCount = map.tileRows;
      this.colCount = map.tileCols;
      this.tileSize = map.tileSize;
      this.map = map;
      // Indexed [column][row], matching the load and draw loops.
      this.tileIndices = new int[this.colCount][this.rowCount];
   }

   public final void unloadImage() {
      GameGlobals.imageLoader.releaseImage(this.imageId);
   }

   public final void loadFromStream(DataInputStream stream) throws IOException {
      try {
         this.imageId = stream.readShort();
         this.image = GameGlobals.imageLoader.getImage(this.imageId);

         // Each tile is three bytes: source column, source row, transform
         for(int tileX = 0; tileX < this.colCount; ++tileX) {
            for(int tileY = 0; tileY < this.rowCount; ++tileY) {
               // Packs the bytes as column<<16 | row<<8 | transform, so bytes 3, 2, 5 give the
               // entry 0x030205.
               this.tileIndices[tileX][tileY] = ((stream.read() & 255) << 16 | (stream.read() & 255) << 8) | stream.read() & 255;
            }
         }
         return;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   public final void drawTile(Graphics graphics, int tileX, int tileY, int x, int y) {
      if(tileX < this.map.tileCols && tileY < this.map.tileRows) {
         try {
            int tile;
            int srcCol = (tile = this.tileIndices[tileX][tileY]) >> 16 & 255;
            int srcRow = tile >> 8 & 255;
            // A source column or row of 255 marks an empty cell that draws nothing.
            if(srcCol < 0 || srcRow < 0 || srcCol == 255 || srcRow == 255) {
               return;
            }

            // The source position is the column and row times 16, so entry 0x030205 copies from
            // (48, 32) with transform 5, at anchor 20 (top left).
            graphics.drawRegion(this.image, srcCol << 4, srcRow << 4, this.tileSize, this.tileSize, tile & 255, x, y, 20);
            ++this.drawCount;
         } catch (Exception e) {
            ;
         }

      }
   }
}
