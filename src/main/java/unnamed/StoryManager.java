/*
 * Holds the story cards loaded from /story.effort, saves and restores each card's active flag,
 * lists the cards whose check passes and animates up to four cards on screen. loadStory must run
 * before save, load or getEnabledCards, since they index into cards. save and load rely on the
 * same card order and count.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryManager {

	private static StoryManager instance = new StoryManager();

	/**
	 * Filled by loadStory, one Task per entry, each with index set to its position.
	 */
	public Task[] cards;

	/**
	 * One animation per shown card. They are made on the first drawCards call and dropped when the
	 * display completes, so the next call starts fresh.
	 */
	private Animation[] effects;

	public StoryManager() {
		GameGlobals.animations.createAnimation(246, 0);
	}

	public static StoryManager getInstance() {
		return instance;
	}

	public final void save(DataOutputStream out) throws IOException {
		// One boolean per card in array order; load reads them back in that same order.
		for (int i = 0; i < cards.length; i++) {
			out.writeBoolean(cards[i].active);
		}

	}

	public final void load(DataInputStream in) throws IOException {
		for (int i = 0; i < cards.length; i++) {
			cards[i].active = in.readBoolean();
		}
	}

	public final boolean drawCards(Graphics g, Task[] visibleCards) {
		int count = visibleCards.length;
		// x positions for one to four cards
		int[][] layouts = { { 120 }, { 60, 180 }, { 60, 120, 180 }, { 48, 96, 144, 192 } };
		// More than four cards returns true with nothing drawn. At least one card is needed
		// because of layouts[count - 1].
		if (visibleCards.length > layouts.length) {
			return true;
		}

		if (effects == null) {
			effects = new Animation[count];
			for (int i = 0; i < count; i++) {
				effects[i] = GameGlobals.animations.createAnimation(246, 0);
			}
		}

		Image background = GameGlobals.imageLoader.getImage(376);
		GameGlobals.imageLoader.getImage(392);
		// The background image holds six frames side by side.
		int frameWidth = background.getWidth() / 6;
		int frameHeight = background.getHeight();
		boolean complete = false;

		// complete is overwritten on each pass, so the result follows the last card's animation.
		for (int index = 0; index < layouts[count - 1].length; index++) {
			effects[index].drawAt(g, layouts[count - 1][index], 70);
			complete = effects[index].advance();
			// The name shows during steps 7 to 21 and the picture during steps 10 to 21.
			if (effects[index].step >= 7 && effects[index].step <= 21) {
				g.setColor(10128964);
				GameGlobals.font.drawAlignedText(g, visibleCards[index].name, layouts[count - 1][index] + 1, 68, 17,
						true);
			}

			if (effects[index].step >= 10 && effects[index].step <= 21) {
				// The frame column is index / 3: card index 7 uses frame 2, at source x = 2 *
				// frameWidth.
				DrawUtil.drawImageClipped(g, background, layouts[count - 1][index] - 25, 50,
						visibleCards[index].index / 3 * frameWidth, 0, frameWidth, frameHeight);
			}
		}

		if (complete) {
			effects = null;
		}

		return complete;
	}

	public final void loadStory() {
		DataInputStream in = null;
		try {
			in = GameGlobals.resourceUtil.openResource("/story.effort");
			short cardCount = in.readShort();
			this.cards = new Task[cardCount];

			for (int index = 0; index < cardCount; index++) {
				// readCard returns null for an unknown type, so setting index throws. The catch
				// then closes the stream, and the later entries stay null.
				this.cards[index] = readCard(in);
				this.cards[index].index = index;
			}
			in.close();
		} catch (Exception e) {
			ResourceUtil.close(in);
			return;
		}
	}

	public final Task[] getEnabledCards() {
		Task[] result = new Task[this.cards.length];
		int total = 0;

		for (int i = 0; i < this.cards.length; i++) {
			// Keeps array order, and returns null rather than an empty array when nothing passes.
			if (this.cards[i].checkCompleted()) {
				result[total] = this.cards[i];
				total++;
			}
		}

		if (total == 0) {
			return null;
		} else {
			Task[] trimmed = new Task[total];
			System.arraycopy(result, 0, trimmed, 0, total);
			return trimmed;
		}
	}

	private static Task readCard(DataInputStream in) {
		try {
			byte type = in.readByte();
			Task card = null;
			// Type 0 makes a TaskGoal and type 1 a QuestTask2. Any other value leaves card null,
			// and the call returns null.
			switch (type) {
			case 0:
				card = new TaskGoal();
				break;
			case 1:
				card = new QuestTask2();
				break;
			}

			card.readFrom(in);
			return card;
		} catch (Exception e) {
			return null;
		}
	}
}
