/*
 * Declares an empty final class with no fields, constructors or methods beyond the implicit
 * default ones.
 */
package com.alvavex.svenbenny.applib;

public final class AppConstants {
}
