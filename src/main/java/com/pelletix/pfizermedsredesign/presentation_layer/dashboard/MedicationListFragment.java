/*
 * Builds the medicine list screen from a ViewPager, filled by MedicineInfoPagerAdapter, and a
 * TabLayout with two tabs, active and complete. The two stay in step in both directions: selecting
 * a tab moves the pager, and settling on a page selects the matching tab. The fragment also takes
 * over the activity's toolbar and adds a menu whose add item opens scan-entry options, unless the
 * count of active medicines has reached 15. onCreateView assigns rootView before setupViewPager
 * runs, because setupViewPager reads its views.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.database2.DosageRepository;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.MedicineInfoPagerAdapter;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MedicationListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MedicationListFragment extends Fragment implements TabLayout.OnTabSelectedListener {


    /**
     * Read by the pager listener to select the tab matching the current page.
     */
    private TabLayout tabLayout;
    /**
     * Read by onTabSelected to move to the chosen tab's page.
     */
    private ViewPager viewPager;
    private View rootView;

    public MedicationListFragment() {
        // Required empty public constructor
    }

    public static MedicationListFragment newInstance() {
        MedicationListFragment fragment = new MedicationListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tab positions map directly to pager pages, 0 for active and 1 for complete. The pager is set
     * up before tabs are added because adding the first tab to an empty TabLayout selects it,
     * which calls onTabSelected and moves viewPager to page 0.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_medication_list);

        // The pager's pages are managed by the activity's fragment manager, not this fragment's
        // child manager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Create an adapter that knows which fragment should be shown on each page
        MedicineInfoPagerAdapter adapter = new MedicineInfoPagerAdapter(fragmentManager);

        // Set the adapter onto the view pager
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged( int state )
            {
            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageSelected( int position ) {
                // getTabAt returns null for a page index with no tab, and such pages leave the tab
                // selection unchanged.
                TabLayout.Tab tab = tabLayout.getTabAt( position );
                if( tab != null ) {
                    tab.select();
                }
            }
        });


        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(MedicationListFragment.this);
        if (tabLayout != null) {
            tabLayout.addTab(tabLayout.newTab().setText(getActivity().getString(R.string.fragment_active)));
            tabLayout.addTab(tabLayout.newTab().setText(getActivity().getString(R.string.fragment_complete)));
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar=null;
        if(getActivity()!=null)
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if(toolbar!=null) {
            toolbar.setTitle(getResources().getString(R.string.toolbar_medicine_list));
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_medication_list_base, container, false);
        setupViewPager();
        setupToolbar();
        return rootView;
    }

    /**
     * Fragment onCreateOptionsMenu
     * @param menu Options Menu
     * @param inflater MenuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_med_list, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the add item is handled; other items return false so other handlers can take them.
        if (id == R.id.menu_add) {

            AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.tapAddMedicineIcon,
                    EventLabel.addMedicineIconTapped.toString(), "My Meds Screen");

            // The analytics event is sent before the check. With 15 or more active medicines, a
            // limit dialog is shown; with 14, the scan entry options open.
            int medCount = DosageRepository.countActiveMedicines();
            if (medCount >= 15) {
                DialogHelper.showMessageDialog(getActivity(), getString(R.string.intro_title_add_medications), getString(R.string.medication_limit_dialog_message));
            } else if (getActivity() != null) {
                AppUtils.showScanEntryOptions(getActivity());
            }

            return true;
        }
        return false;
    }

    @Override
    public void onTabSelected( TabLayout.Tab tab )
    {
        // The tab index is used as the page index, relying on tabs and pages being in the same
        // order.
        viewPager.setCurrentItem( tab.getPosition() );
    }

    @Override
    public void onTabUnselected( TabLayout.Tab tab )
    {
    }

    @Override
    public void onTabReselected( TabLayout.Tab tab )
    {
    }

}
