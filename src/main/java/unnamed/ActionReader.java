/*
 * Reads one action record from a shared stream. A type byte picks which GameObject subclass to
 * build, and that object then reads its own fields, which leaves the stream at the next record.
 */
package unnamed;

import java.io.DataInputStream;

public final class ActionReader {
   private DataInputStream stream;

   public ActionReader(DataInputStream stream) {
      this.stream = stream;
   }

   /**
    * Any failure is caught and returned as null. This includes a type byte outside 0 to 5, which
    * leaves action null when readFrom is called.
    */
   public final GameObject readAction() {
      try {
         byte type = this.stream.readByte();
         GameObject action = null;
         switch(type) {
         case 0:
            action = new EmptyActor();
            break;
         case 1:
            action = new MoveAction();
            break;
         case 2:
            action = new ShakeEffect2();
            break;
         case 3:
            action = new TimedEffect();
            break;
         case 4:
            action = new Hazard();
            break;
         case 5:
            action = new PercentDamage();
         }

         action.readFrom(this.stream);
         return action;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
