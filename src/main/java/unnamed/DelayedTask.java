/*
 * Waits a fixed number of milliseconds, then finishes and reports result code 5 to its listener.
 * The clock starts on the first update, not at construction.
 */
package unnamed;

public final class DelayedTask extends MenuScreen2 {
   private ResultListener listener;
   private int delayMs;
   private long startTime;

   public DelayedTask(ResultListener listener, int delayMs) {
      this.listener = listener;
      this.delayMs = delayMs;
   }

   public final void update() {
      if (this.startTime == 0L) {
         this.startTime = System.currentTimeMillis();
      } 
      // The comparison is >=, so a delay of 0 fires on the first update.
      if (System.currentTimeMillis() - this.startTime >= (long)this.delayMs) {
         this.finish();
         this.listener.onResult(5, 0, this);
      } 
   }

   public final boolean canContinue() {
      return false;
   }
}
