// Stand-in for xUtils 2's OnClick annotation (the library is not served by any registry).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that ViewUtils.inject makes the click listener of the views with these ids.
 * The method takes either no argument or the clicked View.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	/**
	 * Only value here; xUtils 2's OnClick also declares parentId.
	 */
	int[] value();
}
