/*
 * Holds a name and a numeric target, read as a UTF string and a short. On a read error the trace
 * is printed and any field not yet read keeps its earlier value.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResourceInfo {
   public String name="";
   public int target=0;

   public final void readFrom(DataInputStream stream) {
      try {
         this.name = stream.readUTF();
         this.target = stream.readShort();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
