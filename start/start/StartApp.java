/*
 * Launches the app's launcher activity under Robolectric with the server running and prints an
 * outline of what the screen shows. launch resolves the MAIN/LAUNCHER activity within this package
 * and builds it with the intent a launcher would send. It then hands the window's decor view to
 * show, which walks the view tree depth first.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's start on this machine, with Robolectric as the host: starts the stand-in server,
 * launches the activity that the manifest marks MAIN/LAUNCHER and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        // The server is up before the activity is built, so requests made during setup have a
        // server to answer them.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If no activity in the package matches MAIN/LAUNCHER, this returns null and the next line
        // throws NullPointerException.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Started " + launcher.activityInfo.name + ": " + screen.getTitle());
        show(screen.getWindow().getDecorView(), "  ");
    }

    private static void show(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String kind = view.getClass().getSimpleName();
        // EditText is tested before TextView because it is a TextView; it prints its hint in
        // brackets, then its text.
        if (view instanceof EditText) {
            System.out.println(indent + kind + " [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + kind + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + kind + " (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the output is a flat list in layout order,
                // not an indented tree.
                show(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
