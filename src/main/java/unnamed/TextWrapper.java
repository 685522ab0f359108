package unnamed;

import java.util.Random;
import java.util.Vector;

public final class TextWrapper {
	public TextWrapper() {
		new Random();
	}

	public static String[] wrapText(String inputText, int targetWidth) {
		Vector wrappedLinesVector2 = new Vector();
		int lineStartIndex = 0;

		if (inputText.length() * GameGlobals.currentMap.cellWidth <= targetWidth) {
			wrappedLinesVector2.addElement(inputText);
		} else {
			int length = inputText.length();

			String currentLine;
			for (int lineEnd = 0; lineEnd <= length; lineEnd++) {
				if ((currentLine = inputText.substring(lineStartIndex, lineEnd)).length()
						* GameGlobals.currentMap.cellWidth > targetWidth) {
					lineEnd--;
					wrappedLinesVector2.addElement(inputText.substring(lineStartIndex, lineEnd));
					lineStartIndex = lineEnd;
				}
			}

			wrappedLinesVector2.addElement(inputText.substring(lineStartIndex, inputText.length()));
		}

		int count;
		String[] resultArray = new String[count = wrappedLinesVector2.size()];

		for (int i = 0; i < count; ++i) {
			resultArray[i] = (String) wrappedLinesVector2.elementAt(i);
		}

		wrappedLinesVector2.removeAllElements();
		return resultArray;
	}
}
