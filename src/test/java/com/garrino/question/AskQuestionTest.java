/*
 * Exercises question publishing from the home tab's add menu against the stub server. It covers
 * free, charge (紧急悬赏) and customize (我要定制) questions with the category, image and area pickers,
 * and the charge rule dialog. It also covers the minimum amounts and the recharge offer when the
 * balance is short. ask opens the add screen for a menu entry, fill sets title, category and
 * content through the category picker, and publish submits and returns the asker's newest question
 * read from the server's store. A third test checks that the category grid keeps a single checked
 * option after its row is redrawn.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.garrino.app.application.UserSession;
import com.garrino.module.common.view.AddImagesActivity;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.more.view.RechargeActivity;
import com.garrino.module.xiaosi.view.AddQuestionActivity;
import com.garrino.module.xiaosi.view.ChargeQuestionRuleDialog;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.Store;

public class AskQuestionTest extends QuestionTestBase {
    @Test
    public void askFreeChargeAndCustomizeQuestionsFromTheHomeTab() throws Exception {
        Store.User asker = server.addUser(newMobile(), "abc123");
        asker.vip = true;
        server.record(asker.id, 4, 2, 50, "账户充值");
        login(asker);
        // With the notice flag on, the first 紧急悬赏 choice shows the rule dialog, which is handled
        // by hand below instead of through ask.
        UserSession.setNeedNotifyChargeRule(true);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);

        AddQuestionActivity free = ask(home, "免费咨询");
        assertEquals(View.GONE, free.findViewById(R.id.chargeSection1).getVisibility());
        fill(free, "离婚财产怎么分", "法律", "婚姻家庭");
        Store.Question q = publish(free, asker);
        assertEquals(1, q.type);
        // 101 is the id that CustomizeCategoryTest's home grid shows as 婚姻家庭.
        assertEquals(101, q.category);

        tap(home.getView().findViewById(R.id.addButton));
        menu("紧急悬赏");
        Dialog rule = dialog(R.id.notNotifyCheckBox);
        assertTrue(rule instanceof ChargeQuestionRuleDialog);
        // The later ask(home, "紧急悬赏") call depends on reaching the add screen without this dialog,
        // which is why the not-notify box is checked before OK.
        tap(rule.findViewById(R.id.notNotifyCheckBox));
        tap(rule.findViewById(R.id.okButton));
        AddQuestionActivity charge = next(home, AddQuestionActivity.class);
        assertEquals("紧急悬赏", text(charge, R.id.title));
        fill(charge, "工资被拖欠", "法律", "劳动纠纷");
        type(charge, R.id.chargeMoney, "20");
        click(charge, R.id.uploadImage);
        AddImagesActivity images = next(charge, AddImagesActivity.class);
        // Tapping the first grid cell starts a pick; pickImage supplies the image, which becomes
        // the single attachment asserted after publishing.
        tap(child((ViewGroup) images.findViewById(R.id.imageGrid), 0).findViewById(R.id.imageView));
        pickImage(images, "question");
        click(images, R.id.saveText);
        returnTo(charge, images);
        q = publish(charge, asker);
        assertEquals(2, q.type);
        assertEquals(20f, q.price, 0);
        assertEquals(1, q.attachs.size());
        // The 20 reward is deducted at publish time: 50 recharged minus 20 leaves 30.
        assertEquals(30, server.store.balance(asker.id), 0.001);

        assertEquals("紧急悬赏", text(ask(home, "紧急悬赏"), R.id.title));

        AddQuestionActivity customize = ask(home, "我要定制");
        fill(customize, "定制情感方案", "心理", "情感咨询");
        type(customize, R.id.chargeMoney, "15");
        click(customize, R.id.vipImage);
        click(customize, R.id.areaEdit);
        SelectCategoryActivity area = next(customize, SelectCategoryActivity.class);
        ViewGroup provinces = (ViewGroup) area.findViewById(R.id.tabs);
        // Each province tab's text is compared in the bar-terminated form that texts returns, so
        // only the 广东省 tab is tapped.
        for (int i = 0; i < provinces.getChildCount(); i++)
            if (texts(provinces.getChildAt(i)).equals("广东省|")) tap(provinces.getChildAt(i));
        choose(area, "深圳市", "南山区");
        click(area, R.id.saveText);
        returnTo(customize, area);
        q = publish(customize, asker);
        assertEquals(3, q.type);
        assertEquals(15f, q.price, 0);
        // The stored area joins the three codes picked (province, city, district) with dashes.
        assertEquals("440000-440300-440305", q.limitArea);
    }

    @Test
    public void amountRulesAndShortBalanceOffersRecharge() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        server.record(asker.id, 4, 2, 50, "账户充值");
        login(asker);
        // The notice is off here, so the charge entry opens its add screen straight away through
        // ask.
        UserSession.setNeedNotifyChargeRule(false);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);

        AddQuestionActivity customize = ask(home, "我要定制");
        fill(customize, "定制合同", "法律", "劳动纠纷");
        // After fill, with no amount typed, the publish button is still disabled.
        assertFalse(customize.findViewById(R.id.publishQuestionBtn).isEnabled());
        type(customize, R.id.chargeMoney, "9.5");
        click(customize, R.id.publishQuestionBtn);
        // Amounts below 10 are refused for customize questions and amounts below 1 for charge
        // questions, each with an alert.
        expectAlert("预算金额必须大于等于10晓币");

        AddQuestionActivity charge = ask(home, "紧急悬赏");
        fill(charge, "急问欠薪", "法律", "劳动纠纷");
        type(charge, R.id.chargeMoney, "0.5");
        click(charge, R.id.publishQuestionBtn);
        expectAlert("悬赏金额必须大于等于1晓币");
        type(charge, R.id.chargeMoney, "80");
        click(charge, R.id.publishQuestionBtn);
        // 80 exceeds the 50 balance, so publishing is refused with a dialog and no question is
        // stored.
        Dialog shortBalance = dialog(R.id.contentText);
        assertEquals("抱歉，无法完成发布，当前账户余额不足请充值后发布。", text(shortBalance, R.id.contentText));
        assertTrue(questions(asker).isEmpty());

        tap(shortBalance.findViewById(R.id.okButton));
        RechargeActivity recharge = next(charge, RechargeActivity.class);
        type(recharge, R.id.rechargeMoneyEdit, "40");
        click(recharge, R.id.payTypeAlipayRadio);
        PayTask.nextResultStatus = "9000";
        click(recharge, R.id.payButton);
        waitFor("recharge", recharge::isFinishing);
        returnTo(charge, recharge);
        // Recharging 40 brings the session user's balance to 90 (50 plus 40), enough for the 80
        // reward; publishing waits until the session shows this.
        waitFor("balance", () -> UserSession.getUser().finance.balance == 90);
        assertEquals(80f, publish(charge, asker).price, 0);
    }

    @Test
    public void anOptionPickedAfterItsRowIsRedrawnIsTheOnlyOneChecked() {
        loginAsNewUser();
        AddQuestionActivity free = ask(tab(launch(), R.id.tab2, XiaoSiMainFragment.class), "免费咨询");
        click(free, R.id.questionCategoryEdit);
        SelectCategoryActivity picker = next(free, SelectCategoryActivity.class);
        choose(picker, "法律", "婚姻家庭");
        ListView list = (ListView) picker.findViewById(R.id.categoryListView);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // the row is drawn anew, as after scrolling
        // The row is fetched again after the redraw, so the grid checked below is the newly bound
        // one.
        ViewGroup grid = (ViewGroup) row(list, 0).findViewById(R.id.categoryGrid);
        find(grid, "劳动纠纷").performClick();
        int checked = 0;
        // 婚姻家庭 was picked before the redraw, so a count of exactly one checked radio shows that
        // the earlier pick was cleared.
        for (int j = 0; j < grid.getChildCount(); j++) if (((RadioButton) grid.getChildAt(j)).isChecked()) checked++;
        assertEquals(1, checked);
    }

    /** Chooses a question type from the home tab's add menu; the charge type passes no rule dialog here. */
    AddQuestionActivity ask(XiaoSiMainFragment home, String type) {
        tap(home.getView().findViewById(R.id.addButton));
        menu(type);
        return next(home, AddQuestionActivity.class);
    }

    /**
     * Types the title, picks the category and option, saves the picker and returns to the add
     * screen, then types content made of the title plus a fixed suffix.
     */
    void fill(AddQuestionActivity a, String title, String category, String option) {
        type(a, R.id.questionTitleEdit, title);
        click(a, R.id.questionCategoryEdit);
        SelectCategoryActivity picker = next(a, SelectCategoryActivity.class);
        choose(picker, category, option);
        click(picker, R.id.saveText);
        returnTo(a, picker);
        type(a, R.id.questionContentEdit, title + "，请指教");
    }

    /** Publishes and returns the asker's newest question at the server. */
    static Store.Question publish(AddQuestionActivity a, Store.User asker) {
        // Counting the questions before submitting lets the size check below prove exactly one
        // question was added.
        int before = questions(asker).size();
        click(a, R.id.publishQuestionBtn);
        expectToast("发布成功");
        waitFor("finish", a::isFinishing);
        List<Store.Question> l = questions(asker);
        assertEquals(before + 1, l.size());
        // The last question in the store's iteration order is returned as the newest.
        return l.get(l.size() - 1);
    }

    /**
     * Collects the user's questions in the store's iteration order while holding the store's
     * monitor for the whole scan.
     */
    static List<Store.Question> questions(Store.User u) {
        List<Store.Question> l = new ArrayList<>();
        synchronized (server.store) {
            for (Store.Question q : server.store.questions.values()) if (q.userId == u.id) l.add(q);
        }
        return l;
    }
}
