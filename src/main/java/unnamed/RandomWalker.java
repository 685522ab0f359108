package unnamed;

/**
 * 随机路径系统类
 */
public final class RandomWalker
        extends ActorAI {

    private boolean firstRun = true;

    public final void update() {
        if (firstRun) {
            boolean moved = tryRandomDirections();
            if (!moved) {
                resetState();
                actor.setAction(2);
                return;
            } else
                actor.setAction(1);
        }
        if (!canMoveDir(actor.direction)) {
            boolean moved = tryRandomDirections();
            if (!moved) {
                resetState();
                actor.setAction(2);
                return;
            }
        }
        firstRun = false;
    }

    @Override
    public final boolean canContinue() {
        resetState();
        return true;
    }

    private boolean tryRandomDirections() {
        for (int attempt = 0; attempt < 10; ++attempt) {
            int random = Game.world.random(0, 3);
            if (canMoveDir(random)) {
                actor.setDirection(random);
                return true;
            }
        }
        return false;
    }

    private boolean canMoveDir(int direction) {
        int xOffset = 0;
        int yOffset = 0;
        switch (direction) {
            case 0:
                yOffset = 0 - actor.getSpeedY();
                break;
            case 1:
                yOffset = 0 + actor.getSpeedY();
                break;
            case 2:
                xOffset = 0 - actor.getSpeedX();
                break;
            case 3:
                xOffset = 0 + actor.getSpeedX();
        }
        final int newX = actor.x + xOffset;
        final int newY = actor.y + yOffset;
        if (!Game.world.terrain.isPassable(direction, newX, newY)) {
            return false;
        }
        return Game.world.sprites.canMoveTo(actor, newX, newY, null);
    }
}
