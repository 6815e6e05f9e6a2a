/*
 * Runtime-visible annotation, for both Java and Kotlin reflection, carrying an isEnable switch
 * that defaults to true.
 */
package com.zenvetix.android.http.mock;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.RUNTIME)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
public @interface MOCK {
    boolean isEnable() default true;
}
