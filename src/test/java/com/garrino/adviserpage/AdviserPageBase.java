package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.AppTest;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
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

import stubserver.Store;
import stubserver.StubServer;

/**
 * Advisers, their services and customers are set up through the stand-in server's API, as another
 * client would. The screen is a phone tall enough to show the lists below an adviser's header.
 */
@Config(qualifiers = "w360dp-h880dp")
abstract class AdviserPageBase extends AppTest {
    static final int LAW = 1;

    /** Whether a shown TextView under root holds this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return true;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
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
