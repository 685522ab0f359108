/*
 * Splits a string into lines by counting every character as one font.cellWidth cell, returning the
 * lines as an array.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class TextWrapper {
	public TextWrapper() {
		new Random();
	}

	public static String[] wrapText(String inputText, int targetWidth) {
		Vector lines = new Vector();
		int lineStartIndex = 0;

		if (inputText.length() * GameGlobals.font.cellWidth <= targetWidth) {
			lines.addElement(inputText);
		} else {
			int length = inputText.length();

			String currentLine;
			// Grows the line one character at a time. Once it is wider than targetWidth, the loop
			// steps back one character, emits the line and restarts there; e.g. cellWidth 10 and
			// targetWidth 35 give 3-character lines. targetWidth must be at least one cellWidth.
			for (int lineEnd = 0; lineEnd <= length; lineEnd++) {
				if ((currentLine = inputText.substring(lineStartIndex, lineEnd)).length()
						* GameGlobals.font.cellWidth > targetWidth) {
					lineEnd--;
					lines.addElement(inputText.substring(lineStartIndex, lineEnd));
					lineStartIndex = lineEnd;
				}
			}

			lines.addElement(inputText.substring(lineStartIndex, inputText.length()));
		}

		int count;
		String[] resultArray = new String[count = lines.size()];

		for (int i = 0; i < count; ++i) {
			resultArray[i] = (String) lines.elementAt(i);
		}

		lines.removeAllElements();
		return resultArray;
	}
}
