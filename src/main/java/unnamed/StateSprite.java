/*
 * An animation that turns its steps into game actions. On entering a step it sends that step's
 * event byte to the current screen. On each advance it reads a per-step offset along its direction
 * and reports it to the listener as one packed int.
 */
package unnamed;

public final class StateSprite extends Animation {
    public byte[] stepOffsets = null;
    public byte[] frameEvents = null;
    public int direction = 10;
    public int offsetX = 0;
    public int offsetY = 0;

    public StateSprite(SpriteLayer layer) {
        super(layer);
    }

    @Override
    public final void onFrameEnter() {
        if (this.step < 0 || this.step >= this.frameEvents.length) {
            return;
        }
        byte value = this.frameEvents[this.step];
        GameGlobals.game.currentScreen.onCommand(value);
    }

    @Override
    public final void onFrameAdvance() {
        if (this.stepOffsets == null) {
            return;
        }
        // Direction 10 means no movement, and the offsets keep their last values.
        if (this.direction == 10) {
            return;
        }
        this.offsetX = 0;
        this.offsetY = 0;

        // Uses the previous step's offset, clamped into the table.
        int index = this.step - 1;
        if (index < 0) {
            index = 0;
        }
        if (index >= this.stepOffsets.length) {
            index = this.stepOffsets.length - 1;
        }
        byte value = this.stepOffsets[index];
        // Directions 0 and 1 move along y, and 2 and 3 along x.
        switch (this.direction) {
            case 0:
                this.offsetY = value;
                break;
            case 1:
                this.offsetY = value;
                break;
            case 2:
                this.offsetX = value;
                break;
            case 3:
                this.offsetX = value;
                break;
        }
        if (this.listener != null) {
            // offsetX fills the upper 16 bits and offsetY the lower; for example, 3 and -2 give
            // 0x0003FFFE.
            int packed = (this.offsetX << 16) | (this.offsetY & 0xFFFF);
            this.listener.onResult(4, packed, null);
        }
    }
}
