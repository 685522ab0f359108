/*
 * Loads a tile map from a resource archive and keeps its state: tile size and dimensions, two
 * drawing layers, spawn data, a collision grid, per-tile scripts and dropped items. render clears
 * the 240x272 screen, brings a shared back buffer up to date through updateView (either a full
 * reloadAt or an incremental scrollBy), then copies it out with drawTiles, and finally records the
 * view origin for the next call. The back buffer, its sizes and the initialized flag are static,
 * so every instance shares them and each load forces a full redraw. Movement queries go through
 * isPathClear, which picks a direction and passes the test to isPassable, canExitTile or the
 * collision grid.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   /**
    * Replaced by loadMap with an unsigned byte read from the map stream.
    */
   public int tileSize = 16;
   public int tileRows = 0;
   public int tileCols = 0;
   public MapLayer2 mainLayer = null;
   public MapLayer2 overlayLayer = null;
   public SpawnLoader spawns = null;
   public TileGrid collisionMap = null;
   public int pixelWidth = 0;
   public int pixelHeight = 0;
   /**
    * Static and shared; false makes the next updateView redraw the whole buffer with reloadAt
    * instead of scrolling it.
    */
   public static boolean initialized = false;
   public static Graphics bufferGraphics = null;
   public static Image bufferImage = null;
   /**
    * Buffer size in tiles and pixels, computed once when bufferImage is first created.
    */
   public static int bufferTilesY = 0;
   public static int bufferTilesX = 0;
   public static int bufferWidth = 0;
   public static int bufferHeight = 0;
   /**
    * scrollX/scrollY are the wrap point inside the ring buffer, and offsetX/offsetY are the view
    * position relative to it; drawTiles adds the two.
    */
   public int scrollX = 0;
   public int scrollY = 0;
   public int offsetX = 0;
   public int offsetY = 0;
   /**
    * View origin from the previous render, used by updateView and scrollBy to find the movement
    * delta.
    */
   public int lastX = 0;
   public int lastY = 0;
   /**
    * Indexed [column][row]; loadMap reallocates it, dropping any scripts set before.
    */
   public Script[][] tileScripts;
   /**
    * drops and dropPositions are parallel: the same index holds an item and its pixel position,
    * ordered by ascending y.
    */
   public Vector drops = new Vector();
   public Vector dropPositions;
   public static ResourceArchive mapArchive = new ResourceArchive("/map.idx", "/map.pkg");
   public String mapName;
   private int ticks;

   /**
    * Pixel coordinates are converted to a tile by integer division; a coordinate outside the map
    * throws ArrayIndexOutOfBoundsException.
    */
   public final void setTile(Script script, int x, int y) {
      this.tileScripts[x / this.tileSize][y / this.tileSize] = script;
   }

   public final void unloadImages() {
      this.mainLayer.unloadImage();
      this.overlayLayer.unloadImage();
   }

   /**
    * The given Point is modified in place. It is pushed right one tile at a time until no stored
    * position equals it, so two drops never share a position.
    */
   public final void dropItem(Item item, Point position) {
      while(this.dropPositions.contains(position)) {
         position.x += this.tileSize;
      }

      // Defaults to appending when no stored y is greater than or equal to the new one. Example:
      // stored y values 10 and 30, new y 30 gives insertAt 1, ahead of the existing 30.
      int insertAt = this.dropPositions.size();

      // keep drops sorted by their y position
      for(int index = 0; index < this.dropPositions.size(); ++index) {
         if (((Point)this.dropPositions.elementAt(index)).y >= position.y) {
            insertAt = index;
            break;
         }
      }

      // Both vectors get the same index so they stay paired.
      this.dropPositions.insertElementAt(position, insertAt);
      this.drops.insertElementAt(item, insertAt);
   }

   /**
    * Runs the script on the hero's tile, but only when one is set and no unfinished session is
    * active; returns whether a script was started.
    */
   public final boolean tryEnterTile() {
      int col = GameGlobals.game.hero.x / this.tileSize;
      int row = GameGlobals.game.hero.y / this.tileSize;
      // Only the upper bounds are compared, against the column count and the row count of the
      // first column.
      if (col < this.tileScripts.length && row < this.tileScripts[0].length) {
         Script script;
         if ((script = this.tileScripts[GameGlobals.game.hero.x / this.tileSize][GameGlobals.game.hero.y / this.tileSize]) == null) {
            return false;
         } else if (GameGlobals.game.currentScreen.session != null && !GameGlobals.game.currentScreen.session.isFinished()) {
            return false;
         } else {
            // reset comes before the script is installed as the session and run.
            script.reset();
            GameGlobals.game.currentScreen.session = script;
            script.runCommands();
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * tileScripts starts as an empty 0x0 array because the dimensions are still zero here; loadMap
    * allocates the real one.
    */
   public TileMap(String mapName) {
      this.tileScripts = new Script[this.tileCols][this.tileRows];
      this.dropPositions = new Vector();
      this.ticks = 0;
      this.mapName = mapName;
      this.loadMap(mapName);
   }

   /**
    * Reads in the fixed order that the stream is laid out: a UTF string that is discarded, tile
    * size, column count, row count, main layer, overlay layer, spawns, collision grid. Any
    * exception is printed and swallowed, which can leave the map partly loaded.
    */
   private void loadMap(String name) {
      try {
         DataInputStream stream;
         (stream = mapArchive.openStream(name)).readUTF();
         this.tileSize = stream.read() & 255;
         this.tileCols = stream.read() & 255;
         this.tileRows = stream.read() & 255;
         this.pixelWidth = this.tileCols * this.tileSize;
         this.pixelHeight = this.tileRows * this.tileSize;
         // A new LinePath is set globally before the layers are built.
         GameGlobals.game.linePath = new LinePath();
         this.mainLayer = new MapLayer2(this);
         this.mainLayer.loadFromStream(stream);
         this.overlayLayer = new MapLayer2(this);
         this.overlayLayer.loadFromStream(stream);
         this.spawns = new SpawnLoader(this);
         this.spawns.readFrom(stream);
         // Spawning happens as soon as spawn data is read, before the collision grid exists.
         this.spawns.spawnAll();
         this.collisionMap = new TileGrid(this);
         this.collisionMap.readFrom(stream);
         this.tileScripts = new Script[this.tileCols][this.tileRows];
         stream.close();
         // The buffer is made only once. 15 * 16 = 240 and 17 * 16 = 272 do not exceed the screen
         // size, so the counts stay at 15 and 17; the extra tile added to each gives a 16x18-tile
         // buffer of 256x288 pixels, leaving spare room to scroll within a tile.
         if (bufferImage == null) {
            bufferTilesX = 15;
            if (bufferTilesX << 4 > 240) {
               ++bufferTilesX;
            }

            bufferTilesY = 17;
            if (bufferTilesY << 4 > 272) {
               ++bufferTilesY;
            }

            ++bufferTilesY;
            ++bufferTilesX;
            bufferWidth = bufferTilesX << 4;
            bufferHeight = bufferTilesY << 4;
            bufferImage = Image.createImage(bufferWidth, bufferHeight);
            bufferGraphics = bufferImage.getGraphics();
         }

         // Clearing the flag makes the next render redraw the whole buffer for this map.
         initialized = false;
         this.scrollX = 0;
         this.scrollY = 0;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Copies the wrapped back buffer to the screen in up to four parts.
   private void drawTiles(Graphics g) {
      // Example with bufferWidth 256: scrollX 32 and offsetX 8 give srcX 40 and width 216, so the
      // remaining 24 screen columns are taken from buffer x 0 and placed at screen x 216.
      int srcX = this.scrollX + this.offsetX;
      int srcY = this.scrollY + this.offsetY;
      int width;
      if ((width = bufferWidth - srcX) > 240) {
         width = 240;
      }

      int height;
      if ((height = bufferHeight - srcY) > 272) {
         height = 272;
      }

      if (width > 0 && height > 0) {
         // Top-left part: the buffer from (srcX, srcY) to its right and bottom edges.
         DrawUtil.drawImageClipped(g, bufferImage, 0, 0, srcX, srcY, width, height);
      }

      int partSrc = srcX;
      int partWidth = width;
      int partHeight = 272 - height;
      if (partWidth > 0 && partHeight > 0) {
         // Bottom-left part: the rows that wrapped to the top of the buffer, shown below the first
         // part.
         DrawUtil.drawImageClipped(g, bufferImage, 0, height, partSrc, 0, partWidth, partHeight);
      }

      partSrc = srcY;
      partWidth = 240 - width;
      partHeight = height;
      if (partWidth > 0 && partHeight > 0) {
         // Top-right part: the columns that wrapped to the buffer's left edge.
         DrawUtil.drawImageClipped(g, bufferImage, width, 0, 0, partSrc, partWidth, partHeight);
      }

      // partHeight still holds height here, so this is the wrapped row count for the bottom-right
      // corner taken from buffer (0, 0).
      partHeight = 272 - partHeight;
      if (partWidth > 0 && partHeight > 0) {
         DrawUtil.drawImageClipped(g, bufferImage, width, height, 0, 0, partWidth, partHeight);
      }
   }

   /**
    * The overlay is drawn after the main layer, so it ends up on top.
    */
   private void drawLayers(Graphics g, int col, int row, int destX, int destY) {
      if (this.mainLayer != null) {
         this.mainLayer.drawTile(g, col, row, destX, destY);
      }

      if (this.overlayLayer != null) {
         this.overlayLayer.drawTile(g, col, row, destX, destY);
      }

   }

   // The back buffer is used as a ring: scrollX/scrollY mark its wrap point and
   // offsetX/offsetY the view inside it. Only the newly exposed tile line is redrawn.
   private void scrollBy(int x, int y) {
      // Shifts by 4 divide by 16 pixels. lastCol and lastRow are the tile column and row that
      // enter at the right and bottom edges of the 240x272 view.
      int firstCol = x >> 4;
      int firstRow = y >> 4;
      int lastCol = x + 240 >> 4;
      int lastRow = y + 272 >> 4;
      // Only one axis is handled per call, x first; updateView only calls this when a single axis
      // has changed.
      if (x > this.lastX) {
         int delta = x - this.lastX;
         // Example with bufferWidth 256: offsetX 14 and delta 4 give 258, over the edge, so the
         // column at the old wrap point is overwritten with map column lastCol and offsetX becomes
         // 14 + 4 - 16 = 2.
         if (this.offsetX + delta + 240 > bufferWidth) {
            int step = this.tileSize;
            int newScrollX;
            if ((newScrollX = this.scrollX + step) >= bufferWidth) {
               newScrollX -= bufferWidth;
            }

            int destX = this.scrollX;
            int offsetRow = this.offsetY >> 4;
            int wrapRow = this.scrollY >> 4;
            int destY = 0;
            // Buffer rows before the wrap row hold the later map rows in ring order, so they start
            // bufferTilesY - wrapRow rows after the buffer's first map row, which is firstRow -
            // offsetRow.
            int start = firstRow - offsetRow + bufferTilesY - wrapRow;

            for(int row = 0; row < wrapRow; ++row) {
               this.drawLayers(bufferGraphics, lastCol, row + start, destX, destY);
               destY += this.tileSize;
            }

            int count = bufferTilesY - wrapRow;
            // Rows from the wrap row onward start at the buffer's first map row.
            start = firstRow - offsetRow;

            for(int row = 0; row < count; ++row) {
               this.drawLayers(bufferGraphics, lastCol, row + start, destX, destY);
               destY += this.tileSize;
            }

            this.offsetX = this.offsetX + delta - step;
            this.scrollX = newScrollX;
         } else {
            this.offsetX += delta;
         }
      } else if (x < this.lastX) {
         int delta = this.lastX - x;
         // Going left, the wrap point moves back one tile first and that column gets firstCol.
         // Example: offsetX 2 and delta 4 give offsetX 2 - 4 + 16 = 14.
         if (this.offsetX - delta < 0) {
            int step = this.tileSize;
            int newScrollX;
            if ((newScrollX = this.scrollX - step) < 0) {
               newScrollX += bufferWidth;
            }

            int offsetRow = this.offsetY >> 4;
            int destX = newScrollX;
            int wrapRow = this.scrollY >> 4;
            int destY = 0;
            int start = firstRow - offsetRow + bufferTilesY - wrapRow;

            for(int row = 0; row < wrapRow; ++row) {
               this.drawLayers(bufferGraphics, firstCol, row + start, destX, destY);
               destY += this.tileSize;
            }

            int count = bufferTilesY - wrapRow;
            start = firstRow - offsetRow;

            // This loop also stops at the last map row.
            for(int row = 0; row < count && row + start < this.tileRows; ++row) {
               this.drawLayers(bufferGraphics, firstCol, row + start, destX, destY);
               destY += this.tileSize;
            }

            this.offsetX = this.offsetX - delta + step;
            this.scrollX = newScrollX;
         } else {
            this.offsetX -= delta;
         }
      } else if (y < this.lastY) {
         int delta = this.lastY - y;
         // Going up, the wrap row moves back one tile and receives firstRow, split into two column
         // runs the same way as the rows above.
         if (this.offsetY - delta < 0) {
            int step = this.tileSize;
            int newScrollY;
            if ((newScrollY = this.scrollY - step) < 0) {
               newScrollY += bufferHeight;
            }

            int offsetCol = this.offsetX >> 4;
            int destY = newScrollY;
            int wrapCol = this.scrollX >> 4;
            int destX = 0;
            int start = firstCol - offsetCol + bufferTilesX - wrapCol;

            for(int col = 0; col < wrapCol; ++col) {
               this.drawLayers(bufferGraphics, col + start, firstRow, destX, destY);
               destX += this.tileSize;
            }

            int count = bufferTilesX - wrapCol;
            start = firstCol - offsetCol;

            for(int col = 0; col < count; ++col) {
               this.drawLayers(bufferGraphics, col + start, firstRow, destX, destY);
               destX += this.tileSize;
            }

            this.offsetY = this.offsetY - delta + step;
            this.scrollY = newScrollY;
         } else {
            this.offsetY -= delta;
         }
      } else if (y > this.lastY) {
         int delta = y - this.lastY;
         // Going down, the row at the old wrap point receives lastRow and the wrap point moves
         // forward one tile.
         if (this.offsetY + delta + 272 > bufferHeight) {
            int step = this.tileSize;
            int newScrollY;
            if ((newScrollY = this.scrollY + step) >= bufferHeight) {
               newScrollY -= bufferHeight;
            }

            int destY = this.scrollY;
            int offsetCol = this.offsetX >> 4;
            int wrapCol = this.scrollX >> 4;
            int destX = 0;
            int start = firstCol - offsetCol + bufferTilesX - wrapCol;

            for(int col = 0; col < wrapCol; ++col) {
               this.drawLayers(bufferGraphics, col + start, lastRow, destX, destY);
               destX += this.tileSize;
            }

            int count = bufferTilesX - wrapCol;
            start = firstCol - offsetCol;

            for(int col = 0; col < count; ++col) {
               this.drawLayers(bufferGraphics, col + start, lastRow, destX, destY);
               destX += this.tileSize;
            }

            this.offsetY = this.offsetY + delta - step;
            this.scrollY = newScrollY;
         } else {
            this.offsetY += delta;
         }
      }
   }

   /**
    * Redraws the whole buffer starting at the tile under (x, y), stopping at the map edges, and
    * resets the ring wrap to the buffer origin. Example: x = 37 gives startCol 2 and offsetX 5.
    */
   private void reloadAt(int x, int y) {
      int startCol = x >> 4;
      int startRow = y >> 4;
      int destX = 0;

      for(int colIndex = 0; colIndex < bufferTilesX; ++colIndex) {
         int destY = 0;
         int col;
         if ((col = colIndex + startCol) >= this.tileCols) {
            break;
         }

         for(int rowIndex = 0; rowIndex < bufferTilesY && rowIndex + startRow < this.tileRows; ++rowIndex) {
            this.drawLayers(bufferGraphics, col, rowIndex + startRow, destX, destY);
            destY += this.tileSize;
         }

         destX += this.tileSize;
      }

      this.offsetX = x - (startCol << 4);
      this.offsetY = y - (startRow << 4);
      this.scrollX = 0;
      this.scrollY = 0;
   }

   /**
    * Decides between a full redraw and a scroll. Diagonal moves and moves larger than a tile
    * reload everything, because scrollBy handles one axis and at most one tile of wrap per call;
    * no movement changes nothing.
    */
   private void updateView(int x, int y) {
      if (!initialized) {
         this.reloadAt(x, y);
         initialized = true;
      } else {
         int dx = Math.abs(x - this.lastX);
         int dy = Math.abs(y - this.lastY);
         if (dx != 0 && dy != 0) {
            this.reloadAt(x, y);
         } else if (dx <= this.tileSize && dy <= this.tileSize) {
            if (dx != 0 || dy != 0) {
               this.scrollBy(x, y);
            }
         } else {
            this.reloadAt(x, y);
         }
      }
   }

   /**
    * lastX/lastY are updated only after updateView, because updateView compares the new origin
    * with the previous one.
    */
   public final void render(Graphics g, int x, int y) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 272);
      // Draw counters of both layers are reset each frame before any tile is drawn.
      this.mainLayer.drawCount = 0;
      this.overlayLayer.drawCount = 0;
      this.updateView(x, y);
      this.drawTiles(g);
      this.lastX = x;
      this.lastY = y;
   }

   public final void drawDrops(Graphics g, int viewX, int viewY) {
      if (this.drops.size() != 0) {
         // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the marker is centered on half the
         // item's width with its bottom at the item's bottom.
         Image marker = GameGlobals.imageLoader.getImage(265);

         for(int index = 0; index < this.drops.size(); ++index) {
            Item item = (Item)this.drops.elementAt(index);
            Point position = (Point)this.dropPositions.elementAt(index);
            g.drawImage(marker, position.x - viewX + (item.srcW >> 1), position.y - viewY + item.srcH, 33);
            item.draw(g, position.x - viewX, position.y - viewY);
         }

         // every 10 frames the oldest drop is collected
         ++this.ticks;
         if (this.ticks >= 10) {
            this.ticks = 0;
            GameGlobals.game.hero.inventory.addItem((Item)this.drops.elementAt(0), 1);
            GameGlobals.game.toasts.notifyCollected((Item)this.drops.elementAt(0));
            this.drops.removeElementAt(0);
            this.dropPositions.removeElementAt(0);
         }
      }
   }

   /**
    * Pixel points are converted to tiles. Later checks override earlier ones, so vertical movement
    * wins: from (0,0) to (16,16) first sets 3, then 1.
    */
   public final boolean isPathClear(int fromX, int fromY, int toX, int toY) {
      int fromCol = fromX / this.tileSize;
      int fromRow = fromY / this.tileSize;
      int toCol = toX / this.tileSize;
      int toRow = toY / this.tileSize;
      // 0 = up, 1 = down, 2 = left, 3 = right
      int direction = 0;
      if (fromX < toX) {
         direction = 3;
      }

      if (fromX > toX) {
         direction = 2;
      }

      if (fromY > toY) {
         direction = 0;
      }

      if (fromY < toY) {
         direction = 1;
      }

      // Target rows or columns at or beyond the map edge in the movement direction are refused;
      // row 0 and column 0 count as blocked when moving toward them.
      if (direction == 0 && toRow <= 0) {
         return false;
      } else if (direction == 1 && toRow >= this.tileRows) {
         return false;
      } else if (direction == 2 && toCol <= 0) {
         return false;
      } else if (direction == 3 && toCol >= this.tileCols) {
         return false;
      } else {
         int colDiff = fromCol - toCol;
         int rowDiff = fromRow - toRow;
         // A one-tile change on either axis goes to the step test, even when the other axis
         // differs more; no tile change uses the in-tile edge test, and anything else uses a line
         // test on the collision grid.
         if (colDiff == 1 || colDiff == -1 || rowDiff == 1 || rowDiff == -1) {
            return this.isPassable(direction, toX, toY);
         } else {
            return colDiff == 0 && rowDiff == 0 ? this.canExitTile(direction, toX, toY) : this.collisionMap.isLineClear(fromCol, fromRow, toCol, toRow);
         }
      }
   }

   /**
    * Blocks movement within 4 pixels of a tile edge when the neighbour across that edge is not
    * free and the direction points at it. Example with tileSize 16: y % 16 = 3 moving up under a
    * blocked row gives false. A map with no collision grid refuses all such moves.
    */
   private boolean canExitTile(int direction, int x, int y) {
      if (this.collisionMap == null) {
         return false;
      } else {
         int col = x / this.tileSize;
         int row = y / this.tileSize;
         if (row > 0 && !this.collisionMap.isFree(col, row - 1) && direction == 0 && y % this.tileSize <= 4) {
            return false;
         } else if (row < this.tileRows - 1 && !this.collisionMap.isFree(col, row + 1) && direction == 1 && y % this.tileSize >= this.tileSize - 4) {
            return false;
         } else if (col > 0 && !this.collisionMap.isFree(col - 1, row) && direction == 2 && x % this.tileSize <= 4) {
            return false;
         } else if (col < this.tileCols - 1 && !this.collisionMap.isFree(col + 1, row) && direction == 3 && x % this.tileSize >= this.tileSize - 4) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Passes both the pixel position and its tile to the collision grid's step test.
    */
   public final boolean isPassable(int direction, int x, int y) {
      int col = x / this.tileSize;
      int row = y / this.tileSize;
      return this.collisionMap.canStep(direction, x, y, col, row);
   }

   /**
    * Covers the two outermost rows and columns on each side; side codes 0 and 1 are top and bottom
    * rows, 2 and 3 are left and right columns.
    */
   public final void buildBorders() {
      for(int i = 0; i < 2; ++i) {
         this.addBorderSegment(0, i, 0);
         this.addBorderSegment(0, this.tileRows - 2 + i, 1);
         this.addBorderSegment(i, 0, 2);
         this.addBorderSegment(this.tileCols - 2 + i, 0, 3);
      }

   }

   // Places one sprite per run of equal scripts along a map edge.
   private void addBorderSegment(int col, int row, int side) {
      int centerX = 0;
      int centerY = 0;
      Script[] line;
      // tileScripts is [column][row], so a row is copied into a new array while a column is used
      // directly. For rows the col argument is unused, and for columns row is unused.
      if (side < 2) {
         line = new Script[this.tileCols];

         for(int i = 0; i < this.tileCols; ++i) {
            line[i] = this.tileScripts[i][row];
         }
      } else {
         line = this.tileScripts[col];
      }

      int index = 0;

      int end;
      int spriteY;
      for(int length = line.length; index < length; ++index) {
         if (line[index] != null) {
            if (side < 2) {
               centerX = index * this.tileSize + this.tileSize / 2;
               centerY = row * this.tileSize + this.tileSize / 2;
            } else {
               centerX = col * this.tileSize + this.tileSize / 2;
               centerY = index * this.tileSize + this.tileSize / 2;
            }

            // A run is consecutive non-null scripts with equal path. Example with tileSize 16:
            // tiles 3 to 5 start at centerX 56, end stops at 6, and adding (6 - 3 - 1) * 16 / 2 =
            // 16 gives 72, the center of tile 4.
            for(end = index + 1; end <= length; ++end) {
               if (end == length || line[end] == null || !line[index].path.equals(line[end].path)) {
                  if (side < 2) {
                     centerX += (end - index - 1) * this.tileSize / 2;
                     centerY = row * this.tileSize + this.tileSize / 2;
                  } else {
                     centerX = col * this.tileSize + this.tileSize / 2;
                     centerY += (end - index - 1) * this.tileSize / 2;
                  }

                  // Setting index to end - 1 lets the loop increment land on the first tile after
                  // the run.
                  index = end - 1;
                  break;
               }
            }

            // Animation 26 with the side as its second argument; the sprite is set as the
            // animation's listener.
            Animation animation = GameGlobals.animations.createAnimation(26, side);
            Sprite sprite = new Sprite(animation);
            animation.listener = sprite;
            // Sprites on the bottom side are raised by one tile.
            if (side == 1) {
               spriteY = centerY - this.tileSize;
            } else {
               spriteY = centerY;
            }

            sprite.setPosition(centerX, spriteY);
            GameGlobals.game.groundSprites.addElement(sprite);
         }
      }

   }
}
