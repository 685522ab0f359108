/*
 * Spawns a group of role monsters at fixed offsets around the owner. load reads the role ids and
 * offsets and preloads one Monster per role. update adds a fresh copy of each role to the world,
 * and reset releases the preloaded monsters' animation and images.
 */
package unnamed;

import java.io.DataInputStream;

public final class RoleSquad extends Component {
    private int spawnCount;
    private int[] roleIds;
    private int[] x;
    private int[] y;
    private Monster[] preloaded;

    public final void load(DataInputStream stream) {
        try {
            byte count = stream.readByte();
            this.roleIds = new int[count];
            this.x = new int[count];
            this.y = new int[count];

            for (int i = 0; i < count; ++i) {
                // Stored ids are one below the role file number, so a stored 4 loads role5.dat.
                this.roleIds[i] = stream.readShort() + 1;
                this.x[i] = stream.readShort();
                this.y[i] = stream.readShort();
            }

            this.preloaded = new Monster[count];

            for (int i = 0; i < this.roleIds.length; ++i) {
                this.preloaded[i] = new Monster("role" + this.roleIds[i] + ".dat");
            }
        } catch (Exception e) {
        }
    }

    public final void update() {
        for (int i = 0; i < this.roleIds.length; ++i) {
            Monster monster = new Monster("role" + this.roleIds[i] + ".dat");
            monster.level = this.owner.level;
            monster.applyStats();
            // A random number plus the running spawnCount gives each clone a distinct name across
            // calls.
            monster.setName(GameGlobals.game.nextRandom(0, 1000000) + "分身" + this.spawnCount);
            monster.setPosition(this.owner.x + this.x[i], this.owner.y + this.y[i]);
            monster.spawnX = (short) (this.owner.x + this.x[i]);
            monster.spawnY = (short) (this.owner.y + this.y[i]);
            monster.active = true;
            GameGlobals.game.objects.addEntity(monster);
            ++this.spawnCount;
        }

    }

    public final void reset() {
        for (int i = 0; i < this.preloaded.length; ++i) {
            // The image ids are read before the animation is released, then freed along with it.
            short[] frames = this.preloaded[i].currentSprite.model.layer.imageIds;
            GameGlobals.animations.releaseAnimation(this.preloaded[i].currentSprite.model.layer);
            GameGlobals.imageLoader.releaseImages(frames);
            this.preloaded[i].removeFromWorld();
        }
    }
}
