/*
 * Receives the WeChat payment result delivered to this activity, asks the app's server for the
 * real trade state of the stored order number, and shows a success or failure panel. onCreate and
 * onNewIntent both pass the incoming intent to the WeChat API object, which reports back through
 * onResp. For payment-type results, onResp calls requestInfo on every error code except -2, which
 * closes the screen. requestInfo posts the saved out_trade_no with the access token, and its async
 * callback fills in the panels. The origin tag kept on the MyApp application object chooses both
 * the result wording and where the finish button navigates.
 */
package com.dranoria.app.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.activity.LuckyIndianaActivity;
import com.dranoria.app.activity.NewOrderActivity;
import com.dranoria.app.activity.PersonalCenterMainActivity;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that api.handleIntent can dispatch WeChat requests and
 * responses to onReq and onResp.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate; onNewIntent calls it and relies on it already existing.
	 */
	private IWXAPI api;
	
	private TextView finishCancel,finishPay;//结束
	
	private MyApp app;
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	private LinearLayout weixinLayout;//微信支付成功
	
	private TextView payText,payPrice;
	
	private LinearLayout weixinCancelLayout,queryLayout;//微信取消支付
	
	private TextView payCancelText;
	
	/**
	 * tag1 is a snapshot of app.getTag() taken in onResp, and the HTTP callback reads that
	 * snapshot rather than the live value.
	 */
	private String tag,tag1;//返回标识
	
	private TextView queryAgain;//再次查询
	/**
	 * Assigned only by showHttpLoading, which creates it on first use.
	 */
	private ProgressDialog dialog;//弹窗
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加Activity
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.pay_result);
		//初始化控件
		app = (MyApp) getApplication();
		weixinLayout = (LinearLayout) findViewById(R.id.weixinSuccessLayout);
		payText = (TextView) findViewById(R.id.payText);
		weixinCancelLayout = (LinearLayout) findViewById(R.id.weixinCancelLayout);
		payCancelText = (TextView) findViewById(R.id.payCancelText);
		queryLayout = (LinearLayout) findViewById(R.id.queryLayout);
		// Both result panels start hidden, so the screen stays empty until the server query
		// answers.
		weixinCancelLayout.setVisibility(View.INVISIBLE);
		weixinLayout.setVisibility(View.INVISIBLE);
		queryLayout.setVisibility(View.GONE);
		payPrice = (TextView) findViewById(R.id.payPrice);
		finishPay = (TextView) findViewById(R.id.finishPay);
		finishCancel = (TextView) findViewById(R.id.finishCancel);
		finishCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
			}
		});
		finishPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断从哪里的到
				Log.e("testtag", app.getTag());
				// The tag is read again at tap time. Any tag not matched here, including the
				// top-up tags, just closes the screen.
				if("duobao_pay".equals(app.getTag())){
					Intent intent = new Intent(WXPayEntryActivity.this,LuckyIndianaActivity.class);
					startActivity(intent);
					WXPayEntryActivity.this.finish();
				}else if("shengji".equals(app.getTag())||"xufei".equals(app.getTag())){
					Intent intent = new Intent(WXPayEntryActivity.this,PersonalCenterMainActivity.class);
					startActivity(intent);
					WXPayEntryActivity.this.finish();
				}else if("shop".equals(app.getTag())){
					Intent intent = new Intent(WXPayEntryActivity.this,NewOrderActivity.class);
					startActivity(intent);
					WXPayEntryActivity.this.finish();
				}else{
					WXPayEntryActivity.this.finish();
				}
				
			}
		});
		// Runs after app is assigned, since onResp reads app.getTag() when the SDK dispatches the
		// response.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID"); 
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent when this instance is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	

	/**
	 * Incoming WeChat requests are ignored; only responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
		
		
	}
	
	
	
	@Override
	public void onResp(BaseResp resp) {
		tag1 = app.getTag();
		Log.d("test", " weixin  "+resp.errCode);
		System.out.println("resp错误信息"+resp.checkArgs());
		//5为微信支付的回调类型
		if(resp.getType()==5){
			switch (resp.errCode) {
			// Codes 0, -4 and any unlisted code all trigger a server query instead of trusting the
			// client-side result.
			case 0:
				//发起http请求查询支付
				requestInfo();
				break;
			case -2:
				//用户取消，直接关闭
				finish();
				break;
			case -4:
				//发起http请求查询支付
				requestInfo();
				break;
			default:
				//发起http请求查询支付
				requestInfo();
				break;
			}
		}
		 
	}
	//查询订单信息
	private void requestInfo() {
		//没网不处理,toast提示
		if(Utils.getNetState(WXPayEntryActivity.this)==0){
			Toast toast = Toast.makeText(WXPayEntryActivity.this, "没有网络连接", Toast.LENGTH_SHORT);
			if(toast!=null){
				toast.show();
			}
			return;
		}
		
		//从preference取out_trade_no
		String outTradeNo = AppUtils.getSharedPreferences(WXPayEntryActivity.this, "sp_payinfo", "out_trade_no");
		
		// Without a saved order number there is nothing to query, so only the error toast shows
		// and the panels stay hidden.
		if(TextUtils.isEmpty(outTradeNo)){
			Toast toast = Toast.makeText(WXPayEntryActivity.this, "支付发生错误，请联系客服", Toast.LENGTH_SHORT);
			if(toast!=null){
				toast.show();
			}
			
			return;
		}
		
		//向服务器请求
		System.out.println("发起请求：");
		
		//判断网络状态
		if(Utils.getNetState(getApplicationContext())==0){
			Toast toast = Toast.makeText(WXPayEntryActivity.this, "没有网络连接", Toast.LENGTH_SHORT);
			if(toast!=null){
				toast.show();
			}
			return;
		}
		RequestParams params = new RequestParams();
		//获取token
		String token = AppUtils.getAccessToken(this);
		// The access token goes in a header, while the order number is sent as a form body field.
		params.addHeader("X-ACCESS-TOKEN",token);
		params.addBodyParameter("out_trade_no", outTradeNo);
		HttpUtils httpUtils = new HttpUtils();
		//设置超时时间
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/weixin", params, new RequestCallBack<String>() {
			//失败
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("http失败---------" + msg);
				// Network failure shows a dialog whose button closes the activity.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(WXPayEntryActivity.this);
				alertDialog.setTitle("温馨提示").setMessage("由于网络原因，查询支付结果失败").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//结束支付
							WXPayEntryActivity.this.finish();
							return;
						}
				});
				
				alertDialog.show();
				return;
			}
			//成功
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = (String) arg0.result;
				//测试
				System.out.println("结果---" + result);
				Log.e("结果---" , result);
				//处理返回的result
				try {
					// A non-JSON body, or a missing code, message, data, trade_state or total_fee,
					// throws JSONException, which the catch below turns into a support toast.
					JSONObject jsonObj = new JSONObject(result);
					//状态码
					String code = jsonObj.getString("code");
					//返回消息
					String message = jsonObj.getString("message");
					// The code is passed through AppUtils.interceptedStr before it is compared
					// with "00".
					code = AppUtils.interceptedStr(code);
					if("00".equals(code)){
						JSONObject jsonObj1 = jsonObj.getJSONObject("data");
						//查询订单状态,支付成功显示支付成功界面,否则显示未成功界面
						if(jsonObj1.getString("trade_state").equals("SUCCESS")){
							//提示用户支付成功
							
							//从返回信息中获取到所需要的数据用作展示
							int total = jsonObj.getJSONObject("data").getInt("total_fee");
							// total_fee is in the smallest currency unit. For example, 1999
							// becomes 19.99 and is shown as "￥19.99". Dividing by 100.0 keeps the
							// fraction that integer division would drop.
							double payMoney = total/100.0;
							payPrice.setText(String.format("￥%.2f", payMoney));//显示价格
							weixinLayout.setVisibility(View.VISIBLE);
							//判断从什么地方跳转过来
							if("xunfu".equals(tag1)||"shop".equals(tag1)||"duobao_pay".equals(tag1)){
								payText.setText("恭喜您订单支付成功，支付金额为：");
							}else if("chongzhi".equals(tag1)||"duobao_charge".equals(tag1)){
								payText.setText("恭喜您充值成功，充值金额为：");
							}else if("xufei".equals(tag1)){
								payText.setText("恭喜您会员续费成功，续费金额为：");
							}else{
								payText.setText("恭喜您升级缴费成功，缴费金额为：");
							}
							weixinCancelLayout.setVisibility(View.GONE);
							Toast.makeText(WXPayEntryActivity.this, message, Toast.LENGTH_SHORT).show();
							
						}else {
							// Any trade_state other than SUCCESS shows the failure panel, worded
							// with the same tag mapping as success.
							weixinLayout.setVisibility(View.GONE);
							weixinCancelLayout.setVisibility(View.VISIBLE);
							//判断从什么地方跳转过来
							if("xunfu".equals(tag1)||"shop".equals(tag1)||"duobao_pay".equals(tag1)){
								payCancelText.setText("您未支付成功！");
							}else if("chongzhi".equals(tag1)||"duobao_charge".equals(tag1)){
								payCancelText.setText("您未充值成功！");
							}else if("xufei".equals(tag1)){
								payCancelText.setText("您未续费成功！");
							}else{
								payCancelText.setText("您未升级缴费成功！");
							}
						}
							
					}else{
						// A server code other than "00" only toasts the server message, and both
						// panels remain hidden.
						Toast.makeText(WXPayEntryActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(WXPayEntryActivity.this, "查询支付结果有误，请联系客服", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;
				}
				
			}
			
		});
		
	}
	
	/**
	 * 显示Loading
	 */
	public void showHttpLoading(){
		//创建loadDialog
		if(dialog==null){
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
}
