package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Advisers, their services and customers are set up through the stand-in server's API, as another
 * client would. The screen is a phone tall enough to show the lists below an adviser's header.
 */
@Config(qualifiers = "w360dp-h880dp")
abstract class AdviserPageBase extends AppTest {
    static final int LAW = 1;

    /** The first shown TextView under root that holds this text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = find(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** Taps the text as a user does: its clickable view, or its row in a list. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        }
        settle();
    }

    static void expectAlert(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, d == null ? null : shadowOf(d).getMessage().toString());
        d.dismiss();
    }

    /** Logs in as this user through the login screen. */
    void login(Store.User u) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userNameEdit, u.mobile);
        type(login, R.id.passwordEdit, "abc123");
        click(login, R.id.loginBtn);
        waitFor("login", UserSession::isLoggedIn);
    }

    /** Calls the server as `as` (null: a guest) with a JSON body of key/value pairs; fails unless it answers 200. */
    static JsonObject api(String method, String path, Store.User as, Object... kv) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(host() + path).openConnection();
            c.setRequestMethod(method);
            if (as != null) c.setRequestProperty("x-access-token", api("POST", "/public/user/login", null,
                    "mobile", as.mobile, "password", Store.encrypt("abc123", as.mobile)).get("access_token").getAsString());
            if (kv.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(StubServer.o(kv).toString().getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(method + " " + path, 200, c.getResponseCode());
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A personal adviser in law on the authorised plan (no fee due), registered at the server. */
    static Store.User adviser(String name) {
        Store.User u = server.addUser(newMobile(), "abc123");
        api("POST", "/adviser/register", u, "name", name, "group", 1, "idcard", "110101199001011234", "fee_type", 2,
                "category", LAW, "area", "440000-440100-440106");
        return u;
    }

    /** A service of the adviser's first domain: price type 1 (adviser service) or 2 (custom), one price. */
    static long service(Store.User adviser, int type, String title, int priceType, float price) {
        long domain = api("GET", "/adviser/domain/list", adviser).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong();
        JsonObject price0 = StubServer.o("price_type", priceType, "price", price);
        return api("POST", "/adviser/service", adviser, "domain_id", domain, "price_type", type, "title", title,
                "summary", title + "说明", "price_list", java.util.Collections.singletonList(price0)).get("id").getAsLong();
    }

    /** Gives the user a pay password (123456) and a balance, recharged through Alipay. */
    static void wallet(Store.User u, double money) {
        api("POST", "/user/password/pay", u, "password", Store.encrypt("123456", u.key));
        long order = api("POST", "/user/finance/recharge", u, "money", money, "pay_type", 2).get("order_id").getAsLong();
        api("POST", "/user/order/" + order + "/pay/result", u, "success", true, "pay_type", 2);
    }

    /** A new customer who buys the service once with the balance and may appraise it (好评… good, else bad). */
    static Store.User buyer(long service, int priceType, String... appraisal) {
        Store.User u = server.addUser(newMobile(), "abc123");
        wallet(u, 1000);
        long order = api("POST", "/adviser/service/" + service + "/buy", u, "price_type", priceType, "pay_type", 1, "num", 1)
                .get("order_id").getAsLong();
        if (appraisal.length > 0)
            api("POST", "/user/order/" + order + "/appraise", u, "appraise", appraisal[0].startsWith("好") ? 1 : -1, "content", appraisal[0]);
        return u;
    }

    /** From the start: the client tab's newest-adviser carousel opens the adviser's page. */
    GarrinoShowActivity openPage(String name) {
        MainTabActivity main = launch();
        tab(main, R.id.tab2, XiaoSiMainFragment.class);
        View slot = main.findViewById(R.id.newAdviserLayout).findViewById(R.id.signAdviser1);
        assertEquals(name, ((TextView) slot.findViewById(R.id.nameText)).getText().toString());
        slot.performClick();
        GarrinoShowActivity show = next(main, GarrinoShowActivity.class);
        waitFor("adviser", () -> text(show, R.id.garrinoNameText).equals(name));
        return show;
    }
}
