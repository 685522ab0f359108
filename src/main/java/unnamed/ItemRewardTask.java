/*
 * Tracks a goal of holding a given count of one item, optionally at a given level, where an
 * equipped copy counts as one more. readSlot loads item id, target amount and level; execute
 * recounts, stores the count in progress, posts a toast when it changes and marks the slot done,
 * deleting it when no next slot follows; getProgressLines renders the count as text or defers to
 * the next slot once done.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemRewardTask extends SaveSlot
{

    private int itemId;
    private int amount;
    private byte progress;
    private int itemLevel;

    public ItemRewardTask()
    {
        super();
    }

    // 从数据流读取物品奖励参数
    public final void readSlot(DataInputStream reader)
    {
        try
        {
            super.readSlot(reader);
            itemId = reader.readInt();
            amount = reader.readInt();
            // progress is not part of the stream, and a read failure is only printed.
            itemLevel = reader.readByte();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // 重置任务状态
    public final void reset()
    {
        super.reset();
    }

    // 无操作
    public final void onFinish()
    {
    }

    // 获取奖励描述，显示进度
    public final String[] getProgressLines()
    {
        if (done && nextSlot != null)
        {
            return nextSlot.getProgressLines();
        }
        int count = 0;
        String lines[] = new String[1];
        Item item = GameGlobals.items.getItem(itemId);
        if (itemLevel == 0)
        {
            count = GameGlobals.game.hero.inventory.getCount(item);
        }
        else
        {
            count = GameGlobals.game.hero.inventory.getCount(item, itemLevel);
        }
        if (GameGlobals.game.hero.isEquipped(item, itemLevel))
        {
            count++;
        }
        // Once the count reaches the amount the line shows amount over amount, so 5 held of 3
        // reads (3/3); the level appears in the text only in that case.
        if (count >= amount)
        {
            if (itemLevel != 0)
            {
                lines[0] = new StringBuffer().append("获得").append(itemLevel).append("级").append(GameGlobals.items.getItem(itemId).getName()).append("(").append(amount).append("/").append(amount).append(")").toString();
            }
            else
            {
                lines[0] = new StringBuffer().append("获得物品").append(GameGlobals.items.getItem(itemId).getName()).append("(").append(amount).append("/").append(amount).append(")").toString();
            }
        }
        else
        {
            lines[0] = new StringBuffer().append("获得物品").append(GameGlobals.items.getItem(itemId).getName()).append("(").append(count).append("/").append(amount).append(")").toString();
        }
        return lines;
    }

    // 检查奖励是否完成
    public final void execute()
    {
        if (activate())
return;

        Item item = GameGlobals.items.getItem(itemId);
        int count = 0;
        // Unlike getProgressLines, the choice of a level-specific count here follows the item's
        // cloneable flag rather than itemLevel.
        if (!item.cloneable)
            count = GameGlobals.game.hero.inventory.getCount(item);
        else
            count = GameGlobals.game.hero.inventory.getCount(item, itemLevel);
        if (GameGlobals.game.hero.isEquipped(item, itemLevel))
            count++;
        // Example with amount 3: progress 1 and count 2 stores 2, toasts the name with 2/3 and
        // leaves done false; a later count of 3 stores 3, toasts and sets done. A rise from 3 to 4
        // sets done without a toast and keeps progress at 3.
        if (count != progress)
        {
            if (progress >= amount && count >= amount)
            {
                done = true;
                if (nextSlot == null)
            deleteSlot();
            }
            else
            {
                // The cast keeps only the low eight bits, so a count of 130 is stored as -126.
                progress = (byte)count;
                GameGlobals.game.toasts.addMessage(new StringBuffer().append(GameGlobals.items.getItem(itemId).getName()).append(count).append("/").append(amount).toString());
                if (progress >= amount)
                {
                    done = true;
                    if (nextSlot == null)
                deleteSlot();
                }
                else
         done = false;
            }
        }
        else
        if (progress >= amount)
        {
            done = true;
            if (nextSlot == null)
        deleteSlot();
        }
        else
        done = false;
        if (activate())
return;

    }
}
