/*
 * Requirement loaded as an item id and a required count. getValue gives 1 when the hero holds at
 * least that many and 0 otherwise, for example 0 when 2 are held and 3 are required.
 */
package unnamed;

import java.io.IOException;

public final class ThresholdRequirement implements Savable {
   private int itemId;
   private int requiredCount;

   @Override
   public final void load(ByteReader reader) throws IOException {
      this.itemId = reader.readShort();
      this.requiredCount = reader.readRawByte();
   }

   public final int getValue() {
      return GameGlobals.game.hero.inventory.getCount(this.itemId) >= this.requiredCount?1:0;
   }
}
