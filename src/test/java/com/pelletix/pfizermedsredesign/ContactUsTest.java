/*
 * Tests the contact us pages with the app host and server from ServedAppTest: a phone link in the
 * info text, the call-us list of numbers and their tel links, the email chooser and its prefilled
 * report, a recreated page, and an empty call-us list. Taps on linked text are made as real
 * touches at the link's laid-out position.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ContactUsActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ContactUsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Issue 10: contact us, from the drawer and from ContactUsActivity, on the stand-in server's configuration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactUsTest extends ServedAppTest {

    @Test
    public void infoLinkAndCallUsFromDrawer() {
        Activity drawer = InboxTest.drawer(host, R.string.navigation_menu_contact_us);
        TextView info = drawer.findViewById(R.id.tv_contact_us);
        Spanned text = (Spanned) info.getText();
        // The first link in the info text is the one touched below.
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        // a phone app, as a device has one
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        // Registers an activity for VIEW intents with the tel scheme, so the link's intent has a
        // handler as on a device with a phone app.
        IntentFilter telFilter = new IntentFilter(Intent.ACTION_VIEW);
        telFilter.addDataScheme("tel");
        shadowOf(drawer.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(drawer.getPackageManager()).addIntentFilterForActivity(dialer, telFilter);
        Layout layout = info.getLayout();
        int at = text.getSpanStart(link);
        // Touch point: the link's first character, offset by the view's padding and 2 pixels
        // inward so it lands within that character and its line.
        float x = layout.getPrimaryHorizontal(at) + info.getTotalPaddingLeft() + 2;
        float y = layout.getLineTop(layout.getLineForOffset(at)) + info.getTotalPaddingTop() + 2;
        // A down then an up at the same point is a tap, which opens the link under it.
        info.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        info.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("tel:5550100", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        Activity list = host.tap(R.id.btn_contact_us_phone);
        assertTrue(list instanceof ContactUsListActivity);
        ViewGroup numbers = list.findViewById(R.id.llCallUsDetails);
        StringBuilder shown = new StringBuilder();
        // Each line records its text and its first tel link, if any; heading lines have none.
        for (int i = 0; i < numbers.getChildCount(); i++) {
            TextView line = (TextView) numbers.getChildAt(i);
            URLSpan[] tel = line.getUrls();
            shown.append(line.getText()).append(tel.length > 0 ? " " + tel[0].getURL() : "").append('\n');
        }
        assertEquals("Medicine information line\n1800 555 010 tel:1800555010\n1800 555 011 tel:1800555011\n"
                + "After hours\n1800 555 012 tel:1800555012\n", shown.toString());
    }

    @Test
    public void emailUsFromContactUsActivity() {
        InboxTest.drawer(host, 0);
        // The contact page is started directly instead of through the drawer.
        Activity contact = host.start(new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class));
        contact.findViewById(R.id.btn_contact_us_email).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("help@localhost", mail.getData().getSchemeSpecificPart());
        // The subject ends with today's date, formatted here the same way.
        assertEquals("Side effect report, " + new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date()),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(contact.getString(R.string.body_adverse_event_subject), mail.getStringExtra(Intent.EXTRA_TEXT));

        // turned or restored, the screen still holds one contact page
        ContactUsActivity turned = Robolectric.buildActivity(ContactUsActivity.class).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        // no call-us list stored yet: the numbers screen opens empty
        contact.getSharedPreferences("PFIZER_MEDS_SHARED_PREFERENCE", 0).edit().remove("callUs").commit();
        Activity list = host.start(new Intent(contact, ContactUsListActivity.class));
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.llCallUsDetails)).getChildCount());
    }
}
