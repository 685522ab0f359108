/*
 * Evaluates a binary condition tree read from a byte stream: load builds typed operands through
 * createOperand, which can nest further ConditionExpr nodes, and getValue applies the operator to
 * both operands' getValue results, returning 1 for true and 0 for false. Operands and operator
 * must be loaded before getValue is called, since the constructor leaves both operands null.
 */
package unnamed;

import java.io.IOException;

public final class ConditionExpr
        implements Savable
{

    public Savable leftOperand;
    public Savable rightOperand;
    public int operator;

    public ConditionExpr()
    {
        leftOperand = null;
        rightOperand = null;
    }

    // 从数据流加载表达式
    public final void load(ByteReader reader)
            throws IOException
    {
        // Stream order is left type, left payload, operator, right type, right payload; an unknown
        // type code yields null from createOperand and the following load call throws
        // NullPointerException.
        leftOperand = createOperand(reader.readShort());
        leftOperand.load(reader);
        operator = reader.readShort();
        rightOperand = createOperand(reader.readShort());
        rightOperand.load(reader);
    }

    // 根据操作符类型返回表达式值
    public final int getValue()
    {
        // Codes 0 to 5 compare the two integer values, and 6 and 7 treat any positive value as
        // true; any other code yields 0.
        switch (operator)
        {
            case 0:
                return compareEqual();

            case 1:
                return compareNotEqual();

            case 2:
                return compareLess();

            case 3:
                return compareLessEqual();

            case 4:
                return compareGreater();

            case 5:
                return compareGreaterEqual();

            case 6:
                return logicalAnd();

            case 7:
                return logicalOr();
        }
        return 0;
    }

    // 根据类型创建操作数对象
    static Savable createOperand(int type)
    {
        // Type 2 builds another ConditionExpr, so a loaded tree nests as deep as the stream
        // describes.
        switch (type)
        {
            case 0:
                return new ReadableInt();

            case 1:
                return new CounterCondition();

            case 2:
                return new ConditionExpr();

            case 3:
                return new ConditionFlag();

            case 4:
                return new ComputedOperand();

            case 5:
                return new ItemCondition();

            case 6:
                return new ThresholdRequirement();

            case 7:
                return new LevelCondition();
        }
        return null;
    }

    private int compareEqual()
    {
        return leftOperand.getValue() == rightOperand.getValue() ? 1 : 0;
    }

    private int compareNotEqual()
    {
        return leftOperand.getValue() == rightOperand.getValue() ? 0 : 1;
    }

    private int compareLess()
    {
        return leftOperand.getValue() >= rightOperand.getValue() ? 0 : 1;
    }

    private int compareLessEqual()
    {
        return leftOperand.getValue() <= rightOperand.getValue() ? 1 : 0;
    }

    private int compareGreater()
    {
        return leftOperand.getValue() <= rightOperand.getValue() ? 0 : 1;
    }

    private int compareGreaterEqual()
    {
        return leftOperand.getValue() < rightOperand.getValue() ? 0 : 1;
    }

    private int logicalAnd()
    {
        // The && short-circuits, so the right operand is not evaluated when the left is 0 or
        // negative; values 3 and -1 give 0.
        return leftOperand.getValue() > 0 && rightOperand.getValue() > 0 ? 1 : 0;
    }

    private int logicalOr()
    {
        // The || skips the right operand once the left is positive, so values 2 and 0 give 1.
        return leftOperand.getValue() > 0 || rightOperand.getValue() > 0 ? 1 : 0;
    }
}
