/*
 * Hosts registration as an activity with two tabs, person and company, each a form fragment
 * created on first use and placed in registerFormLayout. A tab click recolors both underline
 * views, detaches both forms and then adds or re-attaches the chosen one. Either form reports
 * success through its callback interface, and both paths open PersonalCenterMainActivity and
 * finish this activity. setTag, AddTagTask, showLoading and hideInputKeyboard add push tags for a
 * user through the PushAgent obtained in onCreate, and dialog is shared by showLoading and the
 * task.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.umeng.message.tag.TagManager;

@SuppressLint("NewApi")
public class RegisterActivity extends FragmentActivity implements
		View.OnClickListener, PersonRegisterFragment.OnPersonRegister, EnRegisterFragment.OnEnRegister
{
	private RelativeLayout back;
	private LinearLayout menu01, menu02;
	private ImageView personLine, enLine;
	private PersonRegisterFragment personRegister;
	private EnRegisterFragment enRegister;
	private ProgressDialog dialog;
	private PushAgent mPushAgent ;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity is registered with AppManager before its content is set.
		AppManager.getAppManager().addActivity(this); 						    // 添加Activity
		// The push agent is fetched before the views, so it is ready for tag work.
		mPushAgent = PushAgent.getInstance(this);				
		setContentView(R.layout.fragment_register);
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		back = (RelativeLayout) findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		menu01 = (LinearLayout) findViewById(R.id.menu01);
		menu02 = (LinearLayout) findViewById(R.id.menu02);
		personLine = (ImageView) findViewById(R.id.personLine);
		enLine = (ImageView) findViewById(R.id.enLine);
		menu01.setOnClickListener(this);
		menu02.setOnClickListener(this);
		// The screen opens on the person tab.
		setTabSelection(0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backlayout:
			this.finish();
			break;
		case R.id.menu01:
			setTabSelection(0);
			break;

		case R.id.menu02:
			setTabSelection(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Index 0 shows the person form and 1 the company form. Any other value only resets both
	 * underlines and detaches both forms, leaving the form area empty.
	 */
	private void setTabSelection(int index)
	{
		clearSelection();
		FragmentTransaction chtransaction = getSupportFragmentManager()
				.beginTransaction();
		// Detaching both first leaves exactly one form attached after commit. Detach keeps the
		// fragment instance, so re-attaching shows the same form object again instead of a new
		// one.
		hideFragments(chtransaction);
		switch (index)
		{
		case 0:
			personLine.setBackgroundColor(Color.parseColor("#0999E2"));
			if (personRegister == null) {
				// The new form is given this activity, which implements OnPersonRegister.
				personRegister = new PersonRegisterFragment(RegisterActivity.this);
				chtransaction.add(R.id.registerFormLayout, personRegister);
			} else {
				chtransaction.attach(personRegister);
			}
			break;
		case 1:
			enLine.setBackgroundColor(Color.parseColor("#0999E2"));
			if (enRegister == null) {
				enRegister = new EnRegisterFragment(RegisterActivity.this);
				chtransaction.add(R.id.registerFormLayout, enRegister);
			} else {
				chtransaction.attach(enRegister);
			}
			break;
		}
		chtransaction.commit();
	}

	private void clearSelection()
	{
		personLine.setBackgroundColor(Color.parseColor("#f1f1f1"));
		enLine.setBackgroundColor(Color.parseColor("#f1f1f1"));

	}

	private void hideFragments(FragmentTransaction transaction)
	{
		if (personRegister != null)
		{
			transaction.detach(personRegister);
		}
		if (enRegister != null)
		{
			transaction.detach(enRegister);
		}
	}

	@Override
	public void onPersonRegisterSuccess() {
		onRegisterSuccessforEn();
	}

	@Override
	public void onEnRegisterSuccess(UserInfoView userInfo) {
		onRegisterSuccessforEn();		
	}

	/**
	 * 注册成功，跳转到个人中心
	 */
	private void onRegisterSuccessforEn()
	{
		Intent intent = new Intent(this, PersonalCenterMainActivity.class);
		this.startActivity(intent);
		// Finishing removes the registration screen, so back from the personal center does not
		// return to the form.
		this.finish();
	}

	//为用户打标签
	private void setTag(UserInfoView user)
	{
		// A null user adds no tags.
		if(user != null){
			try {		//注册tag
				// Tags are sent only when PushAgent reports it is registered, otherwise a toast is
				// shown. The keyboard is hidden in both cases.
				if(!mPushAgent.isRegistered()) {
					Toast toast = Toast.makeText(this, "抱歉，还未注册", Toast.LENGTH_SHORT);
					if (toast != null) {
						toast.show();
					}
				} else {
					showLoading();
					new AddTagTask("userid-"+user.getUser_id()).execute();
				}
				hideInputKeyboard();		
			} catch (k.e e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// A second tag is added only for company users whose city_id is not "0". Its value
			// comes from the city_id saved under "sp_city" in shared preferences, not from the
			// user object. Example: user id 42 gives the first tag "userid-42".
			if (user.getIs_company().equals("Y") && !user.getCity_id().equals("0")) {
				try {		//注册tag
					if (!mPushAgent.isRegistered()) {
						Toast toast = Toast.makeText(this, "抱歉，还未注册", Toast.LENGTH_SHORT);
						if (toast != null) {
							toast.show();
						}
					} else {
						showLoading();
						// This calls showLoading on the same shared dialog again, so whichever
						// task finishes first dismisses it.
						new AddTagTask("group-company-"+AppUtils.getSharedPreferences(this, "sp_city", "city_id")).execute();
					}
					hideInputKeyboard();		
				} catch (k.e e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		}
		
		
	}
	
	/**
	 * Adds push tags on a background thread and dismisses the loading dialog when done.
	 */
	class AddTagTask extends AsyncTask<Void, Void, String> {
		String tags[];
		String tagString;
	    
	    public AddTagTask(String tag) {
	    	this.tagString = tag;
	    	// The string is split on commas. Example: "a,b" becomes two tags, and a string with no
	    	// comma becomes one tag.
	    	this.tags = tagString.split(",");
	    }
	    
	    @Override
	    protected String doInBackground(Void... params) {
	        String s = "";
			try {
				// The add call runs off the main thread. Any exception turns the result into
				// "Fail", and onPostExecute ignores the result apart from closing the dialog.
				TagManager.Result result = mPushAgent.getTagManager().add(tags);
		        s = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				s = "Fail";
			} 
	        
	        return s;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	        if (dialog != null && dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    }
	}
	
	public void showLoading()
	{
		// The dialog is built once with a fixed message, and later calls just show it again.
		if (dialog == null)
		{
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading");
		}
		dialog.show();
	}
	
	public void hideInputKeyboard()
	{
		// peekDecorView returns null if the window has no decor yet, and then nothing is done.
		View view = this.getWindow().peekDecorView();
		if (view != null)
		{
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
