/*
 * Gem socket dialog for one equipment item. It draws the socket squares, each filled socket's gem
 * icon and name, and the wrapped tooltip of the selected socket's gem. Up/down keys or taps move
 * the selection. Confirming a socket does one of three things: it warns that the item's level is
 * too low, asks through a YesNoDialog to insert a preset replacement gem, or opens a GemInlayMenu.
 * Accepting reaches inlay, which writes the gem id into the socket, removes the gem from the
 * hero's inventory, recomputes the item's stats and shows a message. A visible child dialog takes
 * all painting, keys and taps; back hides the screen and reports 100, -1 to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//装备镶嵌
public final class GemInlayScreen extends ConfirmDialog
    implements ResultListener
{
    public GemInlayScreen(Item item, ResultListener resultlistener)
    {
        equipment = item;
        // The description follows selectedSlot, which is 0 here, so the first socket's gem tooltip
        // shows on open.
        description = loadDescription();
        listener = resultlistener;
        // Only this constructor sets the bounds, using left/top/width/height as they already
        // stand.
        setBounds(left, top, width, height);
    }
    public GemInlayScreen(Item item, Item item1, ResultListener resultlistener)
    {
        equipment = item;
        description = loadDescription();
        replacement = item1;
        listener = resultlistener;
    }
    public final void paint(Graphics g)
    {
        // The Graphics is kept in a field because drawSlots and drawDescription draw through it
        // instead of taking a parameter.
        graphics = g;
        if(dialog != null && dialog.visible)
        {
            dialog.paint(g);
            return;
        }
        super.drawFrame(g);
        drawSlots();
        drawDescription();
        drawMessage(g, "\u9576\u5D4C");
        drawBackButton(g);
        if(GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
            GameGlobals.game.tutorial.paint(g);
    }
    public final void inlay(Item item)
    {
        // The gem goes into the selected socket, replacing whatever id was stored there.
        equipment.gemIds[selectedSlot] = item.typeId;
        GameGlobals.game.hero.inventory.removeItem(item);
        TextPage textpage = new TextPage();
        // The stats are reverted, then recomputed, so they reflect the new socket contents.
        equipment.revertStats();
        equipment.computeStats(true);
        description = loadDescription();
        textpage.setText("\u9576\u5D4C\u6210\u529F!");
        // This game variable is raised from 0 to 2 on an inlay; any other value is left as it is.
        if(GameGlobals.game.variables.get("\u83B7\u5F97\u77F3\u5934") == 0)
            GameGlobals.game.variables.set("\u83B7\u5F97\u77F3\u5934", 2);
        dialog = textpage;
    }
    private void drawSlots()
    {
        graphics.setColor(highlightColor);
        graphics.drawLine(121, 99, 121, 244);
        GameGlobals.font.drawAligned(graphics, (new StringBuffer()).append(equipment.getName()).append("lv:").append(equipment.getLevel()).toString(), 120, 81, 17);
        for(int i = 0; i < slotPositions.length; i++)
        {
            graphics.setColor(0);
            graphics.fillRect(slotPositions[i][0], slotPositions[i][1], 20, 20);
            // An empty socket (id 0) is only a black square. A filled one adds the gem icon inset
            // 2 pixels and its name, in selectColor when selected.
            if(equipment.gemIds[i] > 0)
            {
                Item item = GameGlobals.items.getItem(equipment.gemIds[i]);
                item.draw(graphics, slotPositions[i][0] + 2, slotPositions[i][1] + 2);
                if(selectedSlot == i)
                    graphics.setColor(selectColor);
                else
                    graphics.setColor(highlightColor);
                GameGlobals.font.drawAligned(graphics, item.getName(), labelPositions[i][0], labelPositions[i][1], 17);
            }
        }

        // The selection outline is drawn last, so it sits over the socket contents.
        graphics.setColor(0xadd676);
        graphics.drawRect(slotPositions[selectedSlot][0], slotPositions[selectedSlot][1], 20, 20);
    }
    private String[] loadDescription()
    {
        // Null for an empty socket, which drawDescription treats as nothing to draw.
        if(equipment.gemIds[selectedSlot] == 0)
            return null;
        Item item = GameGlobals.items.getItem(equipment.gemIds[selectedSlot]);
        return DrawUtil.splitByWidth(item.getTooltip(), 68);
    }
    private void drawDescription()
    {
        if(description == null)
            return;
        graphics.setColor(0xfee83c);
        // Lines stack down from y 111, one font line height apart.
        for(int i = 0; i < description.length; i++)
            GameGlobals.font.drawAligned(graphics, description[i], 132, 111 + i * BitmapFont.getLineHeight(), 0);

    }
    /**
     * Returns the first level index whose socket count exceeds the given socket, or 0 when none
     * does. With a table of {1,2,3,4,5}, socket 2 returns 2, which the message shows as level 3.
     */
    private static int findLevelIndex(int slot)
    {
        for(int j = 0; j < Item.gemSlotsByLevel.length; j++)
            if(Item.gemSlotsByLevel[j] > slot)
                return j;

        return 0;
    }
    private void onSlotSelected()
    {
        // The table is indexed by level-1 and gives how many sockets that level opens, so sockets
        // at or past that count are locked: with 2 open, sockets 2 to 4 are refused.
        if(selectedSlot > Item.gemSlotsByLevel[equipment.getLevel() - 1] - 1)//装备等级不够
        {
            TextPage textpage = new TextPage();
            int level = GemInlayScreen.findLevelIndex(selectedSlot);
            // The pre-increment turns the zero-based index into the level number shown.
            textpage.setText((new StringBuffer()).append("\u8BE5\u6B66\u5668\u9700\u8981\u8FBE\u5230").append(++level).append("\u7EA7\u624D\u53EF\u4F7F\u7528\u8FD9\u4E2A\u9576\u5D4C\u69FD").toString());
            dialog = textpage;
            return;
        }
        // A preset replacement gem needs only a yes/no; otherwise a GemInlayMenu opens with the
        // socket's current gem id.
        if(replacement != null)
        {
            YesNoDialog yesnodialog = null;
            // An empty socket gets a plain insert question; a filled one also names the gem being
            // replaced.
            if(equipment.gemIds[selectedSlot] == 0)
                yesnodialog = new YesNoDialog((new StringBuffer()).append("\u662F\u5426\u9576\u5D4C").append(replacement.getName()).append("?").toString(), this);
            else
            {
                String gemName = GameGlobals.items.getItem(equipment.gemIds[selectedSlot]).getName();
                yesnodialog = new YesNoDialog((new StringBuffer()).append("\u662F\u5426\u5C06").append(gemName).append("\u66FF\u6362\u6210").append(replacement.getName()).append("?").toString(), this);
            }
            dialog = yesnodialog;
        } else
        {
            dialog = new GemInlayMenu(this, 8, equipment.gemIds[selectedSlot]);
        }
    }
    public final void onKey(int key)
    {
        if(GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
        {
            GameGlobals.game.tutorial.onKey(key);
            // The tutorial sees the key first, and its pendingKey replaces the key handled below.
            key = GameGlobals.game.tutorial.pendingKey;
        }
        if(dialog != null && dialog.visible)
        {
            dialog.onKey(key);
            return;
        }
        switch(key)
        {
            default:
                break;
            case -5:
            case -6:
            case Canvas.KEY_NUM5:
                onSlotSelected();
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // The selection stops at the ends instead of wrapping, and each move reloads the
                // tooltip.
                if(selectedSlot <= 0)
                    break;
                selectedSlot--;
                description = loadDescription();
                break;
            case -2:
            case Canvas.KEY_NUM8:
                // The selection indexes both gemIds and slotPositions, so gemIds.length must not
                // exceed the five slotPositions rows.
                if(selectedSlot >= equipment.gemIds.length - 1)
                    break;
                selectedSlot++;
                description = loadDescription();
                break;
            case -7:
                visible = false;
                // Reports the close to the listener as result 100 with value -1.
                if(listener != null)
                    listener.onResult(100, -1, null);
                break;
        }
    }

    public final void onResult(int i, int j, Object obj)
    {
        // Only result 10 acts. The confirm dialog is dropped, the replacement is inlaid, and
        // replacement is cleared so later confirms open the GemInlayMenu.
        if(i == 10)
        {
            dialog = null;
            inlay(replacement);
            replacement = null;
        }
    }
    public final void onPointer(int x, int y)
    {
        // Taps are ignored while the tutorial is showing.
        if(GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
            return;
        if(dialog != null && dialog.visible)
        {
            dialog.onPointer(x, y);
            return;
        }
        int slotIndex = -1;
        // Finds the tapped socket by its 20x20 square; slotIndex stays -1 when none is hit.
        for(int k = 0; k < equipment.gemIds.length; k++)
            if(GameData.isInside(x, y, slotPositions[k][0], slotPositions[k][1], 20, 20))
            {
                slotIndex = k;
                break;
            }

        // Tapping the already selected socket acts as confirm; tapping another socket only selects
        // it.
        if(selectedSlot == slotIndex)
            onSlotSelected();
        else
        if(slotIndex != -1)
        {
            selectedSlot = slotIndex;
            description = loadDescription();
        }
    }
    private Graphics graphics;
    private Item equipment;
    private int selectedSlot;
    private String description[];
    public Widget dialog;
    private ResultListener listener;
    private int highlightColor;
    private int selectColor;
    private Item replacement;
    /**
     * Top-left corners of the 20x20 socket squares, one row per socket.
     */
    public final int slotPositions[][] = {
        {
            38, 108
        }, {
            38, 132
        }, {
            38, 157
        }, {
            38, 181
        }, {
            38, 205
        }
    };
    
    /**
     * Anchor points for each socket's gem name, in the same order as slotPositions.
     */
    public final int labelPositions[][] = {
        {
            93, 111
        }, {
            93, 136
        }, {
            93, 160
        }, {
            93, 186
        }, {
            93, 209
        }
    };    
    
    {
        // The instance initializer runs before either constructor body, so both colors are set
        // before anything draws.
        highlightColor = 0xcdcab7;
        selectColor = 0xffe93d;
    }
}
