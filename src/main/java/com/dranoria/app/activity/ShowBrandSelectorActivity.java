/*
 * Shows a brand picker for a shop. It fetches brands over HTTP, sorts them by their letter field
 * and indexes the first row of each letter so a side letter bar can jump the list. Tapping a brand
 * opens ShowBrandCategoryActivity. The back bar and the back key both open
 * CarCompanyStoreToActivity. Either way this screen finishes, and the incoming extras are
 * forwarded with selected keys overwritten. The activity must be started with extras, because
 * onCreate reads userid, name, cat_id and model_id from them. mList, the adapter, alphaIndexer and
 * the letter listener all share the same sorted list.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.BrandSelectorAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.BrandInfoNew;
import com.dranoria.app.utils.StringUtils;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.LetterListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺的品牌选择器
 */
public class ShowBrandSelectorActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;
    private List<BrandInfoNew> mList;
    private ListView lv_brand;
    private BrandSelectorAdapter bsAdapter;
    private LetterListView mLetterListView; //自定义的右侧边栏listview
    /**
     * Rebuilt by initIndexListData after each sort. It stays null until the first good reply, and
     * the letter listener checks for that.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Has one slot per row, filled only at rows where a new initial starts; the other slots stay
     * null.
     */
    private String[] sections;// 存放存在的汉语拼音首字母
    private Context mContext;
    private Bundle bundle;
    private String userid, kind_name, cat_id, model_id;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.fragment_info_brand_selector);
        bundle = getIntent().getExtras();
        userid = bundle.getString("userid");
        kind_name = bundle.getString("name");
        cat_id = bundle.getString("cat_id");
        model_id = bundle.getString("model_id");
        Log.e("catID===", cat_id);
        initViews();
    }

    private void initViews() {
        back = (RelativeLayout) findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        lv_brand = (ListView) findViewById(R.id.lv_brand);
        mLetterListView = (LetterListView) findViewById(R.id.my_list_view);
        // The reply comes back later through the callback, by which time mList and bsAdapter below
        // have been assigned.
        requestBrandList();// 请求品牌
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mList = new ArrayList<>();
        bsAdapter = new BrandSelectorAdapter(this, mList);
        lv_brand.setAdapter(bsAdapter);
        lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the sorted mList, which the adapter shares, so the tapped row
                // and the item read here match.
                String ac_title = mList.get(position).getAc_title();
                String thumb = mList.get(position).getThumb();
                String ac_id = mList.get(position).getAc_id();

                Intent intent = new Intent(ShowBrandSelectorActivity.this, ShowBrandCategoryActivity.class);
                Bundle mBundlge = new Bundle();
                // The new Bundle is replaced at once by the incoming extras. Every original extra,
                // including model_id, travels on, with the brand fields added and cat_id, name and
                // userid put back with their stored values.
                mBundlge = getIntent().getExtras();

                mBundlge.putString("ac_id", ac_id);
                mBundlge.putString("ac_title", ac_title);
                mBundlge.putString("thumb", thumb);
                mBundlge.putString("cat_id", cat_id);
                mBundlge.putString("name", kind_name);
                mBundlge.putString("userid", userid);
                intent.putExtras(mBundlge);
                startActivity(intent);
                // Finishing removes the picker from the back stack, so the category screen does
                // not return here with the back key.
                finish();
            }
        });
    }

    // 请求品牌
    private void requestBrandList() {
        // With no network only a Toast is shown. The list stays empty, and the letter bar then
        // shows its loading message.
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast mToast = Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT);
            if (mToast != null) {
                mToast.show();
            }
        } else {
            showHttpLoading();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50 * 1000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/special", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed request only closes the spinner; no message is shown.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    pullJSON(responseInfo.result);
                }
            });
        }
    }

    private void pullJSON(String jsonStr) {
        try {
            Log.e("品牌brand",jsonStr);

            JSONObject json = new JSONObject(jsonStr);
            // getString throws if "code" or "message" is missing; the catch then ends parsing
            // before anything is added.
            String code = AppUtils.interceptedStr(json.getString("code"));
            String message = json.getString("message");
            if ("00".equals(code)) {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    BrandInfoNew info = new BrandInfoNew();
                    // All four fields are read with getString. If item i lacks one, items 0 to i-1
                    // stay in mList, but the sort, the index and the refresh below are skipped.
                    info.setAc_id(obj.getString("ac_id"));
                    info.setAc_title(obj.getString("ac_title"));
                    info.setLetter(obj.getString("letter"));
                    info.setThumb(obj.getString("thumb"));
                    mList.add(info);
                }
                // Sorts case-insensitively by letter, so "b" and "B" compare equal.
                // Collections.sort is stable, so brands with equal letters keep their server
                // order. The sort must come before initIndexListData, which assumes rows with the
                // same initial are grouped together.
                Collections.sort(mList, new Comparator<BrandInfoNew>() {
                    @Override
                    public int compare(BrandInfoNew brandInfoNew, BrandInfoNew t1) {
                        return brandInfoNew.getLetter().compareToIgnoreCase(t1.getLetter());
                    }
                });
                initIndexListData();
                bsAdapter.notifyDataSetChanged();
            } else {
                // For a code other than "00", the server's message is shown.
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backlayout:

                Intent intent = new Intent(ShowBrandSelectorActivity.this, CarCompanyStoreToActivity.class);
                Bundle mBundlge = new Bundle();
                // As with the brand tap, the outgoing bundle is the incoming extras, with cat_id,
                // name, userid and model_id set again.
                mBundlge = getIntent().getExtras();

                mBundlge.putString("cat_id", cat_id);
                mBundlge.putString("name", kind_name);
                mBundlge.putString("userid", userid);
                mBundlge.putString("model_id", model_id);
                intent.putExtras(mBundlge);
                startActivity(intent);
                finish();

                break;
        }
    }

    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s, float y, float x) {
            // 该字母首次出现的位置
            if (alphaIndexer != null && alphaIndexer.size() > 0) {
                // Letters with no brand are ignored; otherwise the list jumps to that letter's
                // first row.
                if (alphaIndexer.get(s) != null) {
                    int position = alphaIndexer.get(s);
                    lv_brand.setSelection(position);
                }
            } else {
                // Reached before the first good reply, or when the reply held no brands.
                toast("数据正在加载，请稍后重新选择");
            }
        }

        @Override
        public void onTouchingLetterEnd() {

        }
    }

    private void initIndexListData() {
        // For example, sorted rows whose getAlpha values are A, A, B, C, C give alphaIndexer {A:0,
        // B:2, C:3} and sections [A, null, B, C, null].
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = StringUtils.getAlpha(mList.get(i).getLetter());
            // 上个汉语拼音首字母，如果不存在为“ ”
            String previewStr = (i - 1) >= 0 ? StringUtils.getAlpha(mList.get(i - 1).getLetter()) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = StringUtils.getAlpha(mList.get(i).getLetter());
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
    }

    /**
     * 显示正在请求对话框
     */
    private ProgressDialog dialog;

    @Override
    public void showHttpLoading() {
        // Built lazily once and reused; both request callbacks dismiss it when it is showing.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    private Toast mToast;

    @Override
    public void toast(String str) {
        if (this != null) {
            // A single Toast is reused, so a new message replaces the text on screen instead of
            // queueing another Toast.
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(str);
            mToast.show();
        }
    }


    @Override
    public void onBackPressed() {//单击实体返回按键
        // Does the same as the back bar. model_id is not put here but still travels, because the
        // bundle is the incoming extras.
        Intent intent = new Intent(ShowBrandSelectorActivity.this, CarCompanyStoreToActivity.class);
        Bundle mBundlge = new Bundle();
        mBundlge = getIntent().getExtras();

        mBundlge.putString("cat_id", cat_id);
        mBundlge.putString("name", kind_name);
        mBundlge.putString("userid", userid);
        intent.putExtras(mBundlge);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
