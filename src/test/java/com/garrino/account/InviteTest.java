/*
 * Checks the invite screen of a logged-in user: code and name text, a QR image that must decode to
 * the invite link, saving that image to qrcode.png under AppConfig.StorageConfig.imageDir, and the
 * three share entries of the share dialog. Copying the link must put the same host-based link on
 * the clipboard.
 */
package com.garrino.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garrino.app.global.AppConfig;
import com.garrino.module.more.view.InviteFriendActivity;
import com.garrino.module.more.view.MoreFragment;
import com.garrino.xiaosi.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

import stubserver.Store;

public class InviteTest extends AccountBase {
    @Test
    public void inviteShowsCodeAndQrSavesItAndSharesTheLink() throws Exception {
        Store.User u = loginAsNewUser();
        // The expected link is built from the server host and the user's invite code; both the QR
        // and the clipboard must match it.
        String link = host() + "/public/page/invite?code=" + u.inviteCode;
        MoreFragment me = meTab();
        click(me, R.id.inviteFriendItem);
        InviteFriendActivity invite = next(me, InviteFriendActivity.class);
        waitFor("invite code", () -> ("邀请码 " + u.inviteCode).equals(text(invite, R.id.inviteCodeText)));
        assertEquals(u.uname, text(invite, R.id.nameText));
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Pixels are copied out as ARGB ints for ZXing; PURE_BARCODE tells the reader the bitmap
        // holds only the code, unrotated.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        assertEquals(link, new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());

        File saved = new File(AppConfig.StorageConfig.imageDir, "qrcode.png");
        // Deleting first means the length check below proves this save wrote the file; File.length
        // is 0 for a missing file.
        saved.delete();
        click(invite, R.id.saveButton);
        expectToast("保存成功");
        assertTrue(saved.length() > 0);

        share(invite, R.id.shareWeixinText);
        expectAlert("未安装微信app");
        share(invite, R.id.shareQQText);
        expectToast("QQ分享失败");
        share(invite, R.id.shareCopyLinkText);
        expectToast("已将分享链接复制到剪切板上");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Each share reopens the dialog through the invite button, since picking an entry leaves it.
     */
    private static void share(InviteFriendActivity invite, int row) {
        click(invite, R.id.inviteButton);
        inDialog(row).performClick();
    }
}
