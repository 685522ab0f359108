/*
 * Compares the owner's HP with a percentage of max HP: ready when below it, or, with invert set,
 * when at or above it. Threshold 30 with max HP 200 gives a cutoff of 60, using integer division.
 */
package unnamed;

import java.io.DataInputStream;

public final class PercentCondition extends Condition {
    private int threshold;
    private boolean invert;

    public final void readFrom(DataInputStream s) {
        try {
            threshold = s.readShort();
            invert = s.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isReady() {
        if (invert) {
            if (owner.getHp() >= threshold * owner.getMaxHp() / 100) {
                return true;
            } else {
                return false;
            }
        } else {
            if (owner.getHp() < threshold * owner.getMaxHp() / 100) {
                return true;
            } else {
                return false;
            }
        }
    }
}
