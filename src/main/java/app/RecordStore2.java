/*
 * Caches the string values of a fixed number of RMS records, numbered 1 to size. The constructor
 * opens the store, reads every record into the cache (appending blank records for any it cannot
 * read) and closes it. get answers only from the cache, while set and saveAll each reopen the
 * store, re-read it, write, update the cache and close. Empty values are stored as a single space
 * and read back as "".
 */
package app;

import javax.microedition.rms.RecordStore;

public class RecordStore2
{
  private RecordStore recordStore;
  private String storeName;
  private static final String ENCODING = "utf-8";
  private int size;
  /**
   * Element idx-1 holds record idx, converted from UTF-8.
   */
  private String[] cache;

  public RecordStore2(String db, int size)
  {
    this.size = size;
    cache = new String[size];
    storeName = db + "12";

    try {
      recordStore = RecordStore.openRecordStore(storeName, true);
      readRecords();  //pull all rec's to cache
      recordStore.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void addBlankRecord()
  {
    // addRecord appends at the record id that RMS assigns next, which is not necessarily the slot
    // that failed.
    String dataStr = " ";
    try {
      recordStore.addRecord(dataStr.getBytes(ENCODING), 0, dataStr.getBytes(ENCODING).length);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {}
  }

  private void readRecords()
  {
    // Record ids 1..size map to cache slots 0..size-1; any failure reading record i leaves "" in
    // slot i-1.
    for (int i = 1; i <= size; i++)
    {
      try {
        cache[i - 1] = new String(recordStore.getRecord(i), ENCODING);
        //fix blanks
        if (cache[i - 1].equals(" "))
          cache[i - 1] = "";
      } catch (Exception e) {
        //put blanks on cache and in next rec. slot
        cache[i - 1] = "";
        addBlankRecord();
      } finally {}
    }
  }

  public String get(int idx)
  {
    try {
      // idx is 1-based; any index outside 1..size returns "".
      return cache[idx - 1];
    } catch (Exception ex) {}

    return "";
  }

  public void set(String data, int idx)
  {
    try {
      recordStore = RecordStore.openRecordStore(storeName, true);
      // Re-reading first appends any missing records before setRecord writes to them.
      readRecords();
      if (data == null || data.equals(""))
        data = " ";

      recordStore.setRecord(idx, data.getBytes(ENCODING), 0, data.getBytes(ENCODING).length);
      // Cached as readRecords would read it back.
      cache[idx - 1] = data.equals(" ") ? "" : data;
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        recordStore.closeRecordStore();
      } catch (Exception ex) {}
    }
  }

  public void saveAll(String[] data)
  {
    try {
      recordStore = RecordStore.openRecordStore(storeName, true);
      readRecords();
      // data[i] goes to record i+1; null or empty items are replaced by " " inside the caller's
      // array.
      for (int i = 0; i < data.length; i++) {
        if (data[i] == null || data[i].equals(""))
          data[i] = " ";

        recordStore.setRecord(1 + i, data[i].getBytes(ENCODING), 0, data[i].getBytes(ENCODING).length);
        cache[i] = data[i].equals(" ") ? "" : data[i];
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        recordStore.closeRecordStore();
      } catch (Exception ex) {}
    }
  }
}
