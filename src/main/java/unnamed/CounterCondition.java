/*
 * Stores a variable name read from a stream, then each getValue call looks that name up in the
 * game's variable table.
 */
package unnamed;

import java.io.IOException;

// 变量操作数：脚本中按名字记下的变量的值
public final class CounterCondition implements Savable {
    private String name;

    public final void load(ByteReader reader) throws IOException {
        this.name = reader.readString();
    }

    public final int getValue() {
        return GameGlobals.game.variables.get(this.name);
    }
}
