/*
 * On update, sets the owner's pending task to a new ChaseBehavior viewing the owner; loads
 * nothing.
 */
package unnamed;

import java.io.DataInputStream;

public final class OpenMenuAction extends Component {
    public final void load(DataInputStream s) {

    }

    public final void update() {
        ChaseBehavior action = new ChaseBehavior();
        action.view = owner;
        owner.pendingTask = action;
    }
}
