/*
 * Stand-in for the com.jacky table annotations (outside code that can't be had): marks a class
 * whose rows the app's database stores, under the given table name.
 */
package com.jacky.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
