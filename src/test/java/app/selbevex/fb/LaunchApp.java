/*
 * Boots the real app under Robolectric and dumps what its first screen shows. launch creates the
 * manifest's content providers and starts the launcher activity through its lifecycle. It then
 * advances the main looper for a configurable time and renders the decor view to a PNG. Finally
 * print walks the visible view tree recursively, with safeName supplying id names.
 */
package app.selbevex.fb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, under Robolectric: the Application named in the manifest, the manifest's
 * content providers, then the MAIN/LAUNCHER activity; leaves a screenshot and prints the view tree. Not a test (surefire's default includes
 * skip the name); run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.png=target/launch.png] [-Dlaunch.qualifiers=w411dp-h891dp-xxhdpi-night]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // launch.qualifiers, when set, replaces the class's default qualifiers before the app is
        // fetched.
        String qualifiers = System.getProperty("launch.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's content providers (Robolectric creates none by itself; on a device they start before
        // Application.onCreate, here just after it)
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null)
            for (ProviderInfo p : info.providers)
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        // asSubclass throws if the named launcher class does not extend Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long waitMs = Long.getLong("launch.waitMs", 1000);
        // With the default of 1000 ms this makes 20 steps of 50 ms of looper time, each followed
        // by 10 ms of real time.
        for (long t = 0; t < waitMs; t += 50) { // let posted work and background threads finish
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.png", "target/launch.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("application " + app.getClass().getName() + ", activity " + type.getName()
                + ", screen " + decor.getWidth() + "x" + decor.getHeight() + " px -> " + png);
        print(decor, "");
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? "" : " #" + safeName(v); // no name for NO_ID and generated ids
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        // A line reads like TextView #title "Home" [0,48 360x56]: position within the parent, then
        // size.
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        // An id with no entry name prints as hex instead of failing the dump.
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return Integer.toHexString(v.getId()); }
    }
}
