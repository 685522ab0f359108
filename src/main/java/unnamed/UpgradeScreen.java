/*
 * Shows an equipment upgrade panel with the current stats, the next-level value of the first stat,
 * and a choice between two stone types. Confirming goes through confirmUpgrade, which opens a
 * purchase or confirmation dialog. When that dialog reports action 10, onResult acts on
 * pendingAction and may call performUpgrade, which deducts stones, rolls the outcome and sets the
 * static upgrading flag. Later paint calls run updateUpgrade, which plays the result animation
 * and, when it ends, commits an upgraded copy to the inventory and shows a result page. Key and
 * pointer input is ignored while upgrading is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class UpgradeScreen extends ConfirmDialog implements ResultListener {
    private Item equipment;
    private Item previewEquipment;
    private ComboAction upgradeData;
    private Widget dialog;
    public ResultListener listener;
    /**
     * Anchor for the table text: column x 51, first row y 110, with rows 15 pixels apart.
     */
    public final int[][] tableOrigin = new int[][] { { 51, 110 } };
    
    public String[] statNames;
    /**
     * Set on each paint; the draw helpers and updateUpgrade draw through it, so they only run from
     * paint.
     */
    private Graphics graphics;
    /**
     * Static, so every instance sees it; it stays true from performUpgrade until the result
     * animation ends.
     */
    public static boolean upgrading;
    /**
     * Index into the upgrade animations: 0 is the success path, 1 the failure path.
     */
    private int upgradeResult;
    /**
     * 0 selects ordinary stones, 1 divine stones.
     */
    private int selectedOption;
    /**
     * Set by confirmUpgrade so onResult knows what the confirmed dialog was: 0 and 1 offer to buy
     * the missing stone type, 2 performs the upgrade.
     */
    private int pendingAction;
    /**
     * Ordinary-stone success percentage per stage index; stage 0 cannot fail, and stage 8 and
     * above have no entry.
     */
    private int[] successRates = new int[] { 100, 75, 50, 25, 10, 5, 2, 1 };
    /**
     * Chance per stage that a success also adds a random attachment; divine stones always add one.
     */
    private int[] bonusAttributeRates = new int[] { 100, 75, 50, 25, 10, 5, 2, 1, 1 };

    public UpgradeScreen(Item item, ResultListener listener) {
        this.listener = listener;
        this.equipment = item;
        this.setBounds(this.left, this.top, this.width, this.height);

        if (item.category == 1) {
            this.statNames = new String[] { "攻击", "生命", "命中", "暴击", "闪避" };
        } else {
            this.statNames = new String[] { "防御", "生命", "命中", "暴击", "闪避" };
        }

        // The first component holds the stage data that the level text, stone cost and success
        // rate read.
        this.upgradeData = (ComboAction)item.components[0];
        // Stats are reverted and recomputed so the bonuses shown match the item's current stage.
        item.revertStats();
        item.computeStats(false);
    }

    /**
     * 按序号获取装备的属性值，序号与 statNames 对应：
     * stat=0 时按装备类型取攻击或防御，其他未知序号返回 0
     */
    private static int getStatValue(Item item, int statType) {
        int result = 0;
        switch (statType) {
            case 0:
                if (item.category == 1) {
                    result = item.attackBonus;
                } else {
                    result = item.defenseBonus;
                }
                break;
            case 1:
                result = item.maxHpBonus;
                break;
            case 2:
                result = item.hitRateBonus;
                break;
            case 3:
                result = item.critBonus;
                break;
            case 4:
                result = item.dodgeBonus;
        }
        return result;
    }

    /**
     * 执行强化动画并处理结果
     */
    private void updateUpgrade() {
        if (!upgrading) {
            return;
        }

        // A 96 by 97 box with a 2-pixel black frame is filled each paint, and the result animation
        // is drawn over it at (120, 176).
        this.graphics.setColor(0);
        this.graphics.fillRect(75, 109, 96, 97);
        this.graphics.setColor(0xA8A680);
        this.graphics.fillRect(77, 111, 92, 93);
        GameGlobals.game.currentScreen.upgradeAnims[this.upgradeResult].drawAt(this.graphics, 120, 176);

        // The result is applied once, because upgrading is cleared right after the animation
        // reports its end.
        if (GameGlobals.game.currentScreen.upgradeAnims[this.upgradeResult].advance()) {
            // 动画播放完毕，执行强化结果
            Item upgradedEquipment = this.equipment.copy();
            String bonusAttribute = null;
            // Read before the stage advances, so the bonus roll uses the old stage's rate; at
            // stage 2 a roll at or below 50 adds an attachment.
            int currentStageIdx = ((ComboAction)this.equipment.components[0]).stageIndex;
            upgrading = false;

            if (this.upgradeResult == 0) {
                // 强化成功
                this.previewEquipment = null;
                // upgradeData now points at the copy's stage, so the level text and the cost
                // follow the new stage.
                this.upgradeData = (ComboAction)upgradedEquipment.components[0];
                this.upgradeData.advance();

                if (GameGlobals.game.nextRandom(0, 100) <= this.bonusAttributeRates[currentStageIdx] || this.selectedOption == 1) {
                    bonusAttribute = upgradedEquipment.addRandomAttachment();
                }

                upgradedEquipment.computeStats(false);

                // If replaceItem returns false, the listener receives action 20 with the upgraded
                // item.
                if (GameGlobals.game.hero.inventory.replaceItem(this.equipment, upgradedEquipment)) {
                    this.equipment = upgradedEquipment;
                } else {
                    this.equipment = upgradedEquipment;
                    this.listener.onResult(20, -1, this.equipment);
                }

                TextPage textPage = new TextPage();
                if (bonusAttribute != null) {
                    textPage.setText(new StringBuffer()
                        .append("恭喜您升级成功!$")
                        .append("武器获得了新的属性$")
                        .append(bonusAttribute).toString());
                } else {
                    textPage.setText("恭喜您升级成功!");
                }
                this.dialog = textPage;
                Inventory.notifyListeners();
            } else {
                // 强化失败
                TextPage failPage;
                (failPage = new TextPage()).setText("太遗憾了$升级失败了");
                this.dialog = failPage;
                Inventory.notifyListeners();
                this.dialog = failPage;
            }
        }
    }

    public final void paint(Graphics g) {
        this.graphics = g;
        super.drawFrame(g);
        this.drawLevelInfo();
        this.drawOptions();
        this.drawMaterials();
        this.drawMessage(g, "升级");
        this.drawBackButton(g);
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.paint(g);
        }
        // Runs after the dialog, so the animation box is drawn over the panel; the tutorial is
        // painted last, on top of everything.
        this.updateUpgrade();
        if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible) {
            GameGlobals.game.tutorial.paint(g);
        }
    }

    /**
     * 满足条件时本次强化必定成功
     */
    private static boolean hasFreeUpgrade() {
        boolean result = false;
        // True only while the hero holds quest 3 and that task is not done; performUpgrade then
        // forces a success.
        if (GameGlobals.game.hero.hasQuest(3) && !GameGlobals.missions.getTask(3).done) {
            result = true;
        }
        return result;
    }

    /**
     * 绘制强化材料信息和选择
     */
    private void drawMaterials() {
        String[] materialNames = new String[] { "强化石", "神强化石" };
        this.graphics.setColor(0xF0DB67);
        
        int currentStageIdx = ((ComboAction)this.equipment.components[0]).stageIndex;

        // Past the last rate entry no material choice is drawn.
        if (currentStageIdx >= this.successRates.length) {
            return;
        }

        this.graphics.setColor(6908482);
        // The highlight bar sits under the chosen option: with five stats and option 0 its y is
        // 110 + 7 * 15 + 1 = 216, just above the text at 218.
        this.graphics.fillRect(this.tableOrigin[0][0] - 2, 
            this.tableOrigin[0][1] + (this.statNames.length + this.selectedOption + 2) * 15 + 1, 
            140, 15);
        this.graphics.setColor(7259868);
        GameGlobals.font.drawAligned(this.graphics, "请选择升级材料", 
            this.tableOrigin[0][0], 
            this.tableOrigin[0][1] + (this.statNames.length + 1) * 15 + 3, 0);

        this.graphics.setColor(this.selectedOption == 0 ? 0xECD6A5 : 0x8E5CFB);
        GameGlobals.font.drawAligned(this.graphics, 
            new StringBuffer().append(materialNames[0]).append(":成功率").append(this.successRates[currentStageIdx]).append("%").toString(), 
            this.tableOrigin[0][0], 
            this.tableOrigin[0][1] + (this.statNames.length + 2) * 15 + 3, 0);

        this.graphics.setColor(this.selectedOption == 1 ? 0xECD6A5 : 0x8E5CFB);
        GameGlobals.font.drawAligned(this.graphics, 
            new StringBuffer().append(materialNames[1]).append(":无失败几率").toString(), 
            this.tableOrigin[0][0], 
            this.tableOrigin[0][1] + (this.statNames.length + 3) * 15 + 3, 0);
    }

    private void confirmUpgrade() {
        // Checked in order: a maxed item, then a shortage of the chosen stone type, and only then
        // the upgrade confirmation.
        boolean canUpgrade = this.upgradeData.canUpgrade();
        if (!canUpgrade) {
            TextPage page;
            (page = new TextPage()).setText("已经升级到最高级别");
            this.dialog = page;
        } else if (this.selectedOption == 0 && GameGlobals.game.hero.upgradeStones < this.upgradeData.getStoneCost()) {
            pendingAction = 0;
            this.dialog = new YesNoDialog("强化石不足，是否购买？", this);
        } else if (this.selectedOption == 1 && GameGlobals.game.hero.divineStones < this.upgradeData.getStoneCost()) {
            pendingAction = 1;
            this.dialog = new YesNoDialog("神强化石不足，是否购买？", this);
        } else {
            pendingAction = 2;
            this.dialog = new YesNoDialog("是否强化？", this);
        }
    }

    private void drawLevelInfo() {
        this.graphics.setColor(16777215);
        this.graphics.setColor(equipment.getColor());
        GameGlobals.font.drawAligned(this.graphics, this.equipment.getName(), 120, this.tableOrigin[0][1] - 30, 17);
        this.graphics.setColor(0xFFFFFF);
        
        boolean hasNextLevel = this.upgradeData.canUpgrade();
        if (hasNextLevel) {
            // Stages are shown 1-based, so stage index 0 reads as level 1 -> level 2.
            GameGlobals.font.drawAligned(this.graphics, 
                new StringBuffer().append("等级").append(this.upgradeData.stageIndex + 1).append("->等级").append(this.upgradeData.stageIndex + 2).toString(), 
                120, this.tableOrigin[0][1] - 15, 17);
        } else {
            GameGlobals.font.drawAligned(this.graphics, 
                new StringBuffer().append("等级").append(this.upgradeData.stageIndex + 1).toString(), 
                120, this.tableOrigin[0][1] - 15, 17);
        }
    }

    private void drawOptions() {
        // 当前级别属性
        int levelOffset = 0;
        // With no next level the current column shifts right by 45 pixels and no preview column is
        // drawn.
        if (!this.upgradeData.canUpgrade()) {
            levelOffset = 45;
        }
        for (int i = 0; i < this.statNames.length; i++) {
            this.graphics.setColor(16777215);
            GameGlobals.font.drawAligned(this.graphics, this.statNames[i], 
                this.tableOrigin[0][0] + levelOffset, this.tableOrigin[0][1] + i * 15, levelOffset);
            int attr = getStatValue(this.equipment, i);
            this.graphics.setColor(0xFFFFFF);
            GameGlobals.font.drawAligned(this.graphics, 
                new StringBuffer().append("+").append(attr).toString(), 
                this.tableOrigin[0][0] + levelOffset + 33, this.tableOrigin[0][1] + i * 15, levelOffset);
        }
        
        if (!this.upgradeData.canUpgrade()) {
            return;
        }
        
        // 下一级别属性
        if (this.previewEquipment == null) {
            this.previewEquipment = this.equipment.copy();
            ((ComboAction)this.previewEquipment.components[0]).advance();
        }
        this.previewEquipment.resetBonuses();
        this.previewEquipment.computeStats(false);
        this.graphics.setColor(65280);
        int nextLevelAttr = getStatValue(this.previewEquipment, 0);
        GameGlobals.font.drawAligned(this.graphics, 
            new StringBuffer().append(" -> +").append(nextLevelAttr).toString(), 
            this.tableOrigin[0][0] + 66, this.tableOrigin[0][1], 0);
        // Only the first stat's next value is computed; the others show a placeholder.
        for (int i = 1; i < this.statNames.length; i++) {
            GameGlobals.font.drawAligned(this.graphics, "(+?)", 
                this.tableOrigin[0][0] + 66, this.tableOrigin[0][1] + i * 15, 0);
        }
    }

    public final void onKey(int key) {
        if (upgrading) {
            return;
        }
        if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible) {
            GameGlobals.game.tutorial.onKey(key);
            // The tutorial sees the key first, and its pendingKey replaces the key that this
            // screen handles.
            key = GameGlobals.game.tutorial.pendingKey;
        }
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.onKey(key);
            return;
        }
        // Codes -1, -2, 2 and 8 toggle the stone choice; -7 hides the screen and reports action 10
        // with no data; -6, -5 and 5 confirm.
        switch (key) {
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
                this.selectedOption = this.selectedOption == 0 ? 1 : 0;
                break;
            case -7:
                super.visible = false;
                if (this.listener != null) {
                    this.listener.onResult(10, -1, null);
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                this.confirmUpgrade();
                return;
        }
    }

    public final void onResult(int action, int arg, Object data) {
        // Only action 10 is handled; with pendingAction 1 the purchase dialog opens and the method
        // then ends the same way.
        if (action == 10) {
            switch (pendingAction) {
                case 0:
                    SmsDialog.getInstance().show(new ConnectionRetryTask());
                    return;
                case 1:
                    SmsDialog.getInstance().show(new ExpBonusEffect());
                    break;
                case 2:
                    this.performUpgrade();
                    return;
            }
        }
    }

    /**
     * 扣除材料并决定本次强化结果
     */
    private void performUpgrade() {
        // A named counter is raised by one on every performed upgrade.
        GameGlobals.game.variables.add("获得精铁", 1);
        int currentStageIdx = ((ComboAction)this.equipment.components[0]).stageIndex;

        // Stones are deducted before the roll, so a failed upgrade still costs them.
        if (this.selectedOption == 0) {
            GameGlobals.game.hero.upgradeStones -= this.upgradeData.getStoneCost();
        } else {
            GameGlobals.game.hero.divineStones -= this.upgradeData.getStoneCost();
        }

        Item upgradedEquipment = this.equipment.copy();
        
        // The modulo keeps the roll in 0 to 99. At stage 1, with a rate of 75, a roll of 80 fails
        // and a roll of 75 succeeds; at rate 100 nothing fails.
        int randomVal = GameGlobals.game.nextRandom(0, 102400) % 100;
        // A free upgrade raises the weapon or armour counter by category and forces the roll to 0,
        // which always succeeds.
        if (hasFreeUpgrade()) {
            if (upgradedEquipment.category == 2) {
                GameGlobals.game.variables.add("防具强化", 1);
            }
            if (upgradedEquipment.category == 1) {
                GameGlobals.game.variables.add("武器强化", 1);
            }
            randomVal = 0;
        }
        
        // Divine stones always take the success branch, whatever the roll.
        if (randomVal > this.successRates[currentStageIdx] && this.selectedOption == 0) {
            upgrading = true;
            this.upgradeResult = 1;
        } else {
            upgrading = true;
            this.upgradeResult = 0;
        }
    }

    public final void onPointer(int x, int y) {
        if (upgrading) {
            return;
        }
        if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible) {
            return;
        }
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.onPointer(x, y);
            return;
        }
        // A fixed 29 by 15 area at (106, 250) confirms directly.
        if (GameData.isInside(x, y, 106, 250, 29, 15)) {
            this.confirmUpgrade();
            return;
        }
        int selectedIdx = -1;
        // Hit rows match the option rows drawn by drawMaterials and span 240 - 2 * 51 = 138
        // pixels.
        if (GameData.isInside(x, y, this.tableOrigin[0][0], 
                this.tableOrigin[0][1] + (this.statNames.length + 2) * 15 + 3, 
                240 - this.tableOrigin[0][0] * 2, 15)) {
            selectedIdx = 0;
        } else if (GameData.isInside(x, y, this.tableOrigin[0][0], 
                this.tableOrigin[0][1] + (this.statNames.length + 3) * 15 + 3, 
                240 - this.tableOrigin[0][0] * 2, 15)) {
            selectedIdx = 1;
        }
        // Tapping the option that is already chosen confirms, tapping the other one selects it,
        // and a tap outside both rows changes nothing.
        if (this.selectedOption == selectedIdx) {
            this.confirmUpgrade();
        } else if (selectedIdx != -1) {
            this.selectedOption = selectedIdx;
        }
    }
}
