package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Set of stat effects belonging to an item.
 */
public final class TriggerSet {
    public int kind;
    public int value;
    public int extra;
    public StatEffect[] actions;

    public Item owner;

    private void init(Item parent, StatEffect[] actions, int kind, int value,
            int extra) {
        this.owner = parent;
        this.kind = kind;
        this.value = value;
        this.extra = extra;
        this.actions = new StatEffect[actions.length];

        for (int i = 0; i < actions.length; i++) {
            this.actions[i] = actions[i].copyFor(parent);
        }
    }

    public final TriggerSet copy(Item parent) {
        // Clone.
        TriggerSet set = new TriggerSet();
        set.owner = parent;
        set.init(parent, actions, kind, value, extra);
        return set;
    }

    /**
     * Copies value & extra to the owner and applies all effects.
     */
    public final void apply(boolean showStats) {
        owner.price = value;
        owner.quality = extra;
        // Apply all stat modifications.
        for (int i = 0; i < actions.length; i++) {
            actions[i].applyToPlayer(showStats);
        }
    }

    /**
     * Reverts all effects.
     */
    public final void run() {
        // Revert all stat modifications.
        for (int i = 0; i < actions.length; i++) {
            actions[i].revertPlayer();
        }
    }


    public final void load(DataInputStream s) throws IOException {
        kind = s.readByte();
        value = s.readShort() & 0xFFFF;
        extra = s.readByte();

        int count = s.readByte();
        actions = new StatEffect[count];
        for (int i = 0; i < count; i++) {
            short type = s.readShort();
            StatEffect trigger = ItemRegistry.createAction(owner, type);
            trigger.readEffect(s);
            actions[i] = trigger;
        }
    }
}
