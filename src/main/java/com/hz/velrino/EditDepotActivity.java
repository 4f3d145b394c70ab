/*
 * Lists product categories loaded from the server and lets the user add, rename or delete them.
 * getDepotData sends the saved token as AES-encrypted JSON, then either shows the decrypted list
 * with its count or swaps in a fail layout with a reload button. onStart calls it on every start,
 * so returning from NewActivity refreshes the list. Deleting goes through a confirmation dialog to
 * setDel, which reloads the list afterwards. The adapter records each bound row's category id in
 * pdId for the delete and edit buttons, and categories flagged fixed show neither button.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.category.model.Category;
import com.category.model.Datum;
import com.category.model.Delete;
import com.hz.DBUtils.SPUtils;
import com.hz.utils.AESOperator;
import com.hz.utils.CustomDialog;
import com.hz.view.ProgressDialogUtils;
import com.xinbo.utils.GsonUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * @description 商品分类编辑
 */
public class EditDepotActivity extends Activity implements View.OnClickListener {


    private EditDepotAdapter mEditDepotAdapter;
    /**
     * Read directly by EditDepotAdapter and replaced wholesale on each successful load.
     */
    private ArrayList<Datum> mDataDepot=new ArrayList<Datum>();

    private TextView depotCount;

    /**
     * failLy and depotLy are shown alternately: the fail layout after an error, the list layout
     * after a code of 0.
     */
    private RelativeLayout failLy;
    private LinearLayout depotLy;
    private ListView mListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_depot);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //加载分类数据
            getDepotData();
    }

    private void getDepotData() {
        // The dialog is dismissed whatever the outcome.
        ProgressDialogUtils.setProgressDialog(this);
        // The token comes from SPUtils, falling back to the string token, and is the only field of
        // the request.
        String mToken = (String) SPUtils.get(EditDepotActivity.this, "token", "token");

        JSONObject jsonObject=new JSONObject();
        jsonObject.put("token",mToken);

        String jsonString =  jsonObject.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);

        OkHttpUtils.postString().
                url("https://api.merchant-service.example/api/product/category/findAll").
                content(encrypt).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {

                        String decrypt = AESOperator.getInstance().decrypt(s);
                        Category category = GsonUtils.parseJSON(decrypt, Category.class);

                        // A code of 1000 removes the stored token, opens VerificationActivity and
                        // finishes this activity, so the list is not shown.
                        if (category.getCode()==1000){
                            Toast.makeText(EditDepotActivity.this,category.getMsg(),Toast.LENGTH_SHORT).show();

                            SPUtils.remove(EditDepotActivity.this,"token");
                            ProgressDialogUtils.cancelProgressDialog();

                            Intent intent=new Intent(EditDepotActivity.this,VerificationActivity.class);
                            startActivity(intent);
                            finish();
                        }else if (category.getCode()!=0){
                            // Any other failure shows its message and the fail layout, whose
                            // reload button calls getDepotData again.
                            Toast.makeText(EditDepotActivity.this,category.getMsg(),Toast.LENGTH_SHORT).show();
                            failLy.setVisibility(View.VISIBLE);
                            depotLy.setVisibility(View.GONE);
                            ProgressDialogUtils.cancelProgressDialog();
                        }else {
                            // Code 0 replaces the list and sets the count label, then shows the
                            // list layout. Example: three categories give the label 分类数量：3.
                            List<Datum> datums = category.getData();
                            mDataDepot.clear();
                            mDataDepot.addAll(datums);
                            mEditDepotAdapter.notifyDataSetChanged();

                            depotCount.setText("分类数量："+mDataDepot.size());
                            failLy.setVisibility(View.GONE);
                            depotLy.setVisibility(View.VISIBLE);

                            ProgressDialogUtils.cancelProgressDialog();
                        }
                }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A network failure shows the fail layout without a toast; the reload
                        // button retries.
                        failLy.setVisibility(View.VISIBLE);
                        depotLy.setVisibility(View.GONE);
                        ProgressDialogUtils.cancelProgressDialog();
                    }
                });
    }

    private void initUI() {
        failLy = (RelativeLayout) findViewById(R.id.layout_fail);
        depotLy = (LinearLayout) findViewById(R.id.layout_depot);
        Button reLoad = (Button) findViewById(R.id.btn_reload);
        // The reload button, the new-category label and the back image all use this activity as
        // their click listener, dispatched by view id in onClick.
        reLoad.setOnClickListener(this);
        TextView tvEdit = (TextView) findViewById(R.id.tv_editdepot_newdepot);
        mListView = (ListView) findViewById(R.id.listView_editdepot);
        mEditDepotAdapter = new EditDepotAdapter();
        mListView.setAdapter(mEditDepotAdapter);
        //新建分类
        tvEdit.setOnClickListener(this);
        //返回按钮
        ImageView back = (ImageView) findViewById(R.id.image_deitdepot_back);
        back.setOnClickListener(this);

        //分类总数量
        depotCount = (TextView) findViewById(R.id.tv_count);
    }
    //删除食品分类
    private void setDel(int id){
        // Sends the category id and token, encrypted the same way as in getDepotData.
        String mToken = (String) SPUtils.get(EditDepotActivity.this, "token", "token");

        JSONObject jsonObject=new JSONObject();
        jsonObject.put("id",id);
        jsonObject.put("token",mToken);

        String jsonString=jsonObject.toJSONString();

        String encrypt = AESOperator.getInstance().encrypt(jsonString);

        OkHttpUtils.postString().
                url("https://api.merchant-service.example/api/product/category/del").
                content(encrypt).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onResponse(String s, int i) {
                        String decrypt = AESOperator.getInstance().decrypt(s);
                        Delete delete=GsonUtils.parseJSON(decrypt,Delete.class);
                        // Every decoded response reloads the list and shows the server message,
                        // whatever its code.
                        getDepotData();
                        Toast.makeText(EditDepotActivity.this,delete.getMsg(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On a network failure the list is left unchanged.
                        Toast.makeText(EditDepotActivity.this,"网络环境差，请检查一下网络",Toast.LENGTH_SHORT).show();
                    }
                });
    }


    class EditDepotAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mDataDepot.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are cached in the tag so recycled rows skip findViewById.
            ViewHolder holder;
            if (convertView==null){
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.item_list_editdepot,null);

                holder.mTvName= (TextView) convertView.findViewById(R.id.tv_editdepot_itemlist_name);
                holder.mImageDele= (ImageView) convertView.findViewById(R.id.image_editdepot_itemlist_dele);
                holder.mImageEdit= (ImageView) convertView.findViewById(R.id.image_editdepot_itemlist_edit);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }

            if (mDataDepot.size()>0 ){
                final Datum depot = mDataDepot.get(position);

                // Both icons are set in each branch because recycled rows carry the previous row's
                // visibility.
                if (depot.getFixed() ) {
                    holder.mImageDele.setVisibility(View.GONE);
                    holder.mImageEdit.setVisibility(View.GONE);

                }  else {
                    holder.mImageDele.setVisibility(View.VISIBLE);
                    holder.mImageEdit.setVisibility(View.VISIBLE);

                }

                holder.mTvName.setText(depot.getName());

                Integer id = depot.getId();
                // Records this row's category id so the click handlers, which capture only the
                // position, can look it up. The entry is refreshed each time the row is bound.
                pdId.put(position, id);
            }

            holder.mImageDele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Opens the confirmation dialog for the stored id, then drops the entry and resets
                // the adapter, which rebinds the rows and refills pdId for the visible ones. The
                // id is passed by value, so dropping the entry does not change the pending dialog.
                setDeleteDepot(pdId.get(position));
                pdId.remove(position);
                mListView.setAdapter(mEditDepotAdapter);
                }
            });

            holder.mImageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Renaming opens NewActivity with type 修改, the current name and the stored id.
                    // onStart reloads the list when this activity returns.
                    final Datum depot = mDataDepot.get(position);

                    String name =depot.getName();

                    Intent intent=new Intent(EditDepotActivity.this,NewActivity.class);
                    intent.putExtra("type","修改");
                    intent.putExtra("pdName",name);
                    intent.putExtra("id",pdId.get(position));

                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Only the positive button calls setDel; both buttons dismiss the dialog.
         */
        protected void setDeleteDepot(final int id) {
            LayoutInflater inflater=getLayoutInflater();
            View layout =inflater.inflate(R.layout.dialog_layout, null);
            CustomDialog.Builder builder = new CustomDialog.Builder(EditDepotActivity.this);
            builder.setTitle("温馨提醒 ：");

            builder.setMessage("确定要删除此分类吗？\n将删除此分类内所有商品！");
            //设置正面按钮
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    setDel(id);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create(layout).show();
        }

    }
    /**
     * Maps a position to its category id; getView writes it and the row buttons read it.
     */
    HashMap<Integer,Integer> pdId = new HashMap<>();
    class ViewHolder{
        private TextView mTvName;
        private ImageView mImageDele;
        private ImageView mImageEdit;

    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity, the new-category label opens NewActivity with type 新建 and no
        // id, and reload retries getDepotData.
        switch (v.getId()){
            case R.id.image_deitdepot_back:
                finish();
                break;

            case R.id.tv_editdepot_newdepot:
                Intent intent=new Intent(EditDepotActivity.this,NewActivity.class);
                intent.putExtra("type","新建");
                startActivity(intent);
                break;
            case R.id.btn_reload:
                getDepotData();
                break;
            default:
                break;
        }
    }

}
