package com.elvalia.croppylib;

/**
 * Binding variable ids of the crop library.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewState = 1;
}
