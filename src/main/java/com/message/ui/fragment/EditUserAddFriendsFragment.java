/*
 * Searches for users by the text typed into a field and opens a results screen with what the
 * server returns. onAttach caches the host activity and onActivityCreated finds the search field,
 * so undate can only work after both have run. undate sends the search with the user id and
 * session key from BaseApplication and shows a loading dialog while the request runs. If the reply
 * parses with status "1" and a non-null list, it starts ContactsNewFriendsActivity with the list
 * and search term as extras. Separately, onActivityResult forwards the extras of any RESULT_OK
 * result to the activity class that ClassPathManager supplies.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.ContactsNewFriendsActivity;
import com.message.ui.models.Friend;
import com.message.ui.models.JsonResultFriendList;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;

public class EditUserAddFriendsFragment extends Fragment 
{
	/**
	 * Set in onAttach and used as the context for toasts, the loading dialog and intents,
	 * including inside the request callbacks.
	 */
	private Activity             mActivity;

	/**
	 * Null until onActivityCreated runs, so calling undate earlier would fail on the getText call.
	 */
	private EditText             searchEditText;
	
	
	
	
	@Override
	public void onAttach(Activity activity) 
	{
	    super.onAttach(activity);
	    
	    mActivity = activity;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_edit_userinfoaddfriends_layout, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		searchEditText = (EditText)getView().findViewById(R.id.userinfo_addfriends_search_edittext);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes are ignored. On RESULT_OK, every extra of the returned intent is
        // passed unchanged to the next screen.
        if (resultCode == Activity.RESULT_OK)
        {
			Bundle bundle = data.getExtras();
		    Intent intent = new Intent(mActivity, ClassPathManager.getInstance().getQRCodeResultActivity());
			intent.putExtras(bundle);
			startActivity(intent);
			// The same call follows each startActivity in this file.
			BaseApplication.getInstance().pushInActivity(mActivity);
        }
    }
	
	
	
	public void undate() 
	{
		String search = searchEditText.getText().toString();
		// Only empty text is rejected with a toast and no request. Text made only of spaces is not
		// empty and is sent as typed.
		if (TextUtils.isEmpty(search))
		{
			ToastHelper.makeTextShow(mActivity, "请输入搜索内容！！！", Toast.LENGTH_SHORT);
		}else
		{
			RequestHelper.getInstance().getListUserByName(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), search, new RequestCallBack<String>()
			{
				@Override
				public void onStart()
				{
					super.onStart();
					LoadDialog.showDialog(mActivity, "正在提交请求...");
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					LogUtils.i(msg);
					ToastHelper.makeTextShow(mActivity, "请求失败，请重试...", Toast.LENGTH_SHORT);
					LoadDialog.dismissDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo)
				{
					LogUtils.i(responseinfo.result);
					// An empty result shows no message; only the dialog is closed at the end.
					if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result))
					{
						JsonResultFriendList getJsonFriendList = JSON.parseObject(responseinfo.result,JsonResultFriendList.class);
						// Only status "1" counts as success. Any other status shows the server's
						// message, and a null parse result shows the generic retry toast.
						if (getJsonFriendList != null && getJsonFriendList.getStatus().equals("1"))
						{
							ArrayList<Friend> jsonFriendList = getJsonFriendList.getData();
							// A null data list with status "1" leaves the user on this screen with
							// no message.
							if(jsonFriendList != null)
							{
								Intent intent = new Intent(mActivity, ContactsNewFriendsActivity.class);
								Bundle bundle = new Bundle();
								ArrayList arrayListFriendInfo = new ArrayList();
								// The whole result list goes in as the single element of the outer
								// list, so the extra is a one-element list whose element 0 is the
								// list of friends.
								arrayListFriendInfo.add(jsonFriendList);
								bundle.putParcelableArrayList("friendinfo_list", arrayListFriendInfo);
								bundle.putSerializable("friendinfo_index_one_stranger_search", search);
								bundle.putSerializable("friendinfo_index", 1);
								intent.putExtras(bundle);
								startActivity(intent);
								BaseApplication.getInstance().pushInActivity(mActivity);
							}
						}else
						{
							if(getJsonFriendList != null)
							{
								ToastHelper.makeTextShow(mActivity, getJsonFriendList.getMessage(), Toast.LENGTH_SHORT);
							}else
							{
								ToastHelper.makeTextShow(mActivity, "请求失败，请重试...", Toast.LENGTH_SHORT);
							}
						}
					}
					// Runs on every success path, whether the status was good, bad or the body was
					// empty.
					LoadDialog.dismissDialog();
				}
			});
		}
	}
}
