/*
 * Extends the inherited object definition with a scene behaviour, an effect action, a mode, a
 * level and a list of equipment ids, all read from a stream by readFrom. updateEntries later hands
 * the effect to the hero.
 */
package unnamed;

import java.io.DataInputStream;

public final class SaveState extends GameObjectDef {

    public Behavior scene;
    public GameObject effect;
    public int[] equipIds;
    public boolean flagged;
    public int mode;
    public int level;

    public SaveState() {
        scene = null;
        // Defaults to an empty actor, so updateEntries has an effect to assign even when none was
        // read.
        effect = new EmptyActor();
    }

    /**
     * Stage n matches quality 2*(n-1): stage 1 needs quality 0, stage 3 needs quality 4.
     */
    public final boolean isStage(int stage) {
        return quality == (stage - 1) << 1;
    }

    public final void updateEntries() {
        super.updateEntries();
        GameGlobals.game.hero.effect = effect;
    }

    /**
     * The fixed read order must match the stored layout; one optional behaviour and one boolean
     * are read only to advance the stream. Level and each id are unsigned bytes (0 to 255), and on
     * an exception the fields read so far keep their values.
     */
    public final void readFrom(DataInputStream stream) {
        try {
            super.readFrom(stream);

            scene = Behavior.readBehavior(stream);

            if (stream.readBoolean()) {
                Behavior.readBehavior(stream);
            }

            stream.readBoolean();
            flagged = stream.readBoolean();
            mode = stream.readByte();
            effect = new ActionReader(stream).readAction();
            level = stream.readByte() & 0xFF;

            int count = stream.read() & 0xFF;
            equipIds = new int[count];
            for (int i = 0; i < count; i++) {
                equipIds[i] = stream.read() & 0xFF;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
