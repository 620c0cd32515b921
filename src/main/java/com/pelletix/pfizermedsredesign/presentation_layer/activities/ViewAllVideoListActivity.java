/*
 * Shows the videos passed in the "VideoList" extra as a vertical list and opens the player for the
 * one tapped, sliding the new screen in from the right.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.MedicineVideo;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.VideoListAdapter;

import java.util.ArrayList;

/**
 * Lists every video of a medicine passed in the "VideoList" extra; a tap plays it.
 */
public class ViewAllVideoListActivity extends BaseActivity implements VideoListAdapter.OnVideoClickListener {
    /**
     * Kept as a field because click positions index into the same list the adapter was given.
     */
    private ArrayList<MedicineVideo> videoList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_all_video_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.view_all_videos_title));
        videoList = getIntent().getParcelableArrayListExtra("VideoList");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_view_all_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        VideoListAdapter adapter = new VideoListAdapter(videoList, this);
        adapter.setOnVideoClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    // Opens the video as MedicationProfileActivity does.
    @Override
    public void onItemClick(View view, int position) {
        // A position equal to RecyclerView.NO_POSITION is ignored instead of indexing the list.
        if (position != RecyclerView.NO_POSITION) {
            Intent intent = new Intent(this, BrightCoveActivity.class);
            // The player receives the video's url value under the "videoId" key.
            intent.putExtra("videoId", videoList.get(position).getUrl());
            startActivity(intent);
            // Called right after startActivity so the custom slide replaces the default
            // transition.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, after the recall check that super.onResume runs.
        trackScreen("All Videos Screen");
    }
}
