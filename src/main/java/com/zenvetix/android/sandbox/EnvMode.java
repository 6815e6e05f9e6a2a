/*
 * Source-only annotation with three mode codes: TEST 0, UAT 1, RELEASE 2.
 */
package com.zenvetix.android.sandbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EnvMode {

    int TEST = 0;
    int UAT = 1;
    int RELEASE = 2;
}
