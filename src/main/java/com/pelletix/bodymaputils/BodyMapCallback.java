/*
 * Listener interface with a single no-argument onChanged notification.
 */
package com.pelletix.bodymaputils;

public interface BodyMapCallback
{
    public void onChanged();
}
