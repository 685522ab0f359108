package unnamed;

import java.io.IOException;

public final class ConditionFlag implements Savable {
    public int value = 0;

    public final void load(ByteReader reader) throws IOException {
        value = reader.readShort();
    }

    public final int getValue() {
        GameData game = GameGlobals.game;
        Config config = game.config;
        boolean flag = config.isFlagSet(value);
        return flag ? 1 : 0;
    }
}
