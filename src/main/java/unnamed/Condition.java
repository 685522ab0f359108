package unnamed;

import java.io.DataInputStream;

/**
 * Base for script conditions loaded from a stream. owner stays null until a holder assigns it.
 */
public abstract class Condition {
	
	public Monster owner;
	
	public Condition() {
		owner = null;
	}
	
	public abstract void readFrom(DataInputStream input); // Parse and load
	
	public abstract boolean isReady(); // Whether this condition currently holds
	
}
