package com.evbeno.ixrerix;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
