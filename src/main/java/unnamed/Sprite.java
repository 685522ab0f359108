/*
 * Draws an Animation at a world position relative to a camera, and forwards the animation's result
 * callbacks to its own listener. activate snapshots the model's last frame and tick; applyState,
 * run before each paint and advance, then holds the animation there while active. deactivate lets
 * the animation run again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite implements ResultListener {

   public Animation model = null;
   public ResultListener listener = null;
   public Sprite next;
   public int worldX;
   public int worldY;
   public boolean visible;
   public boolean alwaysDraw;
   public boolean active;
   public int lastFrame;
   public int frameIndex;
   /**
    * Culling rectangle: paint draws a model only if its draw area intersects this, or alwaysDraw
    * is set.
    */
   public static Rect viewBounds = new Rect(-32, -32, 304, 384);
   public int offsetX;
   public int offsetY;


   public final void activate() {
      this.active = true;
      this.lastFrame = this.model.frameCount - 1;
      // The low byte of the current step's duration, minus one, becomes the held tick.
      this.frameIndex = (this.model.durations[this.model.step] & 255) - 1;
      this.applyState(this.model);
   }

   public final void deactivate() {
      this.active = false;
   }

   public final void applyState(Animation animation) {
      if(this.active) {
         // paused mirrors active in both branches; only an active sprite also forces step and
         // tick.
         animation.paused = this.active;
         animation.step = this.lastFrame;
         animation.tick = this.frameIndex;
      } else {
         animation.paused = this.active;
      }

   }

   public Sprite(Animation model) {
      new Rect();
      this.offsetX = 0;
      this.offsetY = 0;
      this.model = model;
      if(this.model != null) {
         this.model.listener = this;
      }

   }

   public final void setModel(Animation model) {
      this.model = model;
      if(this.model != null) {
         this.model.listener = this;
      }

   }

   public final void onResult(int type, int value, Object data) {
      if(this.listener != null) {
         this.listener.onResult(type, value, data);
      }

   }

   public final void setPosition(int x, int y) {
      this.worldX = x;
      this.worldY = y;
      if(this.model != null) {
         // Converts to screen coordinates using the current screen's camera.
         this.model.setPosition(x - GameGlobals.game.currentScreen.cameraX, y - GameGlobals.game.currentScreen.cameraY);
         this.model.updateFrames();
      }

   }

   public final void paint(Graphics graphics, int cameraX, int cameraY) {
      if(this.model != null) {
         this.applyState(this.model);
         // Skips sprites more than 16 pixels above the camera top. With cameraY 100, worldY 80
         // fails because 100 > 96.
         if(cameraY <= this.worldY + 16 || this.alwaysDraw) {
            int screenX = this.worldX - cameraX;
            int screenY = this.worldY - cameraY;
            this.model.setPosition(screenX, screenY);
            Rect drawArea = this.model.drawArea;
            if(viewBounds.intersects(drawArea) || this.alwaysDraw) {
               this.model.draw(graphics);
               this.model.peekNext();
            }

         }
      }
   }

   public final boolean advance() {
      this.applyState(this.model);
      return this.model.advance();
   }

   public final void setOffset(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   public final Rect getBounds() {
      return this.model.bounds;
   }

   public final Rect getCollisionBounds() {
      return this.model.collisionBounds;
   }

   public int getOffsetX() {
      return this.offsetX;
   }

   public int getOffsetY() {
      return this.offsetY;
   }
}
