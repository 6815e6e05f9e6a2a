package com.zenvetix.android.log.env;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

/**
 * Source retention only: it marks int values and is gone after compilation.
 */
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@Retention(RetentionPolicy.SOURCE)
public @interface Env {

    int TEST = 0;
    int UAT = 1;
    int PRO = 2;
    @NotNull
    Companion COMPANION = Companion.$$INSTANCE;

    /**
     * Values repeat the interface constants and must stay equal to them.
     */
    final class Companion {
        public static final int TEST = 0;
        public static final int UAT = 1;
        public static final int PRO = 2;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
