/*
 * One-shot action: on its first update it spawns a copy of each template unit around the owning
 * monster, then finishes. Each copy takes the monster's facing and target and is shifted by its
 * offset pair. Its damage is scaled by bonusPercent, and it plans its path before joining the
 * world.
 */
package unnamed;

public final class ScatterSpawn extends MenuScreen2
{
    public ScatterSpawn(MovingUnit units[], short offsetsX[], short offsetsY[])
    {
        sprites = units;
        offsetX = offsetsX;
        offsetY = offsetsY;
    }

    public final void update()
    {
        if(sprites == null)
        {
            finish();
            return;
        }
        for(int i = 0; i < sprites.length; i++)
        {
            MovingUnit sprite = sprites[i].copy();
            sprite.setDirection(view.direction);
            sprite.trackTarget(view);
            sprite.setPosition(sprite.x + offsetX[i], sprite.y + offsetY[i]);
            // Integer percent scaling: bonus 150 turns damage 20 into 30.
            sprite.damage = ((Monster) view).bonusPercent * sprite.damage / 100;
            sprite.planPath();
            GameGlobals.game.objects.addEntity(sprite);
        }

        // With the array cleared, any repeat update just finishes.
        sprites = null;
        finish();
    }

    public final boolean canContinue()
    {
        return false;
    }

    private MovingUnit sprites[];
    private short offsetX[];
    private short offsetY[];
}
