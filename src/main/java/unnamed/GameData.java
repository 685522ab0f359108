/*
 * Holds the shared game state: screen, map, sprite lists, hero, variables, input, tutorial and
 * saves, which start null and are filled in elsewhere, plus a toast queue and an off-map entity
 * table created up front. It also provides a seeded pseudo-random generator, a strict
 * point-in-rectangle test, tutorial step tables, and lookups from location ids to display names.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class GameData
{
    public GameData()
    {
    	
    currentScreen = null;
    objects = null;
    map = null;
    groundSprites = null;
    mainSprites = null;
    overlaySprites = null;
    hero = null;
    linePath = null;
    variables = null;
    input = null;
    tutorial = null;
    toasts = new ToastQueue();
    saves = null;
    offMapEntities = new Hashtable();  // key value 键值对
    // Seeding from the clock makes the random sequence differ between runs.
    randomSeed = System.currentTimeMillis();
    
    }
	
    // 线性同余伪随机数，返回 [min, max] 区间内的值
    public final int nextRandom(int min, int max)
    {
        // The seed is multiplied by 10807 and masked to 31 bits, then reduced by remainder into
        // the range; for example min 3 and max 5 give seed % 3 + 3, so 3 to 5. max must not be
        // below min.
        return (int)((randomSeed = randomSeed * 10807L & 2147483647L) % (long)(
        max - min + 1) + (long)min);
    }
    
    public static boolean isInside(int touchX, int touchY, int areaX, int areaY, int areaWidth, int areaHeight)
    {
        // Bounds are exclusive, so a touch exactly on an edge, such as touchX == areaX, counts as
        // outside.
        if (touchX > areaX && touchX < areaX + areaWidth && touchY > areaY && touchY < areaY + areaHeight)
        {
            return true;
        }

        return false;
    }
    
    public static int charWidth = 12;
    
    /**
     * Each row is a hint text, six numbers stored as strings, then a "true" or "false" flag, one
     * row per tutorial step.
     */
    public static final String[][] skillSteps = new String[][] {
        new String[] {"我们可看到学习此技能需要的金钱和你剩余金钱。你必须有足够的金钱才可以学习新技能", "33", "147", "170", "28", "34", "236", "true"},
        new String[] {"找到菜单中的技能栏后，选择图标“御雷真经”按确定键", "118", "82", "25", "25", "24", "131", "false"}
    };
    
    /**
     * Repeated rows are separate steps that show the same hint and numbers.
     */
    public static final String[][] inlaySteps = new String[][] {
            new String[] {"点击确定打开选项菜单", "56", "118", "21", "21", "48", "180", "false"},
            new String[] {"选择镶嵌进入镶嵌界面", "48", "143", "44", "13", "55", "230", "false"},
            new String[] {"选择镶嵌进入镶嵌界面", "48", "144", "44", "13", "55", "230", "false"},
            new String[] {"选择一个镶嵌的槽", "38", "108", "21", "21", "32", "180", "false"},
            new String[] {"选择一个镶嵌的槽", "38", "108", "21", "21", "32", "180", "false"},
            new String[] {"选择石头", "45", "80", "27", "27", "32", "120", "false"},
            new String[] {"选择石头", "45", "80", "27", "27", "32", "120", "false"},
            new String[] {"选择是，进行镶嵌", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"选择是，进行镶嵌", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"选择是，进行镶嵌", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"选择是，进行镶嵌", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"选择是，进行镶嵌", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"选择是，进行镶嵌", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"这就是镶嵌之后获得新效果", "123", "99", "79", "74", "90", "183", "false"}
    };

    /**
     * Rows follow the same layout as skillSteps; only the fourth row's flag is "true".
     */
    public static final String[][] upgradeSteps = new String[][] {
            new String[] {"点击确定打开选项菜单", "56", "119", "21", "21", "48", "180", "false"},
            new String[] {"选择强化进入强化界面", "48", "117", "44", "13", "55", "180", "false"},
            new String[] {"界面上方显示的是升级前后的物品属性比较，以及升级可以使用的材料以及成功率", "46", "201", "150", "47", "32", "120", "false"},
            new String[] {"界面上方显示的是升级前后的物品属性比较，以及升级可以使用的材料以及成功率", "46", "201", "150", "47", "32", "120", "true"},
            new String[] {"从材料中选择强化石进行升级", "50", "217", "138", "15", "32", "120", "false"},
            new String[] {"选择是，进行物品的升级", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"选择是，进行物品的升级", "81", "153", "75", "13", "90", "217", "false"},
            new String[] {"选择是，进行物品的升级", "81", "153", "75", "13", "90", "217", "false"},
    };

    public KeyInput input;
    public CounterMap variables;
    public Hashtable offMapEntities;
    public GameScreen currentScreen;
    public ObjectManager objects;
    public TileMap map;
    public Vector groundSprites;
    public PaintUnitList mainSprites;
    public PaintUnitList overlaySprites;
    public Config hero;
    public LinePath linePath;
    public ToastQueue toasts;
    public SaveManager saves;
    private long randomSeed;
    public DialogBox tutorial;
    private static String[] dungeonNames = new String[] {"副本：冰之神殿", "副本：火之神殿", "副本：幽骸之渊", "副本：血魂神殿", "副本：轮回之巅"};
    private static String[] locationNames = new String[] 
    {"咸阳树林", "陵墓入口", "咸阳郊外", "咸阳", "苏府", "地宫一层", "冰之宫一层", "冰之宫二层", "冰之宫三层", "冰之神殿",
     "火之殿一层", "火之殿二层", "火之殿三层", "火之神殿", "幽骸宫一层", "幽骸宫二层", "幽骸宫三层", "幽骸之渊", "血魂殿一层",
     "血魂殿二层", "血魂殿三层", "血魂殿四层", "血魂神殿", "轮回宫一层", "轮回宫二层", "轮回宫三层", "轮回宫四层", "轮回宫五层",
     "轮回之巅"};

    /**
     * Ids 0 to 28 index locationNames, 200 to 204 map to dungeonNames, 1000 gives "???", and other
     * ids from 29 up fall back to "咸阳"; for example id 202 gives dungeonNames[2].
     */
    public static final String getLocationName(int id)
    {
        if (id < locationNames.length)
        {
            return locationNames[id];
        }

        if (id - 200 >= 0 && id - 200 < dungeonNames.length)
        {
            return dungeonNames[id - 200];
        }

        if (id == 1000)
        {
            return "???";
        }

        return "咸阳";
    }

	
}
