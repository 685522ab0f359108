/*
 * Steers a Pathfinder toward the hero's position as captured at construction. Each update it
 * recomputes a step code per axis, and it finishes once both axes are within the view's size.
 */
package unnamed;

public final class ChaseBehavior extends Pathfinder {

   // A step value of 10 means the target is already within reach on that axis
   @Override
   public final void updateStepDirection() {
      // Example with width 16 and targetX 100: curX 116 gives 3, curX 110 gives 10, and curX 80
      // gives 2.
      if (this.curX >= this.targetX + this.view.getWidth()) {
         this.stepX = 3;
      } else if (Math.abs(this.curX - this.targetX) < this.view.getWidth()) {
         this.stepX = 10;
      } else {
         this.stepX = 2;
      }

      if (this.curY >= this.targetY + this.view.getHeight()) {
         this.stepY = 1;
      } else if (Math.abs(this.curY - this.targetY) < this.view.getHeight()) {
         this.stepY = 10;
      } else {
         this.stepY = 0;
      }

      if (this.stepX == 10 && this.stepY == 10) {
         this.finish();
      }
   }

   public ChaseBehavior() {
      super(GameGlobals.game.hero.x, GameGlobals.game.hero.y);
   }
}
