/*
 * Shows a contact screen with HTML info text whose links are handled by ContactLinkMovementMethod,
 * plus call and email buttons. onCreate sets up the host toolbar and loads the option keys from a
 * string array resource. onCreateView inflates the layout, logs a screen view and wires the views.
 * onResume hands the keys to SettingsSync with this fragment as callback, and onKey makes the
 * button for a recognised key visible. A call tap logs an event and opens ContactUsListActivity;
 * an email tap logs an event and opens a mail chooser with a dated subject.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ContactUsListActivity;
import com.pelletix.pfizermedsredesign.ui.ContactLinkMovementMethod;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.util.Language;

import java.text.SimpleDateFormat;

/**
 * This class represents a fragment with contact us information and options.
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener, SettingsSync.KeyCallback {

    private Button emailButton;
    private Button callButton;
    /**
     * Stays empty until onCreate loads the resource array, and is passed again to SettingsSync on
     * every resume.
     */
    private String[] optionKeys = new String[0];

    public ContactUsFragment() {
    }

    /**
     * The arguments bundle is left empty; nothing in this class reads it.
     */
    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The button fields are assigned only here, and both onKey and onClick use them, so a key
     * callback must not arrive before onCreateView has run.
     */
    private void bindViews(View page) {
        callButton = (Button) page.findViewById(R.id.btn_contact_us_phone);
        emailButton = (Button) page.findViewById(R.id.btn_contact_us_email);
        final TextView contactUsTextView = (TextView) page.findViewById(R.id.tv_contact_us);
        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // The text view is made clickable and given the custom movement method so that links
        // inside the HTML string respond to taps.
        contactUsTextView.setClickable(true);
        contactUsTextView.setMovementMethod(new ContactLinkMovementMethod(getActivity()));
        final String text = getString(R.string.contact_us_info_text);

        final Spanned textToShow;
        // From API 24 the one-argument fromHtml is deprecated, and FROM_HTML_MODE_LEGACY gives the
        // same parsing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textToShow = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            textToShow = Html.fromHtml(text);
        }

        contactUsTextView.setText(textToShow);
    }

    private void setupToolbar() {
        // getActivity is null while the fragment is detached. The toolbar is looked up in the host
        // activity's layout, and the cast assumes the host is an AppCompatActivity.
        Toolbar toolbar = getActivity() != null ? ((Toolbar) getActivity().findViewById(R.id.toolbar)) : null;
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.navigation_menu_contact_us));
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onKey(final String key) {
        // Only the keys emailUs and callUs change anything, and they only ever show a button; any
        // other key is ignored.
        switch (key) {
            case "emailUs":
                emailButton.setVisibility(View.VISIBLE);
                break;
            case "callUs":
                callButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The default branch returns early, so startActivity only runs once one of the two cases
        // has assigned intent.
        switch (v.getId()) {
            case R.id.btn_contact_us_phone:
                AnalyticsTracker.getInstance()
                        .sendEvent(ScreenName.contactUs, UserAction.tapCallUs, EventLabel.callUsTapped.toString(), "Contact us Screen");
                intent = new Intent(getActivity(), ContactUsListActivity.class);
                break;
            case R.id.btn_contact_us_email:
                AnalyticsTracker.getInstance()
                        .sendEvent(ScreenName.contactUs, UserAction.tapEmailUs, EventLabel.emailUsTapped.toString(), "Contact us Screen");
                // The recipient address is read from the stored emailUs preference, defaulting to
                // an empty string, and wrapped as a mailto URI for ACTION_SENDTO.
                final Uri uri = Uri.fromParts("mailto", (String) PreferenceStore.getPreference("emailUs", ""), null);
                intent = new Intent(Intent.ACTION_SENDTO, uri);

                final StringBuilder subject = new StringBuilder();
                final String format = getString(R.string.contact_us_email_date_format);
                // Today's date is formatted with the pattern from resources in the app's current
                // locale, then substituted into the subject title string as its format argument.
                final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Language.getCurrentLocale());
                final String date = dateFormat.format(System.currentTimeMillis());
                subject.append(String.format(getString(R.string.title_adverse_event_email), date));

                intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.body_adverse_event_subject));
                // The send intent is wrapped in a chooser with an empty title so the user picks
                // which mail app handles it.
                intent = Intent.createChooser(intent, "");
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        optionKeys = getResources().getStringArray(R.array.contact_us_fragment);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View page = inflater.inflate(R.layout.fragment_contact_us, container, false);
        AnalyticsTracker.getInstance().sendScreenView("Contact us Screen");
        bindViews(page);
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsSync.getInstance().notifyEnabled(optionKeys, this);
    }
}
