/*
 * Holds the active UI state and passes ticks, painting and input to it. An SMS dialog singleton is
 * painted on top of the scene and gets first claim on key and pointer releases.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneManager {
    public UiState current = null;
    public UiState pending = null;

    /**
     * Both the pending state and the current state receive onLeave before the new state is
     * installed. The new state gets no entry call here.
     */
    public final void setScene(UiState state) {
        this.clearPending();
        if (this.current != null) {
            this.current.onLeave();
            this.current = null;
        }

        this.current = state;
    }

    private void clearPending() {
        if (this.pending != null) {
            this.pending.onLeave();
            this.pending = null;
        }
    }

    public final void render(Graphics g) {
        if (this.current == null) {
            return;
        }
        this.current.render(g);
        // Painted after the scene so that the dialog appears above it.
        if (SmsDialog.getInstance() != null) {
            SmsDialog.getInstance().paint(g);
        }
    }

    public final void update() {
        if (this.current != null) {
            this.current.tick();
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        // While the dialog is active, key presses never reach the scene. A release reaches the
        // scene only when the dialog's handler returns false.
        if (SmsDialog.getInstance() != null && SmsDialog.getInstance().active) {
            return;
        }
        if (this.current == null) {
            return;
        }
        this.current.onKeyPress(keyCode);
    }

    public final synchronized void keyReleased(int keyCode) {
        if (SmsDialog.getInstance() != null && SmsDialog.getInstance().handleKey(keyCode)) {
            return;
        }
        if (this.current == null) {
            return;
        }
        this.current.onKeyRelease(keyCode);
    }

    /**
     * The dialog screens pointer releases but not pointer presses.
     */
    public final synchronized void pointerPressed(int x, int y) {
        if (this.current != null) {
            this.current.onPointerPress(x, y);
        }
    }

    public final synchronized void pointerReleased(int x, int y) {
        if (SmsDialog.getInstance() != null && SmsDialog.getInstance().handlePointer(x, y)) {
            return;
        }
        if (this.current == null) {
            return;
        }
        this.current.onPointerRelease(x, y);
    }
}
