package unnamed;

import com.fs.arpg.GameMidlet;

import javax.microedition.lcdui.Display;

public final class GameGlobals {
	public static GameMidlet midlet = null;
	public static SceneManager screenManager = null;
	public static AnimationManager gameTimer = null;
	public static MainCanvas soundPlayer = null;
	public static ResourceUtil menuManager = null;
	public static ImageLoader imageLoader = null;
	public static GameData game = null;
	public static ItemRegistry config = null;
	public static MissionTable sound = null;
	public static BitmapFont currentMap = null;
	public static Display display;
}
