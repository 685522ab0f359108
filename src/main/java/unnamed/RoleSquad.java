package unnamed;

import java.io.DataInputStream;

public final class RoleSquad extends Component {
    private int spawnCount;
    private int[] roleIds;
    private int[] x;
    private int[] y;
    private Monster[] superAICoreASData;

    public final void load(DataInputStream superDataInputStream) {
        try {
            byte count = superDataInputStream.readByte();
            this.roleIds = new int[count];
            this.x = new int[count];
            this.y = new int[count];

            for (int i = 0; i < count; ++i) {
                this.roleIds[i] = superDataInputStream.readShort() + 1;
                this.x[i] = superDataInputStream.readShort();
                this.y[i] = superDataInputStream.readShort();
            }

            this.superAICoreASData = new Monster[count];

            for (int i = 0; i < this.roleIds.length; ++i) {
                this.superAICoreASData[i] = new Monster("role" + this.roleIds[i] + ".dat");
            }
        } catch (Exception e) {
        }
    }

    public final void update() {
        for (int i = 0; i < this.roleIds.length; ++i) {
            Monster monster = new Monster("role" + this.roleIds[i] + ".dat");
            monster.level = this.owner.level;
            monster.applyStats();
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
        for (int i = 0; i < this.superAICoreASData.length; ++i) {
            short[] frames = this.superAICoreASData[i].currentSprite.model.layer.imageIds;
            GameGlobals.animations.releaseAnimation(this.superAICoreASData[i].currentSprite.model.layer);
            GameGlobals.imageLoader.releaseImages(frames);
            this.superAICoreASData[i].removeFromWorld();
        }
    }
}
