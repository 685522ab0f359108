/*
 * Holds the task run from the menu's gift-pack entry. update clears the hero when the SmsDialog
 * cost connection is null, or the phase is -1, while SaveData's used count is under a non-zero
 * limit or the limit is 0. Otherwise it grants items 32, 36, 35, 34 and 38, plus 2 skill points
 * and one bonusCount, and sets networkFailCount.
 */
package unnamed;

public final class SkillSlotsTask extends Task2
{
	private int[] skillIds;
	
	public SkillSlotsTask()
	{
		this.skillIds = new int[] { 32, 36, 35, 34, 38 };
		index = 5;
	}
	
	public final void update()
	{
		if (SmsDialog.getInstance().cost.getConnection() == null && (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit)))
		{
			GameGlobals.game.hero = null;
			return;
		}
		if (SmsDialog.getInstance().phase == -1)
		{
			if (SaveData.getInstance().limit == 0 || (SaveData.getInstance().limit != 0 && SaveData.getInstance().used < SaveData.getInstance().limit))
			{
				GameGlobals.game.hero = null;
				return;
			}
		}
		for (int i = 0; i < this.skillIds.length; ++i)
		{
			GameGlobals.game.hero.inventory.addItem(this.skillIds[i], 1);
		}
		final Config config = GameGlobals.game.hero;
		config.skillPoints += 2;
		final Config config2 = GameGlobals.game.hero;
		++config2.bonusCount;
		GameGlobals.game.currentScreen.networkFailCount = 4876;
	}
}
