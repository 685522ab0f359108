/*
 * Loads an index of animation groups once at construction and hands out SpriteLayer objects built
 * from it on demand. Each group's id, sheet name and image references sit at the same position in
 * three parallel arrays. getOrCreate finds that position by id, reuses or loads the named sheet,
 * and builds a layer that is cached by id until released. The caches are shared by every caller,
 * so a released id is rebuilt from its sheet on the next request.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class AnimationManager {
    /**
     * Must be in ascending order for findIndex's halving search to find every id.
     */
    public short[] animIds = null;
    public String[] sheetNames = null;

    public ImageRef[][] imageRefs = null;
    /**
     * Sheets keyed by sheet name, so groups that name the same sheet share one MapData2.
     */
    public Hashtable cacheByName = null;
    /**
     * Layers keyed by the boxed animation id.
     */
    public Hashtable cacheById = null;
    public ResourceArchive aniStore;

    public AnimationManager(String indexName) {
        this.aniStore = new ResourceArchive("/ani.idx", "/ani.pkg");
        try {
            // If the index fails to load, the error is only printed and the arrays stay null; the
            // caches below are still created.
            this.loadIndex(new StringBuffer().append("/").append(indexName).toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
        this.cacheByName = new Hashtable();
        this.cacheById = new Hashtable();
    }

    /**
     * Only the layer cache is emptied; loaded sheets stay in cacheByName and no images are
     * released here.
     */
    public final void clearCache() {
        this.cacheById.clear();
    }

    /**
     * Format: a short count, then for each group a short id, a UTF sheet name, a byte image count
     * and that many records read by ImageRef.load.
     */
    private void loadIndex(String indexPath) throws IOException {
        ResourceUtil resourceUtil = new ResourceUtil();
        DataInputStream in = resourceUtil.openResource(indexPath);
        short animCount = in.readShort();
        this.animIds = new short[animCount];
        this.sheetNames = new String[animCount];
        this.imageRefs = new ImageRef[animCount][];
        for (int i = 0; i < animCount; i++) {
            this.animIds[i] = in.readShort();
            this.sheetNames[i] = in.readUTF();
            byte imageCount = in.readByte();
            this.imageRefs[i] = new ImageRef[imageCount];
            for (int j = 0; j < imageCount; j++) {
                this.imageRefs[i][j] = new ImageRef();
                this.imageRefs[i][j].load(in);
            }
            new StringBuffer().append("Group:").append(this.animIds[i]).append(",").append(this.sheetNames[i]).toString();
        }

        in.close();
    }

    public final SpriteLayer getAnimation(int animId) {
        return this.getOrCreate(animId);
    }

    public final Animation createAnimation(int animId, int row) {
        SpriteLayer layer = this.getOrCreate(animId);
        Animation anim = new Animation(layer);
        anim.setRow(row);
        return anim;
    }

    public final StateSprite createCompositeAnimation(int animId, int row) {
        StateSprite anim = null;

        SpriteLayer layer = this.getOrCreate(animId);
        anim = new StateSprite(layer);
        anim.setRow(row);
        return anim;
    }

    /**
     * A cached layer is returned at once; on a miss an unknown id throws a RuntimeException rather
     * than returning null.
     */
    private SpriteLayer getOrCreate(int animId) {
        SpriteLayer layer = null;
        Integer key = new Integer(animId);
        layer = (SpriteLayer)this.cacheById.get(key);
        if (layer != null) {
            return layer;
        }
        int index = this.findIndex(animId);
        if (index < 0) {
            new StringBuffer().append("出错啦, 找不到这个动画:").append(animId).toString();
            throw new RuntimeException(new StringBuffer().append("出错啦, 找不到这个动画:").append(animId).toString());
        }
        MapData2 sheet = (MapData2)this.cacheByName.get(this.sheetNames[index]);
        if (sheet == null) {
            sheet = new MapData2(new StringBuffer().append("/").append(this.sheetNames[index]).toString());
            this.cacheByName.put(this.sheetNames[index], sheet);
        }
        new StringBuffer().append("建立动画=").append(index).toString();
        layer = new SpriteLayer(sheet, this.imageRefs[index], key);
        this.cacheById.put(key, layer);
        return layer;
    }

    /**
     * Unlike releaseAnimation, this also hands the layer's image ids back to the image loader; an
     * id with no cached layer is ignored.
     */
    public final void releaseById(int animId) {
        SpriteLayer anim = (SpriteLayer)this.cacheById.get(new Integer(animId));
        if (anim == null) {
            return;
        }
        GameGlobals.imageLoader.releaseImages(anim.imageIds);
        this.cacheById.remove(new Integer(animId));

        int index = this.findIndex(animId);
        this.cacheByName.remove(this.sheetNames[index]);
    }

    /**
     * Drops the cache entries for the layer's layerIndex and its sheet without releasing any
     * images.
     */
    public final void releaseAnimation(SpriteLayer anim) {
        this.cacheById.remove(new Integer(anim.layerIndex));

        int index = this.findIndex(anim.layerIndex);
        this.cacheByName.remove(this.sheetNames[index]);
    }

    /**
     * Each round checks both ends and the middle before halving. With ids {3, 7, 12, 20} and a
     * search for 12: the ends miss, mid 1 holds 7, so low becomes 2, and animIds[2] matches,
     * giving 2. It returns -1 when the range empties.
     */
    private int findIndex(int animId) {
        int low = 0;
        int high = this.animIds.length - 1;
        while (low <= high) {
            if (this.animIds[low] == animId) {
                return low;
            }
            if (this.animIds[high] == animId) {
                return high;
            }
            int mid;
            if (this.animIds[mid = (low + high) >> 1] == animId) {
                return mid;
            }
            if (this.animIds[mid] > animId) {
                high = mid - 1;
                continue;
            }
            low = mid + 1;
        }
        return -1;
    }
}
