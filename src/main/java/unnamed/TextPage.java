/*
 * Shows a scrollable text panel. setText breaks the text into lines at most 170 pixels wide, and
 * each '$' starts a new line. It then sizes the panel from the line count and centres it
 * vertically. paint shows at most 21 lines from firstLine, with scroll arrows when lines exist
 * outside that window. Input closes the panel, scrolls it, or, in exit mode, closes it and
 * forwards the chosen digit key to the hero. Closing notifies the listener and can reopen the SMS
 * dialog.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextPage extends Widget {
   public int[] lineStarts = null;
   public int[] lineLengths = null;
   public int lineCount = 0;
   public int totalHeight = 0;
   public int firstLine = 0;
   public char[] text = null;
   /**
    * Receives the panel's left coordinate and -1 when the panel closes.
    */
   public ResultListener listener;
   private int exitKey;
   private boolean exitEnabled;
   public int textY;
   public int leftMargin = 20;
   public Task2 returnTarget;

   public final void enableExit(int digit) {
      this.exitEnabled = true;
      // Stores the key code for the digit; for example, digit 3 becomes '3', which is 51 and
      // equals Canvas.KEY_NUM3.
      this.exitKey = digit + '0';
   }

   public void setText(String value) {
      // Null text shows a fixed placeholder instead.
      String source = value == null ? "不知道" : value;
      this.text = source.toCharArray();
      int length = this.text.length;
      int index = 0;
      // Holds at most 400 lines; longer text would index past these arrays.
      this.lineStarts = new int[400];
      this.lineLengths = new int[400];
      int lineWidth = 0;
      int lineStart = 0;
      this.lineCount = 0;

      while (index < length) {
         char ch;
         if ((ch = this.text[index]) == '$') {
            // '$' forces a line break and is not drawn
            this.addLine(lineStart, index - lineStart);
            ++index;
            lineStart = index;
            lineWidth = 0;
         } else {
            int advance = this.font.getCharAdvance(ch);
            int newWidth = lineWidth + advance;
            // The character that overflows begins the next line. For example, if the width is 165
            // and the advance is 8, then 173 exceeds 170, so the new line starts here with width
            // 8.
            if (newWidth > 170) {
               this.addLine(lineStart, index - lineStart);
               lineStart = index;
               lineWidth = advance;
            } else {
               lineWidth = newWidth;
            }
            ++index;
         }
      }

      // A trailing '$' leaves lineStart equal to length, so no empty last line is added.
      if (lineStart < length) {
         this.addLine(lineStart, length - lineStart);
      }

      // Each line is 13 pixels tall, so 21 lines take 273 pixels, which fits the 280-pixel cap.
      this.totalHeight = this.lineCount * 13;
      if (this.totalHeight > 280) {
         super.top = 20;
         super.height = 280;
      } else {
         // Centres the panel within 320 pixels; for example, 5 lines give a height of 65 and a top
         // of (320-65)>>1 = 127.
         super.top = 320 - this.totalHeight >> 1;
         super.height = this.totalHeight;
      }

      this.setBounds(20, super.top, 200, super.height);
   }

   private void addLine(int start, int length) {
      this.lineStarts[this.lineCount] = start;
      this.lineLengths[this.lineCount] = length;
      ++this.lineCount;
   }

   public final void drawBackground(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(3943975);
      graphics.fillRect(x, y, width, height);
   }

   public void paint(Graphics graphics) {
      int translateX = graphics.getTranslateX();
      int translateY = graphics.getTranslateY();
      // Draws in absolute coordinates.
      graphics.translate(-translateX, -translateY);
      if (super.animating) {
         this.openAnimation(graphics);
      } else {
         this.drawPanel(graphics);
         this.drawText(graphics);
         this.drawFrame(graphics);
         // The down arrow appears while lines remain below the 21 shown, and the up arrow appears
         // once the panel has scrolled.
         if (this.firstLine + 21 < this.lineCount) {
            this.drawScrollArrow(graphics, 1);
         }

         if (this.firstLine > 0) {
            this.drawScrollArrow(graphics, 0);
         }

         this.drawExitButton(graphics);
         graphics.translate(translateX, translateY);
      }
   }

   public void drawText(Graphics graphics) {
      int color = 3943975;
      graphics.setColor(color);
      graphics.fillRect(super.left, super.top, super.width, super.height);
      color = 16777215;
      graphics.setColor(color);
      this.textY = super.top + 1;

      for (int row = 0; row < 21; ++row) {
         int lineNum;
         if ((lineNum = row + this.firstLine) >= this.lineCount) {
            break;
         }

         // debug strings, built and discarded
         new StringBuffer().append("chs的长度=").append(this.text.length).toString();
         new StringBuffer().append("starts的长度=").append(this.lineStarts.length).toString();
         new StringBuffer().append("lens的长度=").append(this.lineLengths.length).toString();
         new StringBuffer().append("starts[lineNum]=").append(this.lineStarts[lineNum]).toString();
         new StringBuffer().append("lens[lineNum]=").append(this.lineLengths[lineNum]).toString();
         new StringBuffer().append("lineNum=").append(lineNum).toString();
         String line = new String(this.text, this.lineStarts[lineNum], this.lineLengths[lineNum]);
         new StringBuffer().append("s=").append(line).toString();
         // Anchor 17 is HCENTER|TOP, so each line is centred on x = 120.
         this.font.drawAligned(graphics, line, 120, this.textY, 17);
         this.textY += 13;
      }

   }

   private void drawExitButton(Graphics graphics) {
      if (this.exitEnabled) {
         int buttonX = 120;
         int buttonY = 106;
         GameGlobals.game.currentScreen.effectAnim.drawAt(graphics, buttonX, buttonY);
         // Moves the button animation on one frame for each paint.
         GameGlobals.game.currentScreen.effectAnim.advance();
      }
   }

   public void onKey(int key) {
      if (this.exitEnabled) {
         // In exit mode, only the configured digit closes the panel and scrolling is ignored. The
         // key is then passed on to the hero.
         if (this.exitKey == key) {
            this.close();
            GameGlobals.game.hero.simulateKey(this.exitKey);
         }
      } else {
         switch(key) {
         case -5:
         case Canvas.KEY_NUM5:
            this.close();
            return;
         case -2:
         case Canvas.KEY_NUM8:
            this.scrollDown();
            return;
         case -1:
         case Canvas.KEY_NUM2:
            this.scrollUp();
            return;
         }
      }
   }

   private void close() {
      super.visible = false;
      if (this.listener != null) {
         this.listener.onResult(super.left, -1, null);
      }

      // The SMS dialog is shown again only when both it and a return target exist.
      if (SmsDialog.getInstance() != null && this.returnTarget != null) {
         SmsDialog.getInstance().show(this.returnTarget);
      }

   }

   private void scrollDown() {
      // Scrolling does nothing when all the text fits inside the panel.
      if (super.height >= this.totalHeight) {
         return;
      }

      // Stops when the last line reaches the bottom of the 21-line window.
      if (this.firstLine + 21 < this.lineCount) {
         ++this.firstLine;
      }
   }

   private void scrollUp() {
      if (super.height >= this.totalHeight) {
         return;
      }

      if (this.firstLine > 0) {
         --this.firstLine;
      }
   }

   public void onPointer(int x, int y) {
      // The 40-pixel exit box closes the panel and forwards the key. Any other tap inside the
      // panel only closes it.
      if (this.exitEnabled && GameData.isInside(x, y, 100, 66, 40, 40)) {
         this.close();
         GameGlobals.game.hero.simulateKey(this.exitKey);
      } else if (GameData.isInside(x, y, super.left, super.top, super.width, super.height)) {
         this.close();
      }

   }
}
