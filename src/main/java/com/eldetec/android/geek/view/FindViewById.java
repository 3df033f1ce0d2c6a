/*
 * Marks a field with a view id. Run-time retention lets InjectedView read it by reflection and
 * fill the field.
 */
package com.eldetec.android.geek.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注字段对应的 View id，由 InjectedView 注入
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindViewById {
    int id();
}
