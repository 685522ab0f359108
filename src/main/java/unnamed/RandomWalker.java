/*
 * Walks the owning view in random open directions. On the first update it picks a free direction
 * and starts the walking animation. After that it rerolls only when the current facing is blocked.
 * When no free direction is found, the walk finishes with the stopped animation.
 */
package unnamed;

/**
 * 随机路径系统类
 */
public final class RandomWalker
        extends MenuScreen2 {

    /**
     * Cleared after the first update that does not finish, so the initial pick and animation
     * happen only once.
     */
    private boolean firstRun = true;

    public final void update() {
        if (firstRun) {
            if (!tryRandomDirections()) {
                finish();
                view.setAnim(2);
                return;
            } else
                view.setAnim(1);
        }
        if (!canMoveDir(view.direction)) {
            if (!tryRandomDirections()) {
                finish();
                view.setAnim(2);
                return;
            }
        }
        firstRun = false;
    }

    @Override
    public final boolean canContinue() {
        // The task finishes whenever this is asked, and it returns true.
        finish();
        return true;
    }

    private boolean tryRandomDirections() {
        // Up to 10 random draws are made, so a free direction can be missed even when one exists;
        // failure ends the walk.
        for (int attempt = 0; attempt < 10; ++attempt) {
            int dir = GameGlobals.game.nextRandom(0, 3);
            if (canMoveDir(dir)) {
                view.setDirection(dir);
                return true;
            }
        }
        return false;
    }

    private boolean canMoveDir(int direction) {
        // Uses the same direction codes as the pathfinder: 0 up, 1 down, 2 left, 3 right.
        int xOffset = 0;
        int yOffset = 0;
        switch (direction) {
            case 0:
                yOffset = 0 - view.getSpeedY();
                break;
            case 1:
                yOffset = 0 + view.getSpeedY();
                break;
            case 2:
                xOffset = 0 - view.getSpeedX();
                break;
            case 3:
                xOffset = 0 + view.getSpeedX();
        }
        final int newX = view.x + xOffset;
        final int newY = view.y + yOffset;
        if (!GameGlobals.game.map.isPassable(direction, newX, newY)) {
            return false;
        }
        // No task is passed to the object check here, unlike Pathfinder, which passes itself.
        return GameGlobals.game.objects.isCellFree(view, newX, newY, null);
    }
}
