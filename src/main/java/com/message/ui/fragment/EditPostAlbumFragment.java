/*
 * Lets the user write a text of up to 140 characters, attach pictures, and publish both as one
 * post. On first creation it opens MediaChooserActivity. Picked paths arrive through the
 * "kmsg_imageSelectedAction" broadcast, or through onActivityResult for the camera and crop flows,
 * and all of them go through setAdapter into the shared PostMediaAdapter. confirm() starts
 * CompressAsyncTask, which writes a compressed JPEG of each picture into the cache, uploads the
 * files, and passes the upload's response text to createNotice. The mPosting flag blocks a second
 * submit while the notice request is running. confirm() relies on onActivityCreated having already
 * built mAdapter.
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
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditPostAlbumFragment extends Fragment {

	private Activity mActivity;
	private EditText mEditText;
	private TextView mEditTextSize;
	private GridView mGridview;
	/**
	 * Replaced by the "PostId" argument in onActivityCreated and sent to createNotice as the
	 * circle id.
	 */
	private String mPostId = "";
	/**
	 * Falls back to 2 when no "PostStatus" argument is given, and is forwarded unchanged as the
	 * notice status.
	 */
	private int mPostStatus = 2;
	private Team mTeam;
	/**
	 * Serves both as the hard text limit and as the starting value of the remaining-characters
	 * counter.
	 */
	private int maxLen = 140;
	/**
	 * Stored in a field because the 9163 result branch takes the picture from here instead of from
	 * the returned intent.
	 */
	private Uri photoUri;
	private PostMediaAdapter mAdapter;
	/**
	 * Reused across submits: it is filled on the background thread and read in onPostExecute.
	 */
	private ArrayList<File> files;
	/**
	 * Set to true in the request's onStart and back to false in both callbacks; while it is true,
	 * confirm() does nothing.
	 */
	private boolean mPosting;
	
	/**
	 * The argument keys used here must match the ones read back in onActivityCreated.
	 */
	public static EditPostAlbumFragment newInstance(String PostId, int PostStatus) {
		EditPostAlbumFragment fragment = new EditPostAlbumFragment();
		Bundle args = new Bundle();
		args.putString("PostId", PostId);
		args.putInt("PostStatus", PostStatus);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	public EditPostAlbumFragment() {
		mPosting = false;
		mAdapter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_post_album_layout,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mEditText = (EditText) view.findViewById(R.id.post_message);
		mEditTextSize = (TextView) view.findViewById(R.id.post_message_size);
		mGridview = (GridView) view.findViewById(R.id.gridview);

		// Must be registered before any chooser result can arrive; it is unregistered in
		// onDestroy.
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

		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The Team comes from the host activity's intent extras, not from the fragment
			// arguments.
			mTeam = (Team) bundle.getSerializable("Team_Key");
		}

		mEditTextSize.setText(String.valueOf(maxLen));
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Editable editable = mEditText.getText();
				int len = editable.length();
				// Example: a paste grows the text to 150 characters with the cursor at 150. The
				// text is cut to 140 and setText re-enters this method with len 140, where the
				// else branch sets the counter to 0.
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					String newStr = str.substring(0, maxLen);
					mEditText.setText(newStr);
					editable = mEditText.getText();
					int newLen = editable.length();
					// Clamps the old cursor position so it cannot point past the shortened text.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
				} else {
					mEditTextSize.setText(String.valueOf(maxLen - len));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mAdapter = new PostMediaAdapter(mActivity);
		mGridview.setAdapter(mAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final PostMediaAdapter adapter = (PostMediaAdapter) parent.getAdapter();
			
				// A null item is treated as the add cell, and only that cell opens the source
				// dialog.
				if (adapter.getItem(position) == null)	{
					Dialog.showListDialog(mActivity, "提示",
							new String[] {"本地图片", "拍照上传"},
							new Dialog.DialogItemClickListener() {
								
								@Override
								public void confirm(String result, int which) {
									//本地、拍照照片
									LogUtils.e(which + " : " + result);
									switch (which) {
									case 0:
										// getCount() includes the null add cell, so with 3
										// pictures it returns 4 and the limit becomes 6 - 3 = 3.
										MediaChooser.setSelectionLimit(6 - (adapter.getCount() - 1));
										MediaChooser.setSelectedMediaCount(0);
										Intent intent = new Intent(mActivity,
												MediaChooserActivity.class);
										startActivity(intent);
										BaseApplication.getInstance().pushInActivity(mActivity);
										break;
									case 1:
										// The photo target is built in the cache folder before
										// launch, so onActivityResult can find the file
										// afterwards.
										photoUri = Uri.fromFile(new File(
												FileUtil.GetCachePath() + "/"
														+ FileUtil.GetImageName()));
										MediaStoreUtils.pickPhoto(EditPostAlbumFragment.this,
												photoUri);
										break;
									default:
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

		// Runs only on a fresh start, so the chooser is not reopened when the fragment is
		// recreated from saved state.
		if (savedInstanceState == null) {
			MediaChooser.setSelectionLimit(6);
			MediaChooser.setSelectedMediaCount(0);
			Intent intent1 = new Intent(mActivity, MediaChooserActivity.class);
			startActivity(intent1);
			BaseApplication.getInstance().pushInActivity(mActivity);
		}
	}

	private void setAdapter(List<String> filePathList) {

		// After onActivityCreated, mAdapter is set, so later calls append to the existing list
		// instead of replacing it.
		if (mAdapter == null) {
			mAdapter = new PostMediaAdapter(mActivity, filePathList, false);
			mGridview.setAdapter(mAdapter);
		} else {
			mAdapter.addAll(filePathList);
			mAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * 点击发布，先收起输入法；有图片时压缩后上传，再调用createCircleNotice方法；
	 */
	public void confirm() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = mActivity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		if (!mPosting) {
			List<String> MediaFilePathList = mAdapter.getMediaFilePathList();
			// At least one picture is required; text alone is rejected.
			if (MediaFilePathList == null || MediaFilePathList.size() == 0) {
				ToastHelper.makeTextShow(mActivity, "请填写内容,再提交！", Toast.LENGTH_SHORT);
				return;
			}
			new CompressAsyncTask().execute();
		}
	}

	public class CompressAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadDialog.showDialog(mActivity, "准备上传……");
		}

		@Override
		protected Void doInBackground(Void... params) {

			List<String> MediaFilePathList = mAdapter.getMediaFilePathList();
			// Clearing the list keeps files from an earlier attempt out of this upload.
			if (files == null) {
				files = new ArrayList<File>();
			} else {
				files.clear();
			}
			for (int i = 0; i < MediaFilePathList.size(); i++) {

				// Each output is named from the current time down to the millisecond, so every
				// picture gets its own cache file.
				Date date = new Date(); // 当前时间
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyyMMddHHmmssSSS");
				String mCompressTime = sdf.format(date);
				String filePath = FileUtil.GetCachePath() + File.separator
						+ mCompressTime + ".jpg";
				// The literal 200 is passed to the compressor unchanged.
				ImageUtils.compressImage(MediaFilePathList.get(i), filePath,
						200);
				File file = new File(filePath);
				// A picture whose output file was not written is skipped, so the upload can hold
				// fewer files than were chosen.
				if (file.exists()) {
					files.add(file);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The "preparing" dialog closes before the upload starts; createNotice opens its own
			// dialog later.
			LoadDialog.dismissDialog();

			RequestHelper.getInstance().uploadFile(mActivity, files, new RequestHelper.UploadFileListener() {

				@Override
				public void onSuccess(String content) {
					// The upload response text becomes the notice content, with type fixed at 2
					// and the edited text as the explanation.
					createNotice(mPostId, 2,
							mPostStatus, content, mEditText.getText()
									.toString());
				}

				@Override
				public void onFailure() {
				}
			});
		}
	};

	private void createNotice(Object circleid, int type, int status,
			String content, String explain) {

		// Sends the current user id and session key along with the notice fields.
		RequestHelper
				.getInstance()
				.createCircleNotice(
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
							public void onFailure(HttpException error,
									String msg) {
								LogUtils.i("ExceptionCode : "
										+ error.getExceptionCode()
										+ "; msg : " + msg);
								mPosting = false;
								LoadDialog.dismissDialog();
								ToastHelper.makeTextShow(mActivity,
										"发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								LogUtils.i(responseInfo.result);
								mPosting = false;
								if (responseInfo != null
										&& !TextUtils
												.isEmpty(responseInfo.result)) {
									JsonStatus jsonStatus = JSON.parseObject(
											responseInfo.result,
											JsonStatus.class);
									if (jsonStatus != null
											&& jsonStatus.getStatus().equals(
													"1")) {
										ToastHelper.makeTextShow(mActivity,
												jsonStatus.getMessage(), Toast.LENGTH_SHORT);
										// RESULT_OK with no data tells the caller that a post was
										// created before this activity closes.
										mActivity.setResult(Activity.RESULT_OK,null);
										mActivity.finish();
										BaseApplication.getInstance().pushOutActivity(mActivity);
									} else {
										ToastHelper.makeTextShow(mActivity,
												"发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
									}
								}
								// Runs on every path of the success callback, so the dialog never
								// stays open after a reply.
								LoadDialog.dismissDialog();
							}
						});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MediaStoreUtils.REQUEST_CROP:
				handleCrop(resultCode, result);
				break;
			// 9162 takes the picture from the returned intent's data, while 9163 uses the photoUri
			// prepared before launch.
			case 9162:
				handlePhoto(result.getData());
				break;
			case 9163:
				handlePhoto(photoUri);
				break;
			default:
				break;
			}
		}
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			Uri tempUri = MediaStoreUtils.getOutput();

			LogUtils.e(tempUri.toString());

			try {
				// The Android Uri is converted to a java.net.URI so it can become a File; a URI
				// that is not a file URI throws, the exception is caught, and nothing is added.
				URI uri = new URI(tempUri.toString());
				File file = new File(uri);
				if (file.exists()) {
					ArrayList<String> imageUriList = new ArrayList<String>();
					imageUriList.add(file.getPath());
					setAdapter(imageUriList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == 404) {
			Toast.makeText(mActivity, "读取图片失败,请重试...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void handlePhoto(Uri tempUri) {

		LogUtils.e(tempUri.toString());
		try {
			URI uri = new URI(tempUri.toString());
			File file = new File(uri);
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
			List<String> list = intent
					.getStringArrayListExtra("list");
			if (list != null) {
				List<String> mediaList = new ArrayList<String>();
				for (String path : list) {
					// Null paths and paths inside the app's own data directory are dropped before
					// they reach the adapter.
					if (path != null && !isInAppDataDir(context, path)) {
						mediaList.add(path);
					}
				}
				list = mediaList;
			}
			setAdapter(list);
		}
	};

	private static boolean isInAppDataDir(Context context, String path) {
		try {
			// Canonical paths resolve ".." and symbolic links, so a path cannot pass the check by
			// being written differently.
			String dataDir = new File(context.getApplicationInfo().dataDir)
					.getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			// Adding the separator keeps a sibling such as "/data/app2" from matching "/data/app";
			// the directory itself also counts as inside.
			return filePath.equals(dataDir)
					|| filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// When a path cannot be resolved it is treated as inside the data directory, so the
			// receiver drops it.
			return true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onViewCreated, so the receiver stops receiving once the
		// fragment is destroyed.
		mActivity.unregisterReceiver(imageBroadcastReceiver);
	}
}
