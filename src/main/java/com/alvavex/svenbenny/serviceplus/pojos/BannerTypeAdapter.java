package com.alvavex.svenbenny.serviceplus.pojos;

import com.google.b.d.a_2;
import com.google.b.d.c_2;
import com.google.b.y;

import java.io.IOException;

public class BannerTypeAdapter extends y<Banner> {
    @Override
    public void write(c_2 writer, Banner banner) throws IOException {
        // Writes the banner as one object with both keys, null values included.
        writer.c();

        writer.a("image").b(banner.getImage());
        writer.a("link").b(banner.getLink());

        writer.d();
    }

    @Override
    public Banner read(a_2 reader) throws IOException {
        Banner banner = new Banner();

        // Expects an object; other JSON throws before any field is read.
        reader.c();

        while (reader.e()) {
            switch (reader.h()) {
                // A non-string value is turned into null and skipped so the rest of the object
                // still parses.
                case "image":
                    try {
                        banner.image = reader.i();
                    } catch (IllegalStateException ex) {
                        banner.image = null;
                        reader.o();
                    }
                    break;
                case "link":
                    try {
                        banner.link = reader.i();
                    } catch (IllegalStateException ex) {
                        banner.link = null;
                        reader.o();
                    }
                    // Unknown names are not skipped, so an extra key leaves its value unread for
                    // the next loop step.
                    break;
            }
        }

        reader.d();

        return banner;
    }
}
