/*
 * Data binding variable ids for this module; _all stands for every property.
 */
package com.evnevia.iform.apps.elements;

public class BR {
  public static final int _all = 0;

  public static final int drawingViewModel = 1;
}
