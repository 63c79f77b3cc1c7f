/*
 * Resolves resources by name at run time through getIdentifier and reads string, boolean and
 * integer values from them. Each lookup builds a fully qualified "package:type/name" identifier in
 * the app's own package. An id of 0 means the resource was not found, and each reader turns that
 * into null or the caller's default.
 */
package com.ralnevan.android.ads.util;

import android.content.Context;

// ----------------------------------------------------------------------------
// Allows for static retrieval of resource strings.
// ----------------------------------------------------------------------------
public abstract class Util {

  public static String getString(Context context, String stringName) {
    int stringId = getId(context, stringName);
    return stringId != 0 ? context.getString(stringId) : null;
  }

  public static boolean getBool(Context context, String stringName, boolean defaultValue) {
    int stringId = getId(context, stringName, "bool");
    return stringId != 0 ? context.getResources().getBoolean(stringId) : defaultValue;
  }

  public static int getId(Context context, String stringName) {
    return getId(context, stringName, "string");
  }

  /**
   * Package "com.example.app", type "bool" and name "flag" give "com.example.app:bool/flag". The
   * two null arguments are enough because the full name already carries both the type and the
   * package.
   */
  public static int getId(Context context, String stringName, String type) {
    return context.getResources()
        .getIdentifier(String.format("%s:%s/%s", context.getPackageName(), type, stringName),
            null, null);
  }

  /**
   * The number is stored as a string resource, not an integer resource. "42" gives 42, while "4x"
   * or a missing name gives null.
   */
  public static Integer getInt(Context context, String name) {
    String intString = getString(context, name);
    Integer retVal = null;
    if (intString != null) {
      try {
        retVal = Integer.parseInt(intString);
      } catch (NumberFormatException e) {
        retVal = null;
      }
    }
    return retVal;
  }

}
