package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ShakeEffect2 extends GameObject {

	private int amplitude;
	private int frames;

	public ShakeEffect2() {
		this.index = 2;
	}

	private ShakeEffect2(int amplitude, int width) {
		this.index = 2;
		this.amplitude = amplitude;
		this.width = width;
	}

	public final void readFrom(DataInputStream in) {
		try {
			this.amplitude = in.readShort();
			this.width = in.readShort();
			this.height = in.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onEnter(GameObject2 col) {
		if (this.frames == 0) {
			col.layer = -this.amplitude;
		}

		this.frames++;
		if (frames * 100 >= this.width) {
			this.visible = false;
		}
	}

	public final GameObject copy() {
		return this.height >= GameGlobals.game.nextRandom(0, 100) ? new ShakeEffect2(this.amplitude, this.width) : null;
	}

	public final void draw(Graphics g, GameObject2 col) {
		if (!this.visible) {
			return;
		}

		GameGlobals.game.currentScreen.menuAnims[1].drawAt(g, col.x - GameGlobals.game.currentScreen.cameraX,
				col.y - GameGlobals.game.currentScreen.cameraY);
	}

}
