/*
 * Reads a left operand, an operator code and a right operand from the script stream, then
 * recombines the two operand values on every getValue call.
 */
package unnamed;

import java.io.IOException;

// 计算操作数：左右两个操作数做四则运算（0 加, 1 减, 2 乘, 3 除, 4 取余）
public final class ComputedOperand implements Savable {
    public Savable leftOperand;
    public Savable rightOperand;
    public int operator;

    public final void load(ByteReader reader) throws IOException {
        // Each operand's type tag comes before its own data, so the stream order is tag, data,
        // operator, tag, data.
        leftOperand = ConditionExpr.createOperand(reader.readShort());
        leftOperand.load(reader);
        operator = reader.readShort();
        rightOperand = ConditionExpr.createOperand(reader.readShort());
        rightOperand.load(reader);
    }

    public final int getValue() {
        int left = leftOperand.getValue();
        int right = rightOperand.getValue();
        switch (operator) {
            case 0:
                return left + right;
            case 1:
                return left - right;
            case 2:
                return left * right;
            case 3:
                // Codes 3 and 4 throw ArithmeticException when the right value is 0.
                return left / right;
            case 4:
                return left % right;
        }
        // Unknown operator codes yield 0.
        return 0;
    }
}
