/*
 * Advances a reader past a pending name by one of two routes, chosen by the reader's type. For an
 * f_2, it calls a(b_2.NAME), takes the next map entry from the Iterator returned by g(), and adds
 * to its field a the entry's value and then an r built from the key. For any other a_2, it
 * rewrites state field i: 13 becomes 9, 12 becomes 8, 14 becomes 10, and any other state throws
 * IllegalStateException.
 */
package com.google.b.d;

import com.google.b.b.a.f_2;
import com.google.b.b.h;
import com.google.b.r;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

final class a$1 extends h {
    a$1() {
    }

    @Override
    public final void a(a_2 reader) throws IOException {
        if (reader instanceof f_2) {
            f_2 treeReader = (f_2) reader;
            treeReader.a(b_2.NAME);
            Map.Entry entry = (Map.Entry) ((Iterator) treeReader.g()).next();
            treeReader.a.add(entry.getValue());
            treeReader.a.add(new r((String) entry.getKey()));
        } else {
            int peeked = reader.i;
            // When i is 0, access$2000 computes the state to test.
            if (peeked == 0) {
                peeked = a_2.access$2000(reader);
            }

            if (peeked == 13) {
                reader.i = 9;
            } else if (peeked == 12) {
                reader.i = 8;
            } else {
                if (peeked != 14) {
                    throw new IllegalStateException("Expected a name but was " + reader.f() + "  at line " + a_2.access$2100(reader) + " column " + reader.t() + " path " + reader.p());
                }

                reader.i = 10;
            }
        }

    }
}
