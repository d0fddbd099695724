/*
 * Tests an adviser's offer on a customer's customize question. offerScreen has a new user post a
 * type-3 question priced 3000, and the logged-in adviser opens it from the adviser tab's recent
 * list. The adviser then types an answer and opens the offer screen. The first test checks the
 * prefilled fields and an installment save, including the stored Service, Price and linked answer.
 * The second walks the validation alerts in the order the screen raises them.
 */
package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.module.garrino.view.MakeOrderActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class MakeOrderTest extends AdviserPageBase {

    /** A customer's open customize question, seen by a logged-in adviser on the adviser tab's recent list. */
    MakeOrderActivity offerScreen(String title) {
        // Must be called after login(adv); the asker is a separate user, so the adviser sees
        // someone else's question.
        Store.User asker = server.addUser(newMobile(), "abc123");
        api("POST", "/question", asker, "type", 3, "title", title, "content", "股东之间的股权纠纷", "category", 101, "price", 3000);
        MainTabActivity main = launch();
        GarrinoMainFragment home = tab(main, R.id.tab3, GarrinoMainFragment.class);
        waitFor("recent question", () -> shows(home.getView(), title));
        tap(home.getView(), title);
        QuestionDetailActivity question = next(main, QuestionDetailActivity.class);
        // The offer button appears only once the question has loaded, so the test waits before
        // typing the answer.
        waitFor("offer button", () -> question.findViewById(R.id.directMakeOrderButton).isShown());
        type(question, R.id.answerEdit, "办过类似案件");
        click(question, R.id.directMakeOrderButton);
        return next(question, MakeOrderActivity.class);
    }

    /**
     * Returns the adviser's first stored service; get() throws if saving created none.
     */
    static Store.Service offerOf(Store.User adv) {
        return server.store.services.values().stream().filter(x -> x.adviserId == adv.id).findFirst().get();
    }

    @Test
    public void adviserMakesInstallmentOfferOnCustomizeQuestion() {
        Store.User adv = adviser("孙律师");
        login(adv);
        MakeOrderActivity order = offerScreen("股权纠纷诉讼代理");
        assertEquals("股权纠纷诉讼代理", text(order, R.id.serviceTitle));
        // The total comes prefilled from the question's price, so 3000 shows as 3000.00.
        assertEquals("3000.00", text(order, R.id.moneyEdit));
        assertEquals("股东之间的股权纠纷", text(order, R.id.briefEdit));
        // An installment plan with a total of 2800, a deposit of 30 and 3 periods is stored as
        // price_type 6, price 2800, deposit 30 and segment 3.
        click(order, R.id.payTypeInstallmentRadio);
        type(order, R.id.moneyEdit, "2800");
        type(order, R.id.promiseMoneyEdit, "30");
        type(order, R.id.periodNumberEdit, "3");
        click(order, R.id.saveButton);
        expectToast("保存成功");
        assertTrue(order.isFinishing());

        Store.Service offer = offerOf(adv);
        Store.Price p = offer.prices.get(0);
        assertEquals("股权纠纷诉讼代理", offer.title);
        assertEquals(6, p.price_type);
        assertEquals(2800f, p.price, 0.001);
        assertEquals(30, (int) p.deposit);
        assertEquals(3, (int) p.segment);
        // The answer typed on the question screen is saved with the new service's id.
        assertTrue(server.store.answers.values().stream().anyMatch(a -> a.userId == adv.id && "办过类似案件".equals(a.content) && offer.id == a.serviceId));
    }

    @Test
    public void offerNeedsTotalAndInstallmentTerms() {
        Store.User adv = adviser("钱律师");
        login(adv);
        MakeOrderActivity order = offerScreen("商铺租赁纠纷代理");
        // Alerts appear one at a time: an empty total, then "." as an invalid total. Installment
        // mode then asks for the number of periods, and after that for the deposit.
        type(order, R.id.moneyEdit, "");
        click(order, R.id.saveButton);
        expectAlert("请输入任务总额");
        type(order, R.id.moneyEdit, ".");
        click(order, R.id.saveButton);
        expectAlert("请输入正确的任务总额");

        type(order, R.id.moneyEdit, "1999.999");
        click(order, R.id.payTypeInstallmentRadio);
        click(order, R.id.saveButton);
        expectAlert("请输入分期数");
        type(order, R.id.periodNumberEdit, "2");
        click(order, R.id.saveButton);
        expectAlert("请输入保证金");
        // Deposits of 0, 101 and 99999999999 are each rejected, while 100 below is accepted.
        for (String deposit : new String[]{"0", "101", "99999999999"}) {
            type(order, R.id.promiseMoneyEdit, deposit);
            click(order, R.id.saveButton);
            expectAlert("请输入正确的保证金比例");
        }
        type(order, R.id.promiseMoneyEdit, "100");
        click(order, R.id.saveButton);
        expectToast("保存成功");
        // 1999.999 is saved as 1999.99, so the third decimal is dropped rather than rounded up to
        // 2000.00.
        assertEquals(1999.99f, offerOf(adv).prices.get(0).price, 0.001);
    }
}
