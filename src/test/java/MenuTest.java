import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The menu screens: the shop opened from the level with the keys the game reads, then
 * the inventory rules that MenuScreen's screens rest on (Inventory, InventoryItem, Player stats),
 * called directly while the game sits in the menu state, whose frame does nothing without keys.
 */
@RunWith(Emulated.class)
public class MenuTest {

  /** A running level with the new-game kit equipped, parked in the menu (state 20, screen 0). */
  private static Player menu() throws InterruptedException {
    // The MIDlet starts the game on its own thread, so this waits until the canvas exists and the
    // game has left screen 0.
    while (Canvas.canvas == null || Game.screen == 0) {
      Thread.sleep(10);
    }
    // The game outlives a single test, so a level is started only when no player exists yet;
    // otherwise the running one is reused.
    if (Game.player == null) {
      Play.key(-5);
      Play.waitScreen(4);
    }
    // Holding the canvas lock keeps a frame from running while the state and inventory are
    // rebuilt.
    synchronized (Canvas.canvas) {
      MenuScreen.setScreen(0);
      Game.changeState(20);
      Inventory.clearAll();
      // The step makes i run 0, 2, 3, so item type 1 (the Iron Sword the tests add themselves) is
      // never equipped. Each new item is the only stock entry when equipItem(0) runs, so it is the
      // one equipped.
      for (int i = 0; i < 4; i += i == 0 ? 2 : 1) {
        Inventory.addItem(0, i, 1);
        Inventory.equipItem(0);
      }
    }
    return Game.player;
  }

  /**
   * Touches: on the title fire, the bottom-left corner the menu, a row once and
   * twice; in the shop a touch on a drawn row picks that row.
   */
  @Test
  public void touchesStartAGameOpenTheMenuAndARow() throws Exception {
    Play.title();
    touch(180, 180);                                 // the title: fire, a new game
    Play.waitScreen(4);
    touch(10, 350);                                  // bottom-left corner: the left soft key
    Play.waitScreen(20);
    touch(165, 260);                                 // the Bag row: the cursor moves there
    assertEquals(2, MenuScreen.menuCursor);
    assertEquals(0, MenuScreen.screenId);
    touch(165, 260);                                 // a second touch opens it
    assertEquals(3, MenuScreen.screenId);
    MenuScreen.setScreen(0);
    touch(180, 350);                                 // the soft keys' middle, key 0: the shop
    assertEquals(11, MenuScreen.screenId);
    Game.player.gold = 1000;
    int stock = Inventory.stockItems.size();
    // The bounds are x, y, width, height in layout coordinates. Subtracting the layout origin and
    // aiming at the centre turns them into a touch point on the screen.
    short[] row = MenuLayout.getBounds(11, 25);    // where the shop draws its row 2
    int x = row[0] + row[2] / 2 - MenuLayout.originX;
    int y = row[1] + row[3] / 2 - MenuLayout.originY;
    touch(x, y);                                     // the cursor moves to that row,
    touch(x, y);                                     // a second touch opens its amount dialog
    Play.key(-5);                                    // and fire buys one of that row's item
    assertEquals(stock + 1, Inventory.stockItems.size());
    // Shop tab 0, row 2 is the row touched, and the bought item is appended at the old stock size.
    assertEquals(Tables.itemShopIds[0][2], Inventory.getItem(0, stock).typeIndex);
    MenuScreen.setScreen(0);
  }

  /**
   * On the Equip page's list of one weapon a touch on the empty third row leaves the cursor on
   * the weapon, which fire then equips.
   */
  @Test
  public void aTouchOnAnEmptyEquipRowKeepsTheCursor() throws Exception {
    menu();
    synchronized (Canvas.canvas) {
      Inventory.addItem(0, 1, 1);                    // Iron Sword, the only weapon in stock
      MenuScreen.setScreen(2);
    }
    Play.key(-5);                                    // the weapon slot's list
    touch(176, 203);                                 // its third row
    // subRow is private, so it is read through reflection. 0 means the cursor stayed on the weapon
    // row.
    assertEquals(0, field("subRow"));
    Play.key(-5);
    assertEquals(1, Inventory.equipped[0].typeIndex);
    MenuScreen.setScreen(0);
  }

  /**
   * Reads a private static int of MenuScreen. A renamed field fails with NoSuchFieldException.
   */
  private static int field(String name) throws Exception {
    java.lang.reflect.Field field = MenuScreen.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.getInt(null);
  }

  /** Presses the screen at (x, y) and lets go once the frame thread has run a frame past it. */
  private static void touch(int x, int y) {
    Play.game().pointerPressed(x, y);
    // Waits up to 100 x 10 ms for actionCounter to reach 2, so the press is seen before the
    // release. After a second it releases anyway.
    for (int i = 0; i < 100 && Game.actionCounter < 2; i++) Play.sleep(10);
    Canvas.canvas.pointerReleased(x, y);
  }

  @Test
  public void buyInTheShopFromTheLevelAndGoBack() throws Exception {
    Player p = menu();
    synchronized (Canvas.canvas) {
      Game.changeState(4);
    }
    Play.key(-6);                                    // left soft: the menu
    Play.waitScreen(20);
    assertEquals(0, MenuScreen.screenId);
    Play.key(48);                                    // key 0: the shop, tab 0, row 0 = Wood Sword (100)
    assertEquals(11, MenuScreen.screenId);
    int stock = Inventory.stockItems.size();
    p.gold = 150;
    Play.key(-5);                                    // amount dialog
    Play.key(-4);                                    // amount 2
    // 2 x 100 = 200 is more than the 150 held, so the purchase is refused whole, not cut down to
    // one.
    Play.key(-5);                                    // 200 > 150: low gold, nothing bought,
    assertEquals(150, p.gold);
    assertEquals(stock, Inventory.stockItems.size());
    Play.waitScreen(24);                              // and the offer of 4000 gold (point 2) opens;
    Play.key(-7);                                    // its back returns to the shop
    Play.waitScreen(20);
    Play.key(-7);                                    // close the alert
    p.gold = 500;
    Play.key(-5);
    Play.key(-4);
    Play.key(-5);                                    // buy 2
    // 500 - 2 x 100 = 300.
    assertEquals(300, p.gold);
    assertEquals(stock + 2, Inventory.stockItems.size());
    // Equipment does not stack: each of the two bought is its own entry, the second at stock + 1.
    assertEquals(0, Inventory.getItem(0, stock + 1).typeIndex);
    Play.key(-7);
    Play.key(-7);                                    // back to the menu
    assertEquals(0, MenuScreen.screenId);
    Play.key(-7);                                    // back to the level
    Play.waitScreen(4);
  }

  @Test
  public void salePriceIsPriceTimesAmountOverFive() throws Exception {
    menu();
    // Equipment (tier 0) sells at its itemTable price / 5, one entry whatever the amount.
    Inventory.addItem(0, 1, 1);                 // Iron Sword, 300
    int stock = Inventory.stockItems.size();
    // 300 / 5 = 60 whatever the amount asked, and the single entry is removed.
    assertEquals(60, Inventory.sellItem(0, stock - 1, 3));
    assertEquals(stock - 1, Inventory.stockItems.size());
    // Bag items stack and sell at bagTable price * amount / 5; the entry goes at 0.
    Inventory.addItem(1, 1, 2);
    Inventory.addItem(1, 1, 3);                 // Chocolate, 40, stacked to 5
    assertEquals(1, Inventory.bagItems.size());
    // 40 x 3 / 5 = 24. The stack's level holds its count, 5 - 3 = 2.
    assertEquals(24, Inventory.sellItem(1, 0, 3));
    assertEquals(2, Inventory.getItem(1, 0).level);
    // 40 x 2 / 5 = 16. Selling the last of a stack removes the entry.
    assertEquals(16, Inventory.sellItem(1, 0, 2));
    assertEquals(0, Inventory.bagItems.size());
  }

  @Test
  public void equippingSwapsTheSlotAndCapsStat6At100() throws Exception {
    Player p = menu();
    // The player's own AP without equipment, so the check after the swap does not depend on the
    // kit.
    int ap = p.stats[4] - Inventory.statTotals[4];
    p.vitals[6] = 86;
    p.refreshStats();
    assertEquals(94, p.stats[6]);               // 86 + sword 5 + ring 3
    Inventory.addItem(0, 1, 1);                 // Iron Sword: AP 20, CS 8
    InventoryItem old = Inventory.equipped[0];
    Inventory.equipItem(Inventory.stockItems.size() - 1);
    assertEquals(1, Inventory.equipped[0].typeIndex);
    assertTrue(Inventory.stockItems.contains(old));
    assertEquals(20, Inventory.statTotals[4]);
    assertEquals(ap + 20, p.stats[4]);
    // The Iron Sword's CS 8 replaces the sword's 5: 86 + 8 + 3 = 97.
    assertEquals(97, p.stats[6]);
    p.vitals[6] = 95;
    p.refreshStats();
    assertEquals(100, p.stats[6]);              // 95 + 11 stops at 100
    // The player is shared across tests, so vitals[6] is put back to 0.
    p.vitals[6] = 0;
    p.refreshStats();
  }

  @Test
  public void socketsAttachAGemCopyAndDetachIt() throws Exception {
    menu();
    Inventory.addItem(1, 10, 2);                // 2 Fire Stones, AP+5
    InventoryItem gem = Inventory.getItem(1, 0);
    // unequipItem returns the weapon's new stock index.
    int w = Inventory.unequipItem(0);           // as the socket screen does
    InventoryItem weapon = Inventory.getItem(0, w);
    assertFalse(Inventory.replaceEquipped(w, 0, gem));  // locked socket
    assertEquals(2, gem.level);
    weapon.socketUnlocked[0] = true;
    assertTrue(Inventory.replaceEquipped(w, 0, gem));
    assertEquals(1, gem.level);                 // one gem used from the bag
    // The socket holds its own copy, not the bag's entry.
    assertNotSame(gem, weapon.sockets[0]);
    // The weapon's own AP 10 plus the gem's 5.
    assertEquals(15, weapon.statBonuses[4]);
    assertFalse(Inventory.replaceEquipped(w, 0, gem));  // socket already filled
    assertEquals(1, gem.level);
    Inventory.equipItem(w);
    assertEquals(15, Inventory.statTotals[4]);
    assertTrue(weapon.detachSocket(0));
    assertNull(weapon.sockets[0]);
    // Detaching takes the gem's 5 back off.
    assertEquals(10, weapon.statBonuses[4]);
    assertFalse(weapon.detachSocket(0));
  }

  /** The socket 1 gem bought in the shop fills socket 1 by the socket screen's keys. */
  @Test
  public void aBoughtGemFillsItsSocket() throws Exception {
    Player p = menu();
    InventoryItem weapon = Inventory.equipped[0];
    weapon.socketUnlocked[1] = true;
    int def = p.stats[5];
    p.gold = 100;
    Play.key(48);                                    // the shop
    Play.key(-4);                                    // items tab
    // Eleven downs move from row 0 to row 11.
    for (int i = 0; i < 11; i++) {
      Play.key(-2);                                  // row 11: Guard Stone, socket 1, DEF+5
    }
    Play.key(-5);
    Play.key(-5);                                    // buy 1
    // 100 - 100 = 0, so the Guard Stone costs exactly the 100 given.
    assertEquals(0, p.gold);
    assertEquals(0, Inventory.showList(0));          // not among the usable items
    Play.key(-7);
    Play.key(-7);                                    // back to the menu
    synchronized (Canvas.canvas) {
      MenuScreen.setScreen(4);                       // the sockets
    }
    Play.key(-5);                                    // the weapon
    Play.key(-1);
    Play.key(-2);                                    // socket 1
    Play.key(-5);                                    // the gems of socket 1
    Play.key(-5);                                    // Guard Stone
    assertEquals(52, weapon.sockets[1].typeIndex);
    assertEquals(0, Inventory.bagItems.size());
    Play.key(-7);
    Play.key(-7);
    Play.key(-7);                                    // back to the menu, the weapon equipped
    assertEquals(0, MenuScreen.screenId);
    assertEquals(def + 5, p.stats[5]);
  }

  @Test
  public void weaponLevelsUpEveryLevelTimesTenPointsUpTo10() throws Exception {
    Player p = menu();
    InventoryItem arms = Inventory.equipped[0];
    int ap = p.stats[4];
    // Level 1 needs level x 10 = 10 points, so 9 leave it short by one.
    for (int i = 0; i < 9; i++) {
      arms.addExperience(1);
    }
    assertEquals(1, arms.upgradeLevel);
    assertEquals(9, arms.experience);
    synchronized (Canvas.canvas) {
      // The level state (4) is set so the point that completes the level opens the level-up page.
      Game.changeState(4);                      // the last point comes in the level
      arms.addExperience(1);
    }
    assertEquals("the page is shown", 20, Game.screen);
    assertEquals(2, arms.upgradeLevel);
    assertEquals(0, arms.experience);
    // Level 2 adds 5 to the weapon's AP bonus of 10.
    assertEquals(15, arms.statBonuses[4]);
    assertEquals(ap + 5, p.stats[4]);
    assertEquals(22, MenuScreen.screenId);      // the arms level-up screen
    assertFalse(arms.socketUnlocked[3]);
    // From level 2 at 0 points the levels need 20, 30, ..., 90, which is 440 points, to reach 10.
    for (int i = 0; i < 440; i++) {             // 20 + 30 + ... + 90
      arms.addExperience(1);
    }
    assertEquals(10, arms.upgradeLevel);
    assertTrue(arms.socketUnlocked[3]);
    // At level 10 further points are dropped and experience stays 0.
    arms.addExperience(1);
    assertEquals(10, arms.upgradeLevel);
    assertEquals(0, arms.experience);
    // Leaves the menu on screen 0 for the next test.
    MenuScreen.setScreen(0);
  }

  @Test
  public void usingAnItemHealsOnceAndRefusesWhatItCannotUse() throws Exception {
    Player p = menu();
    Inventory.addItem(1, 0, 2);                 // 2 Candy, HP+30
    Inventory.addItem(1, 6, 1);                 // Red Crystal: pet food only
    Inventory.addItem(1, 3, 1);                 // Garlic, MP+20
    // 40 below max, so one Candy (+30) leaves it 10 short and the second reaches the cap.
    p.stats[0] = p.stats[1] - 40;
    Inventory.useItem(0);
    assertEquals(p.stats[1] - 10, p.stats[0]);
    assertEquals(1, Inventory.getItem(1, 0).level);
    Inventory.useItem(0);
    assertEquals(p.stats[1], p.stats[0]);       // capped at max HP
    assertEquals(2, Inventory.bagItems.size()); // the last Candy is gone
    // After the Candy went, the Red Crystal is at index 0, and the Garlic at 1.
    Inventory.useItem(0);                       // pet food is refused
    assertEquals(6, Inventory.getItem(1, 0).typeIndex);
    p.stats[2] = p.stats[3];
    Inventory.useItem(1);                       // full MP: Garlic is kept
    assertEquals(2, Inventory.bagItems.size());
    // The new Candy is appended at index 2.
    Inventory.addItem(1, 0, 1);
    Inventory.useItem(2);                       // full HP: Candy is kept
    assertEquals(3, Inventory.bagItems.size());
  }
}
