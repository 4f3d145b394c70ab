/*
 * Shows one category's products in a grid, fetched from the server as an AES-encrypted POST and
 * decrypted into a Commodity, with one extra add tile after the products. onStart reloads the list
 * each time the fragment starts. A broadcast receiver registered in onCreateView reloads the list
 * when "pdDelete" arrives and clears stored selections when "Delete" or "DeleteAll" arrives. In
 * choice mode each product row shows a checkbox whose state is read from and written to the local
 * store through DBUtils, and each toggle is announced with a "comboadd" or "remove" broadcast.
 * Outside choice mode, tapping a cell opens an add or detail screen, and which one depends on
 * whether categoryId is -2.
 */
package com.hz.velrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.commodity.model.Commodity;
import com.commodity.model.Datum;
import com.hz.DBUtils.DBUtils;
import com.hz.DBUtils.SPUtils;
import com.hz.utils.AESOperator;
import com.hz.utils.GoodsAnimUtil;
import com.xinbo.utils.GsonUtils;
import com.xinbo.utils.UILUtils;
import com.velrino.hz.ComProduct;
import com.velrino.hz.ComnboAddPdActivity;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * @description 商品管理界面
 */

public class DepotFragment extends Fragment {

    /**
     * Reads mDataFood directly, so calling notifyDataSetChanged after changing that list is enough
     * to redraw the grid.
     */
    private FoodAdapter mFoodAdapter;
    /**
     * Products of the current category followed by one null entry, appended after each successful
     * load. After a load the last index is the add tile and is never bound as a product.
     */
    private ArrayList<Datum> mDataFood = new ArrayList<Datum>();
    private ArrayList<ComProduct> mComproduct = new ArrayList<>();

    private ArrayList<Datum> mCombo=new ArrayList<Datum>();
    private MyReciver myReciver;
    private LayoutInflater mInflater;
    private HashMap<Integer, Datum> mCombMap=new HashMap<>();
    /**
     * Maps a position to its row checkbox and is overwritten on every bind, so it holds whichever
     * recycled checkbox last showed that position. getView reads it straight back as cb.
     */
    private HashMap<Integer, View> checkBoxes = new HashMap<>();
    private HashMap<Integer, Boolean> checkMap = new HashMap<>();

    private ImageView mImageCart;
    private GridView mGridView;

    private View layout;

    /**
     * Filled from the fragment arguments on the first onCreateView. categoryId selects what
     * getCommodity loads and which screen a tap opens, isChoice switches between checkbox mode and
     * tap-to-open mode, and pos is forwarded in every tap intent.
     */
    private int categoryId;
    private boolean isChoice;
    private boolean isCheck;
    private int pos;

    public DepotFragment() {

    }

    /**
     * The values passed here are kept in the fragment arguments, so a fragment that the system
     * recreates through the no-arg constructor gets them back; it finds the cart image in its
     * activity.
     */
    public DepotFragment(int categoryId, int pos, boolean isChoice, ImageView view) {
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putInt("pos", pos);
        args.putBoolean("isChoice", isChoice);
        setArguments(args);
        mImageCart=view;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in a field and returned again on later calls. Views are
        // therefore looked up, the adapter built and the receiver registered once per fragment
        // instance, and onDestroy unregisters that single receiver.
        if (layout == null) {
            categoryId = getArguments().getInt("categoryId");
            pos = getArguments().getInt("pos");
            isChoice = getArguments().getBoolean("isChoice");
            // A cart image handed to the constructor is used first. Otherwise, as after
            // recreation, it is looked up in the host activity, and it stays null if the activity
            // has no such view.
            if (mImageCart == null) {
                mImageCart = (ImageView) getActivity().findViewById(R.id.image_shop_detail_cart);
            }
            mInflater = inflater;
            // Inflated without attaching to the container, because the fragment manager attaches
            // the returned view itself.
            layout = inflater.inflate(R.layout.fragment_depot, container, false);
            initUI();
            initData();

            //广播接收者：刷新食品列表
            myReciver = new MyReciver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("pdDelete");
            filter.addAction("Delete");
            filter.addAction("DeleteAll");
            // Registered on the context rather than tied to the view, so it keeps receiving while
            // the fragment is stopped, up to onDestroy.
            getContext().registerReceiver(myReciver, filter);
        }


        return layout;
    }


    //加载某分类数据
    @Override
    public void onStart() {
        // Runs on every start, so returning from the add or detail screen reloads the category
        // from the server.
        super.onStart();
        getCommodity(categoryId);
    }

    private boolean isComnbo;

    boolean isDelete=false;
    private void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one registration in onCreateView, which is the only place the receiver is
        // created.
        getContext().unregisterReceiver(myReciver);
    }

    //接收广播，更新状态
    class MyReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int productId;
            switch (action) {
                case "pdDelete":
                    // A product was deleted elsewhere, so the whole category is fetched again.
                    getCommodity(categoryId);
                    break;

                case "Delete":
                    // Clears the stored check for one product, defaulting to id 0 when the extra
                    // is absent. It then resets the adapter, so every visible row is rebound and
                    // reads the new state from DBUtils.Query.
                    productId = intent.getIntExtra("productId", 0);
                    DBUtils.upDataItemCheck(productId, false);
                    mGridView.setAdapter(mFoodAdapter);
                    mFoodAdapter.notifyDataSetChanged();
                    break;

                case "DeleteAll":
                    // Clears every stored check; the adapter reset below redraws all checkboxes
                    // unchecked.
                    DBUtils.upDataCheck(false);
                    mGridView.setAdapter(mFoodAdapter);
                    mFoodAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void getCommodity(int id) {
        // Reads the saved token, falling back to the string token, and sends it with the category
        // id as JSON encrypted by AESOperator. The response is decrypted with the same instance
        // before Gson parsing.
        String mToken = (String) SPUtils.get(getContext(), "token", "token");

        Log.e("getCommodity", "categoryId:" + categoryId);
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("token", mToken);
        jsonObject.put("categoryId",id);

        String jsonString = jsonObject.toJSONString();
        Log.e("getCommodity", "jsonString:" + jsonString);

        String encrypt = AESOperator.getInstance().encrypt(jsonString);

        // The connection timeout is 5000 ms. A failure or timeout reaches onError, which only logs
        // and toasts, so the previous list stays on screen.
        OkHttpUtils.postString().
                url("https://api.merchant-service.example/api/product/findByCategoryId").
                content(encrypt).
                build().connTimeOut(5000).
                execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        String decrypt = AESOperator.getInstance().decrypt(response);

                        Commodity commodity = GsonUtils.parseJSON(decrypt, Commodity.class);

                        // A code of 1000 drops the stored token and opens VerificationActivity
                        // without touching the list.
                        if (commodity.getCode() == 1000) {

                            Toast.makeText(getContext(), commodity.getMsg(), Toast.LENGTH_SHORT).show();

                            SPUtils.remove(getContext(), "token");

                            Intent intent = new Intent(getContext(), VerificationActivity.class);
                            startActivity(intent);

                        } else {
                            // Any other code replaces the list with the returned products and
                            // appends the null add-tile marker. Example: three products give a
                            // size of 4, where indexes 0 to 2 are products and index 3 is the add
                            // tile.
                            List<Datum> datums = commodity.getData();
                            mDataFood.clear();
                            mDataFood.addAll(datums);
                            mDataFood.add(null);
                            Log.e("onResponse", "mDataFood.size():" + mDataFood.size());
                            mFoodAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("getCommodity.onError", "返回：错误");
                        Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initUI() {
        //商品界面
        mGridView = (GridView) layout.findViewById(R.id.gridView_depot_food);
        mFoodAdapter = new FoodAdapter();
        mGridView.setAdapter(mFoodAdapter);

        //item监听:跳转到商品详情页面
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps do nothing in choice mode, where rows are selected through their checkboxes
                // instead.
                if (!isChoice) {
                    // The last index holds the null add entry, so the index is compared before
                    // mDataFood.get, which would return null there.
                    int index = mDataFood.size() - 1;

                    Intent intent = new Intent();
                    intent.putExtra("pos", pos);

                    if (i == index) {
                        // For the add tile both branches send position 1. A categoryId of -2
                        // routes to ComnboAddPdActivity with the category id; any other value
                        // routes to PdDetailsActivity.
                        if (categoryId == -2) {
                            isComnbo = true;
                            intent.setClass(getContext(), ComnboAddPdActivity.class);
                            intent.putExtra("isComnbo", isComnbo);
                            intent.putExtra("categoryId", categoryId);
                            intent.putExtra("position", 1);
                        } else {
                            isComnbo = false;
                            intent.setClass(getContext(), PdDetailsActivity.class);
                            intent.putExtra("isComnbo", isComnbo);
                            intent.putExtra("position", 1);
                        }
                        startActivity(intent);
                        mFoodAdapter.notifyDataSetChanged();
                    } else {
                        // A product cell sends position 2 with its id. With categoryId -2 it goes
                        // to ComnboAddPdActivity, otherwise to PdDetailsActivity.
                        int productId = mDataFood.get(i).getId();
                        if (categoryId == -2) {
                            isComnbo = true;
                            intent.setClass(getContext(), ComnboAddPdActivity.class);
                            intent.putExtra("position", 2);  //我们去哪一个页面
                            intent.putExtra("isComnbo", isComnbo);
                            intent.putExtra("productId", productId);

                        } else {
                            intent.setClass(getContext(), PdDetailsActivity.class);
                            intent.putExtra("position", 2);  //我们去哪一个页面
                            intent.putExtra("productId", productId);
                        }
                        startActivity(intent);

                        mFoodAdapter.notifyDataSetChanged();

                    }
                }
            }
        });
    }

    //商品：适配器
    class FoodAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Counts the null add entry too, so the grid shows one more cell than there are
            // products.
            return mDataFood.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {

            // Row views are found once per inflated row and cached in its tag, so recycled rows
            // skip findViewById.
            final Viewholder holder;
            if (view == null) {
                holder = new Viewholder();
                view = mInflater.inflate(R.layout.list_item_food, null);
                holder.pdLayout = (RelativeLayout) view.findViewById(R.id.layout_pd);
                holder.mImageView = (ImageView) view.findViewById(R.id.image_gridview_food);
                holder.pdCheck = (CheckBox) view.findViewById(R.id.pd_check);
                holder.imgAdd = (ImageView) view.findViewById(R.id.img_add);

                holder.mTvName = (TextView) view.findViewById(R.id.tv_gridview_food_name);
                holder.tv1 = (TextView) view.findViewById(R.id.TextView01);
                holder.tv2 = (TextView) view.findViewById(R.id.TextView02);
                holder.mTvName = (TextView) view.findViewById(R.id.tv_gridview_food_name);
                holder.mTvPrice = (TextView) view.findViewById(R.id.tv_gridview_food_price);
                view.setTag(holder);
            } else {
                holder = (Viewholder) view.getTag();
            }

            checkBoxes.put(i, holder.pdCheck);


            if (mDataFood.size() > 0) {
                int index = mDataFood.size() - 1;
                final Datum pdf = mDataFood.get(i);
                // Rows before the last are products. pdf is null only at the last index, and the
                // else branch handles that row without touching pdf.
                if (i != index) {

                    // The checkbox appears only in choice mode, but its state is restored below in
                    // both modes.
                    if (isChoice) {
                        holder.pdCheck.setVisibility(View.VISIBLE);
                    } else {
                        holder.pdCheck.setVisibility(View.GONE);
                    }
                    final CheckBox cb = (CheckBox) checkBoxes.get(i);

                    // Reads all stored selections on every bind and applies the one whose
                    // productId matches this product; without one the box is unchecked. The
                    // recycled row's listener is detached before the stored state is restored.
                    cb.setOnCheckedChangeListener(null);
                    cb.setChecked(false);
                    List<ComProduct> query = DBUtils.Query();

                    for (int j = 0; j < query.size(); j++) {
                        ComProduct comProduct = query.get(j);

                        if (comProduct.getProductId()==pdf.getId()){
                            boolean check = comProduct.isCheck();
                            cb.setChecked(check);
                        }
                    }

                    // Every view gets an explicit visibility because a recycled row may last have
                    // shown the add tile.
                    holder.imgAdd.setVisibility(View.GONE);
                    holder.tv1.setVisibility(View.GONE);
                    holder.tv2.setVisibility(View.GONE);
                    holder.pdLayout.setVisibility(View.VISIBLE);
                    holder.mTvPrice.setVisibility(View.VISIBLE);
                    holder.mTvName.setVisibility(View.VISIBLE);

                    // The fee is in hundredths and is shown with two decimals. A fee of 1250
                    // becomes 12.50, and a fee of 5 becomes 0.05 because the pattern keeps one
                    // digit before the point.
                    double price = pdf.getFee() / 100.0;
                    DecimalFormat df = new DecimalFormat("##0.00");
                    String format = df.format(price);

                    holder.mTvPrice.setText("￥" + format);
                    holder.mTvName.setText(pdf.getName());

                    List<String> list = pdf.getImagesList();

                    // Only the first image is shown, with a fixed size suffix appended to its URL.
                    // With no images, the view keeps whatever a recycled row last displayed.
                    if (list.size() > 0) {
                        UILUtils.displayImageWithRounder(list.get(0) + "@200h_200w_0e", holder.mImageView, 10);
                    }


                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            mCombo.clear();
                            // Checking announces the product with a comboadd broadcast sent
                            // through the activity; unchecking sends remove with the same
                            // productId.
                            if (b) {

                                 // Plays the animation from this checkbox toward the cart image
                                 // passed to the constructor or found in the activity.
                                 GoodsAnimUtil.setAnim(getContext(), cb,mImageCart);

                                Intent intent = new Intent();
                                intent.setAction("comboadd");
                                intent.putExtra("productId", pdf.getId());
                                getActivity().sendBroadcast(intent);

                                GoodsAnimUtil.setOnEndAnimListener(new onEndAnim());
                                Log.e("选中", "size:" + mCombo.size() + "id" + pdf.getId());
                            } else {

                                Intent intent = new Intent();
                                intent.setAction("remove");
                                intent.putExtra("productId", pdf.getId());
                                getActivity().sendBroadcast(intent);

                                Log.e("取消", "size:" + mCombo.size() + "id:" + pdf.getId());
                            }

                            // Both outcomes persist the new state through DBUtils.comCllect. The
                            // query on the next bind reads this back, so the box stays correct
                            // after scrolling or an adapter reset.
                            ComProduct comProduct = new ComProduct(pdf.getId(),pdf.getName(),pdf.getFee(),1,b);

                            DBUtils.comCllect(comProduct);

                        }
                    });
                } else {
                    // This is the add tile. In choice mode its content is made INVISIBLE, which
                    // leaves an empty cell that still takes up space. Otherwise the add icon and
                    // its two labels replace the product views, which are made GONE.
                    if (isChoice) {
                        holder.imgAdd.setVisibility(View.GONE);
                        holder.tv1.setVisibility(View.GONE);
                        holder.tv2.setVisibility(View.GONE);
                        holder.pdLayout.setVisibility(View.INVISIBLE);
                        holder.mTvPrice.setVisibility(View.INVISIBLE);
                        holder.mTvName.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imgAdd.setVisibility(View.VISIBLE);
                        holder.tv1.setVisibility(View.VISIBLE);
                        holder.tv2.setVisibility(View.VISIBLE);
                        holder.pdLayout.setVisibility(View.GONE);
                        holder.mTvPrice.setVisibility(View.GONE);
                        holder.mTvName.setVisibility(View.GONE);
                    }
                }
            }

            return view;
        }
    }

    /**
     * Holds one grid row's views; each row's tag carries a single instance.
     */
    class Viewholder {
        ImageView mImageView;
        TextView mTvName;
        TextView mTvPrice;

        ImageView imgAdd;
        TextView tv1;
        TextView tv2;
        CheckBox pdCheck;
        RelativeLayout pdLayout;
    }

    //当动画结束监听器
    class onEndAnim implements GoodsAnimUtil.OnEndAnimListener {

        @Override
        public void onEndAnim() {
        }
    }
}
