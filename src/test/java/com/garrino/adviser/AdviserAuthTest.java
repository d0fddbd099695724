/*
 * Checks the two adviser verification forms, personal and company, from the adviser hub to the
 * record that the test server stores. Each test registers a fresh user as an adviser on plan3 and
 * opens the verification row. It fills the form and checks that OK enables only once the required
 * fields are set. It then reads the server's adviser record back for the status and the submitted
 * values.
 */
package com.garrino.adviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoAuthCompanyActivity;
import com.garrino.module.more.view.GarrinoAuthPersonActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class AdviserAuthTest extends AdviserBase {
    @Test
    public void personalAdviserSubmitsVerificationWithDateEducationAndImage() throws Exception {
        MainTabActivity main = launch();
        Store.User u = loginAsNewUser();
        GarrinoAccountActivity hub = becomeAdviser(main, false, R.id.plan3);
        Store.Adviser a = server.store.advisers.get(u.id);
        // Before submitting, the verification row reads 未认证, and after submitting the same row
        // reads 认证中.
        assertNotNull(find(hub.findViewById(R.id.accountAuthItem), "未认证"));
        click(hub, R.id.accountAuthItem);
        GarrinoAuthPersonActivity auth = next(hub, GarrinoAuthPersonActivity.class);
        type(auth, R.id.nameItem, "张明");
        click(auth, R.id.educationItem);
        // Index 2 of the education popup shows 本科 and reaches the server as education 3, as
        // checked below.
        popupPick(2);
        assertEquals("本科", text(auth, R.id.educationItem));
        click(auth, R.id.graduateTime);
        // pickDate(2010, 7, 1) shows as 2010-07-01, the same string later stored as graduate_date.
        pickDate(2010, 7, 1);
        assertEquals("2010-07-01", text(auth, R.id.graduateTime));
        // Name, education and date alone leave OK disabled; typing the school enables it, before
        // any work years or image are given.
        assertFalse(auth.findViewById(R.id.ok).isEnabled());
        type(auth, R.id.schoolItem, "中山大学");
        assertTrue(auth.findViewById(R.id.ok).isEnabled());
        type(auth, R.id.workTimeItem, "8");
        // This row opens the image list screen, which addImage fills and saves back to this form.
        click(auth, R.id.addImage);
        addImage(auth, "diploma");
        click(auth, R.id.ok);
        expectToast("提交成功");

        // Status 1 after submitting goes with the hub row switching to 认证中.
        assertEquals(1, a.status);
        assertEquals("张明", a.auth.get("name").getAsString());
        assertEquals(3, a.auth.get("education").getAsInt());
        assertEquals("2010-07-01", a.auth.get("graduate_date").getAsString());
        assertEquals(8, a.auth.get("work_year").getAsInt());
        // The diploma is uploaded as an attachment whose id the auth record keeps, and the stored
        // attachment's module must be adviser_pecert.
        long attach = a.auth.getAsJsonArray("attachs").get(0).getAsJsonObject().get("id").getAsLong();
        assertEquals("adviser_pecert", server.store.attaches.get(attach).module);
        assertNotNull(find(hub.findViewById(R.id.accountAuthItem), "认证中"));
    }

    @Test
    public void companyVerificationNeedsAllSixFieldsWithFoundedDateFromPicker() {
        MainTabActivity main = launch();
        Store.User u = loginAsNewUser();
        GarrinoAccountActivity hub = becomeAdviser(main, true, R.id.plan3);
        Store.Adviser a = server.store.advisers.get(u.id);
        click(hub, R.id.accountAuthItem);
        GarrinoAuthCompanyActivity auth = next(hub, GarrinoAuthCompanyActivity.class);
        type(auth, R.id.nameItem, "明理咨询有限公司");
        type(auth, R.id.legalPersonItem, "李明");
        // Five typed fields still leave OK disabled; the sixth, the founding date, can only come
        // from the picker.
        type(auth, R.id.identifyNumberItem, "9144010112");
        type(auth, R.id.endTimeItem, "长期");
        type(auth, R.id.businessArea, "法律咨询");
        assertFalse(auth.findViewById(R.id.ok).isEnabled());
        click(auth, R.id.createTimeItem);
        pickDate(2015, 3, 20);
        assertTrue(auth.findViewById(R.id.ok).isEnabled());
        click(auth, R.id.ok);
        expectToast("提交成功");
        assertEquals(1, a.status);
        // The picked date is sent as founded_date and the typed registration number as reg_code.
        assertEquals("2015-03-20", a.auth.get("founded_date").getAsString());
        assertEquals("9144010112", a.auth.get("reg_code").getAsString());
    }
}
