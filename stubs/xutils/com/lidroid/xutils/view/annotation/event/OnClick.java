/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), a library not in the package registries:
 * marks a method (View) that ViewUtils.inject wires as the click listener of the given ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
