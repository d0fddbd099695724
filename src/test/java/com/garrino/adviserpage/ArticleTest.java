/*
 * Tests the adviser's article flow: the own-articles list, the editor with its category picker and
 * image insertion, drafts kept in the local ArticleDraftDao, publishing to the stub server, and
 * deleting from the list. The hub field caches the account screen, so each myArticles call clicks
 * the journal row of that same hub and gets a fresh list screen. Drafts are stored per user id,
 * and the second test checks that another user's draft stays hidden.
 */
package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garrino.app.database.ArticleDraftDao;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.garrino.view.AddArticleFragment;
import com.garrino.module.garrino.view.AddArticleTabActivity;
import com.garrino.module.garrino.view.ArticleDraftListActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoJournalActivity;
import com.garrino.xiaosi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class ArticleTest extends AdviserPageBase {

    /**
     * JUnit creates a new test instance for each test, so this is null at the start of every test.
     */
    GarrinoAccountActivity hub;

    /** Me tab, the adviser row, the hub's journal row: the adviser's own articles. */
    GarrinoJournalActivity myArticles() {
        // Launches and opens the hub only on the first call; later calls reuse it.
        if (hub == null) hub = meRow(launch(), R.id.garrinoItem, GarrinoAccountActivity.class);
        click(hub, R.id.garrinoJournalItem);
        return next(hub, GarrinoJournalActivity.class);
    }

    /**
     * The editor's form lives in AddArticleFragment, so the tests read and click views through its
     * root view.
     */
    static View page(AddArticleTabActivity write) {
        return fragment(write, AddArticleFragment.class).getView();
    }

    @Test
    public void adviserWritesArticleWithImageKeepsDraftAndPublishesIt() throws Exception {
        Store.User adv = adviser("郑律师");
        login(adv);
        GarrinoJournalActivity mine = myArticles();
        click(mine, R.id.addButton);
        AddArticleTabActivity write = next(mine, AddArticleTabActivity.class);
        View page = page(write);
        // Picks 法治 in the category screen and returns its result to the editor. The type field
        // then reads 时讯-法治, and the stored article later has category 102.
        page.findViewById(R.id.selectEditText).performClick();
        SelectCategoryActivity pick = next(write, SelectCategoryActivity.class);
        tap(pick, "法治");
        click(pick, R.id.saveText);
        returnTo(write, pick);
        assertEquals("时讯-法治", text(page, R.id.typeItem));
        ((EditItemView) page.findViewById(R.id.titleItem)).setEditText("合同违约金怎么算");
        EditText body = (EditText) page.findViewById(R.id.contentEdit);
        body.setText("违约金过高可请求调减。");
        // Moves the cursor to the end, so the expected content has the image marker on a new line
        // after the text.
        body.setSelection(body.length());

        page.findViewById(R.id.uploadImage).performClick();
        pickImage(write, "photo");
        String content = body.getText().toString();
        // Expects the original text, a newline, then a marker made of '#', a name and '@11.jpg'.
        // The exact content is kept so the reopened draft can be compared with it.
        assertTrue(content, content.matches("违约金过高可请求调减。\n#.+@11\\.jpg"));
        page.findViewById(R.id.saveToDraftBtn).performClick();
        expectToast("保存成功");
        // Back closes the editor after the draft is saved; the draft must survive so the next
        // editor can reopen it.
        click(write, R.id.back);
        assertTrue(write.isFinishing());

        click(mine, R.id.addButton);
        AddArticleTabActivity again = next(mine, AddArticleTabActivity.class);
        click(again, R.id.toDraftBtn);
        ArticleDraftListActivity drafts = next(again, ArticleDraftListActivity.class);
        waitFor("draft", () -> shows(drafts.findViewById(R.id.draftListView), "合同违约金怎么算"));
        // Tapping a draft returns to the same editor (again) and fills it, so page(again) now
        // shows the draft's title and content.
        tap(drafts.findViewById(R.id.draftListView), "合同违约金怎么算");
        View reopened = page(again);
        assertEquals("合同违约金怎么算", text(reopened, R.id.titleItem));
        assertEquals(content, ((EditText) reopened.findViewById(R.id.contentEdit)).getText().toString());
        reopened.findViewById(R.id.okButton).performClick();
        expectToast("发稿成功");
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());

        // A second myArticles call reuses the cached hub and opens a new list that includes the
        // published article.
        GarrinoJournalActivity list = myArticles();
        waitFor("my articles", () -> shows(list.findViewById(R.id.container), "合同违约金怎么算"));
        Store.Article a = server.store.articles.values().stream().filter(x -> x.userId == adv.id).findFirst().get();
        // On the server: the category chosen in the picker, exactly one attachment whose name
        // appears in the content, and no local draft left for this adviser after publishing.
        assertEquals(102, a.category);
        assertEquals(1, a.attachs.size());
        assertTrue(a.content.contains(a.attachs.get(0).name));
        assertTrue(ArticleDraftDao.getDao().queryForEq("userId", adv.id).isEmpty());
    }

    @Test
    public void draftListShowsOnlyTheUsersOwnDrafts() throws Exception {
        // Inserts another user's draft straight into the DAO, so the draft list has to filter by
        // the logged-in user.
        ArticleDraftDao.ArticleDraft other = new ArticleDraftDao.ArticleDraft();
        other.userId = server.addUser(newMobile(), "abc123").id;
        other.articleType = 1;
        other.title = "别人的草稿";
        ArticleDraftDao.insert(other);
        Store.User adv = adviser("王律师");
        login(adv);
        GarrinoJournalActivity mine = myArticles();
        click(mine, R.id.addButton);
        AddArticleTabActivity write = next(mine, AddArticleTabActivity.class);
        View page = page(write);
        // Save stays disabled with only a category and title; it takes the content as well before
        // the buttons are enabled.
        assertFalse(page.findViewById(R.id.saveToDraftBtn).isEnabled());
        ((EditText) page.findViewById(R.id.selectEditText)).setText("时讯-法治");
        ((EditItemView) page.findViewById(R.id.titleItem)).setEditText("我的草稿");
        assertFalse(page.findViewById(R.id.saveToDraftBtn).isEnabled());
        ((EditText) page.findViewById(R.id.contentEdit)).setText("正文");
        assertTrue(page.findViewById(R.id.okButton).isEnabled());
        page.findViewById(R.id.saveToDraftBtn).performClick();
        expectToast("保存成功");

        // Opens the draft list from the same editor in which the draft was saved.
        click(write, R.id.toDraftBtn);
        ArticleDraftListActivity drafts = next(write, ArticleDraftListActivity.class);
        waitFor("drafts", () -> shows(drafts.findViewById(R.id.draftListView), "我的草稿"));
        assertFalse(shows(drafts.findViewById(R.id.draftListView), "别人的草稿"));
    }

    @Test
    public void onlyARejectedArticleCanBeDeleted() {
        Store.User adv = adviser("马律师");
        api("POST", "/adviser/info/article", adv, "type", 1, "title", "待审稿件", "category", 101, "summary", "正文");
        api("POST", "/adviser/info/article", adv, "type", 1, "title", "退回稿件", "category", 101, "summary", "正文");
        Store.Article rejected;
        // Marks one article as status 4 under the store lock, leaving the other one as posted. The
        // object is kept so its status can be read after deletion.
        synchronized (server.store) {
            rejected = server.store.articles.values().stream().filter(x -> x.userId == adv.id && x.title.equals("退回稿件")).findFirst().get();
            rejected.status = 4;
        }
        login(adv);
        GarrinoJournalActivity mine = myArticles();
        View list = mine.findViewById(R.id.listView);
        waitFor("my articles", () -> shows(list, "待审稿件") && shows(list, "退回稿件"));
        // A long press on the pending article shows no dialog. On the rejected one it offers 删除,
        // after which the stored status becomes -1 and the row leaves the list.
        longPress(list, "待审稿件");
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        longPress(list, "退回稿件");
        tapInDialog("删除");
        expectToast("删除成功");
        assertEquals(-1, rejected.status);
        assertFalse(shows(list, "退回稿件"));
    }
}
