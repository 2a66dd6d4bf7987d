/**
 * Names, stats and info of the items, by typeIndex. Equipment (tier 0): names {name, description,
 * frame group digit}, info column 0 the icon frame, 3 is 0 for arms, 8 the colour (0..2), stats
 * the first 12 bonuses. Bag items (other tiers): names {name, description}, info column 0 the icon
 * frame. Bag items 11..50 are the 40 gems the achievements count; 10 and 52..54 are the socket
 * gems of sockets 0..3.
 */
public class ItemData {
  public static String[][] equipNames = {
    {"Wood Sword", "A light sword", "0"},
    {"Iron Sword", "A heavy sword", "1"},
    {"Leather Armor", "Max HP+50 DEF+5", "2"},
    {"Silver Ring", "Max MP+20 CS+3", "2"},
    {"Chain Armor", "Max HP+100 DEF+10", "3"},
  };
  public static short[][] equipInfo = {
    {32, 0, 0, 0, 0, 0, 0, 0, 0},
    {33, 0, 0, 0, 0, 0, 0, 0, 1},
    {34, 0, 0, 1, 0, 0, 0, 0, 0},
    {35, 0, 0, 1, 0, 0, 0, 0, 2},
    {34, 0, 0, 1, 0, 0, 0, 0, 1},
  };
  /**
   * The column order, as the descriptions show: 0 HP, 1 Max HP, 2 MP, 3 Max MP, 4 AP, 5 DEF, 6 CS.
   */
  public static int[][] equipStats = {
    {0, 0, 0, 0, 10, 0, 5, 0, 0, 0, 0, 0},
    {0, 0, 0, 0, 20, 0, 8, 0, 0, 0, 0, 0},
    {0, 50, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
    {0, 0, 0, 20, 0, 0, 3, 0, 0, 0, 0, 0},
    {0, 100, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0},
  };
  public static String[][] gemNames = new String[64][];
  public static int[][] gemInfo = new int[64][];
  public static int[][] gemStats = new int[64][];

  static {
    String[][] named = {
      {"Candy", "HP+30"}, {"Chocolate", "HP+60"}, {"Fried rice", "HP+100"},
      {"Garlic", "MP+20"}, {"MSoup", "MP+40"}, {"MSundae", "MP+80"},
      {"Red Crystal", "Pet food: HP+5"}, {"Blue Crystal", "Pet food: MP+3"},
      {"Gold Crystal", "Pet food: AP+1"}, {"Silver Crystal", "Pet food: DEF+1"},
      {"Fire Stone", "Socket gem: AP+5"},
    };
    int[][] stats = {
      {30, 0, 0}, {60, 0, 0}, {100, 0, 0}, {0, 0, 20}, {0, 0, 40}, {0, 0, 80},
    };
    for (int i = 0; i < 64; i++) {
      // Icon frames cycle through 36..47: item 13 gets 37.
      gemInfo[i] = new int[]{36 + i % 12};
      gemStats[i] = new int[12];
      // Names 0..10 come from the list, 11..50 become Gem1 stone to Gem40 stone, and 51..63 become
      // Ore1 to Ore13 unless replaced below.
      if (i < named.length) {
        gemNames[i] = named[i];
      } else if (i <= 50) {
        gemNames[i] = new String[]{"Gem" + (i - 10) + " stone", "A gem to collect"};
      } else {
        gemNames[i] = new String[]{"Ore" + (i - 50), "Sells for gold"};
      }
      // Only items 0..5 restore HP (column 0) or MP (column 2); crystals 6..9 keep all-zero stats
      // here.
      if (i < stats.length) {
        gemStats[i][0] = stats[i][0];
        gemStats[i][2] = stats[i][2];
      }
    }
    // The socket gems use column 4 for AP, 5 for DEF, 1 for Max HP and 6 for CS.
    gemStats[10][4] = 5;
    gemNames[52] = new String[]{"Guard Stone", "Socket gem: DEF+5"};
    gemNames[53] = new String[]{"Life Stone", "Socket gem: Max HP+50"};
    gemNames[54] = new String[]{"Keen Stone", "Socket gem: CS+5"};
    gemStats[52][5] = 5;
    gemStats[53][1] = 50;
    gemStats[54][6] = 5;
    // Items 51 and 63 replace the ore names Ore1 and Ore13.
    gemNames[51] = new String[]{"Donkey Key", "Opens a locked door"};
    gemNames[63] = new String[]{"Pet Egg", "Hatches a pet"};
  }
}
