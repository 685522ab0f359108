package unnamed;

import java.io.DataInputStream;

public final class QuestTask2 extends Task {
   private int[] requiredQuests;

   @Override
   public final void readFrom(DataInputStream stream) {
      try {
         super.readFrom(stream);
         this.requiredQuests = new int[stream.readShort()];

         for(int i = 0; i < this.requiredQuests.length; ++i) {
            this.requiredQuests[i] = stream.readShort();
         }
      } catch (Exception e) {
      }

   }

   @Override
   public final String getKind() {
      return super.active?"完成":"未完成";
   }

   @Override
   public final boolean isActive() {
      if(super.active) {
         return false;
      } else if(StoryManager.getInstance().cards == null) {
         return false;
      } else {
         for(int i = 0; i < this.requiredQuests.length; ++i) {
            if(!StoryManager.getInstance().cards[this.requiredQuests[i]].active) {
               return false;
            }
         }

         super.active = true;
         this.updateChildren();
         return true;
      }
   }
}
