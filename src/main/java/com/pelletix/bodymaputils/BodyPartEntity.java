/*
 * Serializable value holder that pairs a body type and position with a name and a coordinates
 * string; it has only a constructor and a toString that lists all four fields.
 */
package com.pelletix.bodymaputils;

import java.io.Serializable;

public class BodyPartEntity implements Serializable{


    private BodyType bodyType;
    private BodyPosition bodyPosition;

	private String name;
	private String coordinates;
	
	public BodyPartEntity(BodyType bodyType, BodyPosition bodyPosition, String name, String coordinates)
	{
		this.bodyType = bodyType;
        this.bodyPosition = bodyPosition;
		this.name = name;
        this.coordinates = coordinates;
	}

	@Override
	public String toString()
	{
		return "BodyPartEntity [bodyType=" + bodyType + ", bodyPosition=" + bodyPosition + ", name=" + name + ", coOrdinates="+coordinates+"]";
	}
}
