package com.alvavex.svenbenny.applib.resources;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders asset names such as "demo-large-land.mib" so that the best match for the device comes
 * first: a name with a qualifier the device does not have ranks last, then more matching
 * qualifiers rank first.
 */
public class ResourceQualifierComparator implements Comparator<String> {
    private final List<String> deviceQualifiers;

    public ResourceQualifierComparator(Resources resources) {
        Configuration config = resources.getConfiguration();
        String[] sizes = {"undefined", "small", "normal", "large", "xlarge"};
        deviceQualifiers = Arrays.asList(config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "land" : "port",
                sizes[config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK]);
    }

    private int score(String name) {
        int dot = name.lastIndexOf('.');
        // Only the last extension is stripped and parts[0] is the base name. On a large landscape
        // device "demo-large-land.mib" scores 2, "demo.mib" 0 and "demo-port.mib" -1.
        String[] parts = (dot > 0 ? name.substring(0, dot) : name).split("-");
        int score = 0;
        for (int i = 1; i < parts.length; i++) {
            if (!deviceQualifiers.contains(parts[i])) {
                return -1;
            }
            score++;
        }
        return score;
    }

    @Override
    public int compare(String lhs, String rhs) {
        // Higher scores sort first; scores are bounded by the qualifier count, so the subtraction
        // cannot overflow.
        return score(rhs) - score(lhs);
    }
}
