package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStoreNotFoundException;

// Keeps one record per named store in the phone's record store
public final class RecordStore {

    /**
     * Deletes the named store. A store that does not exist, or any other failure, is ignored.
     */
    public static void clearRecord(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or creates the named store and writes the bytes as its record 1.
     */
    public static void writeRecord(String name, ByteArrayOutputStream bytes) throws Exception {
        byte[] data = bytes.toByteArray();
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }
}
