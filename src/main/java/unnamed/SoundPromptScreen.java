/*
 * Asks whether to enable music on a 240 by 320 screen; the left soft key or a tap on 是 enables it,
 * the right soft key or a tap on 否 disables it and zeroes the volume, and either choice moves on
 * to SaveMenuScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 音效提示界面，询问是否开启音乐
public final class SoundPromptScreen extends UiState {

    // 绘制界面
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        GameGlobals.font.drawAligned(g, "关闭音乐可以提高游戏流畅度", 120, 160, 33);
        GameGlobals.font.drawAligned(g, "是否开启音乐?", 120, 180, 17);
        GameGlobals.font.drawAligned(g, "是", 240, 320, 40);
        GameGlobals.font.drawAligned(g, "否", 240, 0, 24);
    }

    // 更新逻辑，当前无操作
    public final void tick() {
    }

    // 键盘事件处理
    public final void onKeyPress(int key) {
        if (key == -6) {
            // 软键左：开启音乐
            MusicPlayer.getInstance().enabled = true;
            GameGlobals.screenManager.setScene(new SaveMenuScreen());
        }
        if (key == -7) {
            // 软键右：关闭音乐
            MusicPlayer.getInstance().enabled = false;
            MusicPlayer.getInstance().volume = 0;
            GameGlobals.screenManager.setScene(new SaveMenuScreen());
        }
    }

    // 触屏事件处理
    public final void onPointerPress(int x, int y) {
        // Tap boxes are the width of 是 and one font line high, at the bottom-right corner for yes
        // and the top-right corner for no; taps go through onKeyPress so both input paths share
        // one handler.
        int selectWidth = BitmapFont.smallFont.stringWidth("是");
        int buttonHeight = BitmapFont.smallFont.getHeight();
        if (GameData.isInside(x, y, 240 - selectWidth, 320 - buttonHeight, selectWidth, buttonHeight)) {
            // 点击"是"按钮
            onKeyPress(-6);
            return;
        }
        if (GameData.isInside(x, y, 240 - selectWidth, 0, selectWidth, buttonHeight)) {
            // 点击"否"按钮
            onKeyPress(-7);
        }
    }
}
