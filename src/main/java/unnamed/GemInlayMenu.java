package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GemInlayMenu extends Dialog implements ResultListener {
    private int index;
    public GemInlayScreen gemSlots;
    private int equippedId;
    private int choice;

    public GemInlayMenu(GemInlayScreen gemSlots, int index, int equippedId) {
        super();
        modal = true;

        this.gemSlots = gemSlots;
        this.index = index;
        this.equippedId = equippedId;

        refresh();
    }

    public final ShopStock getItem() {
        return Main.game.config.shop.getItem(index);
    }

    public final void handleKey(int keyCode) {
        if (Main.game.audio != null
                && Main.game.audio.visible) {

            Main.game.audio.handleKey(keyCode);
            keyCode = Main.game.audio.pendingKey;
        }

        if (popup != null && popup.visible) {
            popup.onKey(keyCode);
            return;
        }

        content.onKey(keyCode);

        switch (keyCode) {
            case -7:
                gemSlots.dialog = null;
                break;
            case -6:
            case -5:
                confirmInlay();
                break;
        }
    }

    public final void paint(Graphics g) {
        if (content.items.length > 0) {
            if (popup != null && popup.visible) {
                popup.paint(g);
            } else {
                if (content.items == null) {
                    refresh();
                }

                content.paint(g);
                content.setModal(this.modal);

                drawGemSlots(g);
                drawButtons(g);

                if (subWidget != null && subWidget.visible) {
                    subWidget.paint(g);
                }
            }

            if (Main.game.audio != null
                    && Main.game.audio.visible) {

                Main.game.audio.paint(g);
            }
            return;
        }

        // No gems to inlay: offer to buy some.
        if (popup != null && popup.visible) {
            popup.paint(g);
        } else {
            popup = new YesNoDialog("没有可镶嵌的宝石，是否购买？",
                    this);

            choice = 1;
        }
    }

    private void confirmInlay() {
        if (content.items == null || content.items.length == 0) {
            return;
        }

        YesNoDialog dialog;
        if (equippedId == 0) {
            dialog = new YesNoDialog("是否镶嵌"
                    + getSelectedGem().getName() + "?",
                    this);

            choice = 0;
        } else {
            String equippedName = Main.items.getItem(equippedId)
                    .getName();

            dialog = new YesNoDialog("是否将"
                    + equippedName + "替换成" + getSelectedGem().getName() + "?",
                    this);

            choice = 0;
        }

        popup = dialog;
    }

    public final void onResult(int resultCode, int tag, Object data) {
        if (resultCode == 10 && choice == 0) {
            // Close this menu.
            gemSlots.dialog = null;
            gemSlots.inlay(getSelectedGem());
        } else if (resultCode == 10 && choice == 1) {
            SmsDialog.getInstance().show(new ConnectionCheckTask());

            // Close this menu.
            gemSlots.dialog = null;
        } else if (resultCode == 20 && choice == 1) {
            // Close this menu.
            gemSlots.dialog = null;
        }
    }
}
