/*
 * Abstract base for behaviors that are built from a stream. Each subclass parses its own data in
 * read, then maps a direction and frame to a sprite. readBehavior picks the subclass from a
 * leading type byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Behavior {
    public int id = 0;

    public abstract void read(DataInputStream stream) throws IOException;

    public abstract void apply(Sprite sprite, int direction, int frame);

    public abstract Sprite resolve(int direction, int frame);

    public abstract int getValue(int direction);

    public boolean isEnabled() {
        return true;
    }

    public static Behavior readBehavior(DataInputStream stream) throws IOException {
        int type = stream.readByte();
        Behavior behavior = null;
        // A negative type byte marks an absent behavior, so nothing more is read from the stream.
        if (type < 0) {
            return null;
        }
        switch (type) {
            case 0:
                behavior = new MapData();
                break;
            case 1:
                behavior = new MapLayer();
        }

        behavior.read(stream);
        return behavior;
    }

    public static AnimationManager getAnimations() {
        return GameGlobals.animations;
    }
}
