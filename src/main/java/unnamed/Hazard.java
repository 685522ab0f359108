package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Hazard extends GameObject {

	private int hazardPower;
	private int hazardTicks;

	@Override
	public final GameObject copy() {
		if (this.height >= GameGlobals.game.random(0, 100)) {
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
			GameGlobals.game.player.inHazard = false;
			this.visible = false;

			return;
		}

		GameGlobals.game.player.setAnim(2);
		GameGlobals.game.player.inHazard = true;

		if ((hazardTicks & 4) == 0) {
			int drain = this.hazardPower * runner.height / 200;
			runner.dirIndex -= drain;
			runner.enqueue(drain);
			GameGlobals.game.world.party[0].dirIndex += this.hazardPower * GameGlobals.game.world.party[0].height / 200;

			if (GameGlobals.game.world.party[0].dirIndex >= GameGlobals.game.world.party[0].height) {
				GameGlobals.game.world.party[0].dirIndex = GameGlobals.game.world.party[0].height;
			}
		}

		hazardTicks++;

	}
	

	@Override
	public final void draw(Graphics g, GameObject2 runner) {
		if (!this.visible) {
			return;
		}

		GameGlobals.game.world.effectSprite.paintAt(g, runner.x - GameGlobals.game.world.offsetX,
				runner.y - GameGlobals.game.world.offsetY);

		GameGlobals.game.world.effectSprite.nextFrame();

	}

	private Hazard(int width, int hazardPower) {
		this.typeId = 4;
		this.width = width;
		this.hazardPower = hazardPower;
	}

	public Hazard() {
		this.typeId = 4;
	}
}
