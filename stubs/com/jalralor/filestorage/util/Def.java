// Stand-in for the maker's com.jalralor.filestorage library (not available): marks the listening
// class's methods run when there is nothing stored.
package com.jalralor.filestorage.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Def {
}
