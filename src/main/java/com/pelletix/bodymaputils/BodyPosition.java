/*
 * Two-value enum of body map positions, LEFT_BACK and FRONT.
 */
package com.pelletix.bodymaputils;

public enum BodyPosition 
{
	LEFT_BACK,FRONT;
}
