/*
 * Shows a paged dialog. Each page is a string array: the text first, then as decimal strings a
 * highlight box rectangle, the text panel origin and an auto-close flag. The constructor lays out
 * page 0, and each confirm key (-5 or -6) advances through nextPage. After the last page, lines
 * becomes null and paint draws nothing. Without auto-close, one further confirm hides the widget
 * and reports to the listener once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DialogBox extends Widget {
  private ResultListener owner;
  private int             pageIndex;
  private String[][]      pages;
  private String[]        lines;
  private int             boxX;
  private int             boxY;
  private int             boxWidth;
  private int             boxHeight;
  private int             textX;
  private int             textY;
  private int             arrowMinX;
  private int             arrowMaxX;
  private boolean         autoClose;
  private int             frame;
  private int[]           frameSteps = {1, 2, 3, 2, 1};
  /**
   * Holds -5 only when a -6 press closes the dialog; a -6 press that turns the page stores -6, and
   * auto-close stores 0.
   */
  public int              pendingKey;
  
   /**
    * Halves width while the first string still fits on one line and has more than one character,
    * e.g. 180 → 90 → 45, stopping at the first width that wraps, so short text gets a narrow
    * panel.
    */
   private void fitWidth(String[] pageData) {
    this.lines = DrawUtil.splitByWidth(pageData[0], this.width);
    if (this.lines.length == 1 && pageData[0].length() > 1) {
      this.width >>= 1;
      this.fitWidth(pageData);
    }

  }

     private void layoutPage(String[] pageData) {
       // Reset first because fitWidth only ever shrinks width, and the previous page may have left
       // it small.
       this.width = 180;
       this.fitWidth(pageData);
      // Re-split 10 pixels narrower than the width fitWidth settled on.
      this.lines = DrawUtil.splitByWidth(pageData[0], this.width - 10);
     // Indices 1 to 6 must parse as integers or parseInt throws NumberFormatException; only the
     // exact string "true" at index 7 enables auto-close.
     this.boxX = Integer.parseInt(pageData[1]);
     this.boxY = Integer.parseInt(pageData[2]);
     this.boxWidth = Integer.parseInt(pageData[3]);
     this.boxHeight = Integer.parseInt(pageData[4]);
      this.textX = Integer.parseInt(pageData[5]);
      this.textY = Integer.parseInt(pageData[6]);
     this.autoClose = pageData[7].equals("true");
      this.height = this.lines.length * BitmapFont.getLineHeight();
     // Shift binds looser than +, so boxX is compared with (textX + width) >> 1, e.g. textX 20 and
     // width 180 give 100; the 30-pixel span then sits at the panel's left or right edge.
     if (this.boxX < this.textX + this.width >> 1) {
        this.arrowMinX = this.textX;
        this.arrowMaxX = this.arrowMinX + 30;
      } else {
        this.arrowMaxX = this.textX + this.width;
        this.arrowMinX = this.arrowMaxX - 30;
      }

    }
  
   /**
    * With N pages the constructor shows page 0 and later calls show pages 1 to N-1. The next call
    * clears lines but still returns true, and only the call after that returns false.
    */
   private boolean nextPage() {
      if (this.pageIndex >= this.pages.length + 1) {
        return false;
      } else {
       if (this.pageIndex < this.pages.length) {
          this.layoutPage(this.pages[this.pageIndex]);
        } else {
          this.lines = null;
        }

        ++this.pageIndex;
        return true;
      }
    }

    public DialogBox(ResultListener resultListener, String[][] pages) {
      this.owner = resultListener;
      this.width = 180;
      this.pages = pages;
     this.pageIndex = 0;
     this.nextPage();
   }
   
  public final void paint(Graphics g) {
    if (this.lines == null) {
      return;
    }
    
    // frame wraps from 4 back to 0 once per paint, stepping through frameSteps for a 1-2-3-2-1
    // outline pulse.
    this.frame++;
    if (this.frame >= this.frameSteps.length) {
      this.frame = 0;
    }
    
     g.setColor(13250616);
    for (int i = 0; i < this.frameSteps[this.frame]; ++i) {
      // Each extra rectangle grows by i on every side, so the outline is frameSteps[frame] pixels
      // thick.
      g.drawRect(this.boxX - i, this.boxY - i, this.boxWidth + i * 2, this.boxHeight  + i * 2);
    }
    
    g.setColor(13250616);
    // The panel reaches 3 pixels past the text on each side, and the inset fill leaves a 2-pixel
    // border.
    g.fillRect(this.textX - 3, this.textY - 3, this.width + 6, this.height + 6);
    g.setColor(14143936);
    g.fillRect(this.textX - 3 + 2, this.textY - 3 + 2, this.width + 6 - 4, this.height + 6 - 4);
    g.setColor(5591630);
    
   for (int i = 0; i < this.lines.length; ++i) {
      GameGlobals.font.drawAligned(g, this.lines[i], this.textX, this.textY + i * BitmapFont.getLineHeight(), 0);
     }
    
      }
 
      public final void handleKey(int key) {
        // Codes -1 to -4 and keypad 2, 4, 6 and 8 keep pendingKey; any other non-confirm key
        // clears it.
        if (key != -6 && key != -5) {
          switch (key) {
            case -4:
            case -3:
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
              break;
          default:
            this.pendingKey = 0;
          }
        } else {
          if (key == -6) {
            this.pendingKey = -5;
          }

          if (this.autoClose) {
            this.pendingKey = 0;
            this.nextPage();
          } else if (!this.nextPage()) {
            this.visible = false;
            if (this.owner != null) {
              this.owner.onResult(this.left, this.boxX, null);
             this.owner = null;
            }
          } else {
            this.pendingKey = key;
          }

        }
      }
     
           /**
            * Same confirm handling as handleKey, except that every non-confirm key clears
            * pendingKey.
            */
           public final void onKey(int keyCode) {
              if (keyCode != -6 && keyCode != -5) {
               this.pendingKey = 0;
              } else {
              if (keyCode == -6) {
                 this.pendingKey = -5;
              }

               if (this.autoClose) {
                 this.pendingKey = 0;
                  this.nextPage();
                } else if (!this.nextPage()) {
                 this.visible = false;
                   if (this.owner != null) {
                        this.owner.onResult(this.left, this.boxX, null);
                        this.owner = null;
                    }
                } else {
                  this.pendingKey = keyCode;
               }

            }
         }
}
