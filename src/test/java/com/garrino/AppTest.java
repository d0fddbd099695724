package com.garrino;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMChatManager;
import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;
import com.garrino.app.global.AppConfig;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.view.UserGuide;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.main.view.WelcomeActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs in-process (one per JVM) and the app's host
 * setting points at it before the app starts. Screens are driven as a user drives them; the
 * activities a screen starts are followed with {@link #next}. What lives across tests in the JVM
 * (the server's data, the IM stand-in, the app's statics) is left so that no test depends on
 * another: each uses its own users and rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.TestApp.class)
public abstract class AppTest {
    protected static StubServer server;
    private static int mobiles;
    private static long ids = 1_000_000_000L;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * The app, with its dev-mode host setting (DEBUG_HOST) set to the stand-in server; as on a later
     * launch, its guide overlays were seen. Its pull-to-refresh headers scroll at once: a header
     * scrolling reposts itself until its time is up, and Robolectric's own idle (an activity's
     * setup) runs what is posted without moving the clock, for ever.
     */
    public static class TestApp extends APP implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onCreate() {
            SharedPreferences.Editor prefs = getSharedPreferences(APP_NAME, MODE_PRIVATE).edit().putString("DEBUG_HOST", host());
            for (String guide : UserGuide.guideImages.keySet()) prefs.putBoolean(guide, false);
            prefs.commit();
            registerActivityLifecycleCallbacks(this);
            super.onCreate();
        }

        public void onActivityCreated(Activity a, Bundle b) {
            if (a instanceof FragmentActivity) ((FragmentActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
                    headersAtOnce(v);
                }
            }, true);
        }

        public void onActivityStarted(Activity a) {
            headersAtOnce(a.getWindow().getDecorView());
        }

        private static void headersAtOnce(View v) {
            if (v instanceof PtrFrameLayout) {
                ((PtrFrameLayout) v).setDurationToClose(0);
                ((PtrFrameLayout) v).setDurationToCloseHeader(0);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) headersAtOnce(((ViewGroup) v).getChildAt(i));
        }

        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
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
        settle(); // what an earlier test left running (answers, image loads) ends first
        // The app keeps its user in a static and a file, the IM stand-in its login: a new test starts logged out.
        UserSession.clearUser();
        new File(AppConfig.StorageConfig.USER_FILE_PATH).delete();
        EMChatManager.getInstance().logout();
        PayTask.nextResultStatus = PayTask.UNPAID;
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

    /** An id for a row a test puts into the server's store, apart from the ids the server hands out and from other tests' rows. */
    protected static long newId() {
        return ++ids;
    }

    /** Changes the server's data as another client would meanwhile: under the store's lock. */
    protected static void seed(Runnable change) {
        synchronized (server.store) {
            change.run();
        }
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

    /** From the Me tab, taps a row and follows the screen it starts. */
    protected <T extends Activity> T meRow(MainTabActivity main, int row, Class<T> cls) {
        tab(main, R.id.tab4, MoreFragment.class);
        click(main, row);
        return next(main, cls);
    }

    /** Opens a screen as the app opens it. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        T a = c.setup().get();
        settle();
        return a;
    }

    /** The controller of a screen this test opened, to pause, resume or close it as the system does. */
    protected ActivityController<?> controller(Activity a) {
        for (ActivityController<?> c : controllers) if (c.get() == a) return c;
        throw new AssertionError(a + " was not opened by this test");
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    /** Follows the screen that `from` (or the app itself) started last; waits for it (a screen may start on a network answer). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor("a screen started", () -> shadowOf(from).peekNextStartedActivity() != null || shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(app()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return open(expected, intent);
    }

    /** Follows the screen that a fragment started. */
    protected <T extends Activity> T next(Fragment from, Class<T> expected) {
        return next(from.getActivity(), expected);
    }

    /** The simple name of the screen this activity started last (without opening it). */
    protected static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    protected static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " still open", finished.isFinishing());
        ShadowActivity f = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), f.getResultCode(), f.getResultIntent());
        settle();
    }

    /**
     * Runs the app until `done` holds, or fails after 10 s. Each round lets a frame of the app's
     * clock pass (animations, delayed posts and image batches need it) and runs what fell due, a
     * bounded number of tasks (a pull-to-refresh header reposts itself until its time is up),
     * while network answers arrive in real time.
     */
    protected static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            frame();
            if (done.getAsBoolean()) return;
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending requests and posted work finish. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) frame();
    }

    private static void frame() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        for (int k = 0; k < 100 && !main.isIdle(); k++) main.runOneTask();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        EditText edit = v instanceof EditText ? (EditText) v : ((EditItemView) v).getEditTextView();
        edit.setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        settle();
    }

    /** The text of a TextView or EditItemView. */
    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Dialog d, int id) {
        return text(d.findViewById(id));
    }

    private static String text(View v) {
        return v instanceof EditItemView ? ((EditItemView) v).getEditText() : ((TextView) v).getText().toString();
    }

    /** The detail text of a settings-style row (SettingItemView). */
    protected static String detail(Activity a, int row) {
        return text(a.findViewById(row), R.id.detailText);
    }

    /** The texts of the shown TextViews under a view, each followed by '|'. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The texts of every row of a list (headers and footers too), as its adapter draws them. */
    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    /** The first shown TextView under root whose text is `text`, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView f = find(((ViewGroup) root).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps a text as a finger does: the nearest clickable view holding it, or its list row, takes the tap. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.isClickable() || !(v.getParent() instanceof AdapterView)) {
            v.performClick();
        } else {
            AdapterView<?> l = (AdapterView<?>) v.getParent();
            int p = l.getPositionForView(v);
            l.performItemClick(v, p, l.getItemIdAtPosition(p));
        }
        settle();
    }

    protected static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Long-presses the list row that shows this text. */
    protected static void longPress(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> l = (AdapterView<?>) v.getParent();
        int p = l.getPositionForView(v);
        l.getOnItemLongClickListener().onItemLongClick(l, v, p, l.getItemIdAtPosition(p));
        settle();
    }

    /** The view of a list row as the list shows it (header rows counted), the list laid out tall enough to hold every row. */
    protected static View row(ListView list, int position) {
        return child(list, position - list.getFirstVisiblePosition());
    }

    /** A child of a list or grid after laying it out tall enough to hold every row. */
    protected static View child(ViewGroup v, int index) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
        return v.getChildAt(index);
    }

    /** Taps the list row at this position (header rows counted). */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Scrolls a list to its end as a user does, which asks for the next page. */
    protected static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        int n = list.getAdapter().getCount();
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Waits for the dialog shown last that is still up and matches. */
    protected static Dialog dialog(String what, Predicate<Dialog> match) {
        Dialog[] found = new Dialog[1];
        waitFor(what, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) if (shown.get(i).isShowing() && match.test(shown.get(i))) found[0] = shown.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The showing dialog that holds this view. */
    protected static Dialog dialog(int viewId) {
        return dialog("dialog with " + app().getResources().getResourceEntryName(viewId), d -> d.findViewById(viewId) != null);
    }

    protected static <D extends Dialog> D dialog(Class<D> cls) {
        return cls.cast(dialog(cls.getSimpleName(), cls::isInstance));
    }

    /** The view with this id in the showing dialog that holds it. */
    protected static View inDialog(int viewId) {
        return dialog(viewId).findViewById(viewId);
    }

    /** Taps a text in the showing dialog that shows it. */
    protected static void tapInDialog(String text) {
        tap(dialog("dialog with " + text, d -> find(d.getWindow().getDecorView(), text) != null).getWindow().getDecorView(), text);
    }

    /** Types the pay password into its dialog and confirms. */
    protected static void pay(Dialog d, String password) {
        ((EditText) d.findViewById(R.id.passwordEdit)).setText(password);
        d.findViewById(R.id.okButton).performClick();
    }

    /** Waits for a showing alert with this message and closes it. */
    protected static void expectAlert(String message) {
        dialog("alert " + message, d -> d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).dismiss();
    }

    /** Waits for a toast with this text. */
    protected static void expectToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A small PNG file, as a gallery or camera gives. */
    protected static Uri png(String name) throws Exception {
        File f = new File(app().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** Answers the image picker's dialog with a gallery pick, and the crop that follows if one starts. */
    protected static void pickImage(Activity host, String name) throws Exception {
        while (shadowOf(host).getNextStartedActivityForResult() != null) ;
        inDialog(R.id.galleryPickBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png(name)));
        settle();
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        if (crop != null) {
            Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            new File(out.getPath()).getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
            shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
            settle();
        }
    }

    /** Sets a date on the date picker showing and confirms it. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog d = dialog(DatePickerDialog.class);
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Logs in as this registered user (password abc123) through the login screen. */
    protected void login(Store.User u) {
        login(open(LoginActivity.class), u);
    }

    /** Logs in on this login screen as a registered user (password abc123). */
    protected static void login(LoginActivity screen, Store.User u) {
        type(screen, R.id.userNameEdit, u.mobile);
        type(screen, R.id.passwordEdit, "abc123");
        click(screen, R.id.loginBtn);
        waitFor("login", () -> UserSession.isLoggedIn() && u.id == UserSession.getUser().id);
    }

    /** Registers a user at the server and logs in as that user through the login screen. */
    protected Store.User loginAsNewUser() {
        Store.User u = server.addUser(newMobile(), "abc123");
        login(u);
        return u;
    }

    /** A registered user whom the server holds as an adviser, ranked first on the adoption list. */
    protected static Store.User starAdviser(String name) {
        Store.User u = server.addUser(newMobile(), "abc123");
        seed(() -> {
            Store.Adviser a = new Store.Adviser();
            a.id = u.id;
            a.name = name;
            a.group = 1;
            a.status = 2;
            a.feeType = 3;
            a.area = "440104";
            a.createTime = java.time.LocalDateTime.now().format(Store.TIME);
            server.store.advisers.put(a.id, a);
            int adopted = 1;
            for (Store.Answer x : server.store.answers.values()) if (x.adopt) adopted++;
            for (int i = 0; i < adopted; i++) {
                Store.Answer x = new Store.Answer();
                x.id = newId();
                x.userId = u.id;
                x.adopt = true;
                server.store.answers.put(x.id, x);
            }
        });
        return u;
    }

    protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }
}
