package com.jalsario.fishes.wallpaper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalsario.fishes.wallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fullresStandart";
  public static final String FLAVOR_resourceType = "fullres";
  public static final String FLAVOR_version = "standart";
  public static final int VERSION_CODE = 20010;
  public static final String VERSION_NAME = "";
}
