/*
 * Reads an item id, a count and a level from a stream, adds that many of the item to the hero's
 * inventory, and names the reward as the level followed by the item's name.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelEffect extends Task3
{
	 private int itemId;
	 private int count;
	 private int level;
	  
	public final void execute() {
		
		 // The level is shown as stored but passed to the inventory minus one, so level 1 goes in
		 // as 0.
		 GameGlobals.game.hero.inventory.add(this.itemId, this.count, this.level - 1);
		 
		 // 设置物品等级

  	}
	 
	public final String getName() {
		
		return level + "级" + GameGlobals.items.getItem(itemId).getName();
	 
  	}
    
    public final void read(DataInputStream in) {
    	
    	 try
	     {
	         this.itemId = in.readShort();
	         this.count = in.readShort();
	         this.level = in.readShort();
	     }
	     catch (Exception ex)
	     {
	         ex.printStackTrace();
	     }
    	
  	}
}
