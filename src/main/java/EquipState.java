/**
 * The weapon and item set of the hero not in play; Player.switchWeaponSet swaps them in.
 */
public class EquipState {
  /**
   * Both entries start null until a set is stored.
   */
  public static Item[] spareItems = new Item[2];
  /** Equip id of the spare weapon, -1 for none. */
  public static short spareWeapon = -1;
}
