/*
 * Drives an article's comment list from start to end against the stub server. It seeds eleven
 * comments by a star adviser, opens the article from the home tab's week list, and then checks
 * paging, posting and praising. The comment list is reached through the detail screen's
 * comment-count link, so the week list must show the article first. After each action the test
 * reads `server.store` to confirm that the server received the change.
 */
package com.garrino.journal;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.JournalCommentListActivity;
import com.garrino.module.main.view.JournalDetailActivity;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class JournalCommentTest extends Screens {
    @Test
    public void commentListPagesTakesANewCommentAndPraisesOne() {
        Store.User author = starAdviser("李会计");
        Store.Article article = article("年终奖怎样计税", 101);
        article.userId = author.id;
        // Eleven comments fill more than one page, so the first page shows 11 rows and 评论1 appears
        // only after scrolling to the end.
        for (int i = 1; i <= 11; i++) comment(article, author.id, "评论" + i);
        loginAsNewUser();
        MainTabActivity main = launch();
        ListView week = (ListView) tab(main, R.id.tab1, MainFragment.class).getView().findViewById(R.id.weekHotList);
        waitFor("week list", () -> titles(week).contains(article.title));
        clickJournal(week, article.title);
        JournalDetailActivity detail = next(main, JournalDetailActivity.class);
        click(detail, R.id.commentListText);

        JournalCommentListActivity comments = next(detail, JournalCommentListActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.commentList);
        waitFor("first page", () -> list.getCount() == 11);
        // The top row is the newest comment, 评论11. Its fields read the author's name, an empty
        // field, a praise count of 0 and the text, joined by '|'.
        assertTrue(rows(list).startsWith(author.uname + "||0|评论11|"));
        scrollToEnd(list);
        waitFor("second page", () -> rows(list).contains("评论1|"));

        // The post button starts out disabled while the edit box is empty.
        assertFalse(comments.findViewById(R.id.postBtn).isEnabled());
        type(comments, R.id.postCommentEdit, "讲得清楚");
        click(comments, R.id.postBtn);
        expectToast("发布成功");
        // A successful post reloads the first page, so the count is back to 11 and the new comment
        // shows.
        waitFor("refreshed", () -> rows(list).contains("讲得清楚") && list.getCount() == 11);
        long me = UserSession.getUser().id;
        assertTrue(server.store.discusses.values().stream().anyMatch(d -> d.userId == me && d.content.equals("讲得清楚")));

        // Position 1 is used because the new comment now sits at row 0, which pushes 评论11 down to
        // row 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.praiseCount).performClick();
        waitFor("praised", () -> rows(list).contains("|1|评论11|"));
        assertTrue(server.store.discusses.values().stream().anyMatch(d -> d.content.equals("评论11") && d.praisers.contains(me)));
        // Praising the same comment a second time is refused with a toast rather than counted
        // again.
        list.getAdapter().getView(1, null, list).findViewById(R.id.praiseCount).performClick();
        expectToast("你已点赞过");
    }
}
