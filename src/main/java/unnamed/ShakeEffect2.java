/*
 * A timed effect object that reads amplitude, duration and chance from data and copies itself on a
 * chance roll. On its first tick it sets the target's layer to minus the amplitude. It draws an
 * animation over the target until its tick count runs out.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ShakeEffect2 extends GameObject {

	private int amplitude;
	private int frames;

	public ShakeEffect2() {
		this.kind = 2;
	}

	/**
	 * Gives a copy the same amplitude and duration; chance and frames start at their defaults.
	 */
	private ShakeEffect2(int amplitude, int width) {
		this.kind = 2;
		this.amplitude = amplitude;
		this.duration = width;
	}

	public final void readFrom(DataInputStream in) {
		try {
			this.amplitude = in.readShort();
			this.duration = in.readShort();
			this.chance = in.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void tick(GameObject2 target) {
		if (this.frames == 0) {
			target.layer = -this.amplitude;
		}

		this.frames++;
		// duration counts in hundreds per tick, so duration 500 ends the effect on the fifth tick.
		if (frames * 100 >= this.duration) {
			this.active = false;
		}
	}

	public final GameObject copy() {
		// A copy is made only when chance is at least the random value; otherwise null is
		// returned.
		return this.chance >= GameGlobals.game.nextRandom(0, 100) ? new ShakeEffect2(this.amplitude, this.duration) : null;
	}

	public final void draw(Graphics g, GameObject2 target) {
		if (!this.active) {
			return;
		}

		// The screen position is the target's world position minus the camera offset.
		GameGlobals.game.currentScreen.statusAnims[1].drawAt(g, target.x - GameGlobals.game.currentScreen.cameraX,
				target.y - GameGlobals.game.currentScreen.cameraY);
	}

}
