/*
 * Parses dotted version strings into three integers and compares them part by part.
 */
package com.alvavex.svenbenny.whitelabelapplication;

/**
 * A version "major.minor.patch", ordered part by part; missing parts count as 0.
 */
final class AppVersion implements Comparable<AppVersion> {
    final int[] parts = new int[3];

    AppVersion(int major, int minor, int patch) {
        parts[0] = major;
        parts[1] = minor;
        parts[2] = patch;
    }

    AppVersion(String version) {
        String[] split = version.split("\\.");
        for (int i = 0; i < parts.length && i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    @Override
    public int compareTo(AppVersion other) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != other.parts[i]) {
                // The first differing part decides: 1.10.0 against 1.9.5 gives 1, since 10 > 9.
                return parts[i] < other.parts[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
