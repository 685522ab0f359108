/*
 * Shows the hero's skills as a nine-slot grid. Slots 0-2 come from the basic list, 3-5 from the
 * advanced list and 6-8 from the special list, each slot holding one quality group. Each slot's
 * next unlearned skill is the one on offer: slots below 6 cost rank*500 gold, and higher slots
 * open a LearnSkillPanel costing skill points plus 1000 gold. While visible, the object in popup
 * receives paint, keys and taps in place of the grid, and a visible tutorial sees keys first.
 * After any purchase the counts and description are rebuilt and the hero's skills are refreshed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillTreeScreen extends Actor implements ResultListener
{
	private GameObjectDef[][] skillGrid;
	// per slot: low 16 bits count all skills, high 16 bits count learned ones
	private int[] skillCounts;
	public ResultListener parent;
	/**
	 * Holds the modal child (TextPage, YesNoDialog or LearnSkillPanel); the grid is inert while it
	 * is visible.
	 */
	private Widget popup;
	// current cursor position
	private int cursor;
	public Graphics graphics;
	/**
	 * Vertical pixel shift of the scrolling description; reset to 0 whenever the description is
	 * rebuilt or a skill is activated.
	 */
	private int scrollOffset;
	private String[] descLines;
	
	public SkillTreeScreen(final ResultListener parent)
	{
		this.skillGrid = new GameObjectDef[9][];
		this.skillCounts = new int[9];
		this.scrollOffset = 0;
		this.parent = parent;
	}
	
	// group skills by quality into columns
	private GameObjectDef[][] groupByQuality(final GameObjectDef[] array)
	{
		// Sets one bit per distinct quality. For example, qualities {1, 3, 1} give mask 0b1010,
		// indices [1, 3], and groups of two and one skills. Groups come out in ascending quality
		// and keep input order inside each; an empty input gives no groups.
		long mask = 0L;
		for (int i = 0; i < array.length; ++i)
		{
			mask |= 1 << array[i].quality;
		}
		final int[] bitsToIndices = this.bitsToIndices(mask);
		// The first pass sizes each group; the second fills it, with filled tracking the next free
		// position per group.
		final int[] counts = new int[bitsToIndices.length];
		final GameObjectDef[][] groups = new GameObjectDef[bitsToIndices.length][];
		for (int j = 0; j < array.length; ++j)
		{
			for (int k = 0; k < bitsToIndices.length; ++k)
			{
				if (bitsToIndices[k] == array[j].quality)
				{
					++counts[k];
				}
			}
		}
		for (int l = 0; l < groups.length; ++l)
		{
			groups[l] = new GameObjectDef[counts[l]];
		}
		final int[] filled = new int[bitsToIndices.length];
		for (int s = 0; s < array.length; ++s)
		{
			for (int g = 0; g < bitsToIndices.length; ++g)
			{
				if (bitsToIndices[g] == array[s].quality)
				{
					groups[g][filled[g]] = array[s];
					++filled[g];
				}
			}
		}
		return groups;
	}
	
	/**
	 * Lists the set bit positions in ascending order, in an array sized exactly by countBits.
	 */
	private int[] bitsToIndices(final long mask)
	{
		final int countBits = countBits(mask);
		final int[] indices = new int[countBits];
		int count = 0;
		for (int i = 0; i < 64; ++i)
		{
			if ((mask >> i & 1L) == 1L)
			{
				indices[count] = i;
				++count;
			}
		}
		return indices;
	}
	
	private static int countBits(final long mask)
	{
		if (mask == 0L)
		{
			return 0;
		}
		int count = 0;
		for (int i = 0; i < 64; ++i)
		{
			if ((mask >> i & 1L) == 1L)
			{
				++count;
			}
		}
		return count;
	}
	
	@Override
	public final void onEnter()
	{
		this.popup = null;
		this.cursor = 0;
		final Config config = GameGlobals.game.hero;
		// Each category contributes at most its three lowest-quality groups. A slot that gets no
		// group keeps whatever it already held.
		final GameObjectDef[][] basicGroups = this.groupByQuality(config.basicSkills);
		final GameObjectDef[][] advancedGroups = this.groupByQuality(config.advancedSkills);
		final GameObjectDef[][] specialGroups = this.groupByQuality(config.specialSkills);
		for (int i = 0; i < 3; ++i)
		{
			if (i < basicGroups.length)
			{
				this.skillGrid[i] = basicGroups[i];
			}
		}
		for (int j = 3; j < 6; ++j)
		{
			if (j - 3 < advancedGroups.length)
			{
				this.skillGrid[j] = advancedGroups[j - 3];
			}
		}
		for (int k = 6; k < 9; ++k)
		{
			if (k - 6 < specialGroups.length)
			{
				this.skillGrid[k] = specialGroups[k - 6];
			}
		}
		this.recountSkills();
		this.updateDescription();
		// With the tutorial showing, the cursor starts on slot 1.
		if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
		{
			this.cursor = 1;
			this.updateDescription();
		}
	}
	
	private void recountSkills()
	{
		this.skillCounts = new int[9];
		for (int i = 0; i < this.skillGrid.length; ++i)
		{
			if (this.skillGrid[i] != null)
			{
				for (int j = 0; j < this.skillGrid[i].length; ++j)
				{
					if (this.skillGrid[i][j] != null)
					{
						++this.skillCounts[i];
						if (this.skillGrid[i][j].learned)
						{
							// Each learned skill adds 65536 on top of the 1 already counted. For
							// example, 5 skills with 2 learned give 2*65536 + 5 = 131077.
							this.skillCounts[i] += 65536;
						}
					}
				}
			}
		}
	}
	
	@Override
	public final void paint(final Graphics graphics)
	{
		this.graphics = graphics;
		// A visible popup is painted alone. Otherwise the tutorial overlay, if shown, replaces the
		// OK and Back buttons.
		if (this.popup != null && this.popup.visible)
		{
			this.popup.paint(graphics);
		}
		else
		{
			this.drawAll();
			if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
			{
				GameGlobals.game.tutorial.paint(graphics);
			}
			else
			{
				SkillTreeScreen.drawOkButton(graphics);
				SkillTreeScreen.drawBackButton(graphics);
			}
		}
	}
	
	private void drawAll()
	{
		this.drawSkillSlots();
		this.drawDescription();
		this.drawCoinBar();
	}
	
	private void drawSkillSlots()
	{
		final Image slotImage = GameGlobals.imageLoader.getImage(57);
		final Image iconImage = GameGlobals.imageLoader.getImage(54);
		final Image digitImage = GameGlobals.imageLoader.getImage(71);
		// Quality picks the source cell: x = iconHeight * quality, width one sixth of the sheet.
		final int iconWidth = iconImage.getWidth() / 6;
		final int iconHeight = iconImage.getHeight();
		final Image separatorImage = GameGlobals.imageLoader.getImage(69);
		final int labelOffset = slotImage.getHeight() + 3;
		final Image tabImage = GameGlobals.imageLoader.getImage(322);
		final int tabWidth = tabImage.getWidth() / 3;
		final int tabHeight = tabImage.getHeight();
		// Column i sits at x = 62 + 56*i and row j at y = 81 + 40*j; the slot index is i + 3*j, so
		// this loop draws slots 0-5.
		for (int i = 0; i < 3; ++i)
		{
			DrawUtil.drawImageClipped(this.graphics, tabImage, 62 + i * 56 - tabWidth - 5, 83, tabWidth * i, 0, tabWidth, tabHeight);
			for (int j = 0; j < 2; ++j)
			{
				this.graphics.drawImage(slotImage, 62 + i * 56, 81 + j * 40, 0);
				// Only the top row gets the black strip with counts: learned (anchor 24,
				// TOP|RIGHT) ends at the separator, and total (anchor 20, TOP|LEFT) starts 6 px
				// further right.
				if (j <= 0)
				{
					this.graphics.setColor(0);
					this.graphics.fillRect(62 + i * 56, 81 + j * 40 + slotImage.getHeight(), slotImage.getWidth(), 11);
				}
				final int slot = i + j * 3;
				if (this.skillGrid[slot] != null)
				{
					DrawUtil.drawImageClipped(this.graphics, iconImage, 62 + i * 56 + 2, 81 + j * 40 + 2, iconHeight * this.skillGrid[slot][0].quality, 0, iconWidth, iconHeight);
					if (j <= 0)
					{
						this.graphics.drawImage(separatorImage, 62 + i * 56 + 8, 81 + j * 40 + labelOffset - 1, 20);
						DrawUtil.drawDigits(this.graphics, digitImage, this.skillCounts[slot] >> 16 & 0xFFFF, 62 + i * 56 + 8, 81 + j * 40 + labelOffset, 24);
						DrawUtil.drawDigits(this.graphics, digitImage, this.skillCounts[slot] & 0xFFFF, 62 + i * 56 + 8 + 6, 81 + j * 40 + labelOffset, 20);
					}
				}
			}
		}
		if (super.focused)
		{
			this.graphics.setColor(11392630);
			// Uses the same layout as the slots; for example, cursor 4 frames (118, 121).
			this.graphics.drawRect(62 + this.cursor % 3 * 56, 81 + this.cursor / 3 * 40, slotImage.getWidth(), slotImage.getHeight());
		}
		final Image panelImage = GameGlobals.imageLoader.getImage(53);
		this.graphics.drawImage(panelImage, 34, 173, 0);
		this.graphics.setColor(13286230);
		final GameObjectDef currentSkill = this.currentSkill();
		if (currentSkill == null)
		{
			return;
		}
		// With no blocking requirement (none, met, or type 0), the price is rank*500 gold (rank 3
		// shows 1500) above the current gold. Otherwise the requirement text is shown.
		if (currentSkill.requirement == null || currentSkill.requirement.isMet() || currentSkill.requirement.type == 0)
		{
			GameGlobals.font.drawAligned(this.graphics, "条件：金钱" + currentSkill.rank * 500, 37, 173 - BitmapFont.getLineHeight(), 36);
			GameGlobals.font.drawAligned(this.graphics, "现有：金钱" + GameGlobals.game.hero.gold, 37, 173, 36);
		}
		else
		{
			GameGlobals.font.drawAligned(this.graphics, "条件：" + currentSkill.requirement.describe(), 37, 173 - BitmapFont.getLineHeight() + 5, 36);
		}
	}
	
	private void drawDescription()
	{
		if (this.descLines == null)
		{
			return;
		}
		this.graphics.setColor(16045732);
		// Clips to four lines at y=185. With more than four lines, text moves up 1 px per paint
		// and wraps from -4 to +4 line heights, so it scrolls in from below; with a 12 px line it
		// cycles between -48 and 48.
		this.graphics.setClip(0, 185, 240, BitmapFont.getLineHeight() * 4);
		for (int i = 0; i < this.descLines.length; ++i)
		{
			GameGlobals.font.drawAligned(this.graphics, this.descLines[i], 48, 185 + this.scrollOffset + BitmapFont.getLineHeight() * i, 0);
		}
		// Restores the full 240x320 clip for later drawing.
		this.graphics.setClip(0, 0, 240, 320);
		if (this.descLines.length > 4)
		{
			--this.scrollOffset;
			if (this.scrollOffset < -(BitmapFont.getLineHeight() * 4))
			{
				this.scrollOffset = BitmapFont.getLineHeight() * 4;
			}
		}
	}
	
	private void drawCoinBar()
	{
		final Image iconSheet = GameGlobals.imageLoader.getImage(8);
		final Image digitImage = GameGlobals.imageLoader.getImage(47);
		final int[] position =
		{ 70, 245 };
		final int[] iconCell =
		{ 11, 4 };
		final int money = GameGlobals.game.hero.gold;
		// The coin icon is the 16x16 cell at column 11, row 4 of sheet 8 (source 176, 64), and the
		// amount is drawn 22 px right and 4 px down from it.
		DrawUtil.drawImageClipped(this.graphics, iconSheet, position[0], position[1], iconCell[0] * 16, iconCell[1] * 16, 16, 16);
		DrawUtil.drawDigits(this.graphics, digitImage, money, position[0] + 22, position[1] + 4, 0);
	}
	
	@Override
	public final void onKey(int key)
	{
		if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
		{
			GameGlobals.game.tutorial.onKey(key);
			// The tutorial may substitute its pendingKey, which then drives the normal handling
			// below.
			key = GameGlobals.game.tutorial.pendingKey;
		}
		if (this.popup != null && this.popup.visible)
		{
			this.popup.onKey(key);
		}
		else
		{
			// Arrow codes -1 to -4 and number keys 2, 4, 6 and 8 move the cursor; -5, -6 and
			// KEY_NUM5 activate; -7 exits.
			switch (key)
			{
				case -4:
				case Canvas.KEY_NUM6:
				{
					this.moveRight();
					break;
				}
				case -3:
				case Canvas.KEY_NUM4:
				{
					this.moveLeft();
					break;
				}
				case -2:
				case Canvas.KEY_NUM8:
				{
					this.moveDownRow();
					break;
				}
				case -1:
				case Canvas.KEY_NUM2:
				{
					this.moveUpRow();
					break;
				}
				case -5:
				case -6:
				case Canvas.KEY_NUM5:
				{
					this.activateCurrent();
					break;
				}
				case -7:
				{
					this.exit();
					break;
				}
			}
		}
	}
	
	private void moveDownRow()
	{
		// Moves down one row of three while a slot exists below. Moving up from the top row leaves
		// the screen through exit instead.
		if (this.cursor < this.skillGrid.length - 3)
		{
			this.cursor += 3;
			this.updateDescription();
		}
	}
	
	private void moveUpRow()
	{
		if (this.cursor >= 3)
		{
			this.cursor -= 3;
			this.updateDescription();
		}
		else
		{
			this.exit();
		}
	}
	
	@Override
	public final void onLeave()
	{
		GameGlobals.game.hero.refreshSkills();
		this.popup = null;
	}
	
	private void exit()
	{
		// Refreshes hero skills before handing control back; the parent receives id left and value
		// -1.
		GameGlobals.game.hero.refreshSkills();
		this.parent.onResult(left, -1, null);
	}
	
	private GameObjectDef currentSkill()
	{
		// Finds the next unlearned skill in the cursor's slot in group order. Returns null when
		// the slot is empty or fully learned.
		if (this.skillGrid.length == 0 || this.skillGrid[this.cursor] == null)
		{
			return null;
		}
		int i;
		for (i = 0; i < this.skillGrid[this.cursor].length && this.skillGrid[this.cursor][i].learned; ++i)
		{
		}
		if (i < this.skillGrid[this.cursor].length)
		{
			return this.skillGrid[this.cursor][i];
		}
		return null;
	}
	
	private void activateCurrent()
	{
		if (this.skillGrid.length == 0 || this.skillGrid[this.cursor] == null)
		{
			return;
		}
		int i;
		for (i = 0; i < this.skillGrid[this.cursor].length && this.skillGrid[this.cursor][i].learned; ++i)
		{
		}
		if (i < this.skillGrid[this.cursor].length)
		{
			this.scrollOffset = 0;
			// Slots 0-5 are learned directly for gold. Slots 6-8 open a LearnSkillPanel, which
			// needs the def to be an EntityTemplate, or the cast throws ClassCastException.
			if (this.cursor < 6)
			{
				this.tryLearn(this.skillGrid[this.cursor][i]);
				return;
			}
			this.popup = new LearnSkillPanel((EntityTemplate) this.skillGrid[this.cursor][i]);
		}
		else
		{
			// Every skill in the slot is learned, so a fixed message is shown instead.
			final TextPage popup = new TextPage();
			popup.setText("已经是最高级了");
			this.popup = popup;
		}
	}
	
	private void tryLearn(final GameObjectDef skill)
	{
		if (skill.requirement != null && !skill.requirement.isMet())
		{
			final TextPage popup = new TextPage();
			popup.setText(skill.requirement.describe());
			this.popup = popup;
		}
		else
		{
			// Costs rank*500 gold. When gold is short, a YesNoDialog reports back to onResult
			// here.
			if (skill.rank * 500 > GameGlobals.game.hero.gold)
			{
				this.popup = new YesNoDialog("金钱不足，是否购买？", this);
				return;
			}
			// Deducts gold and marks the skill learned, then recounts and rebuilds the description
			// so the counter and next skill reflect the purchase. The congratulation TextPage
			// becomes the popup.
			GameGlobals.game.hero.gold -= skill.rank * 500;
			skill.learned = true;
			super.visible = false;
			final TextPage popup2 = new TextPage();
			popup2.setText("恭喜您学会技能：" + skill.name);
			this.recountSkills();
			this.updateDescription();
			this.popup = popup2;
			GameGlobals.game.hero.refreshSkills();
		}
	}
	
	private void updateDescription()
	{
		final GameObjectDef[] array = this.skillGrid[this.cursor];
		if (array == null)
		{
			this.descLines = null;
			return;
		}
		int i;
		for (i = 0; i < array.length && array[i].learned; ++i)
		{
		}
		GameObjectDef gameObjectDef;
		if (i < array.length)
		{
			gameObjectDef = array[i];
		}
		else
		{
			// When all skills are learned, the last one is described; this needs the slot array to
			// be non-empty.
			gameObjectDef = array[i - 1];
		}
		final StringBuffer sb = new StringBuffer();
		sb.append(gameObjectDef.name).append("&");
		sb.append(gameObjectDef.description);
		// Joins name and description with '&' and wraps them through DrawUtil.splitByWidth at 25
		// px under the widget width.
		this.descLines = DrawUtil.splitByWidth(sb.toString(), width - 25);
		this.scrollOffset = 0;
	}
	
	private void moveLeft()
	{
		if (this.cursor > 0)
		{
			--this.cursor;
			this.updateDescription();
		}
	}
	
	private void moveRight()
	{
		if (this.cursor < this.skillGrid.length - 1)
		{
			++this.cursor;
			this.updateDescription();
		}
	}
	
	public final int getSlotX()
	{
		return left;
	}
	
	@Override
	public final void onPointer(final int x, final int y)
	{
		// While the tutorial shows, taps are ignored unless UpgradeScreen.upgrading is set.
		if (!UpgradeScreen.upgrading && GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
		{
			return;
		}
		if (this.popup != null && this.popup.visible)
		{
			this.popup.onPointer(x, y);
		}
		else
		{
			int tapped = -1;
			// Hit boxes are 22x22 at the drawn corners of slots 0-5. A tap on the current slot
			// activates it, and a tap on another slot selects it.
			final int[][] slots =
			{
					{ 62, 81 },
					{ 118, 81 },
					{ 174, 81 },
					{ 62, 121 },
					{ 118, 121 },
					{ 174, 121 },
			};
			for (int i = 0; i < slots.length; ++i)
			{
				if (GameData.isInside(x, y, slots[i][0], slots[i][1], 22, 22))
				{
					tapped = i;
				}
			}
			if (this.cursor == tapped)
			{
				this.activateCurrent();
			}
			else if (tapped != -1)
			{
				this.cursor = tapped;
				this.updateDescription();
			}
		}
	}
	
	@Override
	public final void onResult(final int id, final int value, final Object data)
	{
		// Result id 10 opens a ShortMsgStage through SmsDialog; other ids are ignored.
		if (id == 10)
		{
			SmsDialog.getInstance().show(new ShortMsgStage());
		}
	}
	
	/**
	 * Handles learning for slots 6-8 at a cost of rank skill points plus a flat 1000 gold. Its own
	 * popup shows the shortage and requirement messages, while the gold prompt and the success
	 * message go to the outer screen's popup.
	 */
	public final class LearnSkillPanel extends Widget implements ResultListener
	{
		private TextPage popup;
		public Sprite sprite;
		public GameObjectDef skill;
		private int hintTick;
		public int target;
		private int scroll;
		
		public LearnSkillPanel(final EntityTemplate skill)
		{
			this.scroll = 0;
			this.skill = skill;
			this.scroll = 0;
		}
		
		@Override
		public final void paint(final Graphics graphics)
		{
			// When set, the sprite is drawn, stepped one frame and moved by its own offset on each
			// paint.
			if (this.sprite != null)
			{
				this.sprite.paint(graphics, 0, 0);
				this.sprite.advance();
				this.sprite.setPosition(this.sprite.worldX + this.sprite.getOffsetX(), this.sprite.worldY + this.sprite.getOffsetY());
			}
			this.drawHeader();
			this.drawDescription();
			this.drawCoinBar();
			if (this.popup != null && this.popup.visible)
			{
				this.popup.paint(graphics);
			}
			SkillTreeScreen.drawOkButton(graphics);
			SkillTreeScreen.drawBackButton(graphics);
			if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
			{
				GameGlobals.game.tutorial.paint(graphics);
			}
		}
		
		private void tryLearn()
		{
			// Checks run in order: skill points, then gold, then requirement. For example, rank 2
			// with 5 points and 1500 gold leaves 3 points and 500 gold.
			if (this.skill.rank > GameGlobals.game.hero.skillPoints)
			{
				this.popup = new TextPage();
				this.popup.setText("技能点不足");
				return;
			}
			if (1000 > GameGlobals.game.hero.gold)
			{
				final YesNoDialog dialog = new YesNoDialog("金钱不足，是否购买？", SkillTreeScreen.this);
				SkillTreeScreen.this.popup = dialog;
				return;
			}
			if (this.skill.requirement != null && !this.skill.requirement.isMet())
			{
				this.popup = new TextPage();
				this.popup.setText(this.skill.requirement.describe());
				return;
			}
			GameGlobals.game.hero.skillPoints -= this.skill.rank;
			GameGlobals.game.hero.gold -= 1000;
			this.skill.learned = true;
			// Hides this panel so the outer congratulation popup takes over.
			super.visible = false;
			final TextPage popup = new TextPage();
			popup.setText("恭喜您学会技能：" + this.skill.name);
			SkillTreeScreen.this.recountSkills();
			SkillTreeScreen.this.updateDescription();
			SkillTreeScreen.this.popup = popup;
			GameGlobals.game.hero.refreshSkills();
		}
		
		@Override
		public final void onKey(int key)
		{
			if (GameGlobals.game.tutorial != null && GameGlobals.game.tutorial.visible)
			{
				GameGlobals.game.tutorial.onKey(key);
				key = GameGlobals.game.tutorial.pendingKey;
			}
			if (this.popup != null && this.popup.visible)
			{
				this.popup.onKey(key);
				return;
			}
			// Only -5 and -6 learn and -7 closes; number keys do nothing here.
			switch (key)
			{
				case -6:
				case -5:
				{
					this.tryLearn();
					break;
				}
				case -7:
				{
					super.visible = false;
				}
			}
		}
		
		private void drawHeader()
		{
			final Image slotImage = GameGlobals.imageLoader.getImage(57);
			final int offset = 0;
			int top;
			// The header sits at y=79 when a sprite is shown, else at 120.
			if (this.sprite != null)
			{
				top = 79;
			}
			else
			{
				top = 120;
			}
			SkillTreeScreen.this.graphics.drawImage(slotImage, 120 - (offset >> 1), top, 17);
			final Image iconImage = GameGlobals.imageLoader.getImage(54);
			final int iconWidth = iconImage.getWidth() / 9;
			final int iconHeight = iconImage.getHeight();
			DrawUtil.drawImageClipped(SkillTreeScreen.this.graphics, iconImage, 120 - (slotImage.getWidth() >> 1) + 2, top + 2, iconHeight * SkillTreeScreen.this.skillGrid[SkillTreeScreen.this.cursor][0].quality, 0, iconWidth, iconHeight);
			final Image panelImage = GameGlobals.imageLoader.getImage(53);
			SkillTreeScreen.this.graphics.drawImage(panelImage, SkillTreeScreen.this.getSlotX(), 200, 0);
			SkillTreeScreen.this.graphics.setColor(14272096);
			if (this.hintTick != 0)
			{
				GameGlobals.font.drawAligned(SkillTreeScreen.this.graphics, "操作：按" + this.hintTick, 120, 200 - BitmapFont.getLineHeight() * 3, 33);
			}
			GameGlobals.font.drawAligned(SkillTreeScreen.this.graphics, "需要技能点：" + this.skill.rank, SkillTreeScreen.this.getSlotX() + 2, 200 - BitmapFont.getLineHeight(), 36);
			GameGlobals.font.drawAligned(SkillTreeScreen.this.graphics, "需要金钱：1000", SkillTreeScreen.this.getSlotX() + 2, 200, 36);
			SkillTreeScreen.this.graphics.setColor(14272096);
			// Remaining points are drawn in red (16711680) when they are fewer than the rank.
			if (GameGlobals.game.hero.skillPoints >= this.skill.rank)
			{
				SkillTreeScreen.this.graphics.setColor(14272096);
			}
			else
			{
				SkillTreeScreen.this.graphics.setColor(16711680);
			}
			GameGlobals.font.drawAligned(SkillTreeScreen.this.graphics, "剩余技能点：" + GameGlobals.game.hero.skillPoints, SkillTreeScreen.this.getSlotX() + 2, 200 - BitmapFont.getLineHeight() * 2, 36);
		}
		
		private void drawDescription()
		{
			if (SkillTreeScreen.this.descLines == null)
			{
				return;
			}
			SkillTreeScreen.this.graphics.setColor(16045732);
			// Scrolls like the outer description, but shows three centred lines at y=205.
			SkillTreeScreen.this.graphics.setClip(0, 205, 240, BitmapFont.getLineHeight() * 3);
			for (int i = 0; i < SkillTreeScreen.this.descLines.length; ++i)
			{
				GameGlobals.font.drawAligned(SkillTreeScreen.this.graphics, SkillTreeScreen.this.descLines[i], 120, 205 + this.scroll + BitmapFont.getLineHeight() * i, 17);
			}
			SkillTreeScreen.this.graphics.setClip(0, 0, 240, 320);
			if (SkillTreeScreen.this.descLines.length > 3)
			{
				--this.scroll;
				if (this.scroll < -(BitmapFont.getLineHeight() * 3))
				{
					this.scroll = BitmapFont.getLineHeight() * 3;
				}
			}
		}
		
		private void drawCoinBar()
		{
			final Image iconSheet = GameGlobals.imageLoader.getImage(8);
			final Image digitImage = GameGlobals.imageLoader.getImage(47);
			final int[] position =
			{ 70, 245 };
			// Uses the coin cell at column 4, row 4, source (64, 64).
			final int[] iconCell =
			{ 4, 4 };
			final int money = GameGlobals.game.hero.gold;
			DrawUtil.drawImageClipped(SkillTreeScreen.this.graphics, iconSheet, position[0], position[1], iconCell[0] * 16, iconCell[1] * 16, 16, 16);
			DrawUtil.drawDigits(SkillTreeScreen.this.graphics, digitImage, money, position[0] + 22, position[1] + 4, 0);
		}
		
		@Override
		public final void onResult(final int id, final int value, final Object data)
		{
			// Id 4 is ignored; any other result moves the sprite to (target, 135).
			if (id == 4)
			{
				return;
			}
			this.sprite.setPosition(this.target, 135);
		}
	}
}
