package unnamed;

import javax.microedition.lcdui.Graphics;

public class Animation
{
    public int frame;

    public Rect currentPosition;
    private Rect peekPosition;
    public Rect cachedPosition;
    public Rect drawPosition;

    public int step;

    public int tick;

    public SpriteLayer frames;

    public int frameCount;

    public int[] durations;

    public ResultListener listener;

    public boolean paused;

    private int posX;

    private int posY;

    public Animation(SpriteLayer paramResManager)
    {
        frames = null;

        frame = 0;

        step = 0;

        tick = 0;

        frameCount = 0;

        durations = null;

        posX = 0;

        posY = 0;

        currentPosition = new Rect();

        peekPosition = new Rect();

        cachedPosition = new Rect();

        drawPosition = new Rect();
        new Rect();
        frames = paramResManager;
    }

    public final void reset()
    {
        if (paused)
            return;
        step = 0;
        tick = 0;
    }

    public final void setFrame(int frameIndex)
    {
        frame = frameIndex;
        durations = frames.getRow(frame);
        frameCount = frames.getRowLength(frame);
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

    public final void drawAt(Graphics paramGraphics, int paramInt1, int paramInt2)
    {
        frames.drawSprites(paramGraphics, frame, step, paramInt1, paramInt2);
    }

    public final void draw(Graphics paramGraphics)
    {
        frames.drawSprites(paramGraphics, frame, step, posX, posY);
        updateFrames();
    }

    public final void updateFrames()
    {
        if (step >= frameCount)
            step = frameCount - 1;
        frames.applyRegion(cachedPosition, frame, step);
        applyPosition(cachedPosition);
        frames.applyAltRegion(currentPosition, frame, step);
        applyPosition(currentPosition);
        frames.applyExtra(drawPosition, frame, step);
        applyPosition(drawPosition);
    }

    private void applyPosition(Rect paramRectangle)
    {
        paramRectangle.offset(posX, posY);
    }

    public final boolean advance()
    {
        tick++;
        if (step >= frameCount)
            step = (frameCount - 1);
        int i = durations[step] & 0xFF;
        if ((tick == 0) && (frameCount == 0))
            onFrameEnter();
        if ((tick >= i) && (!paused))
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
        int i = tick;
        int j = step;
        i++;
        if (i >= (durations[step] & 0xFF))
        {
            j++;
            if (j >= frameCount)
            {
                peekPosition.clear();
                return peekPosition;
            }
        }
        frames.applyAltRegion(peekPosition, frame, j);
        applyPosition(peekPosition);
        return peekPosition;
    }
}
