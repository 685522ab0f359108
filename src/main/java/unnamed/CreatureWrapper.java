package unnamed;

public final class CreatureWrapper extends Sprite
{
    public CreatureWrapper(Animation animation)
    {
    	
       super(animation);
       creature = (StateSprite)animation;
       
    }

    public final int getOffsetX()
    {
        return creature.highValue;
    }

    public final int getOffsetY()
    {
        return creature.lowValue;
    }

    public StateSprite creature;
}
