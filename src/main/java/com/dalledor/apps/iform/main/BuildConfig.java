package com.dalledor.apps.iform.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalledor.apps.iformEs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iformES";
  public static final int VERSION_CODE = 1042;
  public static final String VERSION_NAME = "10.9.12.1";
}
