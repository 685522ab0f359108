/*
 * A condition that reads nothing from its stream and always reports itself ready.
 */
package unnamed;

import java.io.DataInputStream;

public final class AlwaysCondition extends Condition {

    public final void readFrom(DataInputStream s) {
        // Nothing to do.
    }

    public final boolean isReady() {
        // Always ready.
        return true;
    }
}
