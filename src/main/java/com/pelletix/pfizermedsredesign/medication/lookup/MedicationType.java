/*
 * Describes medication types and finds them either by numeric type code or by localized label. The
 * lazily built singleton owns two tables filled from string and drawable resources: one keyed by
 * codes 0 to 20, one keyed by label, each with its own set of matching entries. Each entry is
 * itself a MedicationType that carries the dosage flag, units text, three icon ids, label, code
 * and two hints, read through the public getters. Code 0 and the empty-type text both lead to a
 * placeholder with an empty label and no icons.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import android.content.Context;
import android.util.SparseArray;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

import java.util.HashMap;

/**
 * Singleton lookup of medication types by numeric type code and by localized label.
 * The singleton holds the lookup tables; each entry is a MedicationType describing one type.
 */
public class MedicationType {

    /**
     * Filled only on the singleton; each entry's own tables stay empty. Keys are the type codes 0
     * to 20, and SparseArray.get returns null for any other code.
     */
    private final SparseArray<MedicationType> typesById = new SparseArray<>();
    /**
     * Keyed by each type's label in the language active at load time, plus the empty-type text for
     * the placeholder.
     */
    private final HashMap<String, MedicationType> typesByName = new HashMap<>();
    /**
     * True for codes 0 to 5, 7 and 18 to 20; entries built with false also have null units and
     * hints.
     */
    private boolean dosageEnabled;
    /**
     * Units text shown with the dosage; null for types whose dosage is disabled and for the
     * placeholder.
     */
    private String units;
    /**
     * Drawable resource ids. Several types share one set (codes 5, 18 and 19; 10 and 11; 12 and
     * 13; 14, 16 and 17), so an icon does not identify a type. The placeholder uses 0, which names
     * no resource.
     */
    private int smallIcon;
    private int mediumIcon;
    private int largeIcon;
    /**
     * Equals the entry's key in typesByName, except for the placeholder, whose label is empty.
     */
    private String label;
    /**
     * Same number as the entry's key in typesById.
     */
    private int typeCode;
    /**
     * Created on the first getInstance call and then reused; nothing in this class resets it.
     */
    private static MedicationType instance;
    /**
     * Every dosage-enabled type except the placeholder gets the same dosage hint text, while
     * typeHint differs per type; both are null where dosage is disabled.
     */
    private String dosageHint;
    private String typeHint;

    /**
     * Only the singleton fills the tables. The nine-argument constructor leaves them empty, so
     * building entries inside the loaders does not recurse.
     */
    private MedicationType(){
        loadById();
        loadByName();
    }

    /**
     * Stores the given values unchanged; the loaders pass a typeCode equal to the table key they
     * use.
     */
    private MedicationType(boolean dosageEnabled,String units, int smallIcon, int mediumIcon, int largeIcon, String label, int typeCode, String dosageHint, String typeHint) {
        this.dosageEnabled = dosageEnabled;
        this.units = units;
        this.smallIcon = smallIcon;
        this.mediumIcon = mediumIcon;
        this.largeIcon = largeIcon;
        this.label = label;
        this.typeCode = typeCode;
        this.dosageHint = dosageHint;
        this.typeHint = typeHint;
    }
    /**
     * The first call builds both tables, so the application context and its resources must already
     * be available by then.
     */
    public static MedicationType getInstance() {
        if (instance == null)
            instance = new MedicationType();
        return instance;
    }

    /**
     * Reads every label, units text and hint from the current resources, so entries carry the
     * language active at load time. Each line writes the key and the type code as the same
     * literal; keeping them equal is what makes getById(n).getTypeCode() return n, and each type
     * also needs its matching line in loadByName.
     */
    private void loadById() {
        final Context context;
        context = PfizerMedsApplication.getAppContext();
        typesById.put(1, new MedicationType(true, PfizerMedsApplication.getAppContext().getResources().getString(R.string.medication_type_capsule_units), R.drawable.capsule_small_icon, R.drawable.capsule_medium_icon, R.drawable.capsule_large_icon, context.getString(R.string.medication_type_capsule), 1, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_capsule_hint)));
        typesById.put(2, new MedicationType(true,context.getString(R.string.medication_type_tablet_units), R.drawable.tablet_small_icon, R.drawable.tablet_medium_icon, R.drawable.tablet_large_icon, context.getString(R.string.medication_type_tablet), 2, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_tablet_hint)));
        typesById.put(3, new MedicationType(true, context.getString(R.string.medication_type_oral_supension_units), R.drawable.oral_suspension_spoon_small_icon, R.drawable.oral_suspension_spoon_medium_icon, R.drawable.oral_suspension_spoon_large_icon, context.getString(R.string.medication_type_oral_suspension), 3, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_oral_supension_hint)));
        typesById.put(4, new MedicationType(true, context.getString(R.string.medication_type_injectable_single_unit_units), R.drawable.injection_small_icon, R.drawable.injection_medium_icon, R.drawable.injection_large_icon, context.getString(R.string.medication_type_injectable_single_unit), 4, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_single_unit_hint)));
        typesById.put(5, new MedicationType(true, context.getString(R.string.medication_type_injectable_ml_measured_units), R.drawable.injection_measured_small_icon, R.drawable.injection_measured_medium_icon, R.drawable.injection_measured_large_icon, context.getString(R.string.medication_type_injectable_mL_measured), 5, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_ml_measured_hint)));
        // Code 6 and codes 8 to 17 are built with dosage disabled and with null units, dosage hint
        // and type hint, so callers must check isDosageEnabled or null before using those texts.
        typesById.put(6, new MedicationType(false,null, R.drawable.inhaler_small_icon, R.drawable.inhaler_medium_icon, R.drawable.inhaler_large_icon, context.getString(R.string.medication_type_inhalent), 6,null,null));
        typesById.put(7, new MedicationType(true,context.getString(R.string.medication_type_Suppository_units), R.drawable.suppository_small_icon, R.drawable.suppository_medium_icon, R.drawable.suppository_large_icon, context.getString(R.string.medication_type_suppository), 7, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_suppository_hint)));
        typesById.put(8, new MedicationType(false,null, R.drawable.nasal_spray_small_icon, R.drawable.nasal_spray_medium_icon, R.drawable.nasal_spray_larger_icon, context.getString(R.string.medication_type_oral_nasal_spray), 8,null,null));
        typesById.put(9, new MedicationType(false,null, R.drawable.drop_tincture_small_icon, R.drawable.drop_tincture_medium_icon, R.drawable.drop_tincture_large_icon, context.getString(R.string.medication_type_drop_tincture), 9,null,null));
        typesById.put(10, new MedicationType(false,null, R.drawable.ear_solution_small_icon, R.drawable.ear_solution_medium_icon, R.drawable.ear_solution_large_icon, context.getString(R.string.medication_type_optical_solutions), 10,null,null));
        typesById.put(11, new MedicationType(false,null, R.drawable.ear_solution_small_icon, R.drawable.ear_solution_medium_icon, R.drawable.ear_solution_large_icon, context.getString(R.string.medication_type_ear_solutions), 11,null,null));
        typesById.put(12, new MedicationType(false,null, R.drawable.oral_suspension_small_icon, R.drawable.oral_suspension_medium_icon, R.drawable.oral_suspension_large_icon, context.getString(R.string.medication_type_ear_suspensions), 12,null,null));
        typesById.put(13, new MedicationType(false,null, R.drawable.oral_suspension_small_icon, R.drawable.oral_suspension_medium_icon, R.drawable.oral_suspension_large_icon, context.getString(R.string.medication_type_eye_suspensions), 13,null,null));
        typesById.put(14, new MedicationType(false,null, R.drawable.eye_topical_ointment_small_icon, R.drawable.eye_topical_ointment_medium_icon, R.drawable.eye_topical_ointment_large_icon, context.getString(R.string.medication_type_eye_ointment), 14,null,null));
        typesById.put(15, new MedicationType(false,null, R.drawable.topical_cream_small_icon, R.drawable.topical_cream_medium_icon, R.drawable.topical_cream_large_icon, context.getString(R.string.medication_type_topical_cream), 15,null,null));
        typesById.put(16, new MedicationType(false,null, R.drawable.eye_topical_ointment_small_icon, R.drawable.eye_topical_ointment_medium_icon, R.drawable.eye_topical_ointment_large_icon, context.getString(R.string.medication_type_topical_ointment), 16,null,null));
        typesById.put(17, new MedicationType(false,null, R.drawable.eye_topical_ointment_small_icon, R.drawable.eye_topical_ointment_medium_icon, R.drawable.eye_topical_ointment_large_icon, context.getString(R.string.medication_type_vaginal_cream), 17,null,null));
        typesById.put(18, new MedicationType(true, context.getString(R.string.medication_type_injectable_mg_measured_units), R.drawable.injection_measured_small_icon, R.drawable.injection_measured_medium_icon, R.drawable.injection_measured_large_icon, context.getString(R.string.medication_type_injectable_mg_measured), 18, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_mg_measured_hint)));
        typesById.put(19, new MedicationType(true, context.getString(R.string.medication_type_genotropin_injectable_times), R.drawable.injection_measured_small_icon, R.drawable.injection_measured_medium_icon, R.drawable.injection_measured_large_icon, context.getString(R.string.medication_type_injectable_measured), 19, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_measured_hint)));
        typesById.put(20, new MedicationType(true, PfizerMedsApplication.getAppContext().getResources().getString(R.string.medication_type_other_units), R.drawable.generic_medicine_small_icon, R.drawable.generic_medicine_medium_icon, R.drawable.generic_medicine_large_icon, context.getString(R.string.medication_type_trackable_other), 20, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_other_hint)));
        // Placeholder for code 0: dosage enabled, no units or hints, icon ids 0, and an empty
        // label instead of a resource string.
        typesById.put(0, new MedicationType(true,null, 0, 0, 0, "", 0,null,null));
    }

    /**
     * Builds a second set of entries with the same values as loadById, keyed by label. getById(n)
     * and getByName with the label of n therefore return equal but distinct objects, so compare
     * them by getTypeCode, not by reference.
     */
    private void loadByName() {
        final Context context;
        context = PfizerMedsApplication.getAppContext();
        // Each key is the same string the entry stores as its label, so
        // getByName(entry.getLabel()) finds the entry again while the language is unchanged.
        typesByName.put(context.getString(R.string.medication_type_capsule), new MedicationType(true, context.getString(R.string.medication_type_capsule_units), R.drawable.capsule_small_icon, R.drawable.capsule_medium_icon, R.drawable.capsule_large_icon, context.getString(R.string.medication_type_capsule), 1, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_capsule_hint)));
        typesByName.put(context.getString(R.string.medication_type_tablet), new MedicationType(true, context.getString(R.string.medication_type_tablet_units), R.drawable.tablet_small_icon, R.drawable.tablet_medium_icon, R.drawable.tablet_large_icon, context.getString(R.string.medication_type_tablet), 2,context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_tablet_hint)));
        typesByName.put(context.getString(R.string.medication_type_oral_suspension), new MedicationType(true, context.getString(R.string.medication_type_oral_supension_units), R.drawable.oral_suspension_spoon_small_icon, R.drawable.oral_suspension_spoon_medium_icon, R.drawable.oral_suspension_spoon_large_icon, context.getString(R.string.medication_type_oral_suspension), 3, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_oral_supension_hint)));
        typesByName.put(context.getString(R.string.medication_type_injectable_single_unit), new MedicationType(true, context.getString(R.string.medication_type_injectable_single_unit_units), R.drawable.injection_small_icon, R.drawable.injection_medium_icon, R.drawable.injection_large_icon, context.getString(R.string.medication_type_injectable_single_unit), 4, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_single_unit_hint)));
        typesByName.put(context.getString(R.string.medication_type_injectable_mL_measured), new MedicationType(true, context.getString(R.string.medication_type_injectable_ml_measured_units), R.drawable.injection_measured_small_icon, R.drawable.injection_measured_medium_icon, R.drawable.injection_measured_large_icon, context.getString(R.string.medication_type_injectable_mL_measured), 5, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_ml_measured_hint)));
        typesByName.put(context.getString(R.string.medication_type_inhalent), new MedicationType(false,null, R.drawable.inhaler_small_icon, R.drawable.inhaler_medium_icon, R.drawable.inhaler_large_icon, context.getString(R.string.medication_type_inhalent), 6,null,null));
        typesByName.put(context.getString(R.string.medication_type_suppository), new MedicationType(true,context.getString(R.string.medication_type_Suppository_units), R.drawable.suppository_small_icon, R.drawable.suppository_medium_icon, R.drawable.suppository_large_icon, context.getString(R.string.medication_type_suppository), 7, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_suppository_hint)));
        typesByName.put(context.getString(R.string.medication_type_oral_nasal_spray), new MedicationType(false,null, R.drawable.nasal_spray_small_icon, R.drawable.nasal_spray_medium_icon, R.drawable.nasal_spray_larger_icon, context.getString(R.string.medication_type_oral_nasal_spray), 8,null,null));
        typesByName.put(context.getString(R.string.medication_type_drop_tincture), new MedicationType(false,null, R.drawable.drop_tincture_small_icon, R.drawable.drop_tincture_medium_icon, R.drawable.drop_tincture_large_icon, context.getString(R.string.medication_type_drop_tincture), 9,null,null));
        typesByName.put(context.getString(R.string.medication_type_optical_solutions), new MedicationType(false,null, R.drawable.ear_solution_small_icon, R.drawable.ear_solution_medium_icon, R.drawable.ear_solution_large_icon, context.getString(R.string.medication_type_optical_solutions), 10,null,null));
        typesByName.put(context.getString(R.string.medication_type_ear_solutions), new MedicationType(false,null, R.drawable.ear_solution_small_icon, R.drawable.ear_solution_medium_icon, R.drawable.ear_solution_large_icon, context.getString(R.string.medication_type_ear_solutions), 11,null,null));
        typesByName.put(context.getString(R.string.medication_type_ear_suspensions), new MedicationType(false,null, R.drawable.oral_suspension_small_icon, R.drawable.oral_suspension_medium_icon, R.drawable.oral_suspension_large_icon, context.getString(R.string.medication_type_ear_suspensions), 12,null,null));
        typesByName.put(context.getString(R.string.medication_type_eye_suspensions), new MedicationType(false,null, R.drawable.oral_suspension_small_icon, R.drawable.oral_suspension_medium_icon, R.drawable.oral_suspension_large_icon, context.getString(R.string.medication_type_eye_suspensions), 13,null,null));
        typesByName.put(context.getString(R.string.medication_type_eye_ointment), new MedicationType(false,null, R.drawable.eye_topical_ointment_small_icon, R.drawable.eye_topical_ointment_medium_icon, R.drawable.eye_topical_ointment_large_icon, context.getString(R.string.medication_type_eye_ointment), 14,null,null));
        typesByName.put(context.getString(R.string.medication_type_topical_cream), new MedicationType(false,null, R.drawable.topical_cream_small_icon, R.drawable.topical_cream_medium_icon, R.drawable.topical_cream_large_icon, context.getString(R.string.medication_type_topical_cream), 15,null,null));
        typesByName.put(context.getString(R.string.medication_type_topical_ointment), new MedicationType(false,null, R.drawable.eye_topical_ointment_small_icon, R.drawable.eye_topical_ointment_medium_icon, R.drawable.eye_topical_ointment_large_icon, context.getString(R.string.medication_type_topical_ointment), 16,null,null));
        typesByName.put(context.getString(R.string.medication_type_vaginal_cream), new MedicationType(false,null, R.drawable.eye_topical_ointment_small_icon, R.drawable.eye_topical_ointment_medium_icon, R.drawable.eye_topical_ointment_large_icon, context.getString(R.string.medication_type_vaginal_cream), 17,null,null));
        typesByName.put(context.getString(R.string.medication_type_injectable_mg_measured), new MedicationType(true, context.getString(R.string.medication_type_injectable_mg_measured_units), R.drawable.injection_measured_small_icon, R.drawable.injection_measured_medium_icon, R.drawable.injection_measured_large_icon, context.getString(R.string.medication_type_injectable_mg_measured), 18, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_mg_measured_hint)));
        typesByName.put(context.getString(R.string.medication_type_injectable_measured), new MedicationType(true, context.getString(R.string.medication_type_genotropin_injectable_times), R.drawable.injection_measured_small_icon, R.drawable.injection_measured_medium_icon, R.drawable.injection_measured_large_icon, context.getString(R.string.medication_type_injectable_measured), 19, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_injectable_measured_hint)));
        typesByName.put(context.getString(R.string.medication_type_trackable_other), new MedicationType(true, PfizerMedsApplication.getAppContext().getResources().getString(R.string.medication_type_other_units), R.drawable.generic_medicine_small_icon, R.drawable.generic_medicine_medium_icon, R.drawable.generic_medicine_large_icon, context.getString(R.string.medication_type_trackable_other), 20, context.getResources().getString(R.string.medication_type_dosage_hint),context.getResources().getString(R.string.medication_type_other_hint)));
        // The placeholder is keyed by the empty-type text, which getByName uses for null or empty
        // input. Its stored label is "", so getByName(placeholder.getLabel()) takes that same
        // route back to it.
        typesByName.put(context.getString(R.string.medication_type_empty),new MedicationType(true,null, 0, 0, 0, "", 0,null,null));
    }

    /**
     * The constructor has already filled the table, so this reload runs only if the table is
     * empty, and a later language change leaves the labels as they were. Example: getById(2) gives
     * the entry with code 2, getById(0) gives the placeholder, and getById(21) gives null.
     */
    public MedicationType getById(int medicationTypeId) {
        if (typesById.size() == 0) {
            loadById();
        }
        return typesById.get(medicationTypeId);
    }

    /**
     * A label that is not a key does not trigger a reload here, so any text outside the loaded
     * keys, including a label from a language chosen later, returns null.
     */
    public MedicationType getByName(String medicationTypeLabel) {
        if (typesByName.isEmpty()) {
            loadByName();
        }
        // A missing label maps to the empty placeholder type
        if ( medicationTypeLabel == null || medicationTypeLabel.isEmpty())
            return typesByName.get(PfizerMedsApplication.getAppContext().getResources().getString(R.string.medication_type_empty));
        // Matching is exact and case-sensitive, because HashMap compares keys with String.equals.
        return typesByName.get(medicationTypeLabel);
    }

    /**
     * Meaningful only on entries; on the singleton it returns false.
     */
    public boolean isDosageEnabled() {
        return dosageEnabled;
    }

    /**
     * Null when dosage is disabled and for the placeholder, so callers that display it need a null
     * check.
     */
    public String getUnits(){ return units;}

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getMediumIcon() {
        return mediumIcon;
    }

    /**
     * 1 to 20 for real types and 0 for the placeholder; this is the number getById takes.
     */
    public int getTypeCode(){
        return typeCode;
    }

    public String getDosageHint(){
        return dosageHint;
    }

    /**
     * Null on types with dosage disabled and on the placeholder.
     */
    public String getTypeHint(){
        return typeHint;
    }

    /**
     * Turns a null label into ""; this fallback covers the singleton itself, whose label field is
     * never set.
     */
    public String getLabel(){
        if(label != null)
            return label;
        else
            return "";
    }
}
