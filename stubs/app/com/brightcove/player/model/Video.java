// Stand-in for the Brightcove player SDK's Video: no media behind it, so its duration is 0.
package com.brightcove.player.model;

public class Video {
    private final String id;

    public Video(String id) {
        this.id = id;
    }

    /** Duration in milliseconds. */
    public int getDuration() {
        return 0;
    }
}
