/*
 * Wraps an animation as a sprite and reports offsets from the same object viewed as a StateSprite.
 */
package unnamed;

public final class CreatureWrapper extends Sprite
{
    public CreatureWrapper(Animation animation)
    {
    	
       super(animation);
       // The cast throws ClassCastException unless the animation really is a StateSprite.
       creature = (StateSprite)animation;
       
    }

    public final int getOffsetX()
    {
        return creature.offsetX;
    }

    public final int getOffsetY()
    {
        return creature.offsetY;
    }

    public StateSprite creature;
}
