/*
 * Shows a two-step modal dialog: first a policy screen whose text carries tappable privacy and
 * terms links, then, after the positive button, a consent screen in the same views. The
 * consentPending flag ties the steps together, and both button listeners read it to decide whether
 * a tap advances to the second step or finishes the dialog. Accepting the first step stores policy
 * acceptance through ConsentHelper. Either button on the second step posts a ConsentChange on the
 * EventBus with true or false and dismisses.
 */
package com.privolor.keyboard.theme.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.NetworkUtils;

public class GdprDialogFragment extends DialogFragment {

    private Context context;
    /**
     * True while the policy screen is shown. applyConsentTexts clears it, and nothing in this
     * class sets it back to true.
     */
    private boolean consentPending = true;
    private String appLabel;

    private TextView positiveButton;
    private TextView negativeButton;
    private TextView allTextView;
    private TextView titleView;
    private TextView byClickingView;

    /**
     * Replaces every text with the consent wording. all_text gets a plain string, so the link
     * spans from the policy step are gone; hiding byClickingView is left to the caller.
     */
    private void applyConsentTexts() {
        positiveButton.setText(getResources().getString(R.string.gdpr_pozitive));
        negativeButton.setText(getResources().getString(R.string.gdpr_negative));
        allTextView.setText(getResources().getString(R.string.gdpr_text));
        titleView.setText(getResources().getString(R.string.gdpr_title));
        consentPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.gdpr_layout, container);

        // Window features must be requested before the dialog's content is set, which has not yet
        // happened when onCreateView runs. The transparent background removes the default window
        // backdrop behind the layout.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);

            // With outside taps and back both disabled, dismiss in this class is reached only from
            // the second step's buttons.
            setCancelable(false);
        }

        context = root.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The app's own label prefixes the policy title, followed by a space and policy_title.
        appLabel = applicationInfo.loadLabel(context.getPackageManager()).toString();

        // Get a reference to all of the different views on our UI.
        positiveButton = root.findViewById(R.id.pozitive_button);
        negativeButton = root.findViewById(R.id.negative_button);
        allTextView = root.findViewById(R.id.all_text);
        titleView = root.findViewById(R.id.title);
        byClickingView = root.findViewById(R.id.by_clicking);

        positiveButton.setText(getResources().getString(R.string.policy_pozitive));
        negativeButton.setText(getResources().getString(R.string.policy_negative));
        titleView.setText(appLabel + " " + getResources().getString(R.string.policy_title));

        SpannableString linksText = new SpannableString(getResources().getString(R.string.policy_text));
        // Create a ClickableSpan. We will use this to intercept clicks on text,
        // and add whatever logic we want. In this case, it just opens a URL
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse( "http://www.themeapp.example/privacy-policy"));
                    // Any failure to start the activity, such as no installed app able to open the
                    // link, is swallowed, so the tap then does nothing.
                    startActivity(launch);
                } catch (Exception ignored) {}
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link color set by the superclass but drops the underline.
                ds.setUnderlineText(false);
            }
        };
        // Create a ClickableSpan. We will use this to intercept clicks on text,
        // and add whatever logic we want. In this case, it just opens a URL
        ClickableSpan clickTerms = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse( "http://www.themeapp.example/terms"));
                    startActivity(launch);
                } catch (Exception ignored) {}
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Now that the ClickableSpans have been initialized, let's apply them to some characters.
        linksText.setSpan(clickPrivacy, 20, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These two spans sit at fixed character offsets in policy_text, 20 to 34 and 39 to 55
        // with the end exclusive. Every translation of that string must place the link wording
        // there, and a string shorter than 55 characters makes setSpan throw.
        linksText.setSpan(clickTerms, 39, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        allTextView.setText(linksText);

        // Now that the links have been created, we will tell our TextView to allow these links
        // to be tappable
        allTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Attached last, because the listeners use positiveButton, negativeButton and
        // byClickingView, which must already be assigned.
        setupButtons(root);

        return root;

    }

    private void setupButtons(View root) {

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // First positive tap keeps the dialog open, swaps to the consent wording and
                // records policy acceptance. The second positive tap reports consent given and
                // closes.
                if(consentPending) {
                    applyConsentTexts();
                    // INVISIBLE keeps the view's space in the layout, so the other views do not
                    // shift.
                    byClickingView.setVisibility(View.INVISIBLE);
                    // user accepted
                    ConsentHelper.setPolicyAccepted(context, true);
                } else {
                    // consented
                    EventBus.getInstance().post(new ConsentHelper.ConsentChange(true));
                    dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if( consentPending) {
                    // On the policy step the decline is handed to NetworkUtils with the current
                    // context, and this listener does not dismiss the dialog.
                    NetworkUtils.handlePolicyDeclined(getContext());
                } else {
                    // not consented
                    EventBus.getInstance().post(new ConsentHelper.ConsentChange(false));
                    dismiss();
                }
            }
        });
    }

}
