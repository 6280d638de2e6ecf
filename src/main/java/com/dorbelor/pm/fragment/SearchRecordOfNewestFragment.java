/*
 * Shows the saved search keys from BaseApplication in a pull-to-refresh list inside a dialog
 * fragment, five keys at a time. onViewCreated copies the first five keys into searchKeyList,
 * which backs the inner adapter. Each pull calls loadData, which appends up to five more keys and
 * posts messages to handler, so the redraw and the end-of-data handling run later on the handler's
 * thread. Tapping a row hands its key to the OnClickKeyListener set through setListener. The clear
 * button, after a confirmation dialog, empties the stored record and hides the list.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.dorbelor.pm.views.home.OnClickKeyListener;

import java.util.ArrayList;

/**
 * 搜索——历史记录
 */
public class SearchRecordOfNewestFragment extends DialogFragment implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private SearchKeyAdapter adapter;
    /**
     * Full record fetched in onViewCreated; if it is null there, the list is never shown and only
     * the empty text appears.
     */
    private ArrayList<String> allSearchKeyList = new ArrayList<String>();
    /**
     * Rows the adapter currently shows, always a prefix of allSearchKeyList in the same order,
     * grown by at most loadCount per pull.
     */
    private ArrayList<String> searchKeyList = new ArrayList<String>();// 数据源
    private final int loadCount = 5;// 每次加载条数
    /**
     * Created in the constructor with the no-argument Handler, so it is tied to the Looper of the
     * thread that constructs the fragment. Message 1 ends the refresh and redraws; message 2
     * reports that every key is shown and turns pulling off.
     */
    public Handler handler;
    private TextView empty;
    private Button clear;
    private Activity activity;
    private OnClickKeyListener listener;// 回调接口

    public SearchRecordOfNewestFragment()
    {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 1:// 加载数据
                        mPullToRefreshListView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:// 加载完毕
                        // loadData posts message 2 only after message 1, so the last rows are
                        // already drawn when pulling is disabled.
                        Toast.makeText(activity, "已加载完全部数据", Toast.LENGTH_SHORT).show();
                        // e.g.disable both pull-down-refresh and pull-up-refresh
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        break;

                }

            }
        };

    }

    // 设置回调接口
    public void setListener(OnClickKeyListener listener) {
        // Must be set before a row is tapped, since the item click calls it without a check.
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchrecord_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allSearchKeyList = BaseApplication.getInstance().getSearchRecord();
        empty = (TextView) view.findViewById(R.id.empty);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.search_record_list);
        clear = (Button) view.findViewById(R.id.clear_search_record);
        ListView mListView = mPullToRefreshListView.getRefreshableView();
        // With a record, the loop fills at most loadCount rows: a record of 3 keys gives rows 0 to
        // 2 and stops at the break, and a record of 12 gives rows 0 to 4. An empty but non-null
        // record still shows the list, with no rows.
        if (allSearchKeyList != null)
        {
            // 加载数据 最多加载五条
            for (int i = 0; i < loadCount; i++) {
                if (i < allSearchKeyList.size())
                {
                    searchKeyList.add(allSearchKeyList.get(i));
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            empty.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        }
        // 设置按钮的点击事件
        clear.setOnClickListener(this);

        // The adapter reads searchKeyList directly, so later appends need only
        // notifyDataSetChanged. It must be built here, after onAttach, because its constructor
        // calls getActivity().
        adapter = new SearchKeyAdapter();
        mListView.setAdapter(adapter);

        // 设置listview的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key is taken from the view's adapter at the tapped position and passed
                // unchanged to the callback.
                String searchKey = (String) ((Adapter) parent.getAdapter()).getItem(position);
                listener.click(searchKey);
            }

        });

        // 设置上拉下拉加载更多
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, in whichever direction the layout allows, appends the next page;
                // nothing is reloaded.
                loadData();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the Toast in handler and the confirmation dialog in onClick.
        this.activity = activity;
    }

    // 数据加载
    public void loadData() {
        // Starts at the current row count and copies up to loadCount further keys. For example,
        // with 12 keys and 10 shown, index is 10, rows 10 and 11 are added, and the loop breaks at
        // 12.
        int index = searchKeyList.size();
        for (int i = index; i < index + loadCount; i++) {
            if (i < allSearchKeyList.size())
            {
                searchKeyList.add(allSearchKeyList.get(i));
            }
            else
            {
                break;
            }
        }
        // Message 1 is posted on every call, even when nothing was added, so the pull animation
        // always ends.
        handler.sendEmptyMessage(1);
        // Once every key is shown, as with 12 of 12 above, message 2 follows. With five keys or
        // fewer this happens only on the first pull, because onViewCreated makes no such check.
        if (searchKeyList.size() == allSearchKeyList.size())
        {
            handler.sendEmptyMessage(2);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar when the fragment is shown as a dialog; this has to be requested
        // before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public class SearchKeyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SearchKeyAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // Counts only the rows shown so far, not the whole record; a null or empty list gives
            // 0.
            return searchKeyList != null && searchKeyList.size() > 0 ? searchKeyList.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return searchKeyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            String itemData = searchKeyList.get(position);
            if (null != itemData)
            {
                // Reuses convertView when one is given and keeps its TextView in a ViewHolder tag,
                // so findViewById runs only for newly inflated rows.
                if (null == convertView)
                {
                    convertView = inflater.inflate(R.layout.search_record_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.searchKey = (TextView) convertView.findViewById(R.id.searchKey);
                    convertView.setTag(viewHolder);
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.searchKey.setText(itemData);
                return convertView;
            }

            return null;
        }

    }

    class ViewHolder {
        public TextView searchKey;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.clear_search_record:
                com.message.ui.view.Dialog.showSelectDialog(activity, "是否清除搜索历史", new com.message.ui.view.Dialog.DialogClickListener() {

                    @Override
                    public void confirm() {
                        // Only the stored record and the views change here: searchKeyList and
                        // allSearchKeyList keep their entries, and the empty text replaces the
                        // list and the button.
                        BaseApplication.getInstance().clearSearchRecord();
                        empty.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                        clear.setVisibility(View.GONE);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
        }

    }
}
