/*
 * Reads a stat id and a bonus from a stream, applies them to the hero when executed, and names the
 * effect; a zero bonus is labelled "无限" instead of a percentage.
 */
package unnamed;

import java.io.DataInputStream;

public final class AttributeBonus extends Task3
{
    public final void execute()
    {
        GameGlobals.game.hero.applyBonus(this.stat, this.bonus);
    }

    public final void read(DataInputStream dataInputStream)
    {
      try
      {
          this.stat = dataInputStream.readByte();
          // The mask keeps the short unsigned, so a stored 0xFFFF gives 65535, not -1.
          this.bonus = dataInputStream.readShort() & 0xFFFF;
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
    }

    public final String getName()
    {
        return this.bonus == 0 ? Config.getStatName(this.stat) + "无限" : Config.getStatName(this.stat) 
        + "增加" + this.bonus + "%";
    }

    private int stat;
    private int bonus;  // 百分比
}
