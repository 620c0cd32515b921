/*
 * Stores remote config attributes as preferences and later acts on them. applyAttributes walks the
 * attributes object and writes each key through PreferenceStore, turning feature flags into
 * booleans and callUs into a JSON string of CallUsMessage entries while keeping emailUs and
 * androidRateAppId raw. launchFirstEnabled and notifyEnabled then read those preferences back, so
 * they depend on the value types applyAttributes writes. The single instance is created lazily and
 * holds no state.
 */
package com.pelletix.pfizermedsredesign.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.barcode.BarcodeCaptureActivity;
import com.pelletix.pfizermedsredesign.data_model.CallUsMessage;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.EnterMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.IntroActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.NavigationDrawerActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.TermsAndPrivacyActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSync {

    private static SettingsSync instance;

    private SettingsSync(){

    }

    public static SettingsSync getInstance(){
        if(instance == null){
            instance = new SettingsSync();
        }
        return instance;
    }

    private void launchScreen(String key, Context context){

        Intent intent;
        // Unknown keys fall through to NavigationDrawerActivity; scanMedication is the one branch
        // that adds no FLAG_ACTIVITY_NEW_TASK, and it opens barcode capture only when a camera is
        // present, else manual entry.
        switch(key){
            case "termsPrivacy":
                intent = new Intent(PfizerMedsApplication.getAppContext(), TermsAndPrivacyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case "introScreen":
                intent = new Intent(PfizerMedsApplication.getAppContext(), IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case "scanMedication":
                if (AppUtils.hasCamera(context)) {
                    intent = new Intent(PfizerMedsApplication.getAppContext(), BarcodeCaptureActivity.class);
                } else {
                    intent = new Intent(PfizerMedsApplication.getAppContext(), EnterMedicationActivity.class);
                }
                break;
            case "enterMedication":
                intent = new Intent(PfizerMedsApplication.getAppContext(), EnterMedicationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                intent = new Intent(PfizerMedsApplication.getAppContext(), NavigationDrawerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

        }
        context.startActivity(intent);
    }

    public void applyAttributes(JSONObject json){
        if (json != null) {
            try {
                // getJSONObject throws when attributes is missing or not an object, so nothing is
                // stored; a JSONException partway through stops the loop but keeps keys already
                // written.
                JSONObject attributes = json.getJSONObject("attributes");
                Iterator keys = attributes.keys();
                while (keys.hasNext()){
                    String key = (String) keys.next();
                    Object rawValue = attributes.get(key);
                    Object val = rawValue;
                    // emailUs skips all conversion and is stored as received.
                    if(!key.equalsIgnoreCase("emailUs")){
                        if(key.equalsIgnoreCase("callUs")){
                            if(rawValue instanceof JSONArray){
                                //parse JSONArray into simple list
                                ArrayList<CallUsMessage> simpleList = new ArrayList<>();
                                JSONArray messages = (JSONArray) rawValue;
                                Gson gson = new Gson();
                                for(int i=0;i<messages.length();i++){
                                    JSONObject callUs = messages.optJSONObject(i);
                                    CallUsMessage message = gson.fromJson(callUs.toString(),CallUsMessage.class);
                                    simpleList.add(message);
                                }
                                // Readers get a String holding the serialized CallUsMessage list,
                                // not a JSONArray. An empty list is stored as "", so callUs is off.
                                val = simpleList.isEmpty() ? "" : new Gson().toJson(simpleList);

                            } else {
                                // A callUs value that is not an array is skipped, leaving any
                                // earlier stored value in place.
                                continue;
                            }
                        }
                        else if(!key.equalsIgnoreCase("androidRateAppId")){
                            if(rawValue instanceof Boolean){
                                // already a boolean, stored as is
                            } else if(rawValue instanceof String) {
                                // Only the exact string "1" counts as true, so "true" or "yes"
                                // become false; likewise only Integer 1 counts below.
                                val = rawValue.equals("1");
                            } else if(rawValue instanceof Integer){
                                val = rawValue.equals(1);
                            } else {
                                // Values of any other type, such as a Double or JSON null, are
                                // skipped and not stored.
                                continue;
                            }
                        }
                    }
                    PreferenceStore.putPreference(key, val);
                }

            } catch (JSONException e) {
                ExceptionHandler.handleException(e);
            }

        }
    }

    public void launchFirstEnabled(String[] keys, Context context){
        for(String key:keys){
            // Checks keys in array order and launches only the first whose stored flag is true;
            // keys never stored default to false.
            boolean enabled = (boolean) PreferenceStore.getPreference(key,false);
            if(enabled){
                launchScreen(key,context);
                break;
            }
        }
    }

    public void notifyEnabled(String[] keys, KeyCallback callback){
        for(String key:keys){
            // These two keys hold strings, and an empty string or "0" counts as off.
            if(key.equalsIgnoreCase("androidRateAppId")|| key.equalsIgnoreCase("emailUs")){
                String value = (String) PreferenceStore.getPreference(key,"");
                if(TextUtils.isEmpty(value)||value.equalsIgnoreCase("0")){
                    continue;
                }
            }else if (key.equalsIgnoreCase("callUs")) {
                // callUs counts as on only when something other than the empty default is stored.
                Object val = PreferenceStore.getPreference(key,"");
                if(val == null || val.equals("")){
                    continue;
                }
            } else {
                boolean enabled = (boolean) PreferenceStore.getPreference(key,false);
                if(!enabled){
                    continue;
                }
            }
            // Called once per enabled key, in array order.
            callback.onKey(key);
        }
    }

    /**
     * Receives each enabled key from notifyEnabled.
     */
    public interface KeyCallback{
        void onKey(String key);
    }
}
