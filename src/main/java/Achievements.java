/**
 * Counts for the achievements page: explored zones and secret rooms (Minimap), and the different
 * gems and arms collected (Inventory).
 */
public class Achievements {
  public static int zonesExplored;
  public static int backroomsExplored;
  public static int gemsCollected;
  public static int armsCollected;
  public static String[] rowLabels = {"Map ", "Secret rooms ", "Gems ", "Arms "};
  public static String[] detailPrefixes = {"Explored ", "Found ", "Collected ", "Collected "};
  public static String[] detailSuffixes = {"of the map", "of the secret rooms", "of the 40 gems", "of the 14 arms"};
  private static boolean[] gems = new boolean[40];
  private static boolean[] arms = new boolean[14];

  /** Each of the 40 gems counts once. */
  public static void onGemCollected(int gem) {
    // gem must lie in 0..39, or the array access throws before anything is counted. A gem
    // collected again changes nothing.
    if (!gems[gem]) {
      gems[gem] = true;
      gemsCollected++;
    }
  }

  /** Each of the 14 arms counts once. */
  public static void onArmCollected(int arm) {
    // arm must lie in 0..13. An arm collected again leaves armsCollected as it was.
    if (!arms[arm]) {
      arms[arm] = true;
      armsCollected++;
    }
  }
}
