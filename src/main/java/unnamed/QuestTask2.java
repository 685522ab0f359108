/*
 * Task that completes once every listed card in StoryManager is active. The active flag doubles as
 * this task's completed flag, so rewards are granted only once.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestTask2 extends Task {
   private int[] requiredCards;

   @Override
   public final void readFrom(DataInputStream stream) {
      try {
         super.readFrom(stream);
         // A short count followed by that many card indices into StoryManager's cards array.
         this.requiredCards = new int[stream.readShort()];

         for(int i = 0; i < this.requiredCards.length; ++i) {
            this.requiredCards[i] = stream.readShort();
         }
      } catch (Exception e) {
      }

   }

   @Override
   public final String getProgress() {
      return super.active?"完成":"未完成";
   }

   @Override
   public final boolean checkCompleted() {
      // Already completed, so no new completion is reported.
      if(super.active) {
         return false;
      } else if(StoryManager.getInstance().cards == null) {
         return false;
      } else {
         // An empty list completes on the first check where cards exist.
         for(int i = 0; i < this.requiredCards.length; ++i) {
            if(!StoryManager.getInstance().cards[this.requiredCards[i]].active) {
               return false;
            }
         }

         super.active = true;
         this.grantRewards();
         return true;
      }
   }
}
