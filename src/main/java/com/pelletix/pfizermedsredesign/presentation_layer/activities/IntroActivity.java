/*
 * Runs a swipeable three-page introduction with a button that opens TermsAndPrivacyActivity.
 * onCreate builds the page data, then inflates one page view per entry into a ViewFlipper and one
 * radio indicator per entry into a RadioGroup. The indicators get ids 0, 1 and 2, so each id
 * equals the index of the flipper child it marks. Every touch passes through dispatchTouchEvent to
 * a gesture detector. Its SwipeListener turns horizontal flings into showPreviousPage or
 * showNextPage, which move the flipper and the checked indicator together.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;

import java.util.ArrayList;

public class IntroActivity extends BaseActivity
{
    private ViewFlipper screenFlipper;
    private RadioGroup indicatorGroup;
    private ArrayList<IntroPage> pages;
    private GestureDetectorCompat gestureDetector;

    /**
     * Holds the content for one page: icon and background drawable resource ids, plus title and
     * description text already resolved from string resources.
     */
    private class IntroPage
    {
        private final int backgroundRes;
        private final String title;
        private final String description;
        private final int iconRes;

        IntroPage(int iconRes, String title, String description, int backgroundRes)
        {
            this.backgroundRes = backgroundRes;
            this.iconRes = iconRes;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * The order here is the swipe order. Adding an entry adds a page and an indicator with no
     * other change, because onCreate's loop and showNextPage's bound both use pages.size().
     */
    private void buildPages()
    {
        pages = new ArrayList<>();
        pages.add(new IntroPage(R.drawable.intro_icon_1, getString(R.string.intro_title_add_medications), getString(R.string.intro_description_add_medications), R.drawable.intro_bg_1));
        pages.add(new IntroPage(R.drawable.intro_icon_2, getString(R.string.intro_title_set_reminders), getString(R.string.intro_description_set_reminders), R.drawable.intro_bg_2));
        pages.add(new IntroPage(R.drawable.intro_icon_3, getString(R.string.intro_title_track_progress), getString(R.string.intro_description_track_progress), R.drawable.intro_bg_3));
    }

    private void showPreviousPage()
    {
        // Relies on radio ids equaling page indices. On the third page, id 2 is checked and
        // becomes 1.
        int currentIndex = indicatorGroup.getCheckedRadioButtonId();
        // Does nothing on the first page, so the indicator never goes below id 0.
        if (screenFlipper.getDisplayedChild() != 0)
        {
            screenFlipper.setInAnimation(this, R.anim.in_from_left);
            screenFlipper.setOutAnimation(this, R.anim.out_to_right);
            screenFlipper.showPrevious();
            indicatorGroup.check(currentIndex - 1);
        }
    }

    private void showNextPage()
    {
        int currentIndex = indicatorGroup.getCheckedRadioButtonId();
        // Stops at the last index, pages.size() - 1. With three pages, a forward swipe on index 2
        // does nothing.
        if (screenFlipper.getDisplayedChild() != pages.size() - 1)
        {
            screenFlipper.setInAnimation(this, R.anim.in_from_right);
            screenFlipper.setOutAnimation(this, R.anim.out_to_left);
            screenFlipper.showNext();
            indicatorGroup.check(currentIndex + 1);
        }
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            float dY = e2.getY() - e1.getY();
            float dX = e2.getX() - e1.getX();
            // A fling counts only when horizontal travel exceeds vertical travel and both the
            // distance and the horizontal speed pass 100. For example, moving from x=300 to x=50
            // with 20 pixels of vertical drift gives dX = -250, so the next page is shown.
            if (Math.abs(dX) > Math.abs(dY) && Math.abs(dX) > 100 && Math.abs(velocityX) > 100)
            {
                // A rightward drag brings in the page to the left.
                if (dX > 0)
                {
                    showPreviousPage();
                }
                else
                {
                    showNextPage();
                }
            }
            // Returns true for any fling, including ones too short or too vertical to change the
            // page.
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Child views such as the button and the scrolling description still get the event first.
        // The detector then sees every event, even ones a child consumed, so swipes work anywhere
        // on the screen. The detector's result is returned instead of the children's.
        super.dispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Removes the window background. Each page view sets its own background drawable below.
        getWindow().setBackgroundDrawable(null);
        screenFlipper = (ViewFlipper) findViewById(R.id.vf_intro_screens);
        indicatorGroup = (RadioGroup) findViewById(R.id.rg_intro);
        Button btnGetStarted = (Button) findViewById(R.id.btn_intro);

        if (btnGetStarted != null)
        {
            btnGetStarted.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Logs the tap, then opens the terms screen without finishing this one, so
                    // Back returns to the intro.
                    trackEvent(ScreenName.getStarted, UserAction.tapGetStarted, EventLabel.getStartedTapped.toString(), "Intro Screen");
                    Intent intent = new Intent(IntroActivity.this, TermsAndPrivacyActivity.class);
                    startActivity(intent);
                }
            });
        }

        buildPages();
        // Pre-incremented in the loop, so the first indicator gets id 0.
        int idCounter = -1;
        for (IntroPage info : pages)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Because a root is passed, the item layout is attached to a new LinearLayout and that
            // wrapper is returned. The lookups that follow search inside it, and the description
            // text is also given scrolling movement.
            View screenView = inflater.inflate(R.layout.item_intro, new LinearLayout(this));
            ((LinearLayout) screenView.findViewById(R.id.intro_parent_ll)).setBackground(android.support.v4.content.ContextCompat.getDrawable(this, info.backgroundRes));
            ((ImageView) screenView.findViewById(R.id.imv_intro_image)).setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, info.iconRes));
            ((TextView) screenView.findViewById(R.id.txv_intro_title)).setText(info.title);
            ((TextView) screenView.findViewById(R.id.txv_intro_text)).setText(info.description);
            ((TextView) screenView.findViewById(R.id.txv_intro_text)).setMovementMethod(new ScrollingMovementMethod());
            // Pages are added in list order, so flipper child i shows pages.get(i).
            screenFlipper.addView(screenView);

            View radio = View.inflate(this, R.layout.item_intro_radio, null);
            // Each indicator is a fixed 24dp wide and wraps its content in height.
            radio.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dimen_24dp), ViewGroup.LayoutParams.WRAP_CONTENT));
            radio.setId(++idCounter);
            indicatorGroup.addView(radio);
        }

        // Checks id 0 to match the flipper's first child, which is displayed at start. This is
        // skipped when there are no pages.
        if (pages.size() > 0)
        {
            indicatorGroup.check(0);
        }

        // Created after the views exist. SwipeListener reads screenFlipper, indicatorGroup and
        // pages.
        gestureDetector = new GestureDetectorCompat(this, new SwipeListener());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        trackScreen("Intro Screen");
    }
}
