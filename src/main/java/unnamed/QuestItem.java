package unnamed;

import java.io.DataInputStream;

public final class QuestItem extends SaveSlot {
    public String questName = "";
    public String questKey = "";

    public final void deactivateChain() {
        super.deactivateChain();
        // Reset quest stat.
        GameData game = Main.game;
        game.stats.setStat(questKey, 0);
    }

    public final void reset() {
        Unit unit = Main.game.menu.findUnit(questName);
        if (unit != null) {
            unit.flipped = true;
        }
    }

    public final void readSlot(DataInputStream s) {
        try {
            // Parameters
            super.readSlot(s);

            questName = s.readUTF();
            questKey = s.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void execute() {
        if (activate()) {
            return;
        }

        GameData game = Main.game;

        int value = game.stats.getStat(questKey);
        if (value > 0) {
            // The quest is completed.
            used = true;
            activate();

            game.currentScreen.actionQueue.enqueue(slot);
        } else {
            // The quest is not completed yet.
            Unit unit = Main.game.menu.findUnit(questName);
            if (unit != null) {
                unit.blocked = true;
            }

            used = false;
        }
    }

    public final void clearNext() {
        super.clearNext();

        // Clear quest value.
        GameData game = Main.game;
        game.stats.setStat(questKey, 0);
    }

    public final String[] getOptions() {
        String[] options = new String[1];

        GameData game = Main.game;

        int value = game.stats.getStat(questKey);
        if (value > 0) {
            // Completed.
            if (nextSlot != null) {
                return nextSlot.getOptions();
            }

            options[0] = questName + "(完成/完成)";
            return options;
        }

        // Uncompleted.
        options[0] = questName + "(未完成/完成)";
        return options;
    }
}
