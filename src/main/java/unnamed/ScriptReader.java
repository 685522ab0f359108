/*
 * Reads a script made of conditions and actions from a stream, creating each object from a type
 * code. Each created object is given the reader's context as owner before it reads its own data,
 * so context must be set before readFrom. checkAll then reports whether every condition is ready.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 脚本文件读取器
 */
public final class ScriptReader {

    public Component[] actions = null;
    public Condition[] conditions = null;
    public Monster context = null;

    public final void readFrom(DataInputStream in)
            throws IOException {
        // Counts and type codes are single bytes read with read(), so each list holds 0 to 255
        // entries.
        int condLen = in.read();
        this.conditions = new Condition[condLen];
        for (int i = 0; i < condLen; ++i) {
            final int type = in.read();
            final Condition cond = createCondition(type);
            // Owner is assigned before readFrom, so a condition can use it while loading.
            cond.owner = context;
            cond.readFrom(in);
            this.conditions[i] = cond;
        }

        int lenAction = in.read();
        this.actions = new Component[lenAction];
        for (int i = 0; i < lenAction; ++i) {
            final int type = in.read();
            new StringBuffer().append("行为").append(i).append(":=").append(type)
                    .toString();
            final Component action = createAction(type);
            action.owner = context;
            action.load(in);
            this.actions[i] = action;
        }
    }

    /**
     * 分配条件类
     */
    public static Condition createCondition(int type) {
        // Returns null for codes not listed.
        switch (type) {
            case 0:
                return new AlwaysCondition();
            case 2:
                return new PercentCondition();
            case 3:
                return new NoopCheck();
            case 4:
                return new SaveCondition();
            case 5:
                return new ProximityTrigger2();
            case 6:
                return new CompletionTrigger();
            case 7:
                return new GridPlacementRule();
            case 8:
                return new ReadyCondition();
            case 9:
                return new TimerCondition();
            case 10:
                return new SaveFileTask();
            case 11:
                return new ClickCondition();
            case 12:
                return new CompositeNode();
            case 13:
                return new AnyCondition();
            case 14:
                return new OnceCondition();
            case 15:
                return new TargetClickCondition();
            case 16:
                return new PathEndCondition();
            default:
                return null;
        }
    }

    /**
     * 分配命令器
     */
    private static Component createAction(int type) {
        // Maps action type codes to Component subclasses, and codes not listed give null.
        switch (type) {
            case 0:
                return new VoidStep();
            case 1:
                return new ReadIntAction();
            case 6:
                return new SceneEventPacket();
            case 8:
                return new ChangeState();
            case 9:
                return new SoundCue();
            case 10:
                return new GiveItemCommand();
            case 11:
                return new LoadedCoordinate();
            case 12:
                return new InvincibleFlag();
            case 17:
                return new StealthState();
            case 14:
                return new SaveAction();
            case 18:
                return new OpenDialogAction();
            case 19:
                return new RandomPositioner();
            case 20:
                return new ResetAction();
            case 21:
                return new OpenMenuAction();
            case 22:
                return new ShakeEffect();
            case 23:
                return new TextEventLoader();
            case 24:
                return new RoleLoader();
            case 25:
                return new RoleSquad();
            case 26:
                return new ToggleAction();
            default:
                return null;
        }
    }

    /**
     * An empty condition list passes, and the first unready condition stops the check.
     */
    public final boolean checkAll() {
        for (int i = 0; i < this.conditions.length; ++i) {
            if (!this.conditions[i].isReady()) {
                return false;
            }
        }
        return true;
    }
}
