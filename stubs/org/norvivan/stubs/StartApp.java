/*
 * Builds the launcher activity under Robolectric against the shared server and runs the main
 * looper for about a second. It then walks the visible view tree, printing each text, button and
 * field, or its hint.
 */
package org.norvivan.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not a test: the name is outside surefire's default pattern): starts
 * the research-server stand-in, launches the manifest's launcher activity through NioApplication
 * under Robolectric and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ResearchServer server = ResearchServer.shared();
        Context app = ApplicationProvider.getApplicationContext();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        for (int i = 0; i < 20; i++) { // the first screen reads the stored participant in the background
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Research server stand-in: " + server.url());
        System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName()
                + " (title: " + activity.getTitle() + "); the screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
            if (t.getText().length() > 0) System.out.println("  " + kind + ": " + t.getText());
            if (t.getText().length() == 0 && t.getHint() != null) System.out.println("  " + kind + " (hint): " + t.getHint());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
