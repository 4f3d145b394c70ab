/*
 * Shows the store's wallet transactions as a list that can be paged and filtered by channel.
 * Shared fields hold the query (channel, page, size, token) and the loaded rows in mData, which
 * detailAdapter renders. Three methods send the same encrypted query and differ only in how they
 * handle the answer: initData covers the first load, filter changes and reload; pullData covers
 * pull-down refresh; loadMore covers pull-up paging. Tapping a row asks the server for that
 * trade's order id and opens OderDetailActivity with it.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelGetOderId.GetOderId;
import com.hz.ModelMoneyDetail.Datum;
import com.hz.ModelMoneyDetail.MoneyDetail;
import com.hz.pulltorefresh.PullToRefreshLayout;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WalletDetailActivity extends Activity implements View.OnClickListener
{
	private String token;
	private PullToRefreshLayout ptrl;
	private int channel =0;  //要提交的通道   0,全部   1.支付宝   2. 微信
	private int page = 0; //获取的第几页  从0开始
	private int size =10; //每页获取记录数  默认10
	private TextView tvOder;
	private detailAdapter detailAdapter;
	/**
	 * Holds the rows of every page loaded so far, in arrival order; detailAdapter reads it
	 * directly and row taps index it by list position.
	 */
	private ArrayList<Datum> mData=new ArrayList<Datum>();
	/**
	 * Gets the id of a row each time getView binds it, so scrolling back over rows adds repeats;
	 * onRefresh clears it.
	 */
	private ArrayList<Integer> IdArray = new ArrayList<Integer>();
	private RelativeLayout noLy;
	private RelativeLayout failLy;
	/**
	 * Created anew on each tap of tvOder; the filter cases dismiss it, and they can only be
	 * reached from the popup's own views.
	 */
	private PopupWindow popupWindow;
	/**
	 * When true, initData's response empties mData before adding the new page. It starts false, so
	 * the first load appends to the empty list; filter choices set it true, pull-up sets it false
	 * and reload leaves it unchanged.
	 */
	private boolean ispull;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_detail);
		token = (String) SPUtils.get(this,"token", "");
		// Views and the adapter must exist before initData, because its callbacks touch failLy,
		// ptrl, noLy and detailAdapter.
		initId();
		initData();
	}
	
	//获取钱包详情网络请求
	private void initData()
	{
		//显示水球控件
		ProgressDialogUtils.setProgressDialog(this);
		
		JSONObject jo =new JSONObject();
		// Channel 0 is sent by leaving the key out: channel 1 gives channel, size 10, page 0 and
		// token, while channel 0 sends the same without channel.
		if (channel != 0)
		{
			jo.put("channel", channel);
		}
		jo.put("size", size);
		jo.put("page", page);
		jo.put("token", token);
		String jstr = jo.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(jstr);
		
		OkHttpUtils
		.postString()
		.url("https://api.merchant-portal.example/api/store/findStoreTradePage")
		.content(encrypt)
		.build()
		.connTimeOut(5000)
		.execute(new StringCallback()
		{
			
			// On failure the list is replaced by the failure layout, whose reload button calls
			// initData again with the same channel and page.
			@Override
			public void onError(Call call, Exception e, int id)
			{
				//加载失败界面
				failLy.setVisibility(View.VISIBLE);
				//隐藏刷新列表
				ptrl.setVisibility(View.GONE);
				//取消水球显示
		    	ProgressDialogUtils.cancelProgressDialog();
			}

			@Override
			public void onResponse(String response, int id)
			{
				// The list is cleared before the answer is parsed, so with ispull set even an
				// unusable answer leaves an empty list and shows the no-data layout.
				if (ispull)
				{	//如果是下拉刷新，先把集合清空
					mData.clear();
				}
				String decrypt = AESOperator.getInstance().decrypt(response);
				MoneyDetail moneyDetail = JSONObject.parseObject(decrypt, MoneyDetail.class);
				// A null parse result or a missing data list leaves mData as it was. The empty
				// check below then decides between the list and the no-data layout.
				if (moneyDetail != null && moneyDetail.getData() != null)
				{
					List<Datum> data = moneyDetail.getData();
					mData.addAll(data);
					//更新界面
					detailAdapter.notifyDataSetChanged();
				}
				
				if (mData.size()==0)
				{   //隐藏刷新列表
					ptrl.setVisibility(View.GONE);
					//代表没数据
					noLy.setVisibility(View.VISIBLE);
				}
				else
				{
					ptrl.setVisibility(View.VISIBLE);
					noLy.setVisibility(View.GONE);
				}
				//取消加载失败界面
				failLy.setVisibility(View.GONE);
				//取消水球显示
		    	ProgressDialogUtils.cancelProgressDialog();
			}
		});
	}
	
	private void initId()
	{
		failLy = (RelativeLayout) findViewById(R.id.layout_fail);
		Button reLoad=(Button) findViewById(R.id.btn_reload);
		tvOder = (TextView) findViewById(R.id.tv_oder);
		ImageView back = (ImageView) findViewById(R.id.img_back);
		noLy = (RelativeLayout) findViewById(R.id.layout_no);
		reLoad.setOnClickListener(this);
		tvOder.setOnClickListener(this);
		back.setOnClickListener(this);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ListView detailListview=(ListView) findViewById(R.id.content_view);
		detailAdapter = new detailAdapter();
		detailListview.setAdapter(detailAdapter);
		ptrl.setOnRefreshListener(refreshListener);
		detailListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position indexes mData, the same list whose size getCount reports; the trade id
				// is sent to the order id lookup.
				Integer tradeId = mData.get(position).getId();
				JSONObject jo =new JSONObject();
				jo.put("token", token);
				jo.put("id", tradeId);
				String jst = jo.toJSONString();
				String encrypt = AESOperator.getInstance().encrypt(jst);
				OkHttpUtils
				.postString()
				.url("https://api.merchant-portal.example/api/store/trade/getOrderId")
				.content(encrypt)
				.build()
				.connTimeOut(5000)
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						Toast.makeText(WalletDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id)
					{
						String decrypt = AESOperator.getInstance().decrypt(response);
						GetOderId getOderId = JSONObject.parseObject(decrypt,GetOderId.class);
						List<com.hz.ModelGetOderId.Datum> data = getOderId == null ? null : getOderId.getData();
						// An empty or missing result list opens nothing and shows no message.
						if (data != null && data.size()>0)
						{
							// The order id comes back as a string and must hold a decimal integer
							// for Integer.valueOf; it is passed on as the Integer extra oderId.
							String oId = data.get(0).getId();
							Integer odId = Integer.valueOf(oId);
							Intent intent =new Intent(WalletDetailActivity.this,OderDetailActivity.class);
							intent.putExtra("oderId", odId);
							startActivity(intent);
						}
					}
				});
			}
		});
	}
	
	
	@Override
	public void onClick(View v)
	{
		// One listener serves both the activity's own views and the popup's three filter entries.
		switch (v.getId())
		{
		case R.id.img_back:
		{
			finish();
		}
			break;
			
		case R.id.tv_oder:
		{
			//弹出popupwindow
			View popLayout = getLayoutInflater().inflate(R.layout.item_pop_out, null);
			TextView all =(TextView) popLayout.findViewById(R.id.tv_all);
			TextView aliPay=(TextView) popLayout.findViewById(R.id.tv_alipay);
			TextView weiPay=(TextView) popLayout.findViewById(R.id.tv_weipay);
			all.setOnClickListener(this);
			aliPay.setOnClickListener(this);
			weiPay.setOnClickListener(this);
			// The popup covers the whole window and takes focus, so touches go to it until it is
			// dismissed.
			popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setContentView(popLayout);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();//更新视图
			 // The popup drops below tvOder, shifted right by half of its layout-params width and
			 // down 30 px; a fixed width of 200 px shifts it 100 px, MATCH_PARENT (-1) gives 0 and
			 // WRAP_CONTENT (-2) gives -1.
			 ColorDrawable dw = new ColorDrawable(0x00000000); 
			//使点击返回键也会让popupWindow消失
			popupWindow.setBackgroundDrawable(dw);
			//控制popuwindow弹出位置
			popupWindow.showAsDropDown(tvOder, tvOder.getLayoutParams().width/2, 30);
		}	
			break;
			
		case R.id.tv_all:   //全部
		{
			// page and ispull are reset before initData so that the new channel's first page
			// replaces the old rows instead of being added after them.
			channel=0;
			page=0;
			ispull=true;
			initData();
			tvOder.setText("全部");
			popupWindow.dismiss();
		}
			break;
			
		case R.id.tv_alipay: //支付宝
		{
			channel=1;
			page=0;
			ispull=true;
			initData();
			tvOder.setText("支付宝");
			popupWindow.dismiss();
		}
			break;
			
		case R.id.tv_weipay:
		{  //微信
			channel=2;
			page=0;
			ispull=true;
			initData();
			tvOder.setText("微信");
			popupWindow.dismiss();
		}
			break;
			
		case R.id.btn_reload:  //重新加载
		{
			// Retries with the current channel, page and ispull left as they were.
			initData();
		}
			break;
		default:
			break;
		}
	}
	
	/**
     * 自定义的Adapter
     */
    class detailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; rows are read from mData by position instead, as the tap handler does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row inflates the layout and looks up its three TextViews; a recycled
            // convertView reuses the holder kept in its tag.
            if (convertView == null) {
            	//实例化 布局
                convertView = getLayoutInflater().inflate(R.layout.item_wallet_detail, null); 
                //创建 ViewHolder 包装对象
                holder = new ViewHolder();
                //获取 ViewHolder 里的控件，填充数据
                holder.channelName = (TextView) convertView.findViewById(R.id.tv_channelName);
                holder.income = (TextView) convertView.findViewById(R.id.tv_income);
                holder.createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
                //将 ViewHolder 对象 存入convertView 
                convertView.setTag(holder);
            } else {
            	  //取出 ViewHolder 对象
                holder = (ViewHolder) convertView.getTag();
            }
            Datum datum = mData.get(position);
            Integer id = datum.getId();
            IdArray.add(id);
            String channelName = datum.getChannelName();
            Integer income = datum.getIncome();
            Integer outgoings = datum.getOutgoings();
            String createTime = datum.getCreateTime();
            // Amounts arrive in cents: income 1234 becomes 12.34, and "##0.00" keeps two decimals
            // and at least one whole digit, so 5 cents shows as 0.05.
            double in=(double)income/100;
            double out=(double)outgoings/100;
           //格式转换器
			DecimalFormat df = new DecimalFormat("##0.00");
            //设置控件值，并显示
            if (income>0)
            {
				// Income is checked first, so a row with both amounts shows only the income; for
				// example, income 1234 shows the channel name with 进账 and "+ 12.34".
				holder.channelName.setText(channelName+"进账");
				String inMoney = df.format(in);
				holder.income.setText("+ "+inMoney);

			}
            else if (outgoings>0)
			{
				// Reached only when income is 0 or less; outgoings of 50 show as "- 0.50".
				holder.channelName.setText(channelName+"出账");
				String outMoney = df.format(out);
				holder.income.setText("- "+outMoney);
			}
			else
			{
				// With neither amount above zero, the row shows the bare channel name and 0.00.
				holder.channelName.setText(channelName);
				holder.income.setText(df.format(0));
			}
			holder.createTime.setText(createTime);
            return convertView;
        }
       
    }
    
    //包装对象
    class ViewHolder {
        TextView channelName,income,createTime;
    }
	
    PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener()
	{
		//下拉刷新
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
		{
			ispull=true;
			// page is reset before pullData sends it. pullData replaces mData itself, regardless
			// of ispull, when the answer carries a data list.
			page=0;
			IdArray.clear();
			pullData(pullToRefreshLayout);
		}

		//上拉加载
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
		{
			ispull=false;
			// page is raised before loadMore sends it: after page 0, the first pull-up asks for
			// page 1, and a failure lowers it back to 0.
			page=page+1;
			loadMore(pullToRefreshLayout);
		}
	};
	
	//下拉刷新
	private void pullData(final PullToRefreshLayout pullToRefreshLayout)
	{
		// Sends the same query as initData but leaves the failure layout, ptrl visibility and the
		// progress dialog alone; it ends the refresh with 1 on error and 0 on a response.
		JSONObject jo =new JSONObject();
		if (channel != 0)
		{
			jo.put("channel", channel);
		}
		jo.put("size", size);
		jo.put("page", page);
		jo.put("token", token);
		String jstr = jo.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(jstr);
		
		OkHttpUtils
		.postString()
		.url("https://api.merchant-portal.example/api/store/findStoreTradePage")
		.content(encrypt)
		.build()
		.connTimeOut(5000)
		.execute(new StringCallback()
		{
			
			@Override
			public void onError(Call call, Exception e, int id)
			{
				Toast.makeText(WalletDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
				pullToRefreshLayout.refreshFinish(1);
			}
			
			@Override
			public void onResponse(String response, int id)
			{
				String decrypt = AESOperator.getInstance().decrypt(response);
				MoneyDetail moneyDetail = JSONObject.parseObject(decrypt, MoneyDetail.class);
				// An answer without a data list keeps the rows already shown.
				if (moneyDetail != null && moneyDetail.getData() != null)
				{
					mData.clear();
					List<Datum> data = moneyDetail.getData();
					mData.addAll(data);
					//更新界面
					detailAdapter.notifyDataSetChanged();
				}
				if (mData.size()==0)
				{   //代表没数据
					noLy.setVisibility(View.VISIBLE);
				}
				else
				{
					noLy.setVisibility(View.GONE);
				}
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
	
	//上拉加载
	private void loadMore(final PullToRefreshLayout pullToRefreshLayout)
	{
		// Appends the answer without clearing, so a page repeating rows already shown lists them
		// twice; an empty page still ends with loadmoreFinish(0) and leaves page raised for the
		// next pull-up.
		JSONObject jo =new JSONObject();
		if (channel != 0)
		{
			jo.put("channel", channel);
		}
		jo.put("size", size);
		jo.put("page", page);
		jo.put("token", token);
		String jstr = jo.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(jstr);
		
		OkHttpUtils
		.postString()
		.url("https://api.merchant-portal.example/api/store/findStoreTradePage")
		.content(encrypt)
		.build()
		.connTimeOut(5000)
		.execute(new StringCallback()
		{
			
			@Override
			public void onError(Call call, Exception e, int id)
			{
				Toast.makeText(WalletDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
				// The failed page is asked for again by the next pull-up.
				page=page-1;
				pullToRefreshLayout.loadmoreFinish(1);
			}
			
			@Override
			public void onResponse(String response, int id)
			{
				String decrypt = AESOperator.getInstance().decrypt(response);
				MoneyDetail moneyDetail = JSONObject.parseObject(decrypt, MoneyDetail.class);
				if (moneyDetail != null && moneyDetail.getData() != null)
				{
					List<Datum> data = moneyDetail.getData();
					mData.addAll(data);
					//更新界面
					detailAdapter.notifyDataSetChanged();
				}
				// Only noLy is switched here; ptrl stays visible whatever the answer holds.
				if (mData.size()==0)
				{   //代表没数据
					noLy.setVisibility(View.VISIBLE);
				}
				else
				{
					noLy.setVisibility(View.GONE);
				}
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		
	}
	
}
