/*
 * Shows a modal list of eleven offers in a bordered box. Keys or taps move a highlight, and
 * confirming either opens a TradeScreen overlay (entry 1) or passes the matching menuScreens task
 * to the shared SmsDialog. menuItems and menuScreens are parallel arrays indexed by selectedIndex,
 * so they must keep the same length and order. Closing only clears the inherited visible flag.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends ConfirmDialog
{
	private final String[] menuItems;
	/**
	 * Entry 1 is null here because confirmSelection handles it with a TradeScreen before the
	 * generic lookup would read it.
	 */
	private Task2[] menuScreens;
	
	private int selectedIndex;
	
	private int animTick;
	
	public MenuScreen()
	{
		this.menuItems = new String[]
		{
				"购买怒气药水", "进入超级商店", "获得超级装备", "购买镶嵌石", "获得金币", "双倍经验", "双倍金钱",
				"连升五级", "获得极品大礼包", "获得神强化石", "获得强化石",
		};
		
		menuScreens = new Task2[]
				{
						// Buy rage potions
						new HealScreen(),

						// Enter super shop
						null,

						// Get super equip
						new EquipPromptDialog(),

						// Buy inlay stone
						new ConnectionCheckTask(),

						// Get gold
						new ShortMsgStage(),

						// Double exp
						new ConnectionResetTask(),

						// Double money
						new ConnectionCheckTask2(),

						// Level up 5 times
						new WaitState(),

						// Get ultimate gift pack
						new SkillSlotsTask(),

						// Get god reinforcement stone
						new ExpBonusEffect(),

						// Get reinforcement stone
						new ConnectionRetryTask(),
				};
	}
	
	@Override
	public final void paint(final Graphics g)
	{
		g.setColor(0);
		g.fillRect(12, 17, 216, 286);
		g.setColor(16243877);
		g.fillRect(13, 18, 214, 284);
		g.setColor(2698265);
		g.fillRect(15, 20, 210, 280);
		g.setColor(16580348);
		// Centres the list on y=160: 11 rows of 23 px make 253 px, half is 126, so top is 34 and
		// row i sits at 34 + 23*i.
		final int top = 160 - (this.menuItems.length * 23 >> 1);
		g.setColor(10839952);
		g.fillRect(15, top + this.selectedIndex * 23 - 2, 210, BitmapFont.getLineHeight() + 4);
		if (this.animTick > 2)
		{
			this.animTick = 0;
		}
		++this.animTick;
		for (int i = 0; i < this.menuItems.length; ++i)
		{
			if (i == this.selectedIndex)
			{
				g.setColor(16774059);
			}
			else
			{
				g.setColor(15253860);
			}
			GameGlobals.font.drawAligned(g, this.menuItems[i], 120, top + i * 23, 17);
		}
		g.setColor(0);
		g.fillRect(214, 306, 25, 13);
		g.fillRect(214, 1, 25, 13);
		g.setColor(15784807);
		GameGlobals.font.drawAligned(g, "\u786e", 215, 320, 36);
		GameGlobals.font.drawAligned(g, "\u5b9a", 240, 320, 40);
		GameGlobals.font.drawAligned(g, "\u8fd4", 215, 2, 20);
		GameGlobals.font.drawAligned(g, "\u56de", 240, 2, 24);
	}
	
	@Override
	public final void onKey(final int key)
	{
		switch (key)
		{
			case -1:
			case Canvas.KEY_NUM2:
			{
				if (this.selectedIndex > 0)
				{
					--this.selectedIndex;
				}
				break;
			}
			case -2:
			case Canvas.KEY_NUM8:
			{
				if (this.selectedIndex < this.menuItems.length - 1)
				{
					++this.selectedIndex;
					return;
				}
				break;
			}
			case -5:
			case -6:
			case Canvas.KEY_NUM5:
			{
				this.confirmSelection();
				break;
			}
			case -7:
			{
				super.visible = false;
			}
		}
	}
	
	@Override
	public final void onPointer(final int x, final int y)
	{
		// Softkey hit boxes are two font cells wide: the left one acts like key -6 (confirm), the
		// right one like -7 (close). The row test below still runs afterwards.
		final int buttonWidth = GameGlobals.font.getCellAdvance() * 2;
		if (GameData.isInside(x, y, 18, 287, buttonWidth, 13))
		{
			this.onKey(-6);
		}
		else if (GameData.isInside(x, y, 225 - buttonWidth, 287, buttonWidth, 13))
		{
			this.onKey(-7);
		}
		int row = -1;
		// Uses the paint top minus the bar's 2 px, so hits match the highlight. For example, with
		// top 32, y=100 gives row (100-32)/23 = 2, and the last row absorbs anything at or past
		// it.
		final int top = 160 - (this.menuItems.length * 23 >> 1) - 2;
		if (GameData.isInside(x, y, 15, top, 210, this.menuItems.length * 23))
		{
			row = (y - top) / 23;
			if (row >= this.menuItems.length - 1)
			{
				row = this.menuItems.length - 1;
			}
		}
		// Tapping the highlighted row confirms it, and tapping another row only moves the
		// highlight. A tap outside leaves row at -1, which never equals selectedIndex.
		if (this.selectedIndex == row)
		{
			this.confirmSelection();
		}
		else if (row != -1)
		{
			this.selectedIndex = row;
		}
	}
	
	/**
	 * Entries 2, 5, 6 and 7 are guarded: when the guard holds, SmsDialog is set to state 4 instead
	 * of running the task. Entry 5 proceeds only if doubleExpFlag is 1, entry 6 only if
	 * doubleMoneyFlag is 1, and entry 7 only below 1000000000 experience. Entry 2 proceeds only
	 * when item 14 is neither in the inventory nor equipped per isEquipped(..., 1).
	 */
	private void confirmSelection()
	{
		if (this.selectedIndex == 1)
		{
			GameGlobals.game.currentScreen.overlay = new TradeScreen(null, new int[]
					{
							33, 49, 83, 30, 32, 34, 35, 36, 38, 39, 1, 15, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 4, 3, 0,
					});
			super.visible = false;
		}
		else if (this.selectedIndex == 5 && Config.doubleExpFlag != 1)
		{
			SmsDialog.getInstance().setState(4);
		}
		else if (this.selectedIndex == 6 && Config.doubleMoneyFlag != 1)
		{
			SmsDialog.getInstance().setState(4);
		}
		else if (this.selectedIndex == 7 && GameGlobals.game.hero.experience >= 1000000000)
		{
			SmsDialog.getInstance().setState(4);
			SmsDialog.getInstance().setMessage("已经满级了，无法购买");
		}
		else if (this.selectedIndex == 2 && (GameGlobals.game.hero.inventory.getCount(14) > 0 || GameGlobals.game.hero.isEquipped(GameGlobals.items.getItem(14), 1)))
		{
			SmsDialog.getInstance().setState(4);
		}
		else
		{
			SmsDialog.getInstance().show(menuScreens[selectedIndex]);
		}
	}
}
