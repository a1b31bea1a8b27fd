/*
 * A dialog fragment the user cannot cancel shows the policy text with clickable links and pushes
 * the user's choice into a PublishSubject. Callers subscribe to getResults() and get one YES or NO
 * for each button tap.
 */
package com.privolor.livewallpaper.theme.policy;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks the user to accept the privacy policy and terms; the answer comes out of getResults().
 */
public class PolicyDialog extends DialogFragment {

    public enum Result {
        YES,
        NO
    }

    /**
     * A PublishSubject replays nothing, so only taps made after a caller subscribes reach that
     * caller. Nothing completes the subject, so a second tap emits again.
     */
    private final PublishSubject<Result> results = PublishSubject.create();

    public Observable<Result> getResults() {
        return results;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        View root = inflater.inflate(R.layout.dialog_policy, container, false);
        TextView text = root.findViewById(R.id.policy_text);
        // Without LinkMovementMethod the links in the policy text would show but not respond to
        // taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        root.findViewById(R.id.policy_btn_accept).setOnClickListener(v -> results.onNext(Result.YES));
        root.findViewById(R.id.policy_btn_decline).setOnClickListener(v -> results.onNext(Result.NO));
        return root;
    }
}
