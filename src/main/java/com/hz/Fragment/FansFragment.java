/*
 * Fragment that shows two fixed lists of buyer statistics: recent purchase counts and a
 * top-products ranking. onCreateView inflates the layout once, then calls initUI and initData.
 * initUI finds each included block's ListView4ScrollView, adds its header and footer rows, and
 * attaches an adapter. initData fills the four string lists that those adapters read. Both
 * adapters reuse one row layout and the shared Viewholder. Each adapter takes its row count from
 * one list and reads the paired list at the same index.
 */
package com.hz.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinbo.widget.ListView4ScrollView;
import com.velrino.hz.R;

import java.util.ArrayList;

/**
 * 粉丝
 */
public class FansFragment extends Fragment {

    private ListView4ScrollView mListViewZuiJin;
    private View fans_rank;
    private ListView4ScrollView mListViewRank;
    /**
     * inflater and mInflater are set from the same onCreateView argument. initUI uses the first
     * and the adapters use the second, so both must be set before initUI runs.
     */
    private LayoutInflater inflater;
    private LayoutInflater mInflater;
    private View layout;

    public FansFragment() {
    }

    private ArrayList<String> mDataZuijin = new ArrayList<>();
    private ArrayList<String> mDataRank = new ArrayList<>();
    private ArrayList<String> mDataLeft = new ArrayList<>();
    private ArrayList<String> mDataRight = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflate the layout for this fragment
        if (layout == null) {
            mInflater = inflater;
            layout = inflater.inflate(R.layout.fragment_fans, container, false);
            initUI();
            // initUI attaches the adapters before the lists are filled; the lists get their rows
            // before this view is returned and first drawn.
            initData();
        }
        return layout;
    }

    /**
     * The lists are paired by index: mDataZuijin with mDataRank (five each) and mDataLeft with
     * mDataRight (four each). Each adapter counts one list and reads the other at the same
     * position, so each pair must keep the same length.
     */
    private void initData() {
        mDataZuijin.add("今日购买人数");
        mDataZuijin.add("三天内购买人数");
        mDataZuijin.add("五天内购买人数");
        mDataZuijin.add("七天内买人数");
        mDataZuijin.add("30天内购买人数");

        mDataRank.add("100人");
        mDataRank.add("288人");
        mDataRank.add("288人");
        mDataRank.add("288人");
        mDataRank.add("2121人");

        mDataLeft.add("台湾珍珠芭乐");
        mDataLeft.add("红心火龙果");
        mDataLeft.add("芒果");
        mDataLeft.add("香蕉");

        mDataRight.add("26735元");
        mDataRight.add("9678元");
        mDataRight.add("6890元");
        mDataRight.add("2634元");
    }

    private void initUI() {
        View fans_recent = layout.findViewById(R.id.include_fans_zuijin);
        mListViewZuiJin = (ListView4ScrollView)fans_recent.findViewById(R.id.listView_fans_rank);
        // Header and footer rows are inflated with no parent, so their root layout params from XML
        // are not applied.
        View recent_head = inflater.inflate(R.layout.list_item_fans_head, null);
        View recent_foot = inflater.inflate(R.layout.list_item_fans_foot, null);
        // Headers and footers are added before setAdapter, which older ListView versions require.
        // Passing false makes those rows unselectable.
        mListViewZuiJin.addHeaderView(recent_head, null, false);
        mListViewZuiJin.addFooterView(recent_foot, null, false);
        ZuiJInAdapter mZuiJInAdapter = new ZuiJInAdapter();
        mListViewZuiJin.setAdapter(mZuiJInAdapter);

        fans_rank = layout.findViewById(R.id.include_fans_rank);
        mListViewRank = (ListView4ScrollView) fans_rank.findViewById(R.id.listView_fans_rank);
        View rank_head = inflater.inflate(R.layout.list_item_fansrank_head,null);
        mListViewRank.addHeaderView(rank_head,null,false);
        RankAdapter mRankAdapter = new RankAdapter();
        mListViewRank.setAdapter(mRankAdapter);
    }


    /**
     * Medal drawables for the first three ranking rows, indexed by list position 0 to 2.
     */
    private int[] imgId = new int[]{R.drawable.fans_one,R.drawable.fans_two,R.drawable.fans_three};

    //粉丝排行榜
    class RankAdapter extends  BaseAdapter{

        @Override
        public int getCount() {
            // The row count comes from mDataLeft; getView also reads mDataRight at the same
            // position, so mDataRight needs at least as many entries.
            return mDataLeft.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; rows are built only in getView from the
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rankView = null;
            Viewholder mHolder = null;
            // A new row is inflated only when there is no recycled view. Its child views are
            // cached in a Viewholder tag so that later reuse skips findViewById.
            if (convertView == null){
                mHolder = new Viewholder();
                rankView = mInflater.inflate(R.layout.list_item_fans_zuijin, null);
                mHolder.mImage = (ImageView) rankView.findViewById(R.id.image_list_fans);
                mHolder.mTvTitle = (TextView) rankView.findViewById(R.id.tv_list_fans_title);
                mHolder.mTvSudTitle = (TextView) rankView.findViewById(R.id.tv_lsit_fans_sudtitle);
                rankView.setTag(mHolder);
            }else {
                rankView = convertView;
                mHolder = (Viewholder) rankView.getTag();
            }

            // Only positions 0, 1 and 2 set an image from imgId. Other positions leave the
            // ImageView as the layout or the reused row has it.
            switch (position){
                case 0:
                    mHolder.mImage.setImageResource(imgId[0]);
                    break;
                case 1:
                    mHolder.mImage.setImageResource(imgId[1]);
                    break;
                case 2:
                    mHolder.mImage.setImageResource(imgId[2]);
                    break;
            }

            String string = mDataRight.get(position);
            String s = mDataLeft.get(position);
            mHolder.mTvTitle.setText(s);
            mHolder.mTvSudTitle.setText(string);
            return rankView;
        }
        }

    //最近
    class ZuiJInAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mDataZuijin.size();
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
            View zuijinView = null;
            Viewholder mHolder = null;
            if (convertView == null){
                mHolder = new Viewholder();
                zuijinView= mInflater.inflate(R.layout.list_item_fans_zuijin, null);
                mHolder.mImage = (ImageView) zuijinView.findViewById(R.id.image_list_fans);
                mHolder.mTvTitle = (TextView) zuijinView.findViewById(R.id.tv_list_fans_title);
                mHolder.mTvSudTitle = (TextView) zuijinView.findViewById(R.id.tv_lsit_fans_sudtitle);
                zuijinView.setTag(mHolder);
            }else {
                zuijinView = convertView;
                mHolder = (Viewholder) zuijinView.getTag();
            }
            // Recent rows share the ranking row layout, so the medal image is hidden here.
            mHolder.mImage.setVisibility(View.GONE);
            String s = mDataZuijin.get(position);
            String string = mDataRank.get(position);
            mHolder.mTvTitle.setText(s);
            mHolder.mTvSudTitle.setText(string);
            return zuijinView;
        }
    }

    /**
     * Holder for one row's image and two text views. Both adapters use it because they inflate the
     * same row layout.
     */
    class Viewholder{
        ImageView mImage;
        TextView mTvTitle;
        TextView mTvSudTitle;
    }
}
