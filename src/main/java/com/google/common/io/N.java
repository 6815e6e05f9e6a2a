/*
 * Declares an empty final class with no fields or methods.
 */
package com.google.common.io;

public final class N {}
