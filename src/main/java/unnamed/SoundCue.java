/*
 * Loads a title, a duration and an MP3 resource path from a stream and builds a player for that
 * audio. On update it hands the player, the title wrapped at width 120, and the duration to the
 * current screen's startCredits.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundCue extends Component
{
    public final void load(DataInputStream in)
    {
        try
        {
            this.title = in.readUTF();
            this.duration = in.readInt();
            String path = in.readUTF();
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/mpeg");
        }
        catch (Exception e)
        {
        }
    }

    public final void update()
    {
        GameGlobals.game.currentScreen.startCredits(this.player, 
        DrawUtil.splitByWidth(this.title, 120), this.duration);
    }

   
    private Player player;
    private String title;
    private int duration;
}
