package app;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and writes the records of one record store. Each call opens the store, does its work and
 * closes it again, so nothing is left open between calls. A failure of the store is thrown as a
 * RuntimeException.
 */
public class RecordSlots {

    /**
     * Every call opens the store by this name afresh.
     */
    private String name;

    public RecordSlots(String name) {
        this.name = name;
    }

    /**
     * Creates the store if it does not exist yet.
     */
    public static void createRecordStore(String name) {
        RecordStore rs = open(name, true);
        close(rs);
    }

    /**
     * Returns the data of record id; a record with no data gives an empty array.
     */
    public byte[] read(int id) {
        // The store must already exist. If opening fails, the exception leaves before the try
        // block, so close is never reached with no store to close.
        RecordStore rs = open(name, false);
        try {
            byte[] data = rs.getRecord(id);
            return data == null ? new byte[0] : data;
        } catch (RecordStoreException e) {
            throw new RuntimeException("read of record " + id + " failed: " + e);
        } finally {
            close(rs);
        }
    }

    /**
     * Replaces the data of record id with len bytes of data from off.
     */
    public void write(int id, byte[] data, int off, int len) {
        RecordStore rs = open(name, false);
        try {
            rs.setRecord(id, data, off, len);
        } catch (RecordStoreException e) {
            throw new RuntimeException("write of record " + id + " failed: " + e);
        } finally {
            close(rs);
        }
    }

    /**
     * Adds a new record; the store gives ids 1, 2, 3, ... in the order records are added.
     */
    public void write(byte[] data, int off, int len) {
        RecordStore rs = open(name, false);
        try {
            // The new record's id returned by addRecord is discarded; callers rely on the order of
            // adds to know ids.
            rs.addRecord(data, off, len);
        } catch (RecordStoreException e) {
            throw new RuntimeException("adding a record failed: " + e);
        } finally {
            close(rs);
        }
    }

    private static RecordStore open(String name, boolean create) {
        try {
            return RecordStore.openRecordStore(name, create);
        } catch (RecordStoreException e) {
            throw new RuntimeException("cannot open record store " + name + ": " + e);
        }
    }

    private static void close(RecordStore rs) {
        try {
            // A close failure thrown here, from inside a caller's finally, replaces any exception
            // the try block was already throwing.
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new RuntimeException("cannot close record store: " + e);
        }
    }
}
