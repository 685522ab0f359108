/*
 * Holds one requirement for learning a skill, read from a type byte and an optional value. Type 0
 * always passes, 1 needs a learned skill at index value, 2 and 3 never pass, and 4 needs the
 * hero's level to reach value. describe gives the matching message.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 技能学习要求 - 条件包装类
 */
public final class SkillRequirement {
    public int type;
    private int value;

    public static SkillRequirement read(DataInputStream stream) {
        SkillRequirement skillRequire = new SkillRequirement();
        // Errors are silently ignored, so a short read still returns a requirement with whatever
        // was set.
        try {
            skillRequire.type = stream.readByte() & 0xFF;
            skillRequire.readValue(stream);
        } catch (Exception e) {
        }
        return skillRequire;
    }

    private void readValue(DataInputStream in) {
        // Only types 1 (short skill index) and 4 (byte level) carry a value; the rest read nothing
        // more.
        switch (type) {
            case 0:
                break;
            case 1:
                readShortValue(in);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                readByteValue(in);
                break;
        }
    }

    public final boolean isMet() {
        switch (this.type) {
            case 0: {
                return isAlwaysMet();
            }
            case 1: {
                return hasSkill();
            }
            case 2: {
                return isNeverMet();
            }
            case 3: {
                return isNeverMet();
            }
            case 4: {
                // Example: value 10 with hero level 9 fails, and describe explains that level 10
                // is needed.
                return hasLevel();
            }
            default: {
                return false;
            }
        }
    }

    public final String describe() {
        switch (this.type) {
            case 0: {
                return "";
            }
            case 1: {
                return describeSkill();
            }
            case 2: {
                return describeStory();
            }
            case 3: {
                return describeItem();
            }
            case 4: {
                return describeLevel();
            }
            default: {
                return "";
            }
        }
    }

    private static boolean isAlwaysMet() {
        return true;
    }

    private void readShortValue(DataInputStream stream) {
        try {
            this.value = stream.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasSkill() {
        return GameGlobals.game.hero.skills[this.value].learned;
    }

    private String describeSkill() {
        return "需要先学会技能：" + GameGlobals.game.hero.skills[this.value].name;
    }

    private static boolean isNeverMet() {
        return false;
    }

    private static String describeStory() {
        return "需要通过剧情习得";
    }

    private static String describeItem() {
        return "需要使用特殊物品习得";
    }

    private void readByteValue(DataInputStream stream) {
        try {
            this.value = stream.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasLevel() {
        if (GameGlobals.game.hero.level >= this.value) {
            return true;
        }
        return false;
    }

    private String describeLevel() {
        return "需要" + this.value + "级才可习得";
    }
}
