/*
 * Checks that MainActivity's start button launches PhotoSelectActivity, using Robolectric to
 * capture the started intent instead of running the next screen.
 */
package com.lorsaria.collegewithcustomize;

import android.content.Intent;

import com.lorsaria.collegewithcustomize.activities.MainActivity;
import com.lorsaria.collegewithcustomize.activities.PhotoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startButtonOpensPicker() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btnStart).performClick();
        // The intent is only recorded, not run, so the picker's own setup never happens in this
        // test.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
