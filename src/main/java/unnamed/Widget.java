/*
 * Base panel widget that stores the bounds, font and arrow image for its subclasses. It also
 * provides shared drawing: a growing open animation, the background and panel, scroll arrows, and
 * a three-line frame. Subclasses override paint and the input hooks; the base versions do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget {
   public BitmapFont font;
   public boolean visible;
   public Image arrowImage;
   public int left;
   public int top;
   public int width;
   public int height;
   public boolean animating;
   public int animHeight;

   public Widget() {
      this.font = null;
      this.visible = true;
      this.arrowImage = null;
      this.left = 0;
      this.top = 0;
      this.width = 0;
      this.height = 0;
      // Starts true, so the first paints run openAnimation until the panel reaches its full
      // height.
      this.animating = true;
      this.animHeight = 1;
      this.font = GameGlobals.font;
      this.arrowImage = GameGlobals.imageLoader.getImage(9);
   }

   public void paint(Graphics graphics) {
   }

   public void onKey(int key) {
   }

   public void onPointer(int x, int y) {
   }

   public final void setBounds(int left, int top, int width, int height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   public final void openAnimation(Graphics graphics) {
      // grows the panel from its vertical center
      int offset = this.height - this.animHeight >> 1;
      this.drawBackground(graphics, this.left, this.top + offset, this.width, this.animHeight);
      drawNestedFrame(graphics, this.left, this.top + offset, this.width, this.animHeight);
      this.animHeight += 15;
      if (this.animHeight >= this.height) {
         this.animating = false;
      }

   }

   public final void drawScrollArrow(Graphics graphics, int direction) {
      // Puts the 8x6 arrow 14 pixels in from the right edge, at the top for direction 0 and at the
      // bottom for direction 1.
      int arrowX = this.left + this.width - 8 - 6;
      int arrowY = this.top + 4;
      int transform = 3;
      if (direction == 1) {
         transform = 0;
         arrowY = this.top + this.height - 6 - 4;
      }

      DrawUtil.drawTransformedRegion(graphics, this.arrowImage, 0, 1, 8, 6, transform, arrowX, arrowY, 20);
   }

   public void drawBackground(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(3943975);
      graphics.fillRect(x, y, width, height);
      // Anchor 36 is BOTTOM|LEFT, so the image sits on top of the lower edge of the filled area.
      graphics.drawImage(GameGlobals.imageLoader.getImage(382), x, y + height, 36);
   }

   public final void drawPanel(Graphics graphics) {
      graphics.setColor(0);
      // Fills a black border reaching 2 pixels beyond each side before the background is drawn
      // over it.
      graphics.fillRect(this.left - 2, this.top - 2, this.width + 5, this.height + 5);
      this.drawBackground(graphics, this.left, this.top, this.width, this.height);
      graphics.setColor(0);
      graphics.fillRect(214, 306, 25, 13);
      graphics.fillRect(214, 1, 25, 13);
   }

   public static void drawNestedFrame(Graphics graphics, int x, int y, int width, int height) {
      // Starts 3 pixels outside the area and draws three rectangles, each 1 pixel further in with
      // its own colour, so the innermost one meets the area's edge.
      x -= 3;
      y -= 3;
      int color = 16711422;
      graphics.setColor(color);
      graphics.drawRect(x, y, width + 5, height + 5);
      int innerX = x + 1;
      int innerY = y + 1;
      color = 15845484;
      graphics.setColor(color);
      graphics.drawRect(innerX, innerY, width + 3, height + 3);
      innerX = innerX + 1;
      innerY = innerY + 1;
      color = 3816506;
      graphics.setColor(color);
      graphics.drawRect(innerX, innerY, width + 1, height + 1);
   }

   public void drawFrame(Graphics graphics) {
      drawNestedFrame(graphics, this.left, this.top, this.width, this.height);
   }
}
