/*
 * A task goal that tracks a named game variable against a target, optionally within a time limit
 * counted from the current screen's loadStartTime. checkCompleted acts only when the variable has
 * changed since it was last seen. Once the value reaches the target, it sets active and grants
 * rewards. getProgress shows a done text, a not-done text when the target is 1, or the name with
 * the value over the target.
 */
package unnamed;

import java.io.DataInputStream;

public final class TaskGoal extends Task {
    private String counterName;
    private int target;
    private int lastValue;
    private int timeLimit;


    public final void readFrom(DataInputStream s) {
        try {
            super.readFrom(s);

            // Parameters
            counterName = s.readUTF();
            // The target is read as unsigned, 0 to 65535.
            target = s.readShort() & 0xFFFF;
            timeLimit = s.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getProgress() {
        if (active) {
            return "完成";
        } else if (target == 1) {
            return "未完成";
        } else {
            return counterName + GameGlobals.game.variables.get(counterName) + "/" + target;
        }
    }

    public final boolean checkCompleted() {
        if (active) {
            // Already completed.
            return false;
        }

        // The first nonzero value is recorded and checked at once; later calls stop here while the
        // value still equals lastValue.
        if (lastValue == 0 && GameGlobals.game.variables.get(counterName) != 0) {
            lastValue = GameGlobals.game.variables.get(counterName);
        } else if (GameGlobals.game.variables.get(counterName) == lastValue) {
            // No progress made.
            return false;
        }

        if (timeLimit != 0) {
            // Milliseconds since the screen loaded are compared with timeLimit; a limit of 60000
            // fails every check once a minute has passed.
            if (System.currentTimeMillis() - GameGlobals.game.currentScreen.loadStartTime
                    > timeLimit) {
                // Too slow!
                return false;
            }

            if (GameGlobals.game.variables.get(counterName) >= target) {
                lastValue = GameGlobals.game.variables.get(counterName);

                // Activate the objective and the tasks behind it.
                active = true;
                grantRewards();
            }
            return active;
        } else {
            if (GameGlobals.game.variables.get(counterName) >= target) {
                // Activate the objective and the tasks behind it.
                active = true;
                grantRewards();
            }
            return active;
        }
    }
}
