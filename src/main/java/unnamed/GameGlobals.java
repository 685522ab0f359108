/*
 * Holds the game's shared singletons as static fields. Every one starts null until other code
 * assigns it, so they must not be read before startup sets them.
 */
package unnamed;

import com.fs.arpg.GameMidlet;

import javax.microedition.lcdui.Display;

public final class GameGlobals {
	public static GameMidlet midlet = null;
	public static SceneManager screenManager = null;
	public static AnimationManager animations = null;
	public static MainCanvas canvas = null;
	public static ResourceUtil resourceUtil = null;
	public static ImageLoader imageLoader = null;
	public static GameData game = null;
	public static ItemRegistry items = null;
	public static MissionTable missions = null;
	public static BitmapFont font = null;
	public static Display display;
}
