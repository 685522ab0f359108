/*
 * Callback that reports a result as an id, an integer argument and an optional object.
 */
package unnamed;

public abstract interface ResultListener
{
    public abstract void onResult(int id, int arg, Object data);
    
}
