package com.rentato.qianbaofinance;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.rentato.qianbaofinance";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qianbao";
  public static final int VERSION_CODE = 201;
  public static final String VERSION_NAME = "2.1.0";
}
