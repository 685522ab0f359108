/*
 * Save slot that tracks several named counters in the game variables, each against a target read
 * from the stream. execute compares each count with its target, shows a toast when a count
 * changes, and marks the slot done once every counter has reached its target. A done slot clears
 * its route entry and deletes itself when no next slot exists. Progress lines show each counter
 * capped at its target, or defer to the next slot once done.
 */
package unnamed;

import java.io.DataInputStream;

public final class MultiGoal extends SaveSlot
{
    /**
     * Zeroing every goal counter makes the chain start over from nothing.
     */
    public final void deactivateChain() 
    {
        for (int i = 0; i < this.goals.length; ++i)
        {
        	// 计数清零
            GameGlobals.game.variables.set(this.goals[i].name, 0);
        }
    }

    public final void readSlot(DataInputStream in)
    {
        try
        {
            super.readSlot(in);
            // progress has the same length as goals and starts at zero, the same value as an
            // untouched counter.
            short count = in.readShort();
            this.goals = new ResourceInfo[count];
            this.progress = new int[count];

            for (int i = 0; i < count; ++i)
            {
                ResourceInfo info = new ResourceInfo();
                info.readFrom(in);
                this.goals[i] = info;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void execute()
    {
        // When activate() returns true, this call does nothing more.
        if (this.activate())
        {
            return;
        }
        this.done = true;

        for (int i = 0; i < this.goals.length; ++i)
        {
            int count = GameGlobals.game.variables.get(this.goals[i].name);

            // A zero count never completes a goal, even if its target is zero.
            if (count == 0)
            {
                this.done = false;
            }
            else if (count < this.goals[i].target && count == this.progress[i])
            {
                this.done = false;
            }
            else if (count <= this.goals[i].target)
            {
            	// 计数有变化时提示进度
                if (count != this.progress[i])
                {
                	
                    this.progress[i] = count;
                    GameGlobals.game.toasts.addMessage(this.goals[i].name 
                        + count + "/" + this.goals[i].target);
                    
                    if (count < this.goals[i].target)
                    {
                        this.done = false;
                    }
                }
            }
        }
        
        if (this.done)
        {
            GameGlobals.game.currentScreen.route.clearAt(this.id);
        }

        if (this.done && this.nextSlot == null) // 有下一个槽位就不触发删除
        {
            this.deleteSlot(); // 删自己的槽
        }
    }

    public final void clearNext()
    {
        // After the base clear, the counters are reset in the same way as in deactivateChain.
        super.clearNext();

        for (int i = 0; i < this.goals.length; ++i)
        {
            GameGlobals.game.variables.set(this.goals[i].name, 0);
        }
    }

    public final String[] getProgressLines()
    {
        if (this.done && this.nextSlot != null)
        {
            return this.nextSlot.getProgressLines();
        }

        String[] options = new String[this.goals.length];

        for (int i = 0; i < options.length; ++i)
        {
            // A count at or above the target prints as target/target, so 7 of 5 shows "(5/5)".
            if (GameGlobals.game.variables.get(this.goals[i].name) >= this.goals[i].target)
            {
                options[i] = this.goals[i].name + "(" + this.goals[i].target 
                + "/" + this.goals[i].target + ")";
            }
            else
            {
                options[i] = this.goals[i].name + "(" 
                    + GameGlobals.game.variables.get(this.goals[i].name) + "/" 
                    + this.goals[i].target + ")";
            }
        }

        return options;
    }

   
    private ResourceInfo[] goals;
    private int[] progress;       // 上次提示时的计数
}
