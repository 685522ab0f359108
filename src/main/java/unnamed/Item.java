/*
 * Holds one item's definition and state, and turns them into player stat bonuses, display text,
 * prices and saved data. computeStats clears the bonus fields, then applies the base components in
 * order, then the filled attachment slots, then each socketed gem. A gem is looked up by id in
 * GameGlobals.items, and its components act on this item. revertStats undoes the same effects in
 * the same order. readFrom or setup builds the definition, while writeTo and readAttachments
 * persist only the attachments and gem ids of one instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item {
    /**
     * Six optional slots by default, where null marks an empty slot. setup resizes the array to
     * the template's length, and writeTo and readAttachments walk every slot, so the saved layout
     * depends on this length.
     */
    public StatEffect[] attachments = new StatEffect[6];
    public boolean cloneable;
    public int attackBonus;
    public int category = 0;
    /**
     * Item ids of socketed gems, with 0 meaning empty. Each nonzero id is looked up in
     * GameGlobals.items whenever stats or text are built.
     */
    public int[] gemIds = new int[5];
    public String description;
    public int defenseBonus;
    public int mpBonus;
    public int imageId;
    /**
     * Base effects. computeStats applies them in order and stops at the first one that refuses.
     */
    public StatEffect[] components;
    public int typeId = 0;
    public String name = null;
    public Image icon = null;
    public int srcX = 0;
    public int srcY = 0;
    public int srcW = 0;
    public int srcH = 0;
    public int quality;
    public int level;
    /**
     * Number of components applied by the last computeStats. After a refusal it is the index of
     * the component that refused.
     */
    private int selected;
    public int dodgeBonus;
    public int critBonus;
    public int maxHpBonus;
    public int speedPctBonus;
    public int hitRateBonus;
    public int price;

    /**
     * The level is stored zero-based in the first component, which must be a ComboAction. A
     * stageIndex of 2 reads as level 3, and setLevel(3) writes 2 back.
     */
    public final int getLevel() {
        return ((ComboAction) components[0]).stageIndex + 1;
    }

    public final void setLevel(int level) {
        ((ComboAction) components[0]).stageIndex = level - 1;
    }

    /**
     * Concatenates the text of the components, the filled attachment slots and the gems. A space
     * follows a piece unless it sits in its array's last slot. For attachments and gems that test
     * uses the slot index, not the last filled slot, so the text can end in a space. Each gem adds
     * a fixed prefix, the gem item's name, a colon and the gem's own description.
     */
    public final String describe() {
        StringBuffer stringBuffer = new StringBuffer();
        int i;

        for (i = 0; i < components.length; ++i) {
            String str;

            stringBuffer.append(str = components[i].describe());
            if (str.length() > 0 && i != components.length - 1) {
                stringBuffer.append(" ");
            }
        }

        for (i = 0; i < attachments.length; ++i) {
            if (attachments[i] != null) {
                String str2;

                stringBuffer.append(str2 = attachments[i].describe());
                if (str2.length() > 0 && i != attachments.length - 1) {
                    stringBuffer.append(" ");
                }
            }
        }

        for (i = 0; i < gemIds.length; ++i) {
            if (gemIds[i] != 0) {
                stringBuffer.append("镶嵌" + GameGlobals.items.getItem(gemIds[i]).getName()).append("：");
                stringBuffer.append(GameGlobals.items.getItem(gemIds[i]).describe());
                if (i != gemIds.length - 1) {
                    stringBuffer.append(" ");
                }
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Called on a gem item. Its components revert their effect on the host item, undoing applyOn.
     */
    private void revertOn(Item item) {
        for (int index = 0; index < this.components.length; ++index) {
            this.components[index].revertEffect(item);
        }

    }

    /**
     * Called on a gem item from computeStats, so the gem's components act on the host item passed
     * in.
     */
    private void applyOn(Item item, boolean active) {
        for (int index = 0; index < this.components.length; ++index) {
            this.components[index].applyEffect(item, active);
        }

    }

    /**
     * Maps a quality to a packed RGB int. Quality 3 and any value outside 0 to 3 share the same
     * colour.
     */
    public static int getQualityColor(int quality) {
        switch (quality) {
            case 0:
                return 13617846;
            case 1:
                return 0x00FF00;
            case 2:
                return 255;
            case 3:
                return 16711680;
            default:
                return 16711680;
        }
    }

    public final int getColor() {
        return getQualityColor(this.quality);
    }

    /**
     * Mirrors computeStats in the same order: components, then filled attachments, then gems
     * through revertOn. Every component is reverted, including any that a refused computeStats
     * never reached.
     */
    public final void revertStats() {
        for (int componentIndex = 0; componentIndex < this.components.length; ++componentIndex) {
            this.components[componentIndex].revertPlayer();
        }

        for (int attachmentIndex = 0; attachmentIndex < this.attachments.length; ++attachmentIndex) {
            if (this.attachments[attachmentIndex] != null) {
                this.attachments[attachmentIndex].revertPlayer();
            }
        }

        for (int attributeIndex = 0; attributeIndex < this.gemIds.length; ++attributeIndex) {
            if (this.gemIds[attributeIndex] != 0) {
                GameGlobals.items.getItem(this.gemIds[attributeIndex]).revertOn(this);
            }
        }

    }

    /**
     * Used after computeStats has returned false, when selected indexes the component that
     * refused. After a full success, selected equals components.length.
     */
    public final String getSelectedComponent() {
        return this.components[this.selected].toString();
    }

    public final void resetBonuses() {
        this.critBonus = 0;
        this.dodgeBonus = 0;
        this.hitRateBonus = 0;
        this.defenseBonus = 0;
        this.mpBonus = 0;
        this.maxHpBonus = 0;
        this.speedPctBonus = 0;
        this.attackBonus = 0;
    }

    /**
     * Recomputes the bonus fields from scratch. If a component refuses, the method returns false
     * at once: attachments and gems are skipped, and the bonuses keep whatever the earlier
     * components set. The results from attachments are ignored. Example: with three components
     * where the second refuses, selected stays at 1 and the method returns false.
     */
    public boolean computeStats(boolean active) {
        this.resetBonuses();
        this.selected = 0;
        boolean result = true;

        int index;

        for (index = 0; index < this.components.length; ++index) {
            if (!(result = this.components[index].applyToPlayer(active))) {
                return result;
            }

            ++this.selected;
        }

        for (index = 0; index < this.attachments.length; ++index) {
            if (this.attachments[index] != null) {
                this.attachments[index].applyToPlayer(active);
            }
        }

        for (int attributeIndex = 0; attributeIndex < this.gemIds.length; ++attributeIndex) {
            if (this.gemIds[attributeIndex] != 0) {
                GameGlobals.items.getItem(this.gemIds[attributeIndex]).applyOn(this, active);
            }
        }

        return result;
    }

    /**
     * Defines the item from a template. Each component and each filled attachment goes through
     * copyFor with this item as owner. The arrays take the template's lengths, and null attachment
     * slots stay null. The icon is fetched immediately from imageId, and gemIds is left untouched.
     */
    public final void setup(StatEffect[] componentList, StatEffect[] attachmentList, String name, String extra, int typeId, int level, int price, int quality, int imageId, int srcX, int srcY, int srcW, int srcH, int category, boolean cloneable) {
        this.components = new StatEffect[componentList.length];

        int index;

        for (index = 0; index < componentList.length; ++index) {
            this.components[index] = componentList[index].copyFor(this);
        }

        this.attachments = new StatEffect[attachmentList.length];

        for (index = 0; index < attachmentList.length; ++index) {
            if (attachmentList[index] != null) {
                this.attachments[index] = attachmentList[index].copyFor(this);
            }
        }

        this.name = name;
        this.description = extra;
        this.typeId = typeId;
        this.level = level;
        this.price = price;
        this.quality = quality;
        this.imageId = imageId;
        this.srcX = srcX;
        this.srcY = srcY;
        this.srcW = srcW;
        this.srcH = srcH;
        this.category = category;
        icon = GameGlobals.imageLoader.getImage(imageId);
        this.cloneable = cloneable;
    }

    /**
     * Reads fields in this order: type id, name, description, level as an unsigned byte, price as
     * an unsigned short (0 to 65535), quality byte and component count. Each component then
     * supplies a type short and its payload. Last comes a flag that, when true, is followed by the
     * image id and four source-rectangle shorts. Attachments, gems and category are not read here.
     */
    public final void readFrom(DataInputStream dis) throws IOException {
        this.typeId = dis.readShort();
        this.name = dis.readUTF();
        this.description = dis.readUTF();
        this.level = dis.read();
        this.price = dis.readShort() & 0xFFFF;
        this.quality = dis.read();
        short val = dis.readShort();
        this.components = new StatEffect[val];

        for (int i = 0; i < val; ++i) {
            StatEffect effect;

            // An unknown effect type ends reading early. The remaining component slots stay null
            // and the image block is left unread.
            if ((effect = ItemRegistry.createEffect(this, dis.readShort())) == null) {
                return;
            }

            effect.readEffect(dis);
            this.components[i] = effect;
        }

        if (dis.readBoolean()) {
            this.imageId = dis.readShort();
            icon = GameGlobals.imageLoader.getImage(this.imageId);
            this.srcX = dis.readShort();
            this.srcY = dis.readShort();
            this.srcW = dis.readShort();
            this.srcH = dis.readShort();
        }

    }

    /**
     * Draws the icon's source rectangle untransformed with anchor 20, which is TOP|LEFT in MIDP,
     * so (x, y) is the top-left corner. Nothing is drawn when there is no icon.
     */
    public void draw(Graphics graphics, int x, int y) {
        if (icon != null) {
            DrawUtil.drawTransformedRegion(graphics, icon, this.srcX, this.srcY, this.srcW, this.srcH, 0, x, y, 20);
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * Halves the price with a right shift, so 301 becomes 150, when the discount variable for the
     * item's category equals 1. One variable covers category 1, one covers category 0, and one
     * covers categories 2 to 6. Any other category pays the full price.
     */
    public final int getPrice() {
        return GameGlobals.game.variables.get("武器半价卡") == 1 && this.category == 1 ? this.price >> 1 : (GameGlobals.game.variables.get("药品半价卡") == 1 && this.category == 0 ? this.price >> 1 : ((GameGlobals.game.variables.get("装备半价卡") != 1 || this.category < 2 || this.category > 6) ? this.price : this.price >> 1));
    }

    /**
     * Makes the same decision as getPrice but labels the figure as either a discount price or a
     * plain price, so the two methods must change together.
     */
    public final String getPriceText() {
        return GameGlobals.game.variables.get("武器半价卡") == 1 && this.category == 1 ? "折扣价：" + (this.price >> 1) : (GameGlobals.game.variables.get("药品半价卡") == 1 && this.category == 0 ? "折扣价：" + (this.price >> 1) : ((GameGlobals.game.variables.get("装备半价卡") != 1 || this.category < 2 || this.category > 6) ? "价格：" + this.price : "折扣价：" + (this.price >> 1)));
    }

    /**
     * Joins the effect text and the description with '&' separators, then appends a level
     * requirement only when level is nonzero.
     */
    public final String getTooltip() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.describe());
        buffer.append('&');
        buffer.append(this.description);
        buffer.append('&');
        if (this.level != 0) {
            buffer.append("(等级到达" + this.level + "级可用)");
        }

        return buffer.toString();
    }

    /**
     * An item that is not cloneable is shared, because the same instance is returned. A cloneable
     * one is rebuilt through setup and receives its own gem array.
     */
    public final Item copy() {
        if (!this.cloneable) {
            return this;
        } else {
            Item item = new Item();
            item.category = this.category;
            item.setup(this.components, this.attachments, this.name, this.description, this.typeId, this.level, this.price, this.quality, this.imageId, this.srcX, this.srcY, this.srcW, this.srcH, this.category, this.cloneable);
            item.setGemIds(this.gemIds);
            return item;
        }
    }

    public final void setGemIds(int[] ids) {
        this.gemIds = new int[ids.length];

        for (int i = 0; i < ids.length; ++i) {
            this.gemIds[i] = ids[i];
        }

    }

    /**
     * Saves the state of this instance. Each attachment slot writes one short, -1 when empty or
     * otherwise the effect type followed by its payload, and then each gem id writes one short.
     * readAttachments reads the same layout, and both methods use the current array lengths as
     * counts. An exception ends writing without any report.
     */
    public final void writeTo(DataOutputStream dos) {
        try {
            int i;

            for (i = 0; i < this.attachments.length; ++i) {
                if (this.attachments[i] == null) {
                    dos.writeShort(-1);
                } else {
                    dos.writeShort(this.attachments[i].type);
                    this.attachments[i].writeEffect(dos);
                }
            }

            for (i = 0; i < this.gemIds.length; ++i) {
                dos.writeShort(this.gemIds[i]);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Reverses writeTo. A -1 type leaves that slot as it was instead of clearing it, and gem ids
     * are read back as signed shorts.
     */
    public final void readAttachments(DataInputStream dis) {
        try {
            int i;
            short type;

            for (i = 0; i < this.attachments.length; ++i) {
                if ((type = dis.readShort()) != -1) {
                    this.attachments[i] = ItemRegistry.createEffect(this, type);
                    this.attachments[i].readEffect(dis);
                }
            }

            for (i = 0; i < this.gemIds.length; ++i) {
                this.gemIds[i] = dis.readShort();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Picks one of four slots at random, and that index chooses both the effect type and the
     * attachment slot, so this method fills only slots 0 to 3. An occupied slot or any exception
     * returns null. Otherwise the new effect reads its fixed payload from an in-memory stream, and
     * its description is returned.
     */
    public final String addRandomAttachment() {
        try {
            int[] types = new int[]{4, 8, 9, 10};
            byte[][] data = new byte[][]{{0, 0, 0, 35}, {0, 0, 0, 1}, {0, 0, 0, 1}, {0, 0, 0, 1}};
            int slot;
            if (this.attachments[slot = GameGlobals.game.nextRandom(0, types.length - 1)] != null) {
                return null;
            } else {
                this.attachments[slot] = ItemRegistry.createEffect(this, types[slot]);
                this.attachments[slot].readEffect(new DataInputStream(new ByteArrayInputStream(data[slot])));
                return this.attachments[slot].describe();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Nine entries indexed 0 to 8, rising from 1 to 5.
     */
    public static final int[] gemSlotsByLevel = {1, 2, 2, 3, 3, 4, 4, 4, 5};
}
