/*
 * Singleton dialog that shows a purchase message for a Task2 and drives an SMS charge through a
 * Cost object, which calls back through the CostListener methods. init creates the Cost once and
 * show loads the task's message; in the main state the -6 key sends and -7 closes. Cost callbacks
 * then move the dialog to a result, prompt or message state, and the state field selects both key
 * handling and painting.
 */
package unnamed;

import cost.Cost;
import cost.CostListener;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SmsDialog
        implements CostListener
{
    public ResultListener listener;

    /**
     * Dialog phase: 0 main text, 1 sending, 2 sent, 3 failed, 4 already bought, 5 after a process
     * callback, 6 prompt from the Cost, 7 Cost message; change it only through setState so
     * scrollPos and the message text follow.
     */
    private int state;

    public int posX;

    public int posY;

    public int width;

    public int height;

    public String[] lines;

    /**
     * Vertical offset of the text in pixels: 0 at the top, going negative down to height minus the
     * full text height as the user scrolls down.
     */
    public int scrollPos;

    private String sendLeftKeyText;

    private String sendRightKeyText;

    private String confirmLeftKeyText;

    private String confirmRightKeyText;

    public Task2 smsData;

    private int sessionId;

    /**
     * Built when the class initializes, so BitmapFont.smallFont must already be set: the field
     * initializers below read its height. The box is 210 by 260 at (15, 20).
     */
    private static SmsDialog instance = new SmsDialog("", 15, 20, 210, 260);
    public boolean active;

    private int lineHeight = BitmapFont.smallFont.getHeight();

    private int lineSpacing = lineHeight + 2;

    private int scrollLimit = 0;

    public Cost cost;

    private String[] confirmLines;

    public int phase = 0;

    private int serviceId;

    private String smsContent;

    /**
     * Price set through changeSmsData; when nonzero it replaces the save data price in sendSms and
     * picks Task2.computeRatio for the amount.
     */
    private int price;

    public final void show(Task2 task)
    {
        smsData = task;
        SaveData.getInstance().load(smsData.index);
        cost.initSmsData();
        flushSmsData();
        phase = 1;
        setState(0);
        active = true;
    }

    private void flushSmsData()
    {
        StringBuffer localStringBuffer = new StringBuffer(Task2.getTitle());
        cost.flashSmsData(localStringBuffer, Task2.getTotal(), smsData.getValue(), Task2.getCount());
        setMessage(smsContent);
    }

    public static SmsDialog getInstance()
    {
        return instance;
    }

    private SmsDialog(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        new TextWrapper();
        lines = TextWrapper.wrapText(paramString, paramInt3);
        posX = paramInt1;
        posY = paramInt2;
        width = paramInt3;
        height = paramInt4;
        scrollPos = 0;
        SaveData.getInstance().getCount(0);
    }

    public final void init()
    {
        // The Cost is created and the soft key labels decoded only once; if UTF-8 decoding throws,
        // the exception is swallowed and the labels stay null.
        if (cost == null)
        {
            cost = new Cost();
            cost.init(GameGlobals.midlet, GameGlobals.display, getCostListener(), GameGlobals.canvas, 0, 0, 0, 0, null, null, null, null);
            try
            {
                sendLeftKeyText = new String(CostListener.sendLeftSoftKey, "UTF-8");
                sendRightKeyText = new String(CostListener.sendRightSoftKey, "UTF-8");
                confirmLeftKeyText = new String(CostListener.confirmLeftSoftKey, "UTF-8");
                confirmRightKeyText = new String(CostListener.confirmRightSoftKey, "UTF-8");
                new String(CostListener.middleKey, "UTF-8");
            }
            catch (Exception localException)
            {
            }
        }
    }

    private void paintFrame(Graphics paramGraphics)
    {
        paintBackground(paramGraphics);
        paintScrollBar(paramGraphics);
        paintLines(paramGraphics);
    }

    private void paintBackground(Graphics paramGraphics)
    {
        // Three nested fills make borders 4, 3 and 1 pixels out, each extending lineHeight below
        // height to cover the soft key strip; the last color stays set for paintSending's text.
        paramGraphics.setColor(0);
        paramGraphics.fillRect(posX - 4, posY - 4, width + 8, height + lineHeight + 8);
        paramGraphics.setColor(16178596);
        paramGraphics.fillRect(posX - 3, posY - 3, width + 6, height + lineHeight + 6);
        paramGraphics.setColor(2698265);
        paramGraphics.fillRect(posX - 1, posY - 1, width + 2, height + lineHeight + 2);
        paramGraphics.setColor(15319394);
    }

    private void paintScrollBar(Graphics paramGraphics)
    {
        paramGraphics.setColor(16178596);
        int i = posX + width - 12;
        int j = posY + 6;
        int k = height - 10;
        paramGraphics.drawRect(i, j, 8, k);
        int m = i + 1;
        int n = j + 2;
        paramGraphics.fillTriangle(m + 3, n, m, n + 6, m + 6, n + 6);
        int i1 = n + (k - 4);
        paramGraphics.fillTriangle(m + 3, i1, m, i1 - 6, m + 6, i1 - 6);
        // Thumb offset scales scrollPos against its minimum, height minus the text height, over a
        // track of height - 36 - scrollLimit. With height 260, text height 280 and scrollLimit
        // 213, scrollPos -20 gives (-20 * 11) / (-20) = 11.
        paramGraphics.fillRect(i + 2, j + 10 + scrollPos * (height - 36 - scrollLimit) / (-lines.length * lineSpacing + height), 5, scrollLimit);
    }

    private void paintLines(Graphics paramGraphics)
    {
        int i;
        // Text taller than the box is clipped to it and shifted by scrollPos, then the clip is
        // reset to the full 240 by 320 screen.
        if (lines.length * lineSpacing > height)
        {
            paramGraphics.setClip(posX, posY, width, height);
            for (i = 0; i < lines.length; i++)
                paramGraphics.drawString(lines[i], posX, posY + i * lineSpacing + scrollPos, 0);
            paramGraphics.setClip(0, 0, 240, 320);
        }
        else
        {
            for (i = 0; i < lines.length; i++)
                paramGraphics.drawString(lines[i], posX, posY + i * lineSpacing, 0);
        }
    }

    /**
     * Consumes every key while active, returning true even when the state ignores it; states 2 and
     * 3 call the task's onStart or onStop on every key before the done handling, including key
     * code 0.
     */
    public final boolean handleKey(int keyCode)
    {
        if (!active)
            return false;
        Task2 localTask2;
        switch (state)
        {
            case 0:
                handleMainKey(keyCode);
                break;
            case 2:
                localTask2 = smsData;
                localTask2.onStart();
                handleDoneKey(keyCode);
                break;
            case 3:
                localTask2 = smsData;
                localTask2.onStop();
                handleDoneKey(keyCode);
                break;
            case 4:
            case 7:
                handleDoneKey(keyCode);
                break;
            case 5:
                handleConfirmKey(keyCode);
                break;
            case 6:
                handleFailKey(keyCode);
        }
        return true;
    }

    private void close()
    {
        active = false;
        setState(0);
        smsData.onStop();
        if (listener != null)
            listener.onResult(sessionId, 1, lines);
    }

    private void handleMainKey(int keyCode)
    {
        switch (keyCode)
        {
            case -7:
                close();
                return;
            case -6:
                // With a price from changeSmsData the amount comes from
                // Task2.computeRatio(serviceId, price), otherwise from Task2.getPerUnit().
                if (price != 0)
                    sendSms(Task2.computeRatio(serviceId, price));
                else
                    sendSms(Task2.getPerUnit());
                return;
            case -2:
                // Each press scrolls half a line spacing; -2 moves the text up until scrollPos
                // reaches height minus the full text height, -1 moves it back down until 0.
                if (scrollPos > -lines.length * lineSpacing + height)
                    scrollPos -= (lineSpacing >> 1);
                break;
            case -1:
                if (scrollPos < 0)
                    scrollPos += (lineSpacing >> 1);
        }
    }

    private void handleDoneKey(int keyCode)
    {
        if (keyCode != 0)
        {
            if (listener != null)
            {
                listener.onResult(sessionId, 1, lines);
                listener = null;
            }
            active = false;
            setState(0);
        }
    }

    private void handleConfirmKey(int keyCode)
    {
        switch (keyCode)
        {
            case -6:
                cost.continueCost(true);
                break;
            case -7:
                cost.continueCost(false);
        }
    }

    /**
     * In the prompt state the left soft key abandons the charge, while the right continues it and
     * returns to the sending screen.
     */
    private void handleFailKey(int keyCode)
    {
        switch (keyCode)
        {
            case -6:
                cost.giveUpCost();
                break;
            case -7:
                cost.continueCost(true);
                setState(1);
        }
    }

    public final boolean handlePointer(int paramInt1, int paramInt2)
    {
        if (!active)
            return false;
        // Soft key hit boxes lie on the strip just below the text, each as wide as the left label:
        // at posX maps to -6, at the right edge to -7, and centered at (240 - i) >> 1 to -5.
        int i = BitmapFont.smallFont.stringWidth(sendLeftKeyText);
        if (GameData.isInside(paramInt1, paramInt2, posX, posY + height, i, lineHeight))
            handleKey(-6);
        else if (GameData.isInside(paramInt1, paramInt2, posX + width - i, posY + height, i, lineHeight))
            handleKey(-7);
        else if (GameData.isInside(paramInt1, paramInt2, 240 - i >> 1, posY + height, i, lineHeight))
            handleKey(-5);
        int j = posX + width - 12;
        int k = posY + 6;
        int m = height - 10;
        // The 8 by 8 arrow boxes at the top and bottom of the scroll bar map to -1 and -2; this
        // check runs even after a soft key hit, so one tap can trigger both.
        if (GameData.isInside(paramInt1, paramInt2, j, k, 8, 8))
            handleKey(-1);
        else if (GameData.isInside(paramInt1, paramInt2, j, k + m - 8, 8, 8))
            handleKey(-2);
        return true;
    }

    public final void setMessage(String paramString)
    {
        lines = splitLines(paramString, width - 16, '|');
        // Thumb length is the visible share of the track: height * (height - 30) / text height,
        // capped at height - 30. With height 260 and text height 520, that is 260 * 230 / 520 =
        // 115.
        scrollLimit = (height * (height - 30) / (lines.length * lineSpacing));
        if (scrollLimit >= height - 30)
            scrollLimit = height - 30;
        active = true;
    }

    private void startSending()
    {
        //------------------ start sending -----------------------
        smsData.update();
        setState(2);
    }

    private CostListener getCostListener()
    {
        return this;
    }

    private void sendSms(int gold)
    {
        setState(1);

        int newPrice = SaveData.getInstance().getPrice();
        if (price != 0)
            newPrice = price;

        cost.cost(newPrice, gold, smsData.index, SaveData.getInstance().used,
                SaveData.getInstance().limit, getSmsText(), getSmsPort());
    }

    private void paintSending(Graphics paramGraphics)
    {
        paintBackground(paramGraphics);
        if (phase % 3 == 0)
            paramGraphics.drawString("发送中..", 120, 160, 33);
        else if (phase % 3 == 1)
            paramGraphics.drawString("发送中....", 120, 160, 33);
        else
            paramGraphics.drawString("发送中......", 120, 160, 33);
        phase++;
    }

    private static String getSmsPort()
    {
        return SaveData.getInstance().getDisplayName();
    }

    private static String getSmsText()
    {
        return SaveData.getInstance().getName();
    }

    public final void paint(Graphics paramGraphics)
    {
        if (!active)
            return;
        paramGraphics.setFont(BitmapFont.smallFont);
        switch (state)
        {
            case 0:
            case 5:
                paintFrame(paramGraphics);
                paramGraphics.setColor(0);
                paramGraphics.fillRect(214, 306, 25, 13);
                paramGraphics.fillRect(214, 1, 25, 13);
                paramGraphics.setColor(15784807);
                // Each label's first character is drawn at x 215 and the rest at x 240 over a
                // black patch: the left-key label at the bottom right, the right-key label at the
                // top right.
                GameGlobals.font.drawAligned(paramGraphics, sendLeftKeyText.substring(0, 1), 215, 320, 36);
                GameGlobals.font.drawAligned(paramGraphics, sendLeftKeyText.substring(1), 240, 320, 40);
                GameGlobals.font.drawAligned(paramGraphics, sendRightKeyText.substring(0, 1), 215, 2, 20);
                GameGlobals.font.drawAligned(paramGraphics, sendRightKeyText.substring(1), 240, 2, 24);
                break;
            case 6:
                paintFrame(paramGraphics);
                paintConfirm(paramGraphics);
                break;
            case 1:
                paintSending(paramGraphics);
                break;
            case 2:
            case 3:
            case 4:
            case 7:
                paintFrame(paramGraphics);
        }
    }

    private void paintConfirm(Graphics paramGraphics)
    {
        if (confirmLines == null)
            return;
        int i = confirmLines.length;
        // The prompt box grows upward from the dialog's bottom edge by one line height per prompt
        // line.
        int j = i * lineHeight;
        paramGraphics.setColor(0);
        paramGraphics.fillRect(posX - 8, posY - 8 + height - j, width + 16, j + 8);
        paramGraphics.setColor(4100866);
        paramGraphics.fillRect(posX - 7, posY - 7 + height - j, width + 14, j + 6);
        paramGraphics.setColor(2370090);
        paramGraphics.fillRect(posX - 5, posY - 5 + height - j, width + 10, j + 2);
        paramGraphics.setColor(9554832);
        for (int k = 0; k < i; k++)
            paramGraphics.drawString(confirmLines[k], 120, posY + height - lineHeight * (i - k) - 4, 17);
        paramGraphics.setColor(0);
        paramGraphics.fillRect(214, 306, 25, 13);
        paramGraphics.fillRect(214, 1, 25, 13);
        paramGraphics.setColor(9554832);
        GameGlobals.font.drawAligned(paramGraphics, confirmLeftKeyText.substring(0, 1), 215, 320, 36);
        GameGlobals.font.drawAligned(paramGraphics, confirmLeftKeyText.substring(1), 240, 320, 40);
        GameGlobals.font.drawAligned(paramGraphics, confirmRightKeyText.substring(0, 1), 215, 2, 20);
        GameGlobals.font.drawAligned(paramGraphics, confirmRightKeyText.substring(1), 240, 2, 24);
    }

    public final void setState(int newstate)
    {
        // Entering 2, 3 or 4 replaces the text with a fixed message, 5 rebuilds it from the SMS
        // data and 1 resets the current screen's networkFailCount; every change scrolls back to
        // the top.
        switch (newstate)
        {
            case 2:
                setMessage("发送成功！请即时存档,以免数据丢失");
                break;
            case 3:
                setMessage("短信发送失败，请检查您的手机是否禁止了JAVA程序发送短信功能；您的手机卡是否有足够的余额。");
                break;
            case 4:
                setMessage("已经购买过了");
                break;
            case 5:
                flushSmsData();
                break;
            case 1:
                GameGlobals.game.currentScreen.networkFailCount = 0;
        }
        state = newstate;
        scrollPos = 0;
    }

    /**
     * Splits on the separator character and wraps by pixel width in the small font, dropping the
     * separators. For example, "ab|c" gives "ab" at the separator and "c" at the last character;
     * empty input gives no lines.
     */
    private static String[] splitLines(String paramString, int paramInt, char paramChar)
    {
        Vector localVector = new Vector();
        char[] arrayOfChar = paramString.toCharArray();
        int i = 0;
        int j = 0;
        int k = 0;
        while (j < arrayOfChar.length)
        {
            String str1 = "" + arrayOfChar[j];
            k += BitmapFont.smallFont.stringWidth(str1);
            if (arrayOfChar[j] == paramChar)
            {
                String str2 = new String(arrayOfChar, i, j - i);
                localVector.addElement(str2);
                i = j + 1;
                k = 0;
            }
            else if (k >= paramInt)
            {
                String str3 = new String(arrayOfChar, i, j - i);
                localVector.addElement(str3);
                // The character that overflowed is not consumed: j is stepped back so the next
                // pass starts the new line with it.
                i = j--;
                k = 0;
            }
            else if (j == arrayOfChar.length - 1)
            {
                String str4 = new String(arrayOfChar, i, j - i + 1);
                localVector.addElement(str4);
                i = j + 1;
                k = 0;
            }
            j++;
        }
        String[] arrayOfString = new String[localVector.size()];
        for (int m = 0; m < localVector.size(); m++)
            arrayOfString[m] = ((String)localVector.elementAt(m));
        return arrayOfString;
    }

    /**
     * Deducts the current save data price, ignoring the arguments, and re-reads the SMS data
     * through state 5.
     */
    public final void remindProcess(int total, int current, int rate)
    {
        SaveData.getInstance().consume(SaveData.getInstance().getPrice());
        setState(5);
    }

    public final void remindResult(int type, String message)
    {
        // Types 1 and 2 reset task progress and show the failure text, 0 runs the task update and
        // shows success, 3 splits the message into a prompt, 4 closes and 5 shows the message.
        switch (type)
        {
            case 1:
            case 2:
                Task2.resetProgress();
                setState(3);
                break;
            case 0:
                startSending();
                break;
            case 3:
                confirmLines = splitLines(message, width, '|');
                setState(6);
                break;
            case 4:
                close();
                break;
            case 5:
                setMessage(message);
                setState(7);
                break;
        }
    }

    public final void changeSmsData(int paramInt1, String paramString, int paramInt2)
    {
        serviceId = paramInt1;
        smsContent = paramString;
        price = paramInt2;
    }
}
