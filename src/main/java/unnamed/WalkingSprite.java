/*
 * Animates one small sprite drifting over a 240x320 area. The constructor picks a random position,
 * direction, delay and speed, and each draw call paints the current frame and then advances one
 * step, so movement speed depends on how often draw is called. Every direction moves upward, and
 * the sprite reappears at y=330 after passing the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WalkingSprite {

    // Direction deltaX/Y, scaled by scrollSpeed each step
    private static int[][] directionDeltas = {
        {-2, -1}, {-1, -2}, {0, -2}, {1, -2}, {2, -1},
        {2, -1}, {1, -2}, {0, -2}, {-1, -2}, {-2, -1},
    };
    private int currentDirection;   // index into directionDeltas
    private int maxSteps;           // steps before the direction starts advancing
    private int walkTimer;           // counts steps taken
    private int scrollSpeed;         // multiplier for directionDeltas
    private Image image;            // two-frame sprite sheet
    private int posX;               // current screen X
    private int posY;               // current screen Y

    public WalkingSprite(Image sprite) {
        image = sprite;
        posX = GameGlobals.game.nextRandom(0, 240);
        posY = GameGlobals.game.nextRandom(0, 320);
        currentDirection = GameGlobals.game.nextRandom(0, directionDeltas.length - 1);
        maxSteps = GameGlobals.game.nextRandom(1, 20);
        scrollSpeed = GameGlobals.game.nextRandom(1, 5);
    }

    public final void draw(Graphics g) {
        // The sheet holds two frames side by side, and the frame flips every four steps: walkTimer
        // 0 to 3 shows frame 0, and 4 to 7 shows frame 1.
        int frameW = image.getWidth() >> 1;
        int frameH = image.getHeight();

        DrawUtil.drawImageClipped(
                g, image, posX, posY, frameW * ((walkTimer >> 2) & 1), 0, frameW, frameH);
        moveAndWrap();
    }

    /**
     * walkTimer is never reset, so once it reaches maxSteps the direction advances on every later
     * step and cycles through all ten entries.
     */
    private void advanceStep() {
        walkTimer++;
        if (walkTimer >= maxSteps) {
            currentDirection++;
            if (currentDirection >= directionDeltas.length) {
                currentDirection = 0;
            }
        }
    }

    /**
     * Each step moves by the delta times scrollSpeed: speed 3 with {1,-2} moves 3 right and 6 up.
     */
    private void move() {
        advanceStep();
        posX += directionDeltas[currentDirection][0] * scrollSpeed;
        posY += directionDeltas[currentDirection][1] * scrollSpeed;
    }

    /**
     * Only Y is wrapped; posX can drift past either side.
     */
    private void moveAndWrap() {
        move();
        if (posY < 0) {
            posY = 240 + 90;
        }
    }
}
