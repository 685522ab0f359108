package unnamed;

import java.io.DataInputStream;

public final class SaveFileTask extends Condition {

    public final void readFrom(DataInputStream in) {
    }

    public final boolean isReady() {
        if (!parent.isBusy()) {
            return true;
        }
        return false;
    }
}
