/*
 * Abstract base for world entities. It holds position, facing, animation frame, path and trigger
 * state, and binds them to a Sprite built from a Behavior held in spriteSet. syncSprite is the
 * hub: setDirection, stopWalking and setVisible call it to resolve or re-apply the sprite for the
 * current direction and frame. It also places the sprite relative to the current screen's camera
 * and copies the sprite offsets into speedX/speedY. The sprite calls back through onResult, which
 * dispatchEvent routes to onAnimationEnd or applyStepSize. tick runs animate, and with it any
 * script, unless lockMove was called. A fixed-size ring buffer keeps recent damage values with
 * ages.
 */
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
        walking = false;
        targetX = 0;
        targetY = 0;
        pathGrid = null;
        targetCol = 0;
        targetRow = 0;
        waypointX = 0;
        waypointY = 0;
        pathIndex = 0;
        waypointIndex = 0;
        listener = null;
        new Rect();
        enemy = true;
        queueSize = 5;
        // Both damage arrays are sized from queueSize, so a later change to queueSize needs
        // clearQueue to reallocate them.
        damageValues = new int[queueSize];
        damageAges = new int[queueSize];
        world = GameGlobals.game;
    }

    public GameObject2(String s)
    {
        this();
    }

    public void release()
    {
    }

    public final void stopWalking()
    {
        // Acts only while walking, so repeated calls do nothing; it drops the listener and resets
        // the frame to 0 before resyncing.
        if(!walking)
            return;
        walking = false;
        listener = null;
        setAnim(2);
        frame = 0;
        syncSprite();
    }

    public boolean onHitTarget(GameObject2 target)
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
        // The sprite model is touched on every call, so currentSprite must exist before animate
        // runs.
        currentSprite.model.peekNext();
        if(script != null && !script.isFinished())
        {
            script.runCommands();
            return;
        }
    }

    public abstract int rollDamage();

    public abstract void setAnim(int i);

    //根据方向和动画帧刷新精灵
    public final void syncSprite()
    {
        if(spriteSet == null)
            return;
        // The first call builds the sprite and registers this object as its listener; later calls
        // reuse that sprite and only re-apply the animation.
        if(currentSprite == null)
        {
            currentSprite = spriteSet.resolve(direction, frame);
            currentSprite.listener = this;
        } else
        {
            spriteSet.apply(currentSprite, direction, frame);
        }
        // Screen position is world position minus the camera: worldX 300 with cameraX 120 draws at
        // x 180.
        if(GameGlobals.game.currentScreen != null)
            currentSprite.model.setPosition(currentSprite.worldX - GameGlobals.game.currentScreen.cameraX, currentSprite.worldY - GameGlobals.game.currentScreen.cameraY);
        // These are overwritten again whenever a type-4 event reaches applyStepSize.
        speedX = currentSprite.getOffsetX();
        speedY = currentSprite.getOffsetY();
    }

    public abstract void refreshSkills(DataOutputStream dataoutputstream);

    public abstract void load(DataInputStream datainputstream);

    public boolean tryRespawn(int tick)
    {
        return false;
    }
    public void onResult(int i, int j, Object obj)//回调方法
    {
        dispatchEvent(i, j);
    }
    public final boolean dispatchEvent(int type, int value)
    {
        // Type 1 goes to onAnimationEnd and type 4 to applyStepSize; every other type returns
        // false as unhandled.
        switch(type)
        {
        case 1: // 指令
            return onAnimationEnd();

        case 4:
            applyStepSize(value);
            return true;

        default:
            return false;
        }
    }

    public boolean onAnimationEnd()
    {
        return false;
    }
    public void applyStepSize(int packed)
    {
        // Bits 16 to 23 hold x and bits 0 to 7 hold y, each a signed byte: 0x00FE0003 gives speedX
        // -2 and speedY 3.
        speedX = (byte)(packed >> 16 & 0xff);
        speedY = (byte)(packed & 0xff);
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
        // While locked, the whole per-frame step is skipped, including animation and script
        // commands.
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
            // The sprite is taken out of mainSprites, moved, and added back, rather than moved in
            // place.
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

    public final void setDirection(int dir)
    {
        // Direction 10 is ignored and leaves the facing unchanged.
        if(dir == 10)
            return;
        int oldDir = direction;
        direction = dir;
        // With no sprite yet, syncSprite runs even for an unchanged direction, so the first call
        // creates it. With a sprite, an unchanged direction returns early and a change restarts at
        // frame 0.
        if(currentSprite == null)
        {
            syncSprite();
            return;
        }
        if(oldDir == dir)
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

    public void onHitBy(GameObject2 attacker)
    {
        // Pairs directions to face the attacker: 0 becomes 1, 2 becomes 3, 1 becomes 0 and 3
        // becomes 2; any other value just has 1 subtracted.
        if(attacker.direction == 0 || attacker.direction == 2)
            setDirection(attacker.direction + 1);
        else
            setDirection(attacker.direction - 1);
        syncSprite();
    }
    /**
     * Direction code from one point to another. With the same x it is 1 when the target has the
     * larger y and 0 otherwise, equal points included. Otherwise it is 3 when the target has the
     * larger x and 2 when it has the smaller: (10,5) to (10,9) gives 1, and (10,5) to (4,5) gives
     * 2.
     */
    public static int compareCoord(int fromX, int fromY, int toX, int toY)
    {
        if(fromX == toX)
        {
            if(fromY < toY)
                return 1;
            return 0;
        }
        if(fromX < toX)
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
        // Static means spriteSet id 0, and isOnGround checks id 3; with no spriteSet both are
        // false.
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
    
    public void revive()
    {
    }
    public void onLeave()
    {
    }
    
    // 环形队列：满时覆盖最早的一项
    public final void enqueueDamage(int damage)
    {
        // While not full, the value goes just past the newest entry: head 3, with count rising to
        // 4 and size 5, gives index (3+4-1)%5 = 1.
        if(slotCount < queueSize)
        {
            slotCount++;
            damageValues[(slotHead + slotCount - 1) % queueSize] = damage;
            damageAges[(slotHead + slotCount - 1) % queueSize] = 0;
            return;
        }
        // When full, the oldest entry at head is overwritten and head moves on, so the count stays
        // at queueSize.
        damageValues[slotHead] = damage;
        damageAges[slotHead] = 0;
        slotHead++;
        if(slotHead >= queueSize)
            slotHead = 0;
    }

    public final void dequeue()
    {
        if(slotCount == 0)
        {
            return;
        } else
        {
            // Removes the oldest entry at head and zeroes it; an empty queue is left unchanged.
            slotCount--;
            damageValues[slotHead] = 0;
            damageAges[slotHead] = 0;
            slotHead++;
            if(slotHead >= queueSize)
                slotHead = 0;
            return;
        }
    }

    public final void clearQueue()
    {
        damageValues = new int[queueSize];
        damageAges = new int[queueSize];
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
        // Width uses the box edges, while height uses Rect.height; each call fetches the box from
        // the sprite again.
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
    public boolean walking;
    public int targetX;
    public int targetY;
    public int pathGrid[][];
    public int targetCol;
    public int targetRow;
    public int waypointX;
    public int waypointY;
    public int pathIndex;
    public int waypointIndex;
    public ResultListener listener;
    public boolean enemy;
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
    public int queueSize;
    public int damageValues[];
    public int damageAges[];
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
