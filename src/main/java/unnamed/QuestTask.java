/*
 * A travel task. Each execute compares the current screen's stage with the stored stage id. On
 * arrival it marks the task done and clears this task's id from the screen's route. Once the task
 * is done, its progress text is taken from the next slot.
 */
package unnamed;

import java.io.DataInputStream;

// 移动到某处的任务：到达指定的地点（关卡）
public final class QuestTask extends SaveSlot {
    private int stageId;

    public final void readSlot(DataInputStream s) {
        try {
            super.readSlot(s);

            stageId = s.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void execute() {
        // When activate() reports true, the rest of this tick is skipped.
        if (activate()) {
            return;
        }

        if (GameGlobals.game.currentScreen.stageId == stageId) {
            // Arrived.
            done = true;
            activate();

            GameGlobals.game.currentScreen.route.clearAt(id);
        } else {
            done = false;
        }
    }

    public final String[] getProgressLines() {
        if (done && nextSlot != null) {
            return nextSlot.getProgressLines();
        }

        String[] options = new String[1];
        if (done) {
            options[0] = "到达" + GameData.getLocationName(stageId) + "(完成/完成)";
        } else {
            options[0] = "到达" + GameData.getLocationName(stageId) + "(未完成/完成)";
        }
        return options;
    }
}
