/*
 * Stand-in for the SMS billing SDK (package cost), which can't be had.
 * It sends no message and answers every purchase as unpaid, from its own thread, as a real SDK answers after sending.
 * Only a test's own call to answerPaid(...) makes it answer paid and hand out a connection.
 */
package cost;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Cost {
    private CostListener listener;
    private boolean paid;
    private Connection connection;

    public void init(MIDlet midlet, Display display, CostListener costListener, Canvas canvas,
                     int a, int b, int c, int d, String s1, String s2, String s3, String s4) {
        listener = costListener;
    }

    public void initSmsData() {
    }

    public void flashSmsData(StringBuffer title, int totalPrice, int paidSoFar, int pricePerSms) {
        listener.changeSmsData(0, title.toString() + "|\u8d44\u8d39" + totalPrice + "\u5143, \u6bcf\u6761" + pricePerSms
                + "\u5143|\u5de6\u8f6f\u952e\u53d1\u9001, \u53f3\u8f6f\u952e\u8fd4\u56de", 0);
    }

    public void cost(int pricePerSms, int smsCount, int feeIndex, int sentTotal, int freeLimit, String smsText, String smsAddress) {
        answer(paid ? 0 : 1, paid ? null : "\u53d1\u9001\u5931\u8d25");
    }

    public void continueCost(boolean go) {
        if (go) {
            answer(paid ? 0 : 1, paid ? null : "\u53d1\u9001\u5931\u8d25");
        } else {
            answer(4, null);
        }
    }

    public void giveUpCost() {
        answer(2, "\u5df2\u653e\u5f03");
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isDesktopLink() {
        return false;
    }

    public String desktopLink() {
        return null;
    }

    /** For tests only: from now on, purchases are answered paid and this connection is handed out. */
    public void answerPaid(Connection conn) {
        paid = true;
        connection = conn;
    }

    private void answer(final int type, final String message) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                listener.remindResult(type, message);
            }
        }.start();
    }
}
