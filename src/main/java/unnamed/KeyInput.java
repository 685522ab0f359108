/*
 * Turns device key codes into key indexes 0 to 16 and forwards presses and releases to an optional
 * listener. It also keeps a bit mask of the held key along with the press and release timestamps.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyInput {
    public int pressedMask = 0;
    public long pressTime = 0L;
    public long releaseTime = 0L;
    public Config listener = null;

    /**
     * Digits map to their own value, star to 15 and pound to 16. Codes -1 to -5 map to 11, 13, 10,
     * 12 and 14. Anything else gives -1, which press and release ignore.
     */
    private static int toKeyIndex(int keyCode) {
        switch (keyCode) {
            case -5:
                return 14;
            case -4:
                return 12;
            case -3:
                return 10;
            case -2:
                return 13;
            case -1:
                return 11;
            case Canvas.KEY_POUND:
                return 16;
            case Canvas.KEY_STAR:
                return 15;
            case Canvas.KEY_NUM0:
                return 0;
            case Canvas.KEY_NUM1:
                return 1;
            case Canvas.KEY_NUM2:
                return 2;
            case Canvas.KEY_NUM3:
                return 3;
            case Canvas.KEY_NUM4:
                return 4;
            case Canvas.KEY_NUM5:
                return 5;
            case Canvas.KEY_NUM6:
                return 6;
            case Canvas.KEY_NUM7:
                return 7;
            case Canvas.KEY_NUM8:
                return 8;
            case Canvas.KEY_NUM9:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * The listener hears every mapped press before the mask changes, including a press of a key
     * that is already held.
     */
    public final void press(int key) {
        int index;
        if ((index = toKeyIndex(key)) < 0) {
            return;
        }

        if (this.listener != null) {
            this.listener.onKeyDown(index);
        }

        // The mask is cleared first, so only the latest key counts as held.
        this.pressedMask = 0;
        if ((this.pressedMask & 1 << index) != 0) {
            return;
        }

        this.pressedMask |= 1 << index;
        this.pressTime = System.currentTimeMillis();
    }

    public final void release(int key) {
        int index;
        if ((index = toKeyIndex(key)) < 0) {
            return;
        }

        // Any release clears every bit, not only the bit of the released key.
        this.pressedMask = 0;
        this.releaseTime = System.currentTimeMillis();
        if (this.listener != null) {
            this.listener.onKeyUp(index);
        }

    }

    /**
     * bit is a key index from toKeyIndex, so 14 tests the key mapped from code -5.
     */
    public final boolean isHeld(byte bit) {
        if ((this.pressedMask & 1 << bit) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void reset() {
        this.pressedMask = 0;
    }
}
