/*
 * Lets the user enter an offer price and a message, then sends both as a GET request to the grab
 * endpoint together with module and item ids taken from the fragment arguments. onCreate stores
 * the context and fragment manager, and onCreateView inflates the layout and routes clicks to
 * onClick. Pressing submit checks the network, shows a spinner and sends the request. A response
 * code of "00" replaces the content area with ShowHomeRobSuccessDialogFragment; any other code
 * shows the server message. The on-screen back control and the system back key both use the "from"
 * argument to pick the next screen, and the same arguments bundle is handed on to it.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeEnOfferPriceFragment extends BackHandledFragment implements
		View.OnClickListener {
	private View back;
	/**
	 * officePrice supplies the "price" query parameter and enMessage supplies "message".
	 */
	private EditText enMessage,officePrice;
	private Button submitRob;
     // 上下文
    private Context mContext;
    private FragmentManager fmgr;
    /**
     * Created lazily by showHttpLoading and reused after that; both request callbacks dismiss it
     * if it is showing.
     */
    private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity is kept as the context for toasts, the input method service, access
		// token lookup and the progress dialog.
		mContext = getActivity();
		fmgr = getFragmentManager();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_en_offer_price,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		officePrice=(EditText)view.findViewById(R.id.offerPrice);
		enMessage=(EditText)view.findViewById(R.id.robMessage);
		submitRob = (Button) view.findViewById(R.id.submitRob);
		submitRob.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
			//点击时隐藏键盘
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
		switch (v.getId()) {
		case R.id.backlayout: {
				// This follows the same routing as onBackPressed. "DemandInfoDetailsFragment" or
				// "ServiceInfoDetailsFragment" in "from" swaps that fragment into usercontent with
				// this fragment's own arguments. Any other value, or no arguments at all, starts
				// HomeMainActivity instead.
				Bundle data=getArguments();
				if(data!=null){
					String from = data.getString("from");
	       			if(from.equals("DemandInfoDetailsFragment")){
	       				DemandInfoDetailsFragment demandInfoDetailsFragment=new DemandInfoDetailsFragment();
	       				//设置从不同的地方跳转过来不同的Fragment
		       			demandInfoDetailsFragment.setArguments(getArguments());
		   				fmgr.beginTransaction()
		 				.replace(R.id.usercontent, demandInfoDetailsFragment)
		 				.commit();
		   				
	       			}else if(from.equals("ServiceInfoDetailsFragment")){
	       				ServiceInfoDetailsFragment serviceInfoDetailsFragment=new ServiceInfoDetailsFragment();
	       				//设置从不同的地方跳转过来不同的Fragment
		       			serviceInfoDetailsFragment.setArguments(getArguments());
		   				fmgr.beginTransaction()
		 				.replace(R.id.usercontent, serviceInfoDetailsFragment)
		 				.commit();
	       			}else{
	       				Intent intent = new Intent(getActivity(),
	       						HomeMainActivity.class);
						startActivity(intent);
	       			}
				}else{
					Intent intent = new Intent(getActivity(),
							HomeMainActivity.class);
					startActivity(intent);
				}
			break;
		}
		case R.id.submitRob:
			this.submitRob();
			break;
		default:
			break;				
		}
	}
	private void submitRob(){
    	// With no network only a toast is shown, and no dialog appears and no request is made.
    	if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			// 显示toast
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null)
				toast.show();
		} else {
        	// 处理网络
			this.showHttpLoading();
			RequestParams requestParams = new RequestParams();
			// The stored access token goes with the request as a header, not as a query parameter.
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			//构造数据
			AppUtils.getUserInfo(mContext);
			// The fragment must have been given arguments holding moduleid and itemid. All four
			// values are query string parameters, so the typed message and price travel in the URL
			// of the GET.
			String moduleid=getArguments().getString("moduleid");
			
			requestParams.addQueryStringParameter("module_id",moduleid);
			requestParams.addQueryStringParameter("item_id",getArguments().getString("itemid"));
			requestParams.addQueryStringParameter("message",enMessage.getText().toString());
			requestParams.addQueryStringParameter("price",officePrice.getText().toString());
			// HttpUtils
			HttpUtils httpUtils = new HttpUtils();
			// The timeout is 50000 milliseconds, which is 50 seconds.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.app-backend.example/api/mod/grab",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String errorMessage) {
							// The spinner is closed before the failure toast, so it never stays
							// over the error.
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							// 显示toast
							Toast toast = Toast.makeText(mContext, "请求服务器失败", Toast.LENGTH_SHORT);
							if (toast != null)
								toast.show();
							return;
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							try {
								// The body must be JSON with both "code" and "message". If either
								// is missing, a JSONException is caught below, and the user sees
								// only the already dismissed spinner.
								JSONObject json = new JSONObject(response.result);
								String state= json.getString("code");
								String message = json.getString("message");
								// The code passes through AppUtils.interceptedStr before the
								// comparison, and only "00" counts as success. For example, a code
								// of "01" shows the server's message text as a toast.
								if("00".equals(AppUtils.interceptedStr(state))){
									ShowHomeRobSuccessDialogFragment showHomeRobSuccessDialogFragment=
											new ShowHomeRobSuccessDialogFragment();
						   			//设置参数
						   			Bundle data=HomeEnOfferPriceFragment.this.getArguments();
				           			// A null arguments bundle is replaced with an empty one, so
				           			// the success fragment always receives a bundle.
				           			if(data==null){
				           				data=new Bundle();
				           			}
				           			showHomeRobSuccessDialogFragment.setArguments(data);
									fmgr.beginTransaction()
					 				.replace(R.id.usercontent, showHomeRobSuccessDialogFragment)
					 				.commit();
									return;
								}else{
									//显示toast
									Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
									if (toast != null)
										toast.show();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
        }   
    }
	//正在请求等待框
    public void showHttpLoading(){
    	// The dialog is built once with a spinner style, and later calls only show it again.
    	if(dialog == null){
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
    }
	@Override
	public boolean onBackPressed() {
		// This repeats the routing in onClick for the system back key and passes the same
		// arguments to the detail fragment it returns to.
		Bundle data=getArguments();
		if(data!=null){
			String from = data.getString("from");
   			if(from.equals("DemandInfoDetailsFragment")){
   				DemandInfoDetailsFragment demandInfoDetailsFragment=new DemandInfoDetailsFragment();
   				//设置从不同的地方跳转过来不同的Fragment
       			demandInfoDetailsFragment.setArguments(getArguments());
   				fmgr.beginTransaction()
 				.replace(R.id.usercontent, demandInfoDetailsFragment)
 				.commit();
   				
   			}else if(from.equals("ServiceInfoDetailsFragment")){
   				ServiceInfoDetailsFragment serviceInfoDetailsFragment=new ServiceInfoDetailsFragment();
   				//设置从不同的地方跳转过来不同的Fragment
       			serviceInfoDetailsFragment.setArguments(getArguments());
   				fmgr.beginTransaction()
 				.replace(R.id.usercontent, serviceInfoDetailsFragment)
 				.commit();
   			}else{
   				Intent intent = new Intent(getActivity(),
   						HomeMainActivity.class);
					startActivity(intent);
   			}			
		}else{
			Intent intent = new Intent(getActivity(),
					HomeMainActivity.class);
			startActivity(intent);
		}
		// False is returned on every path, whichever navigation ran.
		return false;
	}
}
