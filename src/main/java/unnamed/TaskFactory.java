/*
 * Turns a task type code into a new, empty instance of the matching class. MissionTable calls
 * createTask once per resource entry, before that entry reads its own data. Codes 0 to 6 are
 * handled, and any other code yields null. A null makes the entry's read throw, which ends
 * MissionTable loading through its exception handler.
 */
package unnamed;

// 任务工厂类，用于根据类型ID创建对应的任务对象
public class TaskFactory {
    // 任务类型ID常量
    static final int TASK_TYPE_FIND_ITEM = 0;          // 寻找物品的任务
    static final int TASK_TYPE_KILL_NPC = 1;           // 杀死NPC的任务
    static final int TASK_TYPE_TALK = 2;               // 找人对话的任务
    static final int TASK_TYPE_MOVE_TO = 3;            // 移动到某处的任务
    static final int TASK_TYPE_COMBINED = 4;           // 组合任务
    static final int TASK_TYPE_OWN_ITEM = 5;           // 拥有真实物品的任务
    static final int TASK_TYPE_EQUIP_LEVEL = 6;        // 装备等级需求

    // 任务类型描述
    private static final String[] TASK_TYPE_DESCRIPTIONS = {
            "寻找物品的任务",          // 0
            "杀死NPC的任务",          // 1
            "找人对话的任务",          // 2
            "移动到某处的任务",        // 3
            "组合任务",               // 4
            "拥有真实物品的任务",      // 5
            "装备等级需求"            // 6
    };

    /**
     * 根据类型ID创建任务对象
     * @param taskType 任务类型ID
     * @return 创建的任务对象，如果类型不支持则返回null
     */
    public static SaveSlot createTask(int taskType) {
        // Each constant selects exactly one class. A new type needs a constant, a case here, and a
        // description at the matching index.
        switch (taskType) {
            case TASK_TYPE_FIND_ITEM:
                return new RewardBase();
            case TASK_TYPE_KILL_NPC:
                return new MultiGoal();
            case TASK_TYPE_TALK:
                return new QuestItem();
            case TASK_TYPE_MOVE_TO:
                return new QuestTask();
            case TASK_TYPE_COMBINED:
                return new ItemGroup();
            case TASK_TYPE_OWN_ITEM:
                return new ItemRewardTask();
            case TASK_TYPE_EQUIP_LEVEL:
                return new LevelRequirement();
            default:
                return null;  // 不支持的类型返回null
        }
    }
}
