// Stand-in for the maker's com.jalralor.core library (not available): marks the controller methods
// run once its view is loaded.
package com.jalralor.core.fx.ui.shower;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Init {
}
