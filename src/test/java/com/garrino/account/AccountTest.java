/*
 * Drives the account screens from the Me tab and checks every change twice: in the server's Store
 * records the test holds, and on screen. The tests cover edits of name, sex, birthday and avatar,
 * opening another user's profile from a seeded message, and rejecting a blank name. The avatar
 * upload is completed by answering the gallery and crop requests with files the test writes
 * itself.
 */
package com.garrino.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.garrino.module.common.model.Message;
import com.garrino.module.main.view.MainFragment;
import com.garrino.module.message.view.MessageCategoryListActivity;
import com.garrino.module.message.view.MessageCenterActivity;
import com.garrino.module.more.view.AccountActivity;
import com.garrino.module.more.view.AccountShowActivity;
import com.garrino.module.more.view.EditUserNameActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;

import org.junit.Test;

import stubserver.Store;

public class AccountTest extends AccountBase {
    /**
     * Written both as the picked and as the cropped file; the final assertArrayEquals checks that
     * the server stored exactly these bytes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    @Test
    public void accountInfoEditsNameSexBirthdayAndAvatar() throws IOException {
        Store.User u = loginAsNewUser();
        MoreFragment me = meTab();
        // Waiting for the name means the tab shows the logged-in state, so the avatar click opens
        // AccountActivity rather than LoginActivity.
        waitFor("Me tab", () -> u.uname.equals(text(me, R.id.userNameItem)));
        click(me, R.id.avatar);
        AccountActivity account = next(me, AccountActivity.class);
        assertEquals(u.mobile, detail(account, R.id.phoneItem));

        click(account, R.id.userNameItem);
        EditUserNameActivity edit = next(account, EditUserNameActivity.class);
        // The spaces around the name are typed on purpose: the saved and shown value must be the
        // trimmed text.
        type(edit, R.id.userNameItem, " 小明 ");
        click(edit, R.id.saveBtn);
        returnTo(account, edit);
        waitFor("name saved", () -> "小明".equals(u.uname));
        waitFor("name shown", () -> "小明".equals(detail(account, R.id.userNameItem)));
        // The Me tab was opened before the edit and is never reopened, so this passes only if it
        // redraws by itself.
        waitFor("Me tab redrawn", () -> "小明".equals(text(me, R.id.userNameItem)));

        click(account, R.id.sexItem);
        inDialog(R.id.femaleRadio).performClick();
        // Integer.valueOf(0).equals(u.sex) is false, not an exception, while u.sex is still null.
        waitFor("sex saved", () -> Integer.valueOf(0).equals(u.sex));
        waitFor("sex shown", () -> "女".equals(detail(account, R.id.sexItem)));

        click(account, R.id.ageItem);
        pickDate(1990, 5, 6);
        waitFor("birthday saved", () -> "1990-05-06".equals(u.birthday));
        assertEquals("1990-05-06", detail(account, R.id.ageItem));

        click(account, R.id.avatarItem);
        inDialog(R.id.galleryPickBtn).performClick();
        // The avatar takes two activity results: the gallery pick, then the crop that the app
        // starts once the pick arrives.
        Intent gallery = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(app().getCacheDir(), "picked.png");
        write(picked, PNG);
        shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The app chooses the crop's output Uri; bytes are written at its path so that the upload
        // that follows reads them.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(cropped.getPath()), PNG);
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        waitFor("avatar saved", () -> u.avatar != null);
        // Every non-digit is stripped and the rest is parsed as the attach key, e.g. "/attach/42"
        // gives 42; this holds only while the id is the only digits in u.avatar.
        Store.Attach a = server.store.attaches.get(Long.parseLong(u.avatar.replaceAll("\\D", "")));
        assertEquals("user_avatar", a.module);
        assertArrayEquals(PNG, a.data);
    }

    @Test
    public void publicProfileOpensFromAMessageAboutTheUser() {
        Store.User viewer = loginAsNewUser();
        Store.User other = server.addUser(newMobile(), "abc123");
        other.signature = "专注财税";
        Store.Message m = new Store.Message();
        m.id = newId();
        m.userId = viewer.id;
        // A type-5 message whose module and moduleId point at the other user's id; the test
        // follows it to AccountShowActivity for that user.
        m.type = 5;
        m.title = "新的候选";
        m.content = other.uname + "将您加为候选顾问";
        m.module = "PageUserDetail";
        m.moduleId = String.valueOf(other.id);
        m.time = LocalDateTime.now().format(Store.TIME);
        seed(() -> server.store.messages.put(m.id, m));
        MainFragment home = tab(launch(), R.id.tab1, MainFragment.class);
        home.getView().findViewById(R.id.goMessageBtn).performClick();
        MessageCenterActivity center = next(home, MessageCenterActivity.class);
        ListView categories = (ListView) center.findViewById(R.id.messageList);
        waitFor("categories", () -> categories.getAdapter().getCount() > 1);
        int row = 0;
        while (((Message) categories.getAdapter().getItem(row)).type != 5) row++;
        categories.performItemClick(categories.getAdapter().getView(row, null, categories), row, row);
        MessageCategoryListActivity list = next(center, MessageCategoryListActivity.class);
        ListView messages = (ListView) list.findViewById(R.id.messageList);
        waitFor("messages", () -> messages.getAdapter().getCount() > 1);
        // The row is built straight from the adapter with no convertView, so the click reaches
        // whatever listener getView attached.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.moreDetailText).performClick();
        AccountShowActivity show = next(list, AccountShowActivity.class);
        waitFor("profile", () -> other.uname.equals(text(show, R.id.userNameText)));
        assertEquals("专注财税", text(show, R.id.signatureText));
        assertEquals(View.VISIBLE, show.findViewById(R.id.vipInfoTips).getVisibility());
    }

    @Test
    public void nameEditRejectsBlankText() {
        loginAsNewUser();
        MoreFragment me = meTab();
        click(me, R.id.avatar);
        AccountActivity account = next(me, AccountActivity.class);
        click(account, R.id.userNameItem);
        EditUserNameActivity edit = next(account, EditUserNameActivity.class);
        click(edit, R.id.userNameItem);
        // The field reads empty here and save is disabled; the blank input below is then refused
        // with a toast while the screen stays open.
        assertEquals("", text(edit, R.id.userNameItem));
        assertFalse(edit.findViewById(R.id.saveBtn).isEnabled());
        type(edit, R.id.userNameItem, "   ");
        click(edit, R.id.saveBtn);
        expectToast("输入内容不能为空");
        assertFalse(edit.isFinishing());
    }

    /**
     * Parent directories are created first because the crop output path may point into a folder
     * that does not exist yet.
     */
    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
