package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of the hero's quests. Each row shows a label plus a title that scrolls sideways
 * when long. While the sub dialog is visible, it gets all input and painting.
 */
public final class BranchListScreen extends Actor {

    public ResultListener listener;
    private Widget subDialog;

    private int visibleRows = 8;

    private int firstRow;     // First visible row
    private int selectedRow;  // Currently selected row in the list
    /**
     * Kept equal to selectedRow - firstRow and within 0..visibleRows-1 by moveUp, moveDown and
     * onPointer.
     */
    private int cursorOffset; // Cursor offset within the visible area
    
    /**
     * Sideways scroll offset of each quest title, in pixels, indexed by quest position. It is
     * sized in onEnter, so the quest list must not grow while this screen is showing.
     */
    private int[] rowOffsets;
    
    private Graphics graphics;
    
    public BranchListScreen(ResultListener game) {
        this.listener = game;
    }

    public final void onEnter() {
        // Reset state
        cursorOffset = 0;
        selectedRow = 0;
        firstRow = 0;
        
        // The scroll bar and the offset table are both sized from the quest count at entry.
        scrollBar = new ProgressBar(191, 80, GameGlobals.game.hero.quests.size());
        rowOffsets = new int[GameGlobals.game.hero.quests.size()];
        for (int i = 0; i < rowOffsets.length; i++) {
        	rowOffsets[i] = 0;
		}
        
    }
    
    private void drawRows() {
        for (int i = firstRow; i < firstRow + this.visibleRows; i++) {
            // If we've reached the end of the list, stop drawing more rows
            if (i >= GameGlobals.game.hero.quests.size()) {
                break;
            }

            // Set color for the row based on whether it's the selected one
            SaveSlot entry = (SaveSlot) GameGlobals.game.hero.quests.elementAt(i);
            if (i == this.selectedRow) {
                this.graphics.setColor(0xffeb88);
            } else {
                this.graphics.setColor(0xc2aa7a);
            }

            // Determine whether to display "主线:" or "副本x:" for the first part of the row
            String rowLabel;
            if (entry.mainQuest) {
                rowLabel = "主线:";
            } else {
                // Side quests are numbered by their list index, so the main quest's position
                // counts too.
                rowLabel = new StringBuffer().append("副本").append(i).append(":").toString();
            }

            // Draw the row label (either "主线:" or "副本x:")
            GameGlobals.font.drawAligned(this.graphics, rowLabel, 44, 87 + (i - this.firstRow) * 20, 0);

            // Set clipping region for the second part of the row (entry name)
            this.graphics.setClip(rowLabel.length() * GameData.charWidth + 44, 0, GameData.charWidth * 8, 320);

            // Draw the entry name, shifted by its scroll offset
            GameGlobals.font.drawAligned(
                this.graphics,
                entry.title, // Row text for the entry
                rowLabel.length() * GameData.charWidth + 44 + this.rowOffsets[i],
                87 + (i - this.firstRow) * 20,
                0
            );

            // Reset clipping region to full screen for next drawing operations
            this.graphics.setClip(0, 0, 240, 320);

            // Update the row offset for the entry name after drawing
            this.rowOffsets[i] = scrollOffset(entry.title, this.rowOffsets[i]);
        }
    }
    
    /**
     * Next marquee offset. Titles shorter than 7 characters stay at 0. Longer ones move left 2 px
     * per call, and once fully past (offset <= -length*charWidth) restart half their width to the
     * right. E.g. 10 chars at charWidth 12 wrap at -120 to 60.
     */
    private static int scrollOffset(String text, int offset) {
        if (text.length() < 7) {
            return 0;  // No need for scrolling
        }

        // Scroll the text by decreasing the offset
        offset -= 2;

        // Reset the offset when the text scrolls off-screen
        if (offset <= -(text.length() * GameData.charWidth)) {
            offset = (text.length() * GameData.charWidth) >> 1;
        }

        return offset;
    }
    
    private void drawSelection() {
        if (this.focused) {
            this.graphics.setColor(0x0c1405);  // Set selection color
            // The box starts 3 px above the text row at 87 and is 17 px tall, inside the 20 px row
            // pitch.
            this.graphics.fillRect(38, 84 + (this.selectedRow - this.firstRow) * 20, 146, 17);  // Draw selection rectangle
        }
    }
    
    public final void onKey(int code) {
        // Check if subDialog is visible and delegate input to it if necessary
        if (subDialog != null && subDialog.visible) {
            subDialog.onKey(code);
            return;
        }

        switch (code) {
            case -7:
                // Notify the listener that this screen is closed
                listener.onResult(left, -1, null);
                break;

            case -6:  // Handle 'OK' button press
            case -5:
            case Canvas.KEY_NUM5:
                openSelected();
                break;

            case -1: // Handle 'Up' arrow (or 2)
            case Canvas.KEY_NUM2:
                moveUp();
                break;

            case -2: // Handle 'Down' arrow (or 8)
            case Canvas.KEY_NUM8:
                moveDown();
                break;

            default:
                break;
        }
    }
    
    private void moveDown() {
        // Check if there's room to move down in the list of items
        if (this.selectedRow < GameGlobals.game.hero.quests.size() - 1) {
            // Move down the selection
            this.selectedRow++;

            // If the cursorOffset is within visible range, just move the cursor
            if (this.cursorOffset < this.visibleRows - 1) {
                this.cursorOffset++;
            } else {
                // If at the bottom of the visible area, shift the visible list down
                this.firstRow++;
            }
        }
    }
    
    private void moveUp() {
        // If the selection is beyond the top of the list, move up
        if (this.selectedRow > 0) {
            // Move up the selection
            this.selectedRow--;

            // If the cursorOffset is within visible range, just move the cursor
            if (this.cursorOffset > 0) {
                this.cursorOffset--;
            } else {
                // If at the top of the visible area, shift the visible list up
                this.firstRow--;
            }
        } else {
            // If already at the top, notify that the selection has been cancelled
            listener.onResult(left, -1, null);
        }
    }
    
    public final void onLeave() {
        this.subDialog = null;
    }
    

    /**
     * The selection box is drawn before the rows so the text lands on top of it.
     */
    public final void paint(Graphics graphics) {
        this.graphics = graphics;

        // If subDialog is visible, render subDialog and return early
        if (this.subDialog != null && this.subDialog.visible) {
            this.subDialog.paint(graphics);
            return;
        }

        // If there are no items in the registry, display "没有任务"
        if (GameGlobals.game.hero.quests.size() == 0) {
            this.graphics.setColor(0xecff81);
            GameGlobals.font.drawAligned(this.graphics, "没有任务", 120, 160, 17);
            drawOkButton(this.graphics);
            drawBackButton(this.graphics);
            return;
        }

        // Otherwise, draw the list
        drawSelection();  // Draw the selection rectangle
        drawRows();       // Draw the rows
        this.scrollBar.drawFill(this.graphics, this.selectedRow);
        drawOkButton(this.graphics);    // Draw the soft-key buttons
        drawBackButton(this.graphics);
    }
    
    private void openSelected() {
        // If the registry is empty, do nothing (no need to open a dialog)
        if (GameGlobals.game.hero.quests.size() == 0) {
            return;
        }

        // Create a new BranchDialog and pass the selected slot index
        this.subDialog = new BranchDialog(this.selectedRow);
    }
    
    public final void onPointer(int x, int y) {
        // If subDialog is open, delegate pointer events to it
        if (this.subDialog != null && this.subDialog.visible) {
            this.subDialog.onPointer(x, y);
            return;
        }

        int selectedIndex = -1;

        // Check if the pointer is within the area of the slot list
        if (GameData.isInside(x, y, 38, 83, 146, 20 * GameGlobals.game.hero.quests.size())) {
            // Calculate the selected index based on the Y coordinate
            selectedIndex = this.firstRow + (y - 87 + 4) / 20;

            // Keep the selectedIndex within the bounds of the registry size
            if (selectedIndex >= GameGlobals.game.hero.quests.size() - 1) {
                selectedIndex = GameGlobals.game.hero.quests.size() - 1;
            }
        }

        // If the selected index is the same as the current selection, open the selected item
        if (this.selectedRow == selectedIndex) {
            openSelected();
        } else if (selectedIndex != -1) {
            // If a valid index was selected, update the selectedRow
            this.selectedRow = selectedIndex;
            // Keeps cursorOffset in step with the new selection.
            this.cursorOffset = selectedIndex - this.firstRow;
        }
    }
}
