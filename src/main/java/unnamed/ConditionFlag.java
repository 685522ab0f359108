package unnamed;

import java.io.IOException;

public final class ConditionFlag implements Savable {
    public int value = 0;

    public final void load(ByteReader reader) throws IOException {
        value = reader.readShort();
    }

    public final int getValue() {
        return GameGlobals.game.hero.isFlagSet(value) ? 1 : 0;
    }
}
