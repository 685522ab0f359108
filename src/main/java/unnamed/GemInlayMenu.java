/*
 * A modal list dialog for choosing a gem to inlay into the owning GemInlayScreen. A key goes first
 * to a visible tutorial, which may replace it, then to a visible child dialog, and otherwise to
 * the list. Confirming opens a yes/no dialog, and choice records whether that dialog asks about
 * inlaying (0) or about buying gems (1). onResult uses choice to inlay, to start the purchase
 * flow, or just to close. Closing works by clearing gemSlots.dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GemInlayMenu extends Dialog implements ResultListener {
    private int category;
    public GemInlayScreen gemSlots;
    private int equippedId;
    private int choice;

    public GemInlayMenu(GemInlayScreen gemSlots, int category, int equippedId) {
        super();
        modal = true;

        this.gemSlots = gemSlots;
        this.category = category;
        this.equippedId = equippedId;

        buildList();
    }

    public final ShopStock getStock() {
        return GameGlobals.game.hero.inventory.getStock(category);
    }

    public final void handleKey(int keyCode) {
        if (GameGlobals.game.tutorial != null
                && GameGlobals.game.tutorial.visible) {

            GameGlobals.game.tutorial.handleKey(keyCode);
            // The tutorial may swallow or remap the key, and its pendingKey becomes the key
            // handled below.
            keyCode = GameGlobals.game.tutorial.pendingKey;
        }

        if (dialog != null && dialog.visible) {
            dialog.onKey(keyCode);
            return;
        }

        // The list sees every key, including the ones handled by the switch.
        list.onKey(keyCode);

        switch (keyCode) {
            // Key -7 closes the menu by detaching it from the screen; -6 and -5 open the
            // confirmation question.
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
        // With at least one gem listed the normal list is drawn; an empty list falls through to
        // the purchase prompt below.
        if (list.items.length > 0) {
            if (dialog != null && dialog.visible) {
                dialog.paint(g);
            } else {
                if (list.items == null) {
                    buildList();
                }

                list.paint(g);
                list.setActive(this.modal);

                drawOkButton(g);
                drawBackButton(g);

                if (subWidget != null && subWidget.visible) {
                    subWidget.paint(g);
                }
            }

            if (GameGlobals.game.tutorial != null
                    && GameGlobals.game.tutorial.visible) {

                GameGlobals.game.tutorial.paint(g);
            }
            return;
        }

        // No gems to inlay: offer to buy some.
        if (dialog != null && dialog.visible) {
            dialog.paint(g);
        } else {
            // The prompt is created on the first paint with an empty list and drawn on later
            // paints; choice 1 sends its answer to the purchase branches of onResult.
            dialog = new YesNoDialog("没有可镶嵌的宝石，是否购买？",
                    this);

            choice = 1;
        }
    }

    private void confirmInlay() {
        if (list.items == null || list.items.length == 0) {
            return;
        }

        YesNoDialog dialog;
        // With equippedId 0 the question names only the selected gem; any other id is looked up so
        // the question also names the gem it replaces.
        if (equippedId == 0) {
            dialog = new YesNoDialog("是否镶嵌"
                    + getSelectedItem().getName() + "?",
                    this);

            choice = 0;
        } else {
            String equippedName = GameGlobals.items.getItem(equippedId)
                    .getName();

            dialog = new YesNoDialog("是否将"
                    + equippedName + "替换成" + getSelectedItem().getName() + "?",
                    this);

            choice = 0;
        }

        this.dialog = dialog;
    }

    public final void onResult(int resultCode, int tag, Object data) {
        // Result 10 with choice 0 inlays the selected gem; 10 with choice 1 opens the SMS dialog
        // with a ConnectionCheckTask; 20 with choice 1 just closes. Any other combination changes
        // nothing here.
        if (resultCode == 10 && choice == 0) {
            // Close this menu.
            gemSlots.dialog = null;
            gemSlots.inlay(getSelectedItem());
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
