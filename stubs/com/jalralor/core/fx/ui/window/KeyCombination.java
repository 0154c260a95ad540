// Stand-in for the maker's com.jalralor.core library (not available): a shortcut that runs the
// annotated controller method, e.g. "CTRL+F".
package com.jalralor.core.fx.ui.window;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(KeyCombinations.class)
public @interface KeyCombination {

	String value();
}
