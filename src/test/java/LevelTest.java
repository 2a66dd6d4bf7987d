import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Playing a level. The first test plays the game started by the Canvas MIDlet with its
 * keys; the rule tests call Actor and Player while holding the Game's lock, so that no frame runs
 * meanwhile, and let frames run where the rule goes through them (death, level up). Map 0: floor
 * top y 336, wall column 0, a 16 px step at x 320..383 (top y 320), a platform at x 480..607
 * (y 256..271), a thin platform (tile 17) at x 112..175 (top y 288); record 12 is a chest at
 * x 200, 34 a walker, 6 a money drop.
 */
@RunWith(Emulated.class)
public class LevelTest {

  /** Puts a at pixel (x, y), at rest and in the air, so that the next move reads the tiles. */
  private static void put(Actor a, int x, int y) {
    // Positions keep 8 fraction bits: pixel 100 is 25600.
    a.posX = x << 8;
    a.posY = y << 8;
    a.velX = a.velY = 0;
    // Off the ground, so the next move reads the tiles instead of the old ground state.
    a.onGround = false;
  }

  /**
   * Title drawn, fire starts map 0; right walks until the chest's body stops the player, fire
   * opens the chest (it drops 50 money), right, still held, walks on to the step's wall with the camera
   * following, and a jump with right held clears the step and lands beyond it.
   */
  @Test
  public void titleToLevelWalkAttackJumpWithTheCamera() throws Exception {
    synchronized (Play.game()) {
      Game.changeState(2);
    }
    int[] row = new int[80];
    for (int i = 0; i < 100; i++) {
      Thread.sleep(20);
      // 80 px of row 206 from x 140, where the yellow press-fire text is drawn; the loop gives it
      // up to 2 s.
      GameScreen.backBuffer.getRGB(row, 0, 80, 140, 206, 80, 1);
      if (count(row, 0xFFFF00) > 0) break;
    }
    assertTrue("press fire drawn", count(row, 0xFFFF00) > 0);

    Play.key(-5);
    Play.waitScreen(4);
    Player p = Game.player;
    for (int i = 0; i < 100 && !p.onGround; i++) Thread.sleep(10);
    assertTrue(p.onGround);
    assertEquals(0, Game.currentMap);
    // The start: x 48 on the floor top at y 336.
    assertEquals(48, p.posX >> 8);
    assertEquals(336, p.posY >> 8);
    assertNotNull("chest", Actor.findActor(12));

    // Right stays held until the releases after the jump.
    Canvas.canvas.keyPressed(-4);
    for (int i = 0; i < 250 && p.posX >> 8 != 181; i++) Thread.sleep(20);
    assertEquals("stopped by the chest", 181, p.posX >> 8);
    assertEquals(1, p.getDirection());
    // The camera would sit at 181 − 184 = −3, so it stays at 0.
    assertEquals(0, Camera.camX);

    Play.key(-5);
    for (int i = 0; i < 250 && (Actor.findActor(12) != null || money() == 0); i++) Thread.sleep(20);
    assertNull("chest opened", Actor.findActor(12));
    // Counting the player's money and the drops, the check holds whether the drop is picked up yet
    // or not.
    assertEquals("its money, picked up or dropped", 50, money());

    Canvas.canvas.keyRepeated(-4);                 // right still held: the attack forgot it
    // At x 310 the camera reaches 310 − 184 = 126.
    for (int i = 0; i < 250 && (p.posX >> 8 != 310 || Camera.camX != 126); i++) Thread.sleep(20);
    // The step's wall starts at x 320: the centre stops 10 px short, the half width also seen at
    // the left wall (16 + 10).
    assertEquals("stopped by the step", 310, p.posX >> 8);
    assertEquals("camera on the player", 310 - 184, Camera.camX);
    // Up (-1) jumps while right stays held.
    Canvas.canvas.keyPressed(-1);
    for (int i = 0; i < 100 && p.onGround; i++) Thread.sleep(10);
    assertFalse(p.onGround);
    // The lowest y seen is the top of the jump.
    int top = 336;
    for (int i = 0; i < 250 && !p.onGround; i++) {
      Thread.sleep(20);
      top = Math.min(top, p.posY >> 8);
    }
    Canvas.canvas.keyReleased(-1);
    Canvas.canvas.keyReleased(-4);
    assertTrue(p.onGround);
    assertTrue("above the step", top < 320);
    assertEquals("landed past it", 336, p.posY >> 8);
    // Beyond 384 + 10 the body, 10 px a side, is wholly past the step's end at x 383.
    assertTrue(p.posX >> 8 > 384 + 10);
    for (int i = 0; i < 250 && Camera.camX != (p.posX >> 8) - 184; i++) Thread.sleep(10);
    assertEquals((p.posX >> 8) - 184, Camera.camX);
  }

  /**
   * Tile collision (Actor.moveBy): a fall stops on the floor and on a platform's top, a rise stops
   * under the platform, a walk into the left wall stops with the body against it and asks to turn;
   * tile 17 is only a floor: the body passes it sideways and upward and lands on it. A contact
   * gone from the level no longer pushes the body.
   */
  @Test
  public void tilesStopTheBodyAtFloorCeilingAndWalls() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      put(p, 100, 200);
      // At most 40 ticks of gravity to land.
      for (int i = 0; i < 40 && !p.onGround; i++) p.applyGravity();
      assertEquals("floor", 336, p.posY >> 8);
      put(p, 540, 230);
      for (int i = 0; i < 40 && !p.onGround; i++) p.applyGravity();
      assertEquals("platform top", 256, p.posY >> 8);
      put(p, 540, 336);
      // -4096 is 16 px a tick upward.
      p.velY = -4096;
      p.applyGravity();
      p.applyGravity();
      assertTrue(p.blockedAbove);
      // Feet at y 312 put the head, 40 px above them, at the platform's bottom 272.
      assertEquals("head at the platform's bottom", 272 + 40, p.posY >> 8);
      assertEquals(0, p.velY);

      put(p, 40, 336);
      p.setDirection(-1);
      p.setAnimation(ActionTable.anims[2][0]);    // walk: 4 px a tick forward
      for (int i = 0; i < 5; i++) p.applyMovement();
      // 5 × 4 px would reach x 20; the wall's edge at x 16 stops the centre at 26.
      assertEquals("against the wall", 16 + 10, p.posX >> 8);
      assertTrue(p.shouldTurn);

      TileMap map = MapView.map;
      map.setTile(2, 10, 18, 17);                 // x 160..175, y 288..303
      put(p, 150, 336);
      p.setDirection(1);
      for (int i = 0; i < 5; i++) p.applyMovement();
      // 5 × 4 px from 150 is 170, so tile 17 stopped nothing.
      assertEquals("through it sideways", 170, p.posX >> 8);
      put(p, 168, 330);
      p.velY = -3072;
      p.applyGravity();
      assertFalse(p.blockedAbove);
      assertEquals("up through it", 320, p.posY >> 8);
      put(p, 168, 270);
      for (int i = 0; i < 40 && !p.onGround; i++) p.applyGravity();
      assertEquals("lands on it", 288, p.posY >> 8);
      map.setTile(2, 10, 18, 0);

      Actor chest = Actor.findActor(12);           // a contact on the right, then gone
      p.contact = chest;
      // With the contact on the right (8), a live one would push the body off x 446.
      p.contactSides = 8;
      chest.deactivate(false);
      put(p, 446, 336);
      p.resolveCollision();
      assertEquals("a gone contact pushes nothing", 446, p.posX >> 8);
      put(p, 48, 336);
      p.handleAction(0, -1, true);
    }
  }

  /** On map 0's thin platform down crouches (action 9), and down again drops through to the floor. */
  @Test
  public void downDropsThroughTheThinPlatform() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      // Above the thin platform at x 112..175; out of the lock the frames run the fall.
      put(p, 140, 270);
    }
    for (int i = 0; i < 100 && !p.onGround; i++) Thread.sleep(10);
    assertEquals("on the thin platform", 288, p.posY >> 8);
    // Down (-2).
    Play.key(-2);
    for (int i = 0; i < 100 && p.action != 9; i++) Thread.sleep(10);
    assertEquals(288, p.posY >> 8);
    Play.key(-2);
    for (int i = 0; i < 100 && (p.posY >> 8 != 336 || !p.onGround); i++) Thread.sleep(10);
    assertEquals("dropped to the floor", 336, p.posY >> 8);
  }

  /**
   * Enemies hit the player through Player.takeDamage(power): HP drops by the power, the player is
   * hurt (action 5) and invincible for 12 ticks, and takes no hit while dead; at 0 HP the player
   * dies, the revive offer (23) follows, and its last row returns to the title, from which fire
   * starts a fresh game with the level's objects back.
   */
  @Test
  public void hitsTakeHpAndDeathLeadsToTheReviveOffer() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      // Gone now, so its return after the fresh game shows the level's objects reloaded.
      Actor.findActor(12).deactivate(false);      // the chest, as when opened
      int hp = p.stats[0];
      assertTrue(p.takeDamage(30));
      assertEquals(hp - 30, p.stats[0]);
      assertEquals(12, p.invincibleTicks);
      // The hurt action is taken on the next update.
      p.update();
      assertEquals("hurt", 5, p.action);
      assertFalse("invincible", p.takeDamage(30));
      assertEquals(hp - 30, p.stats[0]);
      // Cleared by hand so the next hit lands without 12 ticks of waiting.
      p.invincibleTicks = 0;
      // A hit past the HP leaves 0, not below.
      assertTrue(p.takeDamage(1000));
      assertEquals(0, p.stats[0]);
      p.invincibleTicks = 0;
      assertFalse("dead", p.takeDamage(1));
      // Gold set before death, so the fresh game's 0 shows nothing carries over.
      p.gold = 77;
    }
    // Out of the lock, frames run the death to the revive offer.
    Play.waitScreen(23);
    assertEquals("death action", 4, p.action);
    Play.key(-1);                                    // up wraps to the last row: back to title
    Play.key(-5);
    Play.waitScreen(2);
    Play.key(-5);
    Play.waitScreen(4);
    assertNotSame(p, Game.player);
    assertEquals(0, Game.player.gold);
    // vitals[19] is the level, back to 1.
    assertEquals(1, Game.player.vitals[19]);
    assertEquals("full HP", Game.player.stats[1], Game.player.stats[0]);
    for (int i = 0; i < 250 && Actor.findActor(12) == null; i++) Thread.sleep(20);
    assertNotNull("chest back", Actor.findActor(12));
  }

  /**
   * The player's hit takes its attack less half the enemy's defence, doubled on a critical; the
   * kill gives max HP / 10 + 1 experience, and reaching the next level's amount raises the level
   * (max HP +20, max MP +10, attack +3, defence +2), fills HP and MP and shows the level-up screen
   * (state 20, screen 21) until key 0. A money drop pays its reward plus level / 10 tenths, times
   * the money bonus (stat 10) percent.
   */
  @Test
  public void killsGiveExperienceAndALevelRaisesStatsAndMoney() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      // A walker (record 34) 100 px right of the player.
      Actor foe = Actor.spawnActor(34, p.posX + (100 << 8), p.posY, true);
      // 60 HP and defence 10, whose half, 5, comes off each hit.
      foe.vitals[0] = foe.vitals[1] = 60;
      foe.vitals[5] = 10;
      // Stat 6 at 0 gives no critical and at 100 a sure one; receiveHit tells which.
      p.stats[6] = 0;
      assertFalse(foe.receiveHit(p));
      assertEquals(60 - (p.stats[4] - 5), foe.vitals[0]);
      foe.invincibleTicks = 0;
      p.stats[6] = 100;
      assertTrue("critical", foe.receiveHit(p));
      // The plain hit and the doubled one take 3 × (attack − 5) in all, not below 0.
      assertEquals(Math.max(0, 60 - 3 * (p.stats[4] - 5)), foe.vitals[0]);
      foe.invincibleTicks = 0;
      p.stats[35] = 45;
      foe.receiveHit(p);
      assertEquals(0, foe.vitals[0]);
      // 60 max HP / 10 + 1 = 7 experience for the kill.
      assertEquals("exp", 45 + 60 / 10 + 1, p.stats[35]);
      // HP 1 before the level-up, so the filled HP shows.
      p.stats[0] = 1;
      p.refreshStats();
    }
    // Out of the lock, frames run the level-up to state 20.
    Play.waitScreen(20);
    assertEquals(21, MenuScreen.screenId);
    assertEquals(2, p.vitals[19]);
    assertEquals(0, p.stats[35]);
    assertEquals(100, p.stats[11]);
    int[] gain = {20, 10, 3, 2, 1};
    for (int i = 0; i < 5; i++) {
      assertEquals(MenuScreen.prevStats[i] + gain[i], MenuScreen.newStats[i]);
    }
    assertEquals(p.stats[1], p.stats[0]);
    assertEquals(p.stats[3], p.stats[2]);
    assertEquals("a skill point in each pool", 2, p.vitals[38]);
    assertEquals(2, p.vitals[39]);
    // 48 is the key code of 0; it closes the level-up screen.
    Play.key(48);
    Play.waitScreen(4);

    synchronized (Play.game()) {
      int money = p.gold;
      p.vitals[19] = 25;
      Inventory.statTotals[10] = 50;
      Enemy coin = (Enemy) Actor.spawnActor(6, p.posX, p.posY, false);
      coin.moneyReward = 100;
      coin.update();
      // Level 25 adds 25 / 10 = 2 tenths: (100 + 20) × 150 / 100 = 180.
      assertEquals(money + (100 + 2 * 10) * 150 / 100, p.gold);
      // Statics persist across the tests of this JVM, so both go back.
      Inventory.statTotals[10] = 0;
      p.vitals[19] = 2;
    }
  }

  /**
   * Key 0 opens the skills page; once quest flag 22 is set it switches the weapon set instead, and
   * only on a map of mode 1 (elsewhere it only says so); a second switch brings the first set back.
   */
  @Test
  public void keyZeroSwitchesTheWeaponSetWhereTheQuestAllows() throws Exception {
    Player p = Play.newGame();
    Play.key(48);
    Play.waitScreen(20);
    // Without flag 22, key 0 opens the skills page (screen 5).
    assertEquals(5, MenuScreen.screenId);
    synchronized (Play.game()) {
      Game.changeState(4);
      QuestBook.flags[22] = 1;
    }
    try {
      Play.key(48);
      // Here the map's mode is not 1, so after 300 ms the set is still 0.
      Thread.sleep(300);
      assertEquals(4, Game.screen);
      assertEquals(0, p.vitals[37]);
      Game.mode = 1;
      // Set 1 first, then back to 0.
      for (int set = 1; set >= 0; set--) {
        Play.key(48);
        for (int i = 0; i < 300 && (p.vitals[37] != set || p.action != 0); i++) Thread.sleep(10);
        assertEquals(set, p.vitals[37]);
        assertEquals(0, p.action);
      }
    } finally {
      QuestBook.flags[22] = 0;
      Game.mode = 3;
    }
  }

  /** Facing right, key 3 jumps forward to the right; key 1 turns and jumps to the left. */
  @Test
  public void keysThreeAndOneJumpRightAndLeft() throws Exception {
    Player p = Play.newGame();
    // Key codes of 3 and 1.
    int[] keys = {51, 49};
    for (int k = 0; k < 2; k++) {
      int x = p.posX;
      Play.key(keys[k]);
      for (int i = 0; i < 100 && p.onGround; i++) Thread.sleep(10);
      assertFalse("jumped", p.onGround);
      for (int i = 0; i < 300 && !p.onGround; i++) Thread.sleep(10);
      // Direction 1 after key 3, -1 after key 1.
      assertEquals(1 - 2 * k, p.getDirection());
      // The move times the direction is positive only on the facing side.
      assertTrue("landed on that side", (p.posX - x) * p.getDirection() > 0);
    }
  }

  /** Letting 9 go before the weapon skill is charged returns to idle, where right walks again. */
  @Test
  public void releasingNineEarlyLeavesThePlayerFree() throws Exception {
    Player p = Play.newGame();
    // 57 is key 9, held until charging shows.
    Canvas.canvas.keyPressed(57);
    for (int i = 0; i < 100 && !Player.charging; i++) Thread.sleep(10);
    assertTrue(Player.charging);
    Canvas.canvas.keyReleased(57);
    for (int i = 0; i < 100 && Player.charging; i++) Thread.sleep(10);
    int x = p.posX;
    Play.key(-4);
    for (int i = 0; i < 100 && p.posX == x; i++) Thread.sleep(10);
    assertTrue("walks", p.posX > x);
  }

  /** Key 7 raises the shield: a hit while it is up takes no HP. */
  @Test
  public void theShieldTakesNoHp() throws Exception {
    Player p = Play.newGame();
    // 55 is key 7.
    Play.key(55);
    synchronized (Play.game()) {
      assertEquals("shielding", 12, p.action);
      int hp = p.stats[0];
      assertFalse(p.takeDamage(30));
      assertEquals(hp, p.stats[0]);
    }
  }

  /**
   * A new game gives a skill point in each pool of the skills page (key 0), and fire there spends
   * the first tab's on its skill. The level-up gives one more in each (test above).
   */
  @Test
  public void skillPointsComeWithTheLevelAndTheSkillsPageSpendsThem() throws Exception {
    Player p = Play.newGame();
    assertEquals(1, p.vitals[38]);
    assertEquals(1, p.vitals[39]);
    Play.key(48);
    Play.waitScreen(20);
    Play.key(-5);
    for (int i = 0; i < 100 && p.vitals[38] != 0; i++) Thread.sleep(10);
    assertEquals(0, p.vitals[38]);
    assertEquals(1, p.vitals[39]);
    // The point went to the selected skill's data[4].
    assertEquals(1, SkillList.instance.selectedSkill().data[4]);
  }

  /**
   * A sheet record comes whole from a stream that gives a few bytes a read, as a compressed
   * resource does: its PNG (the game's border_mes.png) is drawn as frame 0 (SpriteSheet.load).
   */
  @Test
  public void aSheetLoadsFromAStreamOfShortReads() throws Exception {
    InputStream in = getClass().getResourceAsStream("/border_mes.png");
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // Read a byte at a time so the PNG bytes come whole.
    for (int b; (b = in.read()) >= 0; ) png.write(b);
    Image image = Image.createImage(png.toByteArray(), 0, png.size());
    ByteArrayOutputStream record = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(record));
    out.writeByte(0);                            // frame sizes and sources follow
    out.writeShort(1);
    out.writeShort(image.getWidth());
    out.writeShort(image.getHeight());
    out.writeInt(0);
    out.writeByte(0);                            // no palettes
    out.writeShort(0);
    // PNG length, then its bytes.
    out.writeInt(png.size());
    out.write(png.toByteArray());
    out.close();
    // An Inflater buffer of 16 bytes makes reads return a few bytes, so load must read until each
    // part is whole.
    SpriteSheet sheet = SpriteSheet.load(new DataInputStream(new InflaterInputStream(
        new ByteArrayInputStream(record.toByteArray()), new Inflater(), 16)));
    Image shot = Image.createImage(image.getWidth(), image.getHeight());
    sheet.drawFrame(shot.getGraphics(), 0, 0, 0, 0, 0);
    int[] want = new int[1];
    int[] got = new int[1];
    image.getRGB(want, 0, 1, 0, 0, 1, 1);
    shot.getRGB(got, 0, 1, 0, 0, 1, 1);
    // Top-left pixel, alpha dropped.
    assertEquals(want[0] & 0xFFFFFF, got[0] & 0xFFFFFF);
  }

  /** The player's money and the money lying in the level. */
  private static int money() throws InterruptedException {
    synchronized (Play.game()) {
      int n = Game.player.gold;
      // Actors form a list through nextActor, ended by -1.
      for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
        // Kind 8 is a money drop; its moneyReward is what it pays.
        if (Assets.kinds[Game.actors[i].kindId] == 8) n += ((Enemy) Game.actors[i]).moneyReward;
      }
      return n;
    }
  }

  private static int count(int[] pixels, int rgb) {
    int n = 0;
    for (int i = 0; i < pixels.length; i++) {
      if ((pixels[i] & 0xFFFFFF) == rgb) n++;
    }
    return n;
  }
}
