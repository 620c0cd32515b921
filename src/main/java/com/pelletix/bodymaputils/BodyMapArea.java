/*
 * Abstract base for a selectable body map region: it holds an id, name, description, highlight and
 * selection flags, and an optional string attribute map. Subclasses supply hit testing and the
 * label anchor, and draw does nothing here.
 */
package com.pelletix.bodymaputils;

import android.graphics.Canvas;

import java.util.HashMap;

/**
 * Selectable region of a body map. Subclasses supply hit testing and the label anchor point.
 */
public abstract class BodyMapArea
{
	String name;
	String description;
	int id;
	boolean highlighted = false;
	public boolean selected = false;
	HashMap<String,String> attributes;

	/**
	 * Name and description are set only when name is non-null, so a null name leaves both fields
	 * null even if a description was passed.
	 */
	public BodyMapArea(int id,String name, String description)
	{
		this.id = id;
		if (name!=null)
		{
			this.name = name;
			this.description = description;
		}
	}

	public int getId(){	return id;}

	public void draw(Canvas c)
	{
		// Do nothing
	}


	public void putAttribute(String key,String value)
	{
		// lazy inits
		if (this.attributes==null)
		{
			this.attributes = new HashMap<String,String>();
		}
		this.attributes.put(key, value);
	}

	public abstract boolean containsPoint(float x,float y);

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public String getName()
	{
		return this.name;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public abstract float getLabelAnchorX();

	public abstract float getLabelAnchorY();

	public String getDescription()
	{
		return this.description;
	}

	@Override
	public String toString()
	{
		return "Area [_id=" + this.id + ", _name=" + this.name + "]";
	}
}
