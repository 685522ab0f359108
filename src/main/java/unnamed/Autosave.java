/*
 * Holds one global flag that other code sets and clears directly.
 */
package unnamed;

// 自动存档标记：幕布收起或章节结束时清除
public final class Autosave {
    public static boolean pending;
}
