/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ts.mowgli;

 public final class Manifest {
public final static class permission {
    public static final java.lang.String C2D_MESSAGE = "com.ts.mowgli.permission.C2D_MESSAGE";
}
}
