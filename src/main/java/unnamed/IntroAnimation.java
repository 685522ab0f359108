/*
 * Shows the logo images named by LogoInfo on a white 240×320 screen, each for 20 ticks, then
 * switches to the sound prompt screen. The constructor loads the frames and leaves slots with a
 * null or empty path as null; render skips those slots but still waits out their ticks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroAnimation extends UiState
{
    public IntroAnimation()
    {
        super();

        try
        {
            String[] paths = LogoInfo.getInstance().logoImages;
            
            this.frameCount = paths.length;
            this.frames = new Image[this.frameCount];

            // 加载各帧图片
            for (int i = 0; i < this.frameCount; ++i)
            {
                if (paths[i] != null && !paths[i].equals(""))
                {
                    // A leading slash is added to each path before loading.
                    this.frames[i] = GameGlobals.imageLoader.createImage("/" 
                    + paths[i]);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public final void render(Graphics g)
    {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        // 每帧显示 20 个 tick
        if (this.frames[this.tick / 20] != null)
        {
            // Anchor 33 is HCENTER|BOTTOM, and + binds tighter than >>, so the bottom sits at (320
            // + height) / 2. A 100 px image therefore spans y 110 to 210, centred vertically.
            g.drawImage(this.frames[this.tick / 20], 120, 
            320 + this.frames[this.tick / 20].getHeight() >> 1, 33);
        }
    }

    public final void tick()
    {
        ++this.tick;

        // The scene changes after 20 × frameCount ticks, for example 60 for three frames, which
        // keeps tick / 20 below frameCount until then.
        if (this.tick >= 20 * this.frameCount)
        {
            GameGlobals.screenManager.setScene(new SoundPromptScreen());
        }
    }

    private Image[] frames;
    private int frameCount;
    private int tick;
}
