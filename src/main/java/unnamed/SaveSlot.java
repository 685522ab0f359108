/*
 * Base for chainable task entries, each holding a done flag, an id, text and an optional nextSlot
 * made by TaskFactory. readSlot loads the definition and reads the successor first. write and
 * readState save and restore only the done flags of this entry and its direct successor. activate
 * checks completion, and deleteSlot removes a finished entry from the hero's quest list and starts
 * its completion script.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SaveSlot extends TaskFactory {

    public boolean done;
    public boolean mainQuest;
    public int id;
    public String title = "";
    public String description = "";
    public SaveSlot nextSlot;

    public void reset() {
    }

    public void write(DataOutputStream out) throws IOException {
        // readState reads this exact sequence back, so the two must change together.
        out.writeBoolean(done);
        if (nextSlot != null) {
            out.writeBoolean(nextSlot.done);
        }
    }

    public void readState(DataInputStream in) throws IOException {
        done = in.readBoolean();
        if (nextSlot != null) {
            nextSlot.done = in.readBoolean();
        }
    }

    public abstract void execute();

    public abstract String[] getProgressLines();

    public final boolean activate() {
        // Returns true once done. A finished entry with a successor runs it first and is removed
        // only when that successor is done, while an unfinished entry resets its successor and
        // returns false.
        if (done && nextSlot != null) {
            nextSlot.execute();
            if (nextSlot.done) {
                deleteSlot();
            }
            return true;
        } else if (done && nextSlot == null) {
            deleteSlot();
            return true;
        } else if (done) {
            return true;
        }
        if (nextSlot != null) {
            nextSlot.reset();
        }
        return false;
    }

    public void clearNext() {
        // Clears done on every successor down the chain, deepest first.
        if (nextSlot != null) {
            nextSlot.clearNext();
            nextSlot.done = false;
        }
    }

    public void deactivateChain() {
        if (nextSlot != null) {
            nextSlot.deactivateChain();
        }
    }

    public final void deleteSlot() {
        // Entries with an empty title are never removed here.
        if (title.length() == 0) {
            return;
        }
        // 剧情脚本（如切换地图的出口脚本）还在运行时先不结束，免得完成脚本顶替它；脚本结束后的检查再结束任务
        Script running = GameGlobals.game.currentScreen.session;
        if (running != null && !running.isFinished()) {
            return;
        }
        deactivateChain();
        GameGlobals.game.hero.quests.removeElement(this);
        GameGlobals.game.currentScreen.route.clearAt(id);
        // The completion script is named from the id, so id 7 opens m7over.dat.
        Script script = ArchiveHolder.openArchive("m" + id + "over.dat");
        GameGlobals.game.currentScreen.session = script;
    }

    public void readSlot(DataInputStream in) throws IOException {
        short nextType;
        // A negative type means no successor. Otherwise the successor's data comes before this
        // entry's own fields.
        if ((nextType = in.readShort()) >= 0) {
            nextSlot = TaskFactory.createTask(nextType);
            nextSlot.readSlot(in);
        }
        in.readShort();
        in.readShort();
        in.readShort();
        id = in.readShort();
        mainQuest = in.readBoolean();
        title = in.readUTF();
        description = in.readUTF();
        in.readUTF();
        in.readInt();
        in.readShort();
    }

}
