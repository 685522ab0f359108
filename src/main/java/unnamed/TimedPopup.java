/*
 * A text page announcing an item gained or lost, with its count. setItem must come before build,
 * which composes the text. The popup hides itself and notifies its listener once after ten paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TimedPopup extends TextPage {
	
	private int frameCount;
	private boolean gain;
	private int itemType;
	private int quantity;
	
	public TimedPopup(boolean gain) {
		this.gain = gain;
	}
	
	public final void setItem(int itemType, int quantity) {
		this.itemType = itemType;
		this.quantity = quantity;
	}
	
	// "获得"/"失去" + item name + "x" + count
	public final void build() {
		setText(new StringBuffer().append(gain ? "\u83b7\u5f97" : "\u5931\u53bb")
				.append(GameGlobals.items.getItem(itemType).getName()).append("x").append(quantity).toString());
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		// Close after ten painted frames
		if (++frameCount >= 10) {
			visible = false;
			
			if (listener != null) {
				listener.onResult(left, -1, null); // Trigger finish action
				listener = null;
			}
			
		}
	}
	
	/**
	 * Keys are ignored, so only the paint count closes it.
	 */
	public final void onKey(int key) {
	}
	
}
