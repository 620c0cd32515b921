// Stand-in for the Brightcove player SDK's BrightcoveVideoView: a plain view that plays nothing.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

public class BrightcoveVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
    }

    public void start() {
    }
}
