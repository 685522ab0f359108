/*
 * A scene object of type 3. loadFrom reads its sprite set from a resource file named by a path,
 * and saves record that path together with the object's name, position and direction.
 * refreshSkills writes a short 3 followed by the fields that load reads back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

// 场景静态物件（类型 3）：脚本的标记指令放置，随地图状态存档
public final class Marker extends GameObject2 {

    public Marker() {
        this.typeId = 3;
        this.enemy = false;
    }

    public Marker(String file) {
        super(file);
        this.typeId = 3;
        this.enemy = false;
        this.loadFrom(file);
    }

    public final int rollDamage() {
        return 0;
    }

    /**
     * Resets the frame and syncs the sprite, so the new animation starts from its first frame.
     */
    public final void setAnim(int anim) {
        this.state = anim;
        this.frame = 0;
        this.syncSprite();
    }

    public final void refreshSkills(DataOutputStream stream) {
        try {
            // load reads from the label onward. The leading type short is not read there.
            stream.writeShort(3);
            stream.writeUTF(this.label);
            stream.writeUTF(this.name);
            stream.writeShort(this.x);
            stream.writeShort(this.y);
            stream.writeByte(this.direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void load(DataInputStream stream) {
        try {
            this.loadFrom(stream.readUTF());
            this.name = stream.readUTF();
            this.x = stream.readShort();
            this.y = stream.readShort();
            // Direction is set before setPosition, and the position comes from the x and y just
            // read.
            this.setDirection(stream.readByte());
            this.setPosition(this.x, this.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 物件文件：short 类型(3)，UTF 名称(忽略)，精灵组
    private void loadFrom(String file) {
        // The full path is kept as the label so a save can record it. Only the part after the last
        // '/' is opened, so "a/b/c" opens "c".
        this.label = file;
        try {
            DataInputStream stream = ObjectManager.openResource(file.substring(file.lastIndexOf('/') + 1));
            stream.readShort();
            stream.readUTF();
            this.spriteSet = Behavior.readBehavior(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
