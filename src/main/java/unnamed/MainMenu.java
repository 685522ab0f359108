/*
 * Shows four options in a vertical list: two save slots, a music toggle and return to main menu.
 * Key and tap input changes the selection or runs the selected option. While a popup is visible,
 * it gets all input and is painted on top. The return option opens a yes/no popup with this menu
 * as its listener. onResult then releases the level and switches to the save menu screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 系统页：存档、音乐开关、返回主菜单
public final class MainMenu extends Actor implements ResultListener {
    public ResultListener listener;
    private Widget popup;
    private int selected;
    private String[] options = {"保存进度一", "保存进度二", "音乐", "返回主菜单"};

    public MainMenu(ResultListener listener) {
        this.listener = listener;
    }

    public final void onEnter() {
        selected = 0;
        popup = null;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < options.length; i++) {
            // Row i is drawn at y = 96 + 28i. Its highlight starts 3 pixels higher, which matches
            // the tap boxes in onPointer at 93 + 28i.
            int y = 96 + i * 28;
            if (focused && i == selected) {
                g.setColor(0x0c1405);
                g.fillRect(38, y - 3, 164, 19);
            }
            if (i == selected) {
                g.setColor(0xffeb88);
            } else {
                g.setColor(0xc2aa7a);
            }
            String label = options[i];
            // The music row adds the current on or off state, read fresh on every paint.
            if (i == 2) {
                label = label + (MusicPlayer.getInstance().enabled ? "：开" : "：关");
            }
            GameGlobals.font.drawAligned(g, label, 120, y, 17);
        }
        drawOkButton(g);
        drawBackButton(g);
        if (popup != null && popup.visible) {
            popup.paint(g);
        }
    }

    public final void onKey(int key) {
        if (popup != null && popup.visible) {
            popup.onKey(key);
            return;
        }
        switch (key) {
            case -7:
                listener.onResult(left, -1, null);
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Moving up from the top row hands control back to the listener instead of
                // wrapping.
                if (selected > 0) {
                    selected--;
                } else {
                    listener.onResult(left, -1, null);
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (selected < options.length - 1) {
                    selected++;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                activate();
                break;
        }
    }

    private void activate() {
        switch (selected) {
            case 0:
            case 1:
                // Rows 0 and 1 save to slots 1 and 2.
                save(selected + 1);
                break;
            case 2:
                MusicPlayer.getInstance().enabled = !MusicPlayer.getInstance().enabled;
                break;
            case 3:
                popup = new YesNoDialog("是否返回主菜单？", this);
                break;
        }
    }

    // 存到存档一或存档二；有BOSS的场景不能存档
    private void save(int slot) {
        TextPage page = new TextPage();
        // Saving is refused while the current screen's first boss entry is not null. Either way,
        // the result is shown as a text popup.
        if (GameGlobals.game.currentScreen.bosses[0] != null) {
            page.setText("有BOSS存在的场景不能进行存档");
        } else {
            GameGlobals.game.saves.saveSlot(slot);
            page.setText("存档成功");
        }
        popup = page;
    }

    public final void onResult(int id, int arg, Object data) {
        // Only a result id of 10 from the popup leaves the level. Any other result leaves the menu
        // open.
        if (id == 10) {
            GameGlobals.game.currentScreen.releaseLevel();
            GameGlobals.screenManager.setScene(new SaveMenuScreen());
        }
    }

    public final void onPointer(int x, int y) {
        if (popup != null && popup.visible) {
            popup.onPointer(x, y);
            return;
        }
        for (int i = 0; i < options.length; i++) {
            if (GameData.isInside(x, y, 38, 93 + i * 28, 164, 19)) {
                // The first tap on a row selects it, and a second tap on the same row runs it.
                if (selected == i) {
                    activate();
                } else {
                    selected = i;
                }
                return;
            }
        }
    }
}
