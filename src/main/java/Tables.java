/**
 * Game tables, indexed as their callers do. Equipment (itemTable): column 1 the price, 3 the
 * category. Bag items (bagTable): column 1 the price, 3 is 1 for items that are only viewed, 7 the
 * socket level of a socket gem.
 */
public class Tables {
  public static short[][] itemTable = {
    {0, 100, 0, 0}, {1, 300, 0, 0}, {2, 200, 0, 1}, {3, 200, 0, 4}, {4, 400, 0, 1},
  };
  public static short[][] bagTable = new short[64][8];
  /** Equipment the shop sells. */
  public static int[][] itemShopIds = {{0, 1, 2, 3, 4}};
  /** Bag items the shop sells: the first 40 are the gems tab, the rest the items tab. */
  public static int[][] materialShopIds = new int[1][55];
  /** Skills: column 0 the tab, 1 the level needed, 2 the next skill (-1 at the top), 6 the points to reach it. */
  public static short[][] skillTable = {
    {0, 1, 1, 0, 0, 0, 3}, {0, 5, -1, 0, 0, 0, 5}, {1, 1, 3, 0, 0, 0, 3}, {1, 5, -1, 0, 0, 0, 5},
    {0, 1, -1, 0, 0, 0, 0},
  };
  public static String[][] upgradeTexts = {
    {"Slash", "A quick cut"}, {"Slash II", "A stronger cut"},
    {"Fireball", "Throws fire"}, {"Fireball II", "Throws more fire"},
  };
  /**
   * Only row 4 is a passive; the other rows are skills named in upgradeTexts.
   */
  public static String[][] passiveTexts = {null, null, null, null, {"Tough", "Takes hits better"}};
  /** Heroes: column 0 the suit, 3 and 5 the two items of the set. */
  public static short[][] heroes = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}};
  public static int[][] suits = {{0}, {0}};
  /** Weapons: column 0 the name, 2 the power, multi * 1000 + single. */
  public static String[][] meleeWeapons = {{"sword", "", "1010"}};
  public static String[][] rangedWeapons = {{"pistol", "", "1010"}};
  public static String[][] specialWeapons = {{"bomb", "", "1010"}};
  /** Enemy stat curves: for stats 0 (HP), 4 (attack) and 5 (defence), cubic coefficients times 100. */
  public static int[][][] statTable = {
    {{0, 0, 500, 2000}, null, null, null, {0, 0, 100, 500}, {0, 0, 50, 200}},
  };

  static {
    for (int i = 0; i < 64; i++) {
      // Prices: items 0 to 5 cost 20, 40, 60, 20, 40, 60, and all others 100.
      bagTable[i][1] = (short) (i < 6 ? 20 + 20 * (i % 3) : 100);
    }
    bagTable[51][3] = 1;
    // The socket gems of sockets 0..3 are only viewed, never used.
    int[] gems = {10, 52, 53, 54};
    for (int i = 0; i < gems.length; i++) {
      bagTable[gems[i]][3] = 1;
      // Column 7 holds the socket index, e.g. item 52 is socket 1's gem.
      bagTable[gems[i]][7] = (short) i;
    }
    for (int i = 0; i < 40; i++) {
      // The gems tab holds bag items 11 to 50.
      materialShopIds[0][i] = 11 + i;
    }
    int[] items = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 52, 53, 54, 63};
    for (int i = 0; i < items.length; i++) {
      // The items tab has 15 ids that fill slots 40 to 54, the end of the array.
      materialShopIds[0][40 + i] = items[i];
    }
  }
}
