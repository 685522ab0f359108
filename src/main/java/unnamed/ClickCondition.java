/*
 * Has no stored data, so readFrom reads nothing; isReady polls the live input on every call.
 */
package unnamed;

import java.io.DataInputStream;

// 点击条件 - 玩家按下确定键时成立
public final class ClickCondition extends Condition {

    public final void readFrom(DataInputStream in) {
    }

    public final boolean isReady() {
        return GameGlobals.game.input.isHeld((byte) 14);
    }
}
