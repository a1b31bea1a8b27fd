/*
 * Checks that ensureModulesInstalled installs both the libGDX and the resources modules on a fresh
 * activity, and that a new helper on the same activity then sees them as installed.
 */
package com.privolor.keyboard.theme.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleHelperTest {

    @Test
    public void installsBothModulesWhenOneIsMissing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ModuleHelper moduleHelper = new ModuleHelper(activity, activity.getLifecycle());
        assertFalse(moduleHelper.isLibgdxInstalled());
        assertFalse(moduleHelper.isResourcesInstalled());

        moduleHelper.ensureModulesInstalled();

        assertTrue(moduleHelper.isLibgdxInstalled());
        assertTrue(moduleHelper.isResourcesInstalled());
        // A new helper reporting true shows that the installed state is read from outside the
        // first helper's fields.
        assertTrue(new ModuleHelper(activity, activity.getLifecycle()).isLibgdxInstalled());
    }
}
