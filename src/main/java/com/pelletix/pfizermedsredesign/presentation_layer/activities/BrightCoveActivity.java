/*
 * Plays one Brightcove catalogue video, chosen by the "videoId" intent extra, in full screen.
 * onCreate emits events that ask the player to go full screen and hide its seek controls and
 * options. It then asks the catalogue for the video and, once the video arrives, adds it to the
 * view and starts playback.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.os.Bundle;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.pelletix.au.PfizerMeds.R;

public class BrightCoveActivity extends BrightcovePlayer {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and brightcoveVideoView assigned before super.onCreate, so the field
        // is already filled when the BrightcovePlayer base onCreate runs.
        setContentView(R.layout.brightcove_activity);
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        super.onCreate(savedInstanceState);


        // Retrieve the video id intent extra.
        String videoId = getIntent().getStringExtra("videoId");

        final String POLICY_KEY = "YOUR_POLICY_KEY";
        final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";

        EventEmitter eventEmitter = brightcoveVideoView.getEventEmitter();

        brightcoveVideoView.getEventEmitter().emit("enterFullScreen");
        brightcoveVideoView.getEventEmitter().emit("hideSeekControls");
        brightcoveVideoView.getEventEmitter().emit("hidePlayerOptions");

        Catalog catalog = new Catalog(eventEmitter, ACCOUNT_ID, POLICY_KEY);
        // The lookup is asynchronous, and playback begins only inside this callback after the
        // catalogue returns the video.
        catalog.findVideoByID(videoId, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                brightcoveVideoView.add(video);
                brightcoveVideoView.start();
            }
        });
    }
}
