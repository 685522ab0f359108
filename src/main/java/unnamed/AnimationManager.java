package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class AnimationManager {
    public short[] frameIndexes = null;
    public String[] aniNames = null;

    public ImageRef[][] frameGroups = null;
    public Hashtable cacheByName = null;
    public Hashtable cacheById = null;
    public ResourceArchive aniStore;

    public AnimationManager(String indexName) {
        this.aniStore = new ResourceArchive("/ani.idx", "/ani.pkg");
        try {
            this.loadIndex(new StringBuffer().append("/").append(indexName).toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
        this.cacheByName = new Hashtable();
        this.cacheById = new Hashtable();
    }

    public final void clearCache() {
        this.cacheById.clear();
    }

    private void loadIndex(String indexPath) throws IOException {
        ResourceUtil resourceUtil = new ResourceUtil();
        DataInputStream in = resourceUtil.openResource(indexPath);
        short groupCount = in.readShort();
        this.frameIndexes = new short[groupCount];
        this.aniNames = new String[groupCount];
        this.frameGroups = new ImageRef[groupCount][];
        for (int i = 0; i < groupCount; i++) {
            this.frameIndexes[i] = in.readShort();
            this.aniNames[i] = in.readUTF();
            byte frameCount = in.readByte();
            this.frameGroups[i] = new ImageRef[frameCount];
            for (int j = 0; j < frameCount; j++) {
                this.frameGroups[i][j] = new ImageRef();
                this.frameGroups[i][j].load(in);
            }
            new StringBuffer().append("Group:").append(this.frameIndexes[i]).append(",").append(this.aniNames[i]).toString();
        }

        in.close();
    }

    public final SpriteLayer getAnimation(int animId) {
        return this.getOrCreate(animId);
    }

    public final Animation createAnimation(int animId, int frame) {
        SpriteLayer layer = this.getOrCreate(animId);
        Animation anim = new Animation(layer);
        anim.setFrame(frame);
        return anim;
    }

    public final StateSprite createCompositeAnimation(int baseId, int state) {
        StateSprite anim = null;

        SpriteLayer layer = this.getOrCreate(baseId);
        anim = new StateSprite(layer);
        anim.setFrame(state);
        return anim;
    }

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
        MapData2 sheet = (MapData2)this.cacheByName.get(this.aniNames[index]);
        if (sheet == null) {
            sheet = new MapData2(new StringBuffer().append("/").append(this.aniNames[index]).toString());
            this.cacheByName.put(this.aniNames[index], sheet);
        }
        new StringBuffer().append("建立动画=").append(index).toString();
        layer = new SpriteLayer(sheet, this.frameGroups[index], key);
        this.cacheById.put(key, layer);
        return layer;
    }

    public final void releaseById(int animId) {
        SpriteLayer anim = (SpriteLayer)this.cacheById.get(new Integer(animId));
        if (anim == null) {
            return;
        }
        GameGlobals.imageLoader.addShortsToCache(anim.imageIds);
        this.cacheById.remove(new Integer(animId));

        int index = this.findIndex(animId);
        this.cacheByName.remove(this.aniNames[index]);
    }

    public final void releaseAnimation(SpriteLayer anim) {
        this.cacheById.remove(new Integer(anim.layerIndex));

        int index = this.findIndex(anim.layerIndex);
        this.cacheByName.remove(this.aniNames[index]);
    }

    private int findIndex(int animId) {
        int low = 0;
        int high = this.frameIndexes.length - 1;
        while (low <= high) {
            if (this.frameIndexes[low] == animId) {
                return low;
            }
            if (this.frameIndexes[high] == animId) {
                return high;
            }
            int mid;
            if (this.frameIndexes[mid = (low + high) >> 1] == animId) {
                return mid;
            }
            if (this.frameIndexes[mid] > animId) {
                high = mid - 1;
                continue;
            }
            low = mid + 1;
        }
        return -1;
    }
}
