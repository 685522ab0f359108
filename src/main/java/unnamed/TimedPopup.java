package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TimedPopup extends TextPage {
	
	private int frameCount;
	
	public final void paint(Graphics g) {
		super.paint(g);
		// Close after ten painted frames
		if (++frameCount >= 10) {
			visible = false;
			
			if (listener != null) {
				listener.onResult(screenId, -1, null); // Trigger finish action
				listener = null;
			}
			
		}
	}
	
	public final void onKey(int key) {
	}
	
}
