package unnamed;

import java.io.DataInputStream;

public final class TaskGoal extends Task {
    private String name2;
    private int target;
    private int lastValue;
    private int timeLimit;


    public final void readFrom(DataInputStream s) {
        try {
            super.readFrom(s);

            // Parameters
            name2 = s.readUTF();
            target = s.readShort() & 0xFFFF;
            timeLimit = s.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getKind() {
        if (active) {
            return "完成";
        } else if (target == 1) {
            return "未完成";
        } else {
            return name2 + GameGlobals.game.variables.get(name2) + "/" + target;
        }
    }

    public final boolean isActive() {
        if (active) {
            // Already completed.
            return false;
        }

        if (lastValue == 0 && GameGlobals.game.variables.get(name2) != 0) {
            lastValue = GameGlobals.game.variables.get(name2);
        } else if (GameGlobals.game.variables.get(name2) == lastValue) {
            // No progress made.
            return false;
        }

        if (timeLimit != 0) {
            if (System.currentTimeMillis() - GameGlobals.game.currentScreen.loadStartTime
                    > timeLimit) {
                // Too slow!
                return false;
            }

            if (GameGlobals.game.variables.get(name2) >= target) {
                lastValue = GameGlobals.game.variables.get(name2);

                // Activate the objective and the tasks behind it.
                active = true;
                updateChildren();
            }
            return active;
        } else {
            if (GameGlobals.game.variables.get(name2) >= target) {
                // Activate the objective and the tasks behind it.
                active = true;
                updateChildren();
            }
            return active;
        }
    }
}
