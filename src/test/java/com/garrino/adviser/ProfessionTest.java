/*
 * Checks the adviser's service category list. A personal adviser registered with law adds two more
 * categories and so reaches three. After that, adding is refused with a toast and no screen opens.
 * The test then applies for a higher level on law with a certificate image. It checks the domain
 * record stored at the server and the list showing the review state.
 */
package com.garrino.adviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoProfessionActivity;
import com.garrino.module.more.view.GarrinoProfessionAddActivity;
import com.garrino.module.more.view.GarrinoProfessionAuthActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ProfessionTest extends AdviserBase {
    @Test
    public void adviserAddsProfessionsUpToThreeAndAppliesForLevelWithCertificate() throws Exception {
        MainTabActivity main = launch();
        long id = loginAsNewUser().id;
        GarrinoAccountActivity hub = becomeAdviser(main, false, R.id.plan3);
        click(hub, R.id.businessItem);
        GarrinoProfessionActivity list = next(hub, GarrinoProfessionActivity.class);
        View root = list.findViewById(R.id.professionList);
        // The category chosen at registration, 法律, is already listed.
        waitFor("list", () -> find(root, "法律") != null);
        for (int i = 1; i <= 2; i++) {
            tap(list, "添加服务类别");
            GarrinoProfessionAddActivity add = next(list, GarrinoProfessionAddActivity.class);
            click(add, R.id.selectEditText);
            // Picking popup rows 1 and 2 adds 财税 and 心理, as the wait below checks.
            popupPick(i);
            click(add, R.id.ok);
            waitFor("added", add::isFinishing);
            returnTo(list, add);
        }
        waitFor("three rows", () -> find(root, "财税") != null && find(root, "心理") != null);
        // Earlier toasts are cleared, so the check sees only the refusal.
        ShadowToast.reset();
        tap(list, "添加服务类别");
        expectToast("个人用户只能添加3个服务");
        // The refused tap starts no add screen.
        assertNull(shadowOf(list).getNextStartedActivity());

        tap(list, "法律");
        GarrinoProfessionAuthActivity auth = next(list, GarrinoProfessionAuthActivity.class);
        assertEquals("法律", text(auth, R.id.professionItem));
        click(auth, R.id.applyLevelItem);
        popupPick(0);
        // Level row 0 reads 专家迅答 and is stored as apply level 4.
        assertEquals("专家迅答", text(auth, R.id.applyLevelItem));
        click(auth, R.id.addImageBtn);
        addImage(auth, "certificate");
        click(auth, R.id.authBtn);
        expectToast("提交成功");
        // The law domain is found by the adviser's id and category 1.
        Store.Domain d = server.store.domains.values().stream().filter(x -> x.adviserId == id && x.category == 1).findFirst().get();
        assertEquals(1, d.status);
        assertEquals(4, (int) d.applyLevel);
        assertEquals(1, d.certificate.getAsJsonArray("attachs").size());
        waitFor("under review", () -> find(root, "审核中") != null);
    }
}
