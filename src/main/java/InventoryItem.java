/**
 * Holds one equipment item (tier 0) or gem (tiers 1 to 3), with base stats copied by typeIndex
 * from the ItemData tables. Socketed gems add their whole stat array into the holder's statBonuses
 * and subtract it when removed. Experience raises upgradeLevel, and each upgrade adds 5 to
 * statBonuses[4], refreshes the player and plays the level-up effect. At level 10 the fourth
 * socket unlocks.
 */
public final class InventoryItem {
  public int tier = 0;
  public int typeIndex = 0;
  public int classId = 0;
  public int level = 0;
  /**
   * This array has 14 slots, but loadStats fills only the first 12. Slots 12 and 13 change only
   * through socket sums.
   */
  public int[] statBonuses = new int[14];
  public int experience = 0;
  public int upgradeLevel = 1;
  /**
   * Every socket starts locked, and addExperience unlocks socket 3.
   */
  public InventoryItem[] sockets = { null, null, null, null };
  public boolean[] socketUnlocked = { false, false, false, false };

  /**
   * Indexed by equipInfo column 8, so that value must be 0, 1 or 2.
   */
  private static int[] elementColors = { 40512, 7212203, 15879936 };

  public final String getText(int modeIndex) {
    if (tier == 0) {
      String result = ItemData.equipNames[typeIndex][modeIndex];
      // Equipment whose info column 3 is 0 also shows its AP and CS bonuses (stats 4 and 6) in
      // mode 1, except type 32.
      if ((ItemData.equipInfo[typeIndex][3] == 0) && (modeIndex == 1) &&
          (typeIndex != 32)) {
        result = result + " AP+" + statBonuses[4];
        result = result + " CS+" + statBonuses[6];
      }
      return result;
    }
    if ((tier == 1) || (tier == 2) || (tier == 3)) {
      return ItemData.gemNames[typeIndex][modeIndex];
    }
    // Any tier other than 0 to 3 has an empty name.
    return new String("");
  }

  private void loadStats() {
    if (tier == 0) {
      for (int i = 0; i < 12; i++) {
        statBonuses[i] = ItemData.equipStats[typeIndex][i];
      }
      classId = ItemData.equipInfo[typeIndex][0];
      return;
    }
    for (int i = 0; i < 12; i++) {
      statBonuses[i] = ItemData.gemStats[typeIndex][i];
    }
    classId = ItemData.gemInfo[typeIndex][0];
    // A gem whose mode-0 name ends with this character is promoted to tier 2.
    if (getText(0).endsWith("\u77f3")) {
      tier = 2;
    }
  }

  public static final InventoryItem create(int tier, int typeIndex) {
    InventoryItem item = new InventoryItem();
    // Any nonzero tier is stored as 1, and loadStats may then raise it to 2.
    item.tier = (tier == 0 ? 0 : 1);
    item.typeIndex = typeIndex;
    item.loadStats();
    item.level = 1;

    return item;
  }

  public final void addExperience(int xp) {
    if (upgradeLevel >= 10) {
      experience = 0;
      return;
    }
    // Each call adds one point whatever the argument. The threshold is upgradeLevel*10, so level 3
    // needs 30 calls.
    experience += 1;
    if (experience >= upgradeLevel * 10) {
      experience -= upgradeLevel * 10;
      upgradeLevel += 1;

      // The AP values before and after the +5 are stored for the menu screen, and the item totals
      // are recomputed before the player's stats are refreshed.
      MenuScreen.apBefore = statBonuses[4];
      statBonuses[4] += 5;
      MenuScreen.apAfter = statBonuses[4];
      Inventory.recomputeStatTotals();

      Game.player.refreshStats();
      Actor.spawnActor(Game.player.getParam(16399), Game.player.posX, Game.player.posY - 12288,
                  false)
          .setState(18);
      Settings.play(20, 150);
      Game.changeState(20);
      MenuScreen.setScreen(22);
    }
    // Only the call that reaches level 10 gets here, because later calls return early at the top.
    if (upgradeLevel >= 10) {
      Game.player.showMessage(0, "weapon level 10,unlock meta sockets", (byte)0);
      socketUnlocked[3] = true;
    }
  }

  public final boolean attachSocket(int socketIndex, InventoryItem gem) {
    if (!socketUnlocked[socketIndex]) {
      return false;
    }
    if (sockets[socketIndex] != null) {
      return false;
    }
    // A fresh gem of the same type is stored instead of the passed object, and its stats are added
    // into this item's.
    sockets[socketIndex] = create(1, gem.typeIndex);
    sockets[socketIndex].loadStats();
    for (int i = 0; i < 14; i++) {
      statBonuses[i] += sockets[socketIndex].statBonuses[i];
    }
    return true;
  }

  public final boolean detachSocket(int socketIndex) {
    if (!socketUnlocked[socketIndex]) {
      return false;
    }
    if (sockets[socketIndex] == null) {
      return false;
    }
    // Subtracting the socket's stats undoes the attach exactly, as long as those stats have not
    // changed since.
    for (int i = 0; i < 14; i++) {
      statBonuses[i] -= sockets[socketIndex].statBonuses[i];
    }
    sockets[socketIndex] = null;
    return true;
  }

  public final int getColor() {
    short colorType = ItemData.equipInfo[typeIndex][8];
    return elementColors[colorType];
  }
}
