/*
 * Draws the hero status page shown as the first tab of the main menu: a header with gold, three
 * base stat rows, four computed totals, five equipment slots and a back button. onEnter refreshes
 * the hero's stats so the totals painted afterwards are current. paint draws the sections in a
 * fixed order, reading hero fields through GameGlobals. onKey reacts only to code -7, by clearing
 * the current screen's overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemTab extends Actor {

    /**
     * Each row also carries a third value; drawTotals takes its bar strip from the row index plus
     * 3, which gives the same 3 to 6.
     */
    private int[][] totalPositions;   // stat row positions {x, y, ...}

    public ItemTab(ResultListener listener) {
        // Four rows, one per total built in drawTotals, spaced 15 to 16 pixels apart from y=156;
        // the row count must not exceed the four values drawTotals reads.
        totalPositions = new int[][]{
            {130, 156, 3},
            {130, 172, 4},
            {130, 187, 5},
            {130, 202, 6},
        };
    }

    /**
     * Later sections are drawn over earlier ones where they overlap, so the back button, drawn
     * last, stays on top.
     */
    public final void paint(Graphics g) {
        drawHeader(g);
        drawStats(g);
        drawTotals(g);
        drawItemSlots(g);
        drawBackButton(g);
    }

    /**
     * MainMenuScreen.selectTab calls this when the tab becomes current; recomputing here means the
     * get...Total values read in drawTotals reflect the hero's present state.
     */
    public final void onEnter() {
        GameGlobals.game.hero.updateStats();
    }

    private static void drawHeader(Graphics g) {
        Image imgNpcBadge = GameGlobals.imageLoader.getImage(61);
        Image imgDigits = GameGlobals.imageLoader.getImage(65);
        SpriteLayer layer = GameGlobals.animations.getAnimation(21);
        int[][] headerPositions = {{43, 90}, {60, 129}, {60, 118}, {74, 120}};

        // Draws frame 8 of animation 21 at (60,129), the badge at (60,118) and the hero's gold
        // with digit image 65 at (74,120).
        layer.drawFrame(g, 8, 0, headerPositions[1][0], headerPositions[1][1]);
        g.drawImage(imgNpcBadge, headerPositions[2][0], headerPositions[2][1], 0);
        DrawUtil.drawDigits(
                g, imgDigits, GameGlobals.game.hero.gold,
                headerPositions[3][0], headerPositions[3][1], 0);
    }

    private static void drawStats(Graphics g) {
        Image imgNumber = GameGlobals.imageLoader.getImage(47);
        Image imgHpIcon = GameGlobals.imageLoader.getImage(69);
        Image imgActionBtn = GameGlobals.imageLoader.getImage(46);
        Image imgBar = GameGlobals.imageLoader.getImage(347);
        // Image 347 is a vertical sheet of seven equal label strips; strips 0 to 2 are used here
        // and 3 to 6 in drawTotals. For a 70-pixel-tall image barH is 10, so strip 2 starts at
        // source y=20.
        int barW = imgBar.getWidth();
        int barH = imgBar.getHeight() / 7;

        // Black 80x11 rounded boxes behind the three stat rows, filled first so labels and digits
        // land on top.
        int[][] barBgRects = {{118, 92}, {118, 108}, {118, 122}};
        for (int i = 0; i < barBgRects.length; i++) {
            g.setColor(0);
            g.fillRoundRect(barBgRects[i][0], barBgRects[i][1], 80, 11, 8, 8);
        }

        // Strip i is cut from source y = i * barH, so each row shows its own label.
        int[][] barLabelRects = {{90, 91}, {90, 106}, {90, 120}};
        for (int i = 0; i < barLabelRects.length; i++) {
            g.setColor(13286230);
            DrawUtil.drawImageClipped(
                    g, imgBar, barLabelRects[i][0], barLabelRects[i][1],
                    0, i * barH, barW, barH);
        }

        // These values use anchor 24 and the right-hand values anchor 0, so the two numbers of a
        // row sit on either side of the icon drawn at x=154.
        int[][] numberRects = {
            {152, 94, GameGlobals.game.hero.attack},
            {152, 109, GameGlobals.game.hero.defense},
            {152, 124, GameGlobals.game.hero.dodge}
        };
        for (int i = 0; i < numberRects.length; i++) {
            DrawUtil.drawDigits(
                    g, imgNumber, numberRects[i][2],
                    numberRects[i][0], numberRects[i][1], 24);
        }

        // The middle row always shows the constant 100 on the right; the other two rows pair a
        // base stat with maxHp or maxMp.
        int[][] secondaryNumbers = {
            {160, 94, GameGlobals.game.hero.maxHp},
            {160, 109, 100},
            {160, 124, GameGlobals.game.hero.maxMp}
        };
        for (int i = 0; i < secondaryNumbers.length; i++) {
            DrawUtil.drawDigits(
                    g, imgNumber, secondaryNumbers[i][2],
                    secondaryNumbers[i][0], secondaryNumbers[i][1], 0);
        }

        int[][] iconRects = {{154, 94}, {154, 109}, {154, 124}};
        for (int i = 0; i < iconRects.length; i++) {
            g.drawImage(imgHpIcon, iconRects[i][0], iconRects[i][1], 0);
        }

        Image imgDiamond = GameGlobals.imageLoader.getImage(53);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so x=120 is the diamond's horizontal
        // centre.
        g.drawImage(imgDiamond, 120, 140, 17);
    }

    private void drawTotals(Graphics g) {
        Config config = GameGlobals.game.hero;
        Image imgNumber = GameGlobals.imageLoader.getImage(47);
        Image imgDiamond = GameGlobals.imageLoader.getImage(53);
        Image imgHpIcon = GameGlobals.imageLoader.getImage(48);
        Image imgBar = GameGlobals.imageLoader.getImage(347);
        int barW = imgBar.getWidth();
        int barH = imgBar.getHeight() / 7;

        // Order must match the totalPositions rows: value i is drawn on row i, so the row count
        // and this four-entry array must stay in step.
        int[] statValues = {
            config.getAttackTotal(),
            config.getDefenseTotal(),
            config.getHitTotal(),
            config.getCritTotal()
        };
        // The icon sits 3 pixels right of the label strip; the digits begin 24 pixels past the
        // strip's width.
        int xOffset = barW + 3;
        for (int i = 0; i < totalPositions.length; i++) {
            g.setColor(13286230);
            // For i=0 this draws strip 3 (source y 3*barH) at (130,156); i=3 draws strip 6 at
            // (130,202).
            DrawUtil.drawImageClipped(
                    g, imgBar, totalPositions[i][0], totalPositions[i][1],
                    0, (i + 3) * barH, barW, barH);
            g.drawImage(
                    imgHpIcon, totalPositions[i][0] + xOffset, totalPositions[i][1], 0);
            DrawUtil.drawDigits(
                    g, imgNumber, statValues[i],
                    totalPositions[i][0] + barW + 24, totalPositions[i][1] + 2, 17);
        }
    }

    private static void drawItemSlots(Graphics g) {
        Config config = GameGlobals.game.hero;
        int anchor = 0;
        // Five rows 20 pixels apart from y=155; equipped must hold at least five entries because
        // row 2 reads index 4. For example, row 3 reads slot 2 and is drawn at y=215.
        for (int i = 0; i < 5; i++) {
            // rows 0,1 show slots 0,1; row 2 shows slot 4; rows 3,4 show slots 2,3
            int itemIdx = i;
            if (i == 2) {
                itemIdx = 4;
            } else if (i > 2) {
                itemIdx = i - 1;
            }

            // The black 16x16 box is filled for every row so an empty slot still shows a frame;
            // the colour is then switched for the text.
            g.setColor(0);
            g.fillRect(40, 155 + i * 20, 16, 16);
            g.setColor(14024282);
            // A filled slot draws the item's own icon over the box and its name 20 pixels to the
            // right; an empty slot puts a fixed placeholder label in the same place.
            if (config.equipped[itemIdx] != null) {
                config.equipped[itemIdx].draw(g, 40, 155 + i * 20);
                String itemName = config.equipped[itemIdx].getName();
                GameGlobals.font.drawAligned(
                        g, itemName, 40 + 20, 155 + i * 20 + 2, anchor);
            } else {
                String emptyText = "未装备";
                GameGlobals.font.drawAligned(
                        g, emptyText, 40 + 20, 155 + i * 20 + 2, anchor);
            }
        }
    }

    /**
     * Only -7 is acted on, and it closes the whole menu overlay rather than just this tab; other
     * codes, including those MainMenuScreen forwards through its default branch, are ignored.
     */
    public final void onKey(int code) {
        switch (code) {
            case -7:
                GameGlobals.game.currentScreen.overlay = null;
                break;
            default:
                break;
        }
    }

}
