/*
 * A non-enemy chest monster with two looks: state 2 shows closedBehavior and state 7 shows
 * openBehavior, both read from its definition file. Opening works as a handshake through a game
 * variable. startOpening sets it to 0 and raises the opening flag, and finishOpening later reads
 * it to switch to the open look or remove the chest. refreshSkills writes the saved state, and
 * load(DataInputStream) reads the same fields back after the leading short.
 */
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
        this.enemy = false;
        this.typeId = 8;
    }

    public TreasureBox(String path) {
        super(path);
        this.visible = false;
        this.load(path);
        this.level = 1;
        this.enemy = false;
        this.typeId = 8;
    }

    public final void startOpening() {
        this.opening = true;
        GameGlobals.game.variables.set("宝箱状态", 0);
    }

    /**
     * The sprite is taken out of the world's sprite list and put back, so it is placed again at
     * the new position. alwaysDraw is set on every call.
     */
    public final void refreshPosition() {
        if (this.currentSprite == null) {
            return;
        }
        this.currentSprite.alwaysDraw = true;
        this.world.mainSprites.removeUnit(this.currentSprite);
        this.currentSprite.setPosition(this.x, this.y);
        this.world.mainSprites.addUnit(this.currentSprite);
    }

    public final void tick() {
        this.refreshPosition();
        if (!this.locked) {
            this.animate();
        }

        Connection connection = SmsDialog.getInstance().cost.getConnection();
        int used = SaveData.getInstance().used;
        int limit = SaveData.getInstance().limit;
        // Clears the game's hero when no connection object exists, the current screen has counted
        // network failures, and the limit is either zero or not yet reached by used.
        if (connection == null && GameGlobals.game.currentScreen.networkFailCount != 0 && (limit == 0 || limit != 0 && used < limit)) {
            GameGlobals.game.hero = null;
        }
    }

    public final void finishOpening() {
        if (!this.opening) {
            return;
        }
        // A value of 2 removes the chest and its sprite but leaves opening set. A value of 1
        // switches to the open look, and any other value just ends the wait.
        if (GameGlobals.game.variables.get("宝箱状态") == 2) {
            GameGlobals.game.objects.removeEntity(this.name);
            GameGlobals.game.mainSprites.removeUnit(this.currentSprite);
        } else {
            if (this.state != 7 && GameGlobals.game.variables.get("宝箱状态") == 1) {
                this.setAnim(7);
            }
            this.opening = false;
        }
    }

    public final int rollDamage() {
        return 0;
    }

    public final Script getScript(int index) {
        // Only the closed state uses the requested script; every other state runs script 1.
        if (this.state == 2) {
            return this.scripts[index];
        }
        return this.scripts[1];
    }

    public final void refreshSkills(DataOutputStream stream) {
        try {
            stream.writeShort(8);
            stream.writeUTF(this.label);
            stream.writeByte(this.scripts.length);

            for (int i = 0; i < this.scripts.length; ++i) {
                if (this.scripts[i] != null) {
                    stream.writeUTF(this.scripts[i].path);
                } else {
                    // A null script is saved as an empty path, which load turns back into null.
                    stream.writeUTF("");
                }
            }

            stream.writeUTF(this.name);
            stream.writeShort(this.x);
            stream.writeShort(this.y);
            stream.writeByte(this.state);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void load(DataInputStream stream) {
        try {
            this.label = stream.readUTF();
            this.load(this.label);
            String scriptPath;
            this.scripts = new Script[stream.readByte()];

            for (int i = 0; i < this.scripts.length; ++i) {
                if ((scriptPath = stream.readUTF()).length() > 0) {
                    this.scripts[i] = new Script(scriptPath);
                }
            }

            this.name = stream.readUTF();
            this.x = stream.readShort();
            this.y = stream.readShort();
            this.setAnim(stream.readByte());
            this.setPosition(this.x, this.y);
            this.level = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setAnim(int state) {
        // A repeat of the same state is ignored once a sprite set exists. States other than 2 and
        // 7 keep the current sprite set but still reset the frame and resync.
        if (this.state == state && this.spriteSet != null) {
            return;
        }
        this.frame = 0;
        this.state = state;
        switch (state) {
            case 2:
                this.spriteSet = this.closedBehavior;
                break;
            case 7:
                this.spriteSet = this.openBehavior;
        }

        this.syncSprite();
    }

    public final void load(String filePath) {
        this.label = filePath;

        try {
            // Only the part after the last slash is used as the resource name, so a/b/box.dat
            // opens box.dat.
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            DataInputStream stream = ObjectManager.resources.openStream(fileName);
            this.typeId = stream.readShort();
            this.closedBehavior = Behavior.readBehavior(stream);
            this.openBehavior = Behavior.readBehavior(stream);
            this.setDirection(0);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
