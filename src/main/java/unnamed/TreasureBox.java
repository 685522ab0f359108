package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;

public final class TreasureBox extends Monster {
    public Behavior closedBehavior;
    public Behavior openBehavior;
    private boolean opening;

    public TreasureBox() {
        this.visible = false;
        this.speed = 8;
    }

    public TreasureBox(String path) {
        super(path);
        this.visible = false;
        this.loadFrom(path);
        this.step = 1;
        this.speed = 8;
    }

    public final void onDespawn() {
        this.opening = true;
        GameGlobals.game.config.setValue("宝箱状态", 0);
    }

    public final void refreshPosition() {
        if (this.sprite == null) {
            return;
        }
        this.sprite.alwaysDraw = true;
        this.world.animator.add(this.sprite);
        this.sprite.setPosition(this.x, this.y);
        this.world.animator.remove(this.sprite);
    }

    public final void tick() {
        this.refreshPosition();
        if (!this.paused) {
            this.animate();
        }

        Connection connection = SmsDialog.getInstance().cost.getConnection();
        int used = SaveData.getInstance().used;
        int limit = SaveData.getInstance().limit;
        if (connection == null && GameGlobals.game.player.mode != 0 && (limit == 0 || limit != 0 && used < limit)) {
            GameGlobals.game.currentMap = null;
        }
    }

    public final void onSpawn() {
        if (!this.opening) {
            return;
        }
        if (GameGlobals.game.config.getValue("宝箱状态") == 2) {
            GameGlobals.game.objects.removeEntity(this.entityName);
            GameGlobals.game.animator.add(this.sprite);
        } else {
            if (this.level != 7 && GameGlobals.game.config.getValue("宝箱状态") == 1) {
                this.setAnim(7);
            }
            this.opening = false;
        }
    }

    public final int getKind() {
        return 0;
    }

    public final Script getFrame(int index) {
        if (this.level == 2) {
            return this.scripts[index];
        }
        return this.scripts[1];
    }

    public final void save(DataOutputStream stream) {
        try {
            stream.writeShort(8);
            stream.writeUTF(this.filePath);
            stream.writeByte(this.scripts.length);

            for (int i = 0; i < this.scripts.length; ++i) {
                if (this.scripts[i] != null) {
                    stream.writeUTF(this.scripts[i].path);
                } else {
                    stream.writeUTF("");
                }
            }

            stream.writeUTF(this.entityName);
            stream.writeShort(this.x);
            stream.writeShort(this.y);
            stream.writeByte(this.level);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void load(DataInputStream stream) {
        try {
            this.filePath = stream.readUTF();
            this.loadFrom(this.filePath);
            String scriptPath;
            this.scripts = new Script[stream.readByte()];

            for (int i = 0; i < this.scripts.length; ++i) {
                if ((scriptPath = stream.readUTF()).length() > 0) {
                    this.scripts[i] = new Script(scriptPath);
                }
            }

            this.entityName = stream.readUTF();
            this.x = stream.readShort();
            this.y = stream.readShort();
            this.setAnim(stream.readByte());
            this.setPosition(this.x, this.y);
            this.step = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setAnim(int level) {
        if (this.level == level && this.currentBehavior != null) {
            return;
        }
        this.counter = 0;
        this.level = level;
        switch (level) {
            case 2:
                this.currentBehavior = this.closedBehavior;
                break;
            case 7:
                this.currentBehavior = this.openBehavior;
        }

        this.syncSprite();
    }

    public final void loadFrom(String filePath) {
        this.filePath = filePath;

        try {
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            DataInputStream stream = ObjectManager.resources.openResource(fileName);
            this.speed = stream.readShort();
            this.closedBehavior = Behavior.readBehavior(stream);
            this.openBehavior = Behavior.readBehavior(stream);
            this.setDirection(0);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
