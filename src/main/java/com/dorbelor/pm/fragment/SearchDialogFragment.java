/*
 * Shows a dialog that searches shops by keyword and lists the results, loading one page at a time.
 * Pressing Enter in the search field hides the keyboard, resets the paging state, bumps a search
 * generation counter and requests the first page. Each pull on the list requests the next page.
 * requestData stops once the last reported page is loaded; otherwise it asks HttpAdapter for page
 * mPageId + 1. Its listener ignores responses from an older search and posts new shops to the
 * handler, which appends them. Tapping a row opens ShopDetailActivity with that shop.
 */
package com.dorbelor.pm.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.view.ClearEditText;
import com.dorbelor.pm.activity.ShopDetailActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.HttpDataPaser;
import com.dorbelor.pm.http.reqbean.RqShoplistInfo;
import com.dorbelor.pm.model.ShopInfo;
import com.dorbelor.pm.views.adapter.ShopBusinessAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 搜索弹出窗
 */
public class SearchDialogFragment extends DialogFragment {
  private ClearEditText searchEditText ;
  private Button cancelButton;
  private String mSearchcontent = "";
  /**
   * The total page count reported by the server; set to 1 on each new search so the first request
   * passes requestData's check.
   */
  private int mPages;
  /**
   * The last page loaded, 0 before any page arrives.
   */
  private int mPageId = 0;
  /**
   * Search generation counter; a response whose captured value differs belongs to an earlier
   * keyword and is dropped.
   */
  private int mSearchId = 0;
  /**
   * The list's original mode, restored on each new search because requestData disables pulling
   * once the pages run out.
   */
  private PullToRefreshBase.Mode mRefreshMode;
  private PullToRefreshListView mPullToRefreshListView;
  private ArrayList<ShopInfo> mDataList = new ArrayList<>();
  private ShopBusinessAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View contactsLayout = inflater.inflate(R.layout.fragment_searchdialog_layout, container, false);
		return contactsLayout;
	}


  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.search_result_list);
    mRefreshMode = mPullToRefreshListView.getMode();
    cancelButton = (Button) view.findViewById(R.id.cancelButton);
    searchEditText = (ClearEditText) view.findViewById(R.id.search_edittext);
    searchEditText.setFocusable(true);
    searchEditText.setFocusableInTouchMode(true);
    searchEditText.requestFocus();
    //软件盘软键盘搜索事件
    searchEditText.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the key-down half of Enter, so one press triggers one search. Returning
        // false lets the key event continue to other handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER
            && event.getAction() == KeyEvent.ACTION_DOWN) {
          ((InputMethodManager) getActivity()
              .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
              getActivity().getCurrentFocus().getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);

          mSearchcontent = searchEditText.getText().toString();
          // With mPages = 1 and mPageId = 0, requestData passes its 0 >= 1 check and requests page
          // 1.
          mPages = 1;
          mPageId = 0;
          mSearchId++;
          // Old results are dropped here, but the adapter only sees the change when the first page
          // of the new search arrives.
          mDataList.clear();
          mPullToRefreshListView.setMode(mRefreshMode);
          requestData();
          mPullToRefreshListView.setBackgroundResource(android.R.color.white);
        }

        return false;
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((InputMethodManager) getActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
            getActivity().getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
        dismiss();
      }
    });
    ListView mListView = mPullToRefreshListView.getRefreshableView();
    mAdapter = new ShopBusinessAdapter(getActivity());
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position,
          long id) {
        ShopInfo business = (ShopInfo) ((Adapter) adapterView.getAdapter()).getItem(position);
        if (business != null) {
          Intent intent = new Intent(SearchDialogFragment.this.getActivity(),ShopDetailActivity.class);
          intent.putExtra("shopinfo",business);
          startActivity(intent);
          BaseApplication.getInstance().pushInActivity(SearchDialogFragment.this.getActivity());
        }
      }
    });
    // 刷新列表
    mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull loads the next page and appends it; no existing rows are refreshed.
        requestData();
      }
    });
  }
  /**
   * 展示键盘
   */
  @Override public void onResume() {
    super.onResume();
    // The 500 ms delay lets the dialog window appear first. toggleSoftInput flips the keyboard's
    // state, so it hides the keyboard if it is already showing.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        InputMethodManager imm = (InputMethodManager) searchEditText.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }, 500);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog =  super.onCreateDialog(savedInstanceState);
    // Must be called before the dialog's content is set, which DialogFragment does after this
    // method returns.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }
    /**
     * 请求搜索结果
     */
    private void requestData() {
      // For example, after page 3 of 3, mPageId = 3 and mPages = 3, so it shows a toast, ends the
      // refresh indicator and disables pulling.
      if (mPageId >= mPages){
        Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessage(2);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

      } else {
        LoadDialog.showDialog(getActivity(), "努力加载中...");
        // Captures the generation at request time so onFinish can tell whether a newer search has
        // started since.
        final int searchId = mSearchId;
        HttpAdapter httpAdapter =
            new HttpAdapter(getActivity(), new IConnectListener() {
              @Override public void onStart(THttpRequest request) {
                LogUtils.e("onStart");
              }

              @Override public void onFinish(THttpRequest request, IResponse response) {
                // Sent on every finish, even for ignored responses, so the refresh indicator and
                // loading dialog always end.
                handler.sendEmptyMessage(2);
                // Only response type 2 is read, and it is treated as a JSONObject.
                if (searchId == mSearchId && response != null && response.getResponseType() == 2) {
                  JSONObject json = (JSONObject) response.getResponse();
                  RqShoplistInfo historyInfoGrounp = HttpDataPaser.paserShopListInfo(json);
                  //有数据返回的时候才更新pageID
                  if (historyInfoGrounp.pageid > mPageId) {
                    mPages = historyInfoGrounp.pages;
                    mPageId = historyInfoGrounp.pageid;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = historyInfoGrounp.dealers;
                    handler.sendMessage(msg);
                  }
                }
              }

              @Override public void onException(THttpRequest request, int exception) {
                LogUtils.e("onException");
                handler.sendEmptyMessage(2);
              }
            });
        // Requests the page after the last one loaded, so pages 1, 2, 3 are fetched in order as
        // the user pulls.
        httpAdapter.reqShopSearch(mSearchcontent, mPageId + 1);
      }
    }

    /**
     * Created without a Looper argument, so messages are handled on the thread that built the
     * fragment, where the list and dialog are updated.
     */
    Handler handler = new Handler() {
      @Override public void handleMessage(Message msg) {

        switch (msg.what) {
          case 1:
            if (null != msg.obj && msg.obj instanceof ArrayList) {
              ArrayList<ShopInfo> info = (ArrayList<ShopInfo>) msg.obj;
              // Appends to the accumulated list and hands the whole list to the adapter, so
              // earlier pages stay visible.
              mDataList.addAll(info);
              mAdapter.updateData(mDataList);
              mAdapter.notifyDataSetChanged();
            }
            break;
          case 2:
            mPullToRefreshListView.onRefreshComplete();
            LoadDialog.dismissDialog();
            break;
        }
      }
    };
  }
