/*
 * Shows a grid six cells wide and four rows tall, with a cursor index into items and a scroll
 * offset kept a multiple of six. Callers fill items, and counts parallel to it or null, then call
 * reload. onKey and onPointer move the cursor, and scroll keeps the cursor's row inside the four
 * visible rows. paint draws the cells, the up and down arrows, and the selected item's name, count
 * and price. ready is raised when up is pressed on the top row and cleared by every other key and
 * by reload.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 物品列表：每行 6 格，显示图标、数量，下方显示名称和价格
 */
public final class ShopList {

	public boolean selling;//是否为出售
	public Item[] items = new Item[0];
	public int[] counts;//个数，null 为不限
	public int selected;//光标
	public int scrollOffset;//第一格的序号，按 6 翻行
	public boolean ready;//光标在第一行时按了上
	private boolean active;//是否显示光标

	private final int left = 45;
	private final int top = 80;
	private final int cell = 24;
	private final int rows = 4;

	public ShopList(boolean selling) {
		this.selling = selling;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final Item getCurrentItem() {
		if (this.items == null || this.selected < 0 || this.selected >= this.items.length) {
			return null;
		}
		return this.items[this.selected];
	}

	/**
	 * 物品变了以后，把光标和翻页放回列表之内
	 */
	public final void reload() {
		if (this.items == null) {
			this.items = new Item[0];
		}
		// An empty list leaves selected at -1 here, which the next check turns into 0.
		if (this.selected >= this.items.length) {
			this.selected = this.items.length - 1;
		}
		if (this.selected < 0) {
			this.selected = 0;
		}
		this.ready = false;
		this.scroll();
	}

	private void scroll() {
		if (this.selected < this.scrollOffset) {
			// The cursor is above the view, so the view snaps to the start of the cursor's row.
			// For example, selected 7 gives offset 6.
			this.scrollOffset = this.selected / 6 * 6;
		} else if (this.selected >= this.scrollOffset + this.rows * 6) {
			// The cursor is below the view, so its row becomes the last visible one. For example,
			// selected 30 gives (5 - 4 + 1) * 6 = 12.
			this.scrollOffset = (this.selected / 6 - this.rows + 1) * 6;
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < this.rows * 6; i++) {
			int x = this.left + (i % 6) * this.cell;
			int y = this.top + (i / 6) * this.cell;
			g.setColor(0);
			g.fillRect(x, y, this.cell - 2, this.cell - 2);
			g.setColor(0x5a4a31);
			g.drawRect(x, y, this.cell - 2, this.cell - 2);
			int index = this.scrollOffset + i;
			if (index >= this.items.length) {
				continue;
			}
			this.items[index].draw(g, x + 3, y + 3);
			// Counts of 0 or 1 draw no digits, and counts must be at least as long as items.
			if (this.counts != null && this.counts[index] > 1) {
				DrawUtil.drawDigits(g, GameGlobals.imageLoader.getImage(71), this.counts[index], x + this.cell - 2, y + this.cell - 2, 40);
			}
		}
		if (this.active && this.items.length > 0) {
			g.setColor(11392630);
			// The row comes from the offset-relative index and the column from selected % 6. These
			// agree because the offset is always a multiple of six.
			g.drawRect(this.left + (this.selected % 6) * this.cell, this.top + (this.selected - this.scrollOffset) / 6 * this.cell, this.cell - 2, this.cell - 2);
		}
		// 上下还有物品时画箭头
		Image arrow = GameGlobals.imageLoader.getImage(9);
		if (this.scrollOffset > 0) {
			DrawUtil.drawTransformedRegion(g, arrow, 0, 1, 8, 6, 3, this.left + 6 * this.cell + 2, this.top, 20);
		}
		if (this.scrollOffset + this.rows * 6 < this.items.length) {
			DrawUtil.drawTransformedRegion(g, arrow, 0, 1, 8, 6, 0, this.left + 6 * this.cell + 2, this.top + this.rows * this.cell - 8, 20);
		}
		Item item = this.getCurrentItem();
		if (item == null) {
			return;
		}
		int textY = this.top + this.rows * this.cell + 4;
		g.setColor(item.getColor());
		GameGlobals.font.drawAligned(g, item.getName(), this.left, textY, 0);
		g.setColor(0xecd8a3);
		if (this.counts != null) {
			GameGlobals.font.drawAligned(g, "数量：" + this.counts[this.selected], this.left, textY + BitmapFont.getLineHeight(), 0);
		}
		if (this.selling) {
			// When selling, the price shown is half the item price, rounded down by the shift.
			GameGlobals.font.drawAligned(g, "卖价：" + (item.getPrice() >> 1), this.left, textY + BitmapFont.getLineHeight() * 2, 0);
		} else {
			GameGlobals.font.drawAligned(g, item.getPriceText(), this.left, textY + BitmapFont.getLineHeight() * 2, 0);
		}
	}

	public final void onKey(int key) {
		this.ready = false;
		switch (key) {
		case -3:
		case Canvas.KEY_NUM4:
			if (this.selected > 0) {
				this.selected--;
			}
			break;
		case -4:
		case Canvas.KEY_NUM6:
			if (this.selected < this.items.length - 1) {
				this.selected++;
			}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			// On the top row, up moves nothing and only raises ready.
			if (this.selected < 6) {
				this.ready = true;
			} else {
				this.selected -= 6;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (this.selected + 6 < this.items.length) {
				this.selected += 6;
			} else if (this.selected / 6 < (this.items.length - 1) / 6) {
				this.selected = this.items.length - 1;
			}
			break;
		}
		this.scroll();
	}

	/**
	 * 点中一格：已选中的格子再点一次返回 true
	 */
	public final boolean onPointer(int x, int y) {
		if (!GameData.isInside(x, y, this.left, this.top, this.cell * 6, this.cell * this.rows)) {
			return false;
		}
		// The touch's row and column become an index relative to the scroll offset. A tap on an
		// empty cell changes nothing.
		int index = this.scrollOffset + (y - this.top) / this.cell * 6 + (x - this.left) / this.cell;
		if (index >= this.items.length) {
			return false;
		}
		if (index == this.selected) {
			return true;
		}
		this.selected = index;
		return false;
	}
}
