package com.elberex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elberex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Elberex_blankNoConf";
  public static final int VERSION_CODE = 2021052514;
  public static final String VERSION_NAME = "9.4.0";
    // Field from flavor: company
  public static final String FLAVOR_company = "Elberex_blank";
    // Field from flavor: conference
  public static final String FLAVOR_conference = "noConf";
}
