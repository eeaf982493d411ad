/*
 * Holds one identifier, for the base web menu resource.
 */
package com.alvavex.svenbenny.mibkit;

public final class MenuResources {
    public static final int base_web_menu = 2131623936;
}
