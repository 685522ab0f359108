/*
 * Component read from one boolean; each update copies that flag into the owner's active state.
 */
package unnamed;

import java.io.DataInputStream;

public final class StealthState extends Component {
   private boolean stealthEnabled;

   @Override
   public final void load(DataInputStream stream) {
      try {
         this.stealthEnabled = stream.readBoolean();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void update() {
      new StringBuffer().append("NPC隐身").append(this.stealthEnabled).toString();
      // Reapplied every update, so any other change to the owner's active state lasts only until
      // the next update.
      this.owner.setActive(this.stealthEnabled);
   }
}
