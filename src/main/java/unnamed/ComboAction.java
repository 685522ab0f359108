/*
 * Stat effect holding a list of TriggerSet stages, of which only the one at stageIndex is in
 * force. Applying or reverting the effect applies or reverts that stage, advance swaps it for the
 * next one, and describe joins that stage's action texts. Stages are read bound to the effect's
 * target, and copyFor rebinds each stage copy to the new item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 装备的强化等级（效果类型15）：每一级是一组属性效果。
 */
public final class ComboAction extends StatEffect {
    public int stageIndex;
    public TriggerSet[] stages = new TriggerSet[0];

    public void readEffect(DataInputStream dis) throws IOException {
        int count = dis.readByte();
        this.stages = new TriggerSet[count];

        for (int i = 0; i < count; ++i) {
            TriggerSet stage = new TriggerSet();
            // Each stage is bound to this effect's item before it loads.
            stage.owner = this.target;
            stage.load(dis);
            this.stages[i] = stage;
        }
    }

    public boolean applyToPlayer(boolean didUseItem) {
        if (this.stageIndex < this.stages.length) {
            this.stages[this.stageIndex].apply(didUseItem);
        }

        // Always reports success, even when stageIndex is past the last stage.
        return true;
    }

    public void revertPlayer() {
        if (this.stageIndex < this.stages.length) {
            this.stages[this.stageIndex].revert();
        }
    }

    public StatEffect copyFor(Item item) {
        ComboAction clone = new ComboAction();
        clone.type = this.type;
        clone.target = item;
        clone.stageIndex = this.stageIndex;
        clone.stages = new TriggerSet[this.stages.length];

        for (int i = 0; i < this.stages.length; ++i) {
            clone.stages[i] = this.stages[i].copy(item);
        }

        return clone;
    }

    public String describe() {
        if (this.stageIndex >= this.stages.length) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        StatEffect[] actions = this.stages[this.stageIndex].actions;

        for (int i = 0; i < actions.length; ++i) {
            String str = actions[i].describe();
            buffer.append(str);
            // A space follows only non-empty texts that are not last, e.g. "A", "", "B" give "A
            // B".
            if (str.length() > 0 && i != actions.length - 1) {
                buffer.append(" ");
            }
        }

        return buffer.toString();
    }

    // 升到下一级
    public final void advance() {
        if (!this.canUpgrade()) {
            return;
        }

        // The old stage is reverted before the index moves, so its bonuses are not left stacked
        // with the new stage.
        this.stages[this.stageIndex].revert();
        ++this.stageIndex;
        this.stages[this.stageIndex].apply(false);
    }

    public final boolean canUpgrade() {
        return this.stageIndex < this.stages.length - 1;
    }

    // 升到下一级所需的强化石数量
    public final int getStoneCost() {
        // The cost is the next stage's kind field; at the top stage it is 0.
        return this.canUpgrade() ? this.stages[this.stageIndex + 1].kind : 0;
    }
}
