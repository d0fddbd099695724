/*
 * Tests buying an adviser's service from the services tab of the profile page. buyScreen opens the
 * page, waits for the service and taps its 购买 button. The tests cover a paid purchase, the gates
 * in front of payment (login, then pay password, then balance), and the custom-service path that
 * ends in a prefilled question.
 */
package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrino.module.garrino.view.GarrinoServiceBuyActivity;
import com.garrino.module.more.view.GarrinoCustomProfessionDetailActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.more.view.GarrinoShowProfessionFragment;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.more.view.PayPasswordDialog;
import com.garrino.module.more.view.SetPayPasswordActivity;
import com.garrino.module.xiaosi.view.AddQuestionActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class ServiceBuyTest extends AdviserPageBase {

    /** The adviser's page, its services tab, the service's 购买 button. */
    GarrinoServiceBuyActivity buyScreen(String adviser, String service) {
        GarrinoShowActivity show = openPage(adviser);
        click(show, R.id.tab3);
        waitFor("service", () -> shows(show.findViewById(R.id.viewPager), service));
        tap(show.findViewById(R.id.viewPager), "购买");
        return next(show, GarrinoServiceBuyActivity.class);
    }

    @Test
    public void customerBuysAdviserServiceWithBalance() {
        Store.User adv = adviser("陈律师");
        // A service at 80 per use, bought twice from a balance of 200, totals 160, leaves 40 and
        // records a relation with number 2.
        service(adv, 1, "劳动仲裁代理", 4, 80f);
        Store.User me = loginAsNewUser();
        wallet(me, 200);

        GarrinoServiceBuyActivity buy = buyScreen("陈律师", "劳动仲裁代理");
        assertEquals("80.00晓币/次", text(buy, R.id.tabTimes));
        click(buy, R.id.countAdd);
        assertEquals("总计：￥160.00", text(buy, R.id.priceTotal));
        click(buy, R.id.payBtn);
        pay(dialog(PayPasswordDialog.class), "123456");
        expectToast("支付成功");
        assertTrue(buy.isFinishing());
        assertEquals(40, server.store.balance(me.id), 0.001);
        assertTrue(server.store.relations.stream().anyMatch(r -> r.userId == me.id && r.adviserId == adv.id && r.number == 2));
    }

    @Test
    public void serviceBuyNeedsLoginPayPasswordAndEnoughBalance() {
        Store.User adv = adviser("赵律师");
        service(adv, 1, "借款合同审查", 4, 80f);
        GarrinoServiceBuyActivity buy = buyScreen("赵律师", "借款合同审查");
        // The count does not go below 1.
        click(buy, R.id.countDelete);
        assertEquals("1", text(buy, R.id.count));
        click(buy, R.id.payBtn);
        // Logged out, pay leads to login. The same buy screen is reused after logging in.
        next(buy, LoginActivity.class);

        Store.User me = loginAsNewUser();
        click(buy, R.id.payBtn);
        // Before wallet has run for this user, paying asks to set a pay password first; after
        // wallet(me, 50) the password dialog appears.
        dialog("no pay password", d -> shows(d.getWindow().getDecorView(), "请先设置支付密码")).findViewById(R.id.sure).performClick();
        next(buy, SetPayPasswordActivity.class);

        wallet(me, 50);
        click(buy, R.id.payBtn);
        pay(dialog(PayPasswordDialog.class), "123456");
        // Paying 80 from 50 fails: the screen stays open and the balance is unchanged.
        expectToast("账户余额不足");
        assertFalse(buy.isFinishing());
        assertEquals(50, server.store.balance(me.id), 0.001);
    }

    @Test
    public void customServiceDetailLeadsToCustomizeQuestion() {
        Store.User adv = adviser("吴律师");
        // A service of kind 2 is listed under 定制服务. Its detail shows the category and estimate,
        // and 我要定制 opens a question prefilled with the service's title and category.
        service(adv, 2, "企业常年法律顾问", 7, 5000f);
        loginAsNewUser();
        GarrinoShowActivity show = openPage("吴律师");
        click(show, R.id.tab3);
        tap(fragment(show, GarrinoShowProfessionFragment.class).getView().findViewById(R.id.leftList), "定制服务");
        waitFor("custom service", () -> shows(show.findViewById(R.id.viewPager), "企业常年法律顾问"));
        tap(show.findViewById(R.id.viewPager), "详情");

        GarrinoCustomProfessionDetailActivity detail = next(show, GarrinoCustomProfessionDetailActivity.class);
        assertEquals("服务分类：法律", text(detail, R.id.serviceCategory));
        assertEquals("预计：5000 晓币", text(detail, R.id.servicePrice));
        tap(detail.getWindow().getDecorView(), "我要定制");
        AddQuestionActivity ask = next(detail, AddQuestionActivity.class);
        assertEquals("企业常年法律顾问", text(ask, R.id.questionTitleEdit));
        assertEquals("法律", text(ask, R.id.questionCategoryEdit));
    }
}
