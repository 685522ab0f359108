/*
 * Each update moves a PathMover one fixed step in its facing direction. After interval updates it
 * calls finish, resets its counter and reports step, interval and itself to the listener.
 */
package unnamed;

public final class TimedMove extends MenuScreen2 {
    public TimedMove(PathMover view, ResultListener target, int interval, int step) {
        this.view = view;
        this.target = target;
        this.interval = interval;
        this.step = step;
    }

    /**
     * Example: with step 2 and interval 10, the view moves 20 units over ten updates, and then the
     * callback fires.
     */
    public final void update() {
        this.move();
        ++this.elapsed;
        if (this.elapsed >= this.interval) {
            this.finish();
            this.elapsed = 0;
            this.target.onResult(this.step, this.interval, this);
        }

    }

    // Shifts the view one step along its current direction.
    private void move() {
        int x = this.view.x;
        int y = this.view.y;
        // Direction 0 adds step to y, 1 subtracts it, 2 adds it to x and 3 subtracts it. Any other
        // value leaves the position unchanged, though setPosition is still called.
        switch (this.view.direction) {
            case 0:
                y += this.step;
                break;
            case 1:
                y -= this.step;
                break;
            case 2:
                x += this.step;
                break;
            case 3:
                x -= this.step;
        }

        this.view.setPosition(x, y);
    }

    /**
     * Always false.
     */
    public final boolean canContinue() {
        return false;
    }

    private int elapsed;
    private int interval;
    private int step;
    public ResultListener target;
}
