/*
 * An Item whose category is set to 7 on construction.
 */
package unnamed;

public final class SkillItem extends Item {

    public SkillItem() {
        super();
        category = 7;
    }
}
