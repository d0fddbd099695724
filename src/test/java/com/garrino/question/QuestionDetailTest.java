package com.garrino.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrino.module.common.view.ImageSwitcherActivity;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.module.xiaosi.view.QuestionListTabActivity;
import com.garrino.module.xiaosi.view.ReportDialog;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class QuestionDetailTest extends QuestionTestBase {
    @Test
    public void askerPagesLikesReservesAppendsOpensImagesReportsAndAdopts() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        Store.User first = adviser("首答顾问", 1, 2), other = adviser("其他顾问", 1, 1);
        Store.Question q = question(asker, 2, "悬赏离婚咨询", 10);
        q.reward = reward(asker, 10);
        Store.Attach image = new Store.Attach();
        image.id = q.id;
        image.url = "/attach/" + q.id + ".png";
        q.attachs.add(image);
        Store.Answer best = answer(q, first, "第一个回答");
        for (int i = 0; i < 11; i++) answer(q, other, "其他回答" + i);
        login(asker);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);
        tap(home.getView().findViewById(R.id.chargeQuestionLayout));
        QuestionListTabActivity mine = next(home, QuestionListTabActivity.class);
        ListView questions = (ListView) mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor("questions", () -> titles(questions).equals("悬赏离婚咨询,"));
        tapRow(questions, 0);
        QuestionDetailActivity detail = next(mine, QuestionDetailActivity.class);
        ListView answers = (ListView) detail.findViewById(R.id.answerListView);
        waitFor("answers", () -> answers.getAdapter().getCount() == 12);
        assertEquals("悬赏咨询详情", text(detail, R.id.title));
        scrollToEnd(answers);
        waitFor("second page", () -> answers.getAdapter().getCount() == 14);
        assertTrue(texts(row(answers, 12)).contains("其他回答10"));

        tap(row(answers, 1).findViewById(R.id.goodImage));
        expectToast("点赞成功");
        assertTrue(best.praisers.contains(asker.id));
        tap(row(answers, 1).findViewById(R.id.addCandidatesImage));
        expectToast("添加候选顾问成功");
        assertTrue(server.store.reserves.stream().anyMatch(r -> r.userId == asker.id && r.adviserId == first.id));

        tap(detail.findViewById(R.id.editButton));
        Dialog append = ShadowDialog.getLatestDialog();
        ((EditText) append.findViewById(R.id.appendEdit)).setText("补充：有房产");
        tap(append.findViewById(R.id.ok));
        expectToast("补充问题成功");
        assertEquals("补充：有房产", q.children.get(0).get("content").getAsString());
        waitFor("append shown", () -> texts(detail.findViewById(R.id.appendContentLayout)).contains("补充：有房产"));

        tap(((ViewGroup) detail.findViewById(R.id.imageGrid)).getChildAt(0));
        next(detail, ImageSwitcherActivity.class);

        longPressRow(answers, 2);
        menu("举报");
        ReportDialog report = (ReportDialog) ShadowDialog.getLatestDialog();
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.reasonGroup);
        for (int i = 0; i < reasons.getChildCount(); i++)
            if (((RadioButton) reasons.getChildAt(i)).getText().toString().equals("骚扰")) tap(reasons.getChildAt(i));
        ((EditText) report.findViewById(R.id.contentEdit)).setText("辱骂");
        tap(report.findViewById(R.id.okButton));
        expectToast("举报成功");
        JsonObject sent = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals(4, sent.get("type").getAsInt());
        assertEquals("QuestionRewardAnswer", sent.get("module").getAsString());
        assertEquals(other.id, sent.get("user_id").getAsLong());

        tap(row(answers, 1).findViewById(R.id.adoptButton));
        Dialog adopt = ShadowDialog.getLatestDialog();
        assertEquals("付款：10.0 晓币", text(adopt, R.id.payText));
        tap(adopt.findViewById(R.id.sure));
        expectToast("采纳回答成功");
        assertTrue(best.adopt);
        assertEquals(5, q.status);
        waitFor("adopted", () -> text(detail, R.id.askState).equals("已采纳"));
        assertEquals(10, server.store.balance(first.id), 0.001);
    }

    /** The pending payment of a charge question, as the server books it. */
    static Store.Trade reward(Store.User asker, float price) {
        credit(asker, price);
        Store.Trade t = new Store.Trade();
        t.id = asker.id * 1000 + 7;
        t.userId = asker.id;
        t.type = 2;
        t.status = 1;
        t.money = -price;
        t.time = now(0);
        synchronized (server.store) {
            server.store.records.put(t.id, t);
        }
        return t;
    }
}
