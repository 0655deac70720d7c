/*
 * Profile editing screen. It shows the cached user info, changes the avatar, birthday and gender
 * in place, and opens other screens for the name, signature and country. Changes made here reach
 * the server through updateUserInfo, which sends the changed field with nulls for the rest. A
 * successful reply is saved to the user service, redrawn by showUserInfo and rebroadcast as
 * UpdateUserInfo, so editor screens such as SignActivity can close. Edits from those screens come
 * back as ModifyUserInfo events. The avatar path chains a permission request, image selection,
 * uCrop cropping, an upload-credential request, an S3 upload, and finally updateUserInfo with the
 * uploaded key.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.utils.AndroidUtils;
import com.cynefen.utils.DateUtils2;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.veldatia.fala.R;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.dialog.SexSelectDialog;
import com.veldatia.fala.model.ModifyUserInfo;
import com.veldatia.fala.model.UpdateUserInfo;
import com.yalantis.ucrop.UCrop;

import event.WarningEvent;

import app.media.ServiceHolder;

import app.recycler.ToastUtils;

import app.media.S3Uploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import model.FalaUserInfo;
import model.UploadBucketInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;
    private RelativeLayout headLayout;
    private ImageView headImage;
    private RelativeLayout nameLayout;
    private TextView nameText;
    private RelativeLayout signLayout;
    private TextView signText;
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private RelativeLayout countryLayout;
    private TextView countryText;
    /**
     * Starts empty and is replaced by each showUserInfo call, possibly with null when the info has
     * no code; it is what gets passed to CountryListActivity.start.
     */
    private String countryCode = "";
    private RelativeLayout sexLayout;
    private TextView sexText;

    /**
     * Created lazily in showGenderDialog and set back to null by both dialog buttons, so the next
     * tap builds a fresh dialog.
     */
    private SexSelectDialog genderDialog;

    /**
     * Raw signature from the last shown info, kept apart from signText because that view holds a
     * placeholder string when the signature is empty; this value, possibly null, is what
     * SignActivity receives.
     */
    private String sign;


    /**
     * Created in initData and used only by uploadToS3.
     */
    private S3Uploader transferUtility;
    /**
     * Non-null only while the loading dialog is up; dismissLoading clears it, so the several paths
     * that call it can overlap harmlessly.
     */
    private MaterialDialog loadingDialog;
    @Override
    protected int getLayoutResID() {
        return R.layout.activity_userinfo_editer;
    }

    @Override
    protected void initView() {
        backView = (ImageView) findViewById(R.id.back_ico);
        headLayout = (RelativeLayout) findViewById(R.id.user_head_rly);
        headImage = (ImageView) findViewById(R.id.user_head_ico);
        nameLayout = (RelativeLayout) findViewById(R.id.user_name_rly);
        nameText = (TextView) findViewById(R.id.user_name_tv);
        signLayout = (RelativeLayout) findViewById(R.id.sign_rly);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_rly);
        birthdayText = (TextView) findViewById(R.id.user_birthday_tv);
        countryLayout = (RelativeLayout) findViewById(R.id.country_rly);
        countryText = (TextView) findViewById(R.id.country_tv);
        signText = (TextView) findViewById(R.id.sign_tv);
        sexText = (TextView) findViewById(R.id.sex_tv);
        sexLayout = (RelativeLayout) findViewById(R.id.sex_rly);
        // initBirthdayPicker must run before initData, because showUserInfo sets the picker's date
        // only when birthPicker is already non-null.
        initBirthdayPicker();
        initData();
        onAddClick();
    }

    private void onAddClick() {
        backView.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
    }

    private void initData() {
        transferUtility = new S3Uploader(this);
        // Displays the locally cached info; nothing is fetched from the server here.
        FalaUserInfo userInfo = ServiceHolder.INSTANCE.getUserService().getUserInfo();

        showUserInfo(userInfo);
    }

    private void showUserInfo(FalaUserInfo infoData) {
        if (infoData != null) {
            if (!TextUtils.isEmpty(infoData.getAvatar())) {
                // The circle-cropped image is delivered to a SimpleTarget, which sets it on
                // headImage when ready; an empty avatar URL falls to the default icon instead.
                Glide.with(AppContext.get())
                        .load(infoData.getAvatar())
                        .apply(RequestOptions.circleCropTransform())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                headImage.setImageDrawable(drawable);
                            }
                        });
            } else {
                headImage.setImageResource(R.drawable.icon_default_head);
            }

            nameText.setText(infoData.getNickname());

            if (!TextUtils.isEmpty(infoData.getBirth())) {
                birthdayText.setText(infoData.getBirth());
                if (birthPicker != null) {
                    Calendar birthday = Calendar.getInstance();
                    // Birthdays are kept as "yyyy-MM-dd" strings, the same pattern onTimeSelect
                    // writes, so the picker reopens at the saved date.
                    birthday.setTime(DateUtils2.parseDate(infoData.getBirth(), "yyyy-MM-dd"));
                    birthPicker.setDate(birthday);
                }
            }

            // The stored value "1900-01-01" counts as unset: the label written above is replaced
            // by the prompt, although the picker was still moved to that date.
            if (defaultBirthday.equals(infoData.getBirth()) || TextUtils.isEmpty(infoData.getBirth())) {
                birthdayText.setText(getResources().getString(R.string.set_birthday_str));
            }

            this.countryCode = infoData.getCountryCode();
            // The display name comes from resolveAvatar with the country code; it is shown only
            // when both code and name are non-empty, otherwise the prompt appears.
            String name = ServiceHolder.INSTANCE.getUserService().resolveAvatar(countryCode);
            if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(name)) {
                countryText.setText(name);
            } else {
                countryText.setText(getResources().getString(R.string.set_country_str));
            }
            this.sign = infoData.getDesc();
            if (!TextUtils.isEmpty(sign)) {
                signText.setText(infoData.getDesc());
            } else {
                signText.setText(getString(R.string.sign_default_str));
            }

            String sex = infoData.getGender();
            // Gender codes are "1" for male and "2" for female; any other value, including null,
            // shows the prompt. Calling equals on the constant keeps a null gender from throwing.
            if (maleCode.equals(sex)) {
                sexText.setText(getString(R.string.male_str));
            } else if (femaleCode.equals(sex)) {
                sexText.setText(getString(R.string.female_str));
            } else {
                sexText.setText(getString(R.string.set_sex_str));
            }
        }

    }

    private TimePickerView birthPicker;

    private void initBirthdayPicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Lower bound of the picker's range; endDate is the current moment, so future dates cannot
        // be chosen.
        startDate.set(1970, 1, 1);
        Calendar endDate = Calendar.getInstance();
        birthPicker = new TimePickerView.Builder(this,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // An English locale keeps the formatted digits ASCII whatever the device
                        // locale, matching the "yyyy-MM-dd" parse in showUserInfo.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
                        String str = simpleDateFormat.format(date);
                        Analytics.INSTANCE.setUserProperty("birthday",String.valueOf(date.getTime()));
                        // Only the birth argument is set. The label is updated below before the
                        // server replies, and the reply's showUserInfo redraws it again.
                        updateUserInfo(null, null, null, null, str, null);
                        birthdayText.setText(str);

                        Calendar birth = Calendar.getInstance();
                        birth.setTime(date);
                        // Keeps the picker at the chosen date so it reopens there.
                        birthPicker.setDate(birth);
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel(getString(R.string.title_year), getString(R.string.title_month), getString(R.string.title_day), "", "", "")
                .e(false)
                .j(Color.DKGRAY)
                .a(getString(R.string.btn_save))
                .b(getString(R.string.btn_cancel))
                .c(Color.parseColor("#ff3385"))
                .b(Color.parseColor("#ff3385"))
                .i(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView((ViewGroup) null)
                .a();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfo(ModifyUserInfo userInfo) {
        if (null != userInfo) {
            // Forwards every field of the event; the editor screens fill only the field they
            // changed and leave the rest null.
            updateUserInfo(userInfo.getCountryId(), userInfo.getHeadUrl(), userInfo.getNickName(), userInfo.getSign(), userInfo.getBirth(), userInfo.getGender());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarRemoved(WarningEvent warningEvent) {
        if (warningEvent != null) {
            // The avatar is cleared locally and in the saved user info only; no server request is
            // made here.
            headImage.setImageResource(R.drawable.icon_default_head);
            FalaUserInfo infoData = ServiceHolder.INSTANCE.getUserService().getUserInfo();
            infoData.setAvatar("");

            ServiceHolder.INSTANCE.getUserService().saveUserInfo(infoData);
        }

    }

    /**
     * Pass null for each field that is not changing. On success the returned FalaUserInfo is
     * saved, shown and broadcast; on failure the exception message is toasted and nothing local
     * changes.
     */
    private void updateUserInfo(String countryId, String headUrl, String nickName, String sign, String birth, String gender) {
        ApiObserver apiObserver = new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleUserInfo((FalaUserInfo) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ToastUtils.showToast(e.getMessage());
            }

            public void handleUserInfo(FalaUserInfo data) {
                if (data != null) {
                    ServiceHolder.INSTANCE.getUserService().saveUserInfo(data);
                    showUserInfo(data);
                    // SignActivity subscribes to this event and finishes on it.
                    EventBus.getDefault().post(new UpdateUserInfo(data));
                }
            }

        };
        UserCenterClient.getInstance().updateUser(this, apiObserver, countryId, headUrl, nickName, sign, birth, gender);
    }

    private void pickAvatar() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Storage and camera are requested together, and granted is true only when both are
        // granted, so denying either shows the hint.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(granted -> {

                    if (granted) {
                        Intent intent = new Intent(UserInfoEditActivity.this, MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", true);
                        // single selection mode
                        intent.putExtra("select_count_mode", 0);
                        // The selection comes back in onActivityResult under AVATAR_REQUEST_CODE
                        // and is then cropped.
                        startActivityForResult(intent, AVATAR_REQUEST_CODE);
                    } else {
                        ToastUtils.showToast(R.string.permission_cammera_hint);
                    }

                }, Throwable::printStackTrace);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ico) {
            finish();
        } else if (v.getId() == R.id.user_head_rly) {
            pickAvatar();
        } else if (v.getId() == R.id.user_name_rly) {
            Intent intent = new Intent(this, ModifyUserNameActivity.class);
            intent.putExtra("extra_user_name_key", nameText.getText().toString());
            startActivity(intent);
        } else if (v.getId() == R.id.sign_rly) {
            Intent intent = new Intent(this, SignActivity.class);
            // Passes the raw sign field, not signText, so the placeholder never appears as
            // editable text.
            intent.putExtra(SignActivity.modifySignKey, sign);
            startActivity(intent);
        } else if (v.getId() == R.id.birthday_rly) {
            if (birthPicker != null) {
                birthPicker.f();
            }
        } else if (v.getId() == R.id.country_rly) {
            CountryListActivity.start(this, this.countryCode);
        } else if (v.getId() == R.id.sex_rly) {
            showGenderDialog();
        }
    }

    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new SexSelectDialog(this);
            genderDialog.setActionListener(new BaseDialog.ActionListener() {

                @Override
                public void onCancle() {
                    if (genderDialog != null) {
                        genderDialog.cancel();
                        genderDialog = null;
                    }
                }

                @Override
                public void onOk(String content) {
                    if (genderDialog != null) {
                        genderDialog.cancel();
                        genderDialog = null;
                    }
                    // Any content other than maleCode is treated as female for both the label and
                    // the analytics property, while the raw content is what gets sent to the
                    // server.
                    String sex = "male";
                    if (maleCode.equals(content)) {
                        sexText.setText(getString(R.string.male_str));
                    } else {
                        sexText.setText(getString(R.string.female_str));
                        sex = "female";
                    }
                    reportEdit("edit_type", "gender");
                    Analytics.INSTANCE.setUserProperty("gender",sex);
                    updateUserInfo(null, null, null, null, null, content);
                }
            });

        }
        // Skipped while the activity is finishing, since showing a dialog over a closing window
        // can fail.
        if (!isFinishing()) {
            genderDialog.show();
        }
    }

    private void startCrop(String path) {
        // The output goes to the external cache under a millisecond-timestamp name, so each crop
        // writes a new file.
        UCrop crop = UCrop.of(Uri.fromFile(new File(path)),
                Uri.fromFile(new File(getExternalCacheDir(), System.currentTimeMillis() + "_avatar.jpg")))
                .withAspectRatio(1.0f, 1.0f)
                .withMaxResultSize(1080, 1080);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setAllowedGestures(0, 0, 1);
        options.setMaxBitmapSize(1080);
        crop.withOptions(options)
                .start(this);
    }

    /**
     * The loading dialog shown here is dismissed on STS failure or empty STS reply, upload error,
     * or upload completion.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            showLoading();
            uploadAvatar(resultUri.getPath());
        } else {
            AndroidUtils.showToastResource(this, R.string.crop_fail);
        }

    }

    private void showLoading() {
        // Not cancelable, so the user cannot dismiss it while the credential request or upload is
        // running; only dismissLoading closes it.
        loadingDialog = new MaterialDialog.Builder(this).progress(true, 0).content(com.cynefen.common.R.string.loading).cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }).show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void uploadAvatar(String path) {
        // Step one of the upload: asks the server for upload credentials for an "image" of kind
        // "avatar"; the reply starts uploadToS3, and a failure or null reply closes the loading
        // dialog.
        UserCenterClient.getInstance().getStsInfo(this, "image", "avatar", new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleBucketInfo((UploadBucketInfo) o);
            }

            @Override
            public void onFailure(ApiException e) {
                dismissLoading();
                ToastHelper.showShortToast(UserInfoEditActivity.this, e.getMessage());
            }

            public void handleBucketInfo(UploadBucketInfo bucketInfo) {
                if (bucketInfo != null) {
                    uploadToS3(bucketInfo, path);
                } else {
                    dismissLoading();
                }
            }
        });
    }


    private void uploadToS3(UploadBucketInfo bucketInfo, String path) {
        transferUtility.upload(bucketInfo, path, new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState transferState) {
                Log.i("uploadS3", "onStateChanged: " + id + ", " + transferState);
                // The state's name is compared with "COMPLETED", so progress states only log and
                // only completion triggers the profile update.
                if (completedState.equals(transferState.toString())) {
                    // The first key from the bucket info is sent as the new avatar value; the
                    // server reply then redraws the avatar through showUserInfo.
                    String key = (String) bucketInfo.getKeys().get(0);
                    updateUserInfo(null, key, null, null, null, null);
                    dismissLoading();
                }

            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.i("uploadS3", bytesCurrent + "");
            }

            @Override
            public void onError(int id, Exception e) {
                dismissLoading();
                Log.i("uploadS3", "Error during upload: " + e);
                ToastHelper.showShortToast(UserInfoEditActivity.this, getString(R.string.upload_fail__str));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case AVATAR_REQUEST_CODE:
                // The selector returns paths under "select_result"; only the first is cropped, and
                // an empty or missing list does nothing.
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                if (!AndroidUtils.isCollectionEmpty(paths)) {
                    startCrop(paths.get(0));
                }
                break;
            // 69 is the request code that uCrop's start(Activity) reports its result under.
            case 69: {
                // result of the crop screen
                handleCropResult(data);
                break;
            }
        }
    }


    private void reportEdit(String key, String value) {
        Analytics.INSTANCE.newEvent("edit_user_information")
                .addParam(key, value)
                .send();
    }

    @Override
    protected boolean isOnEventBus() {
        return true;
    }

    /**
     * Fixed codes and strings compared against server values in showUserInfo, showGenderDialog and
     * uploadToS3.
     */
    private final int AVATAR_REQUEST_CODE = 6426;
    private final String maleCode = "1";
    private final String femaleCode = "2";
    private final String completedState = "COMPLETED";
    private final String defaultBirthday = "1900-01-01";
}
