/*
 * Reads one UTF string as a script. On each update until that script finishes, it installs the
 * script as the screen's session and runs its commands.
 */
package unnamed;

import java.io.DataInputStream;

public final class TextEventLoader extends Component {
	
	private Script script;
	
	public final void load(DataInputStream dis) {
		try {
			script = new Script(dis.readUTF());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void update() {
		if (!script.isFinished()) {
			GameGlobals.game.currentScreen.session = script;
			GameGlobals.game.currentScreen.session.runCommands();
		}
	}
	
}
