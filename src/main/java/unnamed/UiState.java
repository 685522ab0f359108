/*
 * Base for UI states: subclasses must implement render and tick. The input and leave hooks do
 * nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class UiState {
	
	public abstract void render(Graphics g);
	
	public void onKeyPress(int code) {
	}
	
	public void onKeyRelease(int code) {
	}
	
	public void onPointerPress(int x, int y) {
	}
	
	public void onPointerRelease(int x, int y) {
	}
	
	public abstract void tick();
	
	public void onLeave() {
	}
	
}
