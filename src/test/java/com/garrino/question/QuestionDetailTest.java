/*
 * Covers the question detail screen from two sides. The asker pages through answers, likes one,
 * makes its adviser a candidate, appends to the question, opens an image, reports an answer and
 * adopts one. Advisers answer, edit, reach chat and ordering from a customized question, and an
 * adviser without a paid fee is sent to the annual fee screen. A third test closes a reward
 * question from the ending reminder dialog. Each test seeds the stub server first, then walks the
 * app and checks both the screen and the server store. openFromSearch is the shared way to reach a
 * detail screen through search.
 */
package com.garrino.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrino.module.common.view.ImageSwitcherActivity;
import com.garrino.module.garrino.view.MakeOrderActivity;
import com.garrino.module.garrino.view.QuestionSearchResultActivity;
import com.garrino.module.message.easeim.ChatActivity;
import com.garrino.module.more.view.GarrinoAnnualFeeActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.module.xiaosi.view.SearchActivity;
import com.garrino.module.xiaosi.view.ChargeQuestionEndingRemindDialog;
import com.garrino.module.xiaosi.view.QuestionDetailActivity;
import com.garrino.module.xiaosi.view.QuestionListTabActivity;
import com.garrino.module.xiaosi.view.ReportDialog;
import com.garrino.module.xiaosi.view.XiaoSiMainFragment;
import com.garrino.xiaosi.R;

import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.Store;

public class QuestionDetailTest extends QuestionTestBase {
    @Test
    public void askerPagesLikesReservesAppendsOpensImagesReportsAndAdopts() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        Store.User first = adviser("首答顾问", 1, 2), other = adviser("其他顾问", 1, 1);
        // Reward question priced 10. The two ledger records fund the asker with 10 and then take
        // 10 for the reward, and the second record is kept on the question as its reward.
        Store.Question q = question(asker, 2, "悬赏离婚咨询", 10);
        server.record(asker.id, 4, 2, 10, "账户充值");
        q.reward = server.record(asker.id, 2, 1, -10, "悬赏");
        Store.Attach image = new Store.Attach();
        image.id = q.id;
        image.url = "/attach/" + q.id + ".png";
        q.attachs.add(image);
        // The first answer created is expected at row 1 of the answer list, which the like,
        // candidate and adopt steps below tap.
        Store.Answer best = answer(q, first, "第一个回答");
        // Twelve answers in total, so the list is expected to need a second page to show them all.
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
        assertEquals(View.GONE, detail.findViewById(R.id.bottomLayout).getVisibility());
        scrollToEnd(answers);
        // The adapter count is expected to grow from 12 to 14 once scrolling to the end loads the
        // next page, and row 12 then holds the eleventh answer from the other adviser.
        waitFor("second page", () -> answers.getAdapter().getCount() == 14);
        assertTrue(texts(row(answers, 12)).contains("其他回答10"));

        tap(row(answers, 1).findViewById(R.id.goodImage));
        expectToast("点赞成功");
        assertTrue(best.praisers.contains(asker.id));
        tap(row(answers, 1).findViewById(R.id.addCandidatesImage));
        expectToast("添加候选顾问成功");
        assertTrue(server.store.reserves.stream().anyMatch(r -> r.userId == asker.id && r.adviserId == first.id));

        tap(detail.findViewById(R.id.editButton));
        // The append dialog is found by its edit field. Its text is set directly, and OK sends it
        // as the question's first child entry.
        Dialog append = dialog(R.id.appendEdit);
        ((EditText) append.findViewById(R.id.appendEdit)).setText("补充：有房产");
        tap(append.findViewById(R.id.ok));
        expectToast("补充问题成功");
        assertEquals("补充：有房产", q.children.get(0).get("content").getAsString());
        waitFor("append shown", () -> texts(detail.findViewById(R.id.appendContentLayout)).contains("补充：有房产"));

        tap(((ViewGroup) detail.findViewById(R.id.imageGrid)).getChildAt(0));
        next(detail, ImageSwitcherActivity.class);

        // Row 2 holds an answer from the other adviser, so the report is expected to name that
        // adviser's id.
        longPressRow(answers, 2);
        menu("举报");
        ReportDialog report = (ReportDialog) dialog(R.id.reasonGroup);
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.reasonGroup);
        // Taps the reason button whose label is "骚扰". If no button has that label, nothing is
        // tapped and the later type check fails.
        for (int i = 0; i < reasons.getChildCount(); i++)
            if (((RadioButton) reasons.getChildAt(i)).getText().toString().equals("骚扰")) tap(reasons.getChildAt(i));
        ((EditText) report.findViewById(R.id.contentEdit)).setText("辱骂");
        tap(report.findViewById(R.id.okButton));
        expectToast("举报成功");
        // The newest stored report is the one this step just sent.
        JsonObject sent = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals(4, sent.get("type").getAsInt());
        assertEquals("QuestionRewardAnswer", sent.get("module").getAsString());
        assertEquals(other.id, sent.get("user_id").getAsLong());

        tap(row(answers, 1).findViewById(R.id.adoptButton));
        Dialog adopt = dialog(R.id.sure);
        // The payment text shows the question's price of 10.
        assertEquals("付款：10.0 晓币", text(adopt, R.id.payText));
        tap(adopt.findViewById(R.id.sure));
        expectToast("采纳回答成功");
        assertTrue(best.adopt);
        assertEquals(5, q.status);
        waitFor("adopted", () -> text(detail, R.id.askState).equals("已采纳"));
        // Adopting is expected to close the question with status 5 and credit the 10 reward to the
        // adopted adviser's balance.
        assertEquals(10, server.store.balance(first.id), 0.001);
    }

    @Test
    public void adviserAnswersEditsAndTurnsACustomizeQuestionIntoChatAndOrder() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        Store.User adviser = adviser("答题顾问", 1, 2), other = adviser("旁人顾问", 1, 2);
        // Adds the trailing digits of a fresh mobile number to every title, so each search below
        // matches exactly one question even when earlier tests left other questions on the server.
        String tag = "详" + newMobile().substring(7);
        Store.Question free = question(asker, 1, tag + "免费问", 0);
        Store.Question charge = question(asker, 2, tag + "悬赏问", 10);
        Store.Answer mine = answer(charge, adviser, "旧回答");
        answer(charge, other, "别人的回答");
        question(asker, 3, tag + "定制问", 100);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);

        QuestionDetailActivity detail = openFromSearch(home, tag + "免费问");
        // Not logged in yet, so tapping the answer field is expected to open the login screen.
        tap(detail.findViewById(R.id.answerEdit));
        next(detail, LoginActivity.class);
        login(adviser);
        // The detail screen is opened again after login, because the one opened before login was
        // shown to a guest.
        detail = openFromSearch(home, tag + "免费问");
        click(detail, R.id.replyButton);
        // An empty reply is rejected with an alert before anything is sent.
        expectAlert("回答内容不能为空");
        type(detail, R.id.answerEdit, "新回答");
        click(detail, R.id.replyButton);
        expectToast("提交回答成功");
        assertEquals("新回答", answerOf(free, adviser).content);

        QuestionDetailActivity chargeDetail = openFromSearch(home, tag + "悬赏问");
        ListView answers = (ListView) chargeDetail.findViewById(R.id.answerListView);
        waitFor("own answer", () -> texts(answers).contains("旧回答"));
        // Another adviser's answer on a reward question is expected to be hidden from this
        // adviser, who only sees their own answer.
        assertFalse(texts(answers).contains("别人的回答"));
        assertEquals(View.GONE, chargeDetail.findViewById(R.id.bottomLayout).getVisibility());
        View row = row(answers, 1);
        // The first tap on the row's edit button makes it editable. The second tap submits the
        // changed text.
        tap(row.findViewById(R.id.editButton));
        ((EditText) row.findViewById(R.id.answerEdit)).setText("改过的回答");
        tap(row.findViewById(R.id.editButton));
        expectToast("提交回答成功");
        assertEquals("改过的回答", mine.content);

        // Type 3 questions offer chat, an intent button and a direct order button instead of a
        // plain reply.
        QuestionDetailActivity custom = openFromSearch(home, tag + "定制问");
        assertEquals("发出意向", text(custom, R.id.replyButton));
        click(custom, R.id.chartImage);
        next(custom, ChatActivity.class);
        type(custom, R.id.answerEdit, "三天可交付");
        click(custom, R.id.directMakeOrderButton);
        next(custom, MakeOrderActivity.class);

        Store.User unpaid = adviser("未缴费顾问", 1, 2);
        // Set to 3 here, where adviser() sets 1, and this is what brings up the fee dialog on a
        // reward question.
        server.store.advisers.get(unpaid.id).feeType = 3;
        login(unpaid);
        QuestionDetailActivity unpaidDetail = openFromSearch(home, tag + "悬赏问");
        Dialog fee = dialog(R.id.contentText);
        assertEquals("您尚未缴纳年费，仅能赢点赞，无法提供收费服务", text(fee, R.id.contentText));
        tap(fee.findViewById(R.id.okButton));
        next(unpaidDetail, GarrinoAnnualFeeActivity.class);
    }

    @Test
    public void endingRemindClosesAChargeQuestionAboutToEnd() {
        Store.User asker = server.addUser(newMobile(), "abc123");
        Store.Question q = question(asker, 2, "快结束的悬赏", 5);
        server.record(asker.id, 4, 2, 5, "账户充值");
        q.reward = server.record(asker.id, 2, 1, -5, "悬赏");
        // A deadline 30 minutes away is what makes the ending reminder dialog appear when the
        // detail opens.
        q.deadline = now(30);
        login(asker);
        XiaoSiMainFragment home = tab(launch(), R.id.tab2, XiaoSiMainFragment.class);
        tap(home.getView().findViewById(R.id.chargeQuestionLayout));
        QuestionListTabActivity mine = next(home, QuestionListTabActivity.class);
        ListView questions = (ListView) mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor("questions", () -> titles(questions).equals("快结束的悬赏,"));
        tapRow(questions, 0);
        QuestionDetailActivity detail = next(mine, QuestionDetailActivity.class);
        Dialog remind = dialog(R.id.optionGroup);
        assertTrue(remind instanceof ChargeQuestionEndingRemindDialog);
        // Allows 29 as well as 30, because a minute boundary can pass between seeding and showing
        // the dialog.
        assertTrue(text(remind, R.id.remainTimeText).matches("距离悬赏关闭 (29|30)分钟"));
        tap(remind.findViewById(R.id.optionBRadio));
        tap(remind.findViewById(R.id.okButton));
        expectToast("关闭问题成功");
        assertEquals(9, q.status);
        // The two ledger records leave the asker at 0, so a balance of 5 after closing means the
        // reward came back.
        assertEquals(5, server.store.balance(asker.id), 0.001);
        waitFor("closed", () -> text(detail, R.id.askState).equals("已关闭"));
    }

    /** Finds a question through the home tab's search (question results) and opens it. */
    QuestionDetailActivity openFromSearch(XiaoSiMainFragment home, String title) {
        tap(home.getView().findViewById(R.id.searchLayout));
        SearchActivity search = next(home, SearchActivity.class);
        click(search, R.id.tab2);
        type(search, R.id.keywordInput, title);
        click(search, R.id.searchBtn);
        QuestionSearchResultActivity result = next(search, QuestionSearchResultActivity.class);
        ListView list = (ListView) result.findViewById(R.id.resultList);
        waitFor("found", () -> titles(list).equals(title + ","));
        tapRow(list, 0);
        QuestionDetailActivity detail = next(result, QuestionDetailActivity.class);
        waitFor("detail", () -> text(detail, R.id.askTitle).equals(title));
        return detail;
    }

    /**
     * Locks the server store while walking its answers, so the server cannot change the map during
     * the scan. Returns the first answer by that user on that question, or null when there is
     * none.
     */
    static Store.Answer answerOf(Store.Question q, Store.User u) {
        synchronized (server.store) {
            for (Store.Answer a : server.store.answers.values()) if (a.questionId == q.id && a.userId == u.id) return a;
        }
        return null;
    }
}
