package com.pelletix.bodymaputils;

import android.widget.ImageView;

/**
 * Lets the host app load images into body map views, either its own way or from a resource id.
 */
public interface ImageCallback
{
	public void loadImage(ImageView view);
	
	public void loadImageResource(ImageView view, int res);

}
