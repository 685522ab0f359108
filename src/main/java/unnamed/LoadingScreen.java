/*
 * Draws a black 240 by 320 loading screen with one randomly chosen hint, a cycling "load" text
 * and, when a hero exists, a looping animation; key presses are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Widget {
    public int frameCounter;
    
    public final String[] tips = new String[] {
        "可以根据地图上的闪光效果找到任务物品", 
        "NPC头上感叹号可以接到新任务；黄色问号可以交任务", 
        "屏幕右上角的小地图上黄点表示任务NPC位置", 
        "任务详情可以从系统菜单中的任务菜单查询", 
        "系统菜单中的地图菜单可以查看目前人物位置", 
        "装备和武器可以用强化石和神强化石进行强化", 
        "神强化石的强化成功率为百分之百", 
        "武器可以用不同宝石进行镶嵌，可以增强不同属性", 
        "部分新技能需要满足等级要求才能学习", 
        "0、*、#三键可以相互切换三种主动技能", 
        "怒气充满时，按3键可以发动相应必杀技", 
        "血条左侧的技能栏可以查看当前使用技能", 
        "背包内有补给品的情况下可以自动回血", 
        "怒气药水可以让你尽情地使用必杀技", 
        "好的武器和装备可以使游戏更轻松", 
        "有BOSS存在的场景不能进行存档", 
        "场景中被杀死的敌人经过一段时间后会自动刷新"
    };
    
    public String[] wrappedTip;
    public Animation loadingAnimation = null;

    public LoadingScreen() {
        MainCanvas.audioReady = true;
        if (GameGlobals.game != null && GameGlobals.game.hero != null) {
            this.loadingAnimation = GameGlobals.animations.createAnimation(237, 2);
        }
        // Without a game no tip is chosen, so wrappedTip stays null and paint draws no hint.
        if (GameGlobals.game == null) {
            return;
        }
        // The chosen hint is split into lines no wider than 220 pixels.
        this.wrappedTip = DrawUtil.splitByWidth(this.tips[GameGlobals.game.nextRandom(0, this.tips.length - 1)], 220);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        if (this.wrappedTip != null) {
            for (int i = 0; i < this.wrappedTip.length; i++) {
                // Lines stack downward from y 160, one font cell plus 3 pixels apart.
                GameGlobals.font.drawAligned(g, this.wrappedTip[i], 120, 
                    160 + (GameGlobals.font.cellHeight + 3) * i, 33);
            }
        }
        // The counter rises before it is tested, so the first paint shows "load..", then
        // "load...", then "load.", repeating every three frames.
        this.frameCounter++;
        if (this.frameCounter % 3 == 0) {
            GameGlobals.font.drawAligned(g, "load.", 10, 280, 36);
        } else if (this.frameCounter % 3 == 1) {
            GameGlobals.font.drawAligned(g, "load..", 10, 280, 36);
        } else if (this.frameCounter % 3 == 2) {
            GameGlobals.font.drawAligned(g, "load...", 10, 280, 36);
        }

        if (this.loadingAnimation != null) {
            this.loadingAnimation.drawAt(g, 30, 255);
            // Drawn first and advanced afterwards, so each paint shows the next frame.
            this.loadingAnimation.advance();
        }
    }

    public final void onKey(int key) {
    }
}
