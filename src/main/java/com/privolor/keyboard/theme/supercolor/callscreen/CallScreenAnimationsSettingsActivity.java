/*
 * Builds a radio list of call-screen animations in code from two parallel string arrays and checks
 * the saved one; each later change stores the pick, switches the call service on and, without
 * overlay permission, marks the request pending.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.diamond.live.wallpaper.R;

/**
 * Lets the user pick the call-screen animation. Picking one turns the call screen on; without the overlay
 * permission, the home screen asks for it on its next start.
 */
public class CallScreenAnimationsSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.call_screen_settings_title);
        // names and titles are read by the same index, so titles needs at least as many entries as
        // names.
        String[] names = getResources().getStringArray(R.array.call_screen_animations);
        String[] titles = getResources().getStringArray(R.array.call_screen_animation_titles);
        String selected = CallScreenPrefs.getSelectedCallScreen(this);

        RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1, so each button gets a distinct positive id that check and
            // findViewById can resolve.
            button.setId(i + 1);
            button.setText(titles[i]);
            button.setTag(names[i]);
            group.addView(button);
            // With nothing saved, selected is null, equals is false for every name, and no button
            // starts checked.
            if (names[i].equals(selected)) {
                group.check(button.getId());
            }
        }
        // The listener is set after the initial check, so restoring the saved choice does not
        // count as a new pick.
        group.setOnCheckedChangeListener((radioGroup, checkedId) ->
                onAnimationPicked((String) radioGroup.findViewById(checkedId).getTag()));

        ScrollView content = new ScrollView(this);
        content.addView(group);
        setContentView(content);
    }

    private void onAnimationPicked(String name) {
        CallScreenPrefs.setSelectedCallScreen(this, name);
        CallScreenPrefs.setCallServiceEnabled(this, true);
        if (!OverlayPermissionUtil.canDrawOverlays(this)) {
            CallScreenPrefs.setOverlayPermissionRequestPending(this, true);
        }
    }
}
