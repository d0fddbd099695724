/*
 * Checks the wallet's trade record screen with three seeded records, one of which is moved back a
 * month. The records drive the income and pay totals, the all, income and pay pager pages, and the
 * trade detail screen. The month picker then selects last month, after which only the moved record
 * remains in the lists and totals.
 */
package com.garrino.order;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.garrino.module.more.view.MyWalletActivity;
import com.garrino.module.more.view.TradeDetailActivity;
import com.garrino.module.more.view.TradeRecordTabActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import org.junit.Test;

import stubserver.Store;

public class TradeRecordTest extends OrderBase {
    @Test
    public void tradeRecordsByMonthAndTypeWithDetail() {
        long me = loginAsNewUser().id;
        LocalDateTime last = LocalDateTime.now().minusMonths(1);
        server.record(me, 4, 2, 500, "账户充值");
        server.record(me, 2, 2, -120, "购买：月度咨询");
        // The repayment record is moved to last month, so the current month's totals count only
        // the 500 income and the 120 pay.
        Store.Trade old = server.record(me, 3, 2, 80, "还款");
        old.time = last.format(Store.TIME);
        old.header = "来自";
        old.title = "张三";
        MyWalletActivity wallet = meRow(launch(), R.id.walletItem, MyWalletActivity.class);
        click(wallet, R.id.tradeRecordItem);
        TradeRecordTabActivity records = next(wallet, TradeRecordTabActivity.class);
        waitFor("totals", () -> text(records, R.id.incomeTotalText).equals("500.00"));
        assertEquals("120.00", text(records, R.id.payTotalText));
        click(records, R.id.tab3);
        // Pages 0, 1 and 2 hold the all, income and pay trades. In the current month the all page
        // has the two current records and each of the other pages has one.
        ListView all = page(records, 0, 2), income = page(records, 1, 1), pay = page(records, 2, 1);
        assertEquals("+500.00", rowText(income, 0, R.id.moneyText));
        assertEquals("-120.00", rowText(pay, 0, R.id.moneyText));

        click(records, R.id.monthSelectLayout);
        pickDate(last.getYear(), last.getMonthValue(), 1);
        // For last month only the 80 repayment is left: income totals 80, the all page has one row
        // and the pay page is empty.
        waitFor("last month", () -> text(records, R.id.incomeTotalText).equals("80.00") && count(all) == 1 && count(pay) == 0);
        assertEquals(String.format("%02d", last.getMonthValue()), text(records, R.id.monthText));
        tapRow(all, 0);
        TradeDetailActivity detail = next(records, TradeDetailActivity.class);
        waitFor("detail", () -> text(detail, R.id.moneyText).equals("+80.00"));
        assertEquals("张三", text(detail, R.id.firstLineText));
        assertEquals("还款", text(detail, R.id.reasonText));
    }
}
