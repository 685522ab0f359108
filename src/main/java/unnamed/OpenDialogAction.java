/*
 * On update, sets the owner's pending task to a new FlashAction; loads nothing.
 */
package unnamed;

import java.io.DataInputStream;

public final class OpenDialogAction extends Component {
    public final void load(DataInputStream s) {
        // Nothing to do.
    }

    public final void update() {
        owner.pendingTask = new FlashAction(owner);
    }
}
