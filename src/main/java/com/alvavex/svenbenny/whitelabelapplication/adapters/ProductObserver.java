package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.database.DataSetObserver;

/**
 * Watches the products behind an adapter.
 */
abstract class ProductObserver extends DataSetObserver {
}
