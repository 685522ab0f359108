/*
 * Shows the hero's items as a list, with option menus and popups that stack above it. getStock
 * supplies the items, and buildList copies them into the ShopList; buildList runs again after
 * every equip or upgrade. Keys and taps go to only one layer: the overlay dialog first, then the
 * option menu, then the list. ItemMenu sends its choice back to equip or upgrade. Those either
 * change the hero's equipped slots and the inventory, or set an overlay page. Results from the
 * upgrade screen come back through onResult, which rebuilds the list.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 物品列表界面：菜单里的道具页（背包），也是装备列表和宝石列表的基类
 */
public class Dialog extends Actor implements ResultListener {
    public boolean modal; // 光标一直显示
    public Widget dialog; // 盖在列表上的界面（提示、强化）
    public Widget subWidget; // 选项菜单
    public ShopList list = new ShopList(false);
    public ResultListener listener;

    public Dialog() {
    }

    public Dialog(ResultListener listener) {
        this.listener = listener;
    }

    // 列表的内容：道具页是背包里的全部物品
    public ShopStock getStock() {
        return GameGlobals.game.hero.inventory.getStock();
    }

    /**
     * The list gets the stock's arrays directly. Calling reload afterwards is what makes the new
     * contents show.
     */
    public final void buildList() {
        ShopStock stock = getStock();
        list.items = stock.items;
        list.counts = stock.counts;
        list.reload();
    }

    public final Item getSelectedItem() {
        return list.getCurrentItem();
    }

    /**
     * Clears both overlays and returns the cursor and scroll to the top. Without this, a reopened
     * page would show stale selection and popups.
     */
    public void onEnter() {
        dialog = null;
        subWidget = null;
        list.selected = 0;
        list.scrollOffset = 0;
        buildList();
    }

    public void onKey(int key) {
        handleKey(key);
    }

    public void onPointer(int x, int y) {
        handlePointer(x, y);
    }

    /**
     * A visible overlay dialog replaces the whole page. The option menu is painted last, so it
     * sits on top of the list and buttons.
     */
    public void paint(Graphics g) {
        if (dialog != null && dialog.visible) {
            dialog.paint(g);
            return;
        }
        list.paint(g);
        list.setActive(modal || focused);
        drawOkButton(g);
        drawBackButton(g);
        if (subWidget != null && subWidget.visible) {
            subWidget.paint(g);
        }
    }

    public void handleKey(int key) {
        if (dialog != null && dialog.visible) {
            dialog.onKey(key);
            return;
        }
        if (subWidget != null && subWidget.visible) {
            subWidget.onKey(key);
            return;
        }
        // The list handles every key first, even the ones the switch below also reacts to. This
        // lets it move its cursor and update ready before the up key is checked.
        list.onKey(key);
        switch (key) {
            case -7:
                listener.onResult(left, -1, null);
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Key -1 or 2 only hands control back when list.ready is true. Code -7 always
                // hands it back.
                if (list.ready) {
                    listener.onResult(left, -1, null);
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                openMenu();
                break;
        }
    }

    public void handlePointer(int x, int y) {
        if (dialog != null && dialog.visible) {
            dialog.onPointer(x, y);
            return;
        }
        if (subWidget != null && subWidget.visible) {
            subWidget.onPointer(x, y);
            return;
        }
        if (list.onPointer(x, y)) {
            openMenu();
        }
    }

    // 选中物品后弹出 装备/强化/取消
    private void openMenu() {
        if (getSelectedItem() == null) {
            return;
        }
        // Places the menu next to the selected cell of a 6-column grid with 24-pixel cells. For
        // example, selected 7 with scrollOffset 0 gives x = 45 + 1*24 + 12 = 81 and y = 80 + 1*24
        // + 12 = 116. Both values are then clamped to at most 150 and 200.
        int x = 45 + list.selected % 6 * 24 + 12;
        int y = 80 + (list.selected - list.scrollOffset) / 6 * 24 + 12;
        subWidget = new ItemMenu(Math.min(x, 150), Math.min(y, 200));
    }

    private void equip(Item item) {
        TextPage page = new TextPage();
        // Categories 1 to equipped.length map to slot category-1. Any other category is refused
        // before the array is indexed.
        if (item.category < 1 || item.category > GameGlobals.game.hero.equipped.length) {
            page.setText("此物品不能装备");
            dialog = page;
            return;
        }
        // Config.unlockAll skips the level check.
        if (item.level > GameGlobals.game.hero.level && !Config.unlockAll) {
            page.setText("等级不够无法装备");
            dialog = page;
            return;
        }
        // The item already in the slot gives its stats back and returns to the inventory before
        // the new item takes the slot. Doing this in the other order would lose the old item.
        if (GameGlobals.game.hero.equipped[item.category - 1] != null) {
            GameGlobals.game.hero.equipped[item.category - 1].revertStats();
            GameGlobals.game.hero.inventory.addItem(GameGlobals.game.hero.equipped[item.category - 1], 1);
        }
        GameGlobals.game.hero.equipped[item.category - 1] = item;
        item.computeStats(true);
        GameGlobals.game.hero.inventory.removeItem(item);
        buildList();
    }

    private void upgrade(Item item) {
        // Only cloneable items open the upgrade screen. This dialog becomes its listener, so
        // closing the screen rebuilds the list.
        if (item.cloneable) {
            dialog = new UpgradeScreen(item, this);
            return;
        }
        TextPage page = new TextPage();
        page.setText("此物品不能升级");
        dialog = page;
    }

    // 强化界面关闭后刷新列表
    public void onResult(int id, int arg, Object data) {
        buildList();
    }

    public final class ItemMenu extends OptionMenu {
        public ItemMenu(int x, int y) {
            super(x, y);
        }

        public final void confirm() {
            visible = false;
            // Only options 0 and 1 act. Any other choice just hides the menu.
            switch (selected) {
                case 0: // 装备
                    equip(getSelectedItem());
                    break;
                case 1: // 强化
                    upgrade(getSelectedItem());
                    break;
            }
        }
    }
}
