/*
 * A list of stat effects owned by an item, plus kind, price and quality values. load reads these
 * values and creates each effect through ItemRegistry.createEffect for whatever owner is set at
 * that time. apply copies price and quality onto the owner item and applies every effect to the
 * player; revert undoes the effects. copy builds a set for another item, with each effect copied
 * for that item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Set of stat effects belonging to an item.
 */
public final class TriggerSet {
    public int kind;
    public int price;
    public int quality;
    public StatEffect[] actions;

    public Item owner;

    private void init(Item parent, StatEffect[] actions, int kind, int price,
            int quality) {
        this.owner = parent;
        this.kind = kind;
        this.price = price;
        this.quality = quality;
        // A new array is filled, so the copy never shares the source's effect list.
        this.actions = new StatEffect[actions.length];

        for (int i = 0; i < actions.length; i++) {
            this.actions[i] = actions[i].copyFor(parent);
        }
    }

    public final TriggerSet copy(Item parent) {
        // Clone.
        TriggerSet set = new TriggerSet();
        set.owner = parent;
        set.init(parent, actions, kind, price, quality);
        return set;
    }

    /**
     * Copies price & quality to the owner and applies all effects.
     */
    public final void apply(boolean showStats) {
        owner.price = price;
        owner.quality = quality;
        // Apply all stat modifications.
        for (int i = 0; i < actions.length; i++) {
            actions[i].applyToPlayer(showStats);
        }
    }

    /**
     * Reverts all effects.
     */
    public final void revert() {
        // Revert all stat modifications.
        for (int i = 0; i < actions.length; i++) {
            actions[i].revertPlayer();
        }
    }


    public final void load(DataInputStream s) throws IOException {
        kind = s.readByte();
        // The price is unsigned, 0 to 65535; kind, quality and the effect count are signed bytes.
        price = s.readShort() & 0xFFFF;
        quality = s.readByte();

        int count = s.readByte();
        actions = new StatEffect[count];
        for (int i = 0; i < count; i++) {
            short type = s.readShort();
            // Each effect's type short selects its class, and the effect then reads its own data
            // from the stream.
            StatEffect trigger = ItemRegistry.createEffect(owner, type);
            trigger.readEffect(s);
            actions[i] = trigger;
        }
    }
}
