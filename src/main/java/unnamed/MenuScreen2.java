/*
 * Abstract screen step that routes every result to onCommand, where only command 1 asks the
 * subclass whether it can continue. finish only sets a flag that callers poll.
 */
package unnamed;

public abstract class MenuScreen2 implements ResultListener
{
    public abstract void update();

    public final void finish()
    {
        finished = true;
    }

    public final void onResult(int id, int arg, Object data)
    {
        // arg and data are ignored, and the boolean from onCommand is dropped.
        onCommand(id);
    }

    public final boolean onCommand(int command)
    {
        switch (command)
        {
            case 1:
                return canContinue();
        }

        return false;
    }

    public abstract boolean canContinue();

    public PathMover view = null;
    public boolean finished = false;
}
