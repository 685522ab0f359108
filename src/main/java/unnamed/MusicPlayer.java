/*
 * Plays two independent streams. One is a looping player opened by playLooped and run by
 * startPlayback and stopPlayback. The other is a music player loaded by loadMusic and run by
 * start. Both read their data from the music archive first, or else from a classpath resource.
 * Volume is a level from 0 to 5 shared by both, sent to a VolumeControl as a percentage.
 * updateResume, polled repeatedly, lowers the looping player while the music player is started and
 * restores the level once the music player is back to PREFETCHED. One lazily created instance
 * holds all of this state.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   /**
    * Archive that is checked before the classpath for every named sound.
    */
   public ResourceArchive resources;
   public boolean enabled;
   public Player player;
   private static MusicPlayer instance;
   /**
    * Level 0 to 5; applyVolume sends level times 20, so the default 3 becomes 60.
    */
   public int volume;
   /**
    * Only openPlayer sets this, so it always belongs to the looping player, never to musicPlayer.
    */
   public VolumeControl volumeControl;
   /**
    * Set while the looping player is ducked; savedVolume holds the level to restore.
    */
   private boolean resumePending;
   public int savedVolume;
   public Player musicPlayer;
   /**
    * Changed by openPlayer even when playback is disabled.
    */
   public String currentName;
   /**
    * Stops startPlayback from starting the same player twice; stopPlayback and openPlayer clear
    * it.
    */
   public boolean started;

   private MusicPlayer() {
      this.resources = new ResourceArchive("/music.idx", "/music.pkg");
      this.enabled = true;
      this.volume = 3;
      this.volumeControl = null;
      this.currentName = "";
   }

   public static synchronized MusicPlayer getInstance() {
      if (instance == null) {
         instance = new MusicPlayer();
      }

      return instance;
   }

   public final int getState() {
      // -100 differs from every MMAPI state constant, so callers can tell that no looping player
      // exists.
      return this.player != null ? this.player.getState() : -100;
   }

   public final void volumeUp() {
      // Wraps past the top, so pressing up at 5 gives 0.
      if (this.volume < 5) {
         ++this.volume;
      } else {
         this.volume = 0;
      }

      this.applyVolume(this.volume);
   }

   public final void volumeDown() {
      // Wraps below the bottom, so pressing down at 0 gives 5.
      if (this.volume > 0) {
         --this.volume;
      } else {
         this.volume = 5;
      }

      this.applyVolume(this.volume);
   }

   private void applyVolume(int level) {
      this.volume = level;
      if (this.volumeControl != null) {
         this.volumeControl.setLevel(this.volume * 20);
      }

   }

   private void setLoopCount(int count) {
      if (this.player != null) {
         this.player.setLoopCount(count);
      }

   }

   public final void updateResume() {
      if (this.musicPlayer == null) {
         return;
      }
      // Each step runs once per transition, because resumePending flips. The STARTED branch saves
      // the level and drops to 1; the PREFETCHED branch puts the saved level back.
      if (this.musicPlayer.getState() == Player.PREFETCHED && this.resumePending) {
         this.applyVolume(this.savedVolume);
         this.resumePending = false;
      } else if (this.musicPlayer.getState() == Player.STARTED && !this.resumePending) {
         this.savedVolume = this.volume;
         this.resumePending = true;
         this.applyVolume(1);
      }

   }

   public final void loadMusic(String name) {
      DataInputStream stream = null;

      try {
         if (this.resources.contains(name)) {
            stream = this.resources.openStream(name);
         } else {
            stream = GameGlobals.resourceUtil.openResource("/" + name);
         }

         // The previous music player is stopped and closed before it is replaced, so only one
         // music stream stays open.
         if (this.musicPlayer != null) {
            this.musicPlayer.stop();
            this.musicPlayer.close();
         }

         this.musicPlayer = Manager.createPlayer(stream, "audio/mpeg");
         Thread.sleep(20L);
         this.musicPlayer.prefetch();
         Control[] controls = this.musicPlayer.getControls();

         VolumeControl control = null;

         // Keeps the last VolumeControl found among the controls.
         for(int index = 0; index < controls.length; ++index) {
            if (controls[index] instanceof VolumeControl) {
               control = (VolumeControl)controls[index];
            }
         }

         // Uses the current level directly and does not touch the shared volumeControl.
         control.setLevel(this.volume * 20);
      } catch (Exception e) {
      }

   }

   public final void start() {
      if (!this.enabled) {
         return;
      }
      if (this.musicPlayer != null) {
         try {
            this.musicPlayer.start();
         } catch (Exception e) {
         }
      }

   }

   public final void playLooped(String name, String contentType, int loopCount) {
      this.openPlayer(name, contentType);
      // The loop count is applied after prefetch and before any start; nothing happens if
      // openPlayer left player null.
      this.setLoopCount(loopCount);
   }

   private void openPlayer(String name, String contentType) {
      // Any name containing "mp3" is played as audio/mpeg, whatever type was passed. Such names
      // update currentName only when they also contain "piantou"; every other name is recorded.
      if (name.indexOf("mp3") != -1) {
         contentType = "audio/mpeg";
         if (name.indexOf("piantou") != -1) {
            this.currentName = name;
         }
      } else {
         this.currentName = name;
      }

      if (!this.enabled) {
         return;
      }
      try {
         // Releases the old player and its started flag before creating the new one.
         if (this.player != null) {
            this.player.stop();
            this.player.close();
            this.player = null;
            this.started = false;
            Thread.sleep(50L);
         }

         System.gc();
         Thread.sleep(50L);
         DataInputStream stream = null;
         if (this.resources.contains(name)) {
            stream = this.resources.openStream(name);
         } else {
            stream = GameGlobals.resourceUtil.openResource("/" + name);
         }

         this.player = Manager.createPlayer(stream, contentType);
         Thread.sleep(20L);
         this.player.prefetch();
         Thread.sleep(20L);
         Control[] controls = this.player.getControls();

         for(int index = 0; index < controls.length; ++index) {
            if (controls[index] instanceof VolumeControl) {
               // The last VolumeControl found wins; if none is found, the previous control is
               // kept.
               this.volumeControl = (VolumeControl)controls[index];
            }
         }

         // Reapplies the stored level so that each newly opened player starts at the current
         // volume.
         this.applyVolume(this.volume);
      } catch (Exception e) {
      }

   }

   public final void startPlayback() {
      if (!this.enabled) {
         return;
      }
      try {
         // A second call does nothing until stopPlayback or openPlayer clears started.
         if (this.player != null && this.enabled && !this.started) {
            Thread.sleep(30L);
            this.player.start();
            this.started = true;
         }
      } catch (Exception e) {
      }

   }

   public final void stopPlayback() {
      try {
         if (this.player != null) {
            this.started = false;
            this.player.stop();
            this.player.close();
            this.player = null;
         }
      } catch (Exception e) {
      }

   }
}
