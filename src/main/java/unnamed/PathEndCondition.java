/*
 * Becomes ready exactly once after a walk ends: the flag records that the owner was seen walking,
 * and the first check after it stops consumes that flag.
 */
package unnamed;

import java.io.DataInputStream;

// 路径结束条件 - 精灵走完一段路径后成立一次
public final class PathEndCondition extends Condition {
    private boolean walking;

    public final void readFrom(DataInputStream in) {
    }

    public final boolean isReady() {
        if (owner.walking) {
            walking = true;
            return false;
        }
        if (walking) {
            walking = false;
            return true;
        }
        return false;
    }
}
