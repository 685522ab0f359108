/*
 * Condition read from two shorts giving a target point. It is ready when the owner is within a
 * quarter tile of that point on both axes.
 */
package unnamed;

import java.io.DataInputStream;

public final class ProximityTrigger2 extends Condition {
   private int targetX;
   private int targetY;

   @Override
   public final void readFrom(DataInputStream stream) {
      try {
         this.targetX = stream.readShort();
         this.targetY = stream.readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final boolean isReady() {
      // With a 16-pixel tile the limit is 4, so an offset of 3 passes and 4 fails.
      return Math.abs(super.owner.x - this.targetX) < GameGlobals.game.map.tileSize >> 2 && Math.abs(super.owner.y - this.targetY) < GameGlobals.game.map.tileSize >> 2;
   }
}
