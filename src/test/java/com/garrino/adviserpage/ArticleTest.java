package com.garrino.adviserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.garrino.app.database.ArticleDraftDao;
import com.garrino.app.widget.EditItemView;
import com.garrino.module.common.view.SelectCategoryActivity;
import com.garrino.module.garrino.view.AddArticleFragment;
import com.garrino.module.garrino.view.AddArticleTabActivity;
import com.garrino.module.garrino.view.ArticleDraftListActivity;
import com.garrino.module.main.view.MainTabActivity;
import com.garrino.module.more.view.GarrinoAccountActivity;
import com.garrino.module.more.view.GarrinoJournalActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class ArticleTest extends AdviserPageBase {

    GarrinoAccountActivity hub;

    /** Me tab, the adviser row, the hub's journal row: the adviser's own articles. */
    GarrinoJournalActivity myArticles() {
        if (hub == null) {
            MainTabActivity main = launch();
            tab(main, R.id.tab4, MoreFragment.class);
            click(main, R.id.garrinoItem);
            hub = next(main, GarrinoAccountActivity.class);
        }
        click(hub, R.id.garrinoJournalItem);
        return next(hub, GarrinoJournalActivity.class);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    static View page(AddArticleTabActivity write) {
        return fragment(write, AddArticleFragment.class).getView();
    }

    static String field(View page, int item) {
        return ((EditItemView) page.findViewById(item)).getEditText();
    }

    @Test
    public void adviserWritesArticleWithImageKeepsDraftAndPublishesIt() throws Exception {
        Store.User adv = adviser("郑律师");
        login(adv);
        GarrinoJournalActivity mine = myArticles();
        click(mine, R.id.addButton);
        AddArticleTabActivity write = next(mine, AddArticleTabActivity.class);
        View page = page(write);
        page.findViewById(R.id.selectEditText).performClick();
        SelectCategoryActivity pick = next(write, SelectCategoryActivity.class);
        tap(pick.getWindow().getDecorView(), "法治");
        click(pick, R.id.saveText);
        back(pick, write);
        assertEquals("时讯-法治", field(page, R.id.typeItem));
        ((EditItemView) page.findViewById(R.id.titleItem)).setEditText("合同违约金怎么算");
        EditText body = (EditText) page.findViewById(R.id.contentEdit);
        body.setText("违约金过高可请求调减。");
        body.setSelection(body.length());

        File photo = new File(app().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        page.findViewById(R.id.uploadImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryPickBtn).performClick();
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        String content = body.getText().toString();
        assertTrue(content, content.matches("违约金过高可请求调减。\n#.+@11\\.jpg"));
        page.findViewById(R.id.saveToDraftBtn).performClick();
        expectToast("保存成功");
        click(write, R.id.back);
        assertTrue(write.isFinishing());

        click(mine, R.id.addButton);
        AddArticleTabActivity again = next(mine, AddArticleTabActivity.class);
        click(again, R.id.toDraftBtn);
        ArticleDraftListActivity drafts = next(again, ArticleDraftListActivity.class);
        waitFor("draft", () -> shows(drafts.findViewById(R.id.draftListView), "合同违约金怎么算"));
        tap(drafts.findViewById(R.id.draftListView), "合同违约金怎么算");
        View reopened = page(again);
        assertEquals("合同违约金怎么算", field(reopened, R.id.titleItem));
        assertEquals(content, ((EditText) reopened.findViewById(R.id.contentEdit)).getText().toString());
        reopened.findViewById(R.id.okButton).performClick();
        expectToast("发稿成功");
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());

        GarrinoJournalActivity list = myArticles();
        waitFor("my articles", () -> shows(list.findViewById(R.id.container), "合同违约金怎么算"));
        Store.Article a = server.store.articles.values().stream().filter(x -> x.userId == adv.id).findFirst().get();
        assertEquals(102, a.category);
        assertEquals(1, a.attachs.size());
        assertTrue(a.content.contains(a.attachs.get(0).name));
        assertTrue(ArticleDraftDao.getDao().queryForEq("userId", adv.id).isEmpty());
    }

    @Test
    public void draftListShowsOnlyTheUsersOwnDrafts() throws Exception {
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
        assertFalse(page.findViewById(R.id.saveToDraftBtn).isEnabled());
        ((EditText) page.findViewById(R.id.selectEditText)).setText("时讯-法治");
        ((EditItemView) page.findViewById(R.id.titleItem)).setEditText("我的草稿");
        assertFalse(page.findViewById(R.id.saveToDraftBtn).isEnabled());
        ((EditText) page.findViewById(R.id.contentEdit)).setText("正文");
        assertTrue(page.findViewById(R.id.okButton).isEnabled());
        page.findViewById(R.id.saveToDraftBtn).performClick();
        expectToast("保存成功");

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
        synchronized (server.store) {
            rejected = server.store.articles.values().stream().filter(x -> x.userId == adv.id && x.title.equals("退回稿件")).findFirst().get();
            rejected.status = 4;
        }
        login(adv);
        GarrinoJournalActivity mine = myArticles();
        View list = mine.findViewById(R.id.listView);
        waitFor("my articles", () -> shows(list, "待审稿件") && shows(list, "退回稿件"));
        longTap(list, "待审稿件");
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        longTap(list, "退回稿件");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        expectToast("删除成功");
        assertEquals(-1, rejected.status);
        assertFalse(shows(list, "退回稿件"));
    }

    static void longTap(View list, String text) {
        View v = find(list, text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> a = (AdapterView<?>) v.getParent();
        int at = a.getPositionForView(v);
        a.getOnItemLongClickListener().onItemLongClick(a, v, at, a.getItemIdAtPosition(at));
        settle();
    }
}
