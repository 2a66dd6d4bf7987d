import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The objects of a level (Enemy, Boss, Chaser) made from the records of
 * /data/obj0.bin. The first test plays the game started by the Canvas MIDlet with its keys; the
 * rule tests start a new game the same way, then call the actors while holding the Game's lock,
 * so that no frame runs meanwhile. Records used: 1 shot, 6 money, 9 drop, 12 chest, 13 key item,
 * 15 key door at x 700, 17 menu at x 1000 (region 1), 2 and 4 orbs, 34 walker at x 2320 (kind 100),
 * 40 dive boss (120) at x 2640; camera regions 10 (x 0..1199), 45 (1200..1919, boss 301),
 * 11 (1920..2399, boss 125), 46 (2400..2879, boss 120), 47 (2880..3359), 48 (3360..3839).
 */
@RunWith(Emulated.class)
public class ObjectsTest {

  /** Puts a at pixel (x, y), at rest; the camera follows the player at once, as a frame does. */
  private static void put(Actor a, int x, int y) {
    // Actor positions are 8.8 fixed point, hence << 8.
    a.posX = x << 8;
    a.posY = y << 8;
    a.velX = a.velY = 0;
    if (a == Game.player) {
      // The camera aims 40 px above the player's feet.
      Camera.setTarget(x, y - 40);
      Camera.update(false);
    }
  }

  /** The live actors whose kind (Assets.kinds) is kind. */
  private static Vector of(int kind) {
    Vector v = new Vector();
    // Live actors form a list through nextActor, which ends at -1.
    for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
      if (Assets.kinds[Game.actors[i].kindId] == kind) v.addElement(Game.actors[i]);
    }
    return v;
  }

  private static Actor first(int kind) {
    Vector v = of(kind);
    return v.isEmpty() ? null : (Actor) v.elementAt(0);
  }

  /** Width of the boss bar that ScreenEffects.drawEffects draws (row 80, colour 0xAF1667). */
  private static int bar() {
    Image image = Image.createImage(360, 360);
    ScreenEffects.drawEffects(image.getGraphics());
    int[] row = new int[360];
    image.getRGB(row, 0, 360, 0, 80, 360, 1);
    int n = 0;
    for (int i = 0; i < 360; i++) {
      // Alpha is masked off so only the RGB is compared.
      if ((row[i] & 0xFFFFFF) == 0xAF1667) n++;
    }
    return n;
  }

  /**
   * New game: the walker (x 2320) is not there until the camera comes near it. Carried next to it,
   * the player is hurt by its power, fire kills it (experience for the kill), it leaves money worth
   * 3 x its param (10) and two orbs; walking left picks the money up into the player's money, and
   * the orbs fly to the player: experience and a point of weapon experience (Inventory). A new
   * game then starts with the camera at the level's start again.
   */
  @Test
  public void walkerHurtsThePlayerDiesAndItsDropsArePickedUp() throws Exception {
    Player p = Play.newGame();
    assertNull(Actor.findActor(34));
    int hp = p.stats[0];
    synchronized (Play.game()) {
      put(p, 2360, 336);
      p.setDirection(-1);
    }
    Actor w = null;
    // The walker is spawned by a frame once the camera nears it, so this waits up to a second.
    for (int i = 0; i < 100 && (w = Actor.findActor(34)) == null; i++) Thread.sleep(10);
    assertNotNull("spawned as the camera came near", w);
    int power = w.vitals[4];
    for (int i = 0; i < 300 && p.stats[0] == hp; i++) Thread.sleep(10);
    assertEquals("hurt by the walker", hp - power, p.stats[0]);

    int exp = p.stats[35];
    int weaponExp = Inventory.equipped[0].experience;
    // Up to 40 fire presses, each waiting up to a second for the strike to end or the walker to
    // die.
    for (int i = 0; i < 40 && Actor.findActor(34) != null; i++) {
      Play.key(-5);
      for (int j = 0; j < 100 && p.action != 0 && Actor.findActor(34) != null; j++) Thread.sleep(10);
    }
    assertNull("killed and gone", Actor.findActor(34));
    // 25 / 10 + 1 = 3 in integer division.
    assertEquals("kill", exp + 25 / 10 + 1, p.stats[35]);
    Play.idle(p);
    assertEquals("the hits' push back is over", 0, p.action);
    Enemy coin = (Enemy) first(8);
    assertNotNull("money dropped", coin);
    // 3 x the param 10.
    assertEquals(30, coin.moneyReward);

    Canvas.canvas.keyPressed(-3);
    for (int i = 0; i < 300 && p.gold == 0; i++) Thread.sleep(10);
    Canvas.canvas.keyReleased(-3);
    // statTotals[10] raises picked-up money by that many percent. At 10, 30 becomes 33.
    assertEquals("money picked up", 30 * (100 + Inventory.statTotals[10]) / 100, p.gold);
    for (int i = 0; i < 300 && !of(211).isEmpty(); i++) Thread.sleep(10);
    assertTrue("orbs picked up", of(211).isEmpty());
    assertEquals(exp + 25 / 10 + 1 + 1, p.stats[35]);
    assertEquals(weaponExp + 1, Inventory.equipped[0].experience);
    Play.newGame();
    assertEquals("a new game shows the level's start", 0, Camera.camX);
  }

  /**
   * An enemy's strike spawns the record of its hit frame's code at its attack box: a drop that
   * hurts the player by the striker's power and never the striker. The player's shot (record 1,
   * kind 4) flies at its speed param and hurts an enemy by its power less half the defence, never
   * the player. A spike hurts the player by its param while its second animation plays.
   */
  @Test
  public void attacksHurtTheOtherSideOnly() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      put(p, 600, 336);
      // 40 px left of the player, so the strike's drop lands on the player and not on the striker.
      Boss w = (Boss) Actor.spawnActor(34, 560 << 8, 336 << 8, false);
      w.setState(3);
      w.setAnimation(8);
      for (int i = 0; i < 8 && first(126) == null; i++) w.update();
      Enemy drop = (Enemy) first(126);
      assertNotNull(drop);
      assertEquals(w.vitals[4], drop.vitals[4]);
      // Six more steps let the drop pass the striker, whose HP must stay full.
      for (int i = 0; i < 6; i++) w.update();
      assertEquals("not hurt by its own strike", w.vitals[1], w.vitals[0]);
      int hp = p.stats[0];
      p.moveTo(drop);
      drop.update();
      assertEquals(hp - w.vitals[4], p.stats[0]);

      hp = p.stats[0];
      // Clears the invincibility left by the last hit, so the next one counts.
      p.invincibleTicks = 0;
      put(p, 600, 336);
      put(w, 640, 336);
      Effects.spawnEffect(p.posX, p.posY - (20 << 8), 1, 1, 10);
      Enemy shot = (Enemy) first(4);
      // 6 px per tick in 8.8 fixed point.
      assertEquals(6 << 8, shot.velX);
      for (int i = 0; i < 12 && w.vitals[0] == w.vitals[1]; i++) shot.update();
      assertEquals(hp, p.stats[0]);
      // The shot's power 10 less half the walker's defence.
      assertEquals(w.vitals[1] - (10 - w.vitals[5] / 2), w.vitals[0]);
      // The walker at x 640 is reached on the third step: 600 + 18 = 618.
      assertEquals("third step of 6 px", 600 + 6 * 3, shot.posX >> 8);

      Actor spike = Actor.spawnActor(33, 590 << 8, 336 << 8, false);
      p.invincibleTicks = 0;
      hp = p.stats[0];
      for (int i = 0; i < 12 && p.stats[0] == hp; i++) spike.update();
      assertEquals(1, spike.animId);
      assertEquals(hp - 8, p.stats[0]);
    }
  }

  /**
   * A killed walker plays its death, then leaves money worth 3 x its param (10) and the player's two
   * orb records (one of weapon experience, sub-kind 19). A hit chest leaves its money (50) and its
   * item (bag item 12, drawn with the gem's frame). An item drop touching the player goes into the
   * bag; one left lying goes after 300 ticks, unless the level placed it in a region (the key). An
   * orb flies to the player only within 100 px, and gives a point of experience, or of weapon
   * experience (sub-kind 19).
   */
  @Test
  public void dropsAndPickups() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      put(p, 300, 336);
      Boss w = (Boss) Actor.spawnActor(34, 420 << 8, 336 << 8, true);
      // HP 0 and the HIT flag start the death.
      w.vitals[0] = 0;
      w.setFlag(Actor.HIT);
      for (int i = 0; i < 10 && first(8) == null; i++) w.update();
      assertEquals(30, ((Enemy) first(8)).moneyReward);
      assertTrue(of(100).isEmpty());
      Vector orbs = of(211);
      assertEquals(19, ((Actor) orbs.elementAt(0)).subKind + ((Actor) orbs.elementAt(1)).subKind);
      // Removes the walker's coin so first(8) then finds the chest's.
      first(8).deactivate(false);

      Actor chest = Actor.findActor(12);
      chest.setFlag(Actor.HIT);
      for (int i = 0; i < 10 && Actor.findActor(12) != null; i++) chest.update();
      assertEquals(50, ((Enemy) first(8)).moneyReward);
      Enemy item = (Enemy) first(7);
      assertEquals(12, item.variant);
      assertEquals(ItemData.gemInfo[12][0], item.sprite.actionId);

      // An empty bag puts the picked-up item at index 0.
      Inventory.bagItems.removeAllElements();
      // 6 px above the player's feet, touching the player.
      put(item, 300, 330);
      item.update();
      assertFalse(of(7).contains(item));
      assertEquals(12, Inventory.getItem(1, 0).typeIndex);
      Actor lying = Actor.spawnActor(3, 400 << 8, 336 << 8, false);
      Actor key = Actor.spawnActor(13, 420 << 8, 336 << 8, false);
      // After 300 ticks both still lie. Two more and the unplaced one goes, while the key placed
      // in a region stays.
      for (int i = 0; i < 300; i++) {
        lying.update();
        key.update();
      }
      assertTrue("lies 300 ticks", of(7).contains(lying));
      lying.update();
      lying.update();
      assertFalse(of(7).contains(lying));
      assertTrue(of(7).contains(key));

      int exp = p.stats[35];
      int weaponExp = Inventory.equipped[0].experience;
      Actor orb = (Actor) orbs.elementAt(0);
      put(orb, 440, 300);
      for (int i = 0; i < 5; i++) orb.update();
      // 440 - 300 = 140 px, beyond the 100 px reach.
      assertEquals("too far", 0, orb.state);
      // 80 and 60 px, both within 100 px.
      put(orb, 380, 300);
      Actor orb2 = (Actor) orbs.elementAt(1);
      put(orb2, 360, 300);
      for (int i = 0; i < 30 && of(211).size() > 0; i++) {
        orb.update();
        orb2.update();
      }
      assertTrue(of(211).isEmpty());
      assertEquals(exp + 1, p.stats[35]);
      assertEquals(weaponExp + 1, Inventory.equipped[0].experience);
    }
  }

  /**
   * The dive boss (kind 120) locks the camera region and shows its bar, full at first; under a third
   * of its HP it strikes twice as hard, and the bar shows what is left. In the air it drops shots
   * that carry its power and hurt the player. Killed, it frees the region (the camera follows the
   * player into the first region again), hides the bar and leaves 500 in two coins of 250 and
   * bag item 62.
   */
  @Test
  public void diveBossPhasesBarAndRegionLock() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      Actor[] regions = { Actor.findActor(10), Actor.findActor(46) };
      put(p, 2600, 336);
      // Region 46 takes the camera once the player is in it, moving the left bound to 2400.
      regions[1].update();
      assertEquals(2400, Camera.worldBounds[0]);
      // Placed again so the camera re-follows inside the new bounds.
      put(p, 2600, 336);
      Boss boss = (Boss) Actor.spawnActor(40, 2640 << 8, 336 << 8, true);
      assertEquals(7500, boss.vitals[1]);
      assertTrue(Enemy.regionLocked);
      assertEquals(339, bar());

      boss.vitals[0] = 2000;
      // 2000 is under a third of 7500 (2500). Three updates must double the power only once.
      for (int i = 0; i < 3; i++) boss.update();
      assertEquals("doubled once", 200, boss.vitals[4]);
      // 339 x 2000 / 7500 = 90 px.
      assertEquals(339 * 2000 / 7500, bar());

      boss.setState(5);
      boss.setAnimation(10);
      boss.update();
      Enemy shot = (Enemy) first(126);
      assertEquals(200, shot.vitals[4]);
      p.stats[0] = 300;
      p.moveTo(shot);
      shot.update();
      // 300 - 200 = 100.
      assertEquals(100, p.stats[0]);

      p.stats[0] = p.stats[1];
      put(p, 1000, 336);
      // While the boss lives, region 10 cannot take the camera back.
      regions[0].update();
      assertEquals("locked", 2400, Camera.worldBounds[0]);
      boss.vitals[0] = 0;
      boss.setFlag(Actor.HIT);
      for (int i = 0; i < 10 && of(120).size() > 0; i++) boss.update();
      assertFalse(Enemy.regionLocked);
      assertEquals(0, bar());
      Vector coins = of(8);
      assertEquals(2, coins.size());
      assertEquals(250, ((Enemy) coins.elementAt(0)).moneyReward);
      assertEquals(62, ((Enemy) first(7)).variant);
      // With the lock freed, region 10 takes the camera again.
      regions[0].update();
      assertEquals(0, Camera.worldBounds[0]);
    }
  }

  /**
   * Fire next to the key door without a key leaves it shut and offers the door skill (purchase
   * point 4); with the Donkey Key in the bag it opens, the key is used up, the player walks
   * through it, and the door is open when the level makes it again. Fire inside the menu's region
   * opens its menu, down moves the cursor, the right soft key closes it.
   */
  @Test
  public void fireOpensTheKeyDoorAndTheMenu() throws Exception {
    Player p = Play.newGame();
    synchronized (Play.game()) {
      Inventory.bagItems.removeAllElements();
      put(p, 680, 336);
      p.setDirection(1);
    }
    Actor door = null;
    for (int i = 0; i < 100 && (door = Actor.findActor(15)) == null; i++) Thread.sleep(10);
    Play.key(-5);
    Play.waitScreen(24);
    assertEquals(4, SmsPaymentManager.level);
    assertEquals(0, door.state);
    Play.key(-7);
    Play.waitScreen(4);
    synchronized (Play.game()) {
      Inventory.addItem(1, 51, 1);
      // trim() removes padding around the item's name.
      assertEquals("Donkey Key", Inventory.getItem(1, 0).getText(0).trim());
    }
    Play.key(-5);
    for (int i = 0; i < 100 && door.state == 0; i++) Thread.sleep(10);
    assertEquals(1, door.state);
    assertEquals(0, Inventory.bagItems.size());
    Canvas.canvas.keyPressed(-4);
    // Holds right for up to 250 x 20 ms.
    for (int i = 0; i < 250 && p.posX >> 8 < 730; i++) Thread.sleep(20);
    Canvas.canvas.keyReleased(-4);
    assertTrue("walked through the open door", p.posX >> 8 >= 730);
    synchronized (Play.game()) {
      // The remade door comes open because the used key is remembered.
      door.deactivate(true);
      door = Actor.spawnActor(15, 700 << 8, 336 << 8, false);
      assertEquals(1, door.state);
      assertEquals(2, door.action);
      put(p, 1000, 336);
    }
    Actor menu = null;
    for (int i = 0; i < 100 && (menu = Actor.findActor(17)) == null; i++) Thread.sleep(10);
    assertEquals(3, Enemy.menuSize);
    Play.key(-5);
    for (int i = 0; i < 100 && menu.state == 0; i++) Thread.sleep(10);
    assertEquals("open", 1, menu.state);
    Play.key(-2);
    assertEquals(1, Enemy.menuCursor);
    Play.key(-7);
    for (int i = 0; i < 100 && menu.state == 1; i++) Thread.sleep(10);
    assertEquals(0, menu.state);
    assertEquals(4, Game.screen);
  }

  /**
   * The pet (kind 123) made by the player follows it 20 px behind and 65 px above, facing as it
   * does, from the first step of its chase. Caught up, it stops chasing; with a pet equipped in
   * the Red form, it then heals the player by 5 every 60 ticks.
   */
  @Test
  public void petFollowsAndAppliesTheEquippedPet() throws Exception {
    Player p = Play.newGame();
    Chaser pet = Game.chaser;
    synchronized (Play.game()) {
      put(p, 600, 336);
      p.setDirection(-1);
      // Facing left puts the pet's spot 20 px to the right: 600 + 20 = 620.
      for (int i = 0; i < 10 && pet.state == 0; i++) pet.update();
      pet.update();
      assertEquals(620, pet.posX >> 8);
    }
    for (int i = 0; i < 100 && (pet.posX >> 8) != 620; i++) Thread.sleep(10);
    assertEquals(620, pet.posX >> 8);
    assertEquals(336 - 65, pet.posY >> 8);
    assertEquals(-1, pet.getDirection());
    synchronized (Play.game()) {
      MenuScreen.petStates[0] = 1;
      MenuScreen.petEquipped[0] = true;
      p.stats[0] = 50;
      // One heal of 5 in 60 ticks: 50 becomes 55.
      for (int i = 0; i < 60; i++) pet.update();
      assertEquals(0, pet.state);
      assertEquals(55, p.stats[0]);
      // Unequipped so the pet heals no one in later tests.
      MenuScreen.petEquipped[0] = false;
    }
  }

  /**
   * A new game makes the level afresh: the key door that the last game opened is shut again, and
   * the pickup it collected (record 32, x 2140) is back.
   */
  @Test
  public void aNewGameShutsTheOpenedDoorAndPutsThePickupBack() throws Exception {
    Play.newGame();
    synchronized (Play.game()) {
      // Marks every key used and the pickup taken, as a finished game would.
      for (int i = 0; i < Enemy.keyUsed.length; i++) Enemy.keyUsed[i] = true;
      Enemy.pickupCollected[0] = 1;
      assertEquals("open", 1, Actor.spawnActor(15, 700 << 8, 336 << 8, false).state);
    }
    Player p = Play.newGame();
    synchronized (Play.game()) {
      assertEquals("shut", 0, Actor.spawnActor(15, 700 << 8, 336 << 8, false).state);
      put(p, 2140, 336);
    }
    Actor pickup = null;
    for (int i = 0; i < 100 && (pickup = Actor.findActor(32)) == null; i++) Thread.sleep(10);
    assertNotNull("the pickup is back", pickup);
  }
}
