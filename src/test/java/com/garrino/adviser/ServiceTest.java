/*
 * Checks an adviser's priced services: adding, editing, the normal and custom tabs, deleting, and
 * the save rules. Each test logs in a user with a balance of 300 and registers them on plan1,
 * which that balance pays for. It then opens the services screen from the hub's payment row. The
 * adviser id is kept in a field, so stored can look up this adviser's records in the server store
 * by title.
 */
package com.garrino.adviser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoServiceActivity;
import com.garrino.module.more.view.GarrinoServiceAddActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ServiceTest extends AdviserBase {
    /**
     * Set by services and read by stored, so a test must call services before stored.
     */
    private long adviser;

    private GarrinoServiceActivity services(MainTabActivity main) {
        // 300 pays for plan1, so registration completes with no recharge.
        adviser = loginWithBalance(300).id;
        GarrinoAccountActivity hub = becomeAdviser(main, false, R.id.plan1);
        // On plan1 the payment row opens the services list directly, with no fee dialog.
        click(hub, R.id.paymentItem);
        return next(hub, GarrinoServiceActivity.class);
    }

    private GarrinoServiceAddActivity add(GarrinoServiceActivity list, String title) {
        click(list, R.id.addBtn);
        GarrinoServiceAddActivity add = next(list, GarrinoServiceAddActivity.class);
        // The domain picker sits inside the professionText row, so the click is scoped to it, and
        // 确定 accepts the dialog's preselected domain.
        click(add.findViewById(R.id.professionText), R.id.selectEditText);
        tapInDialog("确定");
        type(add, R.id.serviceTitle, title);
        type(add, R.id.serviceContent, "审查各类合同");
        // Returned with the domain, title and summary filled but no price, so the caller adds
        // price rows or a custom price.
        return add;
    }

    private Store.Service stored(String title) {
        // Null when no such service exists, which the save-rules test relies on.
        return server.store.services.values().stream().filter(x -> x.adviserId == adviser && title.equals(x.title)).findFirst().orElse(null);
    }

    @Test
    public void adviserAddsEditsAndDeletesPricedServicesListedUnderTheirDomain() {
        MainTabActivity main = launch();
        GarrinoServiceActivity list = services(main);
        View root = list.findViewById(R.id.serviceListView);

        GarrinoServiceAddActivity add = add(list, "合同审查");
        // On this screen addBtn adds a price row; on the list it opens a new service.
        click(add, R.id.addBtn);
        type(add, R.id.servicePrice, "200");
        click(add, R.id.servicePriceType);
        // Price type row 3 is stored as price_type 4, under the service's priceType 1 for a normal
        // service.
        popupPick(3);
        tap(add, "保存");
        waitFor("listed", () -> find(root, "合同审查") != null);
        // Services are listed under their domain's name.
        assertNotNull(find(root, "法律"));
        Store.Service s = stored("合同审查");
        assertEquals(1, (int) s.priceType);
        assertEquals(4, s.prices.get(0).price_type);
        assertEquals(200f, s.prices.get(0).price, 0.001);

        tap(root, "合同审查");
        GarrinoServiceAddActivity edit = next(list, GarrinoServiceAddActivity.class);
        assertEquals("合同审查", text(edit, R.id.serviceTitle));
        // An existing service cannot be switched to custom pricing.
        assertFalse(edit.findViewById(R.id.customRadio).isEnabled());
        type(edit, R.id.servicePrice, "150");
        tap(edit, "保存");
        // modifyTime turning non-null marks the edit reaching the server, so the new price can be
        // read after it.
        waitFor("updated", () -> s.modifyTime != null);
        assertEquals(150f, s.prices.get(0).price, 0.001);

        add = add(list, "企业法律顾问");
        click(add, R.id.customRadio);
        type(add, R.id.customPrice, "5000");
        tap(add, "保存");
        waitFor("custom stored", () -> stored("企业法律顾问") != null);
        // Custom pricing stores priceType 2, with a single price of type 7.
        assertEquals(2, (int) stored("企业法律顾问").priceType);
        assertEquals(7, stored("企业法律顾问").prices.get(0).price_type);
        click(list, R.id.customService);
        // The custom tab shows the custom service and no longer shows the normal one.
        waitFor("custom tab", () -> find(root, "企业法律顾问") != null && find(root, "合同审查") == null);

        click(list, R.id.adviserService);
        waitFor("normal tab", () -> find(root, "合同审查") != null);
        longPress(root, "合同审查");
        tapInDialog("删除");
        // Deleting marks the stored service as deleted and removes its row.
        waitFor("deleted", () -> s.deleted && find(root, "合同审查") == null);
    }

    private static void saveExpecting(GarrinoServiceAddActivity add, String toast) {
        // Clears earlier toasts, so each expectation matches only this save's toast.
        ShadowToast.reset();
        tap(add, "保存");
        expectToast(toast);
    }

    @Test
    public void serviceSaveNeedsDomainTitleSummaryAndPricesWithTypesThatDoNotRepeat() {
        MainTabActivity main = launch();
        GarrinoServiceActivity list = services(main);
        click(list, R.id.addBtn);
        GarrinoServiceAddActivity add = next(list, GarrinoServiceAddActivity.class);
        type(add, R.id.serviceTitle, "合同起草");
        type(add, R.id.serviceContent, "审查各类合同");
        // A title and summary without a domain fail first.
        saveExpecting(add, "输入完整内容");
        click(add.findViewById(R.id.professionText), R.id.selectEditText);
        tapInDialog("确定");
        // With a domain but no price row, the price message appears.
        saveExpecting(add, "请输入价格和选择价格类型");
        click(add, R.id.addBtn);
        type(add, R.id.servicePrice, "200");
        // A price with no type fails the same way.
        saveExpecting(add, "请输入价格和选择价格类型");
        click(add, R.id.servicePriceType);
        popupPick(3);
        click(add, R.id.addBtn);
        ViewGroup rows = (ViewGroup) add.findViewById(R.id.priceLayout);
        // The second price row's type popup offers 4 types, while the first row has already taken
        // one.
        click(rows.getChildAt(1), R.id.servicePriceType);
        ListAdapter types = list(shadowOf(app()).getLatestPopupWindow().getContentView()).getAdapter();
        assertEquals(4, types.getCount());
        click(add, R.id.customRadio);
        // A non-numeric custom price is rejected with the same message.
        type(add, R.id.customPrice, "面议");
        saveExpecting(add, "请输入价格和选择价格类型");
        // None of the failed saves stored the service.
        assertNull(stored("合同起草"));
    }
}
