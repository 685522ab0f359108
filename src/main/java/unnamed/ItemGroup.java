/*
 * A save slot that groups child slots and counts as done only when every child is done. Reading
 * builds the children from a count and a per-child tag passed to createTask. Writing, state
 * loading, deactivation and clearing all recurse over the children in array order, so write and
 * readState must keep the same order. Progress text comes from the next slot once the group is
 * done, otherwise from all children's lines joined.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemGroup extends SaveSlot {
    public SaveSlot[] children;

    public final void write(DataOutputStream s) throws IOException {
        // The group's own flag comes first, then each child's data in array order; readState reads
        // them back in the same order.
        s.writeBoolean(done);

        for (int i = 0; i < children.length; i++) {
            SaveSlot slot = children[i];
            slot.write(s);
        }
    }

    public final void readState(DataInputStream s) throws IOException {
        done = s.readBoolean();

        for (int i = 0; i < children.length; i++) {
            children[i].readState(s);
        }
    }

    public final void deactivateChain() {
        super.deactivateChain();

        for (int i = 0; i < children.length; i++) {
            children[i].deactivateChain();
        }
    }

    public final void execute() {
        if (activate()) {
            return;
        }

        // Starts as done and clears the flag if any child is still unfinished after it runs; with
        // no children the group is done at once.
        done = true;

        // Only used when every child is used.
        for (int i = 0; i < children.length; i++) {
            children[i].execute();
            if (!children[i].done) {
                done = false;
            }
        }

        // A second activate() after the children ran lets the group finish in the same call, and
        // on success its route entry at id is cleared.
        if (activate()) {
            GameGlobals.game.currentScreen.route.clearAt(id);
            return;
        }
    }

    public final void readSlot(DataInputStream s) {
        try {
            super.readSlot(s);

            // Children
            int n = s.readShort();
            // Children are rebuilt on every read, replacing any earlier array.
            children = new SaveSlot[n];
            for (int i = 0; i < n; i++) {
                // Child's tag
                short tag = s.readShort();

                SaveSlot sub = createTask(tag);
                sub.readSlot(s);

                children[i] = sub;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearNext() {
        super.clearNext();

        for (int i = 0; i < children.length; i++) {
            children[i].clearNext();
        }
    }

    public final String[] getProgressLines() {
        // A done group with no next slot still lists its children's lines.
        if (done && nextSlot != null) {
            return nextSlot.getProgressLines();
        } else {
            // Collect the options of all children.
            Vector v = new Vector();
            for (int i = 0; i < children.length; i++) {
                String[] current = children[i].getProgressLines();
                for (int a = 0; a < current.length; a++) {
                    v.addElement(current[a]);
                }
            }

            String[] result = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                result[i] = (String) v.elementAt(i);
            }
            return result;
        }
    }
}
