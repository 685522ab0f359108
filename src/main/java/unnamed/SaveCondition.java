package unnamed;

import java.io.DataInputStream;

/**
 * A condition that holds when at most one menu screen is open,
 * the loaded flag is set and saving is available.
 */
public final class SaveCondition extends Condition {

    private boolean saveEnabled;

    public final void readFrom(DataInputStream stream) {
        try {
            saveEnabled = stream.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isReady() {
        // More than one entry in the enemies list fails the check before either flag is read.
        if (GameGlobals.game.objects.enemies.size() > 1) {
            return false;
        }
        if (saveEnabled && GameGlobals.game.hero.isSaveAvailable()) {
            return true;
        }
        return false;
    }
}
