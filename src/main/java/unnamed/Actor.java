package unnamed;

// 演员类,继承自确认对话框
public class Actor extends ConfirmDialog {
    /**
     * Set by the owner; nothing in this class reads it.
     */
    public boolean focused;  // 是否获得焦点（显示光标）

    /**
     * Empty hooks for subclasses to override.
     */
    public void onEnter() {} // 进入时回调
    public void onLeave() {} // 离开时回调
}
