/*
 * Lists the current user's stored messages from a local database in a swipe-to-delete list. The
 * list reloads when the fragment starts, when a "com.hz.updata" broadcast arrives, when the bound
 * service connects, and after each delete. Tapping a row marks it read in the database and
 * broadcasts "com.hz.remove" with the row position. It then posts an encrypted detail request, and
 * the reply opens the order detail screen. Each reload assigns mData a new list rather than
 * changing it in place, and the adapter reads the field on every call, so each reload is followed
 * by notifyDataSetChanged.
 */
package com.hz.Fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hz.DBUtils.DBUtils;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelOderDetail.Datum;
import com.hz.ModelOderDetail.OderInfo;
import com.hz.base.AliCloudPushApplication;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.hz.velrino.MyService;
import com.hz.velrino.OderDetailActivity;
import com.hz.velrino.SearchActivity;
import com.user.model.MsgInfo;
import com.xinbo.utils.UILUtils;
import com.velrino.hz.R;
import com.velrino.hz.WaitActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NewsFragment extends Fragment implements View.OnClickListener {
    private LayoutInflater mInflater;
    private NewReceiver newReceive;
    /**
     * Rows currently shown. DBUtils.QueryAll replaces the whole list on each reload, and both the
     * adapter and the click handlers index into it by position.
     */
    private ArrayList<MsgInfo> mData = new ArrayList<MsgInfo>();
    /**
     * Records from the most recent detail reply. The list is cleared before each reply is copied
     * in, and only its first entry is read.
     */
    private ArrayList<Datum> mDatum = new ArrayList<Datum>();

    private Intent service;
    private MyService.MyBinder myBinder;
    private RelativeLayout noMsgLy;
    private SwipeMenuListView mListView;
    private MyAdapter myAdapter;
    /**
     * Shared flag. getView sets it from the row being bound and reads it a few lines later to
     * choose the badge state. The click handler sets it to false before saving the read state.
     */
    private boolean isNew;
    private String token;
    private String userId;
    private CloudPushService pushService;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        pushService = PushServiceFactory.getCloudPushService();
        token = (String) SPUtils.get(getContext(), "token", "String");
        // The cast expects the stored userId to be an Integer. It becomes a String because
        // DBUtils.QueryAll is keyed by that string.
        int id = (Integer) SPUtils.get(getContext(), "userId", 0);
        userId = String.valueOf(id);
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        initUI(view);
        service = new Intent(getContext(), MyService.class);
        // A started service keeps running apart from the binding made in onResume, and the same
        // Intent is reused for that bindService call.
        getContext().startService(service);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds on every resume and is paired with unbindService in onStop. Once connected, conn
        // reloads mData from the database.
        getContext().bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    private void initUI(View view) {
        RelativeLayout searchLy = (RelativeLayout) view.findViewById(R.id.layout_search);
        noMsgLy = (RelativeLayout) view.findViewById(R.id.layout_nomessage);
        searchLy.setOnClickListener(this);
        mListView = (SwipeMenuListView) view.findViewById(R.id.listView_news);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvBadge = (TextView) view.findViewById(R.id.tv_badge);
                // Hides the tapped row's badge at once so it looks read before the list is
                // redrawn.
                tvBadge.setVisibility(View.INVISIBLE);
                MsgInfo msgInfo = mData.get(position);
                Intent reIntent = new Intent();
                // isNew() is read before DBUtils.upData stores the read state, so receivers get
                // the value from before this tap.
                reIntent.putExtra("newRemove", msgInfo.isNew());
                reIntent.putExtra("position", position);
                reIntent.setAction("com.hz.remove");
                getActivity().sendBroadcast(reIntent);
                isNew = false;
                DBUtils.upData(msgInfo, isNew);
                // goToDetail runs a fresh query and looks the message up by the same position, so
                // that query's order must match mData.
                goToDetail(position);
            }
        });
        //SwipeMenuCreator
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only one item is added, so index 0 in the menu click listener is always this
                // delete action.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        mListView.setMenuCreator(swipeMenuCreator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The message is fetched before getNews replaces mData, because the position may
                // point at a different row after the reload.
                MsgInfo msgInfo = mData.get(position);
                switch (index) {

                    case 0:
                        DBUtils.deleteOder(msgInfo);
                        // The reload comes right after the delete, so the list and the empty-state
                        // layout drop the row before the broadcast goes out.
                        getNews();
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("newRemove", msgInfo.isNew());
                        intent.setAction("com.hz.remove");
                        getActivity().sendBroadcast(intent);
                        break;
                }
                return false;
            }
        });


    }

    /**
     * Converts density-independent pixels with the screen's display metrics, and the int cast
     * truncates. For example, 90 dp at density 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void goToDetail(final int position) {
        // The dialog is dismissed in both callbacks. On success it is dismissed whether or not the
        // reply had data.
        ProgressDialogUtils.setProgressDialog(getContext());
        List<MsgInfo> queryAll = DBUtils.QueryAll(userId);
        MsgInfo msgInfo = queryAll.get(position);

        // The token and order id are serialized to JSON and encrypted as one string, then posted
        // as the raw body. The reply is decrypted the same way before parsing.
        JSONObject job = new JSONObject();
        job.put("token", token);
        job.put("id", msgInfo.getOrderId());

        String json = job.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(json);
        OkHttpUtils
                .postString()
                .url("https://api.merchant.example/api/order/merchant/detail")
                .content(encrypt)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        // Cleared first so records from an earlier reply never mix with this one.
                        mDatum.clear();
                        String decrypt = AESOperator.getInstance().decrypt(response);
                        OderInfo oderInfo = JSONObject.parseObject(decrypt, OderInfo.class);
                        // The reply's code and message go to TextToken before the data list is
                        // checked.
                        AliCloudPushApplication.TextToken(getContext(), oderInfo.getCode(), oderInfo.getMsg());
                        List<Datum> data = oderInfo.getData();
                        // The detail screen is opened with the id of the first returned record;
                        // an answer without one opens nothing.
                        if (data != null && data.size() > 0) {
                            mDatum.addAll(data);
                            Intent intent = new Intent(getContext(), OderDetailActivity.class);
                            intent.putExtra("oderId", mDatum.get(0).getId());
                            intent.putExtra("Type", 2);
                            // The detail screen receives the list position along with the order id
                            // from the reply and type 2.
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                        ProgressDialogUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a failed request only a short toast appears. The row has already been
                        // marked read and the removal broadcast has already been sent.
                        Toast.makeText(getContext(), "OMG~网络不佳哦", Toast.LENGTH_SHORT).show();
                        ProgressDialogUtils.cancelProgressDialog();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created and registered on each start and unregistered in onStop, so
        // update broadcasts are handled only while the fragment is started.
        newReceive = new NewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hz.updata");
        getContext().registerReceiver(newReceive, filter);
        // Loads right away so the list is current even if broadcasts arrived while the fragment
        // was stopped.
        getNews();
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().unbindService(conn);
        // The null check and the reset below keep a second onStop from unregistering the same
        // receiver twice.
        if (newReceive != null) {
            getContext().unregisterReceiver(newReceive);
            newReceive = null;
        }
    }

    /**
     * Used for both bindService and unbindService. On connect it reloads mData but leaves the
     * empty-state views alone, unlike getNews.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (MyService.MyBinder) service;
            mData = (ArrayList<MsgInfo>) DBUtils.QueryAll(userId);
            myAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Re-reads the user's messages and swaps the views. An empty result shows noMsgLy and removes
     * the list from layout (GONE). Any other result does the reverse.
     */
    private void getNews() {
        mData = (ArrayList<MsgInfo>) DBUtils.QueryAll(userId);
        myAdapter.notifyDataSetChanged();
        if (mData.size() == 0) {
            noMsgLy.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            noMsgLy.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Ignores the intent's contents, so any matching broadcast triggers a full reload.
     */
    class NewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getNews();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layout_search:
                // Only a stored value above 20 opens the search screen. For example, 20 leads to
                // WaitActivity and 21 leads to SearchActivity. A missing value defaults to 0,
                // which goes to WaitActivity.
                int storeStatus = (int) SPUtils.get(getContext(), "storeStatus", 0);
                if (storeStatus > 20) {
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), WaitActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * getItem returns null and getItemId returns 0, so the click handlers work from the position
     * alone.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            // New row views get a holder stored in their tag. Recycled views reuse it and skip the
            // findViewById lookups.
            if (convertView == null) {
                viewholder = new Viewholder();
                convertView = mInflater.inflate(R.layout.list_item_news, null);
                viewholder.oderTime = (TextView) convertView.findViewById(R.id.tv_odertime);
                viewholder.tvBadge = (TextView) convertView.findViewById(R.id.tv_badge);
                viewholder.mImage = (ImageView) convertView.findViewById(R.id.avatar);
                viewholder.mTvName = (TextView) convertView.findViewById(R.id.tv_list_item_news_name);
                viewholder.mTvdetail = (TextView) convertView.findViewById(R.id.tv_list_item_news_details);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            if (mData.size() > 0) {
                MsgInfo msgInfo = mData.get(position);
                isNew = msgInfo.isNew();
                String time = msgInfo.getReceiveTime();
                viewholder.oderTime.setText(time);
                viewholder.mTvName.setText(msgInfo.getName());
                viewholder.mTvdetail.setText(msgInfo.getContent());
                // A fixed suffix is appended to the avatar URL before UILUtils loads it as a
                // circular image.
                UILUtils.displayCircleImage(msgInfo.getAvatarUrl() + "@100h_100w_0e", viewholder.mImage);
            }
            // Both branches set the badge visibility, because a recycled view would otherwise keep
            // the badge state of the row it last showed.
            if (isNew) {
                viewholder.tvBadge.setVisibility(View.VISIBLE);
                viewholder.tvBadge.setText("接单啦");
                viewholder.tvBadge.setTextColor(Color.parseColor("#ff2d4b"));
            } else {
                viewholder.tvBadge.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    class Viewholder {
        TextView tvBadge;
        TextView oderTime;
        ImageView mImage;
        TextView mTvName;
        TextView mTvdetail;
    }


}
