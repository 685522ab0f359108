/*
 * Shows the hero's equipment in five slot positions, a preview sprite and a scrolling description
 * of the item in the selected slot, and lets keys or taps move the selection or open an
 * EquipOptionMenu as subScreen. While that sub screen is visible it takes all painting, keys and
 * taps. selectedIndex is shared with the menu through the static helpers, and each selection
 * change goes through updateDescription so descriptionLines matches the selected slot. Closing
 * refreshes the hero's stats and reports to owner through onResult.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 装备界面：显示装备槽、预览模型和装备描述
public final class EquipScreen extends Actor {

    public Graphics graphics; // 当前绘制用的 Graphics 对象
    public Widget subScreen; // 子界面，如强化、更换、镶嵌等
    public ResultListener owner; // 结果监听器，用于返回上一层界面

    // 各装备槽位的坐标
    public final int[][] slotPositions = new int[][] {
            {56, 118},
            {165, 118},
            {56, 149},
            {165, 149},
            {110, 87}
    };

    /**
     * Ranges over 0 to 4 as a row of slotPositions and also indexes hero.equipped, which drawSlots
     * reads at the same positions, so equipped needs at least five entries in the same slot order.
     */
    private int selectedIndex; // 当前选中装备槽位索引
    private int scrollOffset; // 装备描述滚动偏移
    private int scrollTimer = 0; // 滚动计时器
    public String[] descriptionLines; // 装备描述分割后的行

    public EquipScreen(ResultListener owner) {
        this.owner = owner;
    }

    // Actor接口：绘制界面
    public final void paint(Graphics g) {
        graphics = g;

        if (subScreen != null && subScreen.visible) {
            // 如果有子界面可见，绘制子界面
            subScreen.paint(g);
        } else {
            // 否则绘制装备槽、描述和按钮等
            drawSlots();
            drawSelection();
            drawDescription(g);

            // 如果有弹窗，绘制弹窗
            if ((GameGlobals.game.tutorial != null) && GameGlobals.game.tutorial.visible) {
                GameGlobals.game.tutorial.paint(g);
            }
            drawOkButton(g);
            drawBackButton(g);
        }
    }

    // Actor接口：进入界面时调用
    public final void onEnter() {
        // A sub screen left from an earlier visit is dropped and the selection restarts at the
        // first slot before stats and description are rebuilt.
        subScreen = null;
        selectedIndex = 0;

        GameGlobals.game.hero.updateStats(); // 提交装备变更
        updateDescription(); // 更新描述显示
    }

    // Actor接口：离开界面时调用
    public final void onLeave() {
        clearItems(); // 清除装备
        GameGlobals.game.hero.updateStats(); // 刷新装备属性
    }

    // 绘制装备槽和预览
    public final void drawSlots() {
        // Image 45 is cut into five equal frames, one per slot: with a 100-pixel-wide image each
        // frame is 20 wide and slot 3 uses the frame starting at x 60.
        Image slotImg = GameGlobals.imageLoader.getImage(45);
        int slotWidth = slotImg.getWidth() / 5;
        for (int i = 0; i < slotPositions.length; i++) {
            DrawUtil.drawImageClipped(graphics, slotImg, slotPositions[i][0], slotPositions[i][1],
                    slotWidth * i, 0, slotWidth, slotImg.getHeight());
            // 如果该槽已装备物品，绘制物品
            if (GameGlobals.game.hero.equipped[i] != null)
                GameGlobals.game.hero.equipped[i].draw(graphics,
                        slotPositions[i][0] + 2,
                        slotPositions[i][1] + 2);
        }

        // 绘制预览区域背景和预览模型
        graphics.setColor(0);
        graphics.fillRect(94, 115, 52, 55);
        GameGlobals.game.hero.previewSprite.model.drawAt(graphics, 119, 160);
    }

    // 绘制当前选中槽位的高亮边框
    private void drawSelection() {
        // The highlight appears only while this actor has focus; its 20 by 20 box matches the tap
        // area used in onPointer.
        if (!focused)
            return;
        graphics.setColor(11392630);
        graphics.drawRect(slotPositions[this.selectedIndex][0], slotPositions[this.selectedIndex][1], 20, 20);
    }

    // 设置某个槽的新装备
    public final void setItem(Item newItem) {
        // The displaced item has its stats reverted and goes back to the inventory with count 1
        // before the new item takes the slot and leaves the inventory; the hero's stats are not
        // recomputed here.
        if (GameGlobals.game.hero.equipped[this.selectedIndex] != null) {
            GameGlobals.game.hero.equipped[this.selectedIndex].revertStats();
            GameGlobals.game.hero.inventory.addItem(GameGlobals.game.hero.equipped[this.selectedIndex], 1);
        }
        GameGlobals.game.hero.equipped[this.selectedIndex] = newItem;
        GameGlobals.game.hero.inventory.removeItem(newItem);
    }

    // 清除所有装备并刷新属性
    private static void clearItems() {
        int i = 0;

        // Each equipped item has its stats reverted and then recomputed through
        // computeStats(true); the items stay in their slots.
        for (; i < GameGlobals.game.hero.equipped.length; ++i) {
            if (GameGlobals.game.hero.equipped[i] != null) {
                GameGlobals.game.hero.equipped[i].revertStats();
                GameGlobals.game.hero.equipped[i].computeStats(true);
            }
        }

    }

    // 绘制装备描述和名称
    public final void drawDescription(Graphics g) {
        g.setColor(0xECD8A3);
        g.drawImage(GameGlobals.imageLoader.getImage(53), this.left, 174, 0);
        // A null descriptionLines means the selected slot is empty; otherwise the name is read
        // from the slot directly, so the lines must have been rebuilt after any change to that
        // slot.
        if (descriptionLines == null) {
            GameGlobals.font.drawAligned(g, "没有物品", 120, 186, 17);
        } else {
            GameGlobals.font.drawAligned(g, GameGlobals.game.hero.equipped[this.selectedIndex].getName(), 45, 186, 0);

            // The clip exposes three text lines starting one line below the name row, hiding lines
            // scrolled outside it; the full 240 by 320 clip is restored afterwards.
            g.setClip(0, 186 + BitmapFont.getLineHeight(), 240, 3 * BitmapFont.getLineHeight());
            scrollDescription();
            for (int i = 0; i < descriptionLines.length; i++) {
                // 以当前选中装备的描述为内容
                GameGlobals.font.drawAligned(g, descriptionLines[i], 45,
                        186 + BitmapFont.getLineHeight() + i * BitmapFont.getLineHeight() - scrollOffset, 0);
            }
            g.setClip(0, 0, 240, 320);
        }
    }

    // 描述超过3行时滚动显示
    private void scrollDescription() {
        // Descriptions of three lines or fewer never scroll. For longer ones the first 9 calls
        // leave the text still, then each call adds 2 pixels until the offset reaches the total
        // text height; with 5 lines of 12 pixels that is 30 moving calls, after which offset and
        // timer restart at 0.
        if (descriptionLines.length > 3) {
            this.scrollTimer++;
            if (this.scrollTimer >= 10) {

                this.scrollOffset += 2; // 每帧描述向上滚动2像素
                if (this.scrollOffset >= descriptionLines.length * BitmapFont.getLineHeight()) {
                    scrollOffset = 0;
                    this.scrollTimer = 0;
                }
            }
        }
    }

    // 键盘事件处理
    public final void onKey(int key) {
        // A visible tutorial sees the key first unless an upgrade is running, and its pendingKey
        // replaces the key handled below.
        if (!UpgradeScreen.upgrading && (GameGlobals.game.tutorial != null) && GameGlobals.game.tutorial.visible) {
            GameGlobals.game.tutorial.onKey(key);
            key = GameGlobals.game.tutorial.pendingKey;
        }

        // 如果有子界面可见，优先传递事件
        if (subScreen != null && subScreen.visible) {
            subScreen.onKey(key);
        } else {
            // Each negative code shares a branch with a numeric keypad key, so both key sets
            // behave the same.
            switch (key) {
                case -1:
                case Canvas.KEY_NUM2:
                    moveUpRow();
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    moveDownRow();
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    selectPrevious();
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    selectNext();
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                case -6: // 软键左（打开菜单）
                    openMenu();
                    break;
                case -7: // 软键右（关闭界面）
                    closeScreen();
                    break;
            }
        }
    }

    // 选择框向前移动两格，前两格跳到最后一槽，已在最后一槽时关闭界面
    private void moveUpRow() {
        // Trace: index 4 closes the screen, 2 or 3 moves to 0 or 1, and 0 or 1 jumps to 4; the
        // description is refreshed afterwards even when the screen was closed.
        if (this.selectedIndex != slotPositions.length - 1) {
            if (this.selectedIndex - 2 >= 0) {
                this.selectedIndex -= 2;
            } else if (this.selectedIndex == 0 || this.selectedIndex == 1) {
                this.selectedIndex = slotPositions.length - 1;
            } else {
                closeScreen();
            }
        } else {
            closeScreen();
        }
        // 切换后刷新描述
        updateDescription();
    }

    // 选择框向后移动两格，到达最后一槽时回到第一槽
    private void moveDownRow() {
        // Trace: 0 goes to 2, 1 goes to 3, 2 passes through 4 and ends at 0, 3 stays because 5 is
        // out of range, and 4 wraps to 0.
        if (this.selectedIndex + 2 < slotPositions.length) {
            this.selectedIndex += 2;
        }
        if (this.selectedIndex == slotPositions.length - 1) {
            this.selectedIndex = 0;
        }
        updateDescription();

    }

    private void selectPrevious() {
        if (this.selectedIndex - 1 >= 0) {
            this.selectedIndex--;
        }
        updateDescription();

    }

    private void selectNext() {
        if (this.selectedIndex + 1 < slotPositions.length) {
            this.selectedIndex++;
        }
        updateDescription();

    }

    // 更新当前装备的描述文本
    public final void updateDescription() {
        // Lines are wrapped to nine tenths of the actor's width, for example 216 pixels when width
        // is 240; an empty slot leaves scrollOffset and scrollTimer as they were.
        if (GameGlobals.game.hero.equipped[this.selectedIndex] == null) {
            descriptionLines = null;
        } else {
            // 分割描述文本为适合显示的行
            descriptionLines = DrawUtil.splitByWidth(
                    GameGlobals.game.hero.equipped[this.selectedIndex].getTooltip(), width / 10 * 9);

            scrollOffset = 0; // 重置滚动
            scrollTimer = 0; // 重置计时器
        }
    }

    // 打开操作菜单（强化/更换/镶嵌等）
    private void openMenu() {
        EquipOptionMenu menu = null;

        // 如果当前槽有装备，显示更多操作
        if (GameGlobals.game.hero.equipped[this.selectedIndex] != null
                && GameGlobals.game.hero.equipped[this.selectedIndex].category == 1) {
            menu = new EquipOptionMenu(this, this.slotPositions[this.selectedIndex][0],
                    slotPositions[this.selectedIndex][1], new String[] {"强化", "更换", "镶嵌", "取消"});
            // When the tutorial is showing and the variable 获得石头 is 1, the cursor starts on index
            // 2 and the variable becomes 2, so this preselection does not repeat while it stays 2.
            if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible) {
                // 弹窗可见且记录为1时，默认选中"镶嵌"
                if (GameGlobals.game.variables.get("获得石头") == 1) {
                    menu.selected = 2;
                    GameGlobals.game.variables.set("获得石头", 2);
                }
            }
        } else {
            menu = new EquipOptionMenu(this, this.slotPositions[this.selectedIndex][0],
                    slotPositions[this.selectedIndex][1]);
        }

        // 设置菜单项标签（无装备时显示强化、装备、取消）
        menu.setUpgradeLabels(GameGlobals.game.hero.equipped[this.selectedIndex] == null);
        subScreen = menu;
    }

    // 关闭当前装备界面，返回上一级
    private void closeScreen() {
        // Stats are committed before the owner is notified, so whatever the owner does next sees
        // the updated hero.
        GameGlobals.game.hero.updateStats(); // 提交变更
        owner.onResult(this.left, -1, null); // 通知主流程
    }

    // 返回自身引用
    public final EquipScreen self() {
        return this;
    }

    // 触屏点击处理
    public final void onPointer(int x, int y) {
        // Taps are ignored while the tutorial is visible unless an upgrade is running; a visible
        // sub screen gets taps first.
        if (UpgradeScreen.upgrading || GameGlobals.game.tutorial == null || !GameGlobals.game.tutorial.visible) {
            // 如果有子界面可见，优先传递事件
            if (subScreen != null && subScreen.visible) {
                subScreen.onPointer(x, y);
            } else {
                for (int i = 0; i < slotPositions.length; i++) {
                    if (GameData.isInside(x, y, slotPositions[i][0], slotPositions[i][1], 20, 20)) {
                        // Tapping the already selected slot opens the menu, while tapping another
                        // slot only selects it, so opening a new slot by touch takes two taps.
                        if (selectedIndex == i) {
                            // 如果点击的是当前选中槽，打开菜单
                            openMenu();
                            return;
                        }
                        // 否则切换选中槽
                        selectedIndex = i;
                        updateDescription();
                        return;
                    }
                }
            }
        }
    }

    // 供菜单读取当前选中槽位索引
    public static int getSelectedIndex(EquipScreen screen) {
        // EquipOptionMenu uses this and drawSelectionFor to reach the private selection state.
        return screen.selectedIndex;
    }

    // 供菜单绘制选中槽位的高亮边框
    public static void drawSelectionFor(EquipScreen screen) {
        screen.drawSelection();
    }
}
