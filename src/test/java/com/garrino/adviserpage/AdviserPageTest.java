/*
 * Robolectric tests drive the adviser profile screen against the in-process stub server. Each test
 * seeds users, services, articles and purchases with api and helper calls, then opens the screen
 * and polls with waitFor until views show the seeded text, because the app's requests complete
 * asynchronously. The tests and the app share the same server.store, and every direct write to it
 * is done inside synchronized(server.store). The third test instead reaches the adviser's own
 * appraisal record through the Me tab hub after seeding likes, adoptions and an appraisal.
 */
package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrino.module.message.easeim.ChatActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoCommentActivity;
import com.garrino.module.more.view.GarrinoCommentTabActivity;
import com.garrino.module.more.view.GarrinoShowActivity;
import com.garrino.module.more.view.GarrinoShowDescriptionFragment;
import com.garrino.module.more.view.TransferSecondStepActivity;
import com.garrino.xiaosi.R;

import java.time.LocalDateTime;

import org.junit.Test;

import stubserver.Store;

public class AdviserPageTest extends AdviserPageBase {

    /**
     * Reads the percentText label inside one counter block, such as sub3 or sub4, as a string, so
     * the assertions compare it with "1" or "0". The sub id chooses the block; percentText is
     * looked up only within that block.
     */
    static String count(GarrinoShowActivity show, int sub) {
        return ((TextView) show.findViewById(sub).findViewById(R.id.percentText)).getText().toString();
    }

    @Test
    public void adviserPageShowsProfileSummaryArticlesServicesAndTogglesFavourite() {
        Store.User adv = adviser("林律师");
        api("PUT", "/adviser/summary", adv, "summary", "十年婚姻家事经验");
        long svc = service(adv, 1, "婚姻咨询", 1, 50f);
        api("POST", "/adviser/info/article", adv, "type", 1, "title", "离婚财产怎么分", "category", 102, "summary", "要点如下");
        synchronized (server.store) { // published a month ago: the home tab's week list keeps the reference articles
            for (Store.Article a : server.store.articles.values())
                if (a.userId == adv.id) {
                    a.status = 2;
                    a.time = LocalDateTime.now().minusDays(30).format(Store.TIME);
                }
        }
        // One purchase with a 好评 appraisal. By the assertions across these tests, sub3 counts only
        // the 差评 ones: here one 好评 gives "0", and in the next test one of each gives "1".
        buyer(svc, 1, "好评：很专业");
        Store.User me = loginAsNewUser();

        GarrinoShowActivity show = openPage("林律师");
        assertEquals("1", count(show, R.id.sub4));
        assertEquals("0", count(show, R.id.sub3));
        // Waits for the articles to appear in the pager; this is the home tab's list that the
        // back-dated article above must reach.
        waitFor("articles", () -> shows(show.findViewById(R.id.viewPager), "离婚财产怎么分"));
        click(show, R.id.tab1);
        // The summary is loaded into the description fragment's WebView with loadDataWithBaseURL.
        // The shadow's last data stays null until that request returns, so the test waits before
        // checking the text.
        WebView summary = (WebView) fragment(show, GarrinoShowDescriptionFragment.class).getView().findViewById(R.id.summaryText);
        waitFor("summary", () -> shadowOf(summary).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(summary).getLastLoadDataWithBaseURL().data.contains("十年婚姻家事经验"));
        click(show, R.id.tab3);
        waitFor("services", () -> shows(show.findViewById(R.id.viewPager), "婚姻咨询"));

        // The favourite button toggles. The first click adds a reserve row for this user and
        // adviser pair, and the second click removes it, so each toast is checked against
        // server.store.reserves.
        click(show, R.id.favoriteBtn);
        expectToast("已加为候选顾问");
        assertTrue(server.store.reserves.stream().anyMatch(r -> r.userId == me.id && r.adviserId == adv.id));
        click(show, R.id.favoriteBtn);
        expectToast("已删除候选顾问");
        assertFalse(server.store.reserves.stream().anyMatch(r -> r.userId == me.id && r.adviserId == adv.id));

        // Chat opens with the adviser's imUid in extra_im_id, and the pay button leads on to
        // TransferSecondStepActivity.
        click(show, R.id.chatBtn);
        assertEquals(adv.imUid, next(show, ChatActivity.class).getIntent().getStringExtra("extra_im_id"));
        click(show, R.id.payBtn);
        next(show, TransferSecondStepActivity.class);
    }

    @Test
    public void appraisalsListAllGoodAndBad() {
        Store.User adv = adviser("周会计");
        long svc = service(adv, 1, "税务咨询", 1, 30f);
        buyer(svc, 1, "好评：讲得清楚");
        buyer(svc, 1, "差评：回复太慢");

        GarrinoShowActivity show = openPage("周会计");
        assertEquals("1", count(show, R.id.sub3));
        // Clicking the sub3 counter block opens the appraisal tabs.
        show.findViewById(R.id.sub3).performClick();
        GarrinoCommentTabActivity comments = next(show, GarrinoCommentTabActivity.class);
        View list = comments.findViewById(R.id.commentList);
        // The all tab lists both appraisals, the good tab only the 好评 text and the bad tab only
        // the 差评 text. Each check matches the wording that follows the prefix passed to buyer.
        waitFor("all", () -> shows(list, "讲得清楚") && shows(list, "回复太慢"));
        click(comments, R.id.commentGood);
        waitFor("good", () -> shows(list, "讲得清楚") && !shows(list, "回复太慢"));
        click(comments, R.id.commentBad);
        waitFor("bad", () -> !shows(list, "讲得清楚") && shows(list, "回复太慢"));
    }

    @Test
    public void adviserSeesOwnAppraisalRecordFromHub() {
        Store.User adv = adviser("何律师");
        buyer(service(adv, 1, "遗嘱咨询", 4, 10f), 4, "好评：耐心细致");
        // A separate asker with a balance of 50 posts a paid question priced 10. The adviser then
        // answers it, and the asker likes and adopts the answer, which produces the expected 点赞 1
        // and 采纳 1.
        Store.User asker = server.addUser(newMobile(), "abc123");
        wallet(asker, 50);
        api("POST", "/question", asker, "type", 2, "title", "遗产如何分配", "content", "三个子女", "category", 101, "price", 10);
        // Finds the question by its owner; get() throws if the POST created nothing, so a failed
        // seed stops the test here.
        long q = server.store.questions.values().stream().filter(x -> x.userId == asker.id).findFirst().get().id;
        api("POST", "/adviser/question/" + q + "/answer", adv, "content", "按法定继承平分");
        long a = server.store.answers.values().stream().filter(x -> x.questionId == q).findFirst().get().id;
        api("PUT", "/question/answer/" + a + "/like", asker);
        api("PUT", "/question/answer/" + a + "/adopt", asker);
        // Logs in as the adviser only after all seeding, because the hub shows the logged-in
        // user's own record.
        login(adv);

        GarrinoAccountActivity hub = meRow(launch(), R.id.garrinoItem, GarrinoAccountActivity.class);
        click(hub, R.id.commentRecordItem);
        GarrinoCommentActivity record = next(hub, GarrinoCommentActivity.class);
        waitFor("counts", () -> text(record, R.id.evaluationPraiseText).equals("点赞 1") && text(record, R.id.evaluationAcceptText).equals("采纳 1"));
        waitFor("appraisals", () -> shows(record.findViewById(R.id.commentList), "耐心细致"));
    }
}
