/*
 * Contract for operands: load reads parameters first, then getValue computes the integer.
 */
package unnamed;

import java.io.IOException;

// 条件表达式的操作数：从脚本流读取参数，求出整数值
public interface Savable {

    public void load(ByteReader reader) throws IOException;

    public int getValue();
}
