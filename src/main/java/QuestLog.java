/**
 * The quests under way, for the quest list.
 */
public class QuestLog {
  /** Ids of the defined quests that are given and not handed in. */
  public static int[] activeQuestIds() {
    int count = 0;
    // ids is sized by the definition count, so QuestBook.progress must be at least that long.
    int[] ids = new int[Quest.definitions.length];
    for (int i = 0; i < ids.length; i++) {
      if (Quest.definitions[i] != null && QuestBook.progress[i] > 0 && QuestBook.progress[i] < 100) {
        ids[count++] = i;
      }
    }
    // The trimmed copy is empty when no quest is active.
    int[] active = new int[count];
    System.arraycopy(ids, 0, active, 0, count);
    return active;
  }
}
