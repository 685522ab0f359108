/*
 * Each update clears the hero when the save's usage is still open (limit 0, or used below limit)
 * and either the SMS cost connection is null or the dialog phase is -1. Otherwise it grants one
 * each of five item ids and sets the current screen's networkFailCount. For example, limit 3 with
 * used 3 skips the clearing and grants the items.
 */
package unnamed;

public final class ConnectionCheckTask extends Task2
{
    public ConnectionCheckTask()
    {
        // Index 12 picks which SaveData count the inherited getValue returns.
        index = 12;
    }

    
    
    public final void update()
    {   
       // 连接不可用且次数未用完时清空配置
       if  (
    		   (
            	    (SmsDialog.getInstance().cost.getConnection() == null) 
            	    && 
            	    	(
            	    	 SaveData.getInstance().limit == 0 
            	    	 || (SaveData.getInstance().limit != 0 
            	    	 && SaveData.getInstance().used < SaveData.getInstance().limit)
            	    	)
            	
            	) 
             || (
            	 SmsDialog.getInstance().phase == -1 
            	 && (
            	 SaveData.getInstance().limit == 0 
            	 ||
            		(
            			(SaveData.getInstance().limit != 0) 
                        && 
                        (SaveData.getInstance().used < SaveData.getInstance().limit)
            		)
            	 )
                )
       )
       {
    	   // Returning right after clearing is needed, because the loop below reads the hero's
    	   // inventory.
    	   GameGlobals.game.hero = null;
    	   return;
       }
       
         int[] ids = new int[] 
         {
         	96, 98, 100, 102, 104
         }; 
         
         for (int i = 0; i < ids.length; ++i)
         {
             GameGlobals.game.hero.inventory.addItem(ids[i], 1);
         }

         GameGlobals.game.currentScreen.networkFailCount = 48781;
     
    }
}
