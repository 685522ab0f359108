/*
 * Big-endian read cursor over a byte array. setData installs the buffer and rewinds to 0, and each
 * read advances offset by the bytes it used, so calls must follow the data's layout in order. A
 * string is stored as a two-byte byte length followed by 1 to 3 bytes per char.
 */
package unnamed;

/**
 * 字节流读取工具类
 */
public final class ByteReader
{
    public ByteReader()
    {
        data = null;
        offset = 0;
    }
    public final void setData(byte bytes[])
    {
        data = bytes;
        offset = 0;
    }
    public final void reset()
    {
        offset = 0;
    }
    public final byte readByte()
    {
        return data[offset++];
    }
    public final short readShort()
    {
        // High byte first: bytes 0x12, 0x34 give 0x1234; masking with 0xff stops the low byte from
        // sign-extending over the high one.
        short s = (short)((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
        offset += 2;
        return s;
    }

    public final int readInt()
    {
        byte byte0 = data[offset];
        byte byte1 = data[offset + 1];
        byte byte2 = data[offset + 2];
        byte byte3 = data[offset + 3];
        int i = (byte0 & 0xff) << 24 | (byte1 & 0xff) << 16 | (byte2 & 0xff) << 8 | byte3 & 0xff;
        offset += 4;
        return i;
    }

    //读取UTF-8字符串
    public final String readString()
    {
        // The length counts bytes, not chars, and offset is advanced by it at the end, so the
        // cursor lands after the string even though decoding walks the local i.
        short byteLength = readShort();
        StringBuffer stringbuffer = new StringBuffer();
        int i = offset;
        int j = i + byteLength;
        while(i < j) 
        {
            byte b = data[i];
            if((b & 0x80) == 0)  //ASCII
            {
                stringbuffer.append((char)b);
                i++;
            }
            else if((b & 0xe0) == 0xe0)//取前3位，判断是否为3个字节
            {
                // This test must come before the two-byte one, because every 1110xxxx lead byte
                // also matches the 0xc0 mask. Four low bits plus six bits from each follower: E4
                // B8 AD gives 0x4000 + 0xE00 + 0x2D = 0x4E2D.
                byte b1 = data[i + 1];
                byte b2 = data[i + 2];
                stringbuffer.append((char)((b & 0xf) << 12 | (b1 & 0x3f) << 6 | b2 & 0x3f));
                i += 3;
            }
            else if((b & 0xc0) == 0xc0)//取前2位，判断是否为2个字节
            {
                byte b1 = data[i + 1];
                stringbuffer.append((char)((b & 0x1f) << 6 | b1 & 0x3f));
                i += 2;
            }
        }
        offset += byteLength;
        return stringbuffer.toString();
    }
    public final void skip(int i)
    {
        offset += i;
    }
    public final boolean readBoolean()
    {
        // Only the exact byte 1 reads as true; any other value, such as 2 or -1, is false.
        return readByte() == 1;
    }
    public final char readChar()
    {
        char c = (char)(data[offset] << 8 | data[offset + 1] & 0xff);
        offset += 2;
        return c;
    }

    public final byte readRawByte()
    {
        return readByte();
    }

    public byte data[];
    public int offset;
}
