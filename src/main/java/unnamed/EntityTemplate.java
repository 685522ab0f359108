/*
 * Reads a definition's shared fields and then a byte-counted list of ScriptAction parts, in the
 * exact order the data stores them.
 */
package unnamed;

import java.io.DataInputStream;

public final class EntityTemplate extends GameObjectDef {

   public ScriptAction[] parts;


   public final void readFrom(DataInputStream stream) {
      try {
         super.name = stream.readUTF();
         super.description = stream.readUTF();
         super.requirement = SkillRequirement.read(stream);
         super.rank = stream.readByte();
         super.quality = stream.readByte();
         // The count is a signed byte. Any read error is swallowed, so fields are filled only up
         // to the failure.
         byte count = stream.readByte();
         this.parts = new ScriptAction[count];

         for(int i = 0; i < count; ++i) {
            this.parts[i] = ScriptAction.read(stream);
         }
      } catch (Exception e) {
         ;
      }

   }
}
