/*
 * Read-only quest detail dialog for one entry of the hero's quest list. The description is wrapped
 * to width 148 and shown six lines per page with a page counter, and the progress lines are drawn
 * below it. Keys or a tap on the text change the page, and the close keys clear visible.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 任务详情：名称、描述（7键、9键翻页）和进度
public final class BranchDialog extends ConfirmDialog {
    private SaveSlot slot;
    private String[] lines;
    private String[] progress;
    private int firstLine;

    public BranchDialog(int index) {
        // index must be a valid position in the hero's quests Vector, or elementAt throws.
        slot = (SaveSlot) GameGlobals.game.hero.quests.elementAt(index);
        lines = DrawUtil.splitByWidth(slot.description, 148);
        progress = slot.getProgressLines();
    }

    public final void paint(Graphics g) {
        g.setColor(0xffeb88);
        GameGlobals.font.drawAligned(g, slot.title, 120, 84, 17);
        g.setColor(0xc2aa7a);
        // Stops at six lines or at the end of the text, whichever comes first.
        for (int i = 0; i < 6 && firstLine + i < lines.length; i++) {
            GameGlobals.font.drawAligned(g, lines[firstLine + i], 44, 102 + i * 13, 0);
        }
        if (lines.length > 6) {
            // Page number and page count, e.g. 14 lines at firstLine 6 give 2/3, since (14+5)/6 is
            // 3.
            GameGlobals.font.drawAligned(g, (firstLine / 6 + 1) + "/" + ((lines.length + 5) / 6), 196, 102 + 6 * 13, 24);
        }
        g.setColor(0xecff81);
        for (int i = 0; i < progress.length; i++) {
            GameGlobals.font.drawAligned(g, progress[i], 44, 196 + i * 13, 0);
        }
        drawOkButton(g);
        drawBackButton(g);
    }

    public final void onKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM9: // 9键：上翻
                if (firstLine > 0) {
                    // firstLine only moves in steps of 6 from 0, so this never goes below 0.
                    firstLine -= 6;
                }
                break;
            case Canvas.KEY_NUM7: // 7键：下翻
                if (firstLine + 6 < lines.length) {
                    firstLine += 6;
                }
                break;
            case -7:
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                visible = false;
                break;
        }
    }

    public final void onPointer(int x, int y) {
        super.onPointer(x, y);
        // A tap on the text area goes forward one page and wraps to the first page after the last.
        if (GameData.isInside(x, y, 38, 100, 164, 6 * 13)) {
            if (firstLine + 6 < lines.length) {
                firstLine += 6;
            } else {
                firstLine = 0;
            }
        }
    }
}
