/*
 * Maps numeric body-map region ids, held as decimal strings, to display text read from the app's
 * string resources. One shared instance is created lazily on the first getInstance call, and its
 * constructor fills the whole table at once. getLabel then answers lookups from that table. The
 * strings are read through the application context, so that context must be available before the
 * first call. Several ids share the same resource, so a label alone does not tell which id was
 * chosen.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.content.res.Resources;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

import java.util.TreeMap;

/**
 * Singleton that provides getters for String resources associated with content displayed in the BodyMap components.
 *
 */

public class BodyMapLabels {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BodyMapLabels instance;
    /**
     * Keys are decimal strings, so the TreeMap orders them as text ("10" sorts before "2");
     * nothing here relies on that order, only on exact key matches.
     */
    private final TreeMap<String, String> labels = new TreeMap<>();

    private BodyMapLabels(){
        // Filling the table here means getLabel normally finds it already populated.
        loadLabels();
    }

    public static BodyMapLabels getInstance() {
        // A new instance is built only when none exists yet; later calls return that same object.
        if (instance == null) {
            instance = new BodyMapLabels();
        }
        return instance;
    }

    private void loadLabels() {
        // Strings are read in the configuration current at load time and are not read again while
        // the map is non-empty.
        Resources res = PfizerMedsApplication.getAppContext().getResources();

        // Ids 1 to 40 form the first group of regions: legs, hips and genitals, then abdomen and
        // chest from 14, then hands, arms and head from 18.
        labels.put(String.valueOf(1), res.getString(R.string.bodymap_right_foot));
        labels.put(String.valueOf(2), res.getString(R.string.bodymap_left_foot));
        labels.put(String.valueOf(3), res.getString(R.string.bodymap_left_ankle));
        labels.put(String.valueOf(4), res.getString(R.string.bodymap_right_ankle));
        labels.put(String.valueOf(5), res.getString(R.string.bodymap_right_shin));
        labels.put(String.valueOf(6), res.getString(R.string.bodymap_left_shin));
        labels.put(String.valueOf(7), res.getString(R.string.bodymap_left_knee));
        labels.put(String.valueOf(8), res.getString(R.string.bodymap_right_knee));
        labels.put(String.valueOf(9), res.getString(R.string.bodymap_right_thigh));
        labels.put(String.valueOf(10), res.getString(R.string.bodymap_left_thigh));
        labels.put(String.valueOf(11), res.getString(R.string.bodymap_left_hip));
        labels.put(String.valueOf(12), res.getString(R.string.bodymap_right_hip));
        labels.put(String.valueOf(13), res.getString(R.string.bodymap_genitals));

        // Ids 14 to 17 cover the abdomen and chest halves.
        labels.put(String.valueOf(14), res.getString(R.string.bodymap_right_abdomon));
        labels.put(String.valueOf(15), res.getString(R.string.bodymap_left_abdomon));
        labels.put(String.valueOf(16), res.getString(R.string.bodymap_right_chest));
        labels.put(String.valueOf(17), res.getString(R.string.bodymap_left_chest));

        // Ids 18 to 40 continue through hands, wrists, elbows, arms, collar, armpits, shoulders,
        // neck, throat, jaw, ears, scalp and face.
        labels.put(String.valueOf(18), res.getString(R.string.bodymap_right_hand));
        labels.put(String.valueOf(19), res.getString(R.string.bodymap_left_hand));
        labels.put(String.valueOf(20), res.getString(R.string.bodymap_left_wrist));
        labels.put(String.valueOf(21), res.getString(R.string.bodymap_right_wrist));
        labels.put(String.valueOf(22), res.getString(R.string.bodymap_right_elbow));
        labels.put(String.valueOf(23), res.getString(R.string.bodymap_left_elbow));
        labels.put(String.valueOf(24), res.getString(R.string.bodymap_left_forearm));
        labels.put(String.valueOf(25), res.getString(R.string.bodymap_right_forearm));
        labels.put(String.valueOf(26), res.getString(R.string.bodymap_right_upper_arm));
        labels.put(String.valueOf(27), res.getString(R.string.bodymap_left_upper_arm));
        labels.put(String.valueOf(28), res.getString(R.string.bodymap_left_collar));
        labels.put(String.valueOf(29), res.getString(R.string.bodymap_right_collar));
        labels.put(String.valueOf(30), res.getString(R.string.bodymap_right_arm_pit));
        labels.put(String.valueOf(31), res.getString(R.string.bodymap_left_arm_pit));
        labels.put(String.valueOf(32), res.getString(R.string.bodymap_right_shoulder));
        labels.put(String.valueOf(33), res.getString(R.string.bodymap_left_shoulder));
        labels.put(String.valueOf(34), res.getString(R.string.bodymap_neck));
        labels.put(String.valueOf(35), res.getString(R.string.bodymap_throat));
        labels.put(String.valueOf(36), res.getString(R.string.bodymap_jaw));
        labels.put(String.valueOf(37), res.getString(R.string.bodymap_left_ear));
        labels.put(String.valueOf(38), res.getString(R.string.bodymap_right_ear));
        labels.put(String.valueOf(39), res.getString(R.string.bodymap_scalp));
        labels.put(String.valueOf(40), res.getString(R.string.bodymap_face));

        // Ids 41 to 58 reuse many of the leg resources from the first group and add calves,
        // buttocks and three back levels per side; for example 2 and 41 both show
        // bodymap_left_foot.
        labels.put(String.valueOf(41), res.getString(R.string.bodymap_left_foot));
        labels.put(String.valueOf(42), res.getString(R.string.bodymap_right_foot));
        labels.put(String.valueOf(43), res.getString(R.string.bodymap_right_ankle));
        labels.put(String.valueOf(44), res.getString(R.string.bodymap_left_ankle));
        labels.put(String.valueOf(45), res.getString(R.string.bodymap_right_knee));
        labels.put(String.valueOf(46), res.getString(R.string.bodymap_left_knee));
        labels.put(String.valueOf(47), res.getString(R.string.bodymap_left_calf));
        labels.put(String.valueOf(48), res.getString(R.string.bodymap_right_calf));
        labels.put(String.valueOf(49), res.getString(R.string.bodymap_left_thigh));
        labels.put(String.valueOf(50), res.getString(R.string.bodymap_right_thigh));
        labels.put(String.valueOf(51), res.getString(R.string.bodymap_left_buttock));
        labels.put(String.valueOf(52), res.getString(R.string.bodymap_right_buttock));
        labels.put(String.valueOf(53), res.getString(R.string.bodymap_left_upper_back));
        labels.put(String.valueOf(54), res.getString(R.string.bodymap_left_mid_back));
        labels.put(String.valueOf(55), res.getString(R.string.bodymap_left_lower_back));
        labels.put(String.valueOf(56), res.getString(R.string.bodymap_right_upper_back));
        labels.put(String.valueOf(57), res.getString(R.string.bodymap_right_mid_back));
        labels.put(String.valueOf(58), res.getString(R.string.bodymap_right_lower_back));

        // Ids 59 to 76 repeat the arm and head resources with left and right in a different order
        // from ids 18 to 39; for example 18 is right hand while 59 is left hand.
        labels.put(String.valueOf(59), res.getString(R.string.bodymap_left_hand));
        labels.put(String.valueOf(60), res.getString(R.string.bodymap_right_hand));
        labels.put(String.valueOf(61), res.getString(R.string.bodymap_left_wrist));
        labels.put(String.valueOf(62), res.getString(R.string.bodymap_right_wrist));
        labels.put(String.valueOf(63), res.getString(R.string.bodymap_left_elbow));
        labels.put(String.valueOf(64), res.getString(R.string.bodymap_right_elbow));
        labels.put(String.valueOf(65), res.getString(R.string.bodymap_left_forearm));
        labels.put(String.valueOf(66), res.getString(R.string.bodymap_right_forearm));
        labels.put(String.valueOf(67), res.getString(R.string.bodymap_left_upper_arm));
        labels.put(String.valueOf(68), res.getString(R.string.bodymap_right_upper_arm));
        labels.put(String.valueOf(69), res.getString(R.string.bodymap_left_arm_pit));
        labels.put(String.valueOf(70), res.getString(R.string.bodymap_right_arm_pit));
        labels.put(String.valueOf(71), res.getString(R.string.bodymap_left_shoulder));
        labels.put(String.valueOf(72), res.getString(R.string.bodymap_right_shoulder));
        labels.put(String.valueOf(73), res.getString(R.string.bodymap_neck));
        labels.put(String.valueOf(74), res.getString(R.string.bodymap_left_ear));
        labels.put(String.valueOf(75), res.getString(R.string.bodymap_right_ear));
        labels.put(String.valueOf(76), res.getString(R.string.bodymap_scalp));

        // Ids 77 to 81 use a separate set of body_map_ resources and sit outside both earlier
        // ranges.
        labels.put(String.valueOf(77), res.getString(R.string.body_map_abdomen_around_belly));
        labels.put(String.valueOf(78), res.getString(R.string.body_map_front_right_thigh));
        labels.put(String.valueOf(79), res.getString(R.string.body_map_front_left_thigh));
        labels.put(String.valueOf(80), res.getString(R.string.body_map_right_outer_arm));
        labels.put(String.valueOf(81), res.getString(R.string.body_map_left_outer_arm));
    }

    /**
     * Looks up the label for an exact decimal id such as "7", which returns the bodymap_left_knee
     * string. Any id not added in loadLabels, including "07", " 7" or "0", returns null.
     */
    public String getLabel(String id) {
        // If the map is empty, loadLabels runs before the lookup.
        if (labels.isEmpty()) {
            loadLabels();
        }
        return labels.get(id);
    }

}
