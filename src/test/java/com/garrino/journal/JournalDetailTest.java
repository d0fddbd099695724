/*
 * Walks through one article's detail screen as a guest who logs in partway through. It checks the
 * URL loaded into the web view, then praises, reports and shares the article, and confirms each
 * step through the stub server's store or the clipboard. The reader is created on the server but
 * is not logged in at launch. The first praise tap therefore opens the login screen, and the tap
 * is repeated after logging in there.
 */
package com.garrino.journal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garrino.app.application.UserSession;
import com.garrino.module.main.view.JournalDetailActivity;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.LoginActivity;
import com.garrino.xiaosi.R;

import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.Store;

public class JournalDetailTest extends Screens {
    @Test
    public void detailShowsTheArticleAndPraisesReportsAndSharesIt() {
        Store.Article article = article("顾问谈遗嘱公证", 102);
        article.userId = starAdviser("王律师").id;
        Store.User reader = server.addUser(newMobile(), "abc123");
        MainTabActivity main = launch();
        ListView list = (ListView) tab(main, R.id.tab1, MainFragment.class).getView().findViewById(R.id.weekHotList);
        waitFor("week list", () -> titles(list).contains(article.title));
        clickJournal(list, article.title);
        JournalDetailActivity detail = next(main, JournalDetailActivity.class);
        // The web view is reached through the comment list's root view. Its last loaded URL must
        // be the server's own page for this article id.
        WebView page = (WebView) detail.findViewById(R.id.commentList).getRootView().findViewById(R.id.contentWebView);
        assertEquals(host() + "/public/info/article/" + article.id + "/page", shadowOf(page).getLastLoadedUrl());
        ListView comments = (ListView) detail.findViewById(R.id.commentList);
        // A long press on the first row of the comment list is not consumed: the listener returns
        // false.
        assertFalse(comments.getOnItemLongClickListener().onItemLongClick(comments, row(comments, 0), 0, 0));

        // As a guest this tap starts LoginActivity, where the reader logs in before the praise is
        // tried again.
        click(detail, R.id.praiseText);
        login(next(detail, LoginActivity.class), reader);
        click(detail, R.id.praiseText);
        expectToast("点赞成功");
        // After praising, the praise text shows the count, 1, and is disabled so it can't be
        // tapped again.
        assertEquals("1", text(detail, R.id.praiseText));
        assertFalse(detail.findViewById(R.id.praiseText).isEnabled());
        assertTrue(article.praisers.contains(UserSession.getUser().id));

        click(detail, R.id.rightHeadButton);
        // The header button opens a menu whose row 0 leads to the report dialog. The first reason
        // must be picked before OK.
        tapRow((ListView) inDialog(R.id.menuList), 0);
        RadioGroup reasons = (RadioGroup) inDialog(R.id.reasonGroup);
        reasons.check(reasons.getChildAt(0).getId());
        inDialog(R.id.okButton).performClick();
        expectToast("举报成功");
        // The newest report is the last entry in the store's list. It must name module InfoArticle
        // with this article's id.
        JsonObject last = server.store.reports.get(server.store.reports.size() - 1);
        assertEquals("InfoArticle", last.get("module").getAsString());
        assertEquals(article.id, last.get("module_id").getAsLong());

        click(detail, R.id.shareText);
        inDialog(R.id.shareCopyLinkText).performClick();
        expectToast("已将分享链接复制到剪切板上");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied share link is the same URL the web view loaded.
        assertEquals(host() + "/public/info/article/" + article.id + "/page", clipboard.getText().toString());
    }
}
