/*
 * Component that reads role models with per-role offsets, then on each update hands its owner view
 * a new scatter-spawn task built from them; reset frees their animations and images. load must run
 * first, as update and reset read the arrays it fills.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 随机出怪
 * 
 * 
 */
public final class RoleLoader extends Component {

	private MovingUnit[] roles;
	private short[] offsetX;
	private short[] offsetY;

	public final void load(DataInputStream dataInputStream) {
		try {
			this.roles = new MovingUnit[dataInputStream.readByte()];
			this.offsetX = new short[this.roles.length];
			this.offsetY = new short[this.roles.length];
			for (int i = 0; i < this.roles.length; i++) {
				// Stored indices are zero-based while file names start at 1, so 0 loads
				// /role/role1.dat.
				int roleIndex = dataInputStream.readShort() + 1;
				this.roles[i] = new MovingUnit("/role/role" + roleIndex + ".dat");
				this.offsetX[i] = dataInputStream.readShort();
				this.offsetY[i] = dataInputStream.readShort();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public final void update() {
		ScatterSpawn scatterSpawn;
		(scatterSpawn = new ScatterSpawn(this.roles, this.offsetX, this.offsetY)).view = this.owner;
		this.owner.pendingTask = scatterSpawn;
	}

	@Override
	public final void reset() {
		for (int i = 0; i < this.roles.length; i++) {
			short[] frames = this.roles[i].currentSprite.model.layer.imageIds;
			GameGlobals.animations.releaseAnimation(this.roles[i].currentSprite.model.layer);
			GameGlobals.imageLoader.releaseImages(frames);
		}
	}
}
