/*
 * Keeps a newest-first history of up to ten string-array entries and copies it to a RecordStore2
 * after each addition. The constructor sizes the store for one count slot plus ten slots per
 * column, then loads the saved entries. add changes the in-memory history and then rewrites every
 * slot through save, and get reads the entries newest first. The store layout is column by column:
 * record 1 holds the count, followed by ten values for each column.
 */
package app;

import java.util.Vector;

public class Account
{
  /**
   * Holds the entries oldest first; after load and after each addEntry its size equals count.
   */
  private Vector history = new Vector();
  private static final int MAX_ENTRIES = 10;
  private int count;
  private int columns;
  private RecordStore2 store;

  public Account(int size, String rms)
  {
    columns = size;
    // Store size is 1 + 10 * columns; with 3 columns that gives 31 records.
    store = new RecordStore2(rms, 1 + MAX_ENTRIES * columns);
    load();
  }

  public void add(String[] values)
  {
    addEntry(values);
    save();
  }

  /**
   * If item equals the latest entry, nothing changes, yet add still rewrites the store. Once the
   * history holds ten entries, the oldest is dropped, so count stays at 10.
   */
  private void addEntry(Object item)
  {
    //skip an entry equal to the most recent one
    if ((history.isEmpty() || !sameEntry(history.elementAt(history.size() - 1), item))) {
      if (count < MAX_ENTRIES)
        count++;

      if (history.size() >= MAX_ENTRIES)
        history.removeElementAt(0);

      history.addElement(item);
    }
  }

  public void clear()
  {
    // Uses the same layout as save, with every entry slot blank and the count written as "0".
    String[] emptyData = new String[1 + MAX_ENTRIES * columns];
    count = 0;
    emptyData[0] = "" + count;

    for (int i = 0; i < MAX_ENTRIES; i++) {
      for (int j = 0; j < columns; j++) {
        emptyData[1 + i + j * MAX_ENTRIES] = "";
      }
    }
    store.saveAll(emptyData);

    // remove all elements in vector
    history.removeAllElements();
    history.setSize(0);
    for (int i = 0; i < MAX_ENTRIES; i++) {
      String[] arr = new String[columns];
      for (int k = 0; k < columns; k++) {
        arr[k] = "";
      }
      history.addElement(arr);
    }

    history.removeAllElements();
    history.setSize(0);
  }

  /**
   * Compares the arrays element by element with equals, over the length of obj1; both are expected
   * to be String[].
   */
  private boolean sameEntry(Object obj1, Object obj2)
  {
    int len = ((String[]) obj1).length;
    for (int i = 0; i < len; i++) {
      if (!((String[]) obj1)[i].equals(((String[]) obj2)[i]))
        return false;
    }
    return true;
  }

  private void load()
  {
    // The count comes from record 1; an empty or unparsable value leaves the history empty.
    if (store.get(1) != "") {
      try {
        count = Integer.parseInt(store.get(1));
      } catch (NumberFormatException e) {
        count = 0;
      }
    } else
      count = 0;

    history.setSize(count);

    for (int i = 0; i < count; i++) {
      String[] arr = new String[columns];
      for (int k = 0; k < columns; k++) {
        // Entry i, column k, is read from record 2 + i + k*10, which is where save's array index 1
        // + i + k*10 is written.
        arr[k] = store.get(2 + i + k * MAX_ENTRIES);
      }
      history.setElementAt(arr, i);
    }
  }

  public String[] get(int i)
  {
    // Index 0 is the newest entry: with count 3, get(0) returns history element 2 and get(2)
    // returns element 0; any i at or above count gives null.
    if (i < count)
      return (String[]) history.elementAt(count - (1 + i));

    return null;
  }

  public int size()
  {
    return count;
  }

  private void save()
  {
    String[] data = new String[1 + MAX_ENTRIES * columns];
    data[0] = "" + count;

    for (int i = 0; i < count; i++) {
      for (int j = 0; j < columns; j++) {
        // Column-major layout: with 2 columns, entry 3 column 1 goes to index 1+3+10 = 14, which
        // becomes record 15.
        data[1 + i + j * MAX_ENTRIES] = ((String[]) history.elementAt(i))[j];
      }
    }

    // Slots from count up to ten are blanked, so every record is written on each save.
    for (int i = count; i < MAX_ENTRIES; i++) {
      for (int j = 0; j < columns; j++) {
        data[1 + i + j * MAX_ENTRIES] = "";
      }
    }
    store.saveAll(data);
  }
}
