/*
 * A serializable type with no fields and no behavior.
 */
package com.allatro.startpoint.mode;

import java.io.Serializable;

public class CodeMode implements Serializable {

}
