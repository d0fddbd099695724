package com.garrino.adviser;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrino.AppTest;
import com.garrino.app.application.UserSession;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoPlanSelectActivity;
import com.garrino.module.more.view.GarrinoRegisterTabActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.module.more.view.RechargeActivity;
import com.garrino.xiaosi.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Helpers for the adviser jobs: views by text, results handed back, image picks, popup lists. */
abstract class AdviserBase extends AppTest {

    static View find(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps a text as a finger does: the nearest clickable view holding it, or its list row, takes the tap. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.isClickable() || !(v.getParent() instanceof AdapterView)) v.performClick();
        else {
            AdapterView<?> l = (AdapterView<?>) v.getParent();
            int p = l.getPositionForView(v);
            l.performItemClick(v, p, l.getItemIdAtPosition(p));
        }
        settle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    static void clickDialog(String text) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static String field(Activity a, int id) {
        return ((EditItemView) a.findViewById(id)).getEditText();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void returnTo(Activity host, Activity child) {
        ShadowActivity c = shadowOf(child);
        shadowOf(host).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        settle();
    }

    /** A small PNG file, as a gallery or camera would give. */
    static Uri png(String name) throws Exception {
        File f = new File(app().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** Answers the image picker's dialog with a gallery pick, and the crop that follows if one starts. */
    static void pickImage(Activity host, String name) throws Exception {
        while (shadowOf(host).getNextStartedActivityForResult() != null) ;
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.galleryPickBtn).performClick();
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

    /** Pays a recharge of this amount through the Alipay stand-in (set to paid) on the recharge screen the host opened. */
    void recharge(Activity host, String amount) {
        RechargeActivity r = next(host, RechargeActivity.class);
        type(r, R.id.rechargeMoneyEdit, amount);
        click(r, R.id.payTypeAlipayRadio);
        PayTask.nextResultStatus = "9000";
        click(r, R.id.payButton);
        waitFor("recharge paid", r::isFinishing);
        returnTo(host, r);
    }

    /** Adds one picked image on the image list screen the host opened, and saves the list back to the host. */
    void addImage(Activity host, String name) throws Exception {
        AddImagesActivity images = next(host, AddImagesActivity.class);
        click(images, R.id.imageView);
        pickImage(images, name);
        click(images, R.id.saveText);
        returnTo(host, images);
    }

    /** Sets a date on the date picker shown last and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Gives a user money as a completed recharge record at the server. */
    static void fund(long userId, float money) {
        synchronized (server.store) {
            Store.Trade t = new Store.Trade();
            t.id = 1_000_000 + server.store.records.size();
            t.userId = userId;
            t.type = 1;
            t.status = 2;
            t.money = money;
            t.memo = "充值";
            t.time = "2024-01-01 00:00:00";
            server.store.records.put(t.id, t);
        }
    }

    /** Logs in, through the login screen, a new user who has this balance at the server. */
    String loginWithBalance(float money) {
        String mobile = newMobile();
        fund(server.addUser(mobile, "abc123").id, money);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.userNameEdit, mobile);
        type(login, R.id.passwordEdit, "abc123");
        click(login, R.id.loginBtn);
        waitFor("login", UserSession::isLoggedIn);
        return mobile;
    }

    /** Long-presses the list row that shows this text. */
    static void longClickText(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> l = (AdapterView<?>) v.getParent();
        int p = l.getPositionForView(v);
        l.getOnItemLongClickListener().onItemLongClick(l, v, p, l.getItemIdAtPosition(p));
        settle();
    }

    /** Registers the logged-in user as an adviser through the Me tab's row and the plan chosen, then opens the hub from that row. */
    GarrinoAccountActivity becomeAdviser(MainTabActivity main, boolean company, int plan) {
        tab(main, R.id.tab4, MoreFragment.class);
        click(main, R.id.garrinoItem);
        GarrinoRegisterTabActivity reg = next(main, GarrinoRegisterTabActivity.class);
        fillRegistration(reg, company);
        click(reg, R.id.registerBtn);
        GarrinoPlanSelectActivity p = next(reg, GarrinoPlanSelectActivity.class);
        click(p, plan);
        clickText(p, "提交申请");
        waitFor("registered", p::isFinishing);
        returnTo(reg, p);
        waitFor("adviser row", () -> find(main.findViewById(R.id.garrinoItem), "已开通") != null);
        click(main, R.id.garrinoItem);
        GarrinoAccountActivity hub = next(main, GarrinoAccountActivity.class);
        waitFor("hub", () -> text(hub, R.id.garrinoNameText).length() > 0);
        return hub;
    }

    /** Fills the adviser form: type, name, ID, the first category from its popup, an area from the area screen. */
    void fillRegistration(GarrinoRegisterTabActivity reg, boolean company) {
        if (company) click(reg, R.id.companyRadio);
        type(reg, R.id.garrinoNameEdit, company ? "明理咨询公司" : "明理工作室");
        type(reg, R.id.identifyNumberEdit, company ? "9144010112" : "440101199001011234");
        click(reg, R.id.adviserCategoryEdit);
        popupPick(0);
        click(reg, R.id.areaInput);
        SelectCategoryActivity area = next(reg, SelectCategoryActivity.class);
        clickText(area, "广东省");
        clickText(area, "广州市");
        clickText(area, "越秀区");
        click(area, R.id.saveText);
        returnTo(reg, area);
    }

    /** Taps a row of the popup list shown last. */
    static void popupPick(int position) {
        ListView l = list(shadowOf(app()).getLatestPopupWindow().getContentView());
        l.performItemClick(null, position, position);
        settle();
    }

    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
