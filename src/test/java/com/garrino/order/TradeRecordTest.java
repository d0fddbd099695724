package com.garrino.order;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
        String mobile = loginAsNewUser();
        LocalDateTime now = LocalDateTime.now(), last = now.minusMonths(1);
        record(mobile, 4, 500, "账户充值", now);
        record(mobile, 2, -120, "购买：月度咨询", now);
        Store.Trade old = record(mobile, 3, 80, "还款", last);
        old.header = "来自";
        old.title = "张三";
        MyWalletActivity wallet = meRow(launch(), R.id.walletItem, MyWalletActivity.class);
        click(wallet, R.id.tradeRecordItem);
        TradeRecordTabActivity records = next(wallet, TradeRecordTabActivity.class);
        waitFor("totals", () -> text(records, R.id.incomeTotalText).equals("500.00"));
        assertEquals("120.00", text(records, R.id.payTotalText));
        click(records, R.id.tab3);
        ListView all = page(records, 0, 2), income = page(records, 1, 1), pay = page(records, 2, 1);
        assertEquals("+500.00", rowText(income, 0, R.id.moneyText));
        assertEquals("-120.00", rowText(pay, 0, R.id.moneyText));

        click(records, R.id.monthSelectLayout);
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        picker.updateDate(last.getYear(), last.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("last month", () -> text(records, R.id.incomeTotalText).equals("80.00") && rows(all) == 1 && rows(pay) == 0);
        assertEquals(String.format("%02d", last.getMonthValue()), text(records, R.id.monthText));
        all.performItemClick(row(all, 0), 0, 0);
        TradeDetailActivity detail = next(records, TradeDetailActivity.class);
        waitFor("detail", () -> text(detail, R.id.moneyText).equals("+80.00"));
        assertEquals("张三", text(detail, R.id.firstLineText));
        assertEquals("还款", text(detail, R.id.reasonText));
    }
}
