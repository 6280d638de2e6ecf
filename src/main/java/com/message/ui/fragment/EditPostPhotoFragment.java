/*
 * Composes a photo post: a text box capped at maxLen characters with a remaining-count label, and
 * a grid of images added from the media chooser (delivered by broadcast), the camera, or a crop
 * result. On confirm, each grid image is compressed into a cache JPEG by CompressAsyncTask, the
 * files are uploaded, and the upload's returned content is sent with the typed text through
 * createNotice. A successful notice finishes the host activity with RESULT_OK. The broadcast
 * receiver is registered in onViewCreated and unregistered in onDestroy.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.adapter.PostMediaAdapter;
import com.message.ui.mediachooser.MediaChooser;
import com.message.ui.mediachooser.MediaChooserActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.Team;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.MediaStoreUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditPostPhotoFragment extends Fragment {
	private Activity mActivity;
	private EditText mEditText;
	private TextView mEditTextSize;
	private PostMediaAdapter mAdapter;
	private GridView mGridview;
	private Team mTeam;
	/**
	 * Compressed files for the current submission, written in doInBackground and read by
	 * onPostExecute; the list is cleared rather than replaced on each run.
	 */
	private ArrayList<File> files;
	/**
	 * Maximum post length; it is also the counter's starting value, since the counter shows
	 * characters remaining.
	 */
	private int maxLen = 140;
	/**
	 * Target file for a camera capture; it is reassigned whenever the camera is launched and read
	 * back when request 9163 returns.
	 */
	private Uri photoUri;
	/**
	 * These defaults are overwritten from the fragment arguments, then passed to createNotice as
	 * the circle id and status.
	 */
	private String mPostId = "";
	private int mPostStatus = 2;
	/**
	 * Set when the notice request starts and cleared when it succeeds or fails; confirm does
	 * nothing while it is true.
	 */
	private boolean mPosting = false;

	public EditPostPhotoFragment() {
	}

	public static EditPostPhotoFragment newInstance(String PostId,
			int PostStatus) {
		// The argument keys must match those read back in onActivityCreated.
		EditPostPhotoFragment fragment = new EditPostPhotoFragment();
		Bundle args = new Bundle();
		args.putString("PostId", PostId);
		args.putInt("PostStatus", PostStatus);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_post_album_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEditText = (EditText) view.findViewById(R.id.post_message);
		mEditTextSize = (TextView) view.findViewById(R.id.post_message_size);
		mGridview = (GridView) view.findViewById(R.id.gridview);

		// The chooser reports its picks through this action with a "list" extra, not through
		// onActivityResult.
		IntentFilter imageIntentFilter = new IntentFilter(
				"kmsg_imageSelectedAction");
		mActivity.registerReceiver(imageBroadcastReceiver, imageIntentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mPostId = args.getString("PostId");
			mPostStatus = args.getInt("PostStatus", 2);
		}
		// 获取传递的team数据
		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			mTeam = (Team) bundle.getSerializable("Team_Key");
		}
		mEditTextSize.setText(String.valueOf(maxLen));
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = mEditText.getText();
				// Changing the text from inside this callback fires it again. Pasting to 150
				// characters cuts the text to 140, and the re-entrant call then takes the else
				// branch and shows 0.
				int len = editable.length();
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					mEditText.setText(newStr);
					editable = mEditText.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						// Clamps the cursor: a cursor at 150 moves to 140, the new end.
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				} else {
					// Example: 30 characters typed leaves 110 shown.
					mEditTextSize.setText(String.valueOf(maxLen - len));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mAdapter = new PostMediaAdapter(mActivity);
		mGridview.setAdapter(mAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> wall, View view,
					int position, long id) {
				final PostMediaAdapter adapter = (PostMediaAdapter) wall
						.getAdapter();
				// 点击"添加"项时弹出选择对话框
				if (adapter.getItem(position) == null) {
					Dialog.showListDialog(mActivity, "提示",
							new String[] { "本地图片", "拍照上传" },
							new Dialog.DialogItemClickListener() {

								@Override
								public void confirm(String content, int ID) {
									LogUtils.e(ID + " : " + content);
									switch (ID) {
									case 0:
										// The limit is six minus the images already shown;
										// getCount() includes the add cell. Three images plus the
										// add cell give a count of 4, so 3 more may be chosen.
										MediaChooser
												.setSelectionLimit(6
														- (adapter.getCount() - 1));
										MediaChooser.setSelectedMediaCount(0);
										Intent intent = new Intent(mActivity,
												MediaChooserActivity.class);
										startActivity(intent);
										BaseApplication.getInstance()
												.pushInActivity(mActivity);
										break;
									case 1:
										// Each capture gets a new cache file name so an earlier
										// photo is not overwritten.
										photoUri = Uri.fromFile(new File(
												FileUtil.GetCachePath() + "/"
														+ FileUtil
																.GetImageName()));
										MediaStoreUtils.pickPhoto(
												EditPostPhotoFragment.this,
												photoUri);
										break;
									}
								}

								@Override
								public void cancel() {

								}
							});
				}

			}
		});
		photoUri = Uri.fromFile(new File(FileUtil.GetCachePath() + "/"
				+ FileUtil.GetImageName()));
		// The camera opens at once on first creation only, so it is not launched again when the
		// fragment is recreated.
		if (savedInstanceState == null) {
			MediaStoreUtils.pickPhoto(this, photoUri);
		}
	}

	/**
	 * mAdapter is already created in onActivityCreated, so calls here normally append to the grid
	 * and refresh it.
	 */
	private void setAdapter(List<String> imageUriList) {
		if (mAdapter == null) {
			mAdapter = new PostMediaAdapter(mActivity, imageUriList, false);
			mGridview.setAdapter(mAdapter);
		} else {
			mAdapter.addAll(imageUriList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/*********************************** 提交操作 **********************************/
	public void confirm() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = mActivity.getCurrentFocus();
		// The keyboard is hidden only when some view holds focus.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (!mPosting) {
			// 获取图片路径
			List<String> MediaFilePathList = mAdapter.getMediaFilePathList();
			// At least one image is required; the text may be empty.
			if (MediaFilePathList == null || MediaFilePathList.size() == 0) {
				ToastHelper.makeTextShow(mActivity, "请填写内容,再提交！",
						Toast.LENGTH_SHORT);
			} else {
				// 执行异步压缩任务
				new CompressAsyncTask().execute();
			}
		}
	}

	/**
	 * The caller passes the upload response as content and the typed text as explain.
	 */
	private void createNotice(Object circleid, int type, int status,
			String content, String explain) {
		RequestHelper.getInstance().createCircleNotice(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), circleid, type,
				status, content, explain, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						mPosting = true;
						LoadDialog.showDialog(mActivity, "正在提交...");
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.i("ExceptionCode : "
								+ exception.getExceptionCode() + "; msg : "
								+ msg);
						mPosting = false;
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(mActivity, "发布帖子失败，请重新操作！",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						mPosting = false;
						// An empty body shows no toast, but the dialog is still dismissed below.
						if (null != responseInfo
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);
							// Only a status of "1" counts as success; any other value keeps the
							// screen open so the user can retry.
							if (null != jsonStatus
									&& jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(mActivity,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
								// RESULT_OK lets the launching screen know a post was created
								// before this activity closes.
								mActivity.setResult(Activity.RESULT_OK, null);
								mActivity.finish();
								BaseApplication.getInstance().pushOutActivity(
										mActivity);
							} else {
								ToastHelper.makeTextShow(mActivity,
										0, "发布帖子失败，请重新操作！",
										Toast.LENGTH_SHORT);
							}
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Cancelled or failed results are ignored. Gallery picks (9162) use the returned data URI,
		// and camera shots (9163) use the stored photoUri.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 从相册选取
			case 9162:
				handlePhoto(result.getData());
				break;
			// 拍照
			case 9163:
				handlePhoto(photoUri);
				break;
			// 裁剪
			case MediaStoreUtils.REQUEST_CROP:
				handleCrop(resultCode, result);
				break;
			}
		}
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			Uri imageUri = MediaStoreUtils.getOutput();
			LogUtils.e(imageUri.toString());
			try {
				// File(URI) accepts only file: URIs, so any other scheme throws here; the
				// exception is logged and nothing is added.
				File file = new File(new URI(imageUri.toString()));
				if (file.exists()) {
					ArrayList<String> imageUriList = new ArrayList<String>();
					imageUriList.add(file.getPath());
					setAdapter(imageUriList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == 404) {
			Toast.makeText(mActivity, "读取图片失败,请重试...", Toast.LENGTH_SHORT).show();
		}
	}

	private void handlePhoto(Uri imageUri) {
		LogUtils.e(imageUri.toString());
		try {
			File file = new File(new URI(imageUri.toString()));
			// A missing file adds nothing and shows no message.
			if (file.exists()) {
				ArrayList<String> imageUriList = new ArrayList<String>();
				imageUriList.add(file.getPath());
				setAdapter(imageUriList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Chooser picks are appended after the images already in the grid.
			setAdapter(intent.getStringArrayListExtra("list"));
		}
	};

	public class CompressAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadDialog.showDialog(mActivity, "准备上传……");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The path list is read once; every path is compressed in order into its own cache
			// file.
			List<String> MediaFilePathList = mAdapter.getMediaFilePathList();
			if (files == null)
				files = new ArrayList<File>();
			else
				files.clear();
			for (int i = 0; i < MediaFilePathList.size(); i++) {
				Date date = new Date();
				// The file name comes from the current time down to the millisecond, giving a
				// 17-digit name plus ".jpg".
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyyMMddHHmmssSSS");
				String compressTime = format.format(date);
				String compressPath = FileUtil.GetCachePath() + File.separator
						+ compressTime + ".jpg";
				// If the compressed file does not exist afterwards, that image is left out of the
				// upload without any message.
				ImageUtils.compressImage(MediaFilePathList.get(i),
						compressPath, 200);
				File file = new File(compressPath);
				if (file.exists())
					files.add(file);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The preparing dialog closes before the upload; createNotice opens its own dialog
			// when the request starts.
			LoadDialog.dismissDialog();
			RequestHelper.getInstance().uploadFile(mActivity, files,
					new RequestHelper.UploadFileListener() {

						@Override
						public void onSuccess(String content) {
							// The upload's returned content becomes the notice content; type 2 is
							// fixed for this screen.
							createNotice(mPostId, 2, mPostStatus, content,
									mEditText.getText().toString());
						}

						@Override
						public void onFailure() {
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onViewCreated; the receiver is bound to the
		// activity, so it must be released here.
		mActivity.unregisterReceiver(imageBroadcastReceiver);
	}
}
