/*
 * Loads the regular and mission item tables from two data resources at construction and serves
 * items by type id. Each resource starts with a short count. Then, for each item, a short kind is
 * turned into an instance by createItem, and that instance reads its own fields. Two 200-slot
 * arrays map each type id to its position in the matching table.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemRegistry {
    public Item[] regularItems;
    public Item[] questItems;
    /**
     * Indexed by typeId, so every loaded typeId must be below 200. Ids that were never loaded hold
     * 0 and resolve to the first item.
     */
    private int[] typeIndex = null;
    private int[] questTypeIndex = null;

    public ItemRegistry() {
        String[] statLabels = new String[]{"攻击:", "防御:", "命中:", "暴击:", "回避:", "速度:"};
        this.typeIndex = new int[200];
        this.questTypeIndex = new int[200];
        this.loadItems();
        this.loadMissionItems();
    }

    private void loadMissionItems() {
        DataInputStream stream = null;
        try {
            stream = GameGlobals.resourceUtil.openResource("/missionItems.dat");
            this.questItems = new Item[stream.readShort()];

            for (int i = 0; i < this.questItems.length; ++i) {
                int kind = stream.readShort();
                Item item = createItem(kind);
                item.readFrom(stream);
                this.questItems[i] = item;
                this.questTypeIndex[item.typeId] = i;
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ResourceUtil.close(stream);
        }
    }

    private void loadItems() {
        DataInputStream stream = null;
        try {
            stream = GameGlobals.resourceUtil.openResource("/items.dat");
            this.regularItems = new Item[stream.readShort()];

            for (int i = 0; i < this.regularItems.length; ++i) {
                int kind = stream.readShort();
                Item item = createItem(kind);
                item.readFrom(stream);
                this.regularItems[i] = item;
                this.typeIndex[item.typeId] = i;
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ResourceUtil.close(stream);
        }
    }

    /**
     * Returns the shared table instance, so a caller's changes are seen by every later lookup.
     */
    public final Item getItem(int typeId) {
        int index = this.typeIndex[typeId];
        return this.regularItems[index];
    }

    public final Item getItemWithValue(int typeId, int actionIndex) {
        Item item;
        // A cloneable item is copied first, and the copy's first component, cast to ComboAction,
        // gets the stage index, so the shared entry keeps its own value. Other items are returned
        // unchanged and actionIndex is ignored.
        if ((item = this.getItem(typeId)).cloneable) {
            ComboAction combo = (ComboAction) (item = item.copy()).components[0];
            combo.stageIndex = actionIndex;
        }

        return item;
    }

    public final Item getMissionItem(int typeId) {
        int index = this.questTypeIndex[typeId];
        return this.questItems[index];
    }

    private static Item createItem(int kind) {
        switch (kind) {
            case 0:
                return new Item();
            case 1:
                return new SpecialItem();
            case 2:
                return new TypeTwoRecord();
            case 3:
                return new DelayedEvent();
            case 4:
                return new CommonEquipment();
            case 5:
                return new RareEquipment();
            case 6:
                return new FixedTypeItem();
            case 7:
                return new SkillItem();
            case 8:
                return new ArmorItem();
            case 9:
                return new WeaponItem();
            default:
                return null;
        }
    }

    public static StatEffect createEffect(Item item, int type) {
        StatEffect effect = new StatEffect();
        switch (type) {
            // Type 15 swaps in a ComboAction and falls through, so it also gets its type and
            // target set.
            case 15:
                effect = new ComboAction();
            default:
                effect.type = type;
                effect.setTarget(item);
                return effect;
        }
    }
}
