// Stand-in for the Brightcove player SDK's Catalog: hands back at once a Video for the id asked for.
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

public class Catalog {

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        listener.onVideo(new Video(videoId));
    }
}
