/*
 * Boots the app under Robolectric with StubServer on the port of AppConfig.ApiConfig.DEFAULT_HOST.
 * It then moves from screen to screen: each activity is built from the intent the previous one
 * started and given simulated time, until no activity follows or three hops have been made. The
 * last screen's view tree is printed by a recursive walk, one line per visible view.
 */
package com.garrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.app.global.AppConfig;
import com.garrino.module.main.view.GuideActivity;
import com.garrino.xiaosi.R;

import java.net.URI;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's start (not a test): starts the stand-in server on this machine at the app's default
 * host, launches the manifest's launcher activity as the host does, follows the screens the app
 * opens (the splash; on a first launch the guide, swiped to its last page, which is tapped) and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the test and uses only the URI's port; URI.getPort returns -1 when the
        // host string has no explicit port.
        StubServer.start(URI.create(AppConfig.ApiConfig.DEFAULT_HOST).getPort());
    }

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the looper is idled.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 3; i++) {
            System.out.println("== " + activity.getClass().getSimpleName());
            // 50 rounds of a 20 ms real sleep plus 100 ms of main-looper time: about 1 s of wall
            // time for work on other threads to post back, and 5 s of looper time for delayed
            // posts.
            for (int t = 0; t < 50; t++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // taken only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity instanceof GuideActivity) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.guideViewPager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                // A ViewPager's children are only the pages it keeps attached; after the jump to
                // the last page and an idle, every child with a click listener is clicked,
                // whichever page it is.
                for (int c = 0; c < pager.getChildCount(); c++) {
                    if (pager.getChildAt(c).hasOnClickListeners()) pager.getChildAt(c).performClick();
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) break;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app package's own resources, get a name; View.NO_ID
        // (-1) shifts to 0xff and prints none.
        String id = (v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
