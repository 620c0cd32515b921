// Stand-in for the Brightcove player SDK's EventEmitter: an emitted event is only logged.
package com.brightcove.player.event;

import android.util.Log;

public class EventEmitter {

    public void emit(String eventType) {
        Log.d("EventEmitter", eventType);
    }
}
