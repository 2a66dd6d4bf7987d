/*
 * Reads quest records from a binary stream into the static definitions table, placing each one at
 * the slot byte it carries. A record holds a category, four UTF strings and four optional min/max
 * pairs. A pair that is absent keeps its min at -32768, which marks it as unset. Reading a slot
 * again replaces the earlier quest.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Quest {
  public static Quest[] definitions = new Quest[127];
  public short typeId;
  public byte category = -1;
  public String displayName;
  public String subtitle;
  public String tooltip;
  public String iconPath;
  public short minStatA = -32768;
  public short maxStatA;
  public short minStatB = -32768;
  public short maxStatB;

  public short minStatC = -32768;
  public short maxStatC;

  public short minStatD = -32768;
  public short maxStatD;

  public static final void loadDefinitions(DataInputStream stream) throws IOException {
    short count = stream.readShort();
    for (int i = 0; i < count; i++) {
      // slotId is a signed byte, so it must be between 0 and 126 to fit the 127-entry table.
      byte slotId = stream.readByte();
      byte category = stream.readByte();

      Quest quest;
      (quest = definitions[slotId] = new Quest()).category = category;

      quest.displayName = stream.readUTF();
      quest.subtitle = stream.readUTF();
      quest.tooltip = stream.readUTF();
      quest.iconPath = stream.readUTF();

      // Each pair starts with a flag byte, and 1 means the pair follows. Pairs A and B carry one
      // extra byte between min and max, which is read and dropped; pairs C and D have none.
      if (stream.readByte() == 1) {
        quest.minStatA = stream.readShort();
        stream.readByte();
        quest.maxStatA = stream.readShort();
      }
      if (stream.readByte() == 1) {
        quest.minStatB = stream.readShort();
        stream.readByte();
        quest.maxStatB = stream.readShort();
      }
      if (stream.readByte() == 1) {
        quest.minStatC = stream.readShort();
        quest.maxStatC = stream.readShort();
      }
      if (stream.readByte() == 1) {
        quest.minStatD = stream.readShort();
        quest.maxStatD = stream.readShort();
      }
    }
  }
}
