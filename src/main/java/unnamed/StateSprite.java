package unnamed;

public final class StateSprite extends Animation {
    public byte[] stepValues = null;
    public byte[] frameValues = null;
    public int mode = 10;
    public int highValue = 0;
    public int lowValue = 0;

    public StateSprite(SpriteLayer layer) {
        super(layer);
    }

    @Override
    public final void onFrameEnter() {
        if (this.step < 0 || this.step >= this.frameValues.length) {
            return;
        }
        byte value = this.frameValues[this.step];
        GameGlobals.game.currentScreen.onCommand(value);
    }

    @Override
    public final void onFrameAdvance() {
        if (this.stepValues == null) {
            return;
        }
        if (this.mode == 10) {
            return;
        }
        this.highValue = 0;
        this.lowValue = 0;

        int index = this.step - 1;
        if (index < 0) {
            index = 0;
        }
        if (index >= this.stepValues.length) {
            index = this.stepValues.length - 1;
        }
        byte value = this.stepValues[index];
        switch (this.mode) {
            case 0:
                this.lowValue = value;
                break;
            case 1:
                this.lowValue = value;
                break;
            case 2:
                this.highValue = value;
                break;
            case 3:
                this.highValue = value;
                break;
        }
        if (this.listener != null) {
            int packed = (this.highValue << 16) | (this.lowValue & 0xFFFF);
            this.listener.onResult(4, packed, null);
        }
    }
}
