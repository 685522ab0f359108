/*
 * Reads a set of parts. Each part holds, for four directions, a base id and state plus optional
 * step offsets, and also one frame-event list shared by all directions. apply builds a composite
 * animation from a chosen part and direction and installs it on an existing sprite. resolve builds
 * the same model and wraps it in a new CreatureWrapper.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapLayer extends Behavior {
    private MapLayer.Part[] layers;

    public final void read(DataInputStream stream) throws IOException {
        this.id = (byte)stream.read();
        this.layers = new MapLayer.Part[stream.read()];

        for(int i = 0; i < this.layers.length; ++i) {
            this.layers[i] = new MapLayer.Part();
            this.layers[i].read(stream);
        }

    }

    /**
     * frame selects the part and direction (0 to 3) selects the entry within it. The model holds
     * references to the part's offset and event arrays, so changes made through it reach the part.
     */
    public final void apply(Sprite sprite, int direction, int frame) {
        short baseId = this.layers[frame].positions[direction][0];
        short state = this.layers[frame].positions[direction][1];
        StateSprite model = this.getAnimations().createCompositeAnimation(baseId, state);
        model.direction = direction;
        model.stepOffsets = this.layers[frame].stepOffsets[direction];
        model.frameEvents = this.layers[frame].frameEvents;
        sprite.setModel(model);
    }

    public final Sprite resolve(int direction, int frame) {
        short baseId = this.layers[frame].positions[direction][0];
        short state = this.layers[frame].positions[direction][1];
        StateSprite model = this.getAnimations().createCompositeAnimation(baseId, state);
        model.direction = direction;
        model.stepOffsets = this.layers[frame].stepOffsets[direction];
        model.frameEvents = this.layers[frame].frameEvents;
        return new CreatureWrapper(model);
    }

    /**
     * Returns the number of parts, whatever index is passed.
     */
    public final int getValue(int index) {
        return this.layers.length;
    }

    private static class Part {
        public short[][] positions = null;
        public byte[][] stepOffsets = null;
        public byte[] frameEvents = null;

        public final void read(DataInputStream stream) throws IOException {
            // One leading byte of each part is skipped.
            stream.read();
            this.positions = new short[4][];
            this.stepOffsets = new byte[4][];

            for(int i = 0; i < 4; ++i) {
                this.positions[i] = new short[2];
                this.positions[i][0] = stream.readShort();
                this.positions[i][1] = stream.readShort();
                byte count;
                // A count of zero or less leaves that direction's offsets null.
                if ((count = stream.readByte()) > 0) {
                    this.stepOffsets[i] = new byte[count];

                    for(int j = 0; j < count; ++j) {
                        this.stepOffsets[i][j] = stream.readByte();
                    }
                }
            }

            // readByte is signed, so this count must be between 0 and 127.
            this.frameEvents = new byte[stream.readByte()];

            for(int i = 0; i < this.frameEvents.length; ++i) {
                this.frameEvents[i] = stream.readByte();
            }

        }
    }
}
