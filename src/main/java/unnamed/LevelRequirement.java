/*
 * A save-slot step whose condition is met when both equipped items in slots 0 and 1 reach a level
 * read from data, or when getCount reports items 1 and 2 above zero. When the condition is met,
 * the step marks itself done and activates again. Once done, its progress text defers to the next
 * slot.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelRequirement extends SaveSlot {

	private int requiredLevel;

	public final void readSlot(DataInputStream in) {
		try {
			super.readSlot(in);
			// Read after the parent's fields, so the data order is the parent's fields first, then
			// one signed byte.
			this.requiredLevel = in.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean meetsLevel() {
		if (GameGlobals.game.hero.equipped[0] == null) {
			return false;
		} else if (GameGlobals.game.hero.equipped[1] == null) {
			return false;
		} else {
			// Both slots must be at or above requiredLevel; either one below fails.
			return GameGlobals.game.hero.equipped[0].getLevel() < this.requiredLevel ? false
					: GameGlobals.game.hero.equipped[1].getLevel() >= this.requiredLevel;
		}
	}

	public final void execute() {
		// The check runs only when activate reports false; on success done is set before activate
		// is called again.
		if (!super.activate()) {
			if (meetsLevel()
					|| GameGlobals.game.hero.inventory.getCount(GameGlobals.items.getItem(2), 3) > 0
							&& GameGlobals.game.hero.inventory.getCount(GameGlobals.items.getItem(1), 3) > 0) {
				this.done = true;
				super.activate();
			} else {
				this.done = false;
			}
		}
	}

	public final String[] getProgressLines() {
		if (this.done && this.nextSlot != null) {
			return this.nextSlot.getProgressLines();
		} else {
			String[] options = new String[1];
			options[0] = new StringBuffer("身上装备需要达到").append(this.requiredLevel).append("等级").toString();
			return options;
		}
	}
}
