import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object of a level: Player, Enemy, Boss and Chaser. Positions and speeds are 8.8
 * fixed point (pixels << 8), the position being the feet. The actor plays its animation through
 * sprite, whose current frame gives the body box (kind 1) and the attack box (kind 2). Live actors
 * are linked in Game.actors / Game.nextActor from Game.firstActor.
 */
public class Actor {
  /** Set on a new actor: its kind reads its params on the next tick and clears it. */
  public static final int INIT = 1074266112;
  /** A registered hit or signal, handled once by the kind and cleared. */
  public static final int HIT = 1074790400;
  /** Facing left. */
  public static final int FACE_LEFT = -2147483647;
  /** Can be hit by attacks. */
  public static final int HITTABLE = -2147483640;

  /** Object records of the current level: fields 0..14 below, then the params (getParam(0x4000 | 15..)). */
  public static short[][] records;
  /** Boxes {left, top, right, bottom} of the level's trigger regions, in pixels. */
  public static short[][] regions;
  /** Records whose actor was removed for good; spawnLevel skips them. */
  private static boolean[] removed;
  /** Records whose actor was created since the level was spawned. */
  private static boolean[] spawned;
  private static int loadedMap = -1;

  public static int[] hitBox = new int[4];
  public static int[] targetBox = new int[4];
  private static int[] boxA = new int[4];
  private static int[] boxB = new int[4];

  public int posX;
  public int posY;
  public int velX;
  public int velY;
  public int accelX;
  public int accelY;
  public int startX;
  public int startY;
  public int lastX;
  /** Horizontal speed given by a platform the actor rides, used up by the next move. */
  public int carryX;
  public int pushSpeed;
  public int fallAccel;
  public int momentum;
  public boolean onGround;
  public boolean airborne;
  public boolean blockedAbove;
  public boolean climbing;
  public boolean shouldTurn;

  /**
   * Flag words: masks with bit 30 set address signals, masks with bit 31 set address marks, other
   * masks address flags. Bit 8 of flags marks an actor killed by a hit.
   */
  public int flags;
  private int signals;
  private int marks;

  public int state;
  /** The action the actor is in: the kind's own state for Player, the animation for Enemy. */
  public int action;
  /** The animation being played. */
  public int animId;
  public int stateTicks;
  /** Frames a pet has rested (Chaser state 0), kept across its chases. */
  public int restTicks;
  public int stateMask;
  private boolean animStarted;

  public int kindId;
  /** Record the actor was placed from, or -1 when spawned at run time. */
  public int spawnId = -1;
  public short[] record;
  public int spriteIndex;
  public int regionId = -1;
  public int subKind;
  public int moveMode;
  public boolean attackReady;
  public int attackAction;
  public boolean persistent;
  /** Ticks left before the actor is removed, 0 for no limit. */
  public int lifeTicks;
  public int invincibleTicks;
  public boolean killed;
  public boolean silentHurt;
  public boolean needsUpdate;
  /** 0 HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defence, 6 critical %, 19 level, 36 experience to the next level. */
  public short[] vitals = new short[40];
  public int[] params = new int[12];
  public Sprite sprite;
  public Actor contact;
  public int contactSides;
  /** Floating damage numbers {x, y, value, ticks}, in world pixels. */
  public Vector statusList = new Vector();
  public SkillRecord[] skills;
  private String message;
  private int messageTicks;
  private int messageColor;
  private int slot = -1;

  // ---- level records and the actor list

  /**
   * Loads the level's object file /data/obj{map}.bin (short count, then {left, top, right, bottom}
   * per region; short count, then per record its length and shorts) and places the player
   * (record 0); the other placed records come with the camera (spawnInView).
   */
  public static void spawnLevel(int map) {
    // Both must point at the current sheets before initLevel builds a sprite from
    // Assets.spriteSheets.
    Assets.spriteSheets = Game.anims;
    Assets.mapSheets = Animation.sharedParts;
    try {
      DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/data/obj" + map + ".bin"));
      regions = new short[in.readShort()][4];
      for (int i = 0; i < regions.length; i++) {
        for (int j = 0; j < 4; j++) regions[i][j] = in.readShort();
      }
      records = new short[in.readShort()][];
      for (int i = 0; i < records.length; i++) {
        records[i] = new short[in.readShort()];
        for (int j = 0; j < records[i].length; j++) records[i][j] = in.readShort();
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The removed marks survive a reload of the same map while a player exists, so actors removed
    // for good stay gone. A new game or another map clears them.
    if (loadedMap != map || Game.player == null) {
      removed = new boolean[records.length];
      loadedMap = map;
    }
    // The list restarts empty, and the player gets a slot again through link below.
    for (int i = 0; i < Game.actors.length; i++) Game.actors[i] = null;
    Game.firstActor = -1;
    Game.chaser = null;
    Enemy.currentCameraRegion = -1;
    Enemy.regionLocked = false;
    Camera.bounded = false;
    boolean newGame = Game.player == null;
    if (newGame) {
      Game.player = new Player();
    }
    Player p = Game.player;
    // Record 0 is the player: fields 1 and 2 are its position in pixels, and field 3 equal to 1
    // faces it left.
    p.place(0, records[0][1] << 8, records[0][2] << 8, records[0][3] == 1);
    if (newGame) {
      p.resetGame();
      // The hero starts with arms, armor and trinket on (items 0, 2 and 3).
      Inventory.clearAll();
      // i runs 0, 2, 3: the step is 2 after 0, then 1.
      for (int i = 0; i < 4; i += i == 0 ? 2 : 1) {
        Inventory.addItem(0, i, 1);
        Inventory.equipItem(0);
      }
      // It starts full, the armor's bonus included.
      p.stats[0] = p.stats[1];
      p.stats[2] = p.stats[3];
    }
    p.link();
    p.initLevel();
    // This is cleared last, so every placed record can come once more after this spawn.
    spawned = new boolean[records.length];
  }

  /**
   * Creates the actors of the placed records (field 6 set) that come within 64 pixels of the
   * camera view across; each once per spawnLevel.
   */
  private static void spawnInView() {
    for (int i = 1; i < records.length; i++) {
      // camX + 184 is the middle of the 368-pixel view, and 184 + 64 = 248. With camX 100, records
      // at x 37..531 come in.
      if (records[i][6] == 1 && !removed[i] && !spawned[i] && Math.abs(records[i][1] - Camera.camX - 184) < 248) {
        // The record is marked before creation, so one whose actor did not fit in the list is not
        // tried again until the next spawnLevel.
        spawned[i] = true;
        Actor a = spawnActor(i, records[i][1] << 8, records[i][2] << 8, records[i][3] == 1);
        // spawnId is set only after spawnActor has run the first tick, so during that tick it is
        // still -1.
        if (a != null) a.spawnId = i;
      }
    }
  }

  /**
   * Creates an actor of record id at x, y (fixed point), links it and runs its first tick, which
   * reads its params. Returns null when the list is full.
   */
  public static Actor spawnActor(int id, int x, int y, boolean left) {
    Actor a;
    switch (Assets.kinds[records[id][0]]) {
    case 55: case 100: case 101: case 102: case 105: case 106: case 120: case 125: case 301: case 506: case 507:
      a = new Boss();
      break;
    case 123:
      a = new Chaser();
      break;
    default:
      a = new Enemy();
    }
    a.place(id, x, y, left);
    // The actor is linked before initLevel, so a full list returns null before any sprite is
    // built.
    if (!a.link()) return null;
    a.initLevel();
    a.setFlag(INIT);
    a.update();
    return a;
  }

  void place(int id, int x, int y, boolean left) {
    record = records[id];
    kindId = record[0];
    posX = startX = lastX = x;
    posY = startY = y;
    regionId = record[4];
    spriteIndex = record[5];
    moveMode = record[7];
    attackReady = record[8] != 0;
    attackAction = record[9];
    persistent = record[10] != 0;
    subKind = record[11];
    // A placed actor starts at full HP, taken from field 12.
    vitals[0] = vitals[1] = record[12];
    vitals[4] = record[13];
    vitals[5] = record[14];
    // The kind's object flags replace any earlier flags. Their value 1 makes the actor hittable,
    // which is a mark kept apart from flags.
    flags = Assets.objectFlags[kindId];
    if ((flags & 1) != 0) setFlag(HITTABLE);
    // A new actor has no sprite yet, so only the flag is set here. initLevel then copies the
    // direction into the sprite.
    setDirection(left ? -1 : 1);
  }

  boolean link() {
    // The first free slot is taken and pushed at the head, so the list runs newest first.
    for (int i = 0; i < Game.actors.length; i++) {
      if (Game.actors[i] == null) {
        Game.actors[i] = this;
        Game.nextActor[i] = Game.firstActor;
        Game.firstActor = i;
        slot = i;
        return true;
      }
    }
    return false;
  }

  /** Live actor placed from record id, or null. */
  public static Actor findActor(int id) {
    for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
      if (Game.actors[i].spawnId == id) return Game.actors[i];
    }
    return null;
  }

  /** Copies region id's box into box. */
  public static void fillRegion(int id, int[] box) {
    for (int i = 0; i < 4; i++) box[i] = regions[id][i];
  }

  /**
   * Unlinks the actor. Unless keep is true, a placed actor does not come back when the level is
   * spawned again.
   */
  public void deactivate(boolean keep) {
    // An unlinked actor returns here, so a second call does nothing.
    if (slot < 0) return;
    int prev = -1;
    for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
      if (i == slot) {
        if (prev == -1) Game.firstActor = Game.nextActor[i];
        else Game.nextActor[prev] = Game.nextActor[i];
        break;
      }
      prev = i;
    }
    Game.actors[slot] = null;
    slot = -1;
    if (!keep && spawnId >= 0) removed[spawnId] = true;
    if (this == Game.chaser) Game.chaser = null;
    reset();
  }

  /** Clears motion, signals and contact of a removed actor. */
  public void reset() {
    resetMotion();
    signals = 0;
    contact = null;
    invincibleTicks = 0;
    lifeTicks = 0;
  }

  public void resetMotion() {
    velX = velY = accelX = accelY = carryX = 0;
  }

  public void resetPose() {
    setState(0);
    setAnimation(0);
  }

  /** Creates the sprite at the actor's position, in its first action. */
  public void initLevel() {
    sprite = new Sprite(Assets.spriteSheets[spriteIndex], posX >> 8, posY >> 8);
    sprite.direction = getDirection();
    setAnimation(0);
  }

  public void initPhysics() {
    resetMotion();
    fallAccel = 0;
    onGround = airborne = blockedAbove = false;
    contact = null;
    contactSides = 0;
  }

  // ---- per frame

  /**
   * One tick: timers, the kind's behaviour (think), then the next animation frame. False when the
   * actor is not in the list (any more).
   */
  public boolean update() {
    if (slot < 0) return false;
    // Only the player's tick brings in records near the camera.
    if (this == Game.player) spawnInView();
    needsUpdate = true;
    if (invincibleTicks > 0) invincibleTicks--;
    if (messageTicks > 0) messageTicks--;
    // When the count goes from 1 to 0 the actor is removed before it thinks. A count of 0 never
    // counts down.
    if (lifeTicks > 0 && --lifeTicks == 0) {
      deactivate(false);
      return false;
    }
    think();
    // think may have removed the actor, and then its frame is not advanced.
    if (slot < 0) return false;
    sprite.advanceFrame();
    return true;
  }

  /** The kind's behaviour; the base only reports whether the actor is still in the list. */
  public boolean think() {
    return slot >= 0;
  }

  /** Enemies: a killed actor drops its loot and goes. */
  public void onDeath() {
    dropLoot();
    deactivate(false);
  }

  /** Drops money worth the actor's power (stat 4) at its position; the power is used up. */
  public void dropLoot() {
    // Key 16404 is 0x4000 | 20, so field 20 of the player's record names the coin's record. The
    // cast needs that record to create an Enemy.
    Actor coin = spawnActor(Game.player.getParam(16404), posX, posY, false);
    if (coin != null) {
      ((Enemy) coin).moneyReward = vitals[4];
      // -2560 throws the coin up at 10 pixels a tick.
      coin.velY = -2560;
    }
    // Power is zeroed so a second drop from the same actor carries no money.
    vitals[4] = 0;
  }

  public void paint(Graphics g) {
    render(g);
  }

  public void render(Graphics g) {
    updateSprite();
    sprite.drawCameraRelative(g, null);
  }

  /** Puts the sprite at the actor's position. */
  public void updateSprite() {
    sprite.moveTo(posX >> 8, posY >> 8);
  }

  // ---- flags, state and animation

  public boolean hasFlag(int mask) {
    // Bit 30 is tested first, so a mask with both bits 30 and 31 set addresses signals. Examples:
    // HIT is signal bit 20, INIT signal bit 19, FACE_LEFT mark bit 0, HITTABLE mark bit 3.
    int bits = mask & 0x3fffffff;
    if ((mask & 0x40000000) != 0) return (signals & bits) != 0;
    if (mask < 0) return (marks & bits) != 0;
    return (flags & bits) != 0;
  }

  public void setFlag(int mask) {
    int bits = mask & 0x3fffffff;
    if ((mask & 0x40000000) != 0) signals |= bits;
    else if (mask < 0) marks |= bits;
    else flags |= bits;
  }

  public void clearFlag(int mask) {
    int bits = mask & 0x3fffffff;
    if ((mask & 0x40000000) != 0) signals &= ~bits;
    else if (mask < 0) marks &= ~bits;
    else flags &= ~bits;
  }

  public boolean setState(int s) {
    state = s;
    stateTicks = 0;
    return true;
  }

  /** Enters action a and plays animation a; the sprite's hold and reverse modes are cleared. */
  public boolean setAction(int a) {
    action = a;
    stateTicks = 0;
    sprite.clearFlag(10);
    setAnimation(a);
    return true;
  }

  public void setAnimation(int anim) {
    animId = anim;
    animStarted = true;
    sprite.setAction(anim);
  }

  /** 1 facing right, -1 facing left. */
  public int getDirection() {
    return hasFlag(FACE_LEFT) ? -1 : 1;
  }

  /** Faces dir; the sprite's boxes are mirrored at once. */
  public void setDirection(int dir) {
    if (dir == -1) setFlag(FACE_LEFT);
    else clearFlag(FACE_LEFT);
    if (sprite != null && sprite.direction != dir) {
      sprite.direction = dir;
      short[] t = sprite.partTransforms;
      // Pairs 0/2 and 4/6 (the body and attack boxes) and 8/9 are swapped and negated, and 10 is
      // negated. A body box from -6 to 10 becomes -10 to 6.
      short s = t[0]; t[0] = (short) -t[2]; t[2] = (short) -s;
      s = t[4]; t[4] = (short) -t[6]; t[6] = (short) -s;
      s = t[8]; t[8] = (short) -t[9]; t[9] = (short) -s;
      t[10] = (short) -t[10];
    }
  }

  public void turnAround() {
    setDirection(-getDirection());
  }

  public void faceTarget(Actor other) {
    setDirection(other.posX < posX ? -1 : 1);
  }

  /** Field n of the record for key 0x4000 | n; fields past the record's end read 0. */
  public short getParam(int key) {
    int n = key & 0x3fff;
    // Only the low 14 bits count, so 15 and 0x4000 | 15 read the same field.
    return n < record.length ? record[n] : 0;
  }

  /** The current frame is a hit frame (its step flag word is set). */
  public boolean isHitFrame() {
    return sprite.isPartFlagSet(sprite.actionId, sprite.sequenceIndex);
  }

  /** The code of the current frame (low nibble of its flag word): the record an attack spawns. */
  public int getCode() {
    return sprite.getPartLowNibble(sprite.actionId, sprite.sequenceIndex);
  }

  // ---- boxes

  /** Box kind 1 (body) or 2 (attack) of the current frame, in world pixels. */
  public void getHitBox(int kind, int[] box) {
    // The body box is partTransforms 0..3 and the attack box 4..7, both as offsets from the feet.
    int k = kind == 2 ? 4 : 0;
    short[] t = sprite.partTransforms;
    box[0] = (posX >> 8) + t[k];
    box[1] = (posY >> 8) + t[k + 1];
    box[2] = (posX >> 8) + t[k + 2];
    box[3] = (posY >> 8) + t[k + 3];
  }

  /** This actor's attack box meets other's body box. */
  public boolean overlaps(Actor other) {
    getHitBox(2, boxA);
    other.getHitBox(1, boxB);
    // An attack box whose left equals its right means the frame has no attack.
    return boxA[0] != boxA[2] && GameUtils.boxesOverlap(boxA, boxB);
  }

  /** The two bodies meet. */
  public boolean collidesWith(Actor other) {
    getHitBox(1, boxA);
    other.getHitBox(1, boxB);
    return GameUtils.boxesOverlap(boxA, boxB);
  }

  /** other is on the side this actor faces. */
  public boolean isFacing(Actor other) {
    return (other.posX - posX) * getDirection() >= 0;
  }

  /** other is below, within 24 pixels across. */
  public boolean detects(Actor other) {
    // 6144 is 24 pixels in 8.8. y grows downward, so a larger posY is lower.
    return Math.abs(other.posX - posX) <= 6144 && other.posY > posY;
  }

  /** The actor is more than marginX / marginY pixels outside the camera view. */
  public boolean outsideView(int marginX, int marginY) {
    int px = posX >> 8;
    int py = posY >> 8;
    // The view is 368 by 360 pixels from camX, camY.
    return px < Camera.camX - marginX || px > Camera.camX + 368 + marginX
        || py < Camera.camY - marginY || py > Camera.camY + 360 + marginY;
  }

  /**
   * Sides where this body touches other's, among mask: 1 other above, 2 this stands on other, 4
   * other on the left, 8 other on the right.
   */
  public int touchSides(Actor other, int mask) {
    getHitBox(1, boxA);
    other.getHitBox(1, boxB);
    // Boxes that only share an edge still count as touching.
    if (boxA[2] < boxB[0] || boxA[0] > boxB[2] || boxA[3] < boxB[1] || boxA[1] > boxB[3]) return 0;
    int sides = 0;
    // Standing is checked first: a body that is not rising, with its bottom at most 8 pixels below
    // other's top, stands on it.
    if (velY >= 0 && boxA[3] <= boxB[1] + 8) sides |= 2;
    else if (boxA[1] >= boxB[3] - 8) sides |= 1;
    else if (boxA[0] + boxA[2] > boxB[0] + boxB[2]) sides |= 4;
    else sides |= 8;
    return sides & mask;
  }

  /**
   * Keeps the body out of contact's on the contact sides: standing on it, or pushed aside. A
   * contact the body no longer touches (gone from the level, or left behind) moves nothing.
   */
  public void resolveCollision() {
    if (contact == null) return;
    contact.getHitBox(1, boxB);
    getHitBox(1, boxA);
    if (!GameUtils.boxesOverlap(boxA, boxB)) return;
    if ((contactSides & 2) != 0) {
      // Puts the feet on other's top edge.
      posY = (boxB[1] - sprite.partTransforms[3]) << 8;
      velY = 0;
      onGround = true;
    } else if ((contactSides & 4) != 0) {
      // Leaves the body one pixel clear of other's side.
      posX = (boxB[2] - sprite.partTransforms[0] + 1) << 8;
    } else if ((contactSides & 8) != 0) {
      posX = (boxB[0] - sprite.partTransforms[2] - 1) << 8;
    } else if ((contactSides & 1) != 0 && velY < 0) {
      velY = 0;
    }
  }

  // ---- motion and tiles

  private static boolean solid(int tile) {
    // Tile 17 is not solid here, yet the landing and ground checks take every tile from 10 up. So
    // 17 can be stood on but passed sideways and from below.
    return tile >= 10 && tile != 17;
  }

  /**
   * The animation's own step: forward speed (byte 0 of the action record, pixels per tick) and,
   * once when the animation starts, the rise speed (byte 1).
   */
  public void applyMovement() {
    lastX = posX;
    shouldTurn = false;
    step();
    // Player action 17 gets no gravity. Gravity adds 512 (2 pixels a tick) each tick, capped at
    // 4096 (16 pixels a tick).
    if (!(this == Game.player && action == 17) && !onGround) {
      velY += 512;
      if (velY > 4096) velY = 4096;
    }
    // A platform's carry is used once here, then dropped.
    moveBy(velX + carryX, velY);
    carryX = 0;
  }

  private void step() {
    byte[] b = sprite.getActionBytes();
    // The rise applies only on the first step after setAnimation sets animStarted.
    if (animStarted) {
      animStarted = false;
      if (b[1] != 0) {
        velY = -(b[1] << 8);
        onGround = false;
      }
    }
    // The forward step is a move of its own, so walls block it like any other move.
    if (b[0] != 0) moveBy(getDirection() * (b[0] << 8), 0);
  }

  /** Falls under gravity with tile collision; a landing stops the drift. */
  public void applyGravity() {
    velX += accelX;
    velY += 512;
    if (velY > 4096) velY = 4096;
    moveBy(velX, velY);
  }

  /** Moves by the speed, through tiles (platforms and projectiles). */
  public void move() {
    posX += velX;
    posY += velY;
  }

  /**
   * Moves by dx, dy (fixed point) against the solid tiles of the map: blocked sideways sets
   * shouldTurn, blocked upward blockedAbove; onGround is re-read under the feet.
   */
  private void moveBy(int dx, int dy) {
    TileMap map = MapView.map;
    short[] t = sprite.partTransforms;
    if (dx != 0) {
      int nx = posX + dx;
      int px = nx >> 8;
      int top = (posY >> 8) + t[1];
      // The bottom pixel row is left out so the floor under the feet does not block sideways.
      int bottom = (posY >> 8) + t[3] - 1;
      int edge = dx > 0 ? px + t[2] - 1 : px + t[0];
      int col = edge >> 4;
      boolean blocked = false;
      for (int row = top >> 4; row <= bottom >> 4; row++) {
        if (solid(map.getTile(col, row))) blocked = true;
      }
      if (blocked) {
        shouldTurn = true;
        // Snaps flush to the tile: moving right into column 5 puts the last body pixel at 79.
        nx = (dx > 0 ? (col << 4) - t[2] : ((col + 1) << 4) - t[0]) << 8;
      }
      posX = nx;
    }
    int left = (posX >> 8) + t[0];
    int right = (posX >> 8) + t[2] - 1;
    blockedAbove = false;
    if (dy < 0) {
      int ny = posY + dy;
      int row = ((ny >> 8) + t[1]) >> 4;
      for (int col = left >> 4; col <= right >> 4; col++) {
        if (solid(map.getTile(col, row))) blockedAbove = true;
      }
      if (blockedAbove) {
        // Puts the top of the body just under the blocking row.
        ny = ((((row + 1) << 4) - t[1]) << 8);
        velY = 0;
      }
      posY = ny;
    } else if (dy > 0) {
      int oldFeet = (posY >> 8) + t[3];
      int ny = posY + dy;
      int feet = (ny >> 8) + t[3];
      // Only rows whose top is at or below the old feet stop a fall, so an actor whose feet
      // already sit inside a tile falls on through it. Example: feet falling from 30 to 40 check
      // rows 1 and 2, and a solid tile in row 2 (top 32) sets the feet at 32.
      for (int row = oldFeet >> 4; row <= (feet - 1) >> 4; row++) {
        boolean hit = false;
        for (int col = left >> 4; col <= right >> 4; col++) {
          if (map.getTile(col, row) >= 10 && oldFeet <= row << 4) hit = true;
        }
        if (hit) {
          ny = ((row << 4) - t[3]) << 8;
          velY = 0;
          // A landing stops sideways drift too.
          velX = 0;
          break;
        }
      }
      posY = ny;
    }
    int feet = (posY >> 8) + t[3];
    onGround = false;
    // The ground is read only when the feet sit exactly on a tile boundary, a multiple of 16.
    if ((feet & 15) == 0) {
      for (int col = left >> 4; col <= right >> 4; col++) {
        if (map.getTile(col, feet >> 4) >= 10) onGround = true;
      }
    }
  }

  /** Lands a thrown actor on the floor under box. */
  public void landOnFloor(int[] box, int dir) {
    int row = box[3] >> 4;
    // This is the column under the box's middle: (left + right) >> 5 halves and divides by 16 at
    // once.
    onGround = MapView.map.getTile((box[0] + box[2]) >> 5, row) >= 10;
    if (onGround && velY > 0) {
      posY = ((row << 4) - sprite.partTransforms[3]) << 8;
    }
  }

  /** Sets shouldTurn when a wall or no floor lies ahead of box in direction dir. */
  public void probeTerrain(int[] box, int dir) {
    TileMap map = MapView.map;
    int col = (dir > 0 ? box[2] + 1 : box[0] - 1) >> 4;
    // Looks for a wall in the row just above the feet, or a tile under 10 below them, one pixel
    // ahead.
    if (solid(map.getTile(col, (box[3] - 1) >> 4)) || map.getTile(col, box[3] >> 4) < 10) {
      shouldTurn = true;
    }
  }

  /** Reads whether a solid tile lies above box, one tile ahead in direction dir. */
  public void probeCeiling(int[] box, int dir) {
    // Looks 8 pixels ahead of the box's front edge, in the row just above its top.
    int col = (dir > 0 ? box[2] + 8 : box[0] - 8) >> 4;
    blockedAbove = solid(MapView.map.getTile(col, (box[1] - 1) >> 4));
  }

  /** Goes to other's position. */
  public void moveTo(Actor other) {
    posX = other.posX;
    posY = other.posY;
  }

  /** A small push back (1 pixel) after landing a hit. */
  public void recoil() {
    // (-dir) << 8 is one pixel back, still stopped by tiles.
    moveBy(-getDirection() << 8, 0);
  }

  public void endAttack() {
    // Clears signal bit 16.
    clearFlag(1073807360);
  }

  // ---- combat and the player

  /**
   * Takes a hit from attacker: power (stat 4) less half the defence (stat 5), at least 1, doubled
   * on a critical hit of the player (stat 6 %). Returns whether it was critical.
   */
  public boolean receiveHit(Actor attacker) {
    boolean critical = false;
    int power = attacker.vitals[4];
    if (attacker == Game.player) {
      power = Game.player.stats[4];
      critical = GameUtils.random(0, 99) < Game.player.stats[6];
    }
    // Example: power 10 against defence 5 gives 10 - 2 = 8, or 16 if critical. A defence of twice
    // the power or more still takes 1.
    int damage = power - (this == Game.player ? Game.player.stats[5] : vitals[5]) / 2;
    if (damage < 1) damage = 1;
    if (critical) damage <<= 1;
    if (this == Game.player) {
      takeDamage(damage);
      return critical;
    }
    vitals[0] = (short) Math.max(0, vitals[0] - damage);
    invincibleTicks = 8;
    setFlag(HIT);
    addDamage(damage);
    if (vitals[0] == 0) {
      flags |= 8;
      // The experience is max HP / 10 + 1, so max HP 45 gives 5.
      if (attacker == Game.player) Game.player.addExperience(vitals[1] / 10 + 1);
    }
    return critical;
  }

  /**
   * The player takes damage (handled in Player.think through the HIT signal). False while
   * invincible, shielding (action 12) or dead.
   */
  public boolean takeDamage(int damage) {
    int[] s = Game.player.stats;
    // Action 4 also refuses damage. A refused hit shows no number.
    if (invincibleTicks > 0 || action == 4 || action == 12 || s[0] <= 0) return false;
    s[0] = Math.max(0, s[0] - damage);
    killed = s[0] == 0;
    // Zero or negative damage counts as a hit without the hurt animation.
    silentHurt = damage <= 0;
    setFlag(HIT);
    addDamage(damage);
    return true;
  }

  /** A silent hit: the player reacts without the hurt animation (MP drain). */
  public void triggerHit() {
    silentHurt = true;
    setFlag(HIT);
  }

  private void addDamage(int damage) {
    // The number starts 40 pixels above the feet and lasts 20 ticks.
    Game.player.statusList.addElement(new int[] { posX >> 8, (posY >> 8) - 40, damage, 20 });
  }

  /** Experience for the player. */
  public void addExperience(int exp) {
    Game.player.stats[35] += exp;
    showMessage(exp, "exp+" + exp, (byte) 2);
  }

  /** The player's experience reached the amount for the next level. */
  public static boolean checkLevelUp() {
    int[] s = Game.player.stats;
    // An amount of 0 never levels up.
    return s[11] > 0 && s[35] >= s[11];
  }

  /**
   * Both tables are indexed by vitals index 0..6. Entries 0 and 2 stay 0, because current HP and
   * MP are refilled instead.
   */
  private static final short[] LEVEL_BASE = { 0, 100, 0, 50, 10, 5, 5 };
  private static final short[] LEVEL_GAIN = { 0, 20, 0, 10, 3, 2, 0 };

  /**
   * Moves the base stats (max HP, max MP, attack, defence, critical) from the old level's to
   * level's, sets the experience for the next level (11) and gives a skill point in each pool (38,
   * 39) per level gained.
   */
  public void setLevel(int level) {
    int old = vitals[19];
    for (int i = 1; i < 7; i++) {
      if (i == 2) continue;
      // From level 0 the whole base is added. Example: level 1 to 3 adds 2 × 20 = 40 max HP, and 0
      // to 1 adds 100.
      int was = old > 0 ? LEVEL_BASE[i] + LEVEL_GAIN[i] * (old - 1) : 0;
      vitals[i] += LEVEL_BASE[i] + LEVEL_GAIN[i] * (level - 1) - was;
    }
    vitals[0] = vitals[1];
    vitals[2] = vitals[3];
    vitals[19] = (short) level;
    vitals[11] = (short) (level * 50);
    // One point per level gained: going from 1 to 3 gives 2 in each pool.
    vitals[38] += level - old;
    vitals[39] += level - old;
  }

  /** Keeps the player's HP and MP within their maximums. */
  public void recalcStats() {
    int[] s = Game.player.stats;
    if (s[0] > s[1]) s[0] = s[1];
    if (s[2] > s[3]) s[2] = s[3];
  }

  /** Base refresh: current HP and MP within their maximums. */
  public void refreshStats() {
    if (vitals[0] > vitals[1]) vitals[0] = vitals[1];
    if (vitals[2] > vitals[3]) vitals[2] = vitals[3];
  }

  /**
   * The effect of an equipped pet in form 1..10 (1 and 6 Red, 2 and 7 Blue, 3 and 8 Gold, 4 and 9
   * Silver; 6..10 twice as strong), once every 60 ticks of rest: HP, MP, money, experience.
   */
  public void applyEffect(short form) {
    // The effect fires on rest ticks 59, 119, 179 and so on.
    if (form <= 0 || restTicks % 60 != 59) return;
    int power = form > 5 ? 2 : 1;
    int[] s = Game.player.stats;
    // Forms 5 and 10 match no case and do nothing.
    switch ((form - 1) % 5) {
    case 0:
      s[0] = Math.min(s[1], s[0] + 5 * power);
      break;
    case 1:
      s[2] = Math.min(s[3], s[2] + 3 * power);
      break;
    case 2:
      Player.addGold(power);
      break;
    case 3:
      s[35] += power;
      break;
    }
  }

  /** Shows text above the actor for 30 ticks (type 1 money, 2 experience, else plain). */
  public void showMessage(int value, String text, byte type) {
    message = text;
    messageTicks = 30;
    messageColor = type == 1 ? 0xffff00 : type == 2 ? 0x00ff00 : 0xffffff;
  }

  /** The message, centred at x, y (screen pixels). */
  public void drawOverlay(Graphics g, int x, int y) {
    if (messageTicks > 0) {
      TextPainter.drawText(g, message, x, y, 33, messageColor);
    }
  }

  /** The floating damage numbers, rising for 20 ticks, when damage display is on. */
  public void drawEffects(Graphics g) {
    // The loop runs backwards so removing an entry does not skip the next one. Numbers count down
    // even while hidden.
    for (int i = statusList.size() - 1; i >= 0; i--) {
      int[] d = (int[]) statusList.elementAt(i);
      if (Settings.showDamage) {
        // The rise, 20 - ticks, grows from 0 to 19 pixels.
        TextPainter.drawText(g, String.valueOf(d[2]), d[0] - Camera.camX, d[1] - Camera.camY - (20 - d[3]), 33, 0xff4040);
      }
      if (--d[3] <= 0) statusList.removeElementAt(i);
    }
  }
}
