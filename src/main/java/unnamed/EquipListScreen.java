/*
 * Modal list dialog opened from an EquipScreen for one inventory category of the hero. Keys and
 * taps go first to any visible message dialog. Otherwise they drive the list, and confirming tries
 * to equip the selected item, refusing with a message when its level is above the hero's unless
 * Config.unlockAll is set. Back, or a successful equip, closes the dialog by clearing the parent's
 * subScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipListScreen extends Dialog
{
    public EquipListScreen(EquipScreen parent, int index)
    {
        modal = true;
        equipScreen = parent;
        category = index;
        buildList();
    }
    public final ShopStock getStock()
    {
        return GameGlobals.game.hero.inventory.getStock(category);
    }
    
    public final void handleKey(int key)
    {
        if(dialog != null && dialog.visible)
        {
            dialog.onKey(key);
            return;
        }
        // The list sees every key, including confirm and back, before the switch acts on it.
        list.onKey(key);
        switch(key)
        {
        case -5: 
        case -6: 
            equipSelected();
            break;

        case -7: // 返回
            equipScreen.subScreen = null;
            break;
        }
    }
    public final void paint(Graphics g)
    {
        if(list.items.length > 0)
        {
            super.paint(g);
            return;
        } else
        {
            g.setColor(0xffffff);
            GameGlobals.font.drawAligned(g, "没有可装备物品", 120, 160, 17);
            drawOkButton(g);
            drawBackButton(g);
            return;
        }
    }
    private void equipSelected()
    {
        // Guards the empty list so getSelectedItem is not reached when there is nothing to select.
        if(list.items == null || list.items.length == 0)
            return;
        if(getSelectedItem().level > GameGlobals.game.hero.level && !Config.unlockAll)
        {
            TextPage textpage = new TextPage();
            textpage.setText("\u7B49\u7EA7\u4E0D\u591F\u65E0\u6CD5\u88C5\u5907");
            dialog = textpage;
            return;
        }
        // Order: the parent takes the item first, then its stats are computed and the parent's
        // description refreshed before the dialog closes.
        equipScreen.setItem(getSelectedItem());
        getSelectedItem().computeStats(true);
        equipScreen.updateDescription();
        equipScreen.subScreen = null;
    }

    
    public final void handlePointer(int x, int y)
    {
        if(dialog != null && dialog.visible)
        {
            dialog.onPointer(x, y);
            return;
        }
        if(list.onPointer(x, y))
        {
            equipSelected();
            return;
        } else
        {
            return;
        }
    }
    
    private int category;
    public EquipScreen equipScreen;

}
