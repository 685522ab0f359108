/*
 * On update, moves the owner back toward its spawn point; loads nothing.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResetAction extends Component {
    public final void load(DataInputStream s) {
        // Nothing to do.
    }

    public final void update() {
        owner.moveToward(owner.spawnX, owner.spawnY, -1);
    }
}
