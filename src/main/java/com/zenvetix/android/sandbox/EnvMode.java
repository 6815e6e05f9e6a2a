package com.zenvetix.android.sandbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

/**
 * Same values as Env, with RELEASE in the place of PRO; source retention only, so nothing remains
 * at runtime.
 */
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
public @interface EnvMode {

    int TEST = 0;
    int UAT = 1;
    int RELEASE = 2;
    @NotNull
    Companion COMPANION = Companion.$$INSTANCE;

    final class Companion {
        public static final int TEST = 0;
        public static final int UAT = 1;
        public static final int RELEASE = 2;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
