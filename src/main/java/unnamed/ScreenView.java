/*
 * Widget that forwards paint, key and pointer events to its current screen. The constructor sets
 * that screen to a new MainMenuScreen, also kept as defaultScreen, which update resets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenView extends Widget {
   private ConfirmDialog currentScreen = null;
   public MainMenuScreen defaultScreen = null;

   public final void update() {
      this.defaultScreen.reset();
   }

   public ScreenView() {
      this.defaultScreen = new MainMenuScreen();
      this.currentScreen = this.defaultScreen;
   }

   @Override
   public final void paint(Graphics graphics) {
      // Every handler ignores events while no screen is set.
      if(this.currentScreen == null) {
         return;
      } else {
         this.currentScreen.paint(graphics);
      }
   }

   @Override
   public final void onKey(int keyCode) {
      if(this.currentScreen == null) {
         return;
      } else {
         this.currentScreen.onKey(keyCode);
      }
   }

   @Override
   public final void onPointer(int x, int y) {
      if(this.currentScreen == null) {
         return;
      } else {
         this.currentScreen.onPointer(x, y);
      }
   }
}
