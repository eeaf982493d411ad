/*
 * Stand-in for the filter base d.a.a.a that the app's product filters extend (a library not served
 * by a registry, named here as its callers name it): an android.widget.Filter whose constraint is
 * any object. filter(Object) runs a(constraint) on the calling thread and then a(constraint,
 * results) on the thread that made the filter, in request order.
 */
package d.a.a;

import android.os.Handler;
import android.widget.Filter;

public abstract class a_2 extends Filter {
    private final Handler handler = new Handler();

    protected abstract FilterResults a(Object constraint);

    protected abstract void a(Object constraint, FilterResults results);

    public final void filter(final Object constraint) {
        final FilterResults results = a(constraint);
        handler.post(new Runnable() {
            @Override
            public void run() {
                a(constraint, results);
            }
        });
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        return a(constraint);
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        a(constraint, results);
    }
}
