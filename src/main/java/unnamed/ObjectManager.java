package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Manages all entities in a level: adding, removing, and spatial proximity queries.
// Maintains these collections:
// - entities: master Hashtable of all GameObject2 instances (keyed by name)
// - nonEnemies: Vector of entities not marked as enemies
// - enemies: Vector of entities marked as enemies
// - hitEnemies: fixed-size array of enemies found overlapping a non-enemy
// - closest: the nearby entity closest to the player in its facing direction

public final class ObjectManager
{
	/**
	 * This archive is static, so every ObjectManager shares it.
	 */
	public static ResourceArchive resources = new ResourceArchive("/role.idx", "/role.pkg");

	// master entity table — keyed by unique entity name
	public Hashtable entities;
	// entities not marked as enemies
	public Vector nonEnemies;
	// entities marked as enemies
	public Vector enemies;
	// enemies found overlapping a non-enemy's collision box
	public GameObject2[] hitEnemies;
	// the nearby entity closest to the player in the faced direction
	public GameObject2 closest;
	public boolean active;

	// provides access to game resources through the resource archive
	public static DataInputStream openResource(String name) throws IOException
	{
		return resources.openStream(name);
	}

	public ObjectManager()
	{
		entities = new Hashtable();
		nonEnemies = new Vector();
		enemies = new Vector();
		// Only 5 overlapping enemies are stored per checkHits; further overlaps are counted but
		// dropped.
		hitEnemies = new GameObject2[5];
	}

	// adds entity to master table, routes to the appropriate list (active vs idle),
	// and for monsters with movement ranges, assigns a free slot
	public final void addEntity(GameObject2 e)
	{
		// Names are unique keys; a second entity with a taken name is ignored entirely, not added
		// to either list.
		if(entities.get(e.name) != null) return;

		entities.put(e.name, e);

		if(e.enemy)
		{
			enemies.addElement(e);

			// timer 1 marks a monster
			if(e.typeId == 1 && ((Monster)e).boss)
			{
				// assign the monster to a free slot in the current screen
				for(int i = 0; i < GameGlobals.game.currentScreen.bosses.length; i++)
				{
					if(GameGlobals.game.currentScreen.bosses[i] == null)
					{
						GameGlobals.game.currentScreen.setBossSlot((Monster)e, i);
						return;
					}
				}
			}
			// This is also reached when all boss slots are full; the monster then stays in enemies
			// without a slot.
			return;
		}

		nonEnemies.addElement(e);
	}

	// returns the entity with the given name, or null if not found
	public final GameObject2 getEntity(String name)
	{
		return (GameObject2)entities.get(name);
	}

	// removes entity from master table and its respective list (active or idle).
	// for monsters with movement ranges, also frees their slot in the screen
	public final void removeEntity(String name)
	{
		GameObject2 e = (GameObject2)entities.remove(name);

		// An unknown name is a no-op.
		if(e == null) return;

		if(e.enemy)
		{
			enemies.removeElement(e);

			if(e.typeId == 1 && ((Monster)e).boss)
			{
				// clear the monster's slot in the screen
				for(int i = 0; i < GameGlobals.game.currentScreen.bosses.length; i++)
				{
					// Every slot holding this monster is cleared, not just the first.
					if(GameGlobals.game.currentScreen.bosses[i] == (Monster)e)
						GameGlobals.game.currentScreen.bosses[i] = null;
				}
			}
			return;
		}

		nonEnemies.removeElement(e);
	}

	// returns true if the player is present in the master entity table
	public final boolean hasHero()
	{
		if(GameGlobals.game.hero == null) return false;
		// Hashtable.contains searches values, not keys, so this finds the player under any name.
		return entities.contains(GameGlobals.game.hero);
	}

	public final void clearAll()
	{
		entities.clear();
		nonEnemies.removeAllElements();
		enemies.removeAllElements();
		GameGlobals.game.mainSprites.clear();
	}

	// clears idle and active lists and removes every entity except the player,
	// which is put back into the idle list
	public final void resetSprites()
	{
		nonEnemies.removeAllElements();
		enemies.removeAllElements();

		// Only non-player entities are removed; the player stays in entities and is re-added to
		// nonEnemies.
		for(Enumeration e = entities.elements(); e.hasMoreElements(); )
		{
			GameObject2 entity = (GameObject2)e.nextElement();
			if(entity == GameGlobals.game.hero)
			{
				nonEnemies.addElement(entity);
				continue;
			}
			removeEntity(entity.name);
			GameGlobals.game.mainSprites.removeUnit(entity.currentSprite);
		}

		// Whatever slots existed are replaced by four empty ones.
		GameGlobals.game.currentScreen.bosses = new Monster[4];
	}

	// resets the hitEnemies array to empty (all null)
	private void clearHitEnemies()
	{
		for(int i = 0; i < hitEnemies.length; i++)
			hitEnemies[i] = null;
	}

	// removes enemies (except monsters with movement ranges) and timer-7 entities
	// from the world. removed entities that are not visible and not timer 7 are stored
	// in offMapEntities, tagged with the current screen
	public final void collectInactive()
	{
		// Entities are gathered first and removed in a second pass, so the entities table is not
		// changed while it is being enumerated.
		Vector inactive = new Vector();

		Enumeration e = entities.elements();
		GameGlobals.game.hero.sceneFlag = false;

		for( ; e.hasMoreElements(); )
		{
			GameObject2 entity = (GameObject2)e.nextElement();
			if(entity.enemy)
			{
				// Boss monsters survive this pass and keep their slots.
				if(entity.typeId == 1 && ((Monster)entity).boss) continue;

				inactive.addElement(entity);
				entity.removeFromWorld();
				continue;
			}

			if(entity.typeId == 7)
			{
				inactive.addElement(entity);
				entity.removeFromWorld();
			}
		}

		for(int i = 0; i < inactive.size(); i++)
		{
			GameObject2 entity = (GameObject2)inactive.elementAt(i);

			removeEntity(entity.name);

			// hidden entities other than timer 7 are kept in offMapEntities for later
			if(!entity.visible && entity.typeId != 7)
			{
				// This records the tick at which the entity left, for tryRespawn to compare
				// against.
				entity.deathTick = GameGlobals.game.currentScreen.frameTick;
				GameGlobals.game.offMapEntities.put(entity.name, entity);
			}
		}
	}

	// removes from offMapEntities every entity whose tryRespawn accepts the current screen
	public static void flushPending()
	{
		for(Enumeration e = GameGlobals.game.offMapEntities.elements(); e.hasMoreElements(); )
		{
			GameObject2 entity = (GameObject2)e.nextElement();
			// Entities whose tryRespawn returns false stay pending until a later call.
			if(entity.tryRespawn(GameGlobals.game.currentScreen.frameTick))
				GameGlobals.game.offMapEntities.remove(entity.name);
		}
	}

	// pairs every idle entity with every active one (skipping monsters whose defense flag is set):
	// - an active entity whose box overlaps the idle entity's collision box gets onHitBy(idle)
	//   and is recorded in hitEnemies; an overlap with the player sets screen.nearbyFound
	// - the idle entity gets onHitBy(active) when a timer-9 entity's collision box contains
	//   its position, or else when the active entity's collision box overlaps its box
	// afterwards notifies the player if anything overlapped, passes hitEnemies to the screen
	// and calls chooseClosest()
	public final void checkHits()
	{
		// This counts every overlap, so it can exceed hitEnemies.length; hitEnemies is filled from
		// index 0 with no gaps.
		int offset = 0;

		clearHitEnemies();

		// This makes effectActive get set at most once per call, on the player's first overlap.
		boolean firstFound = false;
		for(int i = 0; i < nonEnemies.size(); i++)
		{
			GameObject2 e = (GameObject2)nonEnemies.elementAt(i);
			Rect r = e.getCollisionBox();
			Rect r2 = e.getBox();

			for(int j = 0; j < enemies.size(); j++)
			{
				GameObject2 targ = (GameObject2)enemies.elementAt(j);
				// Dead monsters are skipped for both directions of the test.
				if(targ.typeId == 1 && ((Monster)targ).dead) continue;

				Rect r3 = targ.getBox();
				// Collision boxes are compared against positions minus the camera offset, so they
				// are in screen coordinates.
				Rect cl = targ.getCollisionBox();

				// An empty target box skips only this first test; the timer-9 and collision-box
				// tests below still run.
				if(!r3.isEmpty())
					if(r != null && r.intersects(r3))
					{
						if(!firstFound && e == GameGlobals.game.hero)
						{
							firstFound = true;
							GameGlobals.game.currentScreen.effectActive = true;
						}
						targ.onHitBy(e);

						// keep as many overlapping entities as the array holds
						if(offset < hitEnemies.length)
							hitEnemies[offset] = targ;

						offset++;
					}

				// timer-9 entities test the idle entity's position against their collision box
				if(targ.typeId == 9 && cl != null && cl.contains(e.x - GameGlobals.game.currentScreen.cameraX, e.y - GameGlobals.game.currentScreen.cameraY))
					e.onHitBy(targ);
				else if(!r2.isEmpty() && cl != null && cl.intersects(r2))
					e.onHitBy(targ);
			}
		}

		// This counts overlaps by any idle entity, not only by the player.
		if(offset != 0)
		{
			// at least one overlap was found
			GameGlobals.game.hero.onAttackHit();
		}

		// The same array is passed on every call and is cleared at the start of the next
		// checkHits.
		GameGlobals.game.currentScreen.setHitEnemies(hitEnemies);
		// This must run after hitEnemies is filled, because chooseClosest reads it.
		chooseClosest();
	}

	public final void clearClosest()
	{
		closest = null;
	}

	// iterates hitEnemies[] and selects the one with the smallest manhattan distance
	// to the player, restricted to the player's current facing direction:
	// - NORTH (dir 0): entity y <= player y
	// - SOUTH (dir 1): entity y >= player y
	// - WEST (dir 2): entity x <= player x
	// - EAST (dir 3): entity x >= player x
	private void chooseClosest()
	{
		// -1 marks that no candidate has been taken yet.
		int shortest = -1;

		int playerX = GameGlobals.game.hero.x;
		int playerY = GameGlobals.game.hero.y;

		for(int i = 0; i < hitEnemies.length; i++)
		{
			// The first null ends the scan, since entries are contiguous. closest is never reset
			// here, so it keeps its earlier value when nothing qualifies.
			if(hitEnemies[i] == null) return;

			int eX = hitEnemies[i].x;
			int eY = hitEnemies[i].y;

			int d;
			// A direction outside 0..3 selects nothing.
			if(GameGlobals.game.hero.direction == 0 && eY <= playerY)
			{
				// With <=, ties go to the later entry. Example: player (10,10), enemy (13,4)
				// facing 0 gives d = 6 + 3 = 9.
				if((d = Math.abs(eY - playerY) + Math.abs(eX - playerX)) <= shortest || shortest < 0)
				{
					shortest = d;
					closest = hitEnemies[i];
				}
				continue;
			}

			if(GameGlobals.game.hero.direction == 1 && eY >= playerY)
			{
				if((d = Math.abs(eY - playerY) + Math.abs(eX - playerX)) <= shortest || shortest < 0)
				{
					shortest = d;
					closest = hitEnemies[i];
				}
				continue;
			}

			if(GameGlobals.game.hero.direction == 2 && eX <= playerX)
			{
				if((d = Math.abs(eY - playerY) + Math.abs(eX - playerX)) <= shortest || shortest < 0)
				{
					shortest = d;
					closest = hitEnemies[i];
				}
				continue;
			}

			if(GameGlobals.game.hero.direction == 3 && eX >= playerX)
			{
				if((d = Math.abs(eY - playerY) + Math.abs(eX - playerX)) <= shortest || shortest < 0)
				{
					shortest = d;
					closest = hitEnemies[i];
				}
			}
		}
	}

	// determines whether entity mover can move from (srcX,srcY) to (destX,destY) without being
	// blocked by an idle entity. skipped: mover itself, entities with the active flag, timer-7
	// entities and monsters with scripts[2] set. timer-8 entities block when their box
	// contains the destination; any other entity blocks only when it is not an enemy and it is
	// near the destination or lies on the same tile column/row between source and destination.
	// returns true if nothing blocks the move
	public final boolean canPlace(GameObject2 mover, int srcX, int srcY, int destX, int destY)
	{
		// Integer division gives a tile index; with ts 16, x = 40 is column 2.
		int ts = GameGlobals.game.map.tileSize;

		int src_d = srcX / ts;
		int src_r = srcY / ts;
		int dest_d = destX / ts;
		int dest_r = destY / ts;

		for(int i = 0; i < nonEnemies.size(); i++)
		{
			GameObject2 e = (GameObject2)nonEnemies.elementAt(i);
			if(e == mover || e.active || e.typeId == 7) continue;

			if(e.typeId == 1 && ((Monster)e).scripts[2] != null) continue;

			if(e.typeId == 8)
			{
				// The destination is shifted by the camera to match the box's screen coordinates.
				if(e.getBox().contains(destX - GameGlobals.game.currentScreen.cameraX, destY - GameGlobals.game.currentScreen.cameraY))
					return false;

				continue;
			}

			int obj_x = e.x;
			int obj_y = e.y;

			// tile column/row of the other entity
			int obj_d = obj_x / ts;
			int obj_r = obj_y / ts;

			// tight proximity check: entity is within 1 tile horizontally and half-tile vertically
			if(Math.abs(destX - obj_x) < GameGlobals.game.map.tileSize && Math.abs(destY - obj_y) < (GameGlobals.game.map.tileSize >> 1))
			{
				// Together these two tests block exactly when e is not an enemy; an enemy never
				// blocks. With ts 16, the ranges are |dx| < 16 and |dy| < 8.
				if(mover.enemy == e.enemy && !mover.enemy) return false;
				if(mover.enemy && !e.enemy) return false;
			}

			// same tile column and the idle entity sits between the current and destination rows
			if(obj_d == src_d && src_d == dest_d && (mover.enemy == e.enemy && !mover.enemy || mover.enemy && !e.enemy))
			{
				// The block covers rows past the source up to and including the destination.
				// Example: source row 2, destination row 5: row 5 blocks, row 2 does not.
				if(obj_r > src_r && obj_r <= dest_r) return false;
				if(obj_r < src_r && obj_r >= dest_r) return false;
			}

			// same tile row and the idle entity sits between the current and destination columns
			if(obj_r == src_r && src_r == dest_r && (mover.enemy == e.enemy && !mover.enemy || mover.enemy && !e.enemy))
			{
				if(obj_d > src_d && obj_d <= dest_d) return false;
				if(obj_d < src_d && obj_d >= dest_d) return false;
			}
		}

		return true;
	}

	// checks whether cell (x, y) is free of any other entity. sets the pathfinder's
	// allowFallback when the occupying entity has timer 0
	public final boolean isCellFree(GameObject2 e, int x, int y, Pathfinder pathfinder)
	{
		// Unlike canPlace, this tests every entity, enemies included.
		int ts = GameGlobals.game.map.tileSize;

		int dest_d = x / ts;
		int dest_r = y / ts;

		Enumeration e2 = entities.elements();

		// The flag is reset per call so it reflects only this query.
		if(pathfinder != null)
			pathfinder.allowFallback = false;

		while(e2.hasMoreElements())
		{
			GameObject2 obj = (GameObject2)e2.nextElement();
			if(obj == e) continue;

			int obj_x = obj.x;
			int obj_y = obj.y;

			int obj_d = obj_x / ts;
			int obj_r = obj_y / ts;

			if(obj_d == dest_d && obj_r == dest_r)
			{
				// a timer-0 entity in the cell lets the pathfinder fall back
				if(obj.typeId == 0 && pathfinder != null)
					pathfinder.allowFallback = true;

				// This returns at the first occupant found; if that one is not timer 0,
				// allowFallback stays false even when a timer-0 entity shares the cell.
				return false;
			}
		}
		return true;
	}

	// runs tick() on every entity whose timer is not 0, then calls tick() on the player
	public final void refreshAll()
	{
		for(Enumeration e = entities.elements(); e.hasMoreElements();)
		{
			GameObject2 entity = (GameObject2)e.nextElement();
			if(entity == null) return;
			if(entity.typeId == 0) continue;
			entity.tick();
		}
		// The player is ticked after all other entities.
		GameGlobals.game.hero.tick();
	}
}
