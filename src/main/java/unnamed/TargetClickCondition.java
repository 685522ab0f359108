/*
 * Ready while the owner is the game's closest object and input code 14 is held.
 */
package unnamed;

import java.io.DataInputStream;

// 目标点击条件 - 玩家面向本精灵（最近的目标）并按下确定键时成立
public final class TargetClickCondition extends Condition {

    public final void readFrom(DataInputStream in) {
    }

    public final boolean isReady() {
        return GameGlobals.game.objects.closest == owner && GameGlobals.game.input.isHeld((byte) 14);
    }
}
