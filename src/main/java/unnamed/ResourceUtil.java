/*
 * Reads classpath resources fully into byte arrays and wraps them as DataInputStreams for the
 * loaders. It also converts strings to and from two big-endian bytes per char, the form used for
 * stored save names. Read errors are swallowed, and readAll hands back whatever bytes it gathered
 * before the failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

// 资源工具类 - 用于资源文件读取
public final class ResourceUtil {

    // 将输入流内容全部读取为字节数组
    private static byte[] readAll(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads in chunks of 5120 bytes. A read of 0 bytes is skipped, and only -1 ends the loop.
        byte[] buffer = new byte[5120];

        try {
            // 循环读取直到读完
            for (int bytesRead = inputStream.read(buffer); bytesRead >= 0; bytesRead = inputStream.read(buffer)) {
                if (bytesRead > 0) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            }

            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            // 异常时返回已读取的内容
            return byteArrayOutputStream.toByteArray();
        }
    }

    // 读取指定路径的资源文件
    public final byte[] readResource(String resourcePath) {
        new StringBuffer().append("fileName=").append(resourcePath).toString();
        byte[] data = null;

        try {
            // 获取资源输入流
            InputStream inputStream = this.getClass().getResourceAsStream(resourcePath);
            data = readAll(inputStream);
            inputStream.close();
        } catch (Exception ex) {
            // 失败时返回已读取的数据
        }

        return data;
    }

    // 关闭输入流，流为空或关闭出错时不做处理
    public static void close(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (Exception ex) {
        }
    }

    // 打开指定路径的资源文件为DataInputStream
    public final DataInputStream openResource(String resourcePath) {
        // A missing resource makes getResourceAsStream return null, and readAll then returns an
        // empty array. Callers therefore get an empty stream, and their first read throws.
        byte[] data = this.readResource(resourcePath);
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
        return dataInputStream;
    }

    // 将字符串转换为字节数组(UTF-16编码)
    public static byte[] stringToBytes(String str) {
        char[] chars = str.toCharArray();
        // The high byte comes first. Example: 'A' (0x0041) becomes 0x00, 0x41, so a string of n
        // chars takes 2n bytes.
        byte[] bytes = new byte[str.length() << 1];

        for (int i = 0; i < chars.length; ++i) {
            bytes[i * 2] = (byte) ((chars[i] >> 8) & 0xFF);
            bytes[i * 2 + 1] = (byte) (chars[i] & 0xFF);
        }

        return bytes;
    }

    // 将字节数组转换为字符串(UTF-16解码)
    public static String bytesToString(byte[] bytes) {
        // An odd trailing byte is dropped. The mask 65280 clears the sign bits a negative high
        // byte would carry after the shift.
        char[] chars = new char[bytes.length >> 1];

        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) ((bytes[i * 2] << 8 & 65280) | (bytes[i * 2 + 1] & 0xFF));
        }

        return new String(chars);
    }
}
