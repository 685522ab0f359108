/*
 * Reads an image id and an optional palette name, then builds the image. Without a palette the
 * global image loader supplies the image directly. With one, the raw image bytes and the palette
 * file under /pal/ go to ChecksummedImageLoader.embedImage.
 */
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
    public final void load(DataInputStream in)//（读取）
        throws IOException
    {
        // The id is read as a signed short, followed by a boolean that says whether a UTF palette
        // name follows.
        imageId = in.readShort();
        boolean hasPalette = in.readBoolean();
        if(hasPalette)
            paletteName = in.readUTF();
    }
    public final Image createImage() //创建图片，有调色板名时套用该调色板
    {
        if(paletteName == null)
            return GameGlobals.imageLoader.getImage(imageId);
        try
        {
            byte png[] = GameGlobals.imageLoader.getBytes(imageId);
            byte palette[] = GameGlobals.resourceUtil.readResource((new StringBuffer()).append("/pal/").append(paletteName).toString());
            return ChecksummedImageLoader.embedImage(png, palette);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Any failure prints the trace and yields null, so callers must handle a null image.
        return null;
    }
    
    public int imageId;
    public String paletteName;
}
