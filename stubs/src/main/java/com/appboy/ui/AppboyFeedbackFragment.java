/*
 * Stand-in for the Appboy Android SDK's feedback fragment (no registry serves Appboy): a support-v4
 * Fragment with a message field, a Send and a Cancel button. Send hands the message to
 * Appboy.submitFeedback (kept in memory) and reports SUBMITTED; Cancel reports CANCELLED.
 */
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.appboy.Appboy;

public class AppboyFeedbackFragment extends Fragment {
    public enum FeedbackResult { SUBMITTED, CANCELLED }

    public interface FeedbackFinishedListener {
        void onFeedbackFinished(FeedbackResult feedbackResult);

        String beforeFeedbackSubmitted(String message);
    }

    private FeedbackFinishedListener listener;

    public void setFeedbackFinishedListener(FeedbackFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText message = new EditText(getActivity());
        Button send = new Button(getActivity());
        send.setText("Send");
        Button cancel = new Button(getActivity());
        cancel.setText("Cancel");
        form.addView(message);
        form.addView(send);
        form.addView(cancel);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = message.getText().toString();
                if (listener != null) {
                    text = listener.beforeFeedbackSubmitted(text);
                }
                // The reply-to address is always null and the message is never marked as a bug
                // report, since this form has no fields for them, unlike Appboy's own feedback
                // form.
                Appboy.getInstance(getActivity()).submitFeedback(null, text, false);
                message.setText("");
                finish(FeedbackResult.SUBMITTED);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(FeedbackResult.CANCELLED);
            }
        });
        return form;
    }

    private void finish(FeedbackResult result) {
        if (listener != null) {
            listener.onFeedbackFinished(result);
        }
    }
}
