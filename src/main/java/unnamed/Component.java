/*
 * Base for parts attached to an owner Monster; subclasses load and update, and reset does nothing
 * by default.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class Component {

	public Monster owner = null;
	
	public abstract void load(DataInputStream stream);

	public abstract void update();

	public void reset() {
		return;
	}

}
