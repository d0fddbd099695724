/*
 * Exercises the adviser hub's edit screens against the server's adviser record. It first shows
 * that hub rows start nothing before the user is an adviser. It then registers one and edits the
 * area, the street and the description. After each save it checks the stored value and what the
 * hub and description page display.
 */
package com.garrino.adviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoDescriptionActivity;
import com.garrino.module.more.view.GarrinoDescriptionEditActivity;
import com.garrino.module.more.view.GarrinoProfileActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class AdviserHubTest extends AdviserBase {
    @Test
    public void adviserEditsProfileAreaStreetAndDescriptionWithImage() throws Exception {
        MainTabActivity main = launch();
        Store.User u = loginAsNewUser();
        // Opened directly before registering, so this hub has no adviser data behind it.
        GarrinoAccountActivity unloaded = open(GarrinoAccountActivity.class);
        click(unloaded, R.id.garrinoJournalItem);
        click(unloaded, R.id.accountAuthItem);
        // Neither the journal row nor the verification row starts a screen while the hub has no
        // adviser.
        assertNull(started(unloaded));
        GarrinoAccountActivity hub = becomeAdviser(main, false, R.id.plan3);
        Store.Adviser a = server.store.advisers.get(u.id);

        click(hub, R.id.garrinoHeadLayout);
        GarrinoProfileActivity profile = next(hub, GarrinoProfileActivity.class);
        // The profile first shows the area that fillRegistration chose.
        waitFor("area shown", () -> find(profile.findViewById(R.id.areaItem), "广东省-广州市-越秀区") != null);
        click(profile, R.id.areaItem);
        SelectCategoryActivity area = next(profile, SelectCategoryActivity.class);
        // Only the city and district are tapped, yet the saved area and the hub both show 浙江省 as
        // the province.
        tap(area, "杭州市");
        tap(area, "西湖区");
        click(area, R.id.saveText);
        returnTo(profile, area);
        // The area is stored as three dash-joined codes, one each for province, city and district.
        waitFor("area stored", () -> "330000-330100-330106".equals(a.area));
        // The hub, still open beneath the profile, already shows the new area.
        assertEquals("浙江省-杭州市-西湖区", text(hub, R.id.summaryText));
        // The street is edited in a dialog rather than on a screen: its text is set directly and
        // confirmed with 确定.
        click(profile, R.id.addressItem);
        ((EditText) dialog(R.id.editText).findViewById(R.id.editText)).setText("西湖路2号");
        tapInDialog("确定");
        waitFor("street stored", () -> "西湖路2号".equals(a.street));

        click(hub, R.id.garrinoIntroductionItem);
        GarrinoDescriptionActivity desc = next(hub, GarrinoDescriptionActivity.class);
        WebView web = (WebView) desc.findViewById(R.id.summaryText);
        // With no summary, the page loads a placeholder through loadData, so the test waits for
        // that call first.
        waitFor("no summary", () -> shadowOf(web).getLastLoadData() != null);
        assertEquals("暂无简介内容", shadowOf(web).getLastLoadData().data);
        tap(desc, "编辑");
        GarrinoDescriptionEditActivity edit = next(desc, GarrinoDescriptionEditActivity.class);
        type(edit, R.id.contentEdit, "十年执业经验");
        click(edit, R.id.uploadImage);
        pickImage(edit, "intro");
        click(edit, R.id.saveBtn);
        expectToast("保存成功");
        // The saved summary holds the uploaded image's name, followed by the typed text.
        assertTrue(a.summary.endsWith("十年执业经验") && a.summary.contains(a.images.get(0).name));
        // After saving, the page reloads with a base URL, and its HTML is an img tag followed by
        // the text.
        waitFor("summary shown", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.matches("<img .*>十年执业经验"));
    }
}
