package unnamed;

// a Task2 that puts the player into mode 5. the player is cleared instead when there is
// no connection, or the phase is -1, while the use limit is unset or not yet reached

public final class WaitState extends Task2
{

	public WaitState()
	{
		index = 2;
	}
	
	public final void update()
	{
		// limit 0 means no limit; otherwise the player is cleared only while used is below limit.
		if(SmsDialog.getInstance().cost.getConnection() == null && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)))
		{
			GameGlobals.game.hero = null;
			return;
		}
		if(SmsDialog.getInstance().phase == -1 && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)))
		{
			GameGlobals.game.hero = null;
			return;
		}
		// puts the player into mode 5 and sets the screen state to 79057
		GameGlobals.game.hero.addLevels(5);
		GameGlobals.game.currentScreen.networkFailCount = 79057;
	}
}
