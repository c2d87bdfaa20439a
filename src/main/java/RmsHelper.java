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

    public final void open(String s) throws RecordStoreException {
        store = RecordStore.openRecordStore(s, true);
    }

    public final void close() throws RecordStoreException {
        store.closeRecordStore();
        store = null;
    }

    public final byte[] readBytes(String s) throws RecordStoreException {
        return find(s);
    }

    public final void writeBytes(String s, byte abyte0[]) throws RecordStoreException {
        byte record[];
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(s);
            out.write(abyte0);
            record = bytes.toByteArray();
        } catch (IOException ioexception) {
            throw new RecordStoreException(ioexception.getMessage());
        }
        int id = findId(s);
        if (id > 0)
            store.setRecord(id, record, 0, record.length);
        else
            store.addRecord(record, 0, record.length);
    }

    public final void writeString(String s, String s1) throws RecordStoreException {
        try {
            writeBytes(s, s1.getBytes("UTF-8"));
        } catch (IOException ioexception) {
            throw new RecordStoreException(ioexception.getMessage());
        }
    }

    public static String readString(String s) throws RecordStoreException {
        byte abyte0[] = find(s);
        if (abyte0 == null)
            return null;
        try {
            return new String(abyte0, "UTF-8");
        } catch (IOException ioexception) {
            return null;
        }
    }

    public static int readInt(String s, int i) throws RecordStoreException {
        String s1 = readString(s);
        if (s1 == null)
            return i;
        try {
            return Integer.parseInt(s1);
        } catch (NumberFormatException numberformatexception) {
            return i;
        }
    }

    /** Returns the record id that holds the key, or 0. */
    private static int findId(String s) throws RecordStoreException {
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                if (in.readUTF().equals(s))
                    return id;
            } catch (javax.microedition.rms.InvalidRecordIDException deleted) {
            } catch (IOException ioexception) {
            }
        }
        return 0;
    }

    private static byte[] find(String s) throws RecordStoreException {
        int id = findId(s);
        if (id == 0)
            return null;
        byte record[] = store.getRecord(id);
        int skip = 2 + ((record[0] & 0xff) << 8 | record[1] & 0xff);
        byte value[] = new byte[record.length - skip];
        System.arraycopy(record, skip, value, 0, value.length);
        return value;
    }
}
