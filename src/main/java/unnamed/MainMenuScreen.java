/*
 * Runs the in-game menu as an overlay with eight tabs, each an Actor built in the constructor with
 * this screen as its result listener. While no tab is active, left and right move along the bar
 * through selectTab (onLeave, then onEnter). Fire, the left soft key, down or a tap on the current
 * tab activates it unless it is tab 0 or 6; once active, most keys and taps go to that tab. A tab
 * hands control back through onResult, which clears tabActive. paint draws the panel, frame, tab
 * bar and arrows, then the current tab with its focused flag taken from tabActive.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends ConfirmDialog implements ResultListener {

    /**
     * Index of the shown tab, 0 to 7; moveLeft and moveRight wrap around the ends.
     */
    public int selectedTab;
    /**
     * True while keys and taps go to the current tab instead of moving along the bar; this class
     * never sets it while tab 0 or 6 is selected.
     */
    public boolean tabActive;
    private int originX = 41;   // tab bar X
    private int originY = 56;   // tab bar Y
    /**
     * Two pixels above the bar, so the current tab's image is drawn higher than the others.
     */
    private int selectedY;      // Y position of active tab
    /**
     * One entry per tab, all eight filled in the constructor, so paint and the key handlers index
     * any tab without a null check.
     */
    private Actor[] tabs;
    /**
     * Counts paint calls; only its parity is used, for the arrow bounce.
     */
    private int frameCounter;

    static {
        String[] tabNames = {"属性", "装备", "法术", "道具", "任务", "称号", "地图", "系统"};
    }

    public MainMenuScreen() {
        selectedTab = 0;
        tabs = new Actor[8];
        selectedY = originY - 2;
        tabs[0] = new ItemTab(this);
        tabs[2] = new Dialog(this);
        tabs[3] = new SkillTreeScreen(this);
        tabs[1] = new EquipScreen(this);
        tabs[4] = new BranchListScreen(this);
        tabs[6] = new MapScreen(this);
        tabs[7] = new MainMenu(this);
        tabs[5] = new SkillPanel(this);
    }

    /**
     * The first press activates the current tab without forwarding anything; later presses reach
     * the tab as -5.
     */
    private void pressFire() {
        if (!tabActive) {
            if (selectedTab != 0 && selectedTab != 6) {
                tabActive = true;
            }
            return;
        } else {
            tabs[selectedTab].onKey(-5);
            return;
        }
    }

    /**
     * Same as pressFire, with -6 forwarded once the tab is active.
     */
    private void pressLeftSoftKey() {
        if (!tabActive) {
            if (selectedTab != 0 && selectedTab != 6) {
                tabActive = true;
            }
            return;
        } else {
            tabs[selectedTab].onKey(-6);
            return;
        }
    }

    /**
     * With no tab active, back closes the whole menu; otherwise the tab gets -7, and tabActive
     * stays set until the tab calls onResult or the current tab box is tapped.
     */
    private void pressBack() {
        if (!tabActive) {
            GameGlobals.game.currentScreen.overlay = null;
        } else {
            tabs[selectedTab].onKey(-7);
        }
    }

    /**
     * The arrows sit at x=12 and x=211, the same spots onPointer treats as left and right taps;
     * the right arrow reuses the image with transform code 2. On even frames both shift 2 pixels
     * outward, to 10 and 213.
     */
    private void drawHint(Graphics g) {
        frameCounter++;
        Image arrows = GameGlobals.imageLoader.getImage(58);
        int leftX = originX - 29;
        int rightX = leftX + 199;
        int imgY = originY;
        int imgW = arrows.getWidth();
        int imgH = arrows.getHeight();
        int bounceOffset = (frameCounter % 2 == 0) ? 2 : 0;
        g.drawImage(arrows, leftX - bounceOffset, imgY, 0);
        DrawUtil.drawTransformedRegion(
                g, arrows, 0, 0, imgW, imgH, 2, rightX + bounceOffset, imgY, 0);
    }

    public void paint(Graphics g) {
        drawPanel(g);
        drawFrame(g);
        g.translate(0, 0);
        drawTabBar(g);
        drawHint(g);
        // Refreshed on every paint so the tab can draw its active look straight from tabActive.
        tabs[selectedTab].focused = tabActive;
        tabs[selectedTab].paint(g);
        g.translate(0, 0);
    }

    /**
     * Sets the fields directly, without the onLeave/onEnter calls that selectTab makes.
     */
    public final void reset() {
        selectedTab = 0;
        tabActive = false;
    }

    public final void drawTabBar(Graphics g) {
        Image imgSeparator = GameGlobals.imageLoader.getImage(67);
        Image imgActive = GameGlobals.imageLoader.getImage(269);
        if (!tabActive) {
            // While no tab is active, image 66 replaces 269 for the current tab.
            imgActive = GameGlobals.imageLoader.getImage(66);
        }
        Image imgIcons = GameGlobals.imageLoader.getImage(56);
        Image imgTabNames = GameGlobals.imageLoader.getImage(55);
        Image imgHighlight = GameGlobals.imageLoader.getImage(53);
        // Names are eight columns across image 55 and icons nine rows down image 56; neighbouring
        // separators overlap by 3 pixels because each step is the separator width minus 3.
        int tabW = imgTabNames.getWidth() / 8;
        int tabH = imgIcons.getHeight() / 9;
        int sepStep = imgSeparator.getWidth() - 3;
        int i;
        // Tabs before the current one are laid out from originX, and tabs after it start where the
        // wider active image ends. With selectedTab 2, tabs 0 and 1 sit at originX and
        // originX+sepStep, the active tab at originX+2*sepStep, and tab 3 at rightStart.
        for (i = 0; i < selectedTab; i++) {
            g.drawImage(imgSeparator, originX + sepStep * i, originY, 0);
            DrawUtil.drawImageClipped(
                    g, imgTabNames, originX + sepStep * i + 2, originY + 2, tabW * i, 0, tabW, imgTabNames.getHeight());
        }
        g.drawImage(imgActive, originX + sepStep * selectedTab, selectedY, 0);
        DrawUtil.drawImageClipped(
                g, imgTabNames, originX + sepStep * selectedTab + 4, originY + 3, tabW * selectedTab, 0, tabW, imgTabNames.getHeight());
        DrawUtil.drawImageClipped(
                g, imgIcons, originX + sepStep * selectedTab + 18, originY + 5, 0, tabH * selectedTab, imgIcons.getWidth(), tabH);
        int rightStart = originX + sepStep * selectedTab + imgActive.getWidth();
        for (i = selectedTab + 1; i < 8; i++) {
            g.drawImage(imgSeparator, rightStart + sepStep * (i - (selectedTab + 1)), originY, 0);
            DrawUtil.drawImageClipped(
                    g, imgTabNames, rightStart + sepStep * (i - (selectedTab + 1)) + 2, originY + 2, tabW * i, 0, tabW, imgTabNames.getHeight());
        }
        g.drawImage(imgHighlight, originX - 7, originY + 20, 0);
    }

    /**
     * Uses the inherited left, top, width and height. Anchor values 36, 24 and 40 are BOTTOM|LEFT,
     * TOP|RIGHT and BOTTOM|RIGHT as Graphics constants; the right-hand pieces reuse the left
     * images with transform code 2, pinned by their right edge.
     */
    public final void drawFrame(Graphics g) {
        Image topBar = GameGlobals.imageLoader.getImage(68);
        Image bottomBar = GameGlobals.imageLoader.getImage(52);
        Image cornerDeco = GameGlobals.imageLoader.getImage(59);
        g.drawImage(cornerDeco, left - 1, top, 0);
        g.drawImage(cornerDeco, left - 1, top + height, 36);
        DrawUtil.drawTransformedRegion(
                g, cornerDeco, 0, 0, cornerDeco.getWidth(), cornerDeco.getHeight(), 2, left + width + 1, top, 24);
        DrawUtil.drawTransformedRegion(
                g, cornerDeco, 0, 0, cornerDeco.getWidth(), cornerDeco.getHeight(), 2, left + width + 1, top + height, 40);
        g.drawImage(topBar, left, top, 0);
        DrawUtil.drawTransformedRegion(
                g, topBar, 0, 0, topBar.getWidth(), topBar.getHeight(), 2, left + width, top, 24);
        g.drawImage(bottomBar, left - 1, top + height, 36);
        DrawUtil.drawTransformedRegion(
                g, bottomBar, 0, 0, bottomBar.getWidth(), bottomBar.getHeight(), 2, left + width + 1, top + height, 40);
    }

    public void onKey(int key) {
        // while a dialog box is active, only -5 and -6 pass through
        if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible
                && key != -5 && key != -6) {
            // Becoming 0 sends the key to the default branch, which still passes it to the current
            // tab even when no tab is active.
            key = 0;
        }
        // Negative codes and keypad digits share cases, so keys 2, 4, 5, 6 and 8 act like up,
        // left, fire, right and down.
        switch (key) {
            case -7:
                pressBack();
                return;

            case -6:
                pressLeftSoftKey();
                return;

            case -5:
            case Canvas.KEY_NUM5:
                pressFire();
                return;

            case -4:
            case Canvas.KEY_NUM6:
                moveRight();
                return;

            case -3:
            case Canvas.KEY_NUM4:
                moveLeft();
                return;

            // Down either goes to the active tab or activates the current tab; up never activates.
            case -2:
            case Canvas.KEY_NUM8:
                if (tabActive) {
                    tabs[selectedTab].onKey(-2);
                } else if (selectedTab != 0 && selectedTab != 6) {
                    tabActive = true;
                    return;
                }
                return;

            case -1:
            case Canvas.KEY_NUM2:
                if (tabActive) {
                    tabs[selectedTab].onKey(-1);
                }
                return;

            case 0:
            // Every unlisted code goes to the current tab whether or not it is active.
            default:
                tabs[selectedTab].onKey(key);
                return;
        }
    }

    /**
     * Left wraps from tab 0 to tab 7; tabs 0 and 6 can be selected, just not activated.
     */
    private void moveLeft() {
        if (tabActive) {
            tabs[selectedTab].onKey(-3);
        } else if (selectedTab > 0) {
            selectTab(selectedTab - 1);
        } else {
            selectTab(7);
        }
    }

    /**
     * Right wraps from tab 7 to tab 0.
     */
    private void moveRight() {
        if (tabActive) {
            tabs[selectedTab].onKey(-4);
        } else if (selectedTab < 7) {
            selectTab(selectedTab + 1);
        } else {
            selectTab(0);
        }
    }

    /**
     * onLeave runs on the old tab before selectedTab changes, and onEnter on the new one after it
     * (ItemTab refreshes hero stats there); passing the current index still runs both hooks.
     */
    public final void selectTab(int index) {
        tabs[selectedTab].onLeave();
        selectedTab = index;
        tabs[index].onEnter();
    }

    /**
     * Tabs call this when they finish; every result, whatever its id or data, returns input to the
     * tab bar.
     */
    public final void onResult(int actionId, int result, Object data) {
        tabActive = false;
    }

    /**
     * Hit areas assume 19-pixel tabs from originX and a 45-pixel current tab. A tap on the current
     * tab toggles activation (never for tabs 0 and 6) and sends -7 when it switches off; while a
     * tab is active, all other taps go to it.
     */
    public void onPointer(int px, int py) {
        super.onPointer(px, py);
        if (GameData.isInside(px, py, originX + 19 * selectedTab, originY, 45, 19)
                && selectedTab != 0 && selectedTab != 6) {
            tabActive = !tabActive;
            if (!tabActive) {
                tabs[selectedTab].onKey(-7);
            }
            return;
        }
        if (tabActive) {
            tabs[selectedTab].onPointer(px, py);
            return;
        }
        int targetTab = -1;
        // The arrow areas go through onKey, so the tutorial filter applies to taps as well.
        if (GameData.isInside(px, py, 12, 56, 18, 16)) {
            onKey(-3);
        } else if (GameData.isInside(px, py, 211, 56, 18, 16)) {
            onKey(-4);
        } else if (GameData.isInside(px, py, originX, originY, 19 * selectedTab, 19)) {
            // The left area covers the tabs before the current one: with selectedTab 3, a tap at
            // x=81 gives (81-41)/19 = 2; results at or past selectedTab are pulled back to
            // selectedTab-1.
            targetTab = (px - originX) / 19;
            if (targetTab >= selectedTab) {
                targetTab = selectedTab - 1;
            }
        } else if (GameData.isInside(
                px, py, originX + 19 * selectedTab + 45, originY, 19 * (8 - selectedTab - 2), 19)) {
            // The right area starts after the 45-pixel current tab: with selectedTab 2 it begins
            // at x=124, so x=150 gives 2+1+26/19 = 4; results are capped at 6.
            targetTab = selectedTab + 1 + (px - originX - 19 * selectedTab - 45) / 19;
            if (targetTab >= 6) {
                targetTab = 6;
            }
        }
        if (targetTab != -1) {
            selectTab(targetTab);
        }
    }
}
