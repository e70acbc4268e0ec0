/*
 * Lets the user pick a goods category from a server-supplied tree of up to three levels, or search
 * by keyword, and returns the choice to the calling screen. onCreate reads the starting category
 * and user id from the intent, wires the controls, then getCategoryList fetches the tree and
 * pullJson parses it into firstGoodsKindList and preselects a first-level row. Tapping a
 * first-level row shows its second-level list, which is rendered by SecondAdapter as a title over
 * a grid of third-level entries. The fields cat_ids and cat_titles hold the pending choice; every
 * exit path goes through startForResult, which sets the result and finishes.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyNewFirstKindAdapter;
import com.dranoria.app.adapter.NewThreeLevelAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.NewFirstGoodsKind;
import com.dranoria.app.entity.NewSecondGoodsKind;
import com.dranoria.app.entity.NewThirdGoodsKind;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is shared by the list listeners, the network callback and the inner adapter, so
 * each of them reads and overwrites the same cat_ids, cat_titles and cat_id fields.
 */
public class CompanyMallGoodsClassificationToActivity extends BaseActivity {
    private ListView firstLv, secondLv;
    String user_id;
    private NewFirstGoodsKind firstGoodsKind;
    private List<NewFirstGoodsKind> firstGoodsKindList;
    private NewSecondGoodsKind secondGoodsKind;
    /**
     * secondGoodsKindList is rebuilt during parsing for each first-level entry, while
     * secondKindList and secondKindLists only point at a parsed entry's list for display after a
     * click or a preselection.
     */
    private List<NewSecondGoodsKind> secondGoodsKindList, secondKindList, secondKindLists;
    private NewThirdGoodsKind thirdGoodsKind;
    private List<NewThirdGoodsKind> thirdGoodsKindList;
    private MyNewFirstKindAdapter firstKindAdapter;
    /**
     * Pending selection sent by the confirm button; it starts as id "0" with an empty title until
     * a row or grid cell is tapped.
     */
    String cat_ids = "0", cat_titles = "";
    private String secChild;
    private SecondAdapter adapter;
    private EditText edit_searchtext;
    private RelativeLayout search;
    Bundle bundle = new Bundle();
    String cat_title, cat_id;
    private RelativeLayout backlayout, ok_RelLay;
    /**
     * Keys under which startForResult stores the chosen id and title in the nested "bundle" extra
     * of the result intent.
     */
    public final static String RESULT_CAT_ID = "RESULT_CAT_ID", RESULT_CAT_TITLE = "RESULT_CAT_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_company_mall_goods_classification_to);
        // The launching intent must carry extras; cat_title is later used as the substring to
        // match when preselecting a row, and userid is sent with both the category request and
        // searches.
        bundle = this.getIntent().getExtras();
        cat_title = bundle.getString("cat_title");
        cat_id = bundle.getString("cat_id");
        user_id = bundle.getString("userid");
        initViews();
        initListViews();
    }


    private void initViews() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);
        search = (RelativeLayout) findViewById(R.id.search);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back arrow returns the category the screen was opened with, not the pending
                // selection, so leaving this way changes nothing for the caller.
                startForResult(cat_id, cat_title);
            }
        });
        ok_RelLay = (RelativeLayout) findViewById(R.id.ok_RelLay);

        /**
         * 搜索
         */
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);

        // The keyboard's search action and the search button below run the same search, so either
        // path opens the results screen with the current text.
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    gotoCompanyMallSearchGoodsListActivity(edit_searchtext.getText().toString(), user_id);
                    return true;
                }
                return false;
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCompanyMallSearchGoodsListActivity(edit_searchtext.getText().toString(), user_id);

            }
        });
        /**
         * 确定按钮
         */
        ok_RelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm returns cat_ids and cat_titles, which hold either the last first-level
                // row tapped or, after a grid tap, a third-level id paired with the first-level
                // title.
                startForResult(cat_ids, cat_titles);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result must be set before the superclass handles back, otherwise the caller would
        // get no category data from a hardware back press.
        startForResult(cat_id, cat_title);
        super.onBackPressed();
    }

    /**
     * Opens keyword search scoped to the original cat_id from the intent, not the pending
     * selection, and does not finish this screen.
     */
    private void gotoCompanyMallSearchGoodsListActivity(String search, String userid) {
        Intent intent = new Intent(CompanyMallGoodsClassificationToActivity.this, CompanyMallSearchGoodsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("search", search);
        bundle.putString("userid", userid);
        bundle.putString("cat_id", cat_id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The adapter is created around the empty firstGoodsKindList before the request, so the parsed
     * rows appear later in the same list object once pullJson adds them and notifies the adapter.
     */
    private void initListViews() {
        firstLv = (ListView) findViewById(R.id.firstLv);
        secondLv = (ListView) findViewById(R.id.secondLv);
        firstGoodsKindList = new ArrayList<NewFirstGoodsKind>();
        firstKindAdapter = new MyNewFirstKindAdapter(CompanyMallGoodsClassificationToActivity.this, firstGoodsKindList);
        getCategoryList();
        firstLv.setAdapter(firstKindAdapter);
        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected in the first-level adapter so it redraws the
                // highlight.
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();
                cat_ids = firstGoodsKindList.get(position).getCat_id();
                cat_titles = firstGoodsKindList.get(position).getCat_title();
                // A child value of "1" means the entry has a sub-list parsed by pullJson; any
                // other value hides the second-level list entirely.
                if (firstGoodsKindList.get(position).getChild().equals("1")) {
                    secondLv.setVisibility(View.VISIBLE);
                    secondKindList = new ArrayList<NewSecondGoodsKind>();
                    // The fresh ArrayList from the line above is discarded at once; the adapter is
                    // built on the parsed entry's own list.
                    secondKindList = firstGoodsKindList.get(position).getList();
                    adapter = new SecondAdapter(secondKindList);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    secondLv.setVisibility(View.GONE);
                }
                Log.e("------要传的cat_id", cat_ids + "");
            }
        });
    }


    /**
     * 获取一级分类
     */
    private void getCategoryList() {
        // With no network only a toast is shown, so both lists stay empty and confirm still
        // returns the initial "0" and empty title.
        if (Utils.getNetState(CompanyMallGoodsClassificationToActivity.this) == Constants.NO_NETWORK) {
            Toast.makeText(CompanyMallGoodsClassificationToActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // Every request carries the stored access token in a header plus the userid as a query
            // parameter.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(CompanyMallGoodsClassificationToActivity.this));
            params.addQueryStringParameter("userid", user_id);
            Log.e("userid", user_id);
            HttpUtils client = new HttpUtils();
            // Timeout is 50000 milliseconds; a timeout arrives in onFailure and shows the same
            // network toast.
            client.configTimeout(50000);
            String url = "https://api.shop.example/api/goods/category_list";
            client.send(HttpRequest.HttpMethod.GET, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(CompanyMallGoodsClassificationToActivity.this, "您的网络可能有问题，无法连接网络",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            Log.e("----------catagory_list", arg0.result);
                            // The callback's result is handed straight to pullJson, which both
                            // parses the tree and preselects a row.
                            pullJson(arg0.result);
                        }

                    });
        }
    }


    /**
     * Parses the response into a three-level tree of category objects, appends the first-level
     * entries to firstGoodsKindList, then selects a row matching the title passed in at launch.
     * Any JSONException, for example a missing code or data key, is printed and leaves whatever
     * was already appended.
     */
    private void pullJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.getString("code");
            jsonObject.getString("message");
            // Only a code that reads "00" after AppUtils.interceptedStr is treated as success; any
            // other code leaves the lists empty with no message.
            if ("00".equals(AppUtils.interceptedStr(code))) {
                //解析json  得到data对应的数组
                JSONArray jsonArry = jsonObject.getJSONArray("data");
                Log.e("--------jsonArry", jsonArry.toString());
                //循环得到一级目录类对象
                for (int i = 0; i < jsonArry.length(); i++) {
                    JSONObject firObject = jsonArry.getJSONObject(i);
                    firstGoodsKind = new NewFirstGoodsKind();
                    firstGoodsKind.setCat_title(firObject.optString("cat_title"));
                    firstGoodsKind.setCat_id(firObject.optString("cat_id"));
                    firstGoodsKind.setChild(firObject.optString("child"));

                    //如果一级目录有二级目录则解析
                    if (firObject.optString("child").equals("1")) {
                        JSONArray secArry = firObject.getJSONArray("sub_category");
                        secondGoodsKindList = new ArrayList<NewSecondGoodsKind>();
                        secondLv.setVisibility(View.VISIBLE);
                        for (int j = 0; j < secArry.length(); j++) {
                            JSONObject secObject = secArry.getJSONObject(j);
                            secondGoodsKind = new NewSecondGoodsKind();
                            secondGoodsKind.setCat_id(secObject.optString("cat_id"));
                            secondGoodsKind.setCat_title(secObject.optString("cat_title"));
                            secChild = secObject.optString("child");
                            Log.e("child", secObject.optString("child"));

                            //如果二级目录有三级目录则解析
                            if (secChild.equals("1")) {
                                JSONArray secondArray = secObject.getJSONArray("sub_category");
                                Log.e("array", secondArray.toString());
                                thirdGoodsKindList = new ArrayList<NewThirdGoodsKind>();
                                for (int k = 0; k < secondArray.length(); k++) {
                                    JSONObject threeObject = secondArray.getJSONObject(k);
                                    thirdGoodsKind = new NewThirdGoodsKind();
                                    thirdGoodsKind.setCat_id(threeObject.optString("cat_id"));
                                    thirdGoodsKind.setCat_title(threeObject.optString("cat_title"));
                                    thirdGoodsKind.setThumb(threeObject.optString("thumb"));
                                    thirdGoodsKindList.add(thirdGoodsKind);
                                }
                                secondGoodsKind.setList(thirdGoodsKindList);
                            } else {
                                // A second-level entry with no children still gets a one-cell
                                // list: an entry titled "全部" carrying the second level's own
                                // cat_id and thumb, so its grid always offers a way to pick that
                                // category.
                                NewThirdGoodsKind prdDetailsKind = new NewThirdGoodsKind();
                                List<NewThirdGoodsKind> prdDetailLists = new ArrayList<NewThirdGoodsKind>();
                                prdDetailsKind.setCat_id(secObject.optString("cat_id"));
                                prdDetailsKind.setThumb(secObject.optString("thumb"));
                                prdDetailsKind.setCat_title("全部");
                                prdDetailLists.add(prdDetailsKind);
                                secondGoodsKind.setList(prdDetailLists);
                            }

                            secondGoodsKindList.add(secondGoodsKind);
                            // setList is called again on each pass with the same list object, so
                            // the first-level entry ends up holding all its second-level entries.
                            firstGoodsKind.setList(secondGoodsKindList);
                        }
                        Log.e("secSize", secondGoodsKindList.size() + "");

                    }
                    // Each first-level entry is appended whether or not it had children.
                    firstGoodsKindList.add(firstGoodsKind);

                }

                firstKindAdapter.notifyDataSetChanged();

                // The loop picks the first row whose title contains the launch cat_title. With
                // titles A, B, C and a launch title matching B: at i=0 there is no match, so row 0
                // is selected; at i=1 B matches, is selected, and the method returns. If nothing
                // matches, row 0 stays selected.
                boolean ret = false;
                for (int i = 0; i < firstGoodsKindList.size(); i++) {
                    // Matching is by substring, so a launch title that is part of a longer title
                    // selects the longer one, and the earliest match wins.
                    if (firstGoodsKindList.get(i).getCat_title().contains(cat_title)) {
                        firstKindAdapter.setSelectItemPosition(i);
                        firstKindAdapter.notifyDataSetChanged();
                        secondKindLists = new ArrayList<NewSecondGoodsKind>();
                        secondKindLists = firstGoodsKindList.get(i).getList();
                        cat_titles = firstGoodsKindList.get(i).getCat_title();
                        // Preselection overwrites cat_id, so the back arrow, back press and search
                        // afterwards use the preselected row's id instead of the id from the
                        // intent.
                        cat_id = firstGoodsKindList.get(i).getCat_id();
                        if (secondKindLists.size() > 0) {
                            adapter = new SecondAdapter(secondKindLists);
                            secondLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            secondLv.setVisibility(View.VISIBLE);
                        } else {
                            secondLv.setVisibility(View.GONE);
                        }
                        ret = true;
                    }
                    // ret becomes true only in the branch above, so the first match ends the
                    // method right after it is shown.
                    if (ret) {
                        return;
                    } else {
                        // Each non-matching pass reselects row 0, which is harmless because a
                        // later match overwrites it; it is what leaves row 0 showing when no row
                        // matches.
                        firstKindAdapter.setSelectItemPosition(0);
                        firstKindAdapter.notifyDataSetChanged();
                        secondKindLists = new ArrayList<NewSecondGoodsKind>();
                        secondKindLists = firstGoodsKindList.get(0).getList();
                        cat_titles = firstGoodsKindList.get(0).getCat_title();
                        cat_id = firstGoodsKindList.get(0).getCat_id();
                        if (secondKindLists.size() > 0) {
                            adapter = new SecondAdapter(secondKindLists);
                            secondLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            secondLv.setVisibility(View.VISIBLE);
                        } else {
                            secondLv.setVisibility(View.GONE);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared exit for back, confirm and grid taps: packs the id and title into a bundle stored
     * under the "bundle" extra, sets the result and closes this screen.
     */
    private void startForResult(String cat_id, String cat_title) {
        Intent intent = new Intent(this, CompanyMallStoreGoodsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_CAT_ID, cat_id);
        bundle.putString(RESULT_CAT_TITLE, cat_title);
        intent.putExtra("bundle", bundle);
        // Result code 0 equals Activity.RESULT_CANCELED, so the caller has to read the data
        // without checking for RESULT_OK.
        setResult(0, intent);
        finish();
    }


    /**
     * Renders one second-level category per row as a title above a grid of its third-level
     * entries; the list it gets is used as is, so its size is the row count.
     */
    class SecondAdapter extends BaseAdapter {
        private List<NewSecondGoodsKind> mData;

        public SecondAdapter(List<NewSecondGoodsKind> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NewSecondGoodsKind kind = mData.get(position);
            // Rows are recycled through ViewHolder tags, so only the first inflation looks up the
            // title and grid views.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CompanyMallGoodsClassificationToActivity.this).inflate(R.layout.three_level_new, null);
                holder.titles = (TextView) convertView.findViewById(R.id.titles);
                holder.myGridView = (MyGridView) convertView.findViewById(R.id.categoryList);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titles.setText(kind.getCat_title());
            // A new grid adapter and click listener are set on every bind, because a recycled row
            // may have shown a different second-level entry.
            NewThreeLevelAdapter adapter = new NewThreeLevelAdapter(CompanyMallGoodsClassificationToActivity.this, kind.getList());
            holder.myGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The listener captures the row's final kind, so a tap resolves against that entry's
            // third-level list even after rows are recycled.
            holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A grid tap returns at once: the third-level id goes with the title of the
                    // first-level row, not the tapped entry's own title.
                    cat_ids = kind.getList().get(position).getCat_id();
                    startForResult(cat_ids, cat_titles);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView titles;
            MyGridView myGridView;
        }
    }
}
