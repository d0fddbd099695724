/*
 * Checks rules of the journal detail screen. Every action except share sends a guest to login, a
 * first view is counted once, a praise persists when the article is reopened, and the access token
 * header goes only to the server's own article pages. `launchHome` must run before `openJournal`,
 * because it sets the `main` and `week` fields that `openJournal` reads. Counts are taken from the
 * week list's row text, not from the store.
 */
package com.garrino.journal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.JournalDetailActivity;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;

import stubserver.Store;

public class JournalRulesTest extends Screens {
    private MainTabActivity main;
    private ListView week;

    /**
     * Taps the article's row in the week list and returns the detail screen that the tap starts.
     */
    private JournalDetailActivity openJournal(Store.Article article) {
        clickJournal(week, article.title);
        return next(main, JournalDetailActivity.class);
    }

    /**
     * Launches the home screen, keeps it and its week list in the fields, and waits until the list
     * shows this article.
     */
    private void launchHome(Store.Article article) {
        main = launch();
        week = (ListView) tab(main, R.id.tab1, MainFragment.class).getView().findViewById(R.id.weekHotList);
        waitFor("week list", () -> titles(week).contains(article.title));
    }

    @Test
    public void detailAsksAGuestToLogInAndCountsAFirstViewOnce() {
        Store.Article article = article("劳动合同到期怎么办", 102);
        article.userId = starAdviser("赵律师").id;
        launchHome(article);
        JournalDetailActivity detail = openJournal(article);
        // Opening the article once gives 0 praises and 1 view, read as "0|1".
        assertEquals("0|1", counts(article));
        // Each of these actions needs a logged-in user, so a guest's click starts LoginActivity.
        for (int id : new int[]{R.id.praiseText, R.id.commentText, R.id.adviserText, R.id.commentListText, R.id.rightHeadButton}) {
            click(detail, id);
            assertEquals("LoginActivity", started(detail));
        }
        click(detail, R.id.shareText);
        assertTrue(inDialog(R.id.shareCopyLinkText).isShown());
        // Share works for a guest: it opens the share dialog and starts no screen.
        assertNull(started(detail));

        // The post button follows the edit box: it is enabled while the box holds text and
        // disabled again when the box is emptied.
        assertFalse(detail.findViewById(R.id.postBtn).isEnabled());
        type(detail, R.id.postCommentEdit, "好");
        assertTrue(detail.findViewById(R.id.postBtn).isEnabled());
        type(detail, R.id.postCommentEdit, "");
        assertFalse(detail.findViewById(R.id.postBtn).isEnabled());

        detail.finish();
        openJournal(article);
        // A second opening leaves the view count at 1, so the counts still read "0|1".
        assertEquals("0|1", counts(article));
    }

    @Test
    public void aPraisedJournalOpensPraisedAgain() {
        Store.Article article = article("社保断缴的影响", 101);
        loginAsNewUser();
        launchHome(article);
        click(openJournal(article), R.id.praiseText);
        expectToast("点赞成功");
        JournalDetailActivity again = openJournal(article);
        assertFalse(again.findViewById(R.id.praiseText).isEnabled());
        // The store records only one praiser for the article.
        assertEquals(1, article.praisers.size());
    }

    @Test
    public void theAccessTokenGoesOnlyToTheServersOwnArticlePages() {
        Store.Article own = article("公司注销流程", 101), outside = article("外站的税务解读", 101);
        // The outside article gets type 2 and an external link. The own article keeps type 1 from
        // article().
        outside.type = 2;
        outside.link = "http://example.org/tax";
        loginAsNewUser();
        launchHome(outside);
        // The own page is loaded with the session's access token in the x-access-token header.
        assertEquals(UserSession.getAccessToken(), headers(openJournal(own)).get("x-access-token"));
        assertFalse(headers(openJournal(outside)).containsKey("x-access-token"));
    }

    /**
     * Returns the extra HTTP headers that the detail screen's web view sent with its last load.
     */
    private static java.util.Map<String, String> headers(JournalDetailActivity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.commentList).getRootView().findViewById(R.id.contentWebView)).getLastAdditionalHttpHeaders();
    }

    /** The praise and view counts the week list shows for this article. */
    private String counts(Store.Article article) {
        // Finds "title|summary|" in the week list's text, skips one field, and captures the next
        // two number fields. For example, "…|0|1|" yields "0|1". Pattern.quote keeps any regex
        // characters in the title literal.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(article.title + "|" + article.summary + "|") + "[^|]*\\|(\\d+\\|\\d+)\\|").matcher(rows(week));
        assertTrue(m.find());
        return m.group(1);
    }
}
