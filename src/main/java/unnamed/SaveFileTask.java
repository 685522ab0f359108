package unnamed;

import java.io.DataInputStream;

public final class SaveFileTask extends Condition {

    public final void readFrom(DataInputStream in) {
    }

    public final boolean isReady() {
        if (!(parent.animator2 != null && !parent.animator2.isFinished() || parent.pendingTask != null)) {
            return true;
        }
        return false;
    }
}
