package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 脚本文件读取器
 */
public final class ScriptReader {

    public ScriptCommand[] actions = null;
    public ScriptCondition[] conditions = null;
    public NpcSprite context = null;

    public final void readFrom(DataInputStream in)
            throws IOException {
        int condLen = in.read();
        this.conditions = new ScriptCondition[condLen];
        for (int i = 0; i < condLen; ++i) {
            final int type = in.read();
            final ScriptCondition cond = createCondition(type);
            cond.owner = context;
            cond.load(in);
            this.conditions[i] = cond;
        }

        int lenAction = in.read();
        this.actions = new ScriptCommand[lenAction];
        for (int i = 0; i < lenAction; ++i) {
            final int type = in.read();
            new StringBuffer().append("行为").append(i).append(":=").append(type)
                    .toString();
            final ScriptCommand action = createAction(type);
            action.owner = context;
            action.load(in);
            this.actions[i] = action;
        }
    }

    /**
     * 分配条件类
     */
    public static ScriptCondition createCondition(int type) {
        switch (type) {
            case 0:
                return new PlayerNearCondition();
            case 2:
                return new SpriteDeathCondition();
            case 3:
                return new SkillHitCondition();
            case 4:
                return new AttackCondition();
            case 5:
                return new StandPointCondition();
            case 6:
                return new VisibleCondition();
            case 7:
                return new FacingCondition();
            case 8:
                return new AnimationEndCondition();
            case 9:
                return new AnimationFrameCondition();
            case 10:
                return new IdleCondition();
            case 11:
                return new ClickCondition();
            case 12:
                return new AfterDeathCondition();
            case 13:
                return new AnyDeathCondition();
            case 14:
                return new InitCondition();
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
    private static ScriptCommand createAction(int type) {
        switch (type) {
            case 0:
                return new DialogCommand();
            case 1:
                return new WaitCommand();
            case 6:
                return new SceneEventPacket();
            case 8:
                return new AnimationCommand();
            case 9:
                return new SoundCommand();
            case 10:
                return new GiveItemCommand();
            case 11:
                return new TeleportCommand();
            case 12:
                return new SetFlagCommand();
            case 17:
                return new ShowSpriteCommand();
            case 14:
                return new RemoveSpriteCommand();
            case 18:
                return new FaceCommand();
            case 19:
                return new CameraCommand();
            case 20:
                return new ShopCommand();
            case 21:
                return new BattleCommand();
            case 22:
                return new ShakeEffect();
            case 23:
                return new QuestCommand();
            case 24:
                return new EffectCommand();
            case 25:
                return new MoneyCommand();
            case 26:
                return new ToggleAction();
            default:
                return null;
        }
    }

    public final boolean checkAll() {
        for (int i = 0; i < this.conditions.length; ++i) {
            final boolean isTrue = this.conditions[i].isMet();
            if (!isTrue) {
                return false;
            }
        }
        return true;
    }
}
