/*
 * Panel over the StoryManager cards with seven slots. Mode 0 browses slots, whose own card is at
 * index 18 + slot. Modes 1 to 3 pick one of the slot's three cards, at slot × 3 + mode − 1. Key
 * handlers change selectedIndex or mode and then call refresh, which chooses the selected card and
 * wraps its text. Paint draws the slots, arrows, cards, reward bar and those lines. Back from mode
 * 0 reports to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPanel extends Actor
{
    public SkillPanel(ResultListener listener) {
        this.decremented = false;
        this.incremented = false;
        this.listener = listener;
    }

    // 绘制入口 

    public final void paint(Graphics g) {
        // The private draw helpers all read this field, so they only work when called from paint.
        this.graphics = g;
        this.drawSlots(this.selectedIndex);  // 绘制槽位 箭头 牌面 牌名
        this.drawReward();                   // 绘制奖励
        this.drawLines();                    // 绘制所选项的描述
        this.drawOkButton(g);
        this.drawBackButton(g);  
    }

    private void drawLines()
    {
        graphics.setColor(10260037);
        if (lines == null)
        {
            return;
        }
        for (int i = 0; i < lines.length; i++)
        {
            // Lines step 13 px down from y 195, so the third line is at y 221.
            GameGlobals.font.drawAligned(graphics, lines[i], 42, 195 + 13 * i, 0);
        }
    }

    public final void onEnter()
    {
        // Entering resets to slot 0 in browse mode and calls refresh, so selected and lines are
        // ready for the first paint.
        selectedIndex = 0;
        mode = 0;
        refresh();
    }

    // 绘制窗口上部 牌位

    private void drawSlots(int slot)
    {
        Image frame = GameGlobals.imageLoader.getImage(390);
        // Anchor 24 is RIGHT|TOP, so this half ends at x 120, where the mirrored copy below
        // begins.
        graphics.drawImage(frame, 120, 105, 24);  // 牌位图
        
        // 镜像绘制另一半
        
        DrawUtil.drawTransformedRegion(graphics, frame, 0, 0
            , frame.getWidth(), frame.getHeight(), 2, 120, 105, 0);
        
        // The highlight box shows only in browse mode and only while the HUD's tabActive is set.
        if (mode == 0 && GameGlobals.game.currentScreen.hud.defaultScreen.tabActive)
        {
            graphics.setColor(6351842); // 0x60EBE2
            graphics.drawRect(100, 106, 36, 36);
        }

        Image image = GameGlobals.imageLoader.getImage(389);
        // Image 389 is a strip of seven equal cells, one per slot; slot 3 is cut from x = 3 ×
        // cellWidth.
        int cellWidth = image.getWidth() / 7;
        int cellHeight = image.getHeight();
        DrawUtil.drawImageClipped(graphics, image, 104, 108, slot * cellWidth, 0, cellWidth, cellHeight);

        // 未开封

        if (!StoryManager.getInstance().cards[slot + 18].active)
        {
            image = GameGlobals.imageLoader.getImage(391);
            graphics.drawImage(image, 104, 108, 0);
        }

        Image sprite = GameGlobals.imageLoader.getImage(58);  // 左右箭头
        int leftOffset = 0;
        int rightOffset = 0;

        // An arrow shifts 2 px outward in the frame after a move in its direction.
        if (decremented) leftOffset = 2;
        if (incremented) rightOffset = 2;

        graphics.drawImage(sprite, 60 - leftOffset, 115, 0);

        DrawUtil.drawTransformedRegion(graphics, sprite, 0, 0
            , sprite.getWidth(), sprite.getHeight(), 2, 160 + rightOffset, 115, 0);
        // Clearing the flags after drawing makes that shift last exactly one paint.
        decremented = false;
        incremented = false;

        // Slot 6 has no card row, which matches enterSelection never entering card mode there.
        if (slot == 6)
        {
            return;
        }
        sprite = GameGlobals.imageLoader.getImage(376);
        
        Image cardBack = GameGlobals.imageLoader.getImage(392);  // 牌面背景
       
        // Image 376 holds six icon cells, one for each of slots 0 to 5.
        cellWidth = sprite.getWidth() / 6;
        cellHeight = sprite.getHeight();

        for (int card = 0; card < 3; ++card)
        {
            // Cards sit 55 px apart from x 38, so card 2 is at x 148. An active card gets a face,
            // its name centred 27 px in, and the slot icon; an inactive card gets a back cut from
            // y 119 of image 392.
            if (StoryManager.getInstance().cards[card + slot * 3].active)
            {
            	// 牌面
            	
                DrawUtil.drawImageClipped(graphics, cardBack, 38 + card * 55, 158, 0, 85, 54, 34);
                
                // 牌名
                graphics.setColor(10128964); // 0x9A8E44
                
                GameGlobals.font.drawAlignedText(graphics
                		, StoryManager.getInstance().cards[card + slot * 3].name 
                		, 38 + card * 55 + 27, 178, 17, true);
                
                DrawUtil.drawImageClipped(graphics, sprite, 38 + card * 55 + 2
                    , 160, slot * cellWidth, 0, cellWidth, cellHeight);
            }
            else
            {
                DrawUtil.drawImageClipped(graphics, cardBack, 38 + card * 55, 158, 0, 119, 54, 34);
            }

            // Modes 1 to 3 map to cards 0 to 2, so this box marks the chosen card, again only
            // while tabActive is set.
            if (mode - 1 == card && GameGlobals.game.currentScreen.hud.defaultScreen.tabActive)
            {
                graphics.setColor(6351842); // 0x60EBE2
                graphics.drawRect(38 + 54 * (mode - 1), 158, 54, 33);
            }
        }
    }

    private void drawReward()
    {	
        // selected stays null until the first refresh.
        if (selected == null)
        {
            return;
        }
        if (selected.hasRewards())
        {
            Image bar = GameGlobals.imageLoader.getImage(53);
            graphics.setColor(328488); // 0x50328
            // The fill uses the bar's width, and the bar is then drawn at y 82 and y 97 around the
            // reward text.
            graphics.fillRect(35, 82, bar.getWidth(), 15);
            graphics.drawImage(bar, 35, 82, 0);
            graphics.drawImage(bar, 35, 97, 0);
            graphics.setColor(11744002); // 0xB33302
            
            GameGlobals.font.drawAligned(graphics, "奖励" + "   " 
            		+ selected.rewardSummary(), 120, 85, 17);
        }
    }

    public final void onKey(int keyCode)
    {
        switch (keyCode)
        {
            case -7:
            case -1:
            case Canvas.KEY_NUM2: // '2'
                goBack();
                return;

            case -6:
            case -5: 
            case -2:
            case Canvas.KEY_NUM5: // '5'
                enterSelection();
                return;

            case -4:
            case Canvas.KEY_NUM6: // '6'
                moveRight();
                break;

            case -3:
            case Canvas.KEY_NUM4: // '4'
                moveLeft();
                return;
        }
    }

    private void goBack()
    {
        // In card mode, Back returns to browsing the same slot. Only from browse mode does it
        // report, with the inherited field left as the id and -1 as the argument.
        if (mode != 0)
        {
            mode = 0;
            refresh();
            return;
        }

        if (listener != null)
        {
            listener.onResult(left, -1, null);
        }
    }

    private void enterSelection()
    { 
        // Selecting a slot opens its first card; in card mode or on slot 6 it only refreshes.
        if (mode == 0 && selectedIndex < 6) // 选择牌
        {
            mode = 1;
        }
      
        refresh();
    }

    private void moveLeft()
    { 
        // Browsing stops at slot 0. In card mode, left cycles 1 → 3 → 2 → 1.
        if (mode == 0 && selectedIndex > 0)  // 槽位间移动
        {
            selectedIndex--;
            decremented = true;
        }
        else if (mode == 1)
        {
            mode = 3;
        }
        else if (mode != 0)
        {
            mode--;
        }
        refresh();
    }

    private void moveRight()
    {
        // Browsing stops at slot 6. In card mode, right cycles 1 → 2 → 3 → 1.
        if (mode == 0 && selectedIndex < 6)
        {
            selectedIndex++;
            incremented = true;
        }
        else if (mode == 3)
        {
            mode = 1;
        }
        else if (mode != 0)
        {
            mode++;
        }
        refresh();
    }

    private void refresh()
    {
        if (mode == 0)
        {
            // For example, slot 2 while browsing uses cards[20], and mode 2 in that slot uses
            // cards[2 × 3 + 1] = cards[7].
            selected = StoryManager.getInstance().cards[18 + selectedIndex];
        }
        else
        {
            selected = StoryManager.getInstance().cards[selectedIndex * 3 + mode - 1];
        }

        // The description and progress are joined with "&" and wrapped at width 148 into the lines
        // that drawLines paints.
        lines = DrawUtil.splitByWidth(selected.describe() 
            + "&进度：" + selected.getProgress(), 148);
    }

    private Graphics graphics;
    private ResultListener listener;
    private int selectedIndex;  // 当前槽位
    private int mode;           // 0 选槽位 1 2 3 槽位内的牌
    private Task selected;
    private String[] lines;     // 描述文本
    /**
     * These flags are set by moveLeft and moveRight and cleared by drawSlots.
     */
    private boolean decremented;
    private boolean incremented;
}
