/*
 * Placeholder page for one vertical of an issue while that vertical downloads, configured through
 * the arguments set by newInstance. It joins the EventBus in onCreate and leaves it in onDestroy.
 * On each VerticalSelectedEvent it asks for a download, with a priority based on its distance from
 * the selected position, and passes itself as the DownloadListener. Listener callbacks are moved
 * onto the UI thread, where they switch between the progress frame and the error frame. Taps, long
 * presses and the retry button are all turned into bus events.
 */
package com.alvavex.svenbenny.mibkit.vertical;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.StringResources;
import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadListenerEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadedEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.services.download.DownloadListener;

public class VerticalLoadingFragment extends Fragment implements
        DownloadListener {

    /**
     * defaultPriority is stored under "priority" and read back in onCreate as both priority and
     * defaultPriority.
     */
    public static VerticalLoadingFragment newInstance(String verticalName,
            String verticalLink, boolean compact, int verticalPosition,
            String issuePath, String issueUrl, String userAgent,
            int defaultPriority, int highestPriority) {
        VerticalLoadingFragment fragment = new VerticalLoadingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("vertical_name", verticalName);
        bundle.putString("vertical_link", verticalLink);
        bundle.putBoolean("is_compact", compact);
        bundle.putString("issue_path", issuePath);
        bundle.putInt("vertical_position", verticalPosition);
        bundle.putString("issue_url", issueUrl);
        bundle.putString("user_agent", userAgent);
        bundle.putInt("priority", defaultPriority);
        bundle.putInt("highest_priority", highestPriority);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String verticalName;
    String verticalLink;
    private int verticalPosition;
    private int defaultPriority;
    /**
     * Worked out again on every selection event, starting from defaultPriority, so a boost never
     * carries over to the next selection.
     */
    private int priority;
    private boolean compact;
    String issuePath;
    String issueUrl;
    String userAgent;
    View errorFrame;
    View downloadFrame;
    private TextView errorReason;
    int highestPriority;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A fragment created without newInstance has no arguments and fails here.
        if (arguments == null)
            throw new IllegalArgumentException("Arguments cannot be null");
        compact = arguments.getBoolean("is_compact", false);
        verticalName = arguments.getString("vertical_name");
        issuePath = arguments.getString("issue_path");
        verticalPosition = arguments.getInt("vertical_position");
        verticalLink = arguments.getString("vertical_link");
        issueUrl = arguments.getString("issue_url");
        userAgent = arguments.getString("user_agent");
        priority = arguments.getInt("priority");
        highestPriority = arguments.getInt("highest_priority");
        defaultPriority = priority;
        // Registration comes before the view exists, so events can arrive early; showError and
        // onProgress guard against missing views.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.vertical_loading,
                container, false);
        View loadingFrame = view.findViewById(IdResources.vertical_loading_frame);
        loadingFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SingleTapEvent());
            }
        });
        loadingFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new LongPressEvent());
                return true;
            }
        });

        // In a full-size portrait layout each side gets half the difference between the screen's
        // two sides as extra padding. For example, 1080×1920 adds 420 px left and right.
        if (!compact) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int sideMargin = Math.abs(height - width) / 2;
                loadingFrame.setPadding(
                        loadingFrame.getPaddingLeft() + sideMargin,
                        loadingFrame.getPaddingTop(),
                        loadingFrame.getPaddingRight() + sideMargin,
                        loadingFrame.getPaddingBottom());
            }
        }
        TextView name = (TextView) view.findViewById(IdResources.vertical_name);
        name.setText(verticalName);
        ((ProgressBar) view.findViewById(IdResources.progress_bar))
                .setIndeterminate(true);

        downloadFrame = view.findViewById(IdResources.download_frame);
        errorFrame = view.findViewById(IdResources.error_frame);
        errorReason = (TextView) errorFrame.findViewById(IdResources.error_reason);
        Button retry = (Button) view.findViewById(IdResources.retry_button);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry passes a null listener and always uses highestPriority.
                    EventBus.getDefault().post(new DownloadVerticalEvent(issueUrl, userAgent,
                                    issuePath, verticalLink, null, highestPriority));
                }
            });
        }
        // With no connection at creation time, the error frame is shown immediately.
        if (!isNetworkAvailable()) {
            showError(1);
        }
        return view;
    }

    // reason: 1 = no connection, 2 = download failed, anything else = loading failed
    final void showError(int reason) {
        // Does nothing until onCreateView has set all three views. Reason 3 and any unknown value
        // show the same text.
        if (errorReason != null && downloadFrame !=null && errorFrame != null) {
            downloadFrame.setVisibility(View.GONE);
            errorFrame.setVisibility(View.VISIBLE);
            switch (reason) {
                case 2:
                    errorReason.setText(StringResources.vertical_download_failed);
                    break;
                case 1:
                    errorReason.setText(StringResources.vertical_download_no_connection);
                    break;
                case 3:
                    errorReason.setText(StringResources.vertical_loading_failed);
                    break;
                default:
                    errorReason.setText(StringResources.vertical_loading_failed);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Leaves the bus first, then posts a VerticalDownloadListenerEvent carrying this fragment,
        // its issue URL and its vertical link.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new VerticalDownloadListenerEvent(1, this, issueUrl, verticalLink));
        super.onDestroy();
    }

    @Override
    public final void onComplete() {
        // Only posts the finished event with this vertical's position; the UI is not changed here.
        EventBus.getDefault().post(new VerticalDownloadedEvent(issueUrl, verticalLink, verticalPosition));
    }

    @Override
    public final void onError(final int cause) {
        final Activity activity = getActivity();
        // Callbacks can arrive after the fragment has left its activity; in that case they are
        // dropped.
        if (isDetached() || isRemoving() || activity == null)
            return;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The error reason is chosen from connectivity at the moment of failure: connected
                // gives 2, offline gives 1.
                showError(isNetworkAvailable() ? 2 : 1);
            }
        });
    }

    @Override
    public final void onProgress(final long downloaded, final long size) {
        final Activity activity = getActivity();
        if (isDetached() || isRemoving() || activity == null)
            return;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View view = getView();
                if (view != null) {

                    if (downloadFrame.getVisibility() != View.VISIBLE) {
                        downloadFrame.setVisibility(View.VISIBLE);
                        errorFrame.setVisibility(View.GONE);
                    }
                    ProgressBar progress = (ProgressBar) view.findViewById(IdResources.progress_bar);
                    // A size of -1 means the total is unknown, so the bar becomes indeterminate
                    // and the percentage text is left unchanged.
                    if (size == -1)
                        progress.setIndeterminate(true);
                    else {
                        progress.setIndeterminate(false);
                        progress.setMax((int) size);
                        progress.setProgress((int) downloaded);

                        // For example, 512 of 2048 bytes gives 0.25, shown as "25.00%".
                        float percent = ((float) downloaded) / ((float) size);
                        ((TextView) view.findViewById(IdResources.progress_text)).setText(String.format("%.2f%%",
                                        percent * 100));
                    }
                }
            }
        });
    }

    /**
     * Returns true only when an activity is attached and its active network is connected or
     * connecting.
     */
    final boolean isNetworkAvailable() {
        Activity activity = getActivity();
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
                    return true;
            }
        }
        return false;
    }

    public void onEvent(VerticalSelectedEvent event) {
        if (!isNetworkAvailable()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showError(1);
                    }
                });
            }
        } else {
            priority = defaultPriority;
            // The selected vertical gets highestPriority. A vertical exactly one position away
            // gets highestPriority minus 1, because the strict bounds exclude a distance of 2. For
            // example, with selection 5 and highest 10, positions 4 and 6 get 9, while 7 keeps
            // defaultPriority.
            if (event.mPosition == verticalPosition) {
                priority = highestPriority;
            } else if (event.mPosition - 2 < verticalPosition
                    && event.mPosition + 2 > verticalPosition) {
                priority = highestPriority - Math.abs(event.mPosition - verticalPosition);
            }
            // Passes this fragment as the listener, so progress, errors and completion come back
            // to it.
            EventBus.getDefault().post(new DownloadVerticalEvent(issueUrl, userAgent, issuePath, verticalLink, this, priority));
        }
    }
}
