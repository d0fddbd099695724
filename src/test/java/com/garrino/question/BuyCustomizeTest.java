/*
 * Buys a customize service offered in an adviser's answer to the asker's customize question,
 * paying only the deposit from the platform balance. The test seeds the question, a price type 6
 * service with a 30 deposit over two segments, and an answer that points at the service. It then
 * goes from home to the customize question list, the question detail and the answer's pay button.
 * It checks the buy screen's amounts, the pay password dialog, the balances of both sides, the
 * question's new status and the detail state. Finally it opens the buy screen for an id with no
 * service.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.garrino.module.more.view.PayPasswordDialog;
import com.garrino.module.xiaosi.view.BuyCustomizeActivity;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.module.xiaosi.view.QuestionListTabActivity;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class BuyCustomizeTest extends QuestionTestBase {
    @Test
    public void buyACustomizeServiceDepositWithTheBalance() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        asker.payPassword = "654321";
        server.record(asker.id, 4, 2, 50, "账户充值");
        Store.User maker = adviser("定制顾问", 3, 2);
        Store.Question q = question(asker, 3, "定制减压计划", 100);
        Store.Service service = new Store.Service();
        // The service reuses the question's id and sets questionId, the case that OrderBase's buy
        // sends to BuyCustomizeActivity.
        service.id = q.id;
        service.adviserId = maker.id;
        service.questionId = q.id;
        service.title = "四周减压方案";
        service.summary = "每周两次辅导";
        Store.Price price = new Store.Price();
        price.price_type = 6;
        price.price = 100f;
        price.deposit = 30;
        // A deposit of 30 against a price of 100 shows as 30％ and is the amount charged now;
        // segment 2 appears as two later instalments.
        price.segment = 2;
        service.prices.add(price);
        seed(() -> server.store.services.put(service.id, service));
        answer(q, maker, "我来做").serviceId = service.id;
        login(asker);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);
        tap(home.getView().findViewById(R.id.customizeLayout));
        QuestionListTabActivity mine = next(home, QuestionListTabActivity.class);
        ListView questions = (ListView) mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor("questions", () -> titles(questions).equals("定制减压计划,"));
        tapRow(questions, 0);
        QuestionDetailActivity detail = next(mine, QuestionDetailActivity.class);
        ListView answers = (ListView) detail.findViewById(R.id.answerListView);
        waitFor("answer", () -> texts(answers).contains("我来做"));
        // The pay button is taken from row 1, the row that holds the answer.
        tap(row(answers, 1).findViewById(R.id.payButton));

        BuyCustomizeActivity buy = next(detail, BuyCustomizeActivity.class);
        waitFor("service", () -> text(buy, R.id.customizeTitleText).equals("四周减压方案"));
        assertEquals("100.00", text(buy, R.id.moneyText));
        assertEquals("保证金30％，余款分2期支付", text(buy, R.id.payDetailText));
        assertEquals("总计 ￥ 30.00", text(buy, R.id.payMoneyText));
        click(buy, R.id.payTypePlatformRadio);
        click(buy, R.id.payButton);
        Dialog password = dialog(R.id.passwordEdit);
        assertTrue(password instanceof PayPasswordDialog);
        assertEquals("支付30.00", text(password, R.id.payMoneyText));
        pay(password, "654321");
        waitFor("paid", buy::isFinishing);
        // Only the 30 deposit moves: the asker's 50 drops to 20 and the maker gains 30.
        assertEquals(20, server.store.balance(asker.id), 0.001);
        assertEquals(30, server.store.balance(maker.id), 0.001);
        // Status 6 is the state that the detail screen then shows as 定制中.
        assertEquals(6, q.status);
        returnTo(detail, buy);
        waitFor("customizing", () -> text(detail, R.id.askState).equals("定制中"));
        assertTrue(texts(row(answers, 1)).contains("已付款"));

        // The id 999999 matches no seeded service, so the screen reports 服务不存在 and a pay attempt
        // must leave it open.
        BuyCustomizeActivity.startForResult(detail, 999999L, 2);
        BuyCustomizeActivity missing = next(detail, BuyCustomizeActivity.class);
        expectToast("服务不存在");
        click(missing, R.id.payTypeAlipayRadio);
        click(missing, R.id.payButton);
        assertFalse(missing.isFinishing());
    }
}
