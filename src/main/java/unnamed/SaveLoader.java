/*
 * Restores a saved stage. It reads an entity count and rebuilds each entity, then loads entity
 * state and runs script 2 of every monster. After that it loads world state, rebuilds the map
 * borders and refreshes flags, pending actions and the HUD. These steps run in a fixed order with
 * short sleeps between them, and any exception is printed and ends the load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SaveLoader {
    public static void loadAll(StageSnapshot snapshot) {
        try {
            int count = snapshot.getStream().readShort();

            for (int i = 0; i < count; ++i) {
                GameObject2 entity;
                if ((entity = readEntity(snapshot.getStream())) != null) {
                    GameGlobals.game.objects.addEntity(entity);
                }
            }

            GameObject2 object;
            Thread.sleep(50L);
            snapshot.loadEntityStates();
            Thread.sleep(50L);
            // Runs after entity states are loaded, so the monster scripts see the restored state.
            // Only enemies with typeId 1 are cast to Monster.
            for (int i = 0; i < GameGlobals.game.objects.enemies.size(); ++i) {
                if ((object = (GameObject2) GameGlobals.game.objects.enemies.elementAt(i)).typeId == 1) {
                    if (((Monster)object).getScript(2) != null)
                        ((Monster)object).getScript(2).runCommands();
                }
            }
            snapshot.loadWorldState();
            Thread.sleep(50L);
            GameGlobals.game.map.buildBorders();
            Thread.sleep(50L);
            GameScreen.resetEntityFlags();
            GameScreen.runPendingActions();
            GameGlobals.game.currentScreen.hud.update();
            Thread.sleep(50L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A type short picks the class (1, 3, 8 or 9), and the new object then reads its own data. Any
     * other type returns null, so nothing is added.
     */
    private static GameObject2 readEntity(DataInputStream stream) throws IOException {
        GameObject2 entity = null;
        short type = stream.readShort();
        switch (type) {
            case 1:
                entity = new Monster();
                break;
            case 3:
                entity = new Marker();
                break;
            case 8:
                entity = new TreasureBox();
                break;
            case 9:
                entity = new MovingEntity();
                break;
            default:
                break;
        }

        if (entity != null) {
            entity.load(stream);
        }

        return entity;
    }
}
