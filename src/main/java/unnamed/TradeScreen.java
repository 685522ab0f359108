/*
 * Shop dialog with a buy tab and a sell tab over a ShopList. loadItems fills the list from the
 * shop's item ids when buying or from the hero's inventory stock when selling, and panelOpen
 * decides whether keys and taps work the list or switch tabs. A visible popup takes all input
 * first. Confirming on the list opens QuantityDialog, which shares quantity with this screen,
 * trades against the hero's gold and inventory, then posts its message as this screen's popup and
 * reloads the list.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 商店界面
 * 
 * 
 */
public final class TradeScreen extends ConfirmDialog {

	/**
	 * Its items, counts and selected are replaced directly by this class and the inner dialog,
	 * with reload called after each change.
	 */
	private ShopList model = new ShopList(false);
	private boolean selling;//是否为出售
	/**
	 * While false, left and right switch tabs; while true, keys reach the list as well as the
	 * switch in onKey.
	 */
	private boolean panelOpen;
	private int[] itemIds;//物品编号
	public Widget popup;
	private ResultListener listener;
	private int quantity;//个数

	private Graphics graphics;

	public TradeScreen() {
	}

	public TradeScreen(ResultListener listener, int[] itemIds) {
		this.listener = listener;//监听器
		this.itemIds = itemIds;//商店可买的物品
		this.loadItems();
		this.model.reload();
	}

	private void drawTabs() {
		int[] tabIcons = new int[] { 7, 2 };//页签图标帧
		int[] tabLabels = new int[] { 8, 2 };
		int x = 45;//位置
		int y = 60;
		int activeTab = 0;//默认为购买
		if (this.selling) {
			activeTab = 1;//出售
		}
		Image tab = GameGlobals.imageLoader.getImage(67);
		Image activeTabImage = GameGlobals.imageLoader.getImage(269);
		if (!this.panelOpen) {
			activeTabImage = GameGlobals.imageLoader.getImage(66);
		}
		Image labelImage = GameGlobals.imageLoader.getImage(56);
		Image iconImage = GameGlobals.imageLoader.getImage(55);
		GameGlobals.imageLoader.getImage(53);
		// The icon sheet holds 8 frames side by side and the label sheet 9 stacked rows, so frames
		// are cut by width / 8 and height / 9.
		int iconWidth = iconImage.getWidth() / 8;
		int labelHeight = labelImage.getHeight() / 9;
		// Tabs left of the active one are drawn flat, the active one 2 pixels higher with its
		// label, and later tabs start after its wider image; selling puts the buy tab flat at x 45
		// and the sell tab raised after it.
		for (int i = 0; i < activeTab; i++) {
			this.graphics.drawImage(tab, x + (tab.getWidth() * i), y, 0);
			DrawUtil.drawImageClipped(this.graphics, iconImage, x + (tab.getWidth() * i) + 2, y + 2, tabIcons[i] * iconWidth, 0, iconWidth, iconImage.getHeight());
		}
		this.graphics.drawImage(activeTabImage, x + (tab.getWidth() * activeTab), y - 2, 0);
		DrawUtil.drawImageClipped(this.graphics, iconImage, x + (tab.getWidth() * activeTab) + 4, y + 3, tabIcons[activeTab] * iconWidth, 0, iconWidth, iconImage.getHeight());
		DrawUtil.drawImageClipped(this.graphics, labelImage, x + (tab.getWidth() * activeTab) + 18, y + 5, 0, tabLabels[activeTab] * labelHeight, labelImage.getWidth(), labelHeight);
		int next = x + (tab.getWidth() * activeTab) + activeTabImage.getWidth();
		for (int i = activeTab + 1; i < tabIcons.length; i++) {
			this.graphics.drawImage(tab, next + (tab.getWidth() * (i - (activeTab + 1))), y, 0);
			DrawUtil.drawImageClipped(this.graphics, iconImage, next + (tab.getWidth() * (i - (activeTab + 1))) + 2, y + 2, tabIcons[i] * iconWidth, 0, iconWidth, iconImage.getHeight());
		}
	}

	private void loadItems() {
		this.model.selling = this.selling;
		//如果是出售
		if (this.selling) {
			ShopStock allItems = GameGlobals.game.hero.inventory.getStock();
			this.model.items = allItems.items;
			this.model.counts = allItems.counts;
			new ProgressBar(191, 80, allItems.items.length);
		} else {
			// Must run before itemIds is read below, since it may shorten the array.
			this.dropDiscountItem();
			this.model.items = new Item[this.itemIds.length];
			new ProgressBar(191, 80, this.itemIds.length);
			for (int i = 0; i < this.model.items.length; i++) {
				this.model.items[i] = GameGlobals.items.getItem(this.itemIds[i]);
				// A null counts lets QuantityDialog raise the amount without a cap.
				this.model.counts = null;
			}
			this.model.selected = 0;
		}
	}

	private void dropDiscountItem() {
		// 如果物品不是折扣物品（9），则不进行处理
		if (GameGlobals.items.getItem(this.itemIds[0]).category != 9) {
			return;
		}
		int category;
		// The last entry's category picks which card variable must be positive: 1 the weapon card,
		// 0 the medicine card, 2 to 6 the equipment card. For example ids {a, b, c}, with a in
		// category 9, c in category 1 and the weapon card at 1, become {b, c}.
		if ((category = GameGlobals.items.getItem(this.itemIds[this.itemIds.length - 1]).category) == 1 && GameGlobals.game.variables.get("武器半价卡") > 0 || category == 0 && GameGlobals.game.variables.get("药品半价卡") > 0 || category >= 2 && category <= 6 && GameGlobals.game.variables.get("装备半价卡") > 0) {
			// 删除不需要的物品
			int[] rest=new int[this.itemIds.length - 1];
			System.arraycopy(this.itemIds, 1, rest, 0, rest.length);
			this.itemIds = rest;
		}
	}

	/**
	 * 画边
	 */
	public final void drawFrame(Graphics g) {
		Image cornerImage;
		Image bottomImage;
		Image topImage = GameGlobals.imageLoader.getImage(68);
		bottomImage = GameGlobals.imageLoader.getImage(52);
		cornerImage = GameGlobals.imageLoader.getImage(59);
		// Anchor 36 is BOTTOM|LEFT; the DrawUtil calls pass 24 and 40, the TOP|RIGHT and
		// BOTTOM|RIGHT values, so the right and bottom pieces end at the panel edges.
		g.drawImage(cornerImage, this.left, this.top, 0);
		g.drawImage(cornerImage, this.left, this.top + this.height, 36);
		DrawUtil.drawTransformedRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, this.left + this.width, this.top, 24);
		DrawUtil.drawTransformedRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, this.left + this.width, this.top + this.height, 40);
		g.drawImage(topImage, this.left, this.top, 0);
		DrawUtil.drawTransformedRegion(g, topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), 2, this.left + this.width, this.top, 24);
		g.drawImage(bottomImage, this.left - 1, this.top + this.height, 36);
		DrawUtil.drawTransformedRegion(g, bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight(), 2, this.left + this.width + 1, this.top + this.height, 40);
	}

	public final void paint(Graphics graphics) {
		this.graphics = graphics;
		this.drawPanel(graphics);
		this.drawFrame(graphics);
		graphics.translate(0, 0);
		this.model.paint(graphics);
		this.model.setActive(this.panelOpen);
		this.drawTabs();
		this.drawOkButton(graphics);
		this.drawBackButton(graphics);
		graphics.translate(0, 0);
		if (this.popup != null && this.popup.visible) {
			this.popup.paint(graphics);
		}
	}

	private void openTradePopup() {
		if (this.model.items == null || this.model.items.length == 0) {
			return;
		}
		//任务物品不能卖
		if (this.selling && this.model.getCurrentItem().category == 7) {
			TextPage msg;
			(msg = new TextPage()).setText("任务物品不能卖");
			this.popup = msg;
			return;
		}
		// Quality 3 and above is refused the same way; both refusals show a message instead of a
		// quantity dialog.
		if (this.selling && this.model.getCurrentItem().quality >= 3) {
			TextPage msg;
			(msg = new TextPage()).setText("史诗物品不能卖");
			this.popup = msg;
			return;
		}
		QuantityDialog dialog=new QuantityDialog();
		if (this.selling) {
			dialog.setText("卖出物品");
		} else {
			dialog.setText("购买物品");
		}
		this.popup = dialog;
	}

	@Override
	public final void onKey(int key) {
		if (this.popup != null && this.popup.visible) {
			this.popup.onKey(key);// 如果有弹窗，传递按键处理给弹窗


			return;
		}
		// With the list open it gets the key first and the switch below then handles the same key,
		// so select on the list opens the trade popup.
		if (this.panelOpen) {
			this.model.onKey(key);
		}
		switch (key) {
		case -7:
			if (this.panelOpen) {
				this.panelOpen = false;
				return;
			}
			// Closing reports to the listener with this.left as code and -1 as result, then drops
			// the listener so it is told only once.
			this.visible = false;
			if (this.listener != null) {
				this.listener.onResult(this.left, -1, null);
				this.listener = null;
			}
			break;
		case -6:
		case -5:
		case Canvas.KEY_NUM5:
			if (this.panelOpen) {
				this.openTradePopup();
				return;
			}
			this.panelOpen = true;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			if (!this.panelOpen) {
				this.selling = true;
				this.loadItems();
				this.model.reload();
				return;
			}
			break;
		case -3:
		case Canvas.KEY_NUM4:
			if (!this.panelOpen) {
				this.selling = false;
				this.loadItems();
				this.model.reload();
				return;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			this.panelOpen = true;
			return;
		case -1:
		case Canvas.KEY_NUM2:
			if (this.panelOpen && this.model.ready) {
				this.panelOpen = false;
				return;
			}
			break;
		}
	}

	@Override
	public final void onPointer(int x, int y) {
		if (this.popup != null && this.popup.visible) {
			this.popup.onPointer(x, y);
			return;
		}
		if (this.panelOpen && this.model.onPointer(x, y)) {
			this.openTradePopup();
		}
		super.onPointer(x, y);
		int activeTab = 0;
		if (this.selling) {
			activeTab = 1;
		}
		// The active tab's 45-wide box is tested first and covers part of the other tab: while
		// buying, a tap at (50, 65) toggles the list and never reaches the buy box.
		if (GameData.isInside(x, y, 45 + (19 * activeTab), 60, 45, 19)) {
			this.panelOpen = !this.panelOpen;
			return;
		}
		// Outside the active tab, the 19-pixel boxes at x 90 and x 45 switch to selling or buying,
		// only while the list is closed.
		if (GameData.isInside(x, y, 90, 60, 19, 19)) {
			if (!this.panelOpen) {
				this.selling = true;
				this.loadItems();
				this.model.reload();
			}
		} else if (GameData.isInside(x, y, 45, 60, 19, 19) && !this.panelOpen) {
			this.selling = false;
			this.loadItems();
			this.model.reload();
		}
	}

	/**
	 * Quantity picker over the shop that edits the outer quantity and, on confirm, sells or buys.
	 * Zero-quantity errors use its own popup while it stays open; other results go to the outer
	 * popup as it hides.
	 */
	public final class QuantityDialog extends TextPage implements ResultListener {

		private Widget popup;
		/**
		 * Each is set by one key press so the next drawText pads that arrow with a space, then
		 * cleared.
		 */
		private boolean decreasePressed;
		private boolean increasePressed;

		public QuantityDialog() {
		}

		@Override
		public final void setText(String str) {
			TradeScreen.this.quantity = 1;
			super.setText(str + "$  ");
		}

		@Override
		public final void drawText(Graphics graphics) {
			super.drawText(graphics);
			graphics.setColor(16777215);
			if (TradeScreen.this.selling) {
				GameGlobals.font.drawAligned(graphics, "卖出个数", this.leftMargin, this.textY, 36);
			} else {
				GameGlobals.font.drawAligned(graphics, "购买个数", this.leftMargin, this.textY, 36);
			}
			// Arrows sit around x 100 and x 140, with the amount at x 120 between them.
			if (this.decreasePressed) {
				GameGlobals.font.drawAligned(graphics, "< ", 100, this.textY, 40);
				GameGlobals.font.drawAligned(graphics, ">", 140, this.textY, 36);
				GameGlobals.font.drawAligned(graphics, "" + TradeScreen.this.quantity, 120, this.textY, 33);
				this.decreasePressed = false;
			} else if (this.increasePressed) {
				GameGlobals.font.drawAligned(graphics, "<", 100, this.textY, 40);
				GameGlobals.font.drawAligned(graphics, " >", 140, this.textY, 36);
				GameGlobals.font.drawAligned(graphics, "" + TradeScreen.this.quantity, 120, this.textY, 33);
				this.increasePressed = false;
			} else {
				GameGlobals.font.drawAligned(graphics, "<", 100, this.textY, 40);
				GameGlobals.font.drawAligned(graphics, ">", 140, this.textY, 36);
				GameGlobals.font.drawAligned(graphics, "" + TradeScreen.this.quantity, 120, this.textY, 33);
			}
		}

		@Override
		public final void paint(Graphics graphics) {
			super.paint(graphics);
			if (this.popup != null && this.popup.visible) {
				this.popup.paint(graphics);
			}
		}

		@Override
		public final void onKey(int key) {
			if (this.popup != null && this.popup.visible) {
				this.popup.onKey(key);
				return;
			}
			switch (key) {
			case -7:
				this.visible = false;
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				this.confirm();
				break;
			case -4:
			case Canvas.KEY_NUM6:
				// Buying has no counts, so the amount rises without limit; selling caps it at the
				// selected stack, so a stack of 5 stops at 5.
				if (TradeScreen.this.model.counts == null) {
					this.increasePressed = true;
					TradeScreen.this.quantity++;
					return;
				}
				if (TradeScreen.this.quantity < TradeScreen.this.model.counts[TradeScreen.this.model.selected]) {
					this.increasePressed = true;
					TradeScreen.this.quantity++;
					return;
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if (TradeScreen.this.quantity > 0) {
					this.decreasePressed = true;
					TradeScreen.this.quantity--;
					return;
				}
				break;
			}
		}

		@Override
		public final void onPointer(int x, int y) {
			if (this.popup != null && this.popup.visible) {
				this.popup.onPointer(x, y);
				return;
			}
			// Arrow boxes are 15 pixels square beside the text line; no return follows, so the tap
			// is still tested against the buttons.
			if (GameData.isInside(x, y, 87, this.textY - 11 - 2, 15, 15)) {
				this.onKey(-3);
			} else if (GameData.isInside(x, y, 138, this.textY - 11 - 2, 15, 15)) {
				this.onKey(-4);
			}
			// The left button at x 34 confirms through the -6 case; the right one at x 174 closes
			// through -7.
			int[][] buttonPositions = new int[][] { { 34, 250 }, { 174, 250 } };
			if (GameData.isInside(x, y, buttonPositions[0][0], buttonPositions[0][1], 29, 15)) {
				this.onKey(-6);
				return;
			}
			if (GameData.isInside(x, y, buttonPositions[1][0], buttonPositions[1][1], 29, 15)) {
				this.onKey(-7);
			}
		}

		private void sell() {
			TextPage msg = new TextPage();
			if (TradeScreen.this.quantity == 0) {
				msg.setText("请输入卖出个数");
				this.popup = msg;
				return;
			}
			GameGlobals.game.hero.inventory.removeItem(TradeScreen.this.model.getCurrentItem(), TradeScreen.this.quantity);
			// The sale pays half of price times amount, rounded down by the shift: price 25 and 3
			// items give 75 >> 1 = 37.
			GameGlobals.game.hero.addGold(((TradeScreen.this.model.getCurrentItem().getPrice() * TradeScreen.this.quantity) >> 1));
			msg.setText("已经卖出");
			TradeScreen.this.popup = msg;
			this.visible = false;
			ShopStock shop = GameGlobals.game.hero.inventory.getStock();
			TradeScreen.this.model.items = shop.items;
			TradeScreen.this.model.counts = shop.counts;
			// The selection steps back one whenever above 0, even if the stack remains; if that
			// moves it above the first visible row, the view scrolls back 6.
			if (TradeScreen.this.model.selected > 0) {
				TradeScreen.this.model.selected--;
				if (TradeScreen.this.model.selected < TradeScreen.this.model.scrollOffset) {
					TradeScreen.this.model.scrollOffset -= 6;
				}
			}
			TradeScreen.this.model.reload();
		}

		private void buy() {
			TextPage msg = new TextPage();
			if (TradeScreen.this.quantity == 0) {
				msg.setText("请输入购买个数");
				this.popup = msg;
				return;
			} else {
				// Too little gold opens a yes/no dialog with this dialog as listener instead of
				// trading; onResult acts only on code 10.
				if (TradeScreen.this.model.getCurrentItem().getPrice() * TradeScreen.this.quantity > GameGlobals.game.hero.gold) {
					//金钱不足，是否购买？
					YesNoDialog confirm = new YesNoDialog("金钱不足，是否购买？", this);
					TradeScreen.this.popup = confirm;
					this.visible = false;
					return;
				}
				Item item;
				if (TradeScreen.this.model.getCurrentItem().cloneable) {
					item = TradeScreen.this.model.getCurrentItem().copy();
				} else {
					item = TradeScreen.this.model.getCurrentItem();
				}
				boolean added = false;
				// Category 9 items go through computeStats and count as added without inventory
				// space.
				if (item.category == 9) {
					item.computeStats(true);
					added = true;
				} else {
					added = GameGlobals.game.hero.inventory.addItem(item, TradeScreen.this.quantity);
				}
				if (added) {
					// Gold is spent only once the item was placed; loadItems then runs
					// dropDiscountItem again, so the category-9 entry leaves the list if its card
					// variable is now positive.
					GameGlobals.game.hero.spendGold(TradeScreen.this.model.getCurrentItem().getPrice() * TradeScreen.this.quantity);
					msg.setText("购买成功");
					TradeScreen.this.loadItems();
					TradeScreen.this.model.reload();
				} else {
					msg.setText("背包位置不够");
				}
				TradeScreen.this.popup = msg;
				this.visible = false;
				return;
			}
		}

		private void confirm() {
			//是否出售
			if (TradeScreen.this.selling) {
				this.sell();
			} else {
				this.buy();
			}
		}

		@Override
		public final void onResult(int code, int result, Object obj) {
			if (code == 10) {
				SmsDialog.getInstance().show(new ShortMsgStage());
			}
		}
	}
}
