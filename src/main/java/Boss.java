/*
 * Runs the per-tick AI for several boss and hazard kinds, picked in update() from
 * Assets.kinds[kindId]. Kinds 100, 301 and 507 do their own set-up and then call updateBehavior
 * for the shared patrol, attack and death states, while 506 and the remaining kinds run their own
 * state machines. Most machines read their tuning with getParam on the tick INIT is set and clear
 * INIT; after that they step a state number, mostly when the sprite reports that its current
 * action has ended. Positions and speeds are in 1/256 px, contact damage comes from overlapping
 * hit boxes, and the boss kinds drive the ScreenEffects health bar and Enemy.regionLocked. The
 * static tentacleHits and hitPending link tentacle actors (retaliate) to the body that summons
 * them (summon).
 */
import javax.microedition.lcdui.Graphics;

public final class Boss extends Actor {
   /**
    * While set, update() returns false right after the base update, so no kind logic runs for any
    * Boss.
    */
   public static boolean paused = false;
   private int[] extraParams;
   /**
    * Phase of the dive AI: 1 at start, 2 once HP drops below a third, which doubles contact
    * damage, skips the wind-up and halves the shot interval.
    */
   private int mode;
   /**
    * Counts finished dive passes; the third sends the dive AI into its rise-and-shoot phase, which
    * sets it back to zero.
    */
   private int comboCount;
   private int shotTimer;
   /**
    * Charge AI phase: starts at 1 and becomes 2 only once, which adds a third attack and swaps in
    * alternate animations.
    */
   private int stage;
   private int targetX;
   private int targetY;
   /**
    * moveFrames is the length of a charge-AI glide in ticks, and moveStep counts the ticks taken
    * so far.
    */
   private int moveFrames;
   private int moveStep;
   private int chargeTimer;
   /**
    * Static, so it is shared by every Boss; the charge AI clears it when it dies.
    */
   public static boolean bossAlive = true;
   private boolean dead;
   /**
    * 1 for tentacles spawned by summon(). Such tentacles face the player before striking and
    * remove themselves after one strike instead of going back to rest.
    */
   private int summoned;
   /**
    * Hits landed on tentacles since the last stagger, shared by all Boss instances.
    */
   private static int tentacleHits;
   private static boolean hitPending;
   /**
    * Counts action ends within one round of summon(); its value decides when tentacles restart,
    * when minions spawn and when the round ends.
    */
   private int roundTimer;
   private int waitTicks;
   private boolean retreating;
   private boolean defeated;
   /**
    * Spawn position recorded on init. Patrol limits, respawn points and the lunge bob are measured
    * from it.
    */
   private int homeX;
   private int homeY;
   private boolean flipped;
   /**
    * Rush approach speed in 1/256 px: 768 is 3 px per tick.
    */
   private int moveSpeed;
   private int goalX;
   private int goalY;
   /**
    * Rush anchor side: 0 for the left goal point, 1 for the right.
    */
   private int side;
   /**
    * Shared by the lunge bob phase, the lunge respawn wait and the state-495 respawn wait.
    */
   private int timer;
   /**
    * 5120 is 20 px, the height of the lunge bob.
    */
   private int waveAmplitude;
   private boolean exploded;
   /**
    * Created on first render for kind 301 only.
    */
   private Sprite overlay;

   public Boss() {
      this.extraParams = new int[]{0, 0, 0, 0};
      this.mode = 1;
      this.comboCount = 0;
      this.shotTimer = 0;
      this.stage = 1;
      this.moveFrames = 0;
      this.moveStep = 0;
      this.chargeTimer = 0;
      this.dead = false;
      this.summoned = 0;
      this.roundTimer = 0;
      this.waitTicks = 0;
      this.retreating = false;
      this.defeated = false;
      this.homeX = 0;
      this.homeY = 0;
      this.moveSpeed = 768;
      this.timer = 0;
      this.waveAmplitude = 5120;
      this.exploded = false;
      this.overlay = null;
   }

   /**
    * Zeroes every vitals slot before passing on to Actor.reset. When flag 8 is set, motion and
    * pose are reset first and the 16777217 mask is OR-ed into flags.
    */
   public final void reset() {
      if(this.hasFlag(8)) {
         super.resetMotion();
         super.resetPose();
         this.flags |= 16777217;
      }

      for(int index = 0; index < super.vitals.length; ++index) {
         super.vitals[index] = 0;
      }

      super.reset();
   }

   /**
    * Passes the transition to Actor.setState but returns false regardless; baseSetState hands the
    * base result back instead.
    */
   public final boolean setState(int state) {
      super.setState(state);
      return false;
   }

   /**
    * Returns false, with no kind logic run, when the base update fails or paused is set. Otherwise
    * it runs the branch for this kind, clears needsUpdate and returns true.
    */
   public final boolean update() {
      if(!super.update()) {
         return false;
      } else if(paused) {
         return false;
      } else {
         switch(Assets.kinds[super.kindId]) {
         case 4:
            // Kind 4 has no behaviour of its own beyond leaving play once outsideView(10, 20)
            // reports it off view.
            if(super.outsideView(10, 20)) {
               super.deactivate(false);
            }
            break;
         case 55:
            // Kind 55 alternates between animation 0 and animation 1 each time an action ends, and
            // only the animation-1 phase can hurt the player.
            if(super.animId == 0) {
               if(super.sprite.hasFlag(4)) {
                  super.setAnimation(1);
               }
            } else if(super.animId == 1) {
               // Damage is the parameter read with key 16399; the player's HIT flag is raised only
               // when takeDamage reports true.
               if(super.overlaps(Game.player) && Game.player.takeDamage(super.getParam(16399))) {
                  Game.player.setFlag(HIT);
               }

               if(super.sprite.hasFlag(4)) {
                  super.setAnimation(0);
               }
            }
            break;
         case 100:
         case 301:
            if(super.hasFlag(INIT)) {
               // Key 16399 is 15 | 0x4000, so params[0..5] come from keys 16399 to 16404.
               super.params[0] = super.getParam(16399);
               super.params[1] = super.getParam(16400);
               super.params[2] = super.getParam(16401);
               super.params[3] = super.getParam(16402);
               super.params[4] = super.getParam(16403);
               super.params[5] = super.getParam(16404);
               this.flipped = super.getParam(16406) == 1;

               for(int index = 0; index < 6; ++index) {
                  // Because + binds tighter than |, index + 8 + 15 | 0x4000 yields keys 16407 to
                  // 16412 for params[6..11].
                  super.params[index + 6] = super.getParam(index + 8 + 15 | 0x4000);
               }

               short statIndex = super.getParam(16413);
               // stats follow a cubic curve of the level
               int level = super.params[6] + Game.difficulty * 40;
               // Each term is divided by 100 on its own, so fractions are dropped per term.
               // Example: level 50 with coefficients {1, 0, 0, 0} gives 50*50*50/100 = 1250 HP.
               // The short cast keeps only the low 16 bits; vitals[1] becomes the bar maximum and
               // vitals[0] the value shown.
               super.vitals[0] = super.vitals[1] = (short)(Tables.statTable[statIndex][0][0] * level * level * level / 100 + Tables.statTable[statIndex][0][1] * level * level / 100 + Tables.statTable[statIndex][0][2] * level / 100 + Tables.statTable[statIndex][0][3] / 100);
               super.vitals[4] = (short)(Tables.statTable[statIndex][4][0] * level * level * level / 100 + Tables.statTable[statIndex][4][1] * level * level / 100 + Tables.statTable[statIndex][4][2] * level / 100 + Tables.statTable[statIndex][4][3] / 100);
               super.vitals[5] = (short)(Tables.statTable[statIndex][5][0] * level * level * level / 100 + Tables.statTable[statIndex][5][1] * level * level / 100 + Tables.statTable[statIndex][5][2] * level / 100 + Tables.statTable[statIndex][5][3] / 100);
               super.clearFlag(INIT);
               super.refreshStats();
               // A flipped spawn starts in state 9 with animation 24, which updateBehavior turns
               // into state 0 once that action ends.
               if(this.flipped) {
                  this.setState(9);
                  super.setAnimation(24);
               } else {
                  this.setState(0);
                  super.setAnimation(4);
               }

               this.homeX = super.posX;
               this.homeY = super.posY;
               // Only kind 301 locks the region and shows the boss bar; kind 100 shares the rest
               // of this path.
               if(Assets.kinds[super.kindId] == 301) {
                  Enemy.regionLocked = true;
                  ScreenEffects.effectFlags[14] = 1;
                  ScreenEffects.setBarMax(super.vitals[1]);
               }
            } else {
               if(Assets.kinds[super.kindId] == 301) {
                  ScreenEffects.setBarValue(super.vitals[0]);
                  ScreenEffects.effectFlags[14] = 1;
               }

               // Contact damage applies on every tick the body boxes overlap, whatever the state.
               super.getHitBox(1, Actor.hitBox);
               Game.player.getHitBox(1, Actor.targetBox);
               if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
                  Game.player.takeDamage(super.vitals[4]);
               }

               // Reaction animations 0 and 1 return the body to idle state 0 with animation 4 once
               // they end.
               if((super.animId == 1 || super.animId == 0) && super.sprite.hasFlag(4)) {
                  this.setState(0);
                  super.setAnimation(4);
               }

               // A hit is handled once: its flag and sprite flag 4 (action ended) are cleared at
               // the end.
               if(super.hasFlag(HIT)) {
                  // Checks run in order. A dead body plays 21 and enters state 4, where
                  // updateBehavior spawns the drops. A hit from behind turns it and counters in
                  // state 3. Otherwise, when the player's code is 0, animation 0 plays on a 20%
                  // roll; for any other code animation 1 plays.
                  if(super.vitals[0] <= 0) {
                     super.setAnimation(21);
                     this.enterDeathState(4);
                     if(Assets.kinds[super.kindId] == 301) {
                        ScreenEffects.effectFlags[14] = 0;
                        // Kind 301 also sets the 1075838976 mask, as the other death paths in this
                        // class do.
                        super.setFlag(1075838976);
                     }
                  } else if(!super.isFacing(Game.player)) {
                     super.faceTarget(Game.player);
                     this.setState(3);
                     super.setAnimation(8);
                  } else if(Game.player.getCode() == 0) {
                     if(GameUtils.random(0, 100) < 20) {
                        super.setAnimation(0);
                     }
                  } else {
                     super.setAnimation(1);
                  }

                  super.clearFlag(HIT);
                  super.sprite.clearFlag(4);
               }

               super.applyMovement();
               super.probeTerrain(Actor.hitBox, super.getDirection());
               // shouldTurn is read straight after probeTerrain; when it is set the body reverses
               // and goes back to idle state 0 with animation 4.
               if(super.shouldTurn) {
                  super.turnAround();
                  this.setState(0);
                  super.setAnimation(4);
               }

               // updateBehavior then runs the shared patrol, attack and death states for this
               // tick.
               this.updateBehavior();
            }
            break;
         // The kinds below each keep their whole state machine in a separate method.
         case 101:
            this.runLunge();
            break;
         case 102:
            this.runRush();
            break;
         case 105:
            this.summon();
            break;
         case 106:
            this.retaliate();
            break;
         case 120:
            this.runDiveAi();
            break;
         case 125:
            this.runChargeAi();
            break;
         case 506:
            if(super.hasFlag(INIT)) {
               super.params[0] = super.getParam(16399);
               super.params[1] = super.getParam(16400);
               super.params[2] = super.getParam(16401);
               super.params[3] = super.getParam(16402);
               super.params[4] = super.getParam(16403);
               super.params[5] = super.getParam(16404);
               this.flipped = super.getParam(16406) == 1;

               for(int index = 0; index < 6; ++index) {
                  super.params[index + 6] = super.getParam(index + 8 + 15 | 0x4000);
               }

               // Kind 506 takes its stats straight from params: HP from params[6] (key 16407),
               // damage from params[8] and vitals[5] from params[7].
               super.vitals[0] = super.vitals[1] = (short)super.params[6];
               super.vitals[4] = (short)super.params[8];
               super.vitals[5] = (short)super.params[7];
               Enemy.regionLocked = true;
               ScreenEffects.setBarMax(super.vitals[1]);
               // It never idles; state 3 loops random attack 8 or 9 from the first tick on.
               this.setState(3);
               super.setAnimation(GameUtils.random(8, 9));
               super.clearFlag(INIT);
            } else {
               ScreenEffects.effectFlags[14] = 1;
               ScreenEffects.setBarValue(super.vitals[0]);
               switch(super.state) {
               case 3:
                  super.applyMovement();
                  // Damage lands only on hit frames and uses hit box 2, unlike the body-contact
                  // box 1 used elsewhere.
                  if(super.isHitFrame()) {
                     super.getHitBox(2, Actor.hitBox);
                     Game.player.getHitBox(1, Actor.targetBox);
                     if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
                        Game.player.takeDamage(super.vitals[4]);
                     }
                  }

                  if(super.sprite.hasFlag(4)) {
                     this.setState(3);
                     super.setAnimation(GameUtils.random(8, 9));
                  }

                  // Death is checked after the attack logic, so an attack due this tick still
                  // lands on the killing tick.
                  if(super.vitals[0] <= 0) {
                     super.setFlag(1075838976);
                     ScreenEffects.effectFlags[14] = 0;
                     this.enterDeathState(4);
                     super.setAnimation(21);
                  }
                  break;
               case 4:
                  // When the death action ends, the lock, bar and cutscene state are released
                  // before the effect and reward spawn.
                  if(super.sprite.hasFlag(4)) {
                     ScreenEffects.effectFlags[14] = 0;
                     Enemy.regionLocked = false;
                     Game.inCutscene = false;
                     if(super.params[11] != -1) {
                        Effects.spawnEffect(super.posX, super.posY, super.params[11], Game.player.getDirection(), 0);
                     }

                     if(super.params[4] > 0 && GameUtils.random(0, 100) <= 100) {
                        ((Enemy)Actor.spawnActor(super.params[5], super.posX, super.posY, true)).moneyReward = super.params[4] * 3;
                     }

                     super.deactivate(false);
                  }
                  break;
               default:
                  break;
               }
            }
            break;
         case 507:
            if(super.hasFlag(INIT)) {
               super.params[0] = super.getParam(16399);
               super.params[1] = super.getParam(16400);
               super.params[2] = super.getParam(16401);
               super.params[3] = super.getParam(16402);
               super.params[4] = super.getParam(16403);
               super.params[5] = super.getParam(16404);
               this.flipped = super.getParam(16406) == 1;

               for(int index = 0; index < 6; ++index) {
                  super.params[index + 6] = super.getParam(index + 8 + 15 | 0x4000);
               }

               // Kind 507 reads the same parameters as kinds 100 and 301 but sets no vitals on
               // init.
               super.clearFlag(INIT);
               if(this.flipped) {
                  this.setState(9);
                  super.setAnimation(24);
               } else {
                  this.setState(0);
                  super.setAnimation(4);
               }

               this.homeX = super.posX;
               this.homeY = super.posY;
            } else {
               super.applyMovement();
               // params[0] bounds the turn test; with 0 or less no turn is made here at all.
               int range = super.params[0];
               boolean turn = false;
               if(range > 0) {
                  int tileX = super.posX >> 8;
                  int lastTileX = super.lastX >> 8;
                  super.getHitBox(1, Actor.hitBox);
                  // Hit box coordinates divided by 16 give tile indices. The probe looks at the
                  // tile one row below the box bottom, at the leading edge: left when facing -1,
                  // right otherwise.
                  int row = Actor.hitBox[3] / 16 + 1;
                  int column = (super.getDirection() == -1?Actor.hitBox[0]:Actor.hitBox[2]) / 16;
                  int tile = MapView.map.getTile(column, row);
                  // no solid tile ahead
                  boolean open = tile < 10 && tile != 2;
                  // A turn needs either a move of more than range pixels from lastX in the facing
                  // direction (posX >> 8 and lastX >> 8 are whole pixels), or flag 8 together with
                  // a blocked path or an open tile ahead.
                  if(Math.abs(tileX - lastTileX) > range && (lastTileX - tileX) * super.getDirection() < 0 || this.hasFlag(8) && (super.shouldTurn || open)) {
                     turn = true;
                  }
               }

               if(turn) {
                  super.turnAround();
                  this.setState(0);
                  super.setAnimation(4);
               }

               this.updateBehavior();
            }
            break;
         default:
            break;
         }

         // needsUpdate is cleared only on the path that ran kind logic.
         super.needsUpdate = false;
         return true;
      }
   }

   /**
    * Switches to state 4 through the base setState and reports true; callers pass 4 as well.
    */
   private boolean enterDeathState(int state) {
      super.setState(4);
      return true;
   }

   /**
    * Drops amount / 250 coins, each worth 250: an amount of 1000 gives 4 coins, and anything under
    * 250 gives none. Coins fly up 9 to 16 px per tick, spread up to 5 px sideways, and fall at 2
    * px per tick squared. A null from spawnActor skips that coin.
    */
   private void spawnVolley(int coinId, int amount, int itemId) {
      for(int index = 0; index < amount / 250; ++index) {
         Enemy coin = (Enemy)Actor.spawnActor(coinId, super.posX, super.posY, this.getDirection() == -1);
         if(coin != null) {
            coin.moneyReward = 250;
            coin.velX = GameUtils.random(-5, 5) << 8;
            coin.velY = GameUtils.random(-16, -9) << 8;
            coin.accelY = 512;
         }
      }

      // One more pickup follows, set to item type 1, variant 62, with its sprite action taken from
      // gemInfo[62][0].
      Enemy drop = (Enemy)Actor.spawnActor(itemId, super.posX, super.posY, this.getDirection() == -1);
      drop.typeId = 1;
      drop.variant = 62;
      InventoryItem item = InventoryItem.create(drop.typeId, drop.variant);
      item.classId = ItemData.gemInfo[drop.variant][0];
      drop.sprite.setAction(item.classId);
   }

   private void runDiveAi() {
      if(super.hasFlag(INIT)) {
         // HP grows by 4000 per difficulty step: 7500 at 0 and 11500 at 1, with contact damage
         // starting at 100.
         super.vitals[0] = super.vitals[1] = (short)(7500 + Game.difficulty * 4000);
         super.vitals[4] = (short)(100 + Game.difficulty * 30);
         super.vitals[5] = (short)(45 + Game.difficulty * 50);
         super.params[0] = super.getParam(16399);
         this.mode = 1;
         super.setState(0);
         super.setAnimation(4);
         Enemy.regionLocked = true;
         this.extraParams[0] = super.getParam(16408);
         this.extraParams[1] = super.getParam(16409);
         this.extraParams[2] = super.getParam(16410);
         this.extraParams[3] = super.getParam(16411);
         ScreenEffects.effectFlags[14] = 1;
         ScreenEffects.setBarMax(super.vitals[1]);
         super.clearFlag(INIT);
      }

      ScreenEffects.setBarValue(super.vitals[0]);
      ScreenEffects.effectFlags[14] = 1;
      super.getHitBox(1, Actor.hitBox);
      Game.player.getHitBox(1, Actor.targetBox);
      if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
         Game.player.takeDamage(super.vitals[4]);
      }

      // The HIT flag is cleared on every tick it is seen, so each hit is handled once. A lethal
      // hit sends the body to state 7 and unlocks the region.
      if(super.hasFlag(HIT)) {
         if(super.vitals[0] <= 0) {
            super.setState(7);
            super.setAnimation(21);
            Enemy.regionLocked = false;
         }

         super.clearFlag(HIT);
      }

      // Horizontal speed is added here every tick, before the state switch, in every state.
      super.posX += super.velX;
      switch(super.state) {
      case 0:
         // Enrages once. For example, 7500 max HP gives a threshold of 2500, and contact damage
         // doubles.
         if(this.mode < 2 && super.vitals[0] < super.vitals[1] / 3) {
            this.mode = 2;
            super.vitals[4] <<= 1;
         }

         if(super.sprite.hasFlag(4)) {
            // Mode 1 winds up in state 1 at 1280 units (5 px) per tick. Mode 2 skips the wind-up
            // and dashes at 2048 units (8 px).
            if(this.mode == 1) {
               super.setState(1);
               super.setAnimation(6);
               super.velX = this.getDirection() * 1280;
            } else if(this.mode == 2) {
               super.setState(2);
               super.setAnimation(8);
               super.velX = this.getDirection() << 11;
            }
         }
         break;
      case 1:
         if(super.sprite.hasFlag(4)) {
            super.setState(2);
            super.setAnimation(8);
            super.velX = this.getDirection() * 1280;
         }
         break;
      case 2:
         super.applyMovement();
         // A dash ends by turning around and stopping with animation 9; when that ends, the combo
         // count chooses between another idle round and the rise phase.
         if(super.animId == 8 && super.sprite.hasFlag(4)) {
            super.turnAround();
            super.setAnimation(9);
            super.velX = 0;
         } else if(super.animId == 9 && super.sprite.hasFlag(4)) {
            ++this.comboCount;
            if(this.comboCount == 3) {
               super.setState(5);
               super.setAnimation(25);
            } else {
               super.setState(0);
               super.setAnimation(4);
            }

            super.velX = 0;
         }
         break;
      case 3:
         return;
      case 4:
         if(super.animId == 25 && super.sprite.hasFlag(4)) {
            // States 5 and 4 move the body by the same 36864 units (144 px). State 5 lifts it
            // before the volley and state 4 drops it back, so its resting height is kept.
            super.posY += 36864;
            super.setAnimation(24);
         } else if(super.animId == 24 && super.sprite.hasFlag(4)) {
            super.setState(0);
            super.setAnimation(4);
         }
         break;
      case 5:
         // Clearing comboCount on every state-5 tick makes the next idle round count passes from
         // zero.
         this.comboCount = 0;
         if(super.animId == 25 && super.sprite.hasFlag(4)) {
            super.posY -= 36864;
            super.setAnimation(24);
         } else if(super.animId == 24 && super.sprite.hasFlag(4)) {
            super.setAnimation(10);
            this.shotTimer = 0;
         } else if(super.animId == 10) {
            if(super.sprite.hasFlag(4)) {
               super.setState(4);
               super.setAnimation(25);
            } else {
               // Post-increment tests the old count, so shots fire on counts 0, 10, 20 and so on
               // (0, 5, 10 in mode 2) until action 10 ends.
               if(this.shotTimer++ % (this.mode == 2?5:10) == 0) {
                  // Since - binds tighter than <<, the x offset is (random(0, 300) - 150) << 8,
                  // which spreads shots over ±150 px. Shots start 80 px above the body and copy
                  // its current contact damage.
                  Enemy shot = (Enemy)Actor.spawnActor(super.params[0], super.posX + (GameUtils.random(0, 300) - 150 << 8), super.posY - 20480, this.getDirection() == 1);
                  shot.vitals[4] = super.vitals[4];
               }
            }
         }
         break;
      case 7:
         if(super.sprite.hasFlag(4)) {
            // Keys 16405, 16401 and 16400 give the coin id, the money total and the item id for
            // the volley.
            this.spawnVolley((int)super.getParam(16405), (int)super.getParam(16401), (int)super.getParam(16400));
            Effects.spawnEffect(super.posX, super.posY, 16, 0, 0);
            ScreenEffects.effectFlags[14] = 0;
            Game.inCutscene = false;
            super.deactivate(false);
         }
         break;
      default:
         break;
      }

   }

   private void runChargeAi() {
      // dead is set by state 13 after the volley, so the actor is removed on the following update.
      if(this.dead) {
         super.deactivate(false);
      } else {
         if(super.hasFlag(INIT)) {
            this.dead = false;
            super.vitals[0] = super.vitals[1] = super.getParam(16412);
            super.vitals[4] = super.getParam(16413);
            super.vitals[5] = super.getParam(16414);
            super.params[0] = super.getParam(16405);
            super.clearFlag(INIT);
            super.setState(0);
            super.setAnimation(4);
            Enemy.regionLocked = true;
            this.extraParams[0] = super.getParam(16408);
            this.extraParams[1] = super.getParam(16409);
            this.extraParams[2] = super.getParam(16410);
            this.extraParams[3] = super.getParam(16411);
            ScreenEffects.effectFlags[14] = 1;
            ScreenEffects.setBarMax(super.vitals[1]);
            // The init tick returns early, so movement and attacks start on the next update.
            return;
         }

         ScreenEffects.setBarValue(super.vitals[0]);
         ScreenEffects.effectFlags[14] = 1;
         // Each axis moves by its old velocity before acceleration is added.
         super.posX += super.velX;
         super.velX += super.accelX;
         super.posY += super.velY;
         super.velY += super.accelY;
         switch(super.state) {
         case 0:
            super.getHitBox(1, Actor.hitBox);
            Game.player.getHitBox(1, Actor.targetBox);
            if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
               Game.player.takeDamage(super.vitals[4]);
            }

            // The stage != 2 test makes the phase change happen once; state 100 then waits for
            // animation 24 to end and raises damage.
            if(this.stage != 2 && super.vitals[0] < super.vitals[1] / 3) {
               this.stage = 2;
               super.setState(100);
               super.setAnimation(24);
            } else if((super.animId == 4 || super.animId == 25) && super.sprite.hasFlag(4)) {
               super.faceTarget(Game.player);
               // The glide target lies 96 to 128 px above the player and up to 112 px to either
               // side, in 16 px steps.
               this.targetY = Game.player.posY - (GameUtils.random(6, 8) << 4 << 8);
               this.targetX = Game.player.posX + (GameUtils.random(0, 14) - 7 << 4 << 8);
               this.moveFrames = GameUtils.random(20, 40);
               // Velocity is the offset divided by moveFrames (20 to 40), so the glide lasts
               // moveFrames ticks; integer division can leave the body up to moveFrames - 1 units
               // short on each axis.
               super.velX = (this.targetX - super.posX) / this.moveFrames;
               super.velY = (this.targetY - super.posY) / this.moveFrames;
               this.moveStep = 0;
               super.setState(1);
            }
            break;
         case 1:
            super.getHitBox(1, Actor.hitBox);
            Game.player.getHitBox(1, Actor.targetBox);
            if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
               Game.player.takeDamage(super.vitals[4]);
            }

            ++this.moveStep;
            if(this.moveStep >= this.moveFrames) {
               super.faceTarget(Game.player);
               super.velY = 0;
               super.velX = 0;
               int roll = GameUtils.random(0, 99);
               // Stage 1 chooses between two attacks with roll % 2, and stage 2 among three with
               // roll % 3.
               int attack = this.stage == 2?roll % 3:roll % 2;
               if(attack == 0) {
                  super.setState(10);
                  super.setAnimation(this.stage == 2?29:8);
                  // The leap covers the horizontal gap in 8 ticks. accelY first holds twice the
                  // vertical gap divided by 8, used only as the bound for the root below.
                  super.velX = (Game.player.posX - super.posX) / 8;
                  super.accelY = (Game.player.posY - super.posY << 1) / 8;

                  // integer square root of the jump height
                  int root;
                  // Example: with the player 64 px below, (16384 << 1) / 8 = 4096, whose >> 8 is
                  // 16, so root stops at 4; accelY becomes -1024 and velY 8192. When the player is
                  // above, the bound is negative and root stays 1.
                  for(root = 1; root * root < super.accelY >> 8; ++root) {
                     ;
                  }

                  super.accelY = -(root << 8);
                  super.velY = -(super.accelY << 3);
               } else if(attack == 1) {
                  super.setState(11);
                  super.setAnimation(this.stage == 2?30:9);
               } else if(attack == 2) {
                  super.setState(12);
                  super.setAnimation(27);
                  super.sprite.setFlag(8);
                  this.chargeTimer = 0;
               }
            }
            break;
         case 10:
            if(super.sprite.hasFlag(4)) {
               super.setState(0);
               super.setAnimation(this.stage == 2?25:4);
               // Leaving an attack zeroes all motion so the next glide starts from rest.
               super.accelY = 0;
               super.accelX = 0;
               super.velY = 0;
               super.velX = 0;
            }

            super.applyMovement();
            break;
         case 11:
            if(super.sprite.hasFlag(4)) {
               super.setState(0);
               super.setAnimation(this.stage == 2?25:4);
               super.accelY = 0;
               super.accelX = 0;
               super.velY = 0;
               super.velX = 0;
            }

            super.isHitFrame();
            break;
         case 12:
            if(super.animId == 27 && super.sprite.hasFlag(4)) {
               // chargeTimer leaves 0 only once action 27 has ended (sprite flag 4). On that tick
               // it is bumped twice, here and again below.
               ++this.chargeTimer;
            }

            if(this.chargeTimer != 0) {
               ++this.chargeTimer;
               // The ending tick leaves the count at 2, so the landing on the player comes 28
               // ticks later.
               if(this.chargeTimer >= 30) {
                  if(this.chargeTimer == 30) {
                     // Only on exactly tick 30 does the body land on the player and clear sprite
                     // flag 8 (hold last frame), set with the attack. Later ticks just wait
                     // for the landing animation.
                     super.posX = Game.player.posX;
                     super.posY = Game.player.posY;
                     super.setAnimation(28);
                     super.sprite.clearFlag(8);
                  } else if(this.chargeTimer > 30) {
                     if(super.sprite.hasFlag(4)) {
                        super.setState(0);
                        super.setAnimation(25);
                     }

                     super.applyMovement();
                  }
               }
            }
            break;
         case 13:
            if(!super.hasFlag(1075838976)) {
               super.setFlag(1075838976);
            }

            // State 13 runs the volley on the tick after death is detected, without waiting for
            // animation 21, and dead makes sure it runs only once.
            this.spawnVolley((int)super.getParam(16399), (int)super.getParam(16401), (int)super.getParam(16400));
            ScreenEffects.effectFlags[14] = 0;
            // bossAlive is static, so every Boss instance sees this change.
            bossAlive = false;
            this.dead = true;
            break;
         case 100:
            if(super.sprite.hasFlag(4)) {
               // Stage 2 raises contact damage by half, once: 100 becomes 150.
               super.vitals[4] = (short)(super.vitals[4] * 3 / 2);
               super.setState(0);
               super.setAnimation(25);
            }
            break;
         default:
            break;
         }

         // The hit check runs after the state switch, so a death state first acts on the next
         // tick.
         if(super.hasFlag(HIT)) {
            if(super.vitals[0] <= 0) {
               super.setState(13);
               super.setAnimation(21);
               ScreenEffects.effectFlags[14] = 0;
               super.setFlag(1075838976);
               Enemy.regionLocked = false;
            }

            super.clearFlag(HIT);
         }

      }
   }

   private void retaliate() {
      // Tentacle actor: it starts at rest in state 4 with animation 8 and moves only when summon()
      // restarts it or it is hit.
      if(super.hasFlag(INIT)) {
         System.out.println("::::::::::::->" + super.animId);
         super.setState(4);
         super.setAnimation(8);
         super.clearFlag(INIT);
         // HP is refilled to 30000 on every hit, so this actor is never worn down; each hit only
         // adds to tentacleHits.
         super.vitals[0] = super.vitals[1] = 30000;
         super.vitals[5] = 20;
         if(Game.difficultyMode == 1) {
            // Contact damage depends on difficultyMode: 40 plus 15 per step in mode 1, otherwise
            // 85 plus 30.
            super.vitals[4] = (short)(40 + Game.difficulty * 15);
         } else {
            super.vitals[4] = (short)(85 + Game.difficulty * 30);
         }
      } else {
         super.getHitBox(1, Actor.hitBox);
         Game.player.getHitBox(1, Actor.targetBox);
         if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
            Game.player.takeDamage(super.vitals[4]);
         }

         if(super.hasFlag(HIT)) {
            if(Player.paused) {
               // hitPending and tentacleHits are static and read by summon(), which retreats when
               // hitPending is set and staggers after 5 tentacleHits.
               hitPending = true;
               super.deactivate(false);
               return;
            }

            hitPending = false;
            super.vitals[0] = super.vitals[1] = 30000;
            super.clearFlag(HIT);
            ++tentacleHits;
            // A hit jumps straight to the last strike action, 7, or 3 for a summoned tentacle,
            // unless it is already in state 3.
            if(super.state != 3) {
               super.setState(3);
               super.setAnimation(this.summoned == 0?7:3);
            }

            System.out.println(">>>>>>>>>>>>>->>>>> 被攻击的触手");
         }

         // Strike chain: animation 4 in state 0 leads to 6 in state 2, then 7 in state 3, then
         // back to rest 8 in state 4. A summoned tentacle starting at 0 goes through 2 and 3 and
         // then removes itself.
         switch(super.state) {
         case 0:
            if(super.sprite.hasFlag(4)) {
               if(this.summoned == 1) {
                  super.faceTarget(Game.player);
               }

               super.setState(2);
               super.setAnimation(super.animId + 2);
            }
            break;
         case 1:
            if(super.sprite.hasFlag(4)) {
               super.setState(2);
               super.setAnimation(super.animId + 1);
            }
            break;
         case 2:
            super.applyMovement();
            if(super.sprite.hasFlag(4)) {
               super.setState(3);
               super.setAnimation(super.animId + 1);
            }
            break;
         case 3:
            if(super.sprite.hasFlag(4)) {
               if(this.summoned == 1) {
                  super.deactivate(false);
               } else {
                  super.setState(4);
                  super.setAnimation(8);
               }
            }
            break;
         case 4:
            return;
         default:
            break;
         }

      }
   }

   private void summon() {
      // defeated is set by the retreat state 5, so the body is removed on the update after its
      // volley.
      if(this.defeated) {
         super.deactivate(false);
      } else {
         if(super.hasFlag(INIT)) {
            hitPending = false;
            this.defeated = false;
            this.retreating = false;
            if(Game.difficultyMode == 1) {
               // Mode 1 derives HP (5000 plus 1000 per step) and vitals[5] from difficulty;
               // otherwise keys 16418 and 16420 supply them.
               super.vitals[0] = super.vitals[1] = (short)(5000 + (short)(Game.difficulty * 1000));
               super.vitals[5] = (short)(40 + Game.difficulty * 10);
            } else {
               super.vitals[0] = super.vitals[1] = super.getParam(16418);
               super.vitals[5] = super.getParam(16420);
            }

            for(int index = 0; index < 7; ++index) {
               // Keys 16399 to 16405 fill params[0..6]. params[0..2] and params[3..5] name the
               // tentacles restarted in rounds 1 and 2, and params[6] the actor spawned in round
               // 3.
               super.params[index] = super.getParam(index + 15 | 0x4000);
            }

            super.setState(0);
            this.roundTimer = 0;
            this.extraParams[0] = super.getParam(16414);
            this.extraParams[1] = super.getParam(16415);
            this.extraParams[2] = super.getParam(16416);
            this.extraParams[3] = super.getParam(16417);
            ScreenEffects.effectFlags[14] = 1;
            ScreenEffects.setBarMax(super.vitals[1]);
            super.clearFlag(INIT);
            Enemy.regionLocked = true;
            this.retreating = false;
         }

         ScreenEffects.setBarValue(super.vitals[0]);
         ScreenEffects.effectFlags[14] = 1;
         // A tentacle hit while Player.paused leaves hitPending set, which sends the body to
         // retreat state 5 just like a lethal hit.
         if(hitPending) {
            this.retreating = true;
            super.setState(5);
            super.setFlag(1075838976);
            Enemy.regionLocked = false;
         }

         if(super.hasFlag(HIT) && super.vitals[0] <= 0) {
            this.retreating = true;
            super.setState(5);
            super.setFlag(1075838976);
            Enemy.regionLocked = false;
         }

         // tentacleHits counts hits on any actor running retaliate(). Five of them stagger this one into
         // phase 4 and restart the count.
         if(tentacleHits >= 5 && super.state != 4) {
            super.setState(4);
            super.setAnimation(4);
            tentacleHits = 0;
            super.sprite.clearFlag(8);
         }

         int roll;
         switch(super.state) {
         case 0:
            // A roll up to 30 starts round 1, up to 60 round 2, up to 90 round 3; a higher roll
            // leaves state 0 to roll again next tick.
            roll = GameUtils.random(0, 100);
            if(roll <= 30) {
               super.setState(1);
               super.setAnimation(3);
               super.sprite.setFlag(8);
            } else if(roll <= 60) {
               super.setState(2);
               super.setAnimation(2);
               super.sprite.setFlag(8);
            } else if(roll <= 90) {
               super.setState(3);
               super.setAnimation(1);
            }
            break;
         case 1:
            if(super.sprite.hasFlag(4)) {
               if(super.animId != 0) {
                  super.setAnimation(0);
                  super.sprite.clearFlag(8);
               }

               // roundTimer advances only on ticks when an action ends. At a count of 20, one
               // tentacle from params[0..2] sitting in action 8 is restarted, unless retreating.
               if(this.roundTimer == 20 && !this.retreating) {
                  roll = GameUtils.random(0, 2);
                  Actor tentacle = this.findActor(super.params[roll]);
                  if(tentacle.animId == 8) {
                     tentacle.setState(0);
                     tentacle.setAnimation(4);
                  }
               }

               // A round ends once its timer reaches 50; the reset to 0 followed by the increment
               // leaves roundTimer at 1 for the next round.
               if(this.roundTimer >= 50) {
                  super.setState(0);
                  super.setAnimation(0);
                  this.roundTimer = 0;
               }

               ++this.roundTimer;
            }
            break;
         case 2:
            if(super.sprite.hasFlag(4)) {
               if(super.animId != 0) {
                  super.setAnimation(0);
                  super.sprite.clearFlag(8);
               }

               if(this.roundTimer == 20 && !this.retreating) {
                  roll = GameUtils.random(3, 5);
                  Actor tentacle = this.findActor(super.params[roll]);
                  if(tentacle.animId == 8) {
                     tentacle.setState(0);
                     tentacle.setAnimation(4);
                  }
               }

               if(this.roundTimer >= 50) {
                  super.setState(0);
                  super.setAnimation(0);
                  this.roundTimer = 0;
               }

               ++this.roundTimer;
            }
            break;
         case 3:
            if(super.sprite.hasFlag(4)) {
               if(super.animId != 0) {
                  super.setAnimation(0);
                  super.sprite.clearFlag(8);
               }

               // Spawns come on multiples of 40 before the 120 check. A round entered with the
               // timer at 0 spawns at 0, 40, 80 and 120, and one entered at 1 spawns at 40, 80 and
               // 120.
               if(this.roundTimer % 40 == 0) {
                  Boss spawned = (Boss)Actor.spawnActor(super.params[6], 0, 0, false);
                  Actor anchor = this.findActor(super.params[6]);
                  spawned.summoned = 1;
                  // The summoned tentacle appears at the player's x and at the height of the actor
                  // found for params[6], then starts its strike from state 0.
                  spawned.posX = Game.player.posX;
                  spawned.posY = anchor.posY;
                  spawned.baseSetState(0);
                  spawned.setAnimation(0);
               }

               if(this.roundTimer >= 120) {
                  super.setState(0);
                  super.setAnimation(0);
                  this.roundTimer = 0;
               }

               ++this.roundTimer;
            }
            break;
         case 4:
            if(super.sprite.hasFlag(4)) {
               // The stagger lasts until more than 40 action ends have been counted; like
               // roundTimer, waitTicks is left at 1 afterwards.
               if(this.waitTicks > 40) {
                  super.setState(0);
                  super.setAnimation(0);
                  this.waitTicks = 0;
               }

               ++this.waitTicks;
            }
            break;
         case 5:
            // Keys 16406, 16408 and 16407 give the coin id, the money total and the item id.
            this.spawnVolley((int)super.getParam(16406), (int)super.getParam(16408), (int)super.getParam(16407));
            super.setFlag(1075838976);
            ScreenEffects.effectFlags[14] = 0;
            Effects.spawnEffect(super.posX, super.posY, 16, 0, 0);
            Game.inCutscene = false;
            this.defeated = true;
            break;
         default:
            break;
         }

      }
   }

   /**
    * Shared states for kinds 100, 301 and 507, reached through the last step of their update
    * branch.
    */
   private void updateBehavior() {
      switch(super.state) {
      case 0:
         // Wakes when the player is within 61440 units (240 px) across and 81920 units (320 px)
         // vertically.
         if(Math.abs(super.posX - Game.player.posX) <= 61440 && Math.abs(super.posY - Game.player.posY) <= 81920) {
            this.baseSetState(10);
            super.setAnimation(6);
         }
         break;
      case 1:
         if(super.animId == 2 && super.sprite.hasFlag(4)) {
            this.baseSetState(0);
            super.setAnimation(4);
         }
         break;
      case 2:
         return;
      case 3:
         if(super.sprite.hasFlag(4)) {
            // Within 2560 units (10 px) it faces the player and attacks again; otherwise it goes
            // back to patrol.
            if(Math.abs(Game.player.posX - super.posX) <= 2560) {
               super.faceTarget(Game.player);
               super.setAnimation(8);
            } else {
               this.baseSetState(10);
               super.setAnimation(6);
            }
         }

         // Damage is dealt through an effect spawned at the attack box corner, scaled back to
         // sub-pixel units. Returning here skips applyMovement() on that tick.
         if(super.isHitFrame() && super.getCode() != 0) {
            super.getHitBox(2, Actor.hitBox);
            Effects.spawnEffect(Actor.hitBox[0] << 8, Actor.hitBox[1] << 8, super.getCode(), super.getDirection(), super.vitals[4]);
            return;
         }

         super.applyMovement();
         break;
      case 4:
         // Kind 507 explodes: each hit frame that overlaps the player deals params[6], and the
         // actor is removed when the action ends.
         if(Assets.kinds[super.kindId] == 507) {
            if(!super.hasFlag(1075838976)) {
               super.setFlag(1075838976);
            }

            if(super.isHitFrame() && super.overlaps(Game.player)) {
               Game.player.takeDamage(super.params[6]);
            }

            if(super.sprite.hasFlag(4)) {
               super.deactivate(true);
            }
         } else {
            if(super.sprite.hasFlag(4)) {
               short leftDropId = Game.player.getParam(16400);
               short rightDropId = Game.player.getParam(16401);
               // The left drop is skipped while the first equipped item has typeIndex 32; the
               // right drop always spawns. Drops start 30 px up, fly 3 px per tick to each side
               // and 10 px up, and fall at 2 px per tick squared.
               if(Inventory.equipped[0].typeIndex != 32) {
                  Actor leftDrop = Actor.spawnActor(leftDropId, super.posX, super.posY - 7680, super.getDirection() == -1);
                  leftDrop.velX = -768;
                  leftDrop.velY = -2560;
                  leftDrop.accelY = 512;
               }

               Actor rightDrop = (Enemy)Actor.spawnActor(rightDropId, super.posX, super.posY - 7680, super.getDirection() == -1);
               rightDrop.velX = 768;
               rightDrop.velY = -2560;
               rightDrop.accelY = 512;
               if(super.params[11] != -1) {
                  Effects.spawnEffect(super.posX, super.posY, super.params[11], Game.player.getDirection(), 0);
               }

               if(super.params[4] > 0 && GameUtils.random(0, 100) <= 100) {
                  Enemy reward = (Enemy)Actor.spawnActor(super.params[5], super.posX, super.posY, true);
                  reward.moneyReward = super.params[4] * 3;
               }

               short itemDropId = Game.player.getParam(16402);
               // These are two separate rolls. Up to 3 out of 0 to 1000 gives a gem of variant 24
               // to 40; failing that, up to 10 on a fresh roll gives variant 11 to 23.
               if(GameUtils.random(0, 1000) <= 3) {
                  Enemy itemDrop = (Enemy)Actor.spawnActor(itemDropId, super.posX, super.posY, true);
                  itemDrop.typeId = 1;
                  itemDrop.variant = GameUtils.random(24, 40);
                  InventoryItem item = InventoryItem.create(itemDrop.typeId, itemDrop.variant);
                  item.classId = ItemData.gemInfo[itemDrop.variant][0];
                  itemDrop.sprite.setAction(item.classId);
               } else if(GameUtils.random(0, 1000) <= 10) {
                  Enemy itemDrop = (Enemy)Actor.spawnActor(itemDropId, super.posX, super.posY, true);
                  itemDrop.typeId = 1;
                  itemDrop.variant = GameUtils.random(11, 23);
                  InventoryItem item = InventoryItem.create(itemDrop.typeId, itemDrop.variant);
                  item.classId = ItemData.gemInfo[itemDrop.variant][0];
                  itemDrop.sprite.setAction(item.classId);
               }

               // Only kind 301 lifts the region lock and the cutscene flag; deactivate gets false
               // for it and true for the other kinds.
               if(Assets.kinds[super.kindId] == 301) {
                  ScreenEffects.effectFlags[14] = 0;
                  Enemy.regionLocked = false;
                  Game.inCutscene = false;
                  super.deactivate(false);
               } else {
                  super.deactivate(true);
               }
            }
         }
         break;
      case 5:
         return;
      case 7:
         return;
      case 8:
         return;
      case 9:
         // A flipped spawn's entry action ends here and the body goes idle.
         if(super.sprite.hasFlag(4)) {
            this.baseSetState(0);
            super.setAnimation(4);
         }
         break;
      case 10:
         // Kind 507 blows up on any hit or on touching the player, before the range test below.
         if(Assets.kinds[super.kindId] == 507) {
            if(super.hasFlag(HIT)) {
               super.setAnimation(21);
               this.baseSetState(4);
            }

            super.getHitBox(1, Actor.hitBox);
            Game.player.getHitBox(1, Actor.targetBox);
            if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
               super.setAnimation(21);
               this.baseSetState(4);
            }
         }

         // params[1] is the attack reach in pixels, checked inside a fixed 20 px vertical window.
         if(Math.abs(super.posX - Game.player.posX) <= super.params[1] << 8 && Math.abs(super.posY - Game.player.posY) <= 5120) {
            if(super.isFacing(Game.player)) {
               // Non-507 kinds start an attack and return, which skips the patrol bound check this
               // tick.
               if(Assets.kinds[super.kindId] != 507) {
                  this.baseSetState(3);
                  super.setAnimation(8);
                  return;
               }

               this.baseSetState(4);
               super.setAnimation(21);
            } else {
               super.turnAround();
            }
         }

         // Patrol bounds: the body turns once it is params[0] pixels or more from homeX on the
         // side it faces.
         if(super.posX - this.homeX >= super.params[0] << 8 && super.getDirection() == 1 || super.posX - this.homeX <= -(super.params[0] << 8) && super.getDirection() == -1) {
            super.turnAround();
         }
         break;
      case 495:
         // Waits 200 ticks, then moves home and sets INIT so the next update re-reads parameters
         // and stats.
         ++this.timer;
         if(this.timer >= 200) {
            super.setState(9);
            super.setAnimation(24);
            super.posX = this.homeX;
            super.posY = this.homeY;
            super.setFlag(INIT);
         }
         break;
      default:
         break;
      }

   }

   private void runRush() {
      if(super.hasFlag(INIT)) {
         this.homeX = super.posX;
         this.homeY = super.posY;
         // spriteIndex 27 parks at the left anchor; every other shape parks at the right.
         this.side = super.spriteIndex == 27?0:1;
         super.setState(0);
         super.setAnimation(24);
         // One HP means any damaging hit is lethal.
         super.vitals[0] = super.vitals[1] = 1;
         super.vitals[5] = 20;
         super.clearFlag(INIT);
      }

      if(super.hasFlag(HIT)) {
         if(super.vitals[0] <= 0) {
            super.setState(3);
            super.setAnimation(21);
            this.exploded = true;
         }

         super.clearFlag(HIT);
      }

      // Goal points sit at fixed offsets from the camera's top-left and are recomputed each tick
      // so they follow the view: 31 px right and 55 px down, or 209 px right on the other side.
      if(this.side == 0) {
         this.goalX = (Camera.viewRect[0] << 8) + 7936;
         this.goalY = (Camera.viewRect[1] << 8) + 14080;
      } else {
         this.goalX = (Camera.viewRect[0] << 8) + 53504;
         this.goalY = (Camera.viewRect[1] << 8) + 14080;
      }

      int distance = GameUtils.distance(this.goalX - super.posX, this.goalY - super.posY);
      switch(super.state) {
      case 0:
         if(super.sprite.hasFlag(4)) {
            super.setState(1);
            super.setAnimation(4);
         }
         break;
      case 1:
         // Snapping within 1280 units (5 px) on both axes also means the division below runs only
         // while the body is farther off on some axis.
         if(Math.abs(super.posX - this.goalX) <= 1280 && Math.abs(super.posY - this.goalY) <= 1280) {
            super.posX = this.goalX;
            super.posY = this.goalY;
            super.setState(2);
            super.setAnimation(8);
         } else {
            // Each axis moves by its offset times moveSpeed divided by distance, so with distance
            // as the offset length the step along the path is about 768 units (3 px).
            super.posX += (this.goalX - super.posX) * this.moveSpeed / distance;
            super.posY += (this.goalY - super.posY) * this.moveSpeed / distance;
         }
         break;
      case 2:
         super.posX = this.goalX;
         super.posY = this.goalY;
         // Side 0 drains stats[1] / 40 from the player's stats[0] and from its own vitals[0]; side
         // 1 drains stats[3] / 40 from stats[2] and from its own vitals[2]. Example: stats[1] =
         // 400 drains 10 per hit frame.
         if(super.isHitFrame()) {
            int drain;
            if(this.side == 0) {
               drain = Game.player.stats[1] / 40;
               super.vitals[0] -= drain;
               Game.player.stats[0] -= drain;
               if(Game.player.stats[0] <= 0) {
                  Game.player.setFlag(HIT);
               }
            } else {
               drain = Game.player.stats[3] / 40;
               super.vitals[2] -= drain;
               Game.player.stats[2] -= drain;
               Game.player.triggerHit();
            }
         }

         // After the drain action it plays animation 21 in state 3 and is removed when that ends.
         if(super.sprite.hasFlag(4)) {
            super.setState(3);
            super.setAnimation(21);
            super.posX = this.goalX;
            super.posY = this.goalY;
         }
         break;
      case 3:
         if(super.sprite.hasFlag(4)) {
            super.deactivate(true);
         }
         break;
      default:
         break;
      }

   }

   private void runLunge() {
      if(super.hasFlag(INIT)) {
         this.homeX = super.posX;
         this.homeY = super.posY;
         super.params[0] = super.getParam(16399);
         // Five HP; key 16399 gives the sweep length in pixels, and key 16407 gives the base
         // contact damage.
         super.vitals[0] = super.vitals[1] = 5;
         super.vitals[4] = super.getParam(16407);
         super.vitals[5] = 20;
         super.setState(0);
         super.setAnimation(24);
         this.timer = 0;
         super.clearFlag(INIT);
      }

      if(super.hasFlag(HIT)) {
         if(super.vitals[0] <= 0) {
            super.setState(2);
            super.setAnimation(21);
            this.exploded = true;
         }

         super.clearFlag(HIT);
      }

      switch(super.state) {
      case 0:
         if(super.sprite.hasFlag(4)) {
            super.setState(1);
            super.setAnimation(6);
            // This is 5 px per tick; getDirection() supplies the sign when the speed is applied.
            super.velX = 1280;
         }
         break;
      case 1:
         super.getHitBox(1, Actor.hitBox);
         Game.player.getHitBox(1, Actor.targetBox);
         if(GameUtils.boxesOverlap(Actor.hitBox, Actor.targetBox)) {
            // Contact damage adds 20 per difficulty step on top of the base value from key 16407.
            Game.player.takeDamage(super.vitals[4] + Game.difficulty * 20);
         }

         super.posX += super.velX * this.getDirection();
         // bob up and down around the home line
         super.posY = this.homeY + GameUtils.sinWave(this.waveAmplitude, this.timer);
         // Stepping 10 out of 256 per tick completes one bob roughly every 26 ticks.
         this.timer = (this.timer + 10) % 256;
         // Once params[0] pixels from home, it hides with animation 24 under sprite flags 2 and 8.
         if(Math.abs(super.posX - this.homeX) >= super.params[0] << 8) {
            super.setState(2);
            super.sprite.setFlag(2);
            super.sprite.setFlag(8);
            super.setAnimation(24);
         }
         break;
      case 2:
         if(super.sprite.hasFlag(4)) {
            // The drop and the effect from key 16412 appear only when the lunge ended because it
            // was killed.
            if(this.exploded) {
               Actor drop = (Enemy)Actor.spawnActor(Game.player.getParam(16401), super.posX, super.posY - 7680, this.getDirection() == -1);
               drop.velX = 768;
               drop.velY = -2560;
               drop.accelY = 512;
            }

            if(this.exploded) {
               Effects.spawnEffect(super.posX, super.posY, super.getParam(16412), 1, 0);
            }

            this.exploded = false;
            super.setAnimation(24);
            super.sprite.clearFlag(2);
            super.sprite.clearFlag(8);
            // Parks at (-50, -50) in 1/256 px while state 3 waits.
            super.posX = -50;
            super.posY = -50;
            super.setState(3);
         }
         break;
      case 3:
         // timer carries its bob value (0 to 255) into this wait, so the wait counts from that
         // value up to 200.
         ++this.timer;
         if(this.timer >= 200) {
            this.timer = 0;
            super.posX = this.homeX;
            super.posY = this.homeY;
            super.setFlag(INIT);
            super.setState(0);
         }
         break;
      default:
         break;
      }

   }

   public final void updateOthers() {
      // Walks the active-actor list through Game.nextActor until the -1 terminator.
      for(int index = Game.firstActor; index != -1; index = Game.nextActor[index]) {
         Actor other = Game.actors[index];
         if(other != this && other.hasFlag(32)) {
            if(this.pushSpeed != 0) {
               // pushSpeed is added once for each other actor with flag 32, so two such actors add
               // it twice.
               super.velX += this.pushSpeed;
            }

            if(other != this) {
               super.resolveCollision();
            } else if(this.pushSpeed != 0) {
               super.velX -= this.pushSpeed;
            }
         }
      }

   }

   public final void render(Graphics graphics) {
      super.render(graphics);
      // The overlay is built on the first draw and placed at the body's screen position (sub-pixel
      // position >> 8 minus the camera origin). It advances one frame per render call, so its
      // speed follows the draw rate.
      if(Assets.kinds[super.kindId] == 301) {
         if(this.overlay == null) {
            this.overlay = new Sprite(Assets.spriteSheets[Assets.overlayIndex]);
            this.overlay.setAction(17);
         }

         this.overlay.moveTo((super.posX >> 8) - Camera.viewRect[0], (super.posY >> 8) - Camera.viewRect[1]);
         this.overlay.drawAtPosition(graphics);
         this.overlay.advanceFrame();
      }

   }

   /**
    * Same base transition as setState, but it returns the base result; updateBehavior uses it.
    */
   private boolean baseSetState(int state) {
      return super.setState(state);
   }

   static {
      // Both shared tentacle values start cleared for the whole class.
      tentacleHits = 0;
      hitPending = false;
   }
}
