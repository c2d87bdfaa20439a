/*
 * Stores keyed values in one record store opened by open: writeBytes finds the key by scanning
 * records and replaces or adds the record, and the readers find the record, strip the key and
 * decode the value. The store is static, so open must come before any read or write, and close
 * ends all of them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A key to value store over one record store: each record holds a UTF key followed by the value's bytes.
 */
public final class RmsHelper {

    private static RecordStore store;

    public final void open(String name) throws RecordStoreException {
        // true creates the store when it is missing.
        store = RecordStore.openRecordStore(name, true);
    }

    public final void close() throws RecordStoreException {
        store.closeRecordStore();
        store = null;
    }

    public final byte[] readBytes(String key) throws RecordStoreException {
        return find(key);
    }

    public final void writeBytes(String key, byte value[]) throws RecordStoreException {
        byte record[];
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.write(value);
            // writeUTF puts a two-byte length before the key, which find uses to skip it.
            record = bytes.toByteArray();
        } catch (IOException e) {
            throw new RecordStoreException(e.getMessage());
        }
        int id = findId(key);
        // Record ids start at 1, so 0 from findId means the key is new.
        if (id > 0)
            store.setRecord(id, record, 0, record.length);
        else
            store.addRecord(record, 0, record.length);
    }

    public final void writeString(String key, String value) throws RecordStoreException {
        try {
            writeBytes(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RecordStoreException(e.getMessage());
        }
    }

    public static String readString(String key) throws RecordStoreException {
        byte value[] = find(key);
        if (value == null)
            return null;
        try {
            return new String(value, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static int readInt(String key, int defaultValue) throws RecordStoreException {
        String value = readString(key);
        // A missing key, or text that is not a number, gives the default.
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Returns the record id that holds the key, or 0. */
    private static int findId(String key) throws RecordStoreException {
        // Scans every id below the next one; deleted ids throw InvalidRecordIDException and are
        // skipped, and the first record whose key matches wins.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                if (in.readUTF().equals(key))
                    return id;
            } catch (javax.microedition.rms.InvalidRecordIDException deleted) {
            } catch (IOException e) {
            }
        }
        return 0;
    }

    private static byte[] find(String key) throws RecordStoreException {
        int id = findId(key);
        if (id == 0)
            return null;
        byte record[] = store.getRecord(id);
        // Skips the length prefix and the key bytes: key "lv" is stored as 0, 2, 'l', 'v', so skip
        // is 4 and the value starts there.
        int skip = 2 + ((record[0] & 0xff) << 8 | record[1] & 0xff);
        byte value[] = new byte[record.length - skip];
        System.arraycopy(record, skip, value, 0, value.length);
        return value;
    }
}
