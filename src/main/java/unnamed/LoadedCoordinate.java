/*
 * Reads a signed 16-bit map position once from a stream, then reapplies it to the owner on every
 * update call.
 */
package unnamed;

import java.io.DataInputStream;

public final class LoadedCoordinate extends Component {

    private int mapX;
    private int mapY;

    public final void load(DataInputStream stream) {
        try {
            mapX = stream.readShort();
            mapY = stream.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update() {
        owner.setPosition(mapX, mapY);
    }
}
