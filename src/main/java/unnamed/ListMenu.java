/*
 * Modal list menu drawn over a dialog panel: paint draws the panel and frame, highlights the
 * selected row, then draws each option. The keys paired with 8 and 2 move the selection within
 * bounds, and the select keys report the chosen index to the listener before clearing the current
 * screen's overlay.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 列表菜单
 * 
 * 
 */
public final class ListMenu extends ConfirmDialog {

	public ResultListener listener;
	private String[] options;//菜单项目
	private int selected;//选择的
	private Graphics graphics;
	public int optionsTop = 60;

	public ListMenu(String[] options, ResultListener listener) {
		this.options = options;
		this.listener = listener;
		// Centres the rows in a 212-pixel band starting at y 54; the shift binds after the
		// subtraction, so 3 options give 54 + (152 >> 1) = 130.
		this.optionsTop = 54 + (212 - (options.length * 20) >> 1);
	}

	@Override
	public final void paint(Graphics graphics) {
		this.graphics = graphics;
		super.drawPanel(graphics);
		super.drawFrame(graphics);
		this.drawHighlight();
		this.drawOptions();
	}

	/**
	 * 画菜单项目
	 */
	private void drawOptions() {
		for (int i = 0; i < this.options.length; i++) {
			if (i == this.selected) {
				this.graphics.setColor(15390371);
			} else {
				this.graphics.setColor(9735810);
			}
			char[] charArr = this.options[i].toCharArray();
			GameGlobals.font.drawCharRange(this.graphics, charArr, 0, charArr.length, 60, this.optionsTop + (i * 20));
		}
	}

	private void drawHighlight() {
		this.graphics.setColor(6908482);
		// The bar starts 4 pixels above the row's text position and spans the dialog width, one
		// 20-pixel row tall.
		this.graphics.fillRect(this.left, this.optionsTop + (this.selected * 20) - 4, this.width, 20);
	}

	private void moveUp() {
		if (this.selected > 0) {
			this.selected--;
		}
	}

	private void moveDown() {
		if (this.selected < this.options.length - 1) {
			this.selected++;
		}
	}

	@Override
	public final void onKey(int key) {
		switch (key) {
		case -5:
		case Canvas.KEY_NUM5:
			this.listener.onResult(this.selected, 0, null);
			GameGlobals.game.currentScreen.overlay = null;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			this.moveDown();
			return;
		case -1:
		case Canvas.KEY_NUM2:
			this.moveUp();
			return;
		}
	}
}
