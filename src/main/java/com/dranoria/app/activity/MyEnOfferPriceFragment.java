/*
 * Sends an offer price and a message for one item to the server, then either opens a success
 * dialog fragment or shows the server's message. The item is named by the moduleid and itemid
 * strings in this fragment's arguments, and those arguments are handed on to the success fragment
 * and to MyInfoDetailsFragment when going back. onCreate caches the context and fragment manager
 * before onCreateView wires the back control and the submit button. onClick hides the soft
 * keyboard before it dispatches.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * 我要出价
 */
public class MyEnOfferPriceFragment extends BackHandledFragment implements View.OnClickListener {

	
	private View back;
	private EditText officePrice;//报价
	private EditText enMessage;//留言
	private Button submitRob;
	
	private ProgressDialog dialog;
	private FragmentManager frgm;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because the click handler and the HTTP callbacks use it later.
		mContext = getActivity();
		frgm = getFragmentManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_en_offer_price, container, false);
		initViews(rootView);
		return rootView;
	}
	
	private void initViews(View view){
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		officePrice = (EditText) view.findViewById(R.id.offerPrice);
		enMessage = (EditText) view.findViewById(R.id.robMessage);
		submitRob = (Button) view.findViewById(R.id.submitRob);
		submitRob.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// peekDecorView can return null before the window has a decor view, so the keyboard is
		// hidden only when there is one.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		switch(v.getId()){
		case R.id.backlayout:
			MyInfoDetailsFragment myInfoDetailsFragment = new MyInfoDetailsFragment();
			// Passing the same arguments back makes the detail screen reopen on the same item.
			myInfoDetailsFragment.setArguments(getArguments());
			frgm.beginTransaction().replace(R.id.usercontent, myInfoDetailsFragment).commit();
			break;
		case R.id.submitRob:
			submitRob();
			break;
		}
	}
	
	private void submitRob(){
		if(Utils.getNetState(mContext) == Constants.NO_NETWORK){
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if(toast != null)
				toast.show();
		}else{
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			AppUtils.getUserInfo(mContext);
			// The arguments must hold moduleid and itemid; with no arguments set, getArguments
			// returns null and this line throws.
			String moduleid = getArguments().getString("moduleid");
			requestParams.addQueryStringParameter("module_id", moduleid);
			requestParams.addQueryStringParameter("item_id", getArguments().getString("itemid"));
			// The message and the price go in the query string of a GET request, exactly as typed.
			requestParams.addQueryStringParameter("message", enMessage.getText().toString());
			requestParams.addQueryStringParameter("price", officePrice.getText().toString());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.appserver.example/api/mod/grab", requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					Toast toast = Toast.makeText(mContext, "请求服务器失败", Toast.LENGTH_SHORT);
					if(toast != null)
						toast.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					String state;
					try {
						JSONObject json = new JSONObject(response.result);
						state = json.getString("code");
						String message = json.getString("message");
						// The code is passed through AppUtils.interceptedStr before the compare,
						// and only a result of "00" counts as success.
						state = AppUtils.interceptedStr(state);
						if("00".equals(state)){
							ShowMyRobSuccessDialogFragment fragment = new ShowMyRobSuccessDialogFragment();
							fragment.setArguments(getArguments());
							// The callback can arrive after the fragment has been detached, so the
							// replace runs only while it is still added; commitAllowingStateLoss
							// lets it go through even after the state has been saved.
							if (isAdded()) {
								getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commitAllowingStateLoss();
							}
						}else{
							Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
							if(toast != null)
								toast.show();
						}
					} catch (JSONException e) {
						// On a parse error the dialog is already gone and the user sees no
						// message.
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public void showHttpLoading(){
		 if(dialog == null){
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		 }
		 dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		MyInfoDetailsFragment myInfoDetailsFragment = new MyInfoDetailsFragment();
		myInfoDetailsFragment.setArguments(getArguments());
		frgm.beginTransaction().replace(R.id.usercontent, myInfoDetailsFragment).commit();
		// Returns false after it has already replaced this fragment.
		return false;
	}
	
	
}
