package com.zenvetix.android.http.timeout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;

/**
 * Per-method timeouts in milliseconds, read by TimeoutInterceptor; runtime retention keeps the
 * mark readable by reflection. The defaults are OkHttp's own 10 seconds.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
public @interface TIMEOUT {
    boolean isEnable() default true;

    int connectTimeout() default 10_000;

    int readTimeout() default 10_000;

    int writeTimeout() default 10_000;
}
