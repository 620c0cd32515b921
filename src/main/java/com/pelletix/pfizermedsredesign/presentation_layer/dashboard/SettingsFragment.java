/*
 * Builds and runs the settings screen. onCreateView inflates the layout, sets the toolbar title,
 * wires each row and the notification switch to this fragment, then asks SettingsSync to report
 * the enabled feature keys. onKey turns those keys into visible rows. onClick sends an analytics
 * event for every row except language and opens the matching activity, dialog or share chooser.
 * The language path shows a warning first, then a selector; the selector stores the choice in
 * PreferenceStore and restarts the app when the chosen name differs from the current one. The
 * "androidRateAppId" preference serves both as the rate-us link and as the link placed in the
 * invite text.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.util.Language;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.GASettingsActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.TermsAndPrivacyActivity;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Settings screen. Optional rows are made visible through SettingsSync calling onKey for each
 * enabled key.
 */
public class SettingsFragment extends Fragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, SettingsSync.KeyCallback {

    /**
     * Passed to sendScreenView and as the last argument of every analytics event sent from this
     * screen.
     */
    private static final String SCREEN_NAME = "Settings Screen";

    /**
     * Cached host activity; each open method falls back to getActivity when it is still null.
     */
    private Activity activity = null;
    private View rootView;
    /**
     * Text of the current_selected_language resource. The selector compares the chosen language
     * name with it to decide whether to restart.
     */
    private String currentLanguage;
    /**
     * The optional rows are kept as fields so that onKey can reveal them after setupViews has
     * found them.
     */
    private LinearLayout rateUsLayout;
    private LinearLayout languageLayout;
    private LinearLayout gaLayout;
    private LinearLayout inviteLayout;

    
    public static SettingsFragment newInstance() {
        final SettingsFragment mFragment = new SettingsFragment();
        final Bundle args = new Bundle();
        mFragment.setArguments(args);
        return mFragment;
    }


    /**
     * Every row sends its clicks to this fragment's onClick, which tells the rows apart by view
     * id.
     */
    private void setupViews() {


        LinearLayout toTermsAndPrivacy = (LinearLayout) rootView
                .findViewById(R.id.ll_settings_terms);

        toTermsAndPrivacy.setOnClickListener(this);
        
        rateUsLayout = (LinearLayout) rootView.findViewById(R.id.ll_settings_rate_us);
        rateUsLayout.setOnClickListener(this);

        gaLayout = (LinearLayout) rootView.findViewById(R.id.ll_settings_ga);
        gaLayout.setOnClickListener(this);

        inviteLayout = (LinearLayout) rootView.findViewById(R.id.ll_settings_invite);
        inviteLayout.setOnClickListener(this);

        languageLayout = (LinearLayout) rootView.findViewById(R.id.ll_settings_language);
        languageLayout.setOnClickListener(this);

        // set language menu item text
        TextView currentLanguageTextView = (TextView) rootView
                .findViewById(R.id.tv_settings_language_text);
        currentLanguage = getString(R.string.current_selected_language);
        currentLanguageTextView.setText(currentLanguage);


        // The notification switch starts on when the preference has never been stored.
        boolean showNotificationsOnStatusBar = (Boolean) PreferenceStore.getPreference("show_notifications_pref_key", true);
        Switch notificationSwitch = (Switch) rootView.findViewById(R.id.switch_settings_notifications);
        notificationSwitch.setChecked(showNotificationsOnStatusBar);
        notificationSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * The title is set only when the host has a toolbar with this id. The cast to
     * AppCompatActivity then requires the host to be one.
     */
    private void setupToolbar() {
        Toolbar toolbar = null;

        if (getActivity() != null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }

        if (toolbar != null) {
            toolbar.setTitle(
                    getResources().getString(R.string.navigation_menu_settings));
            ((android.support.v7.app.AppCompatActivity) getActivity())
                    .setSupportActionBar(toolbar);

        }

        setHasOptionsMenu(false);

    }

    /**
     * Cancel only closes the warning; OK closes it and opens the language selector.
     */
    private void showLanguageWarningDialog() {

        DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener okDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                showLanguageSelector();
            }
        };

        DialogHelper.showTwoButtonDialog(getActivity(),
                getString(R.string.settings_language_warning_dialog_title),
                getString(R.string.settings_language_warning_dialog_message),
                getString(R.string.dialog_cancel_text), cancelDialogListener,
                getString(R.string.ok), okDialogListener);

    }

    private void openGaSettings() {
        if (activity == null)
            activity = getActivity();
        Intent intent = new Intent(activity, GASettingsActivity.class);
        activity.startActivity(intent);
    }

    private void openTermsAndPrivacy() {
        if (activity == null)
            activity = getActivity();
        Intent intent = new Intent(activity, TermsAndPrivacyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * After the leaving-app warning, OK opens the stored "androidRateAppId" value as a URI with
     * ACTION_VIEW; Cancel only closes the dialog.
     */
    private void openRateUs() {

        if (activity == null)
            activity = getActivity();

        DialogInterface.OnClickListener negativeDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener positiveDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                String id = (String) PreferenceStore.getPreference("androidRateAppId", "");
                Uri url = Uri.parse(id);
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(rateIntent);


            }
        };

        DialogHelper.showTwoButtonDialog(
                activity,
                getString(R.string.leaving_pfizer_meds_dialog_title),
                getString(R.string.leaving_pfizer_meds_dialog_message), getString(R.string.dialog_cancel_text), negativeDialogListener,
                getString(R.string.ok), positiveDialogListener);

    }

    /**
     * Builds an ACTION_SEND intent with the invite subject and message and wraps it in a chooser.
     * NEW_TASK is added to the chooser intent.
     */
    private void sendInvite() {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent
                .putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.invite_email_subject));
        String version = AppUtils.getVersionName(getActivity());
        Object url = PreferenceStore.getPreference("androidRateAppId", "");
        // Formats the invite message with two arguments: the app version name first, then the
        // stored rate link.
        String inviteMessage = String.format(getString(R.string.invite_email_message), version, url);
        emailIntent
                .putExtra(Intent.EXTRA_TEXT,
                        inviteMessage);
        Intent intent = Intent
                .createChooser(
                        emailIntent,
                        getString(R.string.export_history_complete_action_using));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Does nothing unless the fragment is attached. The dialog ignores the back key and outside
     * touches, so the cancel text or picking a language is the only way out.
     */
    private void showLanguageSelector() {
        if (isAdded()) {
            final Activity activity = getActivity();
            final Dialog mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);

            mDialog.setContentView(R.layout.layout_language_selector_dialog);

            final ArrayList<Language> languages = Language
                    .getLanguages();

            // With a null or empty language list the dialog still opens, but without an adapter or
            // any click handlers.
            if (languages != null && languages.size() > 0) {
                int selectedLanguageIndex = 0;

                // Finds where the stored language code sits in the list, defaulting to the
                // current_selected_language_code resource when none is stored. If several entries
                // match, the last one wins; if none match, the index stays 0.
                for (Language languageItem:languages) {
                    if(languageItem.getCode().equals(PreferenceStore.getPreference("current_selected_lanugage_code", getString(R.string.current_selected_language_code))))
                        selectedLanguageIndex = languages.indexOf(languageItem);
                }

                // Moves the current language to the top. For example, index 2 in [A, B, C] gives
                // [C, B, A]; index 0 leaves the list unchanged.
                Collections.swap(languages, selectedLanguageIndex, 0);

                final ArrayAdapter<Language> languageAdapter = new ArrayAdapter<>(
                        activity, android.R.layout.simple_list_item_1, languages);
                final ListView listView = (ListView) mDialog
                        .findViewById(R.id.lv_language_selector_dialog);
                listView.setAdapter(languageAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, final View view,
                                            int position, long l) {
                        // The adapter was built over this same swapped list, so the clicked
                        // position indexes it directly.
                        final Language selectedLanguage = languages.get(position);
                        final String selectedLanguageName = selectedLanguage
                                .getName();
                        // The save, the dismiss and any restart run one second after the tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnalyticsTracker.getInstance().sendEvent(
                                        ScreenName.settings, UserAction.tapLanguage,
                                        getString(R.string.ga_language_name,
                                                selectedLanguageName),
                                        SCREEN_NAME);
                                // The name and code are stored, and language_changed_flag is set,
                                // even when the same language is picked again.
                                PreferenceStore.putPreference("current_selected_lanugage",
                                        selectedLanguageName);
                                PreferenceStore.putPreference("current_selected_lanugage_code",
                                        selectedLanguage.getCode());
                                PreferenceStore.putPreference("language_changed_flag",
                                        true);
                                mDialog.dismiss();
                                // The comparison uses the resource-based display name and ignores
                                // case. Picking the current language only closes the dialog; any
                                // other choice also sets call_new_lang_service and restarts the
                                // app.
                                if (!currentLanguage
                                        .equalsIgnoreCase(selectedLanguageName)) {
                                    PreferenceStore.putPreference("call_new_lang_service",
                                            true);
                                    AppUtils.restartApp(activity);
                                }
                            }
                        }, 1000);
                    }
                });
                TextView cancelLanguageSelector = (TextView) mDialog
                        .findViewById(R.id.tv_language_dialog_cancel);
                cancelLanguageSelector
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.cancel();
                            }
                        });
            }
            mDialog.show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        activity = getActivity();
        setupToolbar();
        setupViews();
       
        // SettingsSync receives the keys listed in the setting_fragment array and calls onKey for
        // each enabled one.
        String[] featureKeys = getResources().getStringArray(R.array.setting_fragment);
        // SettingsSync gets the keys listed in the setting_fragment array and reports enabled
        // ones through onKey.
        SettingsSync.getInstance().notifyEnabled(featureKeys, this);


        // This runs after notifyEnabled, so a rate-us row shown by an onKey call made during
        // notifyEnabled is still hidden when the link does not start with "http".
        if(!((String) PreferenceStore.getPreference("androidRateAppId", "")).startsWith("http")) {
            rateUsLayout.setVisibility(View.GONE);
        }


        return rootView;
    }


    @Override
    public void onResume() {
        // A screen view is sent on every resume, not only the first time.
        super.onResume();
        AnalyticsTracker.getInstance().sendScreenView(
                SCREEN_NAME);
    }


    /**
     * Maps the four known keys to their rows. Any other key is ignored, and a row is only ever
     * made visible here, never hidden.
     */
    @Override
    public void onKey(String key) {
        LinearLayout view = null;
        switch (key)
        {
            case "language":
                view = languageLayout;
                break;

            case "invite":
                view = inviteLayout;
                break;

            case "googleAnalytics":
                view = gaLayout;
                break;

            case "androidRateAppId":
                view = rateUsLayout;
                break;
            default:
                return;
        }

        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The on or off label is formatted into the EventLabel template, and the event is sent
        // before the new switch state is stored.
        String label;
        if (isChecked) {
            label = String.format(EventLabel.notificationOptionTapped.toString(),
                    getString(R.string.ga_on_label));

        } else {
            label = String.format(EventLabel.notificationOptionTapped.toString(),
                    getString(R.string.ga_off_label));
        }

        AnalyticsTracker.getInstance().sendEvent(ScreenName.settings,
                UserAction.tapNotificationOption,
                label,
                SCREEN_NAME);
        PreferenceStore.putPreference("show_notifications_pref_key", isChecked);
    }

    @Override
    public void onClick(View v) {
        // The language row sends no event here; its analytics event is sent from the selector when
        // a language is picked.
        switch (v.getId()) {
            case R.id.ll_settings_ga:
                AnalyticsTracker.getInstance().sendEvent(ScreenName.settings,
                        UserAction.tapGoogleAnalytics, EventLabel.googleAnalyticsTapped.toString(),
                        SCREEN_NAME);
                openGaSettings();
                break;

            case R.id.ll_settings_language:
                showLanguageWarningDialog();
                break;

            case R.id.ll_settings_rate_us:
                AnalyticsTracker.getInstance()
                        .sendEvent(ScreenName.settings,
                                UserAction.tapRateUs,
                                EventLabel.rateUsTapped.toString(),
                                SettingsFragment.SCREEN_NAME);

                openRateUs();
                break;

            case R.id.ll_settings_terms:
                AnalyticsTracker.getInstance().sendEvent(ScreenName.settings,
                        UserAction.tapTermsPrivacy, EventLabel.termsPrivacyTapped.toString(),
                        SCREEN_NAME);
                openTermsAndPrivacy();
                break;

            case R.id.ll_settings_invite:
                AnalyticsTracker.getInstance().sendEvent(ScreenName.settings,
                        UserAction.tapInvite, EventLabel.inviteTapped.toString(),
                        SCREEN_NAME);
                sendInvite();
                break;
        }

    }

}
