/*
 * A condition that reads no data and is ready only when its owner has no unfinished action queue
 * and no pending task.
 */
package unnamed;

import java.io.DataInputStream;

public final class SaveFileTask extends Condition {

    public final void readFrom(DataInputStream in) {
    }

    public final boolean isReady() {
        if (!(owner.actionQueue != null && !owner.actionQueue.isFinished() || owner.pendingTask != null)) {
            return true;
        }
        return false;
    }
}
