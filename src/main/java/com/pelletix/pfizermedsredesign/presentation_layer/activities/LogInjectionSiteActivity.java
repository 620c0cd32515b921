/*
 * Lets the user tap a body area on front or back body maps to record where a dosage was injected,
 * then returns the dosage to the caller. onCreate starts LoadDosageTask, which loads the dosage
 * named in the intent, its user medicine, and the body part ids allowed for that medicine. Only
 * when that list is non-empty are the maps set up and the front map shown. The seek bar switches
 * between front and back, and each switch clears the current pick. Area taps arrive through the
 * ImageCallback methods, which set the dosage's body part id. Save returns RESULT_OK with the
 * dosage, while Back and Home return RESULT_CANCELED.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.bodymaputils.BodyMap;
import com.pelletix.bodymaputils.BodyMapArea;
import com.pelletix.bodymaputils.BodyPartEntity;
import com.pelletix.bodymaputils.BodyPosition;
import com.pelletix.bodymaputils.BodyType;
import com.pelletix.bodymaputils.ImageCallback;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.BodyPartDao;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.ui.BodyMapLabels;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This screen prompts the user to select the body part used as the injection site of a dosage.
 */


public class LogInjectionSiteActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ImageCallback
{
    /**
     * Starting type and side for the first map display. The seek bar changes only the side, and
     * applyBodyMapImage loads images only for SURFACE.
     */
    private BodyType bodyMapType = BodyType.SURFACE;
    private BodyPosition bodySide = BodyPosition.FRONT;
    /**
     * Keyed by the formatted type and side string and created in setUpBodyMaps, so it exists only
     * after loading succeeds.
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Keys use the same format string that showBodyMapFor builds and compares case-insensitively.
     */
    private LinkedHashMap<String, BodyMap> bodyMaps;
    /**
     * Area last tapped. Its description is the body part id stored on the dosage.
     */
    private BodyMapArea selectedBodyPart;
    /**
     * Built from the last tapped area and the label anchor. showBodyMapFor re-selects an area on
     * the map only while this is null.
     */
    private BodyPartEntity selection;
    private Dosage dosage;
    private String localizedBodyPartName;
    private String medicineName;
    /**
     * Passed to both maps to limit which areas can be picked.
     */
    private ArrayList<String> allowedBodyPartIds;
    /**
     * Held by this screen alone. It is reset when a map image is applied, set on an area tap, and
     * gates Save.
     */
    private boolean hasBodyPartSelection = false;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_log_injection_site;
    }

    private Bitmap getCachedBitmap(String id)
    {
        // Returns null when nothing is cached under the id.
        return bitmapCache.get(id);
    }

    /**
     * Sets the drawable first, then replaces it with a decoded bitmap, from the cache when
     * present. If decoding runs out of memory, a toast is shown and the remaining setup, such as
     * zoom and the select listener, is not applied.
     */
    private void loadBodyMapImage(BodyMap map, int resourceId)
    {
        try
        {
            map.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, resourceId));

            // decoded bitmaps are cached per body map type and side, so they are only decoded once
            String id = String.format(getString(R.string.log_injection_string_format), bodyMapType.toString(), bodySide.toString());
            Bitmap bitmap = getCachedBitmap(id);
            if (bitmap != null)
            {
                map.setImageBitmap(bitmap);
            } else
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel with no alpha, half the size of ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
                map.setImageBitmap(bitmap);
                id = String.format(getString(R.string.log_injection_string_format), bodyMapType.toString(), bodySide.toString());
                cacheBitmap(id, bitmap);
            }
            map.setBubbleMovement(true);
            map.setShouldUpdate(true);
            map.setMaxZoom(5f);
            map.addSelectListener(this);
        }
        catch (OutOfMemoryError e)
        {
            Toast.makeText(this, getString(R.string.body_map_android_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void applyBodyMapImage(BodyMap map, String bodyType, String bodyPosition)
    {
        // Enum valueOf throws IllegalArgumentException for a name that matches no constant. Type
        // and side combinations other than SURFACE with FRONT or LEFT_BACK leave the map and the
        // selection flag untouched.
        BodyType selectedBodyType = BodyType.valueOf(bodyType);
        if (selectedBodyType == BodyType.SURFACE)
        {
            if (BodyPosition.valueOf(bodyPosition) == BodyPosition.LEFT_BACK)
            {
                // A fresh image has no chosen area, so Save is blocked again until the next tap.
                hasBodyPartSelection = false;
                loadBodyMapImage(map, R.drawable.surface_back);
            }

            if (BodyPosition.valueOf(bodyPosition) == BodyPosition.FRONT)
            {
                hasBodyPartSelection = false;
                loadBodyMapImage(map, R.drawable.surface_front);
            }
        }
    }

    /**
     * Stores the new type and side first, because loadBodyMapImage reads the fields to build its
     * cache key.
     */
    private void setBodyMapSelection(BodyType bodyType, BodyPosition bodyPosition)
    {
        bodyMapType = bodyType;
        bodySide = bodyPosition;
        showBodyMapFor(bodyMapType.toString(), bodySide.toString());
    }

    /**
     * Only the first bitmap stored under an id is kept. A later put for the same id is ignored.
     */
    private void cacheBitmap(String id, Bitmap map)
    {
        if (getCachedBitmap(id) == null)
        {
            bitmapCache.put(id, map);
        }
    }

    /**
     * Shows the one map whose key matches the requested type and side and hides every other map.
     * Null entries are skipped.
     */
    private void showBodyMapFor(String type, String position)
    {
        DialogHelper.showProgressDialog(this);
        for (String bodyMapName : bodyMaps.keySet())
        {
            BodyMap map = bodyMaps.get(bodyMapName);
            if (map == null)
            {
                continue;
            }

            // For example, SURFACE and FRONT give the same key that setUpBodyMaps used for the
            // front map.
            String bodyMap = String.format(getString(R.string.log_injection_string_format), type, position);
            if (bodyMap.equalsIgnoreCase(bodyMapName))
            {
                applyBodyMapImage(map, type, position);
                map.setVisibility(View.VISIBLE);
                if (selection == null)
                {
                    // When no entity exists, passes the last tapped area and its label to the
                    // map's select.
                    map.select(selectedBodyPart, localizedBodyPartName);
                }
            }
            else
            {
                map.setVisibility(View.GONE);
            }
        }

        DialogHelper.dismissProgressDialog();
    }

    /**
     * On true, the dosage with its updated body part id and the medicine name go back with
     * RESULT_OK. On false, an empty intent goes back with RESULT_CANCELED. The screen finishes in
     * both cases.
     */
    private void finishWithResult(boolean value)
    {
        Intent result = new Intent();
        int resultCode;
        if (value)
        {
            resultCode = Activity.RESULT_OK;
            result.putExtra("log_injection_result", dosage);
            result.putExtra("medicineName", medicineName);
        }
        else
        {
            resultCode = Activity.RESULT_CANCELED;
        }
        setResult(resultCode, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String title = getString(R.string.log_injection_site_title);
        setToolbarTitle(title);

        // All map setup waits for this task; if loading returns false, setUpBodyMaps and the first
        // map display never run.
        new LoadDosageTask().execute();
    }

    private String localizeBodyPart(String id)
    {
        return BodyMapLabels.getInstance().getLabel(id);
    }

    private void setUpBodyMaps()
    {
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes. For example, a 256 MB limit
        // gives 262144 KB and a cache of 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // we keep 1/8th of the memory for the cache
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache(cacheSize)
        {
            protected int sizeOfBitmap(String key, Bitmap bitmap)
            {
                // Reports entries in kilobytes to match the cacheSize units. For example, a 1000
                // by 2000 RGB_565 bitmap is 4000000 bytes, or 3906 KB.
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected int sizeOf(Object key, Object value)
            {
                return sizeOfBitmap((String) key, (Bitmap) value);
            }
        };

        SeekBar rotationControl = (SeekBar) findViewById(R.id.sb_rotation);
        if (rotationControl != null)
        {
            rotationControl.setOnSeekBarChangeListener(this);
        }

        // Each map is limited to the allowed ids before its areas are used. A missing view is
        // still stored in bodyMaps as null, and showBodyMapFor skips it.
        BodyMap leftBack = (BodyMap) findViewById(R.id.map_surface_left_back);
        if (leftBack != null)
        {
            leftBack.setAllowedBodyPartIds(allowedBodyPartIds);
            leftBack.invalidate();
            leftBack.useAllowedAreas();
        }

        BodyMap front = (BodyMap) findViewById(R.id.map_surface_front);
        if (front != null)
        {
            front.setAllowedBodyPartIds(allowedBodyPartIds);
            front.invalidate();
            front.useAllowedAreas();
        }

        // Built once, so repeated calls keep the first map instances.
        if (bodyMaps == null || bodyMaps.size() == 0)
        {
            bodyMaps = new LinkedHashMap<>();
            bodyMaps.put(String.format(getString(R.string.log_injection_string_format), BodyType.SURFACE.toString(),
                         BodyPosition.FRONT.toString()), front);
            bodyMaps.put(String.format(getString(R.string.log_injection_string_format), BodyType.SURFACE.toString(),
                         BodyPosition.LEFT_BACK.toString()), leftBack);
        }
    }

    /**
     * Leaves hasBodyPartSelection as it is. invalidateOptionsMenu makes the menu be rebuilt.
     */
    private void clearSelection()
    {
        selectedBodyPart = null;
        selection = null;
        invalidateOptionsMenu();
    }

    /**
     * Recycles whatever bitmap each map reports. These are the same objects held in bitmapCache.
     */
    private void recycleBodyMapBitmaps()
    {
        if (bodyMaps != null && bodyMaps.size() > 0)
        {
            for (String name : bodyMaps.keySet())
            {
                BodyMap m = bodyMaps.get(name);
                if (m != null)
                {
                    if (m.getImageBitmap() != null)
                    {
                        m.getImageBitmap().recycle();
                    }
                }
            }
        }
    }

    @Override
    public void onSelectionCleared(ImageView view)
    {
        clearSelection();
    }

    @Override
    public void onAreaSelected(ImageView view, int id)
    {
        // Set before the area lookup, so the flag becomes true even when the id has no area.
        hasBodyPartSelection = true;
        BodyMap imageView = (BodyMap) view;
        selectedBodyPart = imageView.getAreaById(id);
        if (selectedBodyPart != null)
        {
            String bodyPartId = selectedBodyPart.getDescription();
            localizedBodyPartName = localizeBodyPart(bodyPartId);
            // The label text is the localized body part id, which is also what the Save analytics
            // event reports.
            imageView.setLabel(localizedBodyPartName, id);

            BodyMap.BubbleLabel label = imageView.getLastLabel(id);
            // Label anchor joined as "x,y", e.g. 120 and 40 give "120,40"; empty when no
            // label exists.
            String position = label != null ? String.format("%s,%s", label.getLabelAnchorX(), label.getLabelAnchorY()) : "";
            selection = new BodyPartEntity(bodyMapType, bodySide, selectedBodyPart.getName(), position);
            // The area description becomes the dosage's body part id, which the caller receives on
            // Save.
            dosage.setBodyPartId(bodyPartId);
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_save)
        {
            // Save is refused with a message until an area has been tapped since the last map
            // image was applied.
            if (!hasBodyPartSelection)
            {
                DialogHelper.showMessageDialog(LogInjectionSiteActivity.this, getString(R.string.log_injection_site_title),
                                               getString(R.string.log_injection_please_select_a_body_part));
            }
            else
            {
                if (medicineName != null)
                {
                    // The analytics event is sent only when a medicine name was loaded. The screen
                    // then finishes with the result either way.
                    trackEvent(ScreenName.pfizerMedicine, UserAction.tapSaveMedication, getString(R.string.ga_injection_diary, medicineName, localizedBodyPartName), "Log Injection site screen");
                }
                finishWithResult(true);
            }
            return true;
        }
        else if (itemId == android.R.id.home)
        {
            finishWithResult(false);
            return true;
        }
        // Every other item is also reported as handled.
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Bitmaps are recycled and any open progress dialog is closed before the activity is
        // destroyed.
        recycleBodyMapBitmaps();
        DialogHelper.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back always cancels, so the dosage is not returned.
        finishWithResult(false);
    }

    //Android Controls
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Drops any pick, then snaps the bar to one of two positions. For example, releasing at 30
        // shows the FRONT map and sets the bar to 0, while 70 shows LEFT_BACK and sets it to 100.
        clearSelection();
        int progress = seekBar.getProgress();
        int finalProgress = 0;
        if (progress >= 0 && progress <= 50)
        {
            setBodyMapSelection(bodyMapType, BodyPosition.FRONT);
            finalProgress = 0;
        }
        else if (progress > 50 && progress <= 100)
        {
            setBodyMapSelection(bodyMapType, BodyPosition.LEFT_BACK);
            finalProgress = 100;
        }
        seekBar.setProgress(finalProgress);
    }

    private class LoadDosageTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids)
        {
            return loadDosageData(voids);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onDosageLoaded(result);

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            DialogHelper.showProgressDialog(LogInjectionSiteActivity.this);
        }

        /**
         * Returns true only when the "dosage_id_key" extra is present, that dosage and its user
         * medicine exist, the medicine id is not "0", and at least one allowed body part id is
         * found. Any other case returns false.
         */
        protected Boolean loadDosageData(Void... voids)
        {
            Intent intent = getIntent();
            int dosageId = intent.getIntExtra("dosage_id_key", -1);

            if (dosageId != -1)
            {
                dosage = DosageDao.getDosageById(dosageId);
                if (dosage != null)
                {
                    UserMedicine um = UserMedicineDao.findById(dosage.getUserMedicineId());
                    if (um != null)
                    {
                        medicineName = um.getMedicineName();
                        String uniqueProductId = um.getMedicineId();
                        if (!uniqueProductId.equalsIgnoreCase("0"))
                        {
                            allowedBodyPartIds = BodyPartDao.findPartIdsByMedicineId(uniqueProductId);

                            if (allowedBodyPartIds != null && allowedBodyPartIds.size() > 0)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            return false;
        }

        protected void onDosageLoaded(Boolean result)
        {
            // Runs on the main thread. On false, the dialog closes but no map is set up or shown,
            // so the user can only leave the screen.
            super.onPostExecute(result);
            DialogHelper.dismissProgressDialog();
            if (result)
            {
                // Maps must be registered before setBodyMapSelection, because showBodyMapFor
                // iterates bodyMaps.
                setUpBodyMaps();
                setBodyMapSelection(bodyMapType, bodySide);
            }
        }
    }
}
