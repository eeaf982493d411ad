/*
 * Shows the bundled help issue. On creation it registers with EventBus and, if the unpacked help
 * folder does not yet exist, starts HelpMibCopyTask. That task copies the best matching asset from
 * demo/ into internal files and queues it with the DecompressManager. The manager reports progress
 * as HelpDecompressEvent, which onEventMainThread turns into progress text and, when unpacking
 * finishes, into the parsed issue view. onCreateView chooses progress, error or the issue from the
 * folder's existence and the manager's state, and onDestroy unregisters and cancels unfinished
 * work.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.resources.ResourceQualifierComparator;
import com.alvavex.svenbenny.applib.retained.BaseToolbarFragment;
import com.alvavex.svenbenny.mibkit.IssueViewFactory;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.parser.IssueParser;
import com.alvavex.svenbenny.mibkit.utils.DebugLog;
import com.alvavex.svenbenny.mibkit.utils.DecompressManager;

import football.tribune.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public final class HelpFragment extends BaseToolbarFragment {
    /**
     * Unpacks the help archive; its eventClass is set to HelpDecompressEvent so its progress
     * reaches onEventMainThread.
     */
    DecompressManager mibManager;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The call made here is paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        this.mibManager = new DecompressManager(getActivity().getApplicationContext());
        this.mibManager.eventClass = HelpDecompressEvent.class;
        // Only the folder's existence is checked, so a folder left by an earlier run skips the
        // copy entirely.
        if (!new File(getExtractedPath(getActivity())).exists()) {
            new HelpMibCopyTask(this).execute(new Void[0]);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setActionBarTitle(R.string.help_title);
        ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.help_fragment, viewGroup, false);
        // With the folder missing, an indeterminate bar is shown; with the executor shut down, the
        // error text is shown; otherwise, if the manager is idle and the fragment is still
        // attached, the issue is shown now, and while it is busy the events fill it in later.
        if (!new File(getExtractedPath(getActivity())).exists()) {
            ((ProgressBar) root.findViewById(R.id.progress_bar)).setIndeterminate(true);
            ((TextView) root.findViewById(R.id.progress_text)).setText(R.string.loading_help_mib);
        } else if (this.mibManager.executor.isShutdown()) {
            ((TextView) root.findViewById(R.id.progress_text)).setText(R.string.decompress_error_notification_message);
        } else if (!this.mibManager.isBusy() && !isDetached() && !isRemoving()) {
            showIssue(root);
        }
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops queued or running unpacking when the fragment is destroyed.
        if (this.mibManager != null && this.mibManager.isBusy()) {
            this.mibManager.cancelAll();
        }
    }

    /**
     * The asset demo/help.zip, for example, gives the files-directory path .../demo/help.
     */
    final String getExtractedPath(Context context) {
        String findHelpAssetName = findHelpAssetName(context);
        String fullPath = context.getFilesDir() + File.separator + findHelpAssetName;
        // the extracted folder is the asset path without its 4-character extension
        return new File(fullPath.substring(0, fullPath.length() - 4)).getAbsolutePath();
    }

    /**
     * Lists the demo asset folder, orders the names with ResourceQualifierComparator against the
     * current resources and returns the first as demo/ plus that name; returns null when the
     * fragment is not added, is detached or is being removed.
     */
    final String findHelpAssetName(Context context) {
        String[] assetNames = new String[0];
        try {
            assetNames = context.getAssets().list("demo");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List assetList = Arrays.asList(assetNames);
        if (!isAdded() || isDetached() || isRemoving()) {
            return null;
        }
        Collections.sort(assetList, new ResourceQualifierComparator(getResources()));
        return "demo/" + ((String) assetList.get(0));
    }

    /**
     * Copies an asset to the same relative path under the app's files directory, creating parent
     * folders first; an existing file at that path is overwritten.
     */
    static void copyAssetToFile(Context context, String assetPath) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            File file = new File(context.getFilesDir(), assetPath);
            FileUtils.forceMkdir(file.getParentFile());
            fileOutputStream = new FileOutputStream(file);
            IOUtils.copy(inputStream, fileOutputStream);
        } finally {
            // From API 19 on, both streams are closed quietly; on older versions close() is called
            // directly and its IOException propagates.
            if (Build.VERSION.SDK_INT >= 19) {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(fileOutputStream);
            } else {
                inputStream.close();
                fileOutputStream.close();
            }
        }
    }

    private void showIssue(ViewGroup viewGroup) {
        String extractedPath = getExtractedPath(getActivity());
        // Nothing is shown until issue.xml exists in the unpacked folder.
        if (new File(extractedPath + File.separator + "issue.xml").exists()) {
            MIBIssue mIBIssue;
            try {
                // A SAXException or NullPointerException while parsing leaves the issue null, and
                // that null issue is still passed to the view factory.
                mIBIssue = IssueParser.parse(extractedPath, getResources());
            } catch (SAXException e) {
                e.printStackTrace();
                mIBIssue = null;
            } catch (NullPointerException e) {
                DebugLog.logError("HelpFragment", "Unable to display help mib", e);
                mIBIssue = null;
            }
            // Hides the progress container and adds the issue view to the fragment's root.
            viewGroup.findViewById(R.id.progress_container).setVisibility(View.GONE);
            viewGroup.addView(new IssueViewFactory().createIssueView(this, null, 0, mIBIssue, null, null));
        }
    }

    /**
     * EventBus calls this on the main thread for each HelpDecompressEvent; it does nothing once
     * the fragment has no view.
     */
    public final void onEventMainThread(HelpDecompressEvent helpDecompressEvent) {
        ViewGroup viewGroup = (ViewGroup) getView();
        if (viewGroup != null) {
            ProgressBar progressBar = (ProgressBar) viewGroup.findViewById(R.id.progress_bar);
            TextView textView = (TextView) viewGroup.findViewById(R.id.progress_text);
            // A finished but failed run shows the error text and stops; a finished successful run
            // shows the issue and still reaches the progress update below when isStarted is false.
            if (helpDecompressEvent.isDone) {
                if (!helpDecompressEvent.result) {
                    textView.setText(R.string.decompress_error_notification_message);
                    return;
                }
                showIssue(viewGroup);
            }
            if (!helpDecompressEvent.isStarted) {
                progressBar.setMax(helpDecompressEvent.mNumOfEntries);
                progressBar.setProgress(helpDecompressEvent.mProgress);
                progressBar.setIndeterminate(false);
                // The percentage is progress times 100 over the entry count, truncated to an int:
                // 37 of 120 entries gives 30 %.
                textView.setText(getString(R.string.decompressProgressBarTitle) + String.format(" %d", Integer.valueOf((int) (helpDecompressEvent.mProgress * 100 / (helpDecompressEvent.mNumOfEntries * 1.0F)))) + " %");
            }
        }
    }
}
