/*
 * Starts the app the way a launcher does and walks through up to five screens. For each one it
 * builds the activity, runs its pending main-looper work, and prints its visible text and
 * clickable images. After that it follows whatever activity that screen started. On the login
 * screen it can enter the credentials from the system properties, submit them, and wait for the
 * screen to close before moving on.
 */
package earth.odi.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches Vidimap_Intro as a launcher does, follows the activities the app starts and prints
 * each screen it reaches. With -Dvidimap.user and -Dvidimap.password it logs in on the login screen (the backend
 * replacement must be running).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Vidimap_Intro.class.getName());
        String user = System.getProperty("vidimap.user");
        // The five-screen limit ends the walk even if screens keep starting one another.
        for (int screens = 0; next != null && screens < 5; screens++) {
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Idling the main looper runs work the activity has already posted, such as an
            // immediate startActivity, before its state is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
            print(a.getWindow().getDecorView(), "  ");
            if (a instanceof Vidimap_Login && user != null) {
                ((TextView) a.findViewById(R.id.LoginUserID)).setText(user);
                ((TextView) a.findViewById(R.id.LoginUserPasswd)).setText(System.getProperty("vidimap.password"));
                System.out.println("-- logging in as " + user);
                a.findViewById(R.id.BtnLogin).performClick();
                // Clearing user makes the login happen at most once, even if the login screen
                // comes back.
                user = null;
                // The loop polls up to 200 times at 25 ms, about five seconds, idling the looper
                // each time so replies posted to the main thread can finish the screen.
                for (int i = 0; i < 200 && !a.isFinishing(); i++) {
                    Thread.sleep(25);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // The walk stops when this returns null, because the screen started nothing.
            next = shadowOf(a).getNextStartedActivity();
        }
    }

    private static void print(View v, String indent) {
        // Returning here skips an invisible view together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // A view with no id has getId() of -1, so it is printed with an empty name instead of
        // calling getResourceEntryName.
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        // An empty EditText is still printed, showing its hint in parentheses, so input fields
        // show up even before anything is typed.
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            TextView t = (TextView) v;
            // EditText is tested before Button because both extend TextView and would otherwise
            // fall into the wrong kind.
            String kind = v instanceof EditText ? "field" : v instanceof Button ? "button" : "text";
            System.out.println(indent + kind + " " + name + ": " + (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
        } else if (v instanceof ImageView && v.isClickable()) {
            System.out.println(indent + "image button " + name);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
