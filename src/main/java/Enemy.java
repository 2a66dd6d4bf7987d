/*
 * Runs the per-tick behaviour of many kinds of level object: moving platforms, hazards,
 * projectiles, drops, pickups, doors, menus, camera regions and spawners. think() looks up the
 * object's kind in Assets.kinds and hands control to a tick routine, which runs a small state
 * machine over state, action and params. Each routine first handles the INIT flag by reading its
 * settings with getParam and clearing INIT; most then return, so movement starts on the next tick.
 * Static fields carry state shared across objects: spawner slots, collected pickups, the active
 * camera region, opened doors, and the menu size and cursor that tickMenu writes and paint reads.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
	private int contactDamage = 0;
	private int targetId = 0;
	private int monsterRecord = 0;

	private static int slotCount = 5;
	public static int[] slotTimers = new int[5];
	public static boolean spawnFinished = false;
	public static boolean cleanupPending = false;
	public static Enemy[] slotMonsters = new Enemy[Enemy.slotCount];
	private int stepCounter = 0;
	private boolean triggered;
	private int waitCounter = 0;
	public static int[] pickupCollected = { 0, 0, 0, 0 };
	public static int offerItemId = 0;
	public static int lastPickupAction = 0;
	public static int currentCameraRegion = -1;
	private int focusX = 0;
	private int focusY = 0;
	public static boolean regionLocked = false;
	private int emitTicks = 0;
	private int emitDelay = 0;

	public final boolean update() {
		// Flag 8 triggers onDeath once per update, and bits 0x1000001 are set before Actor.update
		// runs, so the base update already sees them this tick.
		if (hasFlag(8)) {
			onDeath();
			flags |= 0x1000001;
		}
		return super.update();
	}

	// Runs the behaviour that matches this actor's object kind.
	public final boolean think() {
		// When the base think rejects the tick, no kind behaviour runs and false is passed up;
		// unknown kinds fall to default and still return true.
		if (!super.think())
			return false;

		switch (Assets.kinds[kindId]) {
		case 500:
			tickPatrolPath();
			break;
		case 214: // moves between two points on one axis
			tickMover();
			break;
		case 107: // keyed door
			tickKeyDoor();
			break;
		case 509:
			tickSentry();
			break;
		case 1000: // play-once effect: remove when the animation ends
			if (super.sprite.hasFlag(4)) {
				deactivate(false);
			}
			break;
		case 202:
			tickTrap();
			break;
		case 501:
			tickPatrol();
			break;
		case 126:
			tickDrop();
			break;
		case 121:
			tickSlide();
			break;
		case 504:
			tickIdle();
			break;
		case 503: // spawner
			tickSpawner();
			break;
		case 211:
			tickFollow();
			break;
		case 213:
			tickBlock();
			break;
		case 508:
			tickEscort();
			break;
		case 9:
			tickItemGiver();
			break;
		case 505:
			// Launcher: params[0] and params[1] hold the launch speed in whole pixels per tick,
			// horizontal and upward.
			if (this.hasFlag(INIT)) {
				this.params[0] = this.getParam(16399);
				this.params[1] = this.getParam(16400);
				this.setState(0);
				this.setAction(0);
				this.clearFlag(INIT);
			} else {
				switch (this.state) {
				case 0:
					// The player must be in contact on two ticks in a row before the launch fires.
					// Any tick without contact resets the count.
					if (Game.player.contact != null && Game.player.contact == this) {
						this.waitCounter++;
						if (this.waitCounter > 1) {
							this.setState(1);
							this.setAction(1);
							Game.player.handleAction(6, -1, true);
							// Pixel speeds become 8.8 fixed point through the shift by 8. Y is
							// negated, so a positive params[1] throws the player upward.
							Game.player.velX = this.params[0] << 8;
							Game.player.velY = -(this.params[1] << 8);
							// Turns the player to face the direction of the launch velocity.
							if ((Game.player.getDirection() == -1 && Game.player.velX > 0) || (Game.player.getDirection() == 1 && Game.player.velX < 0))
								Game.player.setDirection(-Game.player.getDirection());
							this.waitCounter = 0;
						}
					} else {
						this.waitCounter = 0;
					}
					break;
				case 1:
					// Sprite flag 4 marks the end of the current animation throughout this class;
					// here it rearms the launcher.
					if (this.sprite.hasFlag(4)) {
						this.setState(0);
						this.setAction(0);
					}
					break;
				}
			}
			break;
		case 300:
			tickPickup();
			break;
		case 204:
			if (this.hasFlag(INIT)) {
				this.clearFlag(INIT);
				this.triggered = false;
			} else {
				// The trigger area is the object's region rectangle, not its sprite hit box.
				Actor.fillRegion(this.regionId, Actor.hitBox);
				Game.player.getHitBox(1, Actor.targetBox);
				// "triggered" latches on the first overlap, so later overlaps do not restart action
				// 1.
				if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox) && !this.triggered) {
					this.setAction(1);
					this.triggered = true;
				}
				if (this.triggered) {
					// Position advances before velocity, so acceleration first takes effect on the
					// next tick's move.
					this.posX += this.velX;
					this.posY += this.velY;
					this.velX += this.accelX;
					this.velY += this.accelY;
				}
				if (this.triggered) {
					if (this.sprite.hasFlag(4)) {
						this.deactivate(false);
					}
				}
			}
			break;
		case 109:
			tickMenu();
			break;
		case 108:
			tickEffectEmitter();
			break;
		case 8: { // money drop
			if (this.hasFlag(INIT)) {
				this.clearFlag(INIT);
				this.setState(0);
				this.params[0] = this.getParam(16399);
				break;
			}
			// The money drop falls under gravity. Once it lands, all of its motion is cancelled so
			// it stays put.
			Player player = Game.player;
			this.applyGravity();
			if (this.onGround) {
				this.accelY = 0;
				this.velY = 0;
				this.accelX = 0;
				this.velX = 0;
			}
			if (this.collidesWith(player)) {
				int bonus = Inventory.statTotals[10];
				// Integer maths. Example: a reward of 50 with vitals[19] = 25 adds 2 * 5 = 10,
				// giving 60. A stat bonus of 20 then gives 60 * 120 / 100 = 72. Rewards below 10
				// get nothing from the first step.
				this.moneyReward += Game.player.vitals[19] / 10 * (this.moneyReward / 10);
				this.moneyReward = this.moneyReward * (bonus + 100) / 100;
				Game.player.showMessage(this.moneyReward, "money+" + this.moneyReward, (byte) 1);
				Player.addGold(this.moneyReward);
				this.deactivate(false);
				this.setFlag(-2147483520);
				break;
			}
			// Only drops with no region age. The post-increment means removal happens on the tick
			// the counter already reads 301. The flag set on pickup stops a collected drop from
			// being removed twice.
			if (this.regionId < 0 && this.stateTicks++ > 300 && !this.hasFlag(-2147483520)) {
				this.deactivate(false);
			}
			break;
		}
		case 7: // item drop
			tickItemDrop();
			break;
		case 3: { // camera region
			if (hasFlag(INIT)) {
				this.params[0] = this.getParam(16399);
				this.params[1] = this.getParam(16400);
				this.params[2] = this.getParam(16401);
				this.params[3] = this.getParam(16402);
				this.clearFlag(INIT);
			}
			// The focus point leads the player by 16 pixels along each axis they are moving on.
			if (Game.player.velX > 0) {
				this.focusX = (Game.player.posX >> 8) + 16;
			} else if (Game.player.velX < 0) {
				this.focusX = (Game.player.posX >> 8) - 16;
			} else if (Game.player.velX == 0) {
				this.focusX = Game.player.posX >> 8;
			}
			if (Game.player.velY > 0) {
				this.focusY = (Game.player.posY >> 8) + 16;
			} else if (Game.player.velY < 0) {
				this.focusY = (Game.player.posY >> 8) - 16;
			} else if (Game.player.velY == 0) {
				this.focusY = Game.player.posY >> 8;
			}
			// region bounds are given in screens of 240x320 pixels
			boolean insideX = this.focusX >= this.params[0] * 240 && this.focusX <= (this.params[0] + this.params[2]) * 240 - 1;
			boolean insideY = this.focusY >= this.params[1] * 320 && this.focusY <= (this.params[1] + this.params[3]) * 320 - 1;
			// A region claims the camera when it holds the focus point, or when no region has
			// claimed it yet. Example: params 1,0,2,1 covers x 240..719 and y 0..319, and yields
			// bounds 240,0,720,320. regionLocked freezes the current choice.
			if (!regionLocked && (currentCameraRegion == -1 || insideX && insideY)) {
				Camera.bounded = true;
				Camera.worldBounds[0] = (short) (this.params[0] * 240);
				Camera.worldBounds[1] = (short) (this.params[1] * 320);
				Camera.worldBounds[2] = (short) (Camera.worldBounds[0] + this.params[2] * 240);
				Camera.worldBounds[3] = (short) (Camera.worldBounds[1] + this.params[3] * 320);
				Camera.update(false);
				// Game.regionChangeTicks is only rearmed when a different region takes over, not
				// on every tick spent in the same one.
				if (currentCameraRegion != this.regionId) {
					Game.regionChangeTicks = 2;
				}
				currentCameraRegion = this.regionId;
			}
			break;
		}
		case 4:
			tickChase();
			break;
		default:
			break;
		}
		return true;
	}

	private void tickSentry() {
		// contactDamage is read once here and reused on every colliding tick in state 0.
		if (hasFlag(INIT)) {
			setState(0);
			setAction(0);
			contactDamage = getParam(16399);
			clearFlag(INIT);
			return;
		}
		switch (state) {
		case 0:
			if (collidesWith(Game.player)) {
				// A sentry only sets its flag on the player when takeDamage accepts contactDamage;
				// state 1 is entered elsewhere.
				if (Game.player.takeDamage(contactDamage)) {
					Game.player.setFlag(HIT);
				}
			}
		break;
		case 1:
			// State 1 only moves to the finishing action 2 once action 1's animation has ended.
			// State 2 then removes the actor when that animation ends.
			if (action == 1) {
				if (sprite.hasFlag(4)) {
					setState(2);
					setAction(2);
				}
			}
		break;
		case 2:
			if (sprite.hasFlag(4)) {
				deactivate(false);
			}
		break;
		}
	}

	private void tickEscort() {
		// targetId is the record id that findActor resolves to the partner actor when this one is
		// hit.
		if (hasFlag(INIT)) {
			setState(0);
			setAction(0);
			targetId = getParam(16399);
			clearFlag(INIT);
			return;
		}
		switch (state) {
		case 0:
			// A hit starts action 1 on both this actor and its partner. Clearing HIT stops the hit
			// from being handled again next tick.
			if (hasFlag(HIT)) {
				Enemy target = (Enemy) Actor.findActor(targetId);
				target.setState(1);
				target.setAction(1);
				setState(1);
				setAction(1);
				clearFlag(HIT);
			}
		break;
		case 1:
			if (sprite.hasFlag(4)) {
				setState(2);
				setAction(2);
			}
		break;
		case 2:
			if (sprite.hasFlag(4)) {
				deactivate(false);
			}
		break;
		}
	}

	private void tickIdle() {
		// Stays on action 0 until some other code sets action 1. After that animation ends it
		// switches to action 2 and holds it.
		if (hasFlag(INIT)) {
			setAction(0);
			clearFlag(INIT);
		}
		if (action == 0) {
			return;
		} else if (action == 1) {
			if (sprite.hasFlag(4)) {
				setAction(2);
			}
		}
	}

	private void tickSpawner() {
		// slotTimers is static, so initialising any spawner clears the timers of every slot.
		if (hasFlag(INIT)) {
			setAction(0);
			monsterRecord = getParam(16399);
			for (int i = 0; i < slotTimers.length; i++)
				slotTimers[i] = 0;
			clearFlag(INIT);
			return;
		}
		// Claims the first slot whose timer is 0 and sets it to param 16403 * 1000. HIT is only
		// cleared once a slot is found; with all five slots busy, HIT stays set and the claim is
		// retried next tick.
		if (hasFlag(HIT)) {
			cleanupPending = false;
			spawnFinished = false;
			for (int i = 0; i < slotTimers.length; i++) {
				if (slotTimers[i] == 0) {
					slotTimers[i] = getParam(16403) * 1000;
					slotMonsters[i] = (Enemy) Actor.findActor(monsterRecord);
					setAction(1);
					// A slot monster is only restarted from action 0. One already playing a later
					// action keeps it.
					if (slotMonsters[i].action == 0) {
						slotMonsters[i].setAction(1);
					}
					clearFlag(HIT);
					return;
				}
			}
			return;
		}
		if (action == 1) {
			if (sprite.hasFlag(4)) {
				setAction(2);
				return;
			}
		}
		if (action == 2) {
			if (sprite.hasFlag(4)) {
				// After the spawner's action 2 ends, spawnFinished is set if any slot monster with
				// time left has finished its own action 2.
				for (int i = 0; i < slotMonsters.length; i++) {
					if (slotMonsters[i] != null && slotMonsters[i].sprite != null && slotMonsters[i].action == 2 && slotMonsters[i].sprite.hasFlag(4) && slotTimers[i] > 0) {
						spawnFinished = true;
					}
				}
				if (cleanupPending) {
					// With cleanupPending set, every slot whose timer has reached 0 is freed, and
					// both the spawner and that monster go back to action 0.
					for (int i = 0; i < slotMonsters.length; i++) {
						if (slotMonsters[i] != null && slotTimers[i] == 0) {
							setAction(0);
							slotMonsters[i].setAction(0);
							slotMonsters[i] = null;
						}
					}
				}
				return;
			}
		}
	}

	private void tickPatrol() {
		// Vertical platform: params[0] is the wait in ticks at the top, params[1] the travel
		// distance in 16-pixel units and params[2] the speed in pixels per tick. params[5] selects
		// the next leg: 1 means up, 0 means down.
		if (hasFlag(INIT)) {
			clearFlag(INIT);
			params[0] = getParam(16399);
			params[1] = getParam(16400);
			params[2] = getParam(16401);
			params[5] = 1;
			setState(0);
			return;
		}
		// Contact is refreshed before moving, so the player-follow code below sees this tick's
		// standing state.
		Game.player.updateContact(this);
		switch (state) {// move
		case 0:// set distance to move
			// Example: a start at 400 pixels with params[1] = 3 gives a top of 352. Speed 2 moving
			// up gives velY = -512.
			params[4] = startY >> 8;
			if (params[5] == 1) {
				params[5] = -1;
				params[3] = params[4] - (params[1] << 4);
				setState(1);
			} else if (params[5] == 0) {
				params[5] = 1;
				setState(2);
			}
			// params[5] is flipped to -1 or 1 above, before this line, so velY always points along
			// the leg just chosen.
			velY = Math.abs(params[2]) * (params[5] * 256);
			break;
		case 1:// move with distance
			if ((posY >> 8) <= params[3]) {
				// At the end point velY is zeroed while stepCounter counts the wait. Once the
				// count passes params[0], the opposite leg begins.
				stepCounter++;
				if (stepCounter > params[0]) {
					params[5] = 0;
					stepCounter = 0;
					setState(0);
				} else {
					velY = 0;
				}
			}
			move();
			if (Game.player.contact != null) {
				if (Game.player.contact == this) {
					// A player standing on the platform is pinned to its Y plus the sprite part
					// offset, so the player rides along.
					Game.player.posY = posY + (super.sprite.partTransforms[1] << 8);
				}
			}
			break;
		case 2:
			if ((posY >> 8) > params[4]) {
				stepCounter++;
				if (stepCounter > params[0]) {
					stepCounter = 0;
					params[5] = 1;
					setState(0);
				} else {
					velY = 0;
				}
			}
			move();
			if (Game.player.contact != null) {
				if (Game.player.contact == this) {
					Game.player.posY = posY + (super.sprite.partTransforms[1] << 8);
				}
			}
			break;
		}
	}

	private void tickDrop() {
		if (hasFlag(INIT)) {
			clearFlag(INIT);
		}
		// Row 0's first pair of PATROL_PATHS is used as a fixed velocity: 5 pixels left and 8 down
		// each tick.
		velX = PATROL_PATHS[0][0];
		velY = PATROL_PATHS[0][1];
		posX += velX;
		posY += velY;
		if (outsideView(200, 200)) {
			deactivate(false);
			return;
		}
		// Only action 0 does damage. The player loses vitals[4] on every tick the boxes overlap.
		if (action == 0) {
			getHitBox(1, Actor.hitBox);
			Game.player.getHitBox(1, Actor.targetBox);
			if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
				Game.player.takeDamage(vitals[4]);
			}
		}

	}

	private int slideSpeed = 0;

	private void tickSlide() {
		if (hasFlag(INIT)) {
			clearFlag(INIT);
			setAction(0);
			// The speed is drawn once at INIT, in pixels, then shifted to fixed point. The actor
			// moves diagonally down at that speed on both axes, to the left when facing 1.
			slideSpeed = GameUtils.random(10, 20);
			slideSpeed <<= 8;
		}
		if (getDirection() == 1) {
			posX -= slideSpeed;
			posY += slideSpeed;
		} else {
			posX += slideSpeed;
			posY += slideSpeed;
		}
		if (outsideView(200, 200)) {
			deactivate(false);
			return;
		}
		if (action == 0) {
			getHitBox(1, Actor.hitBox);
			Game.player.getHitBox(1, Actor.targetBox);
			if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
				Game.player.takeDamage(vitals[4]);
			}
		}
	}

	private int ageTicks = 0;

	private void tickChase() {
		// ageTicks counts ticks since INIT and drives the expiry at the end of this routine.
		if (hasFlag(INIT)) {
			clearFlag(INIT);
			setState(0);
			ageTicks = 0;
			return;
		}
		if (state == 1) {
			if (sprite.hasFlag(4)) {
				deactivate(false);
			}
			return;
		}
		posX += velX;
		posY += velY;
		velX += accelX;
		velY += accelY;
		// The sprite is updated before landOnFloor, so the floor check uses this tick's hit box.
		updateSprite();
		getHitBox(1, Actor.hitBox);
		landOnFloor(Actor.hitBox, getDirection());
		if (moveMode == 3)
		{
			if (velY > 0 && onGround) {
				// Bounce: landing reverses the downward speed and quarters it, for example 2048
				// becomes -512.
				velY = velY / -4;
			}
		}
		if (attackReady) {
			// An attack-ready actor that lands plays attackAction. State 1 then removes it once
			// that animation ends.
			if (velY >= 0&& onGround) {
				setAction(this.attackAction);
				setState(1);
			}
		}
		// Only actions 0..15 can hit. The scan walks every live actor in order from
		// Game.firstActor through Game.nextActor.
		if (action >= 0 && action <= 15) {
			getHitBox(2, Actor.hitBox);
			Actor other = null;
			int k = Game.firstActor;
			while (k != -1) {
				if (Assets.kinds[(other = Game.actors[k]).kindId] == 9
						|| Assets.kinds[other.kindId] == 503
						|| Assets.kinds[other.kindId] == 507
						|| Assets.kinds[other.kindId] == 508) {
					if (other.action == 0) {
						if (overlaps(other)) {
							if (Assets.kinds[other.kindId] == 503 || Assets.kinds[other.kindId] == 508) {
								// (x0 + x2) << 7 is the box centre in fixed point. Example: a box
								// from 100 to 120 gives 220 << 7 = 28160, which is 110 pixels.
								Actor.spawnActor(Game.player.getParam(16399), ((Actor.hitBox[0] + Actor.hitBox[2]) << 7), ((Actor.hitBox[3] + Actor.hitBox[1]) << 7), false).setAction(GameUtils.random(0, 6));
							}
							other.setFlag(HIT);
						}
					}
				}
				// Bit 1 of objectFlags marks kinds that can be damaged. A target must also be
				// alive, not invincible and HITTABLE.
				if ((Assets.objectFlags[other.kindId] & 0x1) != 0) {
					if (other.vitals[0] > 0) {
						if (other.invincibleTicks <= 0) {
							if (other.hasFlag(HITTABLE)) {
								if (overlaps(other)) {
									setFlag(1073807360);
									other.setFlag(1082130432);
									boolean critical = other.receiveHit(this);
									// The hit box is replaced by the target's box, so any loot
									// appears at the centre of the actor that was struck.
									other.getHitBox(1, Actor.hitBox);
									Actor loot = null;
									if (getParam(16399) >= 0) {
										if (!Player.inSafeZone) {
											loot = Actor.spawnActor(Game.player.getParam(16399), ((Actor.hitBox[0] + Actor.hitBox[2]) << 7), ((Actor.hitBox[3] + Actor.hitBox[1]) << 7), false);
										}
									}
									if (loot != null) {
										loot.lifeTicks = 100;
										// A critical hit picks loot action 8 or 9; a normal hit
										// picks from 0..6. Loot is only spawned when param 16399
										// is not negative and the player is outside a safe zone.
										if (!critical) {
											loot.setAction(GameUtils.random(0, 6));
										} else {
											loot.setAction(GameUtils.random(8, 9));
										}
									}
									// The first successful hit ends the scan: the actor plays
									// attackAction, enters state 1 and returns.
									setAction(this.attackAction);
									setState(1);
									return;
								}
							}
						}
					}
				}
				k = Game.nextActor[k];
			}
		} else {
			if (vitals[4] > 0) {
				dropLoot();
			}
		}
		if (super.sprite.hasFlag(4)) {
			// Persistent actors survive the end of their animation; others are removed.
			if (!persistent) {
				deactivate(false);
				return;
			}
		}
		if (outsideView(100, 100)) {
			deactivate(false);
			return;
		}
		ageTicks++;
		// Once vitals[4] is used up, the actor expires 50 ticks after it spawned.
		if (vitals[4] <= 0) {
			if (ageTicks >= 50) {
				deactivate(false);
				return;
			}
		}
	}

	private void tickBlock() {
		// Platform that only climbs while carried: params[1] is the speed. With params[3] = 0,
		// params[5] is the start Y and params[6] the Y params[2] pixels above it.
		if (hasFlag(INIT)) {
			clearFlag(INIT);
			params[0] = getParam(16403);
			params[1] = getParam(16399);
			params[2] = getParam(16400);
			params[3] = getParam(16401);
			params[4] = getParam(16402);
			if (params[3] == 0) {
				params[7] = -1;
				params[5] = startY >> 8;
				params[6] = (startY >> 8) + params[2] * params[7];
			}
			setState(1);
			return;
		}
		Game.player.updateContact(this);
		stateTicks += SpriteBase.getDefaultDelay();
		switch (state) {
		case 1:
			if (params[7] == 1) {
				if (params[3] == 1 || params[3] == 0) {
					// The end clamps run before this tick's move, so they limit where each tick's
					// movement starts.
					if (posY >= (params[5] << 8)) {
						posY = params[5] << 8;
						break;
					}
				}
			} else {
				if (params[3] == 1 || params[3] == 0) {
					if (posY <= (params[6] << 8)) {
						posY = params[6] << 8;
						break;
					}
				}
			}
			break;
		}
		if (Game.player.contact != null) {
			if (Game.player.contact == this) {
				// While the player stands on it, the platform climbs and carries them. Otherwise
				// the code below sets action 0 and it sinks again.
				setAction(1);
				params[7] = -1;
				velY = Math.abs(params[1]) * params[7] << 8;
				move();
				Game.player.posY = posY + (super.sprite.partTransforms[1] << 8);
				if (params[3] == 2 || params[3] == 3) {
					Game.player.carryX = velX;
				}
				if (state == 0) {
					Game.player.carryX = 0;
				}
				return;
			}
		}
		setAction(0);
		params[7] = 1;
		velY = Math.abs(params[1]) * params[7] << 8;
		move();
	}

	private int frameCounter = 0;

	private void tickPatrolPath() {
		// Horizontal patrol: params[0] is the wait, params[1] the distance in 16-pixel units,
		// params[2] the speed and params[3] the direction of the next leg (0 left, 1 right).
		if (hasFlag(INIT)) {
			clearFlag(INIT);
			params[0] = getParam(16399);
			params[1] = getParam(16400);
			params[2] = getParam(16401);
			params[3] = getParam(16402);
			setState(0);
			return;
		}
		switch (state) {// move
		case 0:// set distance to move
			// Both end points are measured from startX, so the platform swings between start - d
			// and start + d. Example: a start of 200 with params[1] = 2 gives 168 and 232.
			params[7] = startX >> 8;
			if (params[3] == 0) {
				params[4] = -1;// 방향
				params[5] = params[7] + (params[1] << 4) * params[4];
				setState(1);
			} else if (params[3] == 1) {
				params[4] = 1;// 방향
				params[6] = params[7] + (params[1] << 4) * params[4];
				setState(2);
			}
			velX = Math.abs(params[2]) * params[4] << 8;
			break;
		case 1:// move with distance
			move();
			if ((posX >> 8) <= params[5]) {
				params[3] = 1;
				// frameCounter counts waiting ticks at the end point with velX zeroed. Once it
				// passes params[0], state 0 sets up the next leg.
				frameCounter++;
				if (frameCounter > params[0]) {
					params[3] = 1;
					setState(0);
					frameCounter = 0;
				} else {
					velX = 0;
				}
			}
			getHitBox(1, Actor.hitBox);
			Game.player.getHitBox(1, Actor.targetBox);
			if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
				// A player overlapping the platform gets its velX as carryX, so they move along
				// with it.
				Game.player.carryX = velX;
			}
			break;
		case 2:
			move();
			if ((posX >> 8) >= params[6]) {
				params[3] = 0;
				frameCounter++;
				if (frameCounter > params[0]) {
					params[3] = 0;
					setState(0);
					frameCounter = 0;
				} else {
					velX = 0;
				}
			}
			getHitBox(1, Actor.hitBox);
			Game.player.getHitBox(1, Actor.targetBox);
			if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
				Game.player.carryX = velX;
			}
			break;
		}
	}

/** 이동발판. */
	private void tickMover() {
		// params[3] picks the axis and the first direction: 0 up, 1 down, 2 left, 3 right.
		// params[2] is the distance in pixels. params[5] is always the end reached moving in the +
		// direction and params[6] the end reached moving in the − direction. Example: mode 0
		// starting at Y 300 with distance 64 travels between 236 and 300.
		if (hasFlag(INIT)) {
			clearFlag(INIT);
			params[0] = getParam(16403);
			params[1] = getParam(16399);
			params[2] = getParam(16400);
			params[3] = getParam(16401);
			params[4] = getParam(16402);
			if (params[3] == 0) {
				params[7] = -1;
				params[5] = startY >> 8;
				params[6] = (startY >> 8) + params[2] * params[7];
			} else if (params[3] == 1) {
				params[7] = 1;
				params[6] = startY >> 8;
				params[5] = (startY >> 8) + params[2] * params[7];
			} else if (params[3] == 2) {
				params[7] = -1;
				params[5] = startX >> 8;
				params[6] = (startX >> 8) + params[2] * params[7];
			} else if (params[3] == 3) {
				params[7] = 1;
				params[6] = startX >> 8;
				params[5] = (startX >> 8) + params[2] * params[7];
			}
			setState(0);
			return;
		}
		Game.player.updateContact(this);
		// stateTicks grows by the default delay each tick, so the timed wait in state 0 is
		// measured in units of params[4] ticks.
		stateTicks += SpriteBase.getDefaultDelay();
		switch (state) {
		case 0:
			if (params[0] == 1) {
				if (stateTicks > (params[4] * SpriteBase.getDefaultDelay())) {// wait
					setState(1);
					if (params[3] == 1 || params[3] == 0) {
						velY = Math.abs(this.params[1]) * this.params[7] << 8;
					} else {
						velX = Math.abs(this.params[1]) * this.params[7] << 8;
					}
				}
			} else if (params[0] == 0) {
				// A triggered platform (params[0] = 0) starts when the player stands on it. It
				// keeps cycling for as long as it is away from its start position.
				if ((Game.player.contact == this) || (startY != posY) || (startX != posX)) {
					setState(1);
					if (params[3] == 1 || params[3] == 0) {
						velY = Math.abs(this.params[1]) * this.params[7] << 8;
					} else {
						velX = Math.abs(this.params[1]) * this.params[7] << 8;
					}
				}
			}
			break;
		case 1:
			move();
			if (params[7] == 1) {
				if (params[3] == 1 || params[3] == 0) {
					// On reaching an end it snaps exactly onto it, reverses params[7] and waits
					// again in state 0.
					if (posY >= (params[5] << 8)) {
						posY = params[5] << 8;
						params[7] = -params[7];
						setState(0);
						break;
					}
				} else {
					if (posX >= (params[5] << 8)) {
						posX = params[5] << 8;
						params[7] = -params[7];
						setState(0);
						break;
					}
				}
			} else {
				if (params[3] == 1 || params[3] == 0) {
					if (posY <= (params[6] << 8)) {
						posY = params[6] << 8;
						params[7] = -params[7];
						setState(0);
						break;
					}
				} else {
					if (posX <= (params[6] << 8)) {
						posX = params[6] << 8;
						params[7] = -params[7];
						setState(0);
						break;
					}
				}
			}
			break;
		}
		if (Game.player.contact != null) {
			if (Game.player.contact == this) {
				Game.player.posY = posY + (super.sprite.partTransforms[1] << 8);
				// Only horizontal modes pass velocity to carryX. It is zeroed during waits so the
				// player is not pushed.
				if (params[3] == 2 || params[3] == 3) {
					Game.player.carryX = velX;
				}
				if (state == 0) {
					Game.player.carryX = 0;
				}
			}
		}
	}

	private void tickFollow() {
		if (hasFlag(INIT)) {
			setState(0);
			clearFlag(INIT);
			return;
		}
		switch (state) {
		case 0: {
			// Rises with its velocity and acceleration. Once the vertical speed is no longer
			// upward, all motion stops.
			this.posX += velX;
			posY += velY;
			velX += accelX;
			velY += accelY;
			if (velY >= 0) {
				velY = 0;
				velX = 0;
			}
			int dx = this.posX - Game.player.posX;
			int dy = posY - Game.player.posY;
			// start homing once the player is within 100 pixels
			if ((long) dx * dx + (long) dy * dy <= 655360000L) {
				setState(1);
				return;
			}
			break;
		}
		case 1: {
			// home in on a point above the player, never slower than 5 pixels a tick
			int targetX = Game.player.posX;
			int targetY = Game.player.posY - 8192;
			int dx = targetX - this.posX;
			int dy = targetY - posY;
			int stepX;
			// Each step is a fifth of the remaining distance, but at least 1280 in size. Example:
			// dx = 20000 gives 4000, while dx = 3000 gives 1280. A zero distance still steps
			// +1280, so the follower keeps moving.
			if ((stepX = dx / 5) < 1280 && stepX >= 0) {
				stepX = 1280;
			}
			if (stepX > -1280 && stepX < 0) {
				stepX = -1280;
			}
			int stepY;
			if ((stepY = dy / 5) < 1280 && stepY >= 0) {
				stepY = 1280;
			}
			if (stepY > -1280 && stepY < 0) {
				stepY = -1280;
			}
			this.posX += stepX;
			posY += stepY;
			getHitBox(1, Actor.hitBox);
			Game.player.getHitBox(1, Actor.targetBox);
			if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
				// On touch it switches to state 2 and plays action 1, and state 2 removes it when
				// that animation ends.
				setState(2);
				setAction(1);
				if (subKind == 19) {
					// Each one is a point of weapon experience; with weapon type 32 equipped, the
					// actor stays in state 2 without adding anything.
					if (Inventory.equipped[0].typeIndex != 32) {
						Inventory.equipped[0].addExperience(1);
						return;
					}
					break;
				}
				Game.player.addExperience(1);
				return;
			}
			break;
		}
		case 2:
			if (sprite.hasFlag(4)) {
				deactivate(false);
			}
			break;
		}
	}

	private void tickPickup() {
		if (hasFlag(INIT)) {
			params[0] = getParam(16399);
			clearFlag(INIT);
		}
		// pickupCollected is indexed by action and is static, so a pickup already taken
		// deactivates as soon as it is re-created.
		if (pickupCollected[action] == 1) {
			deactivate(false);
			return;
		}
		getHitBox(1, Actor.hitBox);
		Game.player.getHitBox(1, Actor.targetBox);
		if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox) && Input.isPressed(16384)) {
			// The item id and the pickup's action are left in static fields for menu screen 20 to
			// read. Clearing keys keeps the confirm press from reaching that screen.
			offerItemId = params[0];
			lastPickupAction = action;
			Game.changeState(20);
			MenuScreen.setScreen(20);
			Input.clearKeys();
		}
	}

	private void tickTrap() {
		if (hasFlag(INIT)) {
			// vitals[4] is loaded from the object's parameter at INIT.
			vitals[4] = getParam(16399);
			clearFlag(INIT);
			return;
		}
		if (hasFlag(HIT)) {
			// A hit during action 0 or 1 switches to action 4. If the trap is facing the player,
			// it turns around.
			if (action == 0 || action == 1) {
				setAction(4);
				if (isFacing(Game.player)) {
					turnAround();
				}
			}
			clearFlag(HIT);
		}
		Player player = Game.player;
		updateSprite();
		switch (action) {
		case 0:
			// Action sequence: wait until the player is detected, play action 1, fall under
			// gravity in action 2 until grounded, then remove after the animation of action 3 or
			// 4.
			if (detects(player)) {
				setAction(1);
				return;
			}
			break;
		case 1:
			if (sprite.hasFlag(4)) {
				setAction(2);
				return;
			}
			break;
		case 2:
			applyGravity();
			if (onGround) {
				setAction(3);
				return;
			}
			break;
		case 3:
		case 4:
			if (sprite.hasFlag(4)) {
				deactivate(false);
			}
			break;
		}
	}

	private void tickMenu() {
		if (hasFlag(INIT)) {
			clearFlag(INIT);
			setState(0);
			// menuSize and menuCursor are static, shared by every menu object and by paint.
			menuSize = getParam(16399);
		}
		Actor.fillRegion(regionId, Actor.hitBox);
		Game.player.getHitBox(1, Actor.targetBox);
		// Opening needs overlap with the region, a closed menu, a confirm press and at least one
		// entry. Player control is turned off while the menu is open.
		if (GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox) && state == 0 && Input.isPressed(16384) && menuSize > 0) {
			Game.playerControl = false;
			setState(1);
			Input.clearKeys();
			return;
		}
		if (state == 1) {
			if (Input.isPressed(1)) {
				// Each key press moves the cursor by one, kept within 0..menuSize-1. Clearing keys
				// makes one press count only once.
				if (--menuCursor < 0) {
					menuCursor = 0;
				}
				Input.clearKeys();
				return;
			}
			if (Input.isPressed(2)) {
				if (++menuCursor >= menuSize) {
					menuCursor = menuSize - 1;
				}
				Input.clearKeys();
				return;
			}
			if (Input.isPressed(8192)) {
				setState(0);
				Input.clearKeys();
				return;
			}
			// confirmPressed is only ever set here; nothing reads it.
			if (Input.isPressed(16384) || Input.isHeld(16384) || Input.isPressed(4096)) {
				confirmPressed = true;
			}
		}
	}

	private void tickEffectEmitter() {
		if (hasFlag(INIT)) {
			emitDelay = getParam(16399);
			emitTicks = 0;
			setState(0);
			clearFlag(INIT);
		}
		// The emitter starts once emitTicks equals emitDelay. Because emitTicks keeps counting,
		// this switch happens only once; a negative delay never starts it.
		if (emitTicks == emitDelay) {
			setState(1);
			setAction(0);
		}
		emitTicks++;
		// Once started, every hit frame of the animation spawns the effect given by getCode at the
		// actor's position.
		if (state == 1 && isHitFrame()) {
			int effect = getCode();
			Effects.spawnEffect(posX, posY, effect, getDirection(), 0);
		}
	}

	/**
	 * Pairs of fixed-point x,y velocities; this class reads only the first pair of row 0.
	 */
	private static int[][] PATROL_PATHS = {
	{ -1280, 2048, 0, 2560, 1280, 2048 },
	{ -1792, 1792, -662, 2472, 662, 2472, 1792, 1792 },
	{ -2048, 1280, -1280, 2048, 0, 2560, 1280, 2048, 2048, 1280 } };

	/**
	 * moneyReward is set by tickItemGiver on the money it spawns, and paid out by the money-drop
	 * kind.
	 */
	public int moneyReward = 0;
	public int typeId = 0, variant = 1;
	public static int[] SPRITE_FRAMES = { 6, 54, 8, 75, 8, 35, 247, 74, 6, 53, 6, 35, 4, 31, 6, 72, 7, 35, 4, 15, 68, 74, 7, 35, 6,
		74, 5, 51, 6, 111, 8, 35 };
	public static int menuSize = 0, menuCursor = 0;
	public static boolean confirmPressed = false;
	private void tickItemDrop() {
		if (this.hasFlag(INIT)) {
			this.clearFlag(INIT);
			this.variant = this.getParam(16400);
			this.typeId = this.getParam(16399);
			return;
		}
		// Falls under gravity and loses horizontal speed on landing. Touching the player adds one
		// of typeId/variant to the inventory and shows the item's name.
		this.applyGravity();
		if (this.onGround) {
			this.velX = 0;
		}
		if (collidesWith(Game.player)) {
			Inventory.addItem(this.typeId, this.variant, 1);
			InventoryItem item = InventoryItem.create(this.typeId, this.variant);
			Game.player.showMessage(0, item.getText(0), (byte) 0);
			this.deactivate(false);
		}
		// Region-less drops expire after 300 ticks, the same way as the money drop.
		if (this.regionId < 0) {
			if (this.stateTicks++ > 300 && !this.hasFlag(-2147483520)) {
				this.deactivate(false);
			}
		}
	}

	private int effectId = 0;

	private void tickItemGiver() {
		if (this.hasFlag(INIT)) {
			this.effectId = this.getParam(16408);
			this.clearFlag(INIT);
		}
		// A hit starts the break animation (action 1) and spawns effectId facing the player's
		// direction. The rewards are handed out only when that animation ends.
		if (this.hasFlag(HIT)) {
			this.setFlag(1075838976);
			this.setState(4);
			this.setAction(1);
			this.setFlag(-2147483392);
			this.clearFlag(HIT);
			Effects.spawnEffect(this.posX, this.posY, this.effectId, Game.player.getDirection(), 0);
			return;
		}
		if (this.action == 1) {
			if (super.sprite.hasFlag(4)) {
				this.deactivate(false);
				short moneyRecord = this.getParam(16406);
				short itemRecord = this.getParam(16407);
				for (int ii = 0; ii < 1; ++ii) {
					if (this.getParam(16400) <= 0) continue;
					// Spawns one coin with a random push: 5 pixels or less sideways, 9 to 16
					// pixels upward, and a gravity of 2 pixels per tick.
					Enemy money = (Enemy) Actor.spawnActor(moneyRecord, this.posX, this.posY, this.getDirection() == -1);
					if (money == null) continue;
					money.moneyReward = this.getParam(16400);
					money.velX = GameUtils.random(-5, 5) << 8;
					money.velY = GameUtils.random(-16, -9) << 8;
					money.accelY = 512;
				}
				if (this.getParam(16401) > 0) {
					Enemy drop = (Enemy) Actor.spawnActor(itemRecord, this.posX, this.posY, this.getDirection() == -1);
					drop.typeId = this.getParam(16402);
					drop.variant = this.getParam(16403);
					InventoryItem droppedItem = InventoryItem.create(drop.typeId, drop.variant);
					// The drop's sprite action is set from gemInfo for the variant, so the item on
					// the ground shows the right graphic.
					droppedItem.classId = ItemData.gemInfo[drop.variant][0];
					drop.sprite.setAction(droppedItem.classId);
				}
			}
			return;
		}
	}

	/**
	 * Indexed by each door's parameter. The array is static, so a door opened once stays open when
	 * it is re-created.
	 */
	public static boolean[] keyUsed = new boolean[50];
	private int keyIndex = 0;

	private void tickKeyDoor() {
		if (this.hasFlag(INIT)) {
			this.keyIndex = this.getParam(16399);
			// A door whose key was already used starts in state 1 with action 2 and skips the
			// opening animation.
			if (keyUsed[this.keyIndex]) {
				this.setState(1);
				this.setAction(2);
				this.sprite.setFlag(8);
			} else {
				this.setState(0);
			}
			this.clearFlag(INIT);
			return;
		}
		// Only a closed door in state 0 reacts to the player.
		if (this.state != 0) {
			return;
		}
		// The player must be within 20 pixels horizontally and 40 pixels vertically, must pass
		// isFacing, and must press confirm.
		if (Math.abs((Game.player.posX - this.posX) >> 8) > 20 || !Game.player.isFacing(this) || !Input.isPressed(16384) || Math.abs((Game.player.posY - this.posY) >> 8) > 40) {
			return;
		}
		// The confirm press is consumed before the search, so it cannot also trigger other
		// objects.
		Input.clearKeys();
		for (int i = 0; i < Inventory.bagItems.size(); ++i) {
			InventoryItem item = (InventoryItem) Inventory.bagItems.elementAt(i);
			// The first item whose name ends in "Key" is used. While bbuy is true, any item
			// matches and none is removed.
			if (!item.getText(0).trim().endsWith("Key") && !SmsPaymentManager.bbuy) {
				continue;
			}
			if (!SmsPaymentManager.bbuy) {
				Inventory.adjustBagCount(1, item.typeIndex, -1);
			}
			this.setState(1);
			this.setAction(1);
			this.sprite.setFlag(8);
			keyUsed[this.keyIndex] = true;
			if (SmsPaymentManager.bbuy) {
				Game.player.showMessage(0, "use Hand of God", (byte) 0);
				return;
			}
			Game.player.showMessage(0, "use Donkey Key", (byte) 0);
			return;
		}
		// Reached only when the bag has no usable item.
		Game.player.showMessage(0, "no Donkey Key", (byte) 0);
		// Without a key the door offers purchase point 4, the skill that opens any such door.
		SmsPaymentManager.selectLevel((byte) 4, true);
	}

	public final void paint(Graphics g) {
		// Menu objects with entries draw only the open menu, and nothing at all while closed;
		// every other object uses the base paint.
		if (Assets.kinds[kindId] == 109 && menuSize > 0) {
			if (state == 1) {	
				int rowY = 40;
				// Up to six entries: the window grows by 20 pixels per entry. The cursor sprite
				// sits at y 40 + 20 * cursor, and row k is sprite action k from the subKind sheet.
				if (menuSize <= 6) {
					ScreenEffects.drawWindow(g, 130, 20, 100, 40 + menuSize * 20, 0x80000000, 0); 
					TextPainter.drawText(g, "Back", 230, 60 + menuSize * 20, 40, 0xff00); 
					TextPainter.drawText(g, "Enter", 130, 60 + menuSize * 20, 36, 0xff00); 
					if (this.action != 16) {
						this.setAction(16);
					}
					this.sprite.moveTo(180, 40 + 20 * menuCursor);
					this.sprite.drawAtPosition(g);
					this.updateSprite();
					Sprite menuTextSprite = new Sprite(Assets.spriteSheets[this.subKind]);
					for (int k = 0; k <= menuSize - 1; ++k) {
						menuTextSprite.setAction(k);
						menuTextSprite.moveTo(180, rowY);
						menuTextSprite.drawAtPosition(g);
						rowY += 20;
					}
					return;
				} else {
					ScreenEffects.drawWindow(g, 130, 20, 110, 160, 0x80000000, 0); 
					TextPainter.drawText(g, "Back", 240, 20 + 20 * 8, 40, 0xff00); 
					TextPainter.drawText(g, "Enter", 130, 20 + 20 * 8, 36, 0xff00); 
					g.setColor(0xffcc77);
					g.drawRect(170, 30, 3, 20 * 6 -1);
					// Scrollbar thumb: y = 30 + cursor * 120 / size, height 120 / size. Example:
					// ten entries with cursor 4 give y 78 and height 12.
					g.fillRect(170, 30 + (menuCursor * 20 * 6) / (menuSize), 3, (20 * 6) / (menuSize));
					if (this.action != 16) {
						this.setAction(16);
					}
					// While the cursor is among the first six rows, rows 0..5 are shown. After
					// that, the six rows ending at the cursor are shown, with the cursor fixed on
					// the bottom row at y 140.
					if (menuCursor < 6) {
						this.sprite.moveTo(180, 40 + 20 * menuCursor);
						this.sprite.drawAtPosition(g);
						this.updateSprite();
						Sprite menuTextSprite = new Sprite(Assets.spriteSheets[this.subKind]);
						for (int k = 0; k <= 5; ++k) {
							menuTextSprite.setAction(k);
							menuTextSprite.moveTo(180, rowY);
							menuTextSprite.drawAtPosition(g);
							rowY += 20;
						}
					} else {
						this.sprite.moveTo(180, 140);
						this.sprite.drawAtPosition(g);
						this.updateSprite();
						Sprite menuTextSprite = new Sprite(Assets.spriteSheets[this.subKind]);
						for (int k = menuCursor - 6 + 1; k <= menuCursor; ++k) {
							menuTextSprite.setAction(k);
							menuTextSprite.moveTo(180, rowY);
							menuTextSprite.drawAtPosition(g);
							rowY += 20;
						}
					}
					return;
				}
			}
		} else {
			super.paint(g);
		}
	}
}
