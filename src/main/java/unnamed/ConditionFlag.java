/*
 * Loads a quest id from a ByteReader and reports 1 when the hero has finished that quest,
 * otherwise 0.
 */
package unnamed;

import java.io.IOException;

public final class ConditionFlag implements Savable {
    public int flagId = 0;

    public final void load(ByteReader reader) throws IOException {
        flagId = reader.readShort();
    }

    public final int getValue() {
        return GameGlobals.game.hero.isQuestDone(flagId) ? 1 : 0;
    }
}
