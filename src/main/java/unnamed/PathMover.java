/*
 * Moves an object along a straight line of map tiles toward a pixel target, one speed-sized step
 * per tick, turning where the tile path changes direction. moveTo builds the tile path and first
 * waypoint, and tick calls advance while either speed is nonzero. stepTowardTarget snaps to
 * waypoints, replans with planPath and finally reports result code 3 to the listener. stepOnce
 * moves in the current direction unless the map or other objects block it: 0 and 1 decrease and
 * increase y, and 2 and 3 decrease and increase x. updateTimer separately drives a queue of tasks.
 */
package unnamed;

public abstract class PathMover extends GameObject2 {
    public boolean ignoreCollision;
    public ActionQueue actionQueue;
    public MenuScreen2 pendingTask;
    public Condition waitCondition;

    public PathMover(String s) {
        super(s);
    }

    public final void advance() {
        if (walking) {
            // 正常走路
            stepTowardTarget();
        } else {
            // When not walking and not locked, the object keeps stepping in its last direction.
            if (!locked) {
                retryStep();
            }
        }
    }

    public void tick() {
        super.tick();
        if (hasStepSize()) {
            advance();
        }
    }

    public final void moveTo(int px, int py) {
        walking = true;
        setAnim(1);
        syncSprite();

        this.targetX = px;
        this.targetY = py;
        int tileSize = world.map.tileSize;
        int curCol = x / tileSize;
        int curRow = y / tileSize;
        int tx = this.targetX / tileSize;
        int ty = this.targetY / tileSize;
        targetCol = tx;
        targetRow = ty;
        // A target inside the current tile ends the move at once with code 3, without building a
        // path.
        if (curCol == tx && curRow == ty) {
            walking = false;
            setAnim(2);
            frame = 0;
            syncSprite();
            listener.onResult(3, 0, null);
            return;
        }

        // planPath picks the first waypoint from index 0 of the tile list returned by
        // LinePath.linePath.
        pathGrid = LinePath.linePath(curCol, curRow, tx, ty);
        pathIndex = 0;
        planPath();
        setPosition(x, y);
    }

    public void retryStep() {
        stepOnce();
    }

    public void stepTowardTarget() {
        new StringBuffer().append("do move task:").append(x).append(",").append(y).append("--->").append(waypointX).append(",").append(waypointY).toString();

        // Example with tileSize 16 and speedX 4: x = 100 and waypointX = 110 give dx = 10. That is
        // within a tile but more than a step, so on the final path entry the object turns to
        // direction 3 and steps to 104.
        int dx = Math.abs(x - waypointX);
        int dy = Math.abs(y - waypointY);
        boolean xlessStep = dx <= GameGlobals.game.map.tileSize;
        boolean ylessStep = dy <= GameGlobals.game.map.tileSize;
        // Within one step on both axes, the object snaps to the waypoint and the walk ends.
        if (dx <= getSpeedX() && dy <= getSpeedY()) {
            x = waypointX;
            y = waypointY;
            walking = false;
            setAnim(2);
            frame = 0;
            syncSprite();
            if (listener != null) {
                this.listener.onResult(3, 0, null);
            }
            return;
        }
        if (xlessStep || ylessStep) {
            // An axis within one step snaps exactly. On the final entry, an axis still more than a
            // step away turns the object toward the waypoint on that axis.
            if (xlessStep && dx <= getSpeedX()) {
                x = waypointX;
            } else if (xlessStep && pathIndex == pathGrid.length - 1) {
                if (x < waypointX) {
                    setDirection(3);
                } else {
                    setDirection(2);
                }
                stepOnce();
                return;
            }
            if (ylessStep && dy <= getSpeedY()) {
                y = waypointY;
            } else if (ylessStep && pathIndex == pathGrid.length - 1) {
                if (y < waypointY) {
                    setDirection(1);
                } else {
                    setDirection(0);
                }
                stepOnce();
                return;
            }
            // Stepping continues until both axes are within a tile of the waypoint.
            if (!xlessStep || !ylessStep) {
                stepOnce();
                return;
            }
            // Both axes are within a tile here. Standing exactly on the waypoint of the final
            // entry ends the walk; otherwise the next segment is planned from the waypoint's
            // index.
            pathIndex = waypointIndex;
            if (pathIndex == pathGrid.length - 1 && x == waypointX && y == waypointY) {
                if (xlessStep) {
                    if (ylessStep) {
                        walking = false;
                        setAnim(2);
                        frame = 0;
                        syncSprite();
                        if (listener != null) {
                            this.listener.onResult(3, 0, null);
                        }
                        return;
                    } else {
                        if (y < waypointY) {
                            setDirection(1);
                        } else {
                            setDirection(0);
                        }
                        stepOnce();
                        return;
                    }
                } else {
                    if (x < waypointX) {
                        setDirection(3);
                    } else {
                        setDirection(2);
                    }
                    stepOnce();
                    return;
                }
            }
            if (pathIndex < pathGrid.length) {
                planPath();
                stepOnce();
                return;
            }
        }
        stepOnce();
    }

    /**
     * On the final entry nothing changes and the current waypoint is kept. Otherwise the direction
     * from the current entry to the next becomes the reference. The waypoint is the first entry
     * whose step to the next differs from it, or else the last entry. Waypoints sit at the tile's
     * horizontal center and top edge, so tile (5, 3) with tileSize 16 gives (88, 48).
     */
    private void planPath() {
        if (this.pathIndex >= pathGrid.length - 1) {
            return;
        }
        int tileSize = world.map.tileSize;
        boolean referenceFound = false;
        int nextIndex = this.pathIndex + 1;

        int referenceDirection = compareCoord(pathGrid[this.pathIndex][0], pathGrid[this.pathIndex][1], pathGrid[nextIndex][0], pathGrid[nextIndex][1]);
        int segmentDirection;
        int finalTile = pathGrid.length - 1;
        for (int scanTile = this.pathIndex; scanTile < finalTile; scanTile++) {
            if ((segmentDirection = compareCoord(pathGrid[scanTile][0], pathGrid[scanTile][1], pathGrid[scanTile + 1][0], pathGrid[scanTile + 1][1])) != referenceDirection) {
                this.waypointX = pathGrid[scanTile][0] * tileSize + (tileSize >> 1);
                this.waypointY = pathGrid[scanTile][1] * tileSize;
                this.waypointIndex = scanTile;
                referenceFound = true;
                break;
            }
        }
        if (!referenceFound) {
            this.waypointX = pathGrid[finalTile][0] * tileSize + (tileSize >> 1);
            this.waypointY = pathGrid[finalTile][1] * tileSize;
            this.waypointIndex = finalTile;
        }
        direction = referenceDirection;

        syncSprite();
    }

    public final boolean hasStepSize() {
        return getSpeedX() != 0 || getSpeedY() != 0;
    }

    /**
     * Directions other than 0 to 3 produce no step. A step blocked by the map or by object
     * placement is dropped without notice; ignoreCollision skips both checks.
     */
    public void stepOnce() {
        int stepX = 0;
        int stepY = 0;

        switch (direction) {
            case 0: {
                stepY = 0 - getSpeedY();
                break;
            }
            case 1: {
                stepY = 0 + getSpeedY();
                break;
            }
            case 2: {
                stepX = 0 - getSpeedX();
                break;
            }
            case 3: {
                stepX = 0 + getSpeedX();
                break;
            }
            default:
                break;
        }

        if (stepX != 0 || stepY != 0) {
            int nx = x + stepX;
            int ny = y + stepY;
            boolean allowed = true;

            // Collision check
            if (!ignoreCollision && !world.map.isPathClear(x, y, nx, ny)) {
                allowed = false;
            }

            if (allowed && !ignoreCollision) {
                // Entity collision check
                allowed = world.objects.canPlace(this, x, y, nx, ny);
            }

            if (allowed) {


                x = nx;
                y = ny;

                refreshPosition();
            }
        }
    }

    /**
     * Runs while the queue is unfinished or a task is pending. With no task, or a finished one,
     * the next queued action runs. When runNext returns false, or there is no queue, the task is
     * cleared; the false case also sets the object to animation 2. pendingTask is read again
     * afterwards, so whatever it holds then is updated in the same call.
     */
    public final void updateTimer() {
        if ((actionQueue != null && (actionQueue == null || !actionQueue.isFinished())) || pendingTask != null) {
            if (pendingTask == null || pendingTask.finished) {
                if (actionQueue == null) {
                    pendingTask = null;
                    return;
                }

                if (!actionQueue.runNext()) {
                    pendingTask = null;
                    setAnim(2);
                }
            }
            if (pendingTask != null) {
                pendingTask.update();
            }

        }
    }
}
