// Stand-in for the maker's com.jalralor.core library (not available): the title bar buttons
// beside close.
package com.jalralor.core.fx.ui.window;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WinButtons {

	WinButtonsEnum[] value();
}
