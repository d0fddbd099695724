package com.garrino.adviser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.garrino.AppTest;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoPlanSelectActivity;
import com.garrino.module.more.view.GarrinoRegisterTabActivity;
import com.garrino.module.more.view.RechargeActivity;
import com.garrino.xiaosi.R;

import stubserver.Store;

/** Helpers for the adviser jobs: registering, recharging, adding images, popup lists. */
abstract class AdviserBase extends AppTest {

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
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

    /** Logs in, through the login screen, a new user who has this balance at the server. */
    Store.User loginWithBalance(float money) {
        Store.User u = server.addUser(newMobile(), "abc123");
        server.record(u.id, 1, 2, money, "充值");
        login(u);
        return u;
    }

    /** Registers the logged-in user as an adviser through the Me tab's row and the plan chosen, then opens the hub from that row. */
    GarrinoAccountActivity becomeAdviser(MainTabActivity main, boolean company, int plan) {
        GarrinoRegisterTabActivity reg = meRow(main, R.id.garrinoItem, GarrinoRegisterTabActivity.class);
        fillRegistration(reg, company);
        click(reg, R.id.registerBtn);
        GarrinoPlanSelectActivity p = next(reg, GarrinoPlanSelectActivity.class);
        click(p, plan);
        tap(p, "提交申请");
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
        tap(area, "广东省");
        tap(area, "广州市");
        tap(area, "越秀区");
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
