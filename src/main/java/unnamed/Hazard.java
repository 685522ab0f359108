/*
 * Timed effect of kind 4. Each active tick sets the hero's hazard animation and flag, and on drain
 * ticks moves a share of the target's max HP to the first boss, capped at its max HP. When the
 * tick budget runs out it deactivates, which also stops draw.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Hazard extends GameObject {

	private int hazardPower;
	private int hazardTicks;

	@Override
	public final GameObject copy() {
		// Spawns only when chance is at least a roll from nextRandom(0, 100); otherwise no copy.
		if (this.chance >= GameGlobals.game.nextRandom(0, 100)) {
			return new Hazard(this.duration, this.hazardPower);
		} else {
			return null;
		}
	}

	@Override
	public final void readFrom(DataInputStream dis) {
		try {
			this.duration = dis.readShort();
			this.hazardPower = dis.readShort();
			chance = dis.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public final void tick(final GameObject2 target) {
		// For example, duration 500 allows ticks 0 to 4, and the fifth call ends it.
		if (hazardTicks * 100 >= this.duration) {
			GameGlobals.game.hero.inHazard = false;
			this.active = false;

			return;
		}

		GameGlobals.game.hero.setAnim(2);
		GameGlobals.game.hero.inHazard = true;

		// Holds for ticks 0–3, 8–11 and so on, so drain comes in blocks of four; e.g. power 20 on
		// maxHp 300 takes 30, and the boss gains 20 × its own maxHp / 200.
		if ((hazardTicks & 4) == 0) {
			int drain = this.hazardPower * target.maxHp / 200;
			target.hp -= drain;
			target.enqueueDamage(drain);
			GameGlobals.game.currentScreen.bosses[0].hp += this.hazardPower * GameGlobals.game.currentScreen.bosses[0].maxHp / 200;

			if (GameGlobals.game.currentScreen.bosses[0].hp >= GameGlobals.game.currentScreen.bosses[0].maxHp) {
				GameGlobals.game.currentScreen.bosses[0].hp = GameGlobals.game.currentScreen.bosses[0].maxHp;
			}
		}

		hazardTicks++;

	}
	

	@Override
	public final void draw(Graphics g, GameObject2 target) {
		if (!this.active) {
			return;
		}

		GameGlobals.game.currentScreen.effectAnim.drawAt(g, target.x - GameGlobals.game.currentScreen.cameraX,
				target.y - GameGlobals.game.currentScreen.cameraY);

		GameGlobals.game.currentScreen.effectAnim.advance();

	}

	private Hazard(int width, int hazardPower) {
		this.kind = 4;
		this.duration = width;
		this.hazardPower = hazardPower;
	}

	public Hazard() {
		this.kind = 4;
	}
}
