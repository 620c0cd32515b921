// Stand-in for the Brightcove player SDK's BrightcovePlayer: a plain Activity holding the video view.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {
    protected BrightcoveVideoView brightcoveVideoView;
}
