/*
 * Empty serializable class with no fields or methods.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;

public class RestrMode implements Serializable {

}
