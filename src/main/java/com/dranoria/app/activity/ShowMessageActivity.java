/*
 * Opens the screen that matches the "type" extra of the launching intent. Most types add a detail
 * fragment into R.id.usercontent on the back stack, and a few start another activity instead. Each
 * detail fragment gets a back callback that finishes this activity and starts HomeMainActivity
 * when AppManager.isExistActivity() returns true. A fragment that extends BackHandledFragment can
 * register through setSelectedFragment, and onBackPressed then hands the back key to that fragment
 * rather than to the default handling.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;

public class ShowMessageActivity extends FragmentActivity  implements BackHandledInterface{
	private FragmentManager fmgr;
	private BackHandledFragment mBackHandledFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		fmgr=getSupportFragmentManager();
		// The layout must be set before init runs, so that the R.id.usercontent container exists
		// when the fragment transactions commit.
		setContentView(R.layout.show_msg_content);
		init();
	}

	private void init() {
		Bundle data = getIntent().getExtras();
		// The intent must carry extras with a non-null "type", because a switch on a null String
		// throws NullPointerException.
		String type=data.getString("type");
		// When the type matches no case, nothing is added and only the bare layout shows.
		switch (type){
			case "notice":{
				EnInfoDetailsShowFragment enInfoFragment=new EnInfoDetailsShowFragment(new EnInfoDetailsShowFragment.OnInfoDetailBackNotify() {
					@Override
					public void onBack() {
						// The activity is told to finish first, and the home screen is started
						// afterwards from the same callback; whether home opens depends only on
						// isExistActivity().
						ShowMessageActivity.this.finish();
						boolean isExist= AppManager.getAppManager().isExistActivity();
						if (isExist) {
							Intent homeIntent=new Intent(ShowMessageActivity.this,HomeMainActivity.class);
							startActivity(homeIntent);

						}
					}
				});
				// The "from" = "show" marker goes into the same Bundle that becomes the fragment's
				// arguments, so the fragment receives it together with every original extra.
				data.putString("from","show");
				enInfoFragment.setArguments(data);
				// Using add with addToBackStack(null) leaves the empty container underneath, so
				// popping the stack returns to it rather than to an older fragment.
				fmgr.beginTransaction().add(R.id.usercontent,enInfoFragment).addToBackStack(null).commit();
				break;
			}
			case "grab":{
				MyRobMessageShowFragment msg=new MyRobMessageShowFragment(new MyRobMessageShowFragment.OnBackNotify() {
					@Override
					public void onBack() {
						ShowMessageActivity.this.finish();
						boolean isExist= AppManager.getAppManager().isExistActivity();
						if (isExist) {
							Intent homeIntent=new Intent(ShowMessageActivity.this,HomeMainActivity.class);
							startActivity(homeIntent);
						}
					}
				});
				data.putString("from","show");
				data.putString("orderno",data.getString("orderno"));
				msg.setArguments(data);
				fmgr.beginTransaction().add(R.id.usercontent,msg).addToBackStack(null).commit();
				break;
			}
			case "announce":{//系统公告
				AnnounceDetailFragment announceDetailFragment=new AnnounceDetailFragment(new AnnounceDetailFragment.OnAnnounceDetailBack() {
					@Override
					public void onBack() {
						ShowMessageActivity.this.finish();
						boolean isExist= AppManager.getAppManager().isExistActivity();
						if (isExist) {
							Intent homeIntent=new Intent(ShowMessageActivity.this,HomeMainActivity.class);
							startActivity(homeIntent);

						}
					}
				});
				data.putString("linkurl",data.getString("linkurl"));
				data.putString("from","show");
				announceDetailFragment.setArguments(data);
				fmgr.beginTransaction().add(R.id.usercontent,announceDetailFragment).addToBackStack(null).commit();
				break;
			}
			case "mall":{//商城订单
				// This case starts MyShopOrderActivity with type "2" and, unlike the two notice_*
				// shop cases, does not finish this activity, so it stays beneath.
				Intent intents = new Intent(this,MyShopOrderActivity.class );
				intents.putExtra("type", "2");
				startActivity(intents);
				break;
			}
			case "message":{//聊天信息
                LetterFragment myLetter=new LetterFragment(new LetterFragment.OnLetterListBack() {
                    @Override
                    public void onBack() {
                        ShowMessageActivity.this.finish();
                        boolean isExist= AppManager.getAppManager().isExistActivity();
                        if (isExist) {
                            Intent homeIntent=new Intent(ShowMessageActivity.this,HomeMainActivity.class);
                            startActivity(homeIntent);
                        }
                    }
                });
                // The arguments are set before "from" is put, but they are the same Bundle object,
                // so the fragment still sees "from" = "show".
                myLetter.setArguments(data);
				data.putString("from","show");
                fmgr.beginTransaction().add(R.id.usercontent,myLetter).addToBackStack(null).commit();

				break;
			}
			case "order":{
				// The "order" case opens PersonalCenterMainActivity and passes none of the extras
				// on.
				Intent intent = new Intent(this,PersonalCenterMainActivity.class);
				startActivity(intent);
				break;
			}
			case "autolife":{
				// This fragment gets no back callback, so a back press relies on
				// setSelectedFragment or on the default back-stack pop.
				OwnerMessageDetailFragment detail=new OwnerMessageDetailFragment();
				detail.setArguments(data);
				fmgr.beginTransaction().add(R.id.usercontent,detail).addToBackStack(null).commit();
				break;
			}
			case "notice_help":{
				Log.e("test","打开指定type的activity==== "+type);
				StoresHelpFragment storesHelpFragment=new StoresHelpFragment(new StoresHelpFragment.OnStoresHelpBack() {
					@Override
					public void onBack() {
						ShowMessageActivity.this.finish();
						boolean isExist= AppManager.getAppManager().isExistActivity();
						if (isExist) {
							Intent homeIntent=new Intent(ShowMessageActivity.this,HomeMainActivity.class);
							startActivity(homeIntent);
						}
					}
				});
				data.putString("link_url",data.getString("link_url"));
				data.putString("from","show");
				storesHelpFragment.setArguments(data);
				fmgr.beginTransaction().add(R.id.usercontent,storesHelpFragment).addToBackStack(null).commit();
				break;
			}
			case "notice_xunpay_order":{//寻付订单
				Log.e("test","打开指定type的activity==== "+type);
				NewMyXunFragment myXunFragment=new NewMyXunFragment(new NewMyXunFragment.OnXunFuBack() {
					@Override
					public void onBack() {
						ShowMessageActivity.this.finish();
						boolean isExist= AppManager.getAppManager().isExistActivity();
						if (isExist) {
							Intent homeIntent=new Intent(ShowMessageActivity.this,HomeMainActivity.class);
							startActivity(homeIntent);
						}
					}
				});
				data.putString("order_no",data.getString("order_no"));
				data.putString("from","show");
				myXunFragment.setArguments(data);
				Log.e("test","xunpay_data== "+data.toString());
				fmgr.beginTransaction().add(R.id.usercontent,myXunFragment).addToBackStack(null).commit();
				break;
			}
			case "notice_mall_order":{//商城订单

				// The notice_mall_order and notice_order_complaint cases both open
				// NewShopDetailActivity with "id" and then finish this activity at once. The first
				// also passes "tags" and the second passes "status".
				Intent goods_intent=new Intent(this,NewShopDetailActivity.class);
				goods_intent.putExtra("id",data.getString("id"));
				Log.e("test","获取到的id==== "+data.getString("id"));
				goods_intent.putExtra("tags",data.getString("tags"));
				startActivity(goods_intent);
				finish();
				break;
			}
			case "notice_order_complaint":{//商城订单投诉

				Intent goods_complaint=new Intent(this,NewShopDetailActivity.class);
				goods_complaint.putExtra("id",data.getString("id"));
				Log.e("test","获取到的id==== "+data.getString("id"));
				goods_complaint.putExtra("status",data.getString("status"));
				Log.e("test","投诉的状态 "+data.getString("status"));
				startActivity(goods_complaint);
				finish();
				break;
			}
		}
	}

	/** * 选择新的Fragment */
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Only the latest fragment to call this is kept, and onBackPressed forwards to that one.
		this.mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// A registered fragment takes every back press and its boolean result is ignored. Without
		// one, the default back pops the fragment stack and finishes the activity once the stack
		// is empty.
		if(mBackHandledFragment != null){
			mBackHandledFragment.onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
}
