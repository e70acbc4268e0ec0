/*
 * Runs the same two-tab registration flow as a fragment inside usercontent. It uses the child
 * fragment manager for the tab forms and the parent manager for moving between screens. onCreate
 * caches the context, both managers and the PushAgent before onCreateView builds the tabs. Back
 * replaces this fragment with a LoginFragment that carries this fragment's arguments, and a
 * successful registration is routed by the "from" argument.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dranoria.app.R;
import com.dranoria.app.entity.UserInfoView;
import com.umeng.message.PushAgent;

@SuppressLint("NewApi")
public class RegisterFragment extends BackHandledFragment implements
		View.OnClickListener, PersonRegisterFragment.OnPersonRegister, EnRegisterFragment.OnEnRegister
{
	/**
	 * fmgr replaces this fragment in usercontent, and chfmgr holds the tab forms nested inside
	 * this fragment's own layout.
	 */
	private FragmentManager fmgr, chfmgr;
	private Context mContext;
	private RelativeLayout back;
	private LinearLayout menu01, menu02;
	private ImageView personLine, enLine;
	private PersonRegisterFragment personRegister;
	private EnRegisterFragment enRegister;
	private ProgressDialog dialog;
	private PushAgent mPushAgent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		// The child manager is needed because registerFormLayout lives inside this fragment's
		// view, not the activity's layout.
		chfmgr = getChildFragmentManager();
		fmgr = getFragmentManager();
		mPushAgent = PushAgent.getInstance(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_register, container, false);

		initViews(rootView);
		return rootView;
	}

	/**
	 * 初始化视图
	 */
	private void initViews(View view)
	{
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		menu01 = (LinearLayout) view.findViewById(R.id.menu01);
		menu02 = (LinearLayout) view.findViewById(R.id.menu02);
		personLine = (ImageView) view.findViewById(R.id.personLine);
		enLine = (ImageView) view.findViewById(R.id.enLine);
		menu01.setOnClickListener(this);
		menu02.setOnClickListener(this);
		setTabSelection(0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backlayout:
			// The keyboard is hidden before the screen changes, so it does not stay open over the
			// login screen.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null)
			{
				InputMethodManager inputmanger = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			LoginFragment loginFragment = new LoginFragment();
			// The arguments are passed on so the login screen still has the "from" key after
			// returning.
			loginFragment.setArguments(this.getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, loginFragment)
					.commit();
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
	 * This matches the activity version, but its transaction runs on the child manager.
	 */
	private void setTabSelection(int index)
	{
		clearSelection();
		FragmentTransaction chtransaction = chfmgr.beginTransaction();
		hideFragments(chtransaction);
		switch (index)
		{
		case 0:
			personLine.setBackgroundColor(Color.parseColor("#cc0000"));
			if (personRegister == null) {
				// The form is given this fragment, which implements OnPersonRegister.
				personRegister = new PersonRegisterFragment(this);
				chtransaction.add(R.id.registerFormLayout, personRegister);
			} else {
				chtransaction.attach(personRegister);
			}
			break;
		case 1:
			enLine.setBackgroundColor(Color.parseColor("#cc0000"));
			if (enRegister == null) {
				enRegister = new EnRegisterFragment(this);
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
	 * 注册成功，按来源返回对应页面
	 */
	private void onRegisterSuccessforEn()
	{
		// Without arguments nothing happens. Example: from "home_from" opens NewHomeFragment, and
		// a value matching no case leaves the registration screen showing.
		Bundle b = getArguments();
		if (b != null)
		{
			String from = b.getString("from");
			switch (from)
			{
			case "personCenter_from":
				fmgr.beginTransaction()
						.replace(R.id.usercontent,
								new PersonalCenterFragment())
						.commit();
				break;
			case "home_from":
				fmgr.beginTransaction().replace(R.id.usercontent, new NewHomeFragment())
						.commit();
				break;
			case "publish_from":
				fmgr.beginTransaction()
						.replace(R.id.usercontent,
								new MyOnlyModuleListFragment()).commit();
				break;
			case "order_from":
				fmgr.beginTransaction()
						.replace(R.id.usercontent,
								new MyOrderListPagerFragment()).commit();
				break;
			}
		}
	}

	/**
	 * 注册成功，显示红包赠送页面
	 */
	private void onRegisterSuccess(String redpackage_amount)
	{
		// This fragment's own bundle, or a new one if there is none, gets the amount and becomes
		// the popup's arguments, so the popup also sees any original keys such as "from".
		Bundle b = getArguments();
		if (b == null)
		{
			b = new Bundle();
		}
		b.putString("present_redpackage_amount", redpackage_amount);
		RegisterPresentPopFragment present = new RegisterPresentPopFragment();
		present.setArguments(b);
		fmgr.beginTransaction().replace(R.id.usercontent, present).commit();

	}


	public void showLoading()
	{
		if (dialog == null)
		{
			// mContext is set in onCreate, and the dialog is created once and then reused.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Loading");
		}
		dialog.show();
	}

	public void hideInputKeyboard()
	{
		View view = this.getActivity().getWindow().peekDecorView();
		if (view != null)
		{
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onBackPressed() {
		// The same navigation as the backlayout click, except the keyboard is not hidden first.
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setArguments(this.getArguments());
		fmgr.beginTransaction().replace(R.id.usercontent, loginFragment)
				.commit();
		return true;
	}

}
