/**
 * Quest state by quest id: progress 0 not given, 1..98 under way, 99 done but not handed in,
 * 100 handed in. The first quest is given at the start.
 */
public class QuestBook {
  /**
   * Both arrays are indexed by quest id, so valid ids run from 0 to 126.
   */
  public static int[] progress = new int[127];
  public static int[] flags = new int[127];

  static {
    progress[0] = 1;
  }
}
