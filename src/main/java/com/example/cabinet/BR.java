/*
 * Assigns integer ids to the data binding variable names used here.
 */
package com.example.cabinet;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
