/*
 * Serializable record of an apply state with class and kindergarten name and address strings.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;

public class kingMode implements Serializable {

	public String apply_state;
	public String classes_name;
	public String kindergarten_address;
	public String kindergarten_name;
	
}
