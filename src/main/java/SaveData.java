/*
 * Reads the first record of the record store named by recordStoreName and copies its fields into
 * gameSms. Byte 0 equal to 0 sets isOfficeVersion, byte 1 is activeTime, and bytes 2 to 5 hold
 * gameScore as a big-endian int.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {

    public static String recordStoreName = "XJOYS";

    public static boolean loadSave() {
        byte abyte0[];
        // With no readable record the gameSms fields keep their values and the current
        // isOfficeVersion is returned.
        if ((abyte0 = readRecord(recordStoreName)) != null) {
            gameSms.isOfficeVersion = abyte0[0] == 0;
            gameSms.activeTime = abyte0[1];
            gameSms.gameScore = readInt(abyte0, 2);
        }
        return gameSms.isOfficeVersion;
    }

    private static int readInt(byte abyte0[], int i) {
        // Masking with 0xff stops sign extension; bytes 0, 0, 1, 2 give 258.
        return (abyte0[i] & 0xff) << 24 | (abyte0[i + 1] & 0xff) << 16 | (abyte0[i + 2] & 0xff) << 8 | abyte0[i + 3] & 0xff;
    }

    private static byte[] readRecord(String s) {
        RecordStore recordstore = null;
        try {
            // Opening with false never creates the store; a missing store throws a
            // RecordStoreException, which leads to null.
            if ((recordstore = RecordStore.openRecordStore(s, false)) != null && recordstore.getNumRecords() >= 1) {
                return recordstore.getRecord(1);
            }
            Object obj = null;
        } catch (RecordStoreException recordstoreexception) {
            Object obj1 = null;
        } finally {
            if (recordstore != null)
                try {
                    recordstore.closeRecordStore();
                } catch (RecordStoreNotOpenException recordstorenotopenexception) {
                } catch (RecordStoreException recordstoreexception1) { }
        }
        return null;
    }
}
