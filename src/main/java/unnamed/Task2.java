/*
 * Base for tasks whose subclasses implement update, with static helpers that derive values from
 * SaveData remaining, price and bonus. A factory maps type codes to concrete tasks, and index
 * chooses which SaveData count getValue returns.
 */
package unnamed;

public abstract class Task2
{
    public int index = 0;

    public static String getTitle()
    {
        return SaveData.getInstance().getStatusText();
    }

    public static int getPerUnit()
    {
        // Integer division truncates, so 25 remaining at price 10 gives 2.
        return SaveData.getInstance().getRemaining() / SaveData.getInstance().getPrice();
    }

    public static int computeRatio(int offset, int divisor)
    {
        // offset is added after dividing; 25 remaining with divisor 10 and offset 1 gives 3.
        return SaveData.getInstance().getRemaining() / divisor + offset;
    }

    public static int getTotal()
    {
        return SaveData.getInstance().getBonus() * SaveData.getInstance().getPrice();
    }

    public static int getCount()
    {
        return SaveData.getInstance().getPrice();
    }

    public final int getValue()
    {
        return SaveData.getInstance().getCount(this.index);
    }

    public void onStart()
    {
    }

    public static Task2 create(int type)
    {
        // Types 13 to 16 share one class that receives the type. Type 10 gives null when
        // Config.noReturn is set, and unlisted types also give null, so callers must handle null.
        switch (type)
        {
            case 3:
                return new ShortMsgStage();

            case 10:
                return Config.noReturn ? null : new ReturnSuccessScreen();

            case 13:
            case 14:
            case 15:
            case 16:
                return new SmsSuccessEffect(type);
        }

        return null;
    }

    public void onStop()
    {
    }

    public static void resetProgress()
    {
        SaveData.getInstance().save();
    }

    public abstract void update();
}
