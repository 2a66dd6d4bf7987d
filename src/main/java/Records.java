import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Small saved values, one int per record store. */
public class Records {

  /** Keeps value as record 1 of the record store of that name. */
  public static void save(String name, int value) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeInt(value);
      byte[] dat = bos.toByteArray();
      RecordStore recordStore = RecordStore.openRecordStore(name, true);
      // Record ids start at 1, so the first addRecord creates the record that later saves
      // overwrite through setRecord.
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(dat, 0, dat.length);
      } else {
        recordStore.setRecord(1, dat, 0, dat.length);
      }
      recordStore.closeRecordStore();
    } catch (Exception e) {
      // Failures are only printed, so the caller cannot tell whether the value was kept.
      e.printStackTrace();
    }
  }
}
