/*
 * Pop-up action menu over the equipment screen: it paints the screen's slots, selection,
 * description and buttons beneath its own items, routes keys through a visible tutorial first, and
 * on confirm opens an upgrade, replacement-list or gem-inlay sub screen for the slot EquipScreen
 * has selected. Results from the replacement list return through onResult, which writes the chosen
 * item into the hero's equipped array and refreshes the screen's description.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 装备菜单类，扩展自OptionMenu，用于装备操作选项
public final class EquipOptionMenu extends OptionMenu {
    private final EquipScreen equipScreen; // 当前装备界面

    // 构造函数，默认选项
    public EquipOptionMenu(EquipScreen equipScreen, int x, int y) {
        super(x, y);
        this.equipScreen = equipScreen;
        this.labels = new String[] {"强化", "更换", "取消"};
        setPosition(x, y);
    }

    // 构造函数，自定义选项
    public EquipOptionMenu(EquipScreen equipScreen, int x, int y, String[] labels) {
        super(x, y);
        this.equipScreen = equipScreen;
        this.labels = labels;
        setPosition(x, y);
    }

    // 结果回调，处理装备列表选择
    public final void onResult(int msgId, int result, Object data) {
        if (msgId == 20) {
            // 从装备列表选择后，替换当前装备
            GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)] = (Item) data;
            equipScreen.updateDescription();
        }
    }

    // 动态设置强化/装备标签（无装备时显示"装备"）
    public final void setUpgradeLabels(boolean isEquip) {
        // A false argument keeps whatever labels the constructor set; openMenu passes true only
        // when the selected slot is empty.
        if (isEquip) {
            this.labels = new String[] {"强化", "装备", "取消"};
        }
    }

    // 绘制菜单
    public final void paint(Graphics g) {
        // 先绘制装备界面背景和描述
        equipScreen.drawSlots();
        EquipScreen.drawSelectionFor(equipScreen);
        equipScreen.drawDescription(g);

        // 绘制菜单项
        super.paint(g);

        equipScreen.drawOkButton(g);
        equipScreen.drawBackButton(g);

        // 绘制提示对话框
        if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
            GameGlobals.game.tutorial.paint(g);
    }

    // 键盘事件处理
    public final void onKey(int key) {
        if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible) {
            GameGlobals.game.tutorial.onKey(key);
            // The tutorial may replace the key; its pendingKey is what the menu then handles.
            key = GameGlobals.game.tutorial.pendingKey;
        }
        super.onKey(key);
    }

    // 确认选项，处理强化、更换、镶嵌、取消
    public final void confirm() {
        TextPage notice;

        // Indices follow label order, so in the three-label menus openMenu builds the third item
        // 取消 reaches case 2; there the slot is empty or not category 1, so the menu just hides.
        switch (this.selected) {
            case 0: // 强化
                if (GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)] == null) {
                    notice = new TextPage();
                    notice.setText("没有装备物品");
                    popup = notice;
                    break;
                }

                // Only items with the cloneable flag set open UpgradeScreen; any other item gets a
                // notice page in popup.
                if (GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)].cloneable) {
                    this.visible = false;
                    equipScreen.subScreen = new UpgradeScreen(
                            GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)], this);
                    this.visible = false;
                } else {
                    notice = new TextPage();
                    notice.setText("此物品不能升级");
                    this.popup = notice;
                }
                break;
            case 1: // 更换
                // The list screen receives the selected slot index plus one.
                equipScreen.subScreen = new EquipListScreen(equipScreen.self(),
                        EquipScreen.getSelectedIndex(equipScreen) + 1);
                this.visible = false;
                break;
            case 2: // 镶嵌
                if (GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)] != null
                        && GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)].category == 1) {
                    if (GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)] == null) {
                        notice = new TextPage();
                        notice.setText("没有装备物品");
                        this.popup = notice;
                    } else {
                        equipScreen.subScreen = new GemInlayScreen(
                                GameGlobals.game.hero.equipped[EquipScreen.getSelectedIndex(equipScreen)], this);
                    }
                } else {
                    this.visible = false;
                }
                break;
            case 3: // 取消
                this.visible = false;
                break;
        }
    }

    // 触屏事件处理（弹窗可见时忽略）
    public final void onPointer(int x, int y) {
        if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible) {
            return;
        }
        super.onPointer(x, y);
    }
}
