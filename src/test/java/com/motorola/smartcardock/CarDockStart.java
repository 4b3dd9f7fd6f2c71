/*
 * Starts the car dock as the launcher would, under Robolectric, with the permissions the manifest
 * asks for, and prints what the screen shows. Run it alone: mvn -B test -Dtest=CarDockStart
 */
package com.motorola.smartcardock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.smartcardock.main.SmartCarDockMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the main activity with the launcher's MAIN/LAUNCHER intent, so the activity sees the same
 * action and category as a launch from the home screen.
 */
public class CarDockStart extends CarDockTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SmartCarDockMainActivity activity = Robolectric
                .buildActivity(SmartCarDockMainActivity.class, launch).setup().get();
        // Runs whatever the start posted to the main looper, so the views and any dialog are in
        // their settled state before anything is printed.
        ShadowLooper.idleMainLooper();
        View root = activity.findViewById(android.R.id.content);
        // The tag on the content view's first child names the inflated layout; the other tests
        // compare it with names such as sm_main_new.
        System.out.println("Layout: " + ((ViewGroup) root).getChildAt(0).getTag());
        print(root);
        // Holds the last alert dialog built and can be null; it is printed only while still
        // showing, so a dismissed dialog is skipped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first and prints each non-empty text with a two-space indent; a
     * view that is not VISIBLE is skipped along with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
