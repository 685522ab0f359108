/*
 * Draws the current location's name and a box holding the map, scaled to keep its shape. A
 * blinking marker shows the hero's scaled position, and the hero's tile coordinates appear below.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 地图页：只显示当前地点和主角在地图上的位置
public final class MapScreen extends Actor {
    private int frameCounter;

    public MapScreen(ResultListener listener) {
    }

    public final void paint(Graphics g) {
        g.setColor(0xffeb88);
        GameGlobals.font.drawAligned(g, GameData.getLocationName(GameGlobals.game.currentScreen.stageId), 120, 84, 17);
        int boxX = 50;
        int boxY = 104;
        int boxW = 140;
        int boxH = 110;
        g.setColor(0);
        g.fillRect(boxX, boxY, boxW, boxH);
        g.setColor(0xc2aa7a);
        g.drawRect(boxX - 1, boxY - 1, boxW + 1, boxH + 1);
        TileMap map = GameGlobals.game.map;
        // 按地图的长宽比缩小
        int w = boxW;
        int h = boxH;
        // For example, a 640x320 map in the 140x110 box has 640*110 > 320*140, so h = 320*140/640
        // = 70 and w stays 140. The map is then centred at mapY = 104 + (110-70)/2 = 124.
        if (map.pixelWidth * h > map.pixelHeight * w) {
            h = map.pixelHeight * w / map.pixelWidth;
        } else {
            w = map.pixelWidth * h / map.pixelHeight;
        }
        int mapX = boxX + (boxW - w >> 1);
        int mapY = boxY + (boxH - h >> 1);
        g.setColor(3943975);
        g.fillRect(mapX, mapY, w, h);
        frameCounter++;
        // The marker is drawn on 6 of every 10 paints, which makes it blink.
        if (frameCounter % 10 < 6) {
            int px = mapX + GameGlobals.game.hero.x * w / map.pixelWidth;
            int py = mapY + GameGlobals.game.hero.y * h / map.pixelHeight;
            g.setColor(16777215);
            g.fillRect(px - 3, py - 3, 7, 7);
            g.setColor(2750719);
            g.fillRect(px - 1, py - 1, 3, 3);
        }
        g.setColor(0xecd8a3);
        // Pixel positions are divided by tileSize, so the coordinates are shown in tiles.
        GameGlobals.font.drawAligned(g, "坐标：" + GameGlobals.game.hero.x / map.tileSize + "," + GameGlobals.game.hero.y / map.tileSize, 120, 222, 17);
        drawBackButton(g);
    }
}
