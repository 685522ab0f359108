/*
 * Component whose update removes its owner by name from the game's objects and from the world.
 */
package unnamed;

import java.io.DataInputStream;

public final class SaveAction extends Component
{
    public final void load(DataInputStream in)
    {
    }

    public final void update()
    {
        GameGlobals.game.objects.removeEntity(owner.name);
        owner.removeFromWorld();
    }
}
