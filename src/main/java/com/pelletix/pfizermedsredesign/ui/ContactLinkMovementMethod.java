/*
 * Handles touches on the clickable spans of a TextView. A press selects the span's text, and a
 * release logs a contact-screen analytics event and opens the span's URL through AppUtils.openUrl
 * with the stored activity. The superclass handler is never called, so the span's own onClick does
 * not run.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.app.Activity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;

public class ContactLinkMovementMethod extends LinkMovementMethod {
    private final Activity activity;

    public ContactLinkMovementMethod(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override public boolean onTouchEvent(TextView view, Spannable text, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll; e.g. a touch at x 50 with 16 px left padding and no scroll gives 34.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();

            x += view.getScrollX();
            y += view.getScrollY();

            Layout layout = view.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);


            // A zero-width query at the offset finds the spans covering that character; only the
            // first one found is used.
            ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {

                    AnalyticsTracker.getInstance().sendEvent(ScreenName.contactUs, UserAction.tapLink, EventLabel.linkTapped.toString(), "Contact us Screen");

                    if(null != activity) {
                        AppUtils.openUrl(activity, ((URLSpan) link[0]).getURL());
                    }
                } else {
                    Selection.setSelection(text,
                            text.getSpanStart(link[0]),
                            text.getSpanEnd(link[0])
                    );
                }
                return true;
            } else {
                Selection.removeSelection(text);
            }
        }
        // Moves, and touches away from a link, return false and leave the event unconsumed.
        return false;
    }
}
