/*
 * A quest save slot tied to an NPC by name and to a game variable named by counterKey. The quest
 * is complete once that variable is above zero. execute then marks the slot done, activates it and
 * clears its route entry; while the quest is incomplete, execute blocks the named NPC.
 * Deactivating or clearing resets the variable to 0. Progress text shows the NPC with a done or
 * not-done marker, and defers to the next slot once the quest is complete.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestItem extends SaveSlot {
    public String npcName = "";
    public String counterKey = "";

    public final void deactivateChain() {
        super.deactivateChain();
        // Reset quest stat.
        GameData game = GameGlobals.game;
        // Resetting the counter makes a later execute treat the quest as unfinished again.
        game.variables.set(counterKey, 0);
    }

    public final void reset() {
        GameObject2 unit = GameGlobals.game.objects.getEntity(npcName);
        if (unit != null) {
            // If no entity has that name, nothing is flipped.
            unit.flipped = true;
        }
    }

    public final void readSlot(DataInputStream s) {
        try {
            // Parameters
            super.readSlot(s);

            npcName = s.readUTF();
            counterKey = s.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void execute() {
        if (activate()) {
            return;
        }

        GameData game = GameGlobals.game;

        int value = game.variables.get(counterKey);
        // Any positive value counts as completion; 0 or a negative value leaves the quest open.
        if (value > 0) {
            // The quest is completed.
            done = true;
            activate();

            game.currentScreen.route.clearAt(id);
        } else {
            // The quest is not completed yet.
            GameObject2 unit = GameGlobals.game.objects.getEntity(npcName);
            // The NPC is blocked on every execute while the quest is open, and a missing NPC is
            // skipped.
            if (unit != null) {
                unit.blocked = true;
            }

            done = false;
        }
    }

    public final void clearNext() {
        super.clearNext();

        // Clear quest value.
        GameData game = GameGlobals.game;
        game.variables.set(counterKey, 0);
    }

    public final String[] getProgressLines() {
        String[] options = new String[1];

        GameData game = GameGlobals.game;

        int value = game.variables.get(counterKey);
        // A completed quest with a following slot shows that slot's progress instead of its own.
        if (value > 0) {
            // Completed.
            if (nextSlot != null) {
                return nextSlot.getProgressLines();
            }

            options[0] = npcName + "(完成/完成)";
            return options;
        }

        // Uncompleted.
        options[0] = npcName + "(未完成/完成)";
        return options;
    }
}
