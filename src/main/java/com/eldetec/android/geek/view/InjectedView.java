/*
 * Fills each annotated field of an object with the view of that id found under a root view,
 * setting fields of superclasses as well as the object's own class.
 */
package com.eldetec.android.geek.view;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 把 root 中的 View 注入到 target 里带 @FindViewById 的字段（含父类的字段）
 */
public class InjectedView {

    public static void init(Object target, View root) {
        // Walks up the superclasses so inherited annotated fields get filled too, stopping before
        // Object.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                FindViewById findViewById = field.getAnnotation(FindViewById.class);
                if (findViewById == null) continue;
                try {
                    // Without this, private fields could not be set.
                    field.setAccessible(true);
                    // The lookup result is stored as is, so an id missing from root leaves the
                    // field null.
                    field.set(target, root.findViewById(findViewById.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
        }
    }
}
