/*
 * Yields 1 once the hero's level reaches a threshold loaded as an int, otherwise 0; with a
 * threshold of 10, level 10 gives 1.
 */
package unnamed;

import java.io.IOException;

public final class LevelCondition implements Savable {
    private int threshold;

    public final void load(ByteReader dis) throws IOException {
        this.threshold = dis.readInt();
    }

    public final int getValue() {
        if (GameGlobals.game.hero.level >= this.threshold) {
            return 1;
        } else {
            return 0;
        }
    }
}
