/*
 * Launches whatever activity the package manager names as the app's launch target and dumps the
 * resulting screen to standard output. start resolves the launch intent, loads the class it names
 * and drives it through Robolectric's setup lifecycle. It then prints the title, walks the content
 * view tree with print, and lists the visible options-menu items.
 */
package com.landeren.ecl.chatting.randomchatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, under Robolectric (its host here), and prints what the screen shows:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, and then the next
        // statement throws NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in order, so the views and
        // the options menu are built before anything is printed.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("Screen " + screen.getSimpleName() + ": " + activity.getTitle());
        // Starting at android.R.id.content prints only what the activity set as its content, not
        // the window decor.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // Null when the activity builds no options menu, which is why the loop tests menu first.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("  menu: " + menu.getItem(i).getTitle());
            }
        }
    }

    private static void print(View view, String indent) {
        // View.NO_ID is -1, so views without an id print no #name; a positive id prints as its
        // resource entry name, e.g. an id declared as @+id/send prints as #send.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Button and EditText extend TextView, so they print their text too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces, so the indent shows the depth in the tree.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
