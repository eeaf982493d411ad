/*
 * Robolectric test of SubscriptionsAdapter.addAll merging products by id. A product whose id is
 * already listed takes the place of that row, and products with new ids are appended. The test
 * checks the resulting order by reading every row back through getCount and getItem.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows of the subscriptions dialog. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only id and title are set on the ProductInfo; the title is the only value the assertion
     * compares.
     */
    private ProductInfo product(long id, String title) {
        ProductInfo product = new ProductInfo(context);
        product.id = id;
        product.title = title;
        return product;
    }

    @Test
    public void addedProductsReplaceTheRowsOfTheirIdAndJoinTheRest() {
        // The rows are copied into an ArrayList because the list from Arrays.asList is fixed-size
        // and could not be shrunk or grown.
        List<ProductInfo> rows = new ArrayList<>(Arrays.asList(product(1, "Yearly"), product(2, "Monthly")));
        SubscriptionsAdapter adapter = new SubscriptionsAdapter(null, context, 0, rows);
        adapter.addAll(Arrays.asList(product(1, "Yearly, new price"), product(3, "Weekly")));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).title);
        }
        // Id 1 is in both lists, so the old Yearly row goes away and Monthly moves up to first
        // place. The added products then follow in the order given, so the new Yearly comes before
        // Weekly.
        assertEquals(Arrays.asList("Monthly", "Yearly, new price", "Weekly"), titles);
    }
}
