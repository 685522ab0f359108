/*
 * update installs a fresh RandomWalker, viewing this component's owner, as the owner's pending
 * task; load reads nothing.
 */
package unnamed;

import java.io.DataInputStream;

public final class ChangeState extends Component {
  public final void update() {
    RandomWalker walker = new RandomWalker();
    walker.view = this.owner;
    this.owner.pendingTask = walker;
  }
  
  public final void load(DataInputStream stream) {}
}
