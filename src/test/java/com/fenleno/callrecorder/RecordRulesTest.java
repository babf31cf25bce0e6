/*
 * Checks CallRecord and Application directly, with no screen involved, on records that writeRecord
 * puts under the app's files directory. It tests which file names loadAllRecorder accepts and how
 * it parses them, and how save() renames a file. It also tests how checkDeleteAfterDays treats a
 * zero and a nonzero day limit.
 */
package com.fenleno.callrecorder;

import com.fenleno.callrecorder.application.Application;
import com.fenleno.callrecorder.model.CallRecord;
import com.fenleno.callrecorder.model.Settings;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the record lists rest on: names, saving and the age sweep.
 */
public class RecordRulesTest extends AppTestCase {

    @Test
    public void onlyNamesOfFiveFieldsWithTheRecordPrefixAreListed() throws Exception {
        File good = writeRecord(1000, "5550100", false, 1, 2000);
        File dir = good.getParentFile();
        // The number holds an underscore, which splits this name into six fields.
        new File(dir, "vdgrecord_1000_555_0100_false_1.amr").createNewFile();
        // Only four fields, because the call type is missing.
        new File(dir, "vdgrecord_1000_5550100_false.amr").createNewFile();
        // Five fields, but without the vdgrecord prefix.
        new File(dir, "other_1000_5550100_false_1.amr").createNewFile();

        // Only the first file is returned, and its name yields start 1000, number 5550100 and call
        // type 1. Its duration of 2000 comes back too, though the name does not carry it.
        ArrayList<CallRecord> records = CallRecord.loadAllRecorder(app.getFilesDir().getPath(), app);
        assertEquals(1, records.size());
        CallRecord record = records.get(0);
        assertEquals(good.getPath(), record.getPath());
        assertEquals("5550100", record.getPhoneNumber());
        assertEquals(1000, record.getStartTime());
        assertEquals(2000, record.getDuration());
        assertEquals(1, record.getCallType());
        // The only listed record has saved flag false, so the saved listing is empty.
        assertEquals(0, CallRecord.loadAllRecorderSaved(app.getFilesDir().getPath(), app).size());
    }

    @Test
    public void savingRenamesTheSavedFlagOnly() throws Exception {
        File file = writeRecord(1000, "5550100", false, 0, 1000);
        CallRecord record = new CallRecord(file.getPath(), app);
        record.save();

        File saved = new File(file.getParent(), "vdgrecord_1000_5550100_true_0.amr");
        assertTrue(saved.exists() && !file.exists());
        // save() also points the record's own path at the renamed file.
        assertEquals(saved.getPath(), record.getPath());
        assertEquals(1, CallRecord.loadAllRecorderSaved(app.getFilesDir().getPath(), app).size());
    }

    @Test
    public void zeroDaysKeepsEveryRecord() throws Exception {
        Settings settings = Settings.getSetting(app);
        // Zero turns the sweep off, so a record stamped 1000 ms after the epoch is kept.
        settings.setDeleteAfterDays(0);
        settings.save(app);
        File old = writeRecord(1000, "5550100", false, 0, 1000);

        ArrayList<CallRecord> records = CallRecord.loadAllRecorder(app.getFilesDir().getPath(), app);
        Application.getInstance(app).checkDeleteAfterDays(records);
        assertEquals(1, records.size());
        assertTrue(old.exists());

        settings.setDeleteAfterDays(1);
        settings.save(app);
        // With a one-day limit the same record is deleted from disk and removed in place from the
        // list passed in.
        Application.getInstance(app).checkDeleteAfterDays(records);
        assertEquals(0, records.size());
        assertFalse(old.exists());
    }
}
