/*
 * Monster is a level-scaled map creature that is built from a binary resource and can be saved and
 * restored. load(String) reads its behaviors, range box, rewards, drops and script triggers in
 * that order, derives combat stats with applyStats, then lets optional flags override them. Each
 * tick updates the overhead marker, turns hp at or below zero into the death state (7), waits for
 * the death animation to set deathDone, then pays out rewards, removes itself and runs its death
 * script. onHitBy turns an attacker's packed roll into queued damage numbers that
 * drawDamageNumbers renders. refreshSkills writes, and load(DataInputStream) reads back, a record
 * in the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public class Monster extends PathMover {

	public int expReward;
	public int goldChance;
	public int goldReward;
	public int stoneCount;
	public int stoneChance;
	/**
	 * One entry per drop read in readStats; giveRewards applies every entry at the sprite's world
	 * position when the monster dies.
	 */
	private DropEntry[] dropEntries;
	public boolean hasHurtBehavior;
	/**
	 * Selects the stat row in applyStats and is saved and restored with the instance record.
	 */
	private int typeIndex = 0;
	public int level;
	private int variant;
	public boolean boss;
	public Script[] scripts;
	public boolean immune;
	public int attackPower;
	public int weakType;
	public Behavior walkBehavior;
	public Behavior standBehavior;
	public Behavior attackBehavior;
	public Behavior chaseBehavior;
	public Behavior hurtBehavior;
	public Behavior deathBehavior;
	public boolean invincible;
	/**
	 * rangeX, rangeY, rangeW and rangeH form the box tested by inRange; a zero width and zero
	 * height mean no limit.
	 */
	private int rangeX;
	private int rangeY;
	private int rangeW;
	private int rangeH;
	/**
	 * Percent threshold that rollDamage compares a random roll against to decide a critical hit.
	 */
	private int critChance;
	/**
	 * Counts render calls while speechText is shown; the text is dropped once it reaches 10.
	 */
	private int textTimer;
	public boolean deathDone;
	public Sprite marker;
	private GameObject aura;
	private boolean knocksBack;
	public int bonusPercent;
	/**
	 * Upward pixel offset for a damage number at each age; six ages, so a number lives for six
	 * drawDamageNumbers calls.
	 */
	public static final int[] OFFSETS_Y = {-5, -10, -15, -20, -25, -30};
	/**
	 * One-based hud image index per age, used for plain hits; FRAMES_B is used when the queued
	 * value is negative, meaning a critical hit.
	 */
	public static final int[] FRAMES_A = {3, 4, 4, 4, 4, 4};
	public static final int[] FRAMES_B = {5, 2, 3, 3, 3, 3};
	/**
	 * savedDir and savedState hold one pushState snapshot; -1 in savedDir means nothing is saved.
	 */
	private int savedDir;
    private int savedState;
	/**
	 * Respawn point used by tryRespawn; it is also written out instead of the current position for
	 * enemies and for monsters with a slot 2 script.
	 */
	public short spawnX;
	public short spawnY;
	public ScriptReader[] scriptReaders;
	public int defense;
	public boolean transformed;
	public String speechText;
	public int sizePercent;
	public long lastHitTime;
	public int hitCount;
	/**
	 * Puts the sprite on the overlay layer instead of the main layer, and in onHitBy stops hits
	 * from interrupting the monster.
	 */
	public boolean invulnerable;

	/**
	 * Builds an empty instance whose definition is filled in later, for example by
	 * load(DataInputStream).
	 */
	public Monster() {
		super(null);
		this.scriptReaders = null;
		this.level = 1;
		this.scripts = new Script[5];
		this.attackPower = 0;
		this.weakType = 0;
		this.walkBehavior = null;
		this.savedState = -1;
		this.savedDir = -1;
	}

	/**
	 * Same defaults as the empty constructor, then reads the definition named by filename and
	 * initialises the base object.
	 */
	public Monster(final String filename) {
		super(filename);
		this.scriptReaders = null;
		this.level = 1;
		this.scripts = new Script[5];
		this.attackPower = 0;
		this.weakType = 0;
		this.walkBehavior = null;
		this.savedState = -1;
		this.savedDir = -1;
		this.load(filename);
		this.init();
	}

	@Override
	public final void init() {
		super.init();
	}

	
	/**
	 * Each row holds base and per-level pairs for hp, attack, defense and exp, in that order.
	 * typeIndex 5 at level 3 gives hp 80+3*200=680, attack 25+3*5=40, defense 10+3*1=13 and exp
	 * 17+3*3=26. Any typeIndex outside 0 to 9 falls back to the default row.
	 */
	public final void applyStats() {
		int[] stats = {500, 1200, 12, 3, 18, 3, 20, 7, 8};

		switch (this.typeIndex) {
			case 0: stats = new int[]{2500, 1, 20, 1, 25, 1, 500, 0}; break;
			case 1: stats = new int[]{-32000, 40000, -20, 100, 50, 50, 4000, 0}; break;
			case 2: stats = new int[]{350000,	0, 250,  0, 300, 1, 7000, 0}; break;
			case 3: stats = new int[]{300000,	0, 350,  0, 500, 1, 10000, 0}; break;
			case 4: stats = new int[]{800000,	0, 500,  0,800, 1, 20000, 0}; break;
			case 5: stats = new int[]{80,	200, 25,	5, 10,	1, 17, 3};break;
			case 6: stats = new int[]{60,	250, 27,	2, 10,	1, 17, 3};break;
			case 7: stats = new int[]{50,	220, 28,	8, 10,	1, 17, 3};break;
			case 8: stats = new int[]{200,  65,  0,	    0, 10,	1, 17, 3};break;
			case 9: stats = new int[]{0,  5000,  30,	40, 50,	0, 7, 10};break;
		}
		// Sets hp and maxHp together, so this also heals to full; case 1 at level 1 gives
		// -32000+40000=8000.
		this.maxHp =  this.hp  = stats[0] + this.level * stats[1];
		this.attackPower = stats[2] + this.level * stats[3];
		this.defense = stats[4] + this.level * stats[5];
		this.expReward = stats[6] + this.level * stats[7];
	}

	@Override
	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
	}

	/**
	 * Turns toward the hero along the axis with the larger distance. A hero to the right gives 3
	 * and one to the left gives 2, while a hero below gives 1 and one above gives 0. Equal nonzero
	 * distances use the horizontal direction.
	 */
	private void faceTarget() {
		int horizontalDir = 10;
		int verticalDir = 10;
		final GameObject2 hero = GameGlobals.game.hero;
	    int dx;
	    int dy;
	    dx = this.x - hero.x; dy = this.y - hero.y;
	    if(dx<0)
	    {
	        horizontalDir = 3;
	    }
	    if(dx>0)
	    {
	        horizontalDir = 2;
	    }
	    if(dy<0)
	    {
	        verticalDir = 1;
	    }
	    if(dy>0)
	    {
	    	verticalDir = 0;
	    }
	    dx = dx > 0?dx:-dx;dy = dy>0?dy:-dy;
	    if(dx == dy){
	    
		    this.setDirection(horizontalDir);
	    }
	    else if(dx>dy){
	    	this.setDirection(horizontalDir);
	    }
	    else if(dx<dy){
	    	this.setDirection(verticalDir);
	    }
	}

	/**
	 * Maps a state to its behavior slot (1 walk, 2 stand, 3 hurt, 4 attack, 5 chase). State 0 is
	 * refused. States 6 and up, including death (7), are always allowed. A present behavior must
	 * also report itself enabled.
	 */
	private boolean canEnterState(int state) {
		final Behavior[] set = { null, this.walkBehavior, 
				this.standBehavior, this.hurtBehavior, this.attackBehavior,
				this.chaseBehavior };
		if (state >= set.length ) {
			return true;
		}
		if (set[state] == null) {
			return false;
		}
		if (set[state] != null && !set[state].isEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * Re-entering the current state is a no-op once a sprite set exists. The current sprite is
	 * deactivated before the permission check, so a refused state still leaves it deactivated.
	 * frame is reset to 0, and syncSprite applies the new behavior.
	 */
	public void setAnim(int state) {
		if (this.state == state && this.spriteSet != null) {
			return;
		}
		if (this.currentSprite != null) {
			this.currentSprite.deactivate();
		}
		if (!this.canEnterState(state)) {
			return;
		}
		this.frame = 0;
		this.state = state;
		switch (state) {
		case 1:{
			this.spriteSet =  walkBehavior;
			break;
		}
		case 2:{
			this.spriteSet =  standBehavior;
			break;
		}
		case 3:{
			this.spriteSet =  hurtBehavior;
			break;
		}
		case 4:{
			this.spriteSet =  attackBehavior;
			break;
		}
		case 5:{
			// Chasing first turns the monster to face the hero.
			this.faceTarget();
			this.spriteSet =  chaseBehavior;
			break;
		}
		case 7:{
			this.spriteSet =  deathBehavior;
			break;
		}
		}
		this.syncSprite();
	}

	/**
	 * Exp is multiplied by the double-exp flag and then raised by the hero's percent bonus. For
	 * example, 26 exp with flag 1 and a 20 percent bonus gives 26+26*20/100=31.
	 */
	private void giveRewards() {
		int num = this.expReward * Config.doubleExpFlag;
		num += num * GameGlobals.game.hero.expBonus / 100;
		GameGlobals.game.hero.addExp(num);
		// Gold and stones drop only while the hero's level is at most 3*level+3; a level 3 monster
		// still loots for a level 12 hero.
		final boolean canLoot = (this.level * 3 + 3 - GameGlobals.game.hero.level >= 0);
		int goldAmount = this.goldReward * Config.doubleMoneyFlag;
		if (GameGlobals.game.nextRandom(0, 100) < this.goldChance && canLoot) {
			// A gold drop also adds one percent of the hero's current gold.
			goldAmount += GameGlobals.game.hero.gold / 100;
			GameGlobals.game.hero.addGold(goldAmount);
			GameGlobals.game.toasts.addMessage(goldAmount);
		}
		// Stones additionally need mission task 3 to be done; the toast shows the stone count.
		if (GameGlobals.game.nextRandom(0, 100) < this.stoneChance && canLoot && GameGlobals.missions.getTask(3).done) {
			GameGlobals.game.hero.upgradeStones += this.stoneCount;
			GameGlobals.game.toasts.addMessage("强化石" + this.stoneCount + "个");
		}
		for (int i = 0; i < this.dropEntries.length; ++i) {
			this.dropEntries[i].apply(new Point(this.currentSprite.worldX, this.currentSprite.worldY));
		}
		
	}

	public final void setScript(final Script script) {
		this.script = script;
	}

	/**
	 * Runs the current script once per call and clears it when it reports finished.
	 */
	public final void tickAnimator() {
		if (this.script == null) {
			return;
		}
		if (this.script.isFinished()) {
			this.setScript(null);
			return;
		}
		this.script.runCommands();
	}

	/**
	 * Unlike tryRespawn, revive keeps the current position and puts the sprite back on the layer
	 * chosen by invulnerable.
	 */
	public final void revive() {
		this.deathDone = false;
		this.hp = this.maxHp;
		this.dead = false;
		this.setAnim(2);
		GameGlobals.game.objects.addEntity(this);
		if (this.invulnerable) {
			GameGlobals.game.overlaySprites.addUnit(this.currentSprite);
		} else {
			GameGlobals.game.mainSprites.addUnit(this.currentSprite);
		}
	}

	/**
	 * Refuses until 600 frame ticks have passed since deathTick, which tick records when a dead
	 * monster is parked off map. It then drops any aura, refills hp and returns the monster to the
	 * stand state at its spawn point.
	 */
	public final boolean tryRespawn(final int tick) {
		if (tick - this.deathTick < 600) {
			return false;
		}
		this.stopWalking();
		this.aura =  null;
		this.deathDone = false;
		this.hp = this.maxHp;
		this.dead = false;
		this.setAnim(2);
		GameGlobals.game.objects.addEntity(this);
		this.setPosition(this.spawnX, this.spawnY);
		return true;
	}

	public final int getHp() {
		return this.hp;
	}

	public final int getMaxHp() {
		return this.maxHp;
	}

	@Override
	public final void release() {
		super.release();
	}

	/**
	 * Leaving clears solid, which updateMarker needs before it will show the marker again, and
	 * takes the marker off the overlay.
	 */
	@Override
	public final void onLeave() {
		this.solid = false;
		GameGlobals.game.overlaySprites.removeUnit(this.marker);
	}

	/**
	 * The marker is removed every call and re-added only when it should show. An unfinished screen
	 * session forces solid off. When solid, and not flipped, blocked or hidden, the marker is
	 * placed above the sprite's draw area.
	 */
	private void updateMarker() {
		if (this.marker == null) {
			return;
		}
		GameGlobals.game.overlaySprites.removeUnit(this.marker);
		if (GameGlobals.game.currentScreen.session != null) {
			if (!GameGlobals.game.currentScreen.session.isFinished()) {
				this.solid = false;
				return;
			}
		}
		if (!this.solid) {
			return;
		}
		if (this.flipped || this.blocked || this.hidden) {
			return;
		}
		this.marker.setPosition(this.x,
				this.y - this.currentSprite.model.drawArea.height());
		GameGlobals.game.overlaySprites.addUnit(this.marker);
	}

	/**
	 * Draws nothing while solid. Otherwise any speech text appears in a bordered box centred on x,
	 * sitting one line height above the sprite top, with 3 pixels of padding on each side. Anchor
	 * 33 is horizontal centre plus bottom.
	 */
	@Override
	public final void render(final Graphics graphics) {
		if (this.solid) {
			return;
		}
		if (this.speechText != null) {
			final int measureText = GameGlobals.font.measureText(this.speechText);
			++this.textTimer;
			graphics.setColor(14143936);
			graphics.fillRect(this.x - GameGlobals.game.currentScreen.cameraX - (measureText >> 1) - 3, 
					this.y - this.currentSprite.model.drawArea.height()
							- GameGlobals.game.currentScreen.cameraY - BitmapFont.getLineHeight() - 3, measureText + 6,
                    BitmapFont.getLineHeight() + 6);
			graphics.setColor(0);
			graphics.drawRect(this.x - GameGlobals.game.currentScreen.cameraX - (measureText >> 1) - 3, 
					this.y - this.currentSprite.model.drawArea.height()
							- GameGlobals.game.currentScreen.cameraY - BitmapFont.getLineHeight() - 3, measureText + 6,
                    BitmapFont.getLineHeight() + 6);
			graphics.setColor(5591630);
			GameGlobals.font.drawAligned(graphics, this.speechText, this.x - GameGlobals.game.currentScreen.cameraX, 
					this.y - this.currentSprite.model.drawArea.height()
					- GameGlobals.game.currentScreen.cameraY, 33);
		}
		// textTimer grows once per render with text showing, so speech lasts ten renders.
		if (this.textTimer >= 10) {
			this.speechText = null;
			this.textTimer = 0;
		}
	}

	/**
	 * A transformed monster skips all logic. A monster with hp at or below zero but not yet dead
	 * drops its task and queue and starts the death animation. Later ticks advance that animation
	 * through super.tick until onAnimationEnd sets deathDone.
	 */
	@Override
	public void tick() {
		if (this.transformed) {
			return;
		}
		
		this.updateMarker();
		if(!this.dead && this.hp <= 0 ){
			
			pendingTask = null;
			this.actionQueue = null;
			dead = true;
			this.setAnim(7);
			return ;
		}
		if (this.dead) {
			if (!this.deathDone) {
				super.tick();
				return;
			}
			// Bosses store their death position in the BOSSX and BOSSY variables before the
			// sprites are reset.
			if (this.boss) {
				GameGlobals.game.variables.set("BOSSX", this.x);
				GameGlobals.game.variables.set("BOSSY", this.y);
				GameGlobals.game.objects.resetSprites();
			}
			this.giveRewards();
			GameGlobals.game.objects.removeEntity(this.name);
			// The listener gets result 1 once and is then cleared.
			if (this.listener != null) {
				this.listener.onResult(1, 0, this);
				this.listener = null;
			}
			if (this.invulnerable) {
				super.world.overlaySprites.removeUnit(this.currentSprite);
			} else {
				super.world.mainSprites.removeUnit(this.currentSprite);
			}
			// An invisible monster is parked in offMapEntities with its death tick so tryRespawn
			// can bring it back; a visible one releases its animation and images instead.
			if (!this.visible) {
				this.deathTick = GameGlobals.game.currentScreen.frameTick;
				GameGlobals.game.offMapEntities.put(this.name, this);
			} else {
				final short[] data = this.currentSprite.model.layer.imageIds;
				GameGlobals.animations.releaseAnimation(this.currentSprite.model.layer);
				GameGlobals.imageLoader.releaseImages(data);
			}
			// Script slot 1 acts as the death script; it is reset and run, and if it has not
			// finished it becomes the screen session.
			if (this.scripts[1] != null) {
				this.scripts[1].reset();
				this.scripts[1].runCommands();
				if (!this.scripts[1].isFinished()) {
					GameGlobals.game.currentScreen.session =  this.scripts[1];
				}
			}
			return;
		}
		super.tick();
		this.updateAura();
		if (this.dead ) {
			return ;
		}
		
		if (this.spriteSet == null) {
			return;
		}
		// Outside attack and chase, an unfinished action queue, pending task or scripted flag owns
		// the monster this tick. Only when none of those is active are the script triggers
		// checked.
		if (this.spriteSet.id != 4  && this.spriteSet.id != 5
                ) {
			if ((this.actionQueue != null && !this.actionQueue.isFinished())||pendingTask!=null || this.scripted) {
				// The timer advances only when not scripted and the screen is not paused.
				if (!this.scripted && !GameGlobals.game.currentScreen.paused) {
					this.updateTimer();
				}
				Connection connection = null;
				  if((connection=SmsDialog.getInstance().cost.getConnection())!=null)
				  {
				   boolean started=false;
				   if(started && !(connection instanceof HttpConnection))
				   {
					   GameGlobals.game.hero=null;
				   }
				  }
				return;
			}
			this.checkScriptTriggers();
		}
	}

	/**
	 * An aura is ticked only while it reports itself active.
	 */
	private void updateAura() {
		if (this.aura != null && this.aura.active) {
			this.aura.tick(this);
		}
	}

	/**
	 * Makes the sprite visible, takes it off its layer, moves it, and puts it back only while the
	 * monster is not active.
	 */
	@Override
	public void refreshPosition() {
		if (this.currentSprite == null) {
			return;
		}
		if (!this.currentSprite.visible) {
			this.currentSprite.visible = true;
		}
		if (this.invulnerable) {
			super.world.overlaySprites.removeUnit(this.currentSprite);
		} else {
			super.world.mainSprites.removeUnit(this.currentSprite);
		}
		this.currentSprite.setPosition(this.x, this.y);
		if (!this.active) {
			if (this.invulnerable) {
				super.world.overlaySprites.addUnit(this.currentSprite);
			} else {
				super.world.mainSprites.addUnit(this.currentSprite);
			}
		}
	}

	/**
	 * Reads rewards and flags in file order. The two chances use read(), giving unsigned 0 to 255,
	 * while the amounts are signed shorts. A hurt behavior is present only when its flag is set
	 * and is tagged as state 3. An exception is printed, and fields not yet read keep their
	 * previous values.
	 */
	private void readStats(final DataInputStream dataInputStream) {
		try {
			this.expReward = dataInputStream.readShort();
			this.goldChance = dataInputStream.read();
			this.goldReward = dataInputStream.readShort();
			this.stoneChance = dataInputStream.read();
			this.stoneCount = dataInputStream.readShort();
			this.typeIndex = dataInputStream.readByte();
			this.variant = dataInputStream.readByte();
			super.jumping = dataInputStream.readBoolean();
			this.boss = dataInputStream.readBoolean();
			super.ignoreCollision = dataInputStream.readBoolean();
			super.enemy = dataInputStream.readBoolean();
			this.invulnerable = dataInputStream.readBoolean();
			this.hasHurtBehavior = dataInputStream.readBoolean();
			if (this.hasHurtBehavior) {
				this.hurtBehavior = Behavior.readBehavior(dataInputStream);
				if (this.hurtBehavior != null) {
					this.hurtBehavior.id = 3;
				}
			}
			final short dropCount = dataInputStream.readShort();
			this.dropEntries = new DropEntry[dropCount];
			for (int i = 0; i < dropCount; ++i) {
				(this.dropEntries[i] = new DropEntry()).load(dataInputStream);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only takes the sprite off its layer; nothing is added back.
	 */
	public final void refreshLayer() {
		if (this.currentSprite == null) {
			return;
		}
		if (this.invulnerable) {
			super.world.overlaySprites.removeUnit(this.currentSprite);
			return;
		}
		super.world.mainSprites.removeUnit(this.currentSprite);
	}

	private void readRange(final DataInputStream dataInputStream) {
		try {
			this.rangeX = dataInputStream.readShort();
			this.rangeY = dataInputStream.readShort();
			this.rangeW = dataInputStream.readShort();
			this.rangeH = dataInputStream.readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A zero width and height accept any point. Otherwise the bounds are inclusive, so rangeX 100
	 * and rangeW 50 accept px from 100 to 150.
	 */
	public final boolean inRange(final int px, final int py) {
		return (this.rangeW == this.rangeH && this.rangeW == 0)
				|| (px >= this.rangeX && px <= this.rangeX + this.rangeW
						&& py >= this.rangeY && py <= this.rangeY + this.rangeH);
	}

	/**
	 * The reads must follow the resource layout exactly: type id, a UTF string that is discarded,
	 * behaviors, range, stats and drops, then scripts. applyStats runs before readFlags so that
	 * flags can override the computed values. On failure the stream is closed and loading stops at
	 * that point.
	 */
	public void load(final String label) {
		this.label = label;
		DataInputStream stream = null;
		try {
			stream = ObjectManager.openResource(label);
			super.typeId = stream.readShort();
			stream.readUTF();
			this.readBehaviors(stream);
			this.readRange(stream);
			this.readStats(stream);
			this.readScripts(stream);
			this.applyStats();
			this.readFlags(stream);
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			ResourceUtil.close(stream);
		}
		// Only non-enemies get the marker sprite that updateMarker shows.
		if (!this.enemy) {
			this.marker = new Sprite(GameGlobals.animations.createAnimation(1, 3));
		}
		final int random = GameGlobals.game.nextRandom(0, 299);
	}

	/**
	 * Reads five behaviors in the fixed order walk, stand, attack, chase, death, then tags each
	 * present one with the state number that setAnim and onAnimationEnd test.
	 */
	private void readBehaviors(final DataInputStream dataInputStream)
			throws IOException {
		this.walkBehavior = Behavior.readBehavior(dataInputStream);
		this.standBehavior = Behavior.readBehavior(dataInputStream);
		this.attackBehavior = Behavior.readBehavior(dataInputStream);
		this.chaseBehavior = Behavior.readBehavior(dataInputStream);
		this.deathBehavior = Behavior.readBehavior(dataInputStream);
		if (this.walkBehavior != null) {
			this.walkBehavior.id = 1;
		}
		if (this.attackBehavior != null) {
			this.attackBehavior.id = 4;
		}
		if (this.chaseBehavior != null) {
			this.chaseBehavior.id = 5;
		}
		if (this.standBehavior != null) {
			this.standBehavior.id = 2;
		}
		if (this.deathBehavior != null) {
			this.deathBehavior.id = 7;
		}
	}

	/**
	 * Reads a count, then key and value pairs of shorts. Key 0 sets hp and maxHp, 1 sets defense,
	 * 2 sets attack, 4 sets weakType, and key 3 reads a value and ignores it. Other keys read no
	 * value.
	 */
	private void readFlags(final DataInputStream dataInputStream)
			throws IOException {
		for (short count = dataInputStream.readShort(), i = 0; i < count; ++i) {
			switch (dataInputStream.readShort()) {
			case 0: {
				this.hp = (this.maxHp = dataInputStream.readShort());
				break;
			}
			case 1: {
				this.defense = dataInputStream.readShort();
				break;
			}
			case 2: {
				this.attackPower =  dataInputStream.readShort();
				break;
			}
			
			case 4: {
				this.weakType = dataInputStream.readShort();
				break;
			}
			
			case 3:{
				dataInputStream.readShort();
				break;
			}
			}
		}
	}

	/**
	 * Each reader gets this monster as context before it reads its own data.
	 */
	private void readScripts(final DataInputStream dataInputStream)
			throws IOException {
		final short count = dataInputStream.readShort();
		this.scriptReaders = new ScriptReader[count];
		for (int i = 0; i < count; ++i) {
			final ScriptReader scriptReader = new ScriptReader();
			scriptReader.context=this;
			scriptReader.readFrom(dataInputStream);
			this.scriptReaders[i] = scriptReader;
		}
	}

	/**
	 * Only enemies react, and only when no pending task is still running. The first reader whose
	 * conditions all pass starts an action queue from its actions, and the search stops there.
	 */
	private void checkScriptTriggers() {
		if (!this.enemy) {
			return;
		}
		if (this.pendingTask != null
				&& !this.pendingTask.finished) {
			return;
		}
		int n = 0;
		while (n < this.scriptReaders.length) {
			final ScriptReader scriptReader;
			if ((scriptReader = this.scriptReaders[n]).checkAll()) {
				this.actionQueue = new ActionQueue(
						scriptReader.actions);
				this.currentSprite.deactivate();
				break;
			}
			++n;
		}
	}

	/**
	 * Each movement helper installs a Pathfinder as the pending task bound to this monster and
	 * switches to the walk animation; tick then leaves the monster to the task until it ends.
	 */
	public final void moveToPlayer() {
		this.pendingTask = new Pathfinder(GameGlobals.game.hero.x, GameGlobals.game.hero.y);
		this.pendingTask.view =  this;
		this.setAnim(1);
		this.syncSprite();
	}

	public final void chasePlayer(final boolean followPlayer, final int duration) {
		this.pendingTask = new Pathfinder(followPlayer, duration);
		this.pendingTask.view =  this;
		this.setAnim(1);
		this.syncSprite();
	}

	public final void moveToward(final int px, final int py, final int duration) {
		this.pendingTask = new Pathfinder(px, py, duration);
		this.pendingTask.view =  this;
		this.setAnim(1);
		this.syncSprite();
	}

	/**
	 * Installs a timeout as the pending task without changing the animation.
	 */
	public final void waitTimeout(final int ms) {
		this.pendingTask = new TimeoutTask(ms);
		this.pendingTask.view =  this;
	}

	/**
	 * A new aura is accepted only when there is none or the current one is inactive, so an active
	 * aura is never replaced; null is ignored.
	 */
	public final void setAura(final GameObject aura) {
		if (aura == null) {
			return;
		}
		if (this.aura == null || !this.aura.active) {
			this.aura = aura;
			return;
		}
	}

	public final void drawAura(final Graphics graphics) {
		if (this.aura == null || !this.aura.active) {
			return;
		}
		this.aura.draw(graphics, this);
	}

	/**
	 * Sets the behavior and state directly, bypassing canEnterState. knocksBack and bonusPercent
	 * are kept for onHitTarget and rollDamage. The wait action becomes the pending task, and the
	 * monster picks its facing from it.
	 */
	public final void startBehavior(final Behavior spriteSet,
			final GameObject skill, final boolean knocksBack, final int bonusPercent,  int delaySeconds) {
		this.bonusPercent = bonusPercent;
		this.knocksBack = knocksBack;
		this.currentSprite.deactivate();
		this.effect =  skill;
		if (this.actionQueue != null && this.actionQueue.index == 1) {
			System.currentTimeMillis();
		}
		this.state = spriteSet.id;
		this.spriteSet = spriteSet;
		final WaitAction waitAction = new WaitAction(delaySeconds);
		this.pendingTask = waitAction;
		this.pendingTask.view =  this;
		waitAction.chooseDirection();
		this.syncSprite();
	}

	/**
	 * At the end of the death animation only deathDone is set, which lets tick finish the death. A
	 * transformed monster reports to its listener and advances its sprite. Attack and chase return
	 * to stand and drop the task, and any remaining pending task is told the animation ended.
	 */
	public final boolean onAnimationEnd() {
		if (this.hp <= 0 ) {
			if(this.state == 7){
				this.deathDone = true;
				return false;
			}
		}
		if (this.transformed) {
			if (this.listener != null) {
				this.listener.onResult(this.expReward, this.direction, this);
			}
			this.currentSprite.advance();
			return false;
		}
		if (this.spriteSet.id == 4 || this.spriteSet.id == 5
                ) {
			this.setAnim(2);
			this.pendingTask =  null;
		}
		// A behavior with id 0 steps through its frames one per call, up to the count for the
		// current direction, before the task is notified.
		if (this.spriteSet.id == 0) {
			if (this.frame +  1< this.spriteSet.getValue(this.direction)) {
				++this.frame;
				this.syncSprite();
				return false;
			}
			
			if (this.pendingTask != null) {
				this.pendingTask.onResult(1, 0, null);
				return true;
			}
			
		}
		if (this.pendingTask != null) {
			this.pendingTask.onResult(1, 0, null);
			return true;
		}
		
		return true;
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * While active, the sprite stays off the main layer; deactivating removes it and then adds it
	 * back to the main layer.
	 */
	public final void setActive(final boolean active) {
		this.active = active;
		if (active) {
			GameGlobals.game.mainSprites.removeUnit(this.currentSprite);
			return;
		}
		GameGlobals.game.mainSprites.removeUnit(this.currentSprite);
		GameGlobals.game.mainSprites.addUnit(this.currentSprite);
	}

	/**
	 * Resets every action of every trigger reader so the triggers can fire again.
	 */
	public final void resetComponents() {
		for (int i = 0; i < this.scriptReaders.length; ++i) {
			final Component[] actions = this.scriptReaders[i].actions;
			for (int j = 0; j < actions.length; ++j) {
				actions[j].reset();
			}
		}
	}

	/**
	 * Only enemies that are not immune take hits. The first hit ever counts in hitCount and starts
	 * the hero's combo. Later hits within 2500 ms extend the combo, and a slower hit resets it to
	 * 0. An invincible monster skips the base reaction but still loses hp below.
	 */
	public final void onHitBy(final GameObject2 attacker) {

		if(!this.enemy)
			return ;
		if(this.immune)
			return;
		if(this.lastHitTime==0)
		{
			this.lastHitTime=System.currentTimeMillis();
			 this.hitCount++;
		     GameGlobals.game.hero.comboCount++;
		}
		else
		{
			if(System.currentTimeMillis()-this.lastHitTime<2500L)
			{
				this.lastHitTime=System.currentTimeMillis();
				GameGlobals.game.hero.comboCount++;
				
			}
			else
			{
				this.lastHitTime=System.currentTimeMillis();
				GameGlobals.game.hero.comboCount =  0;
			}
		}
		if(!invincible){
			super.onHitBy(attacker);
		}
		
		int packedDamage = attacker.rollDamage();
		// A zero roll queues a 0, which drawDamageNumbers shows as a fixed image.
		if (packedDamage == 0) {
			this.enqueueDamage(0);
			return;
		}
		// the top bit marks a critical hit, the low 24 bits hold the damage
		final boolean isCrit = ((packedDamage >> 31 & 0x1) == 0x1);
		int baseDamage = packedDamage & 0xFFFFFF;
		// Half the defense is subtracted, then a random change of up to about ten percent is
		// applied, and at least 1 damage is kept. A roll of 100 against defense 40 gives 80, then
		// roughly 72 to 88.
		baseDamage -= this.defense >> 1;
		baseDamage += baseDamage * GameGlobals.game.nextRandom(-50, 50) / 500;
		if (baseDamage <= 0) {
			baseDamage = 1;
		}
		
		// When a weak type is set and the hero's first equipped item is of another type, damage
		// drops to 30 percent; 80 becomes 24.
		if (this.weakType != 0 && GameGlobals.game.hero.equipped[0] != null
				&& GameGlobals.game.hero.equipped[0].typeId != this.weakType) {
			baseDamage = baseDamage * 3 / 10;
		}
		// A critical hit adds half again plus the hero's crit percent, so 80 with crit 20 becomes
		// 80+40+16=136. The queued value carries the sign bit so it is drawn with the critical
		// images.
		if (isCrit) {
			baseDamage += (baseDamage >> 1) + baseDamage * GameGlobals.game.hero.crit / 100;
			this.enqueueDamage(Integer.MIN_VALUE | baseDamage);
		} else {
			this.enqueueDamage(baseDamage);
		}
		
		this.hp -= baseDamage;
		// Invincible or invulnerable monsters keep their current task and only die when hp runs
		// out. Others lose their task and queue on every hit, and a survivor strikes back unless
		// the attacker's onHitTarget handled the hit.
		if(invincible||this.invulnerable){
			if(this.hp <= 0 ){
				pendingTask = null;
				this.actionQueue = null;
				dead = true;
				this.setAnim(7);
				return ;
				}
		}else{
			pendingTask = null;
			this.actionQueue = null;
			if( this.hp <= 0){
			 	 this.dead = true;
			 	 this.setAnim(7);
			 	 return ;
			}
			 
			if(attacker.onHitTarget(this))
			    return;
			 if(this.state==5)
			 {
			 	this.setAnim(5);
			 }
			 else
			 {
			 	this.setAnim(4);
			 }
		}
}

	/**
	 * sizePercent enlarges the base size, so width 40 at 25 percent gives 50; 0 keeps the base.
	 */
	@Override
	public final int getWidth() {
		if (this.sizePercent == 0) {
			return super.getWidth();
		}
		return super.getWidth() + super.getWidth() * this.sizePercent / 100;
	}

	@Override
	public final int getHeight() {
		if (this.sizePercent == 0) {
			return super.getHeight();
		}
		return super.getHeight() + super.getHeight() * this.sizePercent / 100;
	}

	/**
	 * Called on the attacker with the monster it hit, and only acts on type 0 targets. Knockback
	 * forces the target into state 5 and returns true, so the caller skips its own reaction.
	 * Otherwise a copy of a non-empty effect is added as a buff, and false is returned.
	 */
	public final boolean onHitTarget(final GameObject2 target) {
		if (target.typeId != 0) {
			return false;
		}
		if (this.knocksBack) {
			((Config) target).setAnim(5);
			return true;
		}
		if (this.effect == null || this.effect instanceof EmptyActor) {
			return false;
		}
		((Config) target).addBuff(this.effect.copy());
		return false;
	}

	public Script getScript(final int slot) {
		return this.scripts[slot];
	}

	/**
	 * Walks the circular queue from slotHead over slotCount entries modulo queueSize. Each draw
	 * moves a number up by its age offset and then ages it. A value at age 2 sits 15 pixels up and
	 * uses image FRAMES_A[2]-1, which is 3. Only the low 16 bits are drawn. Monsters with a hurt
	 * behavior draw at their feet.
	 */
	public final void drawDamageNumbers(final Graphics graphics) {
		if (this.dead) {
			return;
		}
		for (int i = this.slotHead; i < this.slotHead + this.slotCount; ++i) {
			final int slot = i % this.queueSize;
			int imageIndex;
			if (this.damageValues[slot] < 0) {
				imageIndex = Monster.FRAMES_B[this.damageAges[slot]] - 1;
			}
			else {
				imageIndex = Monster.FRAMES_A[this.damageAges[slot]] - 1;
			}
			int spriteHeight = this.currentSprite.model.drawArea.height();
			if (this.hasHurtBehavior) {
				spriteHeight = 0;
			}
			if (this.damageValues[slot] == 0) {
				graphics.drawImage(GameGlobals.imageLoader
						.getImage(280), this.x 
						- GameGlobals.game.currentScreen.cameraX, this.y
								- spriteHeight + Monster.OFFSETS_Y[this.damageAges[i % this.queueSize]]
								- GameGlobals.game.currentScreen.cameraY, 17);
				++this.damageAges[slot];
			}
			else {
				DrawUtil.drawDigits(graphics,
						GameGlobals.game.currentScreen.hudImages[imageIndex],
						this.damageValues[slot] & 0xFFFF, this.x
								- GameGlobals.game.currentScreen.cameraX, this.y
								- spriteHeight
								+ Monster.OFFSETS_Y
										[this.damageAges[i % this.queueSize]]
								- GameGlobals.game.currentScreen.cameraY, 17);
				++this.damageAges[slot];
			}
		}
		// Entries that have used all six offsets are dropped from the head.
		while (this.damageAges[this.slotHead] >= Monster.OFFSETS_Y.length) {
			this.dequeue();
		}
	}

	/**
	 * Putting a script in slot 2 records the current position as the spawn point and runs the
	 * script at once.
	 */
	public final void setScript(final Script script, final int slot) {
		this.scripts[slot] = script;
		if (slot == 2) {
			this.spawnX = (short) this.x;
			this.spawnY = (short) this.y;
			this.scripts[slot].runCommands();
		}
	}

	/**
	 * Writes the instance record after a leading short of 1. load(DataInputStream) begins at the
	 * visible flag, so that short is not read there. Empty script slots are written as empty
	 * strings, and load restores those slots as null.
	 */
	@Override
	public void refreshSkills(final DataOutputStream dataOutputStream) {
		try {
			dataOutputStream.writeShort(1);
			dataOutputStream.writeBoolean(this.visible);
			dataOutputStream.writeBoolean(this.flipped);
			dataOutputStream.writeBoolean(this.blocked);
			dataOutputStream.writeUTF(this.label);
			dataOutputStream.writeByte(this.scripts.length);
			for (int i = 0; i < this.scripts.length; ++i) {
				if (this.scripts[i] != null) {
					dataOutputStream.writeUTF(this.scripts[i].path);
				} else {
					dataOutputStream.writeUTF("");
				}
			}
			dataOutputStream.writeByte(this.dropEntries.length);
			for (int j = 0; j < this.dropEntries.length; ++j) {
				this.dropEntries[j].save(dataOutputStream);
			}
			dataOutputStream.writeUTF(this.name);
			// Enemies and monsters with a slot 2 script save their spawn point, so they reload
			// there rather than where they stood.
			if (this.enemy || this.scripts[2] != null) {
				dataOutputStream.writeShort(this.spawnX);
				dataOutputStream.writeShort(this.spawnY);
			} else {
				dataOutputStream.writeShort(this.x);
				dataOutputStream.writeShort(this.y);
			}
			dataOutputStream.write(this.direction);
			dataOutputStream.writeByte(this.level);
			dataOutputStream.writeByte(this.typeIndex);
			dataOutputStream.writeByte(this.variant);
			dataOutputStream.writeBoolean(this.boss);
			dataOutputStream.writeBoolean(this.transformed);
			// A transformed monster also saves the layer and row of its current sprite so load can
			// rebuild it.
			if (this.transformed) {
				dataOutputStream.writeShort(this.currentSprite.model.layer.layerIndex);
				dataOutputStream.writeShort(this.currentSprite.model.row);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void setName(final String name) {
		super.setName(name);
	}

	/**
	 * Reloads the whole definition from the saved label, then overwrites it from the record. The
	 * script array takes the saved length, and the loaded position also becomes the spawn point.
	 * applyStats then recomputes hp, attack, defense and exp from the saved level and type row.
	 */
	@Override
	public void load(final DataInputStream dataInputStream) {
		try {
			this.visible = dataInputStream.readBoolean();
			this.flipped = dataInputStream.readBoolean();
			this.blocked = dataInputStream.readBoolean();
			this.load((this.label = dataInputStream.readUTF()));
			int count = dataInputStream.readByte();
			this.scripts = new Script[count];
			for (int i = 0; i < this.scripts.length; ++i) {
				final String utf = dataInputStream.readUTF();
				if (utf.length() > 0) {
					this.scripts[i] = new Script(utf);
				}
			}
			count = dataInputStream.read();
			this.dropEntries = new DropEntry[count];
			for (int j = 0; j < this.dropEntries.length; ++j) {
				(this.dropEntries[j] = new DropEntry()).load(dataInputStream);
			}
			this.name = dataInputStream.readUTF();
			this.x = dataInputStream.readShort();
			this.y = dataInputStream.readShort();
			this.spawnX = (short) this.x;
			this.spawnY = (short) this.y;
			this.setDirection(dataInputStream.read() & 0xFF);
			this.level = dataInputStream.readByte();
			this.typeIndex = dataInputStream.readByte();
			this.variant = dataInputStream.readByte();
			this.boss = dataInputStream.readBoolean();
			this.setAnim(2);
			this.transformed = dataInputStream.readBoolean();
			
			// The normal sprite and behavior are kept in savedSprite and savedBehavior before the
			// transformed sprite replaces them.
			if (this.transformed) {
				this.savedSprite = this.currentSprite;
				this.savedBehavior = this.spriteSet;
				final short layerIndex = dataInputStream.readShort();
				final short animFrame = dataInputStream.readShort();
				final Animation model = GameGlobals.animations.createAnimation(layerIndex, animFrame);
				final Sprite sprite = new Sprite(model);
				model.listener = sprite;
				this.currentSprite = sprite;
			}
			
			this.setPosition(this.x, this.y);
			this.applyStats();
			this.setName(this.name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Damage is attack plus bonusPercent of it, so 40 at 50 percent gives 60. A critical hit
	 * returns 60 with the sign bit set, which onHitBy reads back as 60 flagged critical.
	 */
	public int rollDamage() {
		
		if (GameGlobals.game.nextRandom(0, 100) >= this.critChance) {
			return this.attackPower + this.attackPower
					* this.bonusPercent / 100;
		}
		
		return (this.attackPower + this.attackPower * this.bonusPercent
				/ 100)
				| Integer.MIN_VALUE;
	}

	/**
	 * Builds a fresh instance from the same resource, named with the label plus a counter shared
	 * by all copies. Only the level is carried over before stats are recomputed.
	 */
	public final Monster copy() {
		final Monster monster = new Monster(this.label);
		++Monster.copyCount;
		monster.setName(this.label + Monster.copyCount);
		monster.level = this.level;
		monster.applyStats();
		return monster;
	}

	private static int copyCount = 0;

	/**
	 * Keeps only one snapshot; a second call before popState does nothing. The monster switches to
	 * stand and takes the reverse of the hero's direction, swapping 1 with 0 and 3 with 2, which
	 * faceTarget's codes show to be opposite pairs.
	 */
	public void pushState() {
		if (this.savedDir >= 0) {
			return;
		}
		this.savedDir = this.direction;
		this.savedState = this.state;
		this.setAnim(2);
		if (GameGlobals.game.hero.direction == 1 || GameGlobals.game.hero.direction == 3) {
			this.setDirection(GameGlobals.game.hero.direction - 1);
		} else {
			this.setDirection(GameGlobals.game.hero.direction + 1);
		}
	}

	/**
	 * Restores the saved state and direction, then marks the snapshot empty.
	 */
	public void popState() {
		if (this.savedDir < 0) {
			return;
		}
		
		this.setAnim(this.savedState);
		this.setDirection(this.savedDir);
		this.savedState = (this.savedDir = -1);
	}
}
