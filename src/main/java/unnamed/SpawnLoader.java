package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 精灵加载/生成器
 * 用于加载精灵并存入特定位置
 *
 * 坐标*地图的单元格大小：x取格子中心，y取格子底边
 */
public final class SpawnLoader {
    public Animation[] objects = null;
    public byte[] flags = null;
    public int[][] positions = null;
    public TileMap map = null;

    public SpawnLoader(TileMap layer) {
        map = layer;
    }

    public final void readFrom(DataInputStream stream)
            throws IOException {
        short count = stream.readShort();
        objects = new Animation[count];
        flags = new byte[count];
        positions = new int[count][2];
        for (int i = 0; i < count; i++) {
            short id = stream.readShort();
            short type = stream.readShort();
            this.objects[i] = GameGlobals.animations.createAnimation(id, type);
            int col = stream.read() & 255;
            int row = stream.read() & 255;
            final int x = col * map.tileSize + map.tileSize / 2;
            final int targetY = (row + 1) * map.tileSize;
            this.positions[i][0] = x;
            this.positions[i][1] = targetY;
            this.flags[i] = stream.readByte();
        }
    }

    /**
     * 精灵生成 / spawn sprites at their tiles by layer
     */
    public final void spawnAll() {
        final GameData instance = GameGlobals.game;
        final PaintUnitList list = instance.mainSprite;
        final PaintUnitList bottomList = instance.overlaySprite;
        final Vector otherList = instance.messages;
        for (int i = 0; i < this.objects.length; i++) {
            final Sprite actor = new Sprite(this.objects[i]);
            actor.setPosition(this.positions[i][0], this.positions[i][1]);
            switch (this.flags[i]) {
                case 0:
                    list.addUnit(actor);
                    break;
                case 1:
                    bottomList.addUnit(actor);
                    break;
                case 2:
                    otherList.addElement(actor);
            }
        }
    }
}
