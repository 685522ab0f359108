package unnamed;

import java.io.DataInputStream;

/**
 * 随机出怪
 * 
 * 
 */
public final class RoleLoader extends Component {

	private MovingUnit[] roles;
	private short[] levels;
	private short[] thresholds;

	public final void load(DataInputStream dataInputStream) {
		try {
			this.roles = new MovingUnit[dataInputStream.readByte()];
			this.levels = new short[this.roles.length];
			this.thresholds = new short[this.roles.length];
			for (int i = 0; i < this.roles.length; i++) {
				int roleIndex = dataInputStream.readShort() + 1;
				this.roles[i] = new MovingUnit("/role/role" + roleIndex + ".dat");
				this.levels[i] = dataInputStream.readShort();
				this.thresholds[i] = dataInputStream.readShort();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public final void update() {
		ScatterSpawn scatterSpawn;
		(scatterSpawn = new ScatterSpawn(this.roles, this.levels, this.thresholds)).view = this.owner;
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
