/*
 * Shows and edits the signed-in user's profile: avatar, name, signature, phone, VIP level, sex and
 * birthday. The User passed in the launch Intent becomes mUser, and refreshUi fills every row from
 * it. A row click opens an edit screen for a result, a dialog or a date picker, and each change is
 * sent as a partial User holding only the id and the changed field through requestUpdateUser. On
 * success the server's User replaces mUser, the rows are redrawn and the session is updated.
 * Avatar crops are uploaded first and their returned URL then goes through the same update, while
 * phone changes arrive as a MobileEvent on the EventBus registered in onCreate and unregistered in
 * onDestroy.
 */
package com.garrino.module.more.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.garrino.app.application.UserSession;
import com.garrino.app.base.util.ImageUtils;
import com.garrino.app.base.view.BaseActivity;
import com.garrino.app.util.ToastUtil;
import com.garrino.app.widget.SettingItemView;
import com.garrino.module.common.api.CommonApi;
import com.garrino.module.common.api.UserApi;
import com.garrino.module.common.core.RetrofitHelper;
import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.User;
import com.garrino.module.more.core.ImagePicker;
import com.garrino.xiaosi.R;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import in.teze.widget.TzDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which both start overloads store the User and getIntentData reads it back.
     */
    public static final String EXTRA_USER_INFO = "extra_user_info";
    private ViewGroup mAvatarItem;
    private ImageView mAvatarImage;
    private SettingItemView mUserNameItem;
    private SettingItemView mSignatureItem;
    private SettingItemView mAccountLevelItem;
    private SettingItemView mPhoneItem;
    private SettingItemView mSexItem;
    private SettingItemView mAgeItem;
    private User mUser;
    /**
     * Created anew on every avatar click and kept so onActivityResult can forward results to it;
     * it stays null until the avatar row has been tapped once.
     */
    private ImagePicker mImagePick;
    public static final int REQUEST_CODE_GALLERY = 11;
    public static final int REQUEST_CODE_TAKE_PHOTO = 12;
    public static final int REQUEST_CODE_EDIT_USER_NAME = 13;
    public static final int REQUEST_CODE_EDIT_SIGNATURE = 14;
    /**
     * A RESULT_OK for this code marks mUser as VIP locally, with no server request.
     */
    private static final int REQUEST_CODE_CHARGE = 15;

    /**
     * Set in initData and set again on every requestUpdateUser call.
     */
    private UserApi mUserService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so a MobileEvent posted while this screen exists reaches
        // onEventMainThread.
        EventBus.getDefault().register(this);
        getIntentData();
        setContentView(R.layout.activity_account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        showBackBtn(true);
        setTitleText("账户信息");
        mAvatarItem = (ViewGroup) findViewById(R.id.avatarItem);
        mAvatarItem.setOnClickListener(this);
        mAvatarImage = (ImageView) findViewById(R.id.avatar);


        mUserNameItem = (SettingItemView) findViewById(R.id.userNameItem);
        mUserNameItem.setOnClickListener(this);

        mSignatureItem = (SettingItemView) findViewById(R.id.signatureItem);
        mSignatureItem.setOnClickListener(this);

        mAccountLevelItem = (SettingItemView) findViewById(R.id.accountLevelItem);
        mAccountLevelItem.setOnClickListener(this);

        mPhoneItem = (SettingItemView) findViewById(R.id.phoneItem);
        mPhoneItem.setOnClickListener(this);

        mSexItem = (SettingItemView) findViewById(R.id.sexItem);
        mSexItem.setOnClickListener(this);

        mAgeItem = (SettingItemView) findViewById(R.id.ageItem);
        mAgeItem.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        refreshUi();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; a clicked view with no matching case does nothing.
        switch (v.getId()) {
            case R.id.avatarItem:
                onClickAvatarItem();
                break;
            case R.id.userNameItem:
                onClickUserName();
                break;
            case R.id.signatureItem:
                onClickSignatureItem();
                break;
            case R.id.phoneItem:
                onClickPhoneItem();
                break;
            case R.id.accountLevelItem:
                onClickAccountLevel();
                break;
            case R.id.sexItem:
                onClickSexItem();
                break;
            case R.id.ageItem:
                onClickAgeItem();
                break;
        }
    }

    private void onClickAvatarItem() {
        mImagePick = new ImagePicker(this);
        mImagePick.show();
    }

    private void onClickUserName() {
        // The same edit screen serves name and signature; the request code tells onActivityResult
        // which field the returned text belongs to.
        EditUserNameActivity.start(this, mUser.uname, REQUEST_CODE_EDIT_USER_NAME);
    }

    private void onClickSignatureItem() {
        EditUserNameActivity.start(this, mUser.signature, REQUEST_CODE_EDIT_SIGNATURE);
    }

    private void onClickPhoneItem() {
        // No result is expected here; the new number comes back as a MobileEvent instead.
        EditPhoneNumberActivity.start(this);
    }

    private void onClickAccountLevel() {
        // Only a non-VIP user gets the upgrade dialog; for a VIP user the click does nothing.
        if (!mUser.vip) {
            final TzDialog dialog = new TzDialog(this);
            dialog.setContentView(R.layout.dialog_vip_apply);
            dialog.show(Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.findViewById(R.id.chargeBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The recharge screen's answer is handled under REQUEST_CODE_CHARGE in
                    // onActivityResult.
                    RechargeActivity.startForResult(AccountActivity.this, REQUEST_CODE_CHARGE);
                }
            });


            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }


    private void onClickSexItem() {
        final TzDialog dialog = new TzDialog(this);
        dialog.setContentView(R.layout.dialog_sex_pick);
        dialog.show(Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        // A missing sex defaults to 1, and the default is written into mUser before the user picks
        // anything.
        if (mUser.sex == null) mUser.sex = 1;
        // Only 1 checks the male option; any other value, such as 0, checks the female one.
        radioGroup.check(mUser.sex == 1 ? R.id.maleRadio : R.id.femaleRadio);
        // Click listeners on each radio, not a change listener on the group, so tapping the
        // already checked option still closes the dialog and sends an update.
        dialog.findViewById(R.id.maleRadio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUser.sex = 1;
                // The request carries only the id and the new sex; the local mUser is changed
                // first and later replaced by the server's copy on success.
                User user = new User();
                user.id = mUser.id;
                user.sex = 1;
                requestUpdateUser(user);
            }
        });
        dialog.findViewById(R.id.femaleRadio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUser.sex = 0;
                User user = new User();
                user.id = mUser.id;
                user.sex = 0;
                requestUpdateUser(user);
            }
        });
    }

    private void onClickAgeItem() {
        com.github.jjobes.slidedatetimepicker.SlideDateTimeListener listener = new com.github.jjobes.slidedatetimepicker.SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                // Formats the picked date as year-month-day, for example 1990-05-03, which is the
                // string stored and sent as birthday.
                SimpleDateFormat fortmat = new SimpleDateFormat("yyyy-MM-dd");
                String birthday = fortmat.format(date);
                // The row shows the new date at once, before the server answers; on success
                // refreshUi redraws it from the returned User.
                mAgeItem.setDetailText("" + birthday);
                mUser.birthday = birthday;
                User user = new User();
                user.id = mUser.id;
                user.birthday = mUser.birthday;
                requestUpdateUser(user);
            }

            @Override
            public void onDateTimeCancel() {

            }
        };
        SlideDateTimePicker dateTimePicker = new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(new Date())
                .build();

        dateTimePicker.setDefaultDateSelector(false);
        dateTimePicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers are handled; a cancelled screen leaves mUser and the rows
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            // result of the crop screen
            if (Crop.REQUEST_CROP == requestCode) {
                // The cropped image is shown locally right away, before its upload finishes.
                Uri uri = Crop.getOutput(data);
                ImageUtils.displayUriErrorOnly(uri, mAvatarImage, R.drawable.bg_avatar_default);
                //上传头像
                uploadAvatar(uri);
                // The progress indicator is hidden by the upload's failure handler or by the
                // update request that follows a successful upload.
                showProgress("正在上传头像...");
            }
            // Every OK result is forwarded whatever its request code, so the picker can act on the
            // codes of its own gallery and camera screens.
            if (null != mImagePick) {
                mImagePick.onActivityResult(requestCode, resultCode, data);
            }

            if (REQUEST_CODE_EDIT_USER_NAME == requestCode) {
                // The edit screen returns its text under "extra_edit_text" for both name and
                // signature.
                String userName = data.getStringExtra("extra_edit_text");
                mUser.uname = userName;
                User user = new User();
                user.uname = userName;
                user.id = mUser.id;
                requestUpdateUser(user);
            }

            if (REQUEST_CODE_EDIT_SIGNATURE == requestCode) {
                String signature = data.getStringExtra("extra_edit_text");
                mUser.signature = signature;
                User user = new User();
                user.signature = signature;
                user.id = mUser.id;
                requestUpdateUser(user);
            }
            // VIP status is set locally, redrawn and stored in the session without asking the
            // server.
            if (REQUEST_CODE_CHARGE == requestCode) {
                mUser.vip = true;
                refreshUi();
                UserSession.saveUser(mUser);
            }
        }
    }

    /**
     * If the extra cannot be cast to User the catch falls back to an empty User; if the extra is
     * absent, getSerializableExtra returns null and mUser is null.
     */
    private void getIntentData() {
        try {
            mUser = (User) getIntent().getSerializableExtra(EXTRA_USER_INFO);
        } catch (Exception e) {
            e.printStackTrace();
            mUser = new User();
        }
    }

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(EXTRA_USER_INFO, user);
        context.startActivity(intent);
    }


    /**
     * Copies the User out of the given Bundle under the same key that getIntentData reads.
     */
    public static void start(Context context, Bundle data) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(EXTRA_USER_INFO, data.getSerializable(EXTRA_USER_INFO));
        context.startActivity(intent);
    }

    /**
     * Redraws every row from mUser; a null or empty birthday shows a "not set" placeholder instead
     * of a date.
     */
    private void refreshUi() {
        ImageUtils.displayUrlCropped(mUser.avatar, mAvatarImage, R.drawable.bg_avatar_default);
        mUserNameItem.setDetailText(mUser.uname);
        mSignatureItem.setDetailText(mUser.signature);
        mPhoneItem.setDetailText(mUser.mobile);
        mAccountLevelItem.setDetailText(mUser.vip ? "VIP" : "非VIP");
        mSexItem.setDetailText(User.getSexText(mUser.sex));
        if (TextUtils.isEmpty(mUser.birthday)) {
            mAgeItem.setDetailText("未设置");
        } else {
            mAgeItem.setDetailText("" + mUser.birthday);
        }
    }

    /**
     * Sends the cropped file as a multipart upload tagged with the user-avatar module and the
     * user's id; on success the returned attachment URL is saved to the profile through
     * requestUpdateUser.
     */
    private void uploadAvatar(Uri uri) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "user_avatar");
        params.put("module_id", "" + mUser.id);
        params.put("remark", "用户头像");
        // The file is opened from the URI's path, so the crop output has to be a file URI.
        TypedFile file = new TypedFile("multipart/form-data", new File(uri.getPath()));
        CommonApi commonApi = RetrofitHelper.getAdapter().create(CommonApi.class);
        commonApi.uploadAttach(params, file, new Callback<Attach>() {
            @Override
            public void success(Attach attach, Response response) {
                onUploaded(attach, response);
            }

            public void onUploaded(Attach attach, Response response) {
                // Both the local avatar and a partial update carrying only the id and new URL are
                // set from the upload result.
                if (null != mUser) {
                    mUser.avatar = attach.url;
                    User user = new User();
                    user.avatar = attach.url;
                    user.id = mUser.id;
                    requestUpdateUser(user);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                ToastUtil.show("更新失败");
            }
        });
    }

    /**
     * On success the returned User replaces mUser as a whole, so refreshUi shows exactly the
     * fields the server sent back and the session is updated to match.
     */
    private void requestUpdateUser(User user) {
        mUserService = RetrofitHelper.getAdapter().create(UserApi.class);
        mUserService.updateUser(user, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                onUpdated(user, response);
            }

            public void onUpdated(User user, Response response) {
                mUser = user;
                refreshUi();
                UserSession.updateUserAndNotify(user);
                // Called on every outcome, including updates for which no progress indicator was
                // shown.
                hideProgress();
                ToastUtil.show("更新成功");
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                RetrofitHelper.handleErrorWithMessage(error, "更新失败");
            }
        });
    }


    /**
     * Carries a new phone number to this screen, which saves it into mUser and the session.
     */
    public static class MobileEvent {
        public String mobile;

        public MobileEvent(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread, so the row
     * can be updated directly; the new number is saved only in the session here.
     */
    public void onEventMainThread(MobileEvent event) {
        mUser.mobile = event.mobile;
        mPhoneItem.setDetailText(mUser.mobile);
        UserSession.saveUser(mUser);
    }
}
