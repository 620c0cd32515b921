/*
 * Robolectric tests add the injectable medicine 103 through the add form, then log where a dose
 * was injected on a BodyMap. They then check the injection diary, per-site totals and details
 * screens, and the DosageDao queries behind them. Native graphics mode makes body images decode
 * into real bitmaps, with pixels and image matrices that tapImage and bodyMapHitTest rely on. Some
 * tests write Dosage rows straight to the database to set up the diary and totals without the UI.
 * pick and addInjectable drive the same host from ServedAppTest that the tests use.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.bodymaputils.BodyMap;
import com.pelletix.bodymaputils.ImageCallback;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.BodyPartDao;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AddMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InjectionDiaryActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InjectionSiteDetailsActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InjectionSiteTotalActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.LogInjectionSiteActivity;
import com.pelletix.pfizermedsredesign.ui.BodyMapLabels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Injection sites: logging a dose's site on the body map, the diary, totals and details, and their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InjectionSitesTest extends ServedAppTest {

    /** First run, then the injectable medicine (103) added through the add form as the medicine search opens it. */
    private Activity addInjectable() {
        host.launch();
        host.tap(R.id.btn_intro);
        host.tap(R.id.btn_i_agree);
        // These extras match the ones the form gets from the medicine search: the master record,
        // the Pfizer flag and an empty UserMedicine.
        Activity form = host.start(new Intent(RuntimeEnvironment.getApplication(), AddMedicationActivity.class)
                .putExtra("master_medicine", MasterMedicineDao.findFirstById("103"))
                .putExtra("is_pfizer_medicine", true).putExtra("userMedicine", new UserMedicine()));
        ((EditText) form.findViewById(R.id.medication_dosage)).setText("1");
        ((EditText) form.findViewById(R.id.total_medication_count)).setText("10");
        // Item 0 is chosen in both the frequency and times-per-day lists.
        pick(R.id.select_medication_frequency, 0);
        pick(R.id.how_many_times_per_day, 0);
        host.tap(R.id.select_day_to_start);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.tap(R.id.add_medications);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return host.follow();
    }

    private void pick(int viewId, int item) {
        host.tap(viewId);
        // The choices sit in the ListView dialog_list of the latest dialog, and the shadow clicks
        // by position.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(item);
        host.settle();
    }

    /** Taps the map where the given point of its image shows. */
    private static void tapImage(BodyMap map, float x, float y) {
        float[] p = {x, y};
        // x and y are bitmap pixels. mapPoints turns them into view coordinates, where touch
        // events are delivered.
        map.getImageMatrix().mapPoints(p);
        // A down and an up at the same spot form the tap the map receives.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    private static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    @Test
    public void logInjectionSite() throws Exception {
        addInjectable();
        Activity log = host.tap(R.id.btn_med_take);
        assertTrue(log instanceof LogInjectionSiteActivity);
        BodyMap front = log.findViewById(R.id.map_surface_front);
        assertTrue(front.isShown() && front.getImageBitmap() != null);
        assertEquals(View.GONE, log.findViewById(R.id.map_surface_left_back).getVisibility());

        // Saving with no part chosen must show the select-a-part alert and leave the screen open.
        shadowOf(log).clickMenuItem(R.id.menu_save);
        host.settle();
        assertEquals(text(R.string.log_injection_please_select_a_body_part),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(log.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tapImage(front, 107, 126);                     // the chest: not a part this medicine allows
        // A tap on a part that medicine 103 does not allow selects nothing.
        assertNull(front.getSelectedArea());
        tapImage(front, 101, 262);                     // the right thigh
        // Area 9, the right thigh, is one of the part ids allowed for medicine 103.
        assertEquals(9, front.getSelectedArea().getId());
        assertEquals(text(R.string.bodymap_right_thigh), front.getLastLabel(9).getName());
        host.screenshot("target/body-map.png");

        shadowOf(log).clickMenuItem(R.id.menu_save);
        // The request is kept because receiveResult gives the same request and result to the
        // screen that opened the log. That screen then stores a taken time and part 9 on the dose
        // named by dosage_id_key.
        Intent request = log.getIntent();
        Intent result = shadowOf(log).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
        assertEquals("9", ((Dosage) result.getParcelableExtra("log_injection_result")).getBodyPartId());
        shadowOf(host.follow()).receiveResult(request, Activity.RESULT_OK, result);
        host.settle();
        // -1 is only the fallback if the extra is missing.
        Dosage dose = DosageDao.getDosageById(request.getIntExtra("dosage_id_key", -1));
        assertNotEquals(0, dose.getTakenTime());
        assertEquals("9", dose.getBodyPartId());

        // a later screen whose dose does not load has no part chosen: Save still asks for one
        Activity again = host.start(new Intent(RuntimeEnvironment.getApplication(), LogInjectionSiteActivity.class));
        shadowOf(again).clickMenuItem(R.id.menu_save);
        assertFalse(again.isFinishing());
    }

    @Test
    public void injectionDiaryTotalsAndDetails() {
        addInjectable();
        // Doses 1 to 3, from the schedule the add step created, get parts 9, 14 and 9.
        String[] sites = {"9", "14", "9"};
        for (int i = 0; i < sites.length; i++) {
            Dosage dose = DosageDao.getDosageById(i + 1);
            // Taken times are one day (86400000 ms) apart. For example, i = 2 gives 1800000000000
            // + 172800000 = 1800172800000.
            dose.setTakenTime(1800000000000L + i * 86400000L);
            dose.setBodyPartId(sites[i]);
            DosageDao.updateDosage(dose);
        }
        host.tap(R.id.img_med);
        assertTrue(host.current().findViewById(R.id.rlbtn_injection_diary).isShown());
        Activity diary = host.tap(R.id.rlbtn_injection_diary);
        assertTrue(diary instanceof InjectionDiaryActivity);
        LinearLayout lastFive = diary.findViewById(R.id.ll_injection_diary_last_5);
        // Three taken doses give three rows in the last-five list, and the first row names the
        // right thigh.
        assertEquals(3, lastFive.getChildCount());
        assertEquals(text(R.string.bodymap_right_thigh),
                ((TextView) lastFive.getChildAt(0).findViewById(R.id.tv_last_five_body_part_name)).getText().toString());

        Activity totals = host.tap(R.id.tv_injection_diary_site_total);
        assertTrue(totals instanceof InjectionSiteTotalActivity);
        RecyclerView rows = totals.findViewById(R.id.rv_injection_site_totals);
        List<String> seen = new ArrayList<>();
        View thigh = null;
        // Collects name=count for each row the RecyclerView has laid out, and keeps the
        // right-thigh row for the click below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_injection_site_totals_name)).getText().toString();
            seen.add(name + "=" + ((TextView) row.findViewById(R.id.tv_injection_site_totals_count)).getText());
            if (name.equals(text(R.string.bodymap_right_thigh))) thigh = row;
        }
        // Sorting lets the assertion ignore the order the screen shows.
        seen.sort(null);
        // The right thigh counts doses 1 and 3, and the right abdomen counts dose 2.
        assertEquals(Arrays.asList(text(R.string.bodymap_right_abdomon) + "=1", text(R.string.bodymap_right_thigh) + "=2"), seen);

        thigh.performClick();
        Activity details = host.follow();
        assertTrue(details instanceof InjectionSiteDetailsActivity);
        assertEquals(text(R.string.bodymap_right_thigh), details.getTitle().toString());
        // The details list shows the two right-thigh doses.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rv_injection_site_details)).getChildCount());
    }

    /** The allowed parts come from the server's medicine data; the totals count only taken doses of one medicine per site. */
    @Test
    public void allowedPartsAndSiteTotals() {
        host.launch();
        // Medicine 103 allows these six part ids in this order. Medicine 101, with no parts, gives
        // null rather than an empty list.
        assertEquals(Arrays.asList("9", "10", "14", "15", "26", "27"), BodyPartDao.findPartIdsByMedicineId("103"));
        assertNull(BodyPartDao.findPartIdsByMedicineId("101"));

        DosageDao dao = new DosageDao();
        // Each row holds a user medicine id, a part id and a taken time. Time 0 is a dose not
        // taken, and the last row belongs to medicine 8.
        Object[][] rows = {{7, "9", 1L}, {7, "9", 2L}, {7, "14", 3L}, {7, "14", 0L}, {8, "9", 4L}};
        for (Object[] row : rows) {
            Dosage dose = new Dosage();
            dose.setUserMedicineId((Integer) row[0]);
            dose.setBodyPartId((String) row[1]);
            dose.setTakenTime((Long) row[2]);
            dose.setIsActive(1);
            dao.insert(dose);
        }
        List<String> totals = new ArrayList<>();
        for (Dosage group : DosageDao.getTakenDosageGroups(7)) totals.add(group.getBodyPartId() + "=" + group.getInjectionSiteTotal());
        totals.sort(null);
        // For medicine 7, part 14 has one taken and one untaken row, and part 9 has two taken
        // rows. Medicine 8's part-9 dose is left out, which gives 14=1 and 9=2.
        assertEquals(Arrays.asList("14=1", "9=2"), totals);
        assertEquals(2, DosageDao.getTakenDosagesForBodyPart(7, "9").size());
        // Of the part-9 rows at times 1 and 2, the newer one comes back first.
        assertEquals(2L, DosageDao.getTakenDosagesForBodyPart(7, "9").get(0).getTakenTime());
    }

    /**
     * Every area of body_map_areas.xml lies on its body image, has a label, and a tap on its middle hits it (no other area
     * first); once a medicine's parts are applied, only those can be hit.
     */
    @Test
    public void bodyMapHitTest() throws Exception {
        // A plain Activity is enough as the Context for building BodyMap views straight from the
        // XML.
        Activity activity = Robolectric.setupActivity(Activity.class);
        XmlResourceParser xml = activity.getResources().getXml(R.xml.body_map_areas);
        BodyMap map = null;
        Bitmap image = null;
        final List<Integer> hits = new ArrayList<>();
        int areas = 0;
        // A map element starts a new BodyMap laid out at 480x960. Each area after it is checked
        // against that map.
        for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlResourceParser.START_TAG) continue;
            if (xml.getName().equals("map")) {
                String name = xml.getAttributeValue(null, "name");
                // The map attribute and the drawable both come from the name: surface_front, or
                // surface_back for any other name.
                map = new BodyMap(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.map, name).build());
                image = BitmapFactory.decodeResource(activity.getResources(),
                        name.equals("surface_front") ? R.drawable.surface_front : R.drawable.surface_back);
                map.setImageBitmap(image);
                map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
                map.layout(0, 0, 480, 960);
                // A clear records 0 and a hit records the area id, so hits lists exactly what each
                // tap did.
                map.addSelectListener(new ImageCallback() {
                    public void onSelectionCleared(ImageView view) { hits.add(0); }
                    public void onAreaSelected(ImageView view, int id) { hits.add(id); }
                });
            } else if (xml.getName().equals("area")) {
                areas++;
                int id = Integer.parseInt(xml.getAttributeValue(null, "id"));
                String partId = xml.getAttributeValue(null, "partId");
                // partId is the failure message here and below. Every area must have a label.
                assertNotNull(partId, BodyMapLabels.getInstance().getLabel(partId));
                String[] c = xml.getAttributeValue(null, "coords").split(",");
                // The middle is the midpoint of the first and third coordinate pairs. For example,
                // coords 10,20,_,_,30,60 give (20,40).
                int x = (Integer.parseInt(c[0]) + Integer.parseInt(c[4])) / 2, y = (Integer.parseInt(c[1]) + Integer.parseInt(c[5])) / 2;
                // A non-white pixel shows the middle lies on the drawn body.
                assertNotEquals(partId, Color.WHITE, image.getPixel(x, y));
                hits.clear();
                tapImage(map, x, y);
                // Exactly one callback with this id is expected. A hit on another area first, or a
                // clear, would add entries.
                assertEquals(partId, Arrays.asList(id), hits);
                assertEquals(partId, map.getAreaById(id).getDescription());
            }
        }
        // 81 areas across all maps in the file.
        assertEquals(81, areas);

        map.select(map.getAreaById(49), "Left thigh");  // labelled, then another area, then empty space
        tapImage(map, 140, 280);
        tapImage(map, 5, 5);
        // A tap on another area and then on empty space at (5,5) leave no area selected.
        assertNull(map.getSelectedArea());

        map.setAllowedBodyPartIds(new ArrayList<>(Arrays.asList("49")));   // the back map: left thigh only
        map.useAllowedAreas();
        hits.clear();
        tapImage(map, 140, 280);                        // right thigh
        tapImage(map, 100, 280);                        // left thigh
        // Once only part 49 is allowed, the right-thigh tap just clears the selection (0), and the
        // left-thigh tap yields 49.
        assertEquals(Arrays.asList(0, 49), hits);
    }
}
