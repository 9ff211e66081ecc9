/*
 * Exposes the GetuiService permission name as a string constant for code.
 */
package com.evbeno.ixrerix;

public final class Manifest {
  public static final class permission {
    public static final String GetuiService = "getui.permission.GetuiService";
  }
}
