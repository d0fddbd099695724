/*
 * Walks a logged-in user through adviser registration, starting at the home tab's free-question
 * entry and ending on a paid plan. A recharge is needed because the new user has no balance. It
 * checks the avatar upload, when the register button enables, the stored adviser record, and that
 * the plan price left the balance. Finally it checks that the Me tab row then opens the adviser
 * hub.
 */
package com.garrino.adviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrino.app.application.UserSession;
import com.garrino.module.garrino.view.GarrinoMainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoPlanSelectActivity;
import com.garrino.module.more.view.GarrinoRegisterTabActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class AdviserRegisterTest extends AdviserBase {
    @Test
    public void userBecomesAdviserWithPaidPlanThenMeRowOpensHub() throws Exception {
        MainTabActivity main = launch();
        Store.User user = loginAsNewUser();
        // For a logged-in user the free-question entry opens registration instead of login.
        click(tab(main, R.id.tab3, GarrinoMainFragment.class).getView(), R.id.freeQuestionLayout);
        GarrinoRegisterTabActivity reg = next(main, GarrinoRegisterTabActivity.class);

        click(reg, R.id.avatar);
        pickImage(reg, "avatar");
        // The avatar uploads as soon as it is picked, so the test waits for an attachment owned by
        // the user with module adviser_avatar.
        waitFor("avatar upload", () -> server.store.attaches.values().stream().anyMatch(a -> a.owner == user.id && "adviser_avatar".equals(a.module)));
        type(reg, R.id.identifyNumberEdit, "440101199001011234");
        // An ID number alone leaves registration disabled.
        assertFalse(reg.findViewById(R.id.registerBtn).isEnabled());
        fillRegistration(reg, false);
        // fillRegistration picks the category popup's first row, which reads 法律.
        assertEquals("法律", text(reg, R.id.adviserCategoryEdit));
        assertEquals("广东省-广州市-越秀区", text(reg, R.id.areaInput));
        type(reg, R.id.addressInput, "中山路1号");
        click(reg, R.id.registerBtn);

        GarrinoPlanSelectActivity plan = next(reg, GarrinoPlanSelectActivity.class);
        assertEquals("现仅需：300 晓币", text(plan, R.id.newPrice));
        click(plan, R.id.plan1);
        tap(plan, "提交申请");
        // A new user has no balance, so the first submit offers a recharge, and 充值 opens the
        // recharge screen from the plan screen.
        tapInDialog("充值");
        // 300 matches the plan's shown price, so the balance becomes exactly enough.
        recharge(plan, "300");
        // The session's balance updates after the recharge screen closes, so the second submit
        // waits for it.
        waitFor("balance", () -> UserSession.getUser().finance.balance >= 300);
        tap(plan, "提交申请");
        expectToast("申请提交成功");
        returnTo(reg, plan);
        // A successful application also finishes the registration screen.
        assertTrue(reg.isFinishing());

        Store.Adviser a = server.store.advisers.get(user.id);
        assertEquals("明理工作室", a.name);
        assertEquals("440101199001011234", a.idcard);
        // The three picked names are stored as province, city and district codes.
        assertEquals("440000-440100-440104", a.area);
        assertEquals("中山路1号", a.street);
        assertEquals(1, a.feeType);
        // The 300 paid for plan1 leaves the balance at zero.
        assertEquals(0, server.store.balance(user.id), 0.001);
        // The picked avatar became the user's avatar path under /attach/.
        assertTrue(user.avatar.startsWith("/attach/"));

        tab(main, R.id.tab4, MoreFragment.class);
        waitFor("adviser row", () -> find(main.findViewById(R.id.garrinoItem), "已开通") != null);
        click(main, R.id.garrinoItem);
        GarrinoAccountActivity hub = next(main, GarrinoAccountActivity.class);
        waitFor("hub", () -> "明理工作室".equals(text(hub, R.id.garrinoNameText)));
    }
}
