/*
 * Enum of body map types with one constant, SURFACE.
 */
package com.pelletix.bodymaputils;

public enum BodyType 
{
	SURFACE;
}
