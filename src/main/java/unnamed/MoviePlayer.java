/*
 * Opens a media file and plays it through the platform player, listening for its events. The file
 * comes from the music player's resources if they contain the name, and otherwise from the
 * application's resources. The end of media, an error, a close or a failure to start all lead to
 * finish. finish closes the player and calls the listener exactly once.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// 播放剧情动画（片头等），播完后通知监听器，让脚本继续
public final class MoviePlayer implements PlayerListener {
    public ResultListener listener;
    private String name;
    private Player player;
    private boolean finished;

    public MoviePlayer(String name) {
        this.name = name;
    }

    public final void play() {
        InputStream stream = null;
        try {
            // The resource pack is checked first; a leading '/' is added only for the application
            // resource path.
            if (MusicPlayer.getInstance().resources.contains(this.name)) {
                stream = MusicPlayer.getInstance().resources.openStream(this.name);
            } else {
                stream = GameGlobals.resourceUtil.openResource("/" + this.name);
            }
            // Names ending in anything other than .mp3, .mid or .wav give a null content type.
            this.player = Manager.createPlayer(stream, getContentType(this.name));
            this.player.addPlayerListener(this);
            this.player.realize();
            this.player.prefetch();
            this.player.start();
        } catch (Exception e) {
            // On failure the stream is closed and finish still runs, so the listener is told and
            // the script is not left waiting.
            ResourceUtil.close(stream);
            finish();
        }
    }

    private static String getContentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".mid")) {
            return "audio/midi";
        } else if (lower.endsWith(".wav")) {
            return "audio/x-wav";
        }
        return null;
    }

    public final void playerUpdate(Player p, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)
                || PlayerListener.CLOSED.equals(event)) {
            finish();
        }
    }

    // 关闭播放器并回调一次
    private void finish() {
        // The flag is tested and set under the lock, so if an error event and a close event both
        // arrive, only the first runs the rest of finish.
        synchronized (this) {
            if (this.finished) {
                return;
            }
            this.finished = true;
        }
        // The player is closed and dropped; close errors are ignored, since playback is over
        // anyway.
        if (this.player != null) {
            try {
                this.player.close();
            } catch (Exception e) {
            }
            this.player = null;
        }
        if (this.listener != null) {
            // Passes this player as the data, so the listener can tell which movie ended.
            this.listener.onResult(0, 0, this);
        }
    }
}
