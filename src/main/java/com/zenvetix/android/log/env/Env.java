/*
 * Source-only annotation grouping three environment codes: TEST 0, UAT 1, PRO 2.
 */
package com.zenvetix.android.log.env;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Env {

    int TEST = 0;
    int UAT = 1;
    int PRO = 2;
}
