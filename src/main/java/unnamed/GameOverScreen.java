/*
 * Full-screen game-over view for a 240 by 320 canvas. Key -6, or a tap on the return label,
 * releases the level and opens the save menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends Widget {

   @Override
   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.drawString("游戏结束！", 120, 160, 33);
      // Anchor 40 (right plus bottom) pins the label's bottom-right corner at 235, 315. onPointer
      // mirrors this by subtracting the text's width and height.
      graphics.drawString("返回主菜单", 235, 315, 40);
   }

   @Override
   public final void onKey(int keyCode) {
      switch(keyCode) {
      case -6:
         GameGlobals.game.currentScreen.releaseLevel();
         GameGlobals.screenManager.setScene(new SaveMenuScreen());
         return;
      default:
      }
   }

   @Override
   public final void onPointer(int x, int y) {
      int width = BitmapFont.smallFont.stringWidth("返回主菜单");
      int height = BitmapFont.smallFont.getHeight();
      if (GameData.isInside(x, y, 235 - width, 315 - height, width, height)) {
         GameGlobals.game.currentScreen.releaseLevel();
         GameGlobals.screenManager.setScene(new SaveMenuScreen());
      }

   }
}
