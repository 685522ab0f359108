/*
 * A task that sets its view to animation 2 on every update. It finishes once more than timeoutMs
 * milliseconds have passed since its first update, and it notifies no listener itself.
 */
package unnamed;

public final class TimeoutTask extends MenuScreen2 implements ResultListener {
    private int timeoutMs;
    private long startTime;

    public TimeoutTask(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public final void update() {
        this.view.setAnim(2);
        if (this.startTime == 0L) {
            this.startTime = System.currentTimeMillis();
        } else {
            int elapsed;
            // The comparison is strict, so even a timeout of 0 needs at least one millisecond to
            // pass after the update that recorded the start.
            if ((elapsed = (int) (System.currentTimeMillis() - this.startTime)) > this.timeoutMs) {
                new StringBuffer().append("time=").append(elapsed).toString();
                this.finish();
            }
        }
    }

    public final boolean canContinue() {
        return false;
    }
}
