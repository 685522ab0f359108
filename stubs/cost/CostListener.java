/*
 * Stand-in for the listener interface of the SMS billing SDK (package cost), which can't be had.
 * It holds only what SmsDialog uses: the soft-key labels and the three answers of the SDK.
 */
package cost;

public interface CostListener {
    byte[] sendLeftSoftKey = {(byte) 0xe5, (byte) 0x8f, (byte) 0x91, (byte) 0xe9, (byte) 0x80, (byte) 0x81}; // 发送
    byte[] sendRightSoftKey = {(byte) 0xe8, (byte) 0xbf, (byte) 0x94, (byte) 0xe5, (byte) 0x9b, (byte) 0x9e}; // 返回
    byte[] confirmLeftSoftKey = {(byte) 0xe6, (byte) 0x94, (byte) 0xbe, (byte) 0xe5, (byte) 0xbc, (byte) 0x83}; // 放弃
    byte[] confirmRightSoftKey = {(byte) 0xe7, (byte) 0xbb, (byte) 0xa7, (byte) 0xe7, (byte) 0xbb, (byte) 0xad}; // 继续
    byte[] middleKey = {(byte) 0xe7, (byte) 0xa1, (byte) 0xae, (byte) 0xe5, (byte) 0xae, (byte) 0x9a}; // 确定

    /** One message of a purchase was sent. */
    void remindProcess(int total, int current, int rate);

    /** The purchase ended: 0 paid, 1 or 2 failed, 3 a question (lines split by '|'), 4 cancelled, 5 a message. */
    void remindResult(int type, String message);

    /** The text that the dialog shows before sending; a price of 0 keeps the game's own price. */
    void changeSmsData(int serviceId, String content, int price);
}
