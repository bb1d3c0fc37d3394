/*
 * Integer ids for data-binding variables, matched by name in DataBinderMapperImpl.
 */
package com.dalledor.apps.iform.core;

public class BR {
  public static final int _all = 0;

  public static final int drawingViewModel = 1;
}
