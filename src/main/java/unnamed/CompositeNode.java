/*
 * Reads a count byte, then that many typed child conditions, and gives each child this node's
 * owner before it reads. The node holds only when every child holds.
 */
package unnamed;

import java.io.DataInputStream;

public final class CompositeNode extends Condition {

	private Condition[] children;
	
	public final void readFrom(DataInputStream input) {
		try {
			byte size = input.readByte(); // How many children 
			children = new Condition[size];
			for (int i = 0; i < size; i++) {
				byte type = input.readByte();
				children[i] = ScriptReader.createCondition(type);
				children[i].owner = this.owner;
				children[i].readFrom(input);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops at the first child that is not ready. With zero children the loop is skipped and the
	 * result is true.
	 */
	public final boolean isReady() {
		for (int i = 0; i < children.length; i++) {
			if (!children[i].isReady()) {
				return false;
			}
		}
		return true;
	}
	
}
