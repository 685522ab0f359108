package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

//对象，游戏中物品角色等实体的基类包含了所有实体通用的属性和方法
public abstract class GameObject2 implements ResultListener
{
    public GameObject2()
    {
        timer = 0;
        world = (GameData) null;
        groupId = 0;
        scriptId = 0;
        script = null;
        sprite = null;
        x = 0;
        y = 0;
        obj = null;
        animIndex = 0;
        animTimer = 0;
        name = null;
        isEnabled = true;
        direction = 1;
        animFrame = 2;
        animCounter = 0;
        isActive = false;
        attackPower = 0;
        defense = 0;
        travelGraph = (int[][])null;
        moveSpeed = 0;
        attackRange = 0;
        invincibleTimer = 0;
        attackCooldown = 0;
        consecutiveHits = 0;
        bonusValue = 0;
        listener = null;
        new Rect();
        alive = true;
        queueIndex = 5;
        slotIds = new int[queueIndex];
        slotWaits = new int[queueIndex];
        world = GameGlobals.game;
    }

    public GameObject2(String s)
    {
        this();
    }

    public void onVisibilityChange()
    {
    }

    public final void deactivate()
    {
        if(!isActive)
            return;
        isActive = false;
        listener = null;
        setAnim(2);
        animCounter = 0;
        reload();
    }

    public boolean knockback(GameObject2 gameobject2)
    {
        return false;
    }

    public void applyDamage()
	{
        setAnim(2);
        setDirection(1);
    }

    public void updateVisibility()
    {
        sprite.model.frames.peekNext();
        if(script != null && !script.isFinished())
        {
            script.runCommands();
            return;
        }
    }

    public abstract int getKind();

    public abstract void setAnim(int i);

    //根据方向和动画帧刷新精灵
    public final void reload()
    {
        if(obj == null)
            return;
        if(sprite == null)
        {
            sprite = obj.resolve(direction, animCounter);
            sprite.owner = this;
        } else
        {
            obj.apply(sprite, direction, animCounter);
        }
        if(GameGlobals.game.currentScreen != null)
            sprite.model.moveTo(sprite.posX - GameGlobals.game.currentScreen.cameraX, sprite.posY - GameGlobals.game.currentScreen.cameraY);
        groupId = sprite.getOffsetX();
        scriptId = sprite.getOffsetY();
    }

    public abstract void save(DataOutputStream dataoutputstream);

    public abstract void open(DataInputStream datainputstream);

    public boolean onKey(int key)
    {
        return false;
    }
    public void onResult(int i, int j, Object obj)//回调方法
    {
        dispatchEvent(i, j);
    }
    public final boolean dispatchEvent(int i, int j)
    {
        switch(i)
        {
        case 1: // 指令
            return onCmd();

        case 4:
            applyWaypoint(j);
            return true;

        default:
            return false;
        }
    }

    public boolean onCmd()
    {
        return false;
    }
    public void applyWaypoint(int i)
    {
        byte byte0 = (byte)(i >> 16 & 0xff);
        byte byte1 = (byte)(i & 0xff);
        groupId = byte0;
        scriptId = byte1;
    }
    public final void lockMove()
    {
        locked = true;
    }
    public final void unlockMove()
    {
        locked = false;
    }
    public void updateScripts()
    {
        if(locked)
        {
            return;
        } else
        {
            updateVisibility();
            return;
        }
    }

    public void obscuredAnim()
    {
        if(sprite == null)
        {
            return;
        } else
        {
            world.mainSprite.obscuredAnim(sprite);
            return;
        }
    }

    public void unknownAnim()
    {
        if(sprite == null)
        {
            return;
        } else
        {
            world.mainSprite.obscuredAnim(sprite);
            sprite.setPosition(x, y);
            world.mainSprite.addSprite(sprite);
            return;
        }
    }

    public void setName(String s)
    {
        name = s;
    }

    public final void setDirection(int i)
    {
        if(i == 10)
            return;
        int j = direction;
        direction = i;
        if(sprite == null)
        {
            reload();
            return;
        }
        if(j == i)
            return;
        animCounter = 0;
        reload();
        if(sprite.model != null)
            sprite.model.updateFrames();
    }

    public void setPosition(int i, int j)
    {
        x = i;
        y = j;
        unknownAnim();
    }

    public final void setVisible(boolean flag)
    {
        isEnabled = flag;
        reload();
    }
    public int getTileX()
    {
        return groupId;
    }
    public int getTileY()
    {
        return scriptId;
    }

    public void reverseDirection(GameObject2 gameobject2)
    {
        if(gameobject2.direction == 0 || gameobject2.direction == 2)
            setDirection(gameobject2.direction + 1);
        else
            setDirection(gameobject2.direction - 1);
        reload();
    }
    public static int compareCoord(int i, int j, int k, int l)
    {
        if(i == k)
        {
            if(j < l)
                return 1;
            return 0;
        }
        if(i < k)
            return 3;
        else
            return 2;
    }
    public Rect getBox()
    {
        return sprite.getBounds();
    }
    public Rect getCollisionBox()
    {
        return sprite.getCollisionBounds();
    }
    public final boolean isStatic()
    {
        if(obj == null) 
            return false;
        if(obj.id == 0)
        	return true;
        else
        	return false;
    }

    public final boolean isOnGround()
    {
        if(obj == null)
            return false;
        return obj.id == 3;
    }
    
    public void visible()
    {
    }
    public void hide()
    {
    }
    
    // 环形队列：满时覆盖最早的一项
    public final void enqueueAnim(int anim)
    {
        if(slotCount < queueIndex)
        {
            slotCount++;
            slotIds[(slotHead + slotCount - 1) % queueIndex] = anim;
            slotWaits[(slotHead + slotCount - 1) % queueIndex] = 0;
            return;
        }
        slotIds[slotHead] = anim;
        slotWaits[slotHead] = 0;
        slotHead++;
        if(slotHead >= queueIndex)
            slotHead = 0;
    }

    public final void dequeue()
    {
        if(slotCount == 0)
        {
            return;
        } else
        {
            slotCount--;
            slotIds[slotHead] = 0;
            slotWaits[slotHead] = 0;
            slotHead++;
            if(slotHead >= queueIndex)
                slotHead = 0;
            return;
        }
    }

    public final void clearQueue()
    {
        slotIds = new int[queueIndex];
        slotWaits = new int[queueIndex];
        slotHead = 0;
        slotCount = 0;
    }
    
    public void render(Graphics g)
    {
    	
    }

    public int index;
    public boolean pickupItem;
    public int height;
    public int timer;
    public boolean unobscured;
    public Sprite extraSprite;
    public GameObject effect;
    public boolean visible;
    public Behavior behavior;
    public GameData world;
    public int groupId;
    public int scriptId;
    public Script script;
    public Sprite sprite;
    public int x;
    public int y;
    public Behavior obj;
    public int initDirection;
    public int animIndex;
    public int animTimer;
    public String name;
    public boolean isEnabled;
    public int direction;
    public int animFrame;
    public int animCounter;
    public boolean isActive;
    public int attackPower;
    public int defense;
    public int travelGraph[][];
    public int moveSpeed;
    public int attackRange;
    public int invincibleTimer;
    public int attackCooldown;
    public int consecutiveHits;
    public int bonusValue;
    public ResultListener listener;
    public boolean alive;
    public boolean isEntry;
    public String obscuredName;
    public boolean isTrigger;
    public boolean skip;
    public boolean triggered;
    public boolean blocked;
    public boolean hidden;
    public String targetScriptGroup;
    public boolean locked;
    public int triggeredValue;
    public long triggeredTime;
    public int queueIndex;
    public int slotIds[];
    public int slotWaits[];
    public int slotHead;
    public int slotCount;

}
