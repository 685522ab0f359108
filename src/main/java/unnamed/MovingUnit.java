/*
 * A projectile unit. It is built from a resource record of flags, damage, lifetime, hit action and
 * two behaviours, or cloned from a template by copy. Each tick, stepOnce moves it either in a
 * straight line set by direction and speedX/speedY, or by homing toward the hero (or the first
 * boss when enemy is false). The lifetime drops by 100 per tick. Hitting, expiring or leaving the
 * view notifies the listener once and then clears it. Once isActive is false, the next tick
 * unlocks the hero's controls and removes the unit from the object list and the overlay sprites.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MovingUnit extends PathMover { // A projectile

	public int damage;
	/**
	 * Read as an unsigned 16-bit value, so it ranges from 0 to 65535. It is reduced by 100 per
	 * tick.
	 */
	private int lifetimeMs; // How long alive until disappearing
	
	public Behavior flyingAnimation;
	public Behavior impactAnimation;
	
	private long lastMoveTime;
	
	/**
	 * The four flags are read from the resource in this order. Homing, following the hero, aiming
	 * at the hero and screen-centred each change how the unit moves and is placed.
	 */
	private boolean isMovingToTarget;
	private boolean isFollowing;
	private boolean isAiming;
	private boolean isCentered;
	
	public boolean actionDone;
	public boolean isActive = true;
	
	/**
	 * Copied onto the hero as a buff on a hit. Its duration also becomes the remaining lifetime
	 * once the impact animation plays.
	 */
	private GameObject hitEffect = new EmptyActor();
	/**
	 * Selects which direction table stepOnce uses. planPath sets it false when both speeds are
	 * equal and non-zero.
	 */
	private boolean useAltOrientation = true;

	/**
	 * In alt orientation, directions 0 and 1 put the smaller of getSpeedX/getSpeedY on x and the
	 * larger on y; directions 2 and 3 do the reverse. For example, speeds (3,5) in direction 2
	 * become speedX=5, speedY=3. While homing, a zero component copies the other one, so (0,4)
	 * becomes (4,4).
	 */
	private void updateDirection() {
		int stepX = getSpeedX();
		int stepY = getSpeedY();
		if (useAltOrientation) {
			switch (direction) {
			case 0:
				speedX = (stepX > stepY ? stepY : stepX);
				speedY = (stepX < stepY ? stepY : stepX);
				break;
			case 1:
				speedX = (stepX > stepY ? stepY : stepX);
				speedY = (stepX < stepY ? stepY : stepX);
				break;
			case 2:
				speedX = (stepX < stepY ? stepY : stepX);
				speedY = (stepX > stepY ? stepY : stepX);
				break;
			case 3:
				speedX = (stepX < stepY ? stepY : stepX);
				speedY = (stepX > stepY ? stepY : stepX);
				break;
			}
		}
		if (isMovingToTarget) {
			speedX = speedX == 0 ? speedY : speedX;
			speedY = speedY == 0 ? speedX : speedY;
		}
	}
	
	public final void refreshPosition() {
		if (currentSprite == null)
			return;
		if (!currentSprite.visible)
			currentSprite.visible = true;
		// The sprite is removed and added back around the move, so the overlay set holds it at its
		// new position.
		world.overlaySprites.removeUnit(currentSprite);
		currentSprite.setPosition(x, y);
		world.overlaySprites.addUnit(currentSprite);
	}
	
	public final void removeFromWorld() {
		if (currentSprite == null)
			return;
		world.overlaySprites.removeUnit(currentSprite);
	}
	
	/**
	 * The shorter axis's speed is scaled in proportion to the distance. With speeds (6,6), rx=30
	 * and ry=60, speedX becomes 30*6/60=3. Each axis then steps by its speed, or snaps to the
	 * target once within one step. The divisor is never zero, because the strict comparison
	 * ensures the larger distance is positive.
	 */
	private void stepHoming() {
		int x = 0;
		int y = 0;
		
		x = GameGlobals.game.hero.x;
		y = GameGlobals.game.hero.y;
		if(!enemy) {
			x = GameGlobals.game.currentScreen.bosses[0].x;
			y = GameGlobals.game.currentScreen.bosses[0].y;
		}

		int mx = speedX;
		int my = speedY;

		int rx = Math.abs(x - this.x);
		int ry = Math.abs(y - this.y);

		if (lastMoveTime < 1000) {
			if (rx < ry) {
				speedX = (Math.abs(x - this.x) * speedX) / Math.abs(y - this.y);
			}
			if (ry < rx) {
				speedY = (Math.abs(y - this.y) * speedY) / Math.abs(x - this.x);
			}
		}

		int nextX;
		if (rx > speedX) {
			nextX = this.x + (x > this.x ? speedX : -speedX);
		} else {
			nextX = x;
		}

		int nextY;
		if (ry > speedY) {
			nextY = this.y + (y > this.y ? speedY : -speedY);
		} else {
			nextY = y;
		}

		// Arrival: the hero is hit unless it is locked, in which case only the listener is told.
		// Either way the unit deactivates.
		if (nextX == x && nextY == y) {
			if (!GameGlobals.game.hero.locked) {
				GameGlobals.game.hero.onHitBy(this);
			} else {
				if (listener != null) {
					listener.onResult(ry, direction, name);
					listener = null;
				}
			}
			isActive = false;
		} else {
			// Restore the original speeds before moving
			speedX = mx;
			speedY = my;

			this.x = nextX;
			this.y = nextY;
			refreshPosition();
			return;
		}
	}
	
	/**
	 * Applies only to enemy projectiles, and only once, guarded by actionDone. It always adds a
	 * copy of hitEffect to the hero. The labelled blocks return early when isCentered is set, or
	 * when isFollowing is set. Only a unit with neither flag reaches the impact handling, and
	 * every path returns false.
	 */
	public final boolean onHitTarget(GameObject2 u) {
		// Not activated? do nothing
		if (!enemy)
			return false;
		if (actionDone)
			return false;
		GameGlobals.game.hero.addBuff(hitEffect.copy());
		actionDone = true;
        label0: {
            label1: {
                if (!isCentered) {
                    if (this.isFollowing)
                        break label1;
                    break label0;
                }
            }
            return false;
        }
        // When an enabled impact animation exists, the unit plays it at the hero's position with
        // the lifetime reset to the effect's duration. Otherwise it deactivates, and the next tick
        // removes it.
        if (impactAnimation != null && impactAnimation.isEnabled()) {
            // Switch to the alternate animation
            spriteSet = impactAnimation;
            syncSprite();
            // Place it at the player's position
            setPosition(GameGlobals.game.hero.x, GameGlobals.game.hero.y + 1);
            // Reset the lifetime from the frame data
            lifetimeMs = hitEffect.duration;
        } else {
            isActive = false;
        }

        return false;
    }


	/**
	 * Runs only for aiming enemy projectiles that are not homing. Distances are clamped to at
	 * least 1 to keep the divisions defined. Equal zero speeds leave everything unchanged, and
	 * equal non-zero speeds switch to the diagonal table.
	 */
	public final void planPath() {
		// Not activated? do nothing
		if (!enemy)
			return;
		if (this.isMovingToTarget)
			return;
		if (!this.isAiming)
			return;
		int dx = GameGlobals.game.hero.x - this.x;
		int dy = GameGlobals.game.hero.y - this.y;

		int absX = Math.abs(dx);
		int absY = Math.abs(dy);

		if (absX == 0)
			absX = 1;
		if (absY == 0)
			absY = 1;

		useAltOrientation = true;
		
		if (speedX == speedY) {
			if (speedX == 0)
				return; // No speed, nothing to adjust
			else
				useAltOrientation = false;
		}

		// Scale one speed component so the movement points at the target
		if (useAltOrientation) {
			// updateDirection overwrites both speeds first. Then one axis is rescaled toward the
			// hero and signed: in direction 0 with speedY=4, absX=10, absY=20, speedX=10*4/20=2,
			// negated if the hero is to the left.
			updateDirection();
			switch (direction) {
			case 0:
				speedX = absX * speedY / absY;
				speedX = GameGlobals.game.hero.x - this.x > 0 ? speedX
						: -speedX;
				break;
			case 1:
				speedX = absX * speedY / absY;
				speedX = GameGlobals.game.hero.x - this.x > 0 ? speedX
						: -speedX;
				break;
			case 2:
				speedY = absY * speedX / absX;
				speedY = GameGlobals.game.hero.y - this.y > 0 ? speedY
						: -speedY;
				break;
			case 3:
				speedY = absY * speedX / absX;
				speedY = GameGlobals.game.hero.y - this.y > 0 ? speedY
						: -speedY;
				break;
			}
		} else {
			// dx or dy equal to zero falls through to direction 1. The longer axis is then scaled:
			// dx=-30, dy=-10 gives direction 0 and speedX=30*speedY/10.
			if (dx < 0 && dy < 0) { // Top-left
				setDirection(0);
			} else if (dx < 0 && dy > 0) { // Lower-left
				setDirection(2);
			} else if (dx > 0 && dy < 0) { // Top-right
				setDirection(3);
			} else { // Right-down
				setDirection(1);
			}
			// Scale the speed along the longer axis
			if (absX > absY) {
				speedX = (absX * speedY) / absY;
			} else {
				speedY = (absY * speedX) / absX;
			}
		}
	}

	/**
	 * updateDirection runs before every step. The homing path then takes over; otherwise direction
	 * selects a delta from one of the two tables. In the diagonal table, 0 is up-left, 1
	 * down-right, 2 down-left and 3 up-right, matching planPath's quadrants.
	 */
	public final void stepOnce() { // Advances one step
		updateDirection();
		// Movement deltas
		int dx = 0;	
		int dy = 0;
		// Homing mode moves toward the target instead
		if (isMovingToTarget) {
			stepHoming(); // One move at a time
			return;
		}
		
		if (useAltOrientation) {
			switch (direction) {
			case 0:
				dx += speedX;
				dy -= speedY;
				break;
			case 1:
				dx += speedX;
				dy += speedY;
				break;
			case 2:
				dx -= speedX;
				dy += speedY;
				break;
			case 3:
				dx += speedX;
				dy += speedY;
				break;
			}
		} else {
			switch (direction) {
			case 0:
				dx -= speedX;
				dy -= speedY;
				break;
			case 1:
				dx += speedX;
				dy += speedY;
				break;
			case 2:
				dx -= speedX;
				dy += speedY;
				break;
			case 3:
				dx += speedX;
				dy -= speedY;
				break;
			}
		}
		int newX = x + dx;
		int newY = y + dy;
		x = newX;
		y = newY;

		refreshPosition();
		
		// The listener is told once when the unit leaves the view, but the unit stays active until
		// its lifetime ends.
		if (isOutsideView()) {
			if (listener != null) {
				listener.onResult(newY, direction, name);
				listener = null;
			}
		}
		
	}
	
	/**
	 * The view is 240x320 from the camera corner. x must stay below cameraX+240, while y may equal
	 * cameraY+320.
	 */
	private boolean isOutsideView() {
		return x < GameGlobals.game.currentScreen.cameraX
				|| x >= GameGlobals.game.currentScreen.cameraX + 240
				|| y < GameGlobals.game.currentScreen.cameraY
				|| y > GameGlobals.game.currentScreen.cameraY + 320;
	}
	
	/**
	 * The end of the impact animation marks the action done. The method always returns false.
	 */
	public final boolean onAnimationEnd() {
		if (spriteSet == impactAnimation)
			actionDone = true;
		return false;
	}
	
	/**
	 * Static counter appended to each copy's name. tick removes entities by name, so each copy
	 * needs its own.
	 */
	public static int spawnCount = 0;
	
	/**
	 * The clone receives the template's behaviour and hitEffect references through setup, and
	 * copies enemy only after setup has reset it. It starts in direction 1 with the flying
	 * animation.
	 */
	public final synchronized MovingUnit copy() {
		MovingUnit weapon = new MovingUnit();
		spawnCount++;
		weapon.setName("主角投掷" + spawnCount);
		weapon.setup(this.flyingAnimation, this.impactAnimation, this.hitEffect, this.lifetimeMs, this.damage);
		weapon.enemy = this.enemy;
		weapon.isMovingToTarget = this.isMovingToTarget;
		weapon.isFollowing = this.isFollowing;
		weapon.isCentered = this.isCentered;
		weapon.isAiming = this.isAiming;
		weapon.direction = 1;
		weapon.setAnim(1);
		return weapon;
	}
	
	/**
	 * Sets the world position, plus a sprite model position in screen coordinates (world minus
	 * camera). A centred unit sits at screen point (120,160), a following unit 2 pixels below the
	 * hero, and any other unit on t; a non-aiming enemy also faces direction 1.
	 */
	public final void trackTarget(GameObject2 t) {
        if (isCentered) {
            setPosition(120 + GameGlobals.game.currentScreen.cameraX, 160 + GameGlobals.game.currentScreen.cameraY);
            currentSprite.model.setPosition(120, 160);
            return;
        }

        if (isFollowing) {
            setPosition(GameGlobals.game.hero.x, GameGlobals.game.hero.y + 2);
            currentSprite.model.setPosition(
                GameGlobals.game.hero.x - GameGlobals.game.currentScreen.cameraX,
                GameGlobals.game.hero.y - GameGlobals.game.currentScreen.cameraY + 2
            );
            return;
        }

        setPosition(t.x, t.y);
        currentSprite.model.setPosition(
            t.x - GameGlobals.game.currentScreen.cameraX,
            t.y - GameGlobals.game.currentScreen.cameraY
        );

        if (!isAiming && enemy) {
            setDirection(1);
        }
    }
	
	private void setup(Behavior idle, Behavior alternate, GameObject hitEffect, int life, int damage) {
		this.flyingAnimation = idle;
		this.hitEffect = hitEffect;
		this.impactAnimation = alternate;
		this.lifetimeMs = life;
		this.damage = damage;
		this.enemy = false;
	}
	
    /**
     * Plain instance used as a copy target. Its typeId is 7 until loadFromResource would overwrite
     * it.
     */
    public MovingUnit() {
        super(null);
        typeId = 7;
        solid = true;
        enemy = false;
    }

    public MovingUnit(String filename) {
        super(filename);
        loadFromResource(filename);
        solid = true;
        setAnim(1);
    }

	
	/**
	 * With lifetime 300, the third tick brings it to 0 and sends the listener code 8. The tick
	 * after that performs the removal above.
	 */
	public final void tick() {
		
		if (!isActive) {
			GameGlobals.game.hero.controlLocked = false;
			GameGlobals.game.currentScreen.onCommand((byte)0);
			GameGlobals.game.objects.removeEntity(name);
			GameGlobals.game.overlaySprites.removeUnit(this.currentSprite);
			return;
		}
		
		super.tick();
		// Handle projectile lifetime
		lifetimeMs -= 100;
		if (lifetimeMs <= 0 && isActive) {
			// Lifetime expired
			isActive = false;
			if (listener != null) {
				listener.onResult(8, direction, name);
				listener = null;
			}
		}
	}
	
	public final void onHitBy(GameObject2 other) {}
	
	public final void refreshSkills(DataOutputStream dos) {}
	
	public final void load(DataInputStream dis) {}
	
	/**
	 * State 1 selects the flying behaviour and 7 the impact behaviour. Other ids reset the frame
	 * but keep the current behaviour.
	 */
	public final void setAnim(int id) {
		// Proceed if not same animations
		if (state == id && spriteSet != null)
			return;
		frame = 0;
		state = id;
		
		switch (state) {
		case 1:
			spriteSet = flyingAnimation;
			break;
		case 7:
			spriteSet = impactAnimation;
			break;
		}
		super.syncSprite(); // Update display
	}
	
	private void loadFromResource(String filePath) {
		DataInputStream inputStream = null;
		try {
			// Only the name after the last '/' is used as the resource id.
			String resourceID = filePath.substring(filePath.lastIndexOf('/') + 1);
			inputStream = ObjectManager.resources.openStream(resourceID);
			typeId = inputStream.readShort();
			enemy = inputStream.readBoolean();
			isMovingToTarget = inputStream.readBoolean();
			isFollowing = inputStream.readBoolean();
			isCentered = inputStream.readBoolean();
			isAiming = inputStream.readBoolean();
			damage = inputStream.readShort();
			// The mask keeps the unsigned value: a stored -1 becomes 65535.
			lifetimeMs = inputStream.readShort() & 0xffff; // Normalize between short/unsigned short
			hitEffect = (new ActionReader(inputStream)).readAction();
			flyingAnimation = Behavior.readBehavior(inputStream);
			impactAnimation = Behavior.readBehavior(inputStream);
			inputStream.close();
		} catch (Exception e) {
			// On any read error the stream is closed, and fields not yet read keep their defaults.
			ResourceUtil.close(inputStream);
		}
	}
	
	public final int rollDamage() {
		return this.damage;
	}

}
