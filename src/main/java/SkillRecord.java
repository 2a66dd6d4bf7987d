/**
 * A skill on the skills page: data[0] its kind (0 stats, 1 passive, 2 skill that levels up),
 * data[1] its row in Tables.skillTable, data[2] the hero level it needs, data[4] the points put
 * into it.
 */
public class SkillRecord {
  public short[] data = new short[5];
  /** Stat bonuses of a kind 0 record. */
  public int[] bonuses = new int[14];

  public static SkillRecord create(short kind, int id) {
    SkillRecord record = new SkillRecord();
    record.data[0] = kind;
    record.data[1] = (short) id;
    // The level needed is copied once from skillTable column 1.
    record.data[2] = Tables.skillTable[id][1];
    return record;
  }

  public String getName() {
    // Only kind 1 takes its name from passiveTexts; both tables use the same skillTable row index.
    return (data[0] == 1 ? Tables.passiveTexts : Tables.upgradeTexts)[data[1]][0];
  }

  public int valueAt(int index) {
    return data[index];
  }
}
