package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Hazard extends GameObject {

	private int hazardPower;
	private int hazardTicks;

	@Override
	public final GameObject copy() {
		if (this.height >= GameGlobals.game.nextRandom(0, 100)) {
			return new Hazard(this.width, this.hazardPower);
		} else {
			return null;
		}
	}

	@Override
	public final void readFrom(DataInputStream dis) {
		try {
			this.width = dis.readShort();
			this.hazardPower = dis.readShort();
			height = dis.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public final void onEnter(final GameObject2 runner) {
		if (hazardTicks * 100 >= this.width) {
			GameGlobals.game.config.inHazard = false;
			this.visible = false;

			return;
		}

		GameGlobals.game.config.setAnim(2);
		GameGlobals.game.config.inHazard = true;

		if ((hazardTicks & 4) == 0) {
			int drain = this.hazardPower * runner.maxHp / 200;
			runner.hp -= drain;
			runner.enqueueAnim(drain);
			GameGlobals.game.currentScreen.heroes[0].hp += this.hazardPower * GameGlobals.game.currentScreen.heroes[0].maxHp / 200;

			if (GameGlobals.game.currentScreen.heroes[0].hp >= GameGlobals.game.currentScreen.heroes[0].maxHp) {
				GameGlobals.game.currentScreen.heroes[0].hp = GameGlobals.game.currentScreen.heroes[0].maxHp;
			}
		}

		hazardTicks++;

	}
	

	@Override
	public final void draw(Graphics g, GameObject2 runner) {
		if (!this.visible) {
			return;
		}

		GameGlobals.game.currentScreen.effectAnim.drawAt(g, runner.x - GameGlobals.game.currentScreen.cameraX,
				runner.y - GameGlobals.game.currentScreen.cameraY);

		GameGlobals.game.currentScreen.effectAnim.advance();

	}

	private Hazard(int width, int hazardPower) {
		this.index = 4;
		this.width = width;
		this.hazardPower = hazardPower;
	}

	public Hazard() {
		this.index = 4;
	}
}
