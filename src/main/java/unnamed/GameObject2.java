package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

//对象，游戏中物品角色等实体的基类包含了所有实体通用的属性和方法
public abstract class GameObject2 implements ResultListener
{
    public GameObject2()
    {
        typeId = 0;
        world = null;
        speedX = 0;
        speedY = 0;
        script = null;
        currentSprite = null;
        x = 0;
        y = 0;
        spriteSet = null;
        animIndex = 0;
        animTimer = 0;
        name = null;
        isEnabled = true;
        direction = 1;
        state = 2;
        frame = 0;
        started = false;
        targetX = 0;
        targetY = 0;
        pathGrid = null;
        moveSpeed = 0;
        moveRange = 0;
        shieldTime = 0;
        cooldown = 0;
        chargeCount = 0;
        score = 0;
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

    public void release()
    {
    }

    public final void deactivate()
    {
        if(!started)
            return;
        started = false;
        listener = null;
        setAnim(2);
        frame = 0;
        syncSprite();
    }

    public boolean knockback(GameObject2 gameobject2)
    {
        return false;
    }

    public void init()
	{
        setAnim(2);
        setDirection(1);
    }

    public void animate()
    {
        currentSprite.model.peekNext();
        if(script != null && !script.isFinished())
        {
            script.runCommands();
            return;
        }
    }

    public abstract int getKind();

    public abstract void setAnim(int i);

    //根据方向和动画帧刷新精灵
    public final void syncSprite()
    {
        if(spriteSet == null)
            return;
        if(currentSprite == null)
        {
            currentSprite = spriteSet.resolve(direction, frame);
            currentSprite.listener = this;
        } else
        {
            spriteSet.apply(currentSprite, direction, frame);
        }
        if(GameGlobals.game.currentScreen != null)
            currentSprite.model.setPosition(currentSprite.worldX - GameGlobals.game.currentScreen.cameraX, currentSprite.worldY - GameGlobals.game.currentScreen.cameraY);
        speedX = currentSprite.getOffsetX();
        speedY = currentSprite.getOffsetY();
    }

    public abstract void save(DataOutputStream dataoutputstream);

    public abstract void load(DataInputStream datainputstream);

    public boolean handleKey(int key)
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
        speedX = (byte)(i >> 16 & 0xff);
        speedY = (byte)(i & 0xff);
    }
    public final void lockMove()
    {
        locked = true;
    }
    public final void unlockMove()
    {
        locked = false;
    }
    public void tick()
    {
        if(locked)
        {
            return;
        } else
        {
            animate();
            return;
        }
    }

    public void removeFromWorld()
    {
        if(currentSprite == null)
        {
            return;
        } else
        {
            world.mainSprites.removeUnit(currentSprite);
            return;
        }
    }

    public void refreshPosition()
    {
        if(currentSprite == null)
        {
            return;
        } else
        {
            world.mainSprites.removeUnit(currentSprite);
            currentSprite.setPosition(x, y);
            world.mainSprites.addUnit(currentSprite);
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
        if(currentSprite == null)
        {
            syncSprite();
            return;
        }
        if(j == i)
            return;
        frame = 0;
        syncSprite();
        if(currentSprite.model != null)
            currentSprite.model.updateFrames();
    }

    public void setPosition(int i, int j)
    {
        x = i;
        y = j;
        refreshPosition();
    }

    public final void setVisible(boolean flag)
    {
        isEnabled = flag;
        syncSprite();
    }
    public int getSpeedX()
    {
        return speedX;
    }
    public int getSpeedY()
    {
        return speedY;
    }

    public void reverseDirection(GameObject2 gameobject2)
    {
        if(gameobject2.direction == 0 || gameobject2.direction == 2)
            setDirection(gameobject2.direction + 1);
        else
            setDirection(gameobject2.direction - 1);
        syncSprite();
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
        return currentSprite.getBounds();
    }
    public Rect getCollisionBox()
    {
        return currentSprite.getCollisionBounds();
    }
    public final boolean isStatic()
    {
        if(spriteSet == null) 
            return false;
        if(spriteSet.id == 0)
        	return true;
        else
        	return false;
    }

    public final boolean isOnGround()
    {
        if(spriteSet == null)
            return false;
        return spriteSet.id == 3;
    }
    
    public void onStart()
    {
    }
    public void onLeave()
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

    public void setActive(boolean flag)
    {
        active = flag;
    }

    public void applyDarkMode()
    {
    }

    public void clearDarkMode()
    {
    }

    public int getWidth()
    {
        return getBox().right - getBox().left;
    }

    public int getHeight()
    {
        return getBox().height();
    }

    public int index;
    public boolean pickupItem;
    public int maxHp;
    public int typeId;
    public boolean unobscured;
    public Sprite extraSprite;
    public GameObject effect;
    public boolean visible;
    public GameData world;
    public int speedX;
    public int speedY;
    public Script script;
    public Sprite currentSprite;
    public int x;
    public int y;
    public Behavior spriteSet;
    public int initDirection;
    public int animIndex;
    public int animTimer;
    public String name;
    public boolean isEnabled;
    public int direction;
    public int state;
    public int frame;
    public boolean started;
    public int targetX;
    public int targetY;
    public int pathGrid[][];
    public int moveSpeed;
    public int moveRange;
    public int shieldTime;
    public int cooldown;
    public int chargeCount;
    public int score;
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
    public int hp;
    public String label;
    public boolean flipped;
    public boolean jumping;
    public boolean active;
    public boolean scripted;
    public Behavior savedBehavior;
    public Sprite savedSprite;
    public boolean pinned;
    public boolean dead;
    public boolean stunned;
    public boolean invisible;
    public boolean onScreen;
    public int layer;
    public boolean solid;
    public int deathTick;

}
