/*
 * Writes one byte array to a named record store on its own thread, creating the store if needed.
 * PuzzleCanvas.writingRecord is cleared only after the store closes successfully.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

class RecordSaver implements Runnable {
    private final String recordName;
    private final int recordId;
    private final byte[] data;

    RecordSaver(String name, int id, byte[] dat) {
        recordName = name;
        recordId = id;
        data = dat;
    }

    public final void run() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            // A store that already has records is updated at recordId; an empty one gets its first
            // record through addRecord.
            if (rs.getNumRecords() > 0)
                rs.setRecord(recordId, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            PuzzleCanvas.writingRecord = false;
        } catch (Exception e) {
            // A failed write still closes the store it opened.
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }
}
