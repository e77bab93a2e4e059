/*
 * Turns int arrays and strings into bytes with DataOutputStream and hands them to
 * RecordStore.writeRecord. Reading opens the store without creating it and wraps record 1 in a
 * DataInputStream, so a value is read back with the same calls that wrote it. getInstance creates
 * one shared instance the first time it is called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Keeps small values in the record store, one store per key with the value in record 1. A missing
 * key reads back as null; failures are only printed.
 */
public final class ScoreStore {

    private static ScoreStore instance;

    public static ScoreStore getInstance() {
        if (instance == null) {
            instance = new ScoreStore();
        }
        return instance;
    }

    public void saveInts(String key, int[] values) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The length goes first so loadInts knows how many ints follow; for example, {3, 7} is
            // stored as 2, 3, 7 in twelve bytes.
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            RecordStore.writeRecord(key, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int[] loadInts(String key) {
        try {
            DataInputStream in = load(key);
            if (in == null) {
                return null;
            }
            // Takes the length prefix written by saveInts and sizes the array from it.
            int[] values = new int[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveString(String key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // writeUTF puts a two-byte length before the text, and readUTF in loadString relies on
            // it.
            new DataOutputStream(bytes).writeUTF(value);
            RecordStore.writeRecord(key, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String loadString(String key) {
        try {
            DataInputStream in = load(key);
            return in == null ? null : in.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private DataInputStream load(String key) throws Exception {
        javax.microedition.rms.RecordStore store;
        try {
            // With false, opening never creates a store, so reading an absent key leaves no empty
            // store behind.
            store = javax.microedition.rms.RecordStore.openRecordStore(key, false);
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            return null;
        }
        try {
            if (store.getNumRecords() == 0) {
                return null;
            }
            // getRecord returns the record as its own byte array, so the stream can still be read
            // after the finally block closes the store.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }
}
