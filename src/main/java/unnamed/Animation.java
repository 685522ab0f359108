/*
 * Plays one row of frames from a SpriteLayer: setRow loads the row's durations and length, advance
 * steps frames as ticks pass, and updateFrames rebuilds three rectangles for the current frame,
 * offset by the stored position. Subclasses hook frame changes through onFrameEnter and
 * onFrameAdvance, and the listener hears each wrap back to the first frame. setRow must run before
 * advance or peekNext, since durations starts null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Animation
{
    public int row;

    public Rect bounds;
    /**
     * Scratch rectangle that peekNext fills and returns, the same object on every call.
     */
    private Rect nextBounds;
    public Rect collisionBounds;
    public Rect drawArea;

    public int step;

    public int tick;

    public SpriteLayer layer;

    public int frameCount;

    /**
     * Ticks per frame for the current row, read masked with 0xFF so each entry runs 0 to 255.
     */
    public int[] durations;

    public ResultListener listener;

    public boolean paused;

    private int posX;

    private int posY;

    public Animation(SpriteLayer spriteLayer)
    {
        layer = null;

        row = 0;

        step = 0;

        tick = 0;

        frameCount = 0;

        durations = null;

        posX = 0;

        posY = 0;

        bounds = new Rect();

        nextBounds = new Rect();

        collisionBounds = new Rect();

        drawArea = new Rect();
        new Rect();
        layer = spriteLayer;
    }

    public final void reset()
    {
        if (paused)
            return;
        step = 0;
        tick = 0;
    }

    public final void setRow(int rowIndex)
    {
        row = rowIndex;
        durations = layer.getRow(row);
        frameCount = layer.getRowLength(row);
        reset();
    }

    public void onFrameEnter()
    {
    }

    public void onFrameAdvance()
    {
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        updateFrames();
    }

    public final void drawAt(Graphics g, int x, int y)
    {
        layer.drawFrame(g, row, step, x, y);
    }

    public final void draw(Graphics g)
    {
        layer.drawFrame(g, row, step, posX, posY);
        updateFrames();
    }

    public final void updateFrames()
    {
        if (step >= frameCount)
            step = frameCount - 1;
        layer.applyRegion(collisionBounds, row, step);
        applyPosition(collisionBounds);
        layer.applyAltRegion(bounds, row, step);
        applyPosition(bounds);
        layer.applyDrawRect(drawArea, row, step);
        applyPosition(drawArea);
    }

    private void applyPosition(Rect rect)
    {
        rect.offset(posX, posY);
    }

    public final boolean advance()
    {
        tick++;
        if (step >= frameCount)
            step = (frameCount - 1);
        int duration = durations[step] & 0xFF;
        if ((tick == 0) && (frameCount == 0))
            onFrameEnter();
        // With a duration of 3 the frame changes on the third call; past the last frame step wraps
        // to 0, the listener gets onResult(1, 0, null) and true returns without a rectangle
        // update.
        if ((tick >= duration) && (!paused))
        {
            tick = 0;
            step += 1;
            if (step >= frameCount)
            {
                step = 0;
                onFrameEnter();
                if (listener != null)
                    listener.onResult(1, 0, null);
                return true;
            }
            onFrameEnter();
            updateFrames();
            onFrameAdvance();
        }
        updateFrames();
        return false;
    }

    public final Rect peekNext()
    {
        int nextTick = tick;
        int nextStep = step;
        nextTick++;
        // Simulates one advance without changing any state; if that would step past the last frame
        // it returns an empty rectangle instead of wrapping.
        if (nextTick >= (durations[step] & 0xFF))
        {
            nextStep++;
            if (nextStep >= frameCount)
            {
                nextBounds.clear();
                return nextBounds;
            }
        }
        layer.applyAltRegion(nextBounds, row, nextStep);
        applyPosition(nextBounds);
        return nextBounds;
    }
}
