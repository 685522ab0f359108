/*
 * Condition read from a single boolean; it is ready only while that flag is set and the hero has a
 * quest.
 */
package unnamed;

import java.io.DataInputStream;

public final class CompletionTrigger extends Condition {
   private boolean enabled;

   @Override
   public final void readFrom(DataInputStream stream) {
      try {
         this.enabled = stream.readBoolean();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final boolean isReady() {
      return this.enabled && GameGlobals.game.hero.hasQuest();
   }
}
