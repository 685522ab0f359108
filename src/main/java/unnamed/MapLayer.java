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

    public final void apply(Sprite sprite, int frame, int layer) {
        short val1 = this.layers[layer].positions[frame][0];
        short val2 = this.layers[layer].positions[frame][1];
        StateSprite model = this.getSettings().createCompositeAnimation(val1, val2);
        model.direction = frame;
        model.stepOffsets = this.layers[layer].stepValues[frame];
        model.frameEvents = this.layers[layer].frameValues;
        sprite.setModel(model);
    }

    public final Sprite resolve(int frame, int layer) {
        short val1 = this.layers[layer].positions[frame][0];
        short val2 = this.layers[layer].positions[frame][1];
        StateSprite model = this.getSettings().createCompositeAnimation(val1, val2);
        model.direction = frame;
        model.stepOffsets = this.layers[layer].stepValues[frame];
        model.frameEvents = this.layers[layer].frameValues;
        return new CreatureWrapper(model);
    }

    public final int getValue(int index) {
        return this.layers.length;
    }

    private static class Part {
        public short[][] positions = null;
        public byte[][] stepValues = null;
        public byte[] frameValues = null;

        public final void read(DataInputStream stream) throws IOException {
            stream.read();
            this.positions = new short[4][];
            this.stepValues = new byte[4][];

            for(int i = 0; i < 4; ++i) {
                this.positions[i] = new short[2];
                this.positions[i][0] = stream.readShort();
                this.positions[i][1] = stream.readShort();
                byte count;
                if ((count = stream.readByte()) > 0) {
                    this.stepValues[i] = new byte[count];

                    for(int j = 0; j < count; ++j) {
                        this.stepValues[i][j] = stream.readByte();
                    }
                }
            }

            this.frameValues = new byte[stream.readByte()];

            for(int i = 0; i < this.frameValues.length; ++i) {
                this.frameValues[i] = stream.readByte();
            }

        }
    }
}
