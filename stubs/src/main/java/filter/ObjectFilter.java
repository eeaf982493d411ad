/*
 * Stand-in for the base of the app's product filters, from a library that no registry serves and
 * that is not identified, so it goes under a package of its own: an android.widget.Filter whose
 * constraint is any object. filter(Object) runs performObjectFiltering(constraint) on the calling
 * thread and then publishObjectResults(constraint, results) on the thread that made the filter, in
 * request order.
 */
package filter;

import android.os.Handler;
import android.widget.Filter;

public abstract class ObjectFilter extends Filter {
    private final Handler handler = new Handler();

    protected abstract FilterResults performObjectFiltering(Object constraint);

    protected abstract void publishObjectResults(Object constraint, FilterResults results);

    public final void filter(final Object constraint) {
        final FilterResults results = performObjectFiltering(constraint);
        handler.post(new Runnable() {
            @Override
            public void run() {
                publishObjectResults(constraint, results);
            }
        });
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        return performObjectFiltering(constraint);
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        publishObjectResults(constraint, results);
    }
}
