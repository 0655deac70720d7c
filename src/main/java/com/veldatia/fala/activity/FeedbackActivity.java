/*
 * Collects a feedback message, optional contact text and up to four picked images, then sends them
 * through UserCenterClient.sendFeedback. Images upload one at a time: each step fetches bucket
 * info with getStsInfo, pushes the file through S3Uploader, and on completion either starts the
 * next image or commits the feedback with the collected URLs. The picker result, delete clicks and
 * the upload chain all share selectedImages, uploadedUrls, uploadedUrlList and uploadIndex. The
 * placeholder entry addButtonTag can sit inside selectedImages and is removed before picking or
 * uploading. A loading dialog opens on submit and is dismissed on success or on any failure.
 */
package com.veldatia.fala.activity;

import app.news.BaseActivity;
import app.media.S3Uploader;
import app.recycler.ToastUtils;
import model.UploadBucketInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.utils.AndroidUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.veldatia.fala.R;
import com.veldatia.fala.adapter.ImageListAdapter;
import com.veldatia.fala.adapter.PhotoClickListener;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.dialog.EditBackDialog;
import com.veldatia.fala.model.FeedbackInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, PhotoClickListener {

	/**
	 * 返回
	 */
	private ImageView backIco;
	/**
	 * 意见或建议
	 */
	private EditText inputMsgEdt;
	/**
	 * 字数
	 */
	private TextView msgNumsTv;
	/**
	 * 图片列表
	 */
	private RecyclerView imageList;
	/**
	 * 联系方式
	 */
	private EditText inputConnectEdt;
	/**
	 * 提交
	 */
	private TextView commitTv;
	/**
	 * 图片适配器
	 */
	private ImageListAdapter imageAdapter;
	/**
	 * The same list object is passed to ImageListAdapter, and later changes are made in place
	 * (remove, clear, addAll) rather than by assigning a new list.
	 */
	private ArrayList<String> selectedImages = new ArrayList<>();
	/**
	 * Mirrors the message box through the text watcher; onClick tests its trimmed value before
	 * submitting.
	 */
	private String content = "";
	/**
	 * Tags the image picker launch so onActivityResult only handles results carrying this value
	 * (11).
	 */
	private final int requestCode = 11;
	/**
	 * Placeholder string that may be stored in selectedImages beside real paths; it must be
	 * removed before images are counted, uploaded or passed to the picker.
	 */
	private final String addButtonTag = "click";
	private EditBackDialog exitDialog;
	private MaterialDialog loadingDialog;
	private S3Uploader uploader;
	/**
	 * 已上传图片urls
	 */
	private HashMap<String, String> uploadedUrls = new HashMap<>();
	/**
	 * Position in selectedImages of the image currently uploading; reset on each submit and when a
	 * new selection arrives.
	 */
	private int uploadIndex = 0;
	/**
	 * Uploaded keys in completion order; this is the image list sent with the feedback.
	 */
	private List<String> uploadedUrlList = new ArrayList<>();

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_feedback;
	}

	public static void start(Context ctx) {
		Intent i = new Intent(ctx, FeedbackActivity.class);
		ctx.startActivity(i);
	}

	@Override
	protected void initView() {
		backIco = findViewById(R.id.back_ico);
		inputMsgEdt = findViewById(R.id.input_msg_edt);
		msgNumsTv = findViewById(R.id.msg_nums_tv);
		imageList = findViewById(R.id.feedback_imgList);
		inputConnectEdt = findViewById(R.id.input_connect_edt);
		commitTv = findViewById(R.id.commit_tv);

		// The adapter must exist before bindListeners, which calls imageAdapter.setListener.
		initImageList();
		bindListeners();

		//初始化上传工具
		initUploader();
	}

	private void initImageList() {
		GridLayoutManager gm = new GridLayoutManager(this, 4);
		imageList.setLayoutManager(gm);
		imageAdapter = new ImageListAdapter(this, selectedImages);
		imageList.setAdapter(imageAdapter);
	}

	private void initUploader() {
		uploader = new S3Uploader(this);
	}

	private void bindListeners() {
		backIco.setOnClickListener(this);
		commitTv.setOnClickListener(this);
		imageAdapter.setListener(this);

		inputMsgEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the count as length over 500, e.g. "42/500"; no limit is enforced here.
				msgNumsTv.setText(s.length() + "/500");
				content = s.toString();

				// Tests the untrimmed text, so whitespace alone makes the button clickable, but
				// onClick still rejects it after trimming.
				if (TextUtils.isEmpty(content)) {
					commitTv.setBackgroundColor(Color.parseColor("#33ffffff"));
					commitTv.setClickable(false);
				} else {
					commitTv.setBackgroundColor(Color.parseColor("#fcff3385"));
					commitTv.setClickable(true);
				}
			}
		});
	}

	@Override
	public void onAddClick() {
		pickImages();
	}

	@Override
	public void onDeleteClick(int pos) {

		// Drops the uploaded URL from both the map and the list so a deleted image is not sent;
		// List.remove(Object) removes only the first equal entry.
		if (uploadedUrls.containsKey(selectedImages.get(pos))) {
			uploadedUrlList.remove(uploadedUrls.remove(selectedImages.get(pos)));
		}

		selectedImages.remove(pos);
		imageAdapter.addAddButton();

	}

	/**
	 * True only when every entry in selectedImages has an uploaded URL; an empty list gives true.
	 */
	private boolean allImagesSelected() {
		boolean allSelected = true;
		for (String path : selectedImages) {
			if (!uploadedUrls.containsKey(path)) {
				allSelected = false;
			}
		}
		return allSelected;
	}

	private void showExitDialog() {
		if (null == exitDialog) {
			exitDialog = new EditBackDialog(this);
			exitDialog.setActionListener(new BaseDialog.ActionListener() {
				@Override
				public void onCancle() {
					// Clearing exitDialog makes the next showExitDialog build a fresh dialog and
					// listener.
					if (null != exitDialog) {
						exitDialog.cancel();
						exitDialog = null;
					}
					finish();
				}

				@Override
				public void onOk(String val) {
					if (null != exitDialog) {
						exitDialog.cancel();
						exitDialog = null;
					}
					submitFeedback();
				}
			});
		}
		// Showing a dialog on an activity that is finishing can fail, so it is skipped then.
		if (!isFinishing()) {
			exitDialog.show();
		}
	}

	private void submitFeedback() {
		showLoading();
		// Removes the placeholder so it is neither treated as an image nor uploaded.
		if (selectedImages != null && selectedImages.size() > 0 && selectedImages.contains(addButtonTag)) {
			selectedImages.remove(addButtonTag);
		}
		//如果上传所有图片
		if (selectedImages == null || selectedImages.size() == 0 || allImagesSelected()) {
			// With no images this branch sends a null image list; otherwise it sends uploadedUrlList.
			FeedbackInfo info = new FeedbackInfo(content, selectedImages == null || selectedImages.size() == 0 ? null : uploadedUrlList, inputConnectEdt.getText().toString());
			commitFeedback(info);
		} else {
			//如果有图片没上传
			uploadIndex = 0;
			while (uploadedUrls.containsKey(selectedImages.get(uploadIndex))) {
				uploadIndex++;
			}
			if (!uploadedUrls.containsKey(selectedImages.get(uploadIndex))) {
				uploadImage(selectedImages.get(uploadIndex), uploadIndex);
			}
		}
		// Runs on both branches after the placeholder was removed above.
		imageAdapter.addAddButton();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_ico) {
			// A non-blank message asks whether to submit or leave; a blank one closes at once.
			if (!TextUtils.isEmpty(content.trim())) {
				showExitDialog();
			} else {
				finish();
			}

		} else if (v.getId() == R.id.commit_tv) {
			if (TextUtils.isEmpty(content.trim())) {
				ToastHelper.showShortToast(this, getString(R.string.commit_empty_str));
				return;
			}
			submitFeedback();
		}
	}

	private void uploadImage(final String path, final int index) {
		// Requests bucket info for an "image" upload of type "feedback"; onNext casts the result
		// to UploadBucketInfo.
		UserCenterClient.getInstance().getStsInfo(this, "image", "feedback", new ApiObserver() {
			@Override
			public void onNext(Object o) {
				UploadBucketInfo info = (UploadBucketInfo) o;
				handleUploadResult(info);
			}

			@Override
			public void onFailure(ApiException ex) {
				dismissLoading();
				ToastHelper.showShortToast(FeedbackActivity.this, ex.getMessage());
			}

			public void handleUploadResult(UploadBucketInfo info) {
				// A null bucket info ends the chain without uploading and closes the loading
				// dialog.
				if (info != null) {
					uploadToStorage(info, path, index);
				} else {
					dismissLoading();
				}
			}
		});
	}

	private void uploadToStorage(final UploadBucketInfo uploadBucketInfo, final String path, final int index) {
		uploader.upload(uploadBucketInfo, path, new TransferListener() {
			@Override
			public void onStateChanged(int id, TransferState state) {
				Log.e("onStateChanged", state.toString());

				// Acts only on the COMPLETED state, matched by its name string; other states are
				// only logged.
				if ("COMPLETED".equals(state.toString())) {
					// The first key of the bucket info is stored as this image's URL.
					String url = uploadBucketInfo.getKeys().get(0);
					uploadedUrls.put(path, url);
					uploadedUrlList.add(url);
					// Finds the last real image index: size minus 1, or minus 2 when the
					// placeholder is still present, e.g. 3 images plus the placeholder give size 4
					// and last index 2.
					int reduceCount = selectedImages.contains(addButtonTag) ? 2 : 1;
					if (index == selectedImages.size() - reduceCount) {
						// The commit is posted to the UI thread because it opens network work and
						// later touches dialogs and toasts from this listener callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FeedbackInfo info = new FeedbackInfo(content, uploadedUrlList, inputConnectEdt.getText().toString());
								commitFeedback(info);
							}
						});
					} else {
						// Moves to the next position in order and starts its upload.
						uploadIndex++;
						uploadImage(selectedImages.get(uploadIndex), uploadIndex);
					}
				}
			}

			@Override
			public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

			}

			@Override
			public void onError(int id, Exception ex) {
				// URLs uploaded before the error stay in uploadedUrls, so a later submit resumes
				// from the first image without one.
				ToastHelper.showShortToast(FeedbackActivity.this, getString(R.string.upload_fail__str));
				dismissLoading();
			}
		});
	}

	private void commitFeedback(FeedbackInfo info) {
		UserCenterClient.getInstance().sendFeedback(this, info, new ApiObserver() {
			@Override
			public void onNext(Object o) {
				// The result carries no data and is cast to Void.
				onCommitSuccess((Void) o);
			}

			@Override
			public void onFailure(ApiException ex) {
				dismissLoading();
				ToastHelper.showShortToast(getApplicationContext(), getString(R.string.commit_feedback_fail_str));
			}

			public void onCommitSuccess(Void t) {
				dismissLoading();
				ToastHelper.showShortToast(getApplicationContext(), getString(R.string.commit_feedback_success_str));
				// Only success closes the screen; failures leave the input so the user can retry.
				finish();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled by the user, so it stays open until dismissLoading is called
	 * on a success or failure path.
	 */
	private void showLoading() {
		loadingDialog = new MaterialDialog.Builder(this)
				.progress(true, 0)
				.content(com.cynefen.common.R.string.loading)
				.cancelable(false)
				.dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {

					}
				}).show();
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void pickImages() {
		// Storage and camera permissions are both requested; the picker opens only if granted.
		@SuppressLint("CheckResult") RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
				.subscribe(granted -> {
					if (granted) {
						// Strips the placeholder so the picker's default_list holds only real
						// paths.
						if (selectedImages != null && selectedImages.size() > 0 && selectedImages.contains(addButtonTag)) {
							selectedImages.remove(addButtonTag);
						}
						// 有权限，处理业务逻辑
						Intent intent = new Intent(this, MultiImageSelectorActivity.class);
						// whether show camera
						intent.putExtra("show_camera", true);
						// selection mode
						intent.putExtra("select_count_mode", 1);
						// select already images
						intent.putExtra("default_list", (ArrayList) (selectedImages));
						// Caps the selection at four images.
						int max = 4;
						intent.putExtra("max_select_count", max);
						startActivityForResult(intent, requestCode);
					} else {
						ToastUtils.showRes(R.string.permission_cammera_hint);
					}
				}, com.google.devtools.build.android.desugar.runtime.ThrowableExtension::printStackTrace);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == this.requestCode) {
				// A non-empty result replaces the whole selection and clears the upload state,
				// since old URLs belong to the previous set; an empty result keeps the current
				// images.
				ArrayList<String> imgs = data.getStringArrayListExtra("select_result");
				if (!AndroidUtils.isCollectionEmpty(imgs)) {
					selectedImages.clear();
					selectedImages.addAll(imgs);
					uploadIndex = 0;
					uploadedUrls.clear();
					uploadedUrlList.clear();
					imageAdapter.addAddButton();
				} else {
					imageAdapter.addAddButton();
				}
			}
		} else {
			// A cancelled picker leaves the selection as it was.
			imageAdapter.addAddButton();
		}
	}

}
