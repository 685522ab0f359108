package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageRef
{
    public ImageRef()
    {
        imageId = 0;
        paletteName = null;
    }
    public final void load(DataInputStream datainputstream)//（读取）
        throws IOException
    {
        imageId = datainputstream.readShort();
        boolean flag = datainputstream.readBoolean();
        if(flag)
            paletteName = datainputstream.readUTF();
    }
    public final Image createImage() //创建图片，有调色板名时套用该调色板
    {
        if(paletteName == null)
            return GameGlobals.imageLoader.getImage(imageId);
        try
        {
            byte abyte0[] = GameGlobals.imageLoader.getBytes(imageId);
            byte abyte1[] = GameGlobals.menuManager.readResource((new StringBuffer()).append("/pal/").append(paletteName).toString());
            return ChecksummedImageLoader.embedImage(abyte0, abyte1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }
    
    public int imageId;
    public String paletteName;
}
