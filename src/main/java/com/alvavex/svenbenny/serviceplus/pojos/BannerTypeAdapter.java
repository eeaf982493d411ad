/*
 * Converts a Banner to and from a JSON object whose image and link are strings, and tolerates
 * other value types and extra keys when reading.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public class BannerTypeAdapter extends TypeAdapter<Banner> {
    @Override
    public void write(JsonWriter writer, Banner banner) throws IOException {
        writer.beginObject();

        writer.name("image").value(banner.getImage());
        writer.name("link").value(banner.getLink());

        writer.endObject();
    }

    @Override
    public Banner read(JsonReader reader) throws IOException {
        Banner banner = new Banner();

        reader.beginObject();

        while (reader.hasNext()) {
            // Unknown keys are skipped, and if a key appears twice the last occurrence wins.
            switch (reader.nextName()) {
                case "image":
                    // nextString also accepts numbers and returns their text, so 5 becomes "5". A
                    // null, boolean, object or array value throws IllegalStateException without
                    // being consumed, so the catch sets the field to null and skipValue moves past
                    // that value, keeping the reader in place for the next name.
                    try {
                        banner.image = reader.nextString();
                    } catch (IllegalStateException ex) {
                        banner.image = null;
                        reader.skipValue();
                    }
                    break;
                case "link":
                    try {
                        banner.link = reader.nextString();
                    } catch (IllegalStateException ex) {
                        banner.link = null;
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();

        return banner;
    }
}
