/*
 * Checks how the configuration, medicine and inbox syncs treat server answers, with no server
 * running. An error entry or a body that is not an array gives null and leaves the sync's time
 * stamp unchanged. An inactive item gives a non-null result and stores nothing, but the stamp
 * still moves to the time passed in. For active medicines, a null entry in the document list is
 * dropped, and a blank audio value keeps the medicine out of getMedicinesWithAudio.
 */
package com.pelletix.pfizermedsredesign.network_layer.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelletix.pfizermedsredesign.AppHost;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.database2.MedicinePdfContentDao;
import com.pelletix.pfizermedsredesign.network_layer.ServiceRequester;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Test
    public void syncsRejectErrorsAndWrongShapesAndSkipInactiveItems() {
        // Points DatabaseManager at this test's Application, so the DAOs read this test's database
        // and not one left by an earlier test.
        AppHost.newProcess();
        InboxSync inbox = new InboxSync();
        inbox.buildIntent(RuntimeEnvironment.getApplication(), "meds", "inbox");
        ServiceRequester[] syncs = {new ConfigurationSync(), new MedicineSync(), inbox};
        // Each stamp key pairs by index with the sync at the same index in syncs, and the inactive
        // answers below follow the same order.
        String[] stamps = {"mLastSyncTimeConfiguration", "mLastSyncTimeMedicine", "mLastSyncTimeInbox"};
        // The configuration answer's second entry has no isActive field; the contactUs check below
        // shows it is skipped as well.
        String[] inactive = {
                "[{\"isActive\": false, \"attributes\": {\"inbox\": true}}, {\"attributes\": {\"contactUs\": true}}]",
                "[{\"isActive\": false, \"attributes\": {\"medicineId\": \"9\", \"medicineName\": \"Nolvex\", \"medicineType\": \"2\"}}]",
                "[{\"isActive\": false, \"createTime\": \"2024-02-01T09:00:00.000Z\", \"lastModifiedTime\": \"2024-02-01T09:00:00.000Z\","
                        + " \"attributes\": {\"messageId\": 9, \"messageHeader\": \"Closed\", \"medicineId\": [\"0\"]}}]"};
        for (int i = 0; i < syncs.length; i++) {
            // Both rejected answers are checked before any accepted one, so the stamp must still
            // read its default of 0.
            assertNull(syncs[i].parseResponse("[{\"error\": \"not authorised\"}]", 1L));
            assertNull(syncs[i].parseResponse("{\"isActive\": true}", 1L));
            assertEquals(0L, PreferenceStore.getPreference(stamps[i], 0L));
            // Time 2 is passed only here, so a stamp of 2 shows this answer, and not a rejected
            // one, set it.
            assertNotNull(syncs[i].parseResponse(inactive[i], 2L));
            assertEquals(2L, PreferenceStore.getPreference(stamps[i], 0L));
        }
        assertEquals(false, PreferenceStore.getPreference("inbox", false));
        assertEquals(false, PreferenceStore.getPreference("contactUs", false));
        assertNull(MasterMedicineDao.findFirstById("9"));
        assertTrue(new InboxMessageDao().selectAll().isEmpty());
    }

    /**
     * The three placeholders are the medicine id, its single audio URL, and text placed before the
     * leaflet in the document array; for example "null, " gives [null, {leaflet}].
     */
    private static final String MEDICINE = "{\"isActive\": true, \"lastModifiedTime\": \"2024-02-01T09:00:00.000Z\", \"attributes\": {\"medicineId\": \"%s\","
            + " \"medicineName\": \"Nolvex\", \"medicineType\": \"2\", \"audioURL\": {\"value\": [\"%s\"]},"
            + " \"document\": [%s{\"contentTitle\": \"Leaflet\", \"contentType\": \"1\", \"contentURL\": \"http://localhost:8089/media/leaflet.pdf\"}]}}";

    @Test
    public void nullDocumentOfAnActiveMedicineIsSkipped() {
        AppHost.newProcess();
        assertNotNull(new MedicineSync().parseResponse("[" + String.format(MEDICINE, "7", " ", "null, ") + "]", 1L));
        // Of the document list [null, leaflet], only the leaflet is stored as a PDF row.
        assertEquals(1, MedicinePdfContentDao.findByMedicineId("7").size());
    }

    @Test
    public void medicinesWithAudioLeaveOutThoseWithout() {
        AppHost.newProcess();
        // Medicine 7 has only a blank audio value, and medicine 8 has a real URL.
        new MedicineSync().parseResponse("[" + String.format(MEDICINE, "7", " ", "") + ", "
                + String.format(MEDICINE, "8", "http://localhost:8089/media/dose.wav", "") + "]", 1L);
        List<MasterMedicine> withAudio = new MasterMedicineDao().getMedicinesWithAudio();
        assertEquals(1, withAudio.size());
        assertEquals("8", withAudio.get(0).getMedicineId());
    }
}
