package com.pelletix.bodymaputils;

import android.widget.ImageView;

/**
 * Tells the host app which body map area a tap selected, or that a tap cleared the selection.
 */
public interface ImageCallback
{
	public void onSelectionCleared(ImageView view);
	
	public void onAreaSelected(ImageView view, int areaId);

}
