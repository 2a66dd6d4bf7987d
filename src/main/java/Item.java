/**
 * A hero's weapon: data[0] picks the melee, ranged or special weapon table and data[1] its row;
 * data[2] is the hero level it needs and data[3] its equip id (the key in Player.equipsById).
 */
public class Item {
  public short[] data;
  /**
   * This stays all zero here. getBonuses hands out this array itself, so writing into the result
   * changes the item.
   */
  private short[] bonuses = new short[40];

  public static Item create(short table, int row) {
    Item item = new Item();
    // A created weapon needs level 1, and its equip id is its row.
    item.data = new short[]{table, (short) row, 1, (short) row};
    return item;
  }

  public int get(int index) {
    return data[index];
  }

  /** The amounts it adds to each of the hero's base stats. */
  public short[] getBonuses() {
    return bonuses;
  }

  public String getName() {
    // Table 0 is melee, 1 ranged, and any other value special; column 0 of the row is the name.
    String[][] table = data[0] == 0 ? Tables.meleeWeapons : data[0] == 1 ? Tables.rangedWeapons : Tables.specialWeapons;
    return table[data[1]][0];
  }

  /** Weapons go in slot 0. */
  public int getSlot() {
    return 0;
  }
}
