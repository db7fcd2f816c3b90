package com.tallenex.seresaga;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
