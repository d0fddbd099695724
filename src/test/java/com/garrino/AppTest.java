package com.garrino;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.global.AppConfig;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.main.view.WelcomeActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.xiaosi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs in-process (one per JVM) and the app's host
 * setting points at it before the app starts. Screens are driven as a user drives them; the
 * activities a screen starts are followed with {@link #next}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.TestApp.class)
public abstract class AppTest {
    protected static StubServer server;
    private static int mobiles;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** The app, with its dev-mode host setting (DEBUG_HOST) set to the stand-in server. */
    public static class TestApp extends APP {
        @Override
        public void onCreate() {
            getSharedPreferences(APP_NAME, MODE_PRIVATE).edit().putString("DEBUG_HOST", host()).commit();
            super.onCreate();
        }
    }

    protected static String host() {
        return "http://localhost:" + server.port();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = StubServer.start(0);
    }

    @Before
    public void freshSession() {
        // The app keeps its user in a static and a file: a new test starts logged out.
        UserSession.clearUser();
        new File(AppConfig.StorageConfig.USER_FILE_PATH).delete();
        settle();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        return String.format("139%08d", ++mobiles + (int) (System.nanoTime() % 1000) * 10000);
    }

    /** Starts the app as its host does (launcher activity, a later launch) and passes the splash into the main tabs. */
    protected MainTabActivity launch() {
        UserSession.setFirstSetup(false);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        WelcomeActivity welcome = open(WelcomeActivity.class, intent);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        MainTabActivity main = next(welcome, MainTabActivity.class);
        settle();
        return main;
    }

    /** Selects a main tab and returns its fragment. */
    protected <F extends Fragment> F tab(MainTabActivity main, int tabId, Class<F> cls) {
        click(main, tabId);
        F f = fragment(main, cls);
        assertNotNull(cls.getSimpleName(), f);
        return f;
    }

    /** Opens a screen as the app opens it. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        T a = c.setup().get();
        settle();
        return a;
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    /** Follows the screen that `from` (or the app itself) started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return open(expected, intent);
    }

    /** Follows the screen that a fragment started. */
    protected <T extends Activity> T next(Fragment from, Class<T> expected) {
        return next(from.getActivity(), expected);
    }

    /** Runs the main looper until `done` holds (network answers arrive on it), or fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending requests and posted work finish. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        EditText edit = v instanceof EditText ? (EditText) v : ((com.garrino.app.widget.EditItemView) v).getEditTextView();
        edit.setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        settle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    protected static void expectToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a user at the server and logs in as that user through the login screen. */
    protected String loginAsNewUser() {
        String mobile = newMobile();
        server.addUser(mobile, "abc123");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userNameEdit, mobile);
        type(login, R.id.passwordEdit, "abc123");
        click(login, R.id.loginBtn);
        waitFor("login", UserSession::isLoggedIn);
        return mobile;
    }

    protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }
}
