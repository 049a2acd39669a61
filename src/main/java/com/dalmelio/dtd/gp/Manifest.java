/*
 * Holds permission names as string constants, grouped in a nested permission class so they can be
 * referenced by name.
 */
package com.dalmelio.dtd.gp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalmelio.dtd.gp.permission.C2D_MESSAGE";
    public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String READ="com.dalmelio.dtd.gp.crosspromotion.READ";
  }
}
