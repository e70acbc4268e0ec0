/*
 * Presents a two-pane browser of goods categories: it fetches the category tree from the server,
 * parses up to three levels into entity objects, and shows them in two lists. The left list holds
 * first-level kinds. The right list has one row per second-level kind, each with a grid of
 * third-level entries. The keyboard search action and the search control both pass the typed
 * keyword to the search screen. Tapping a grid cell or the OK control opens the store screen with
 * the chosen cat_id and a slash-joined category path, then closes this screen. The fields cat_id,
 * firstname, secname and thirdname are shared state: list taps and the initial selection write
 * them, and gotoCompanyStoreShowToActivity reads them.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

public class GoodsClassificationActivity extends BaseActivity {

    private ListView firstLv;
    private MyNewFirstKindAdapter firstKindAdapter;
    private RelativeLayout backlayout;
    private List<NewFirstGoodsKind> firstGoodsKindList;//一级列表
    private NewFirstGoodsKind firstGoodsKind;//单个对象
    private ListView secondLv;
    private EditText edit_searchtext;
    private RelativeLayout search;
    private RelativeLayout ok_RelLay;


    private String userid = "";
    /**
     * The value "1" means that no level has been chosen yet; gotoCompanyStoreShowToActivity checks
     * for it before building the path name.
     */
    private String firstname = "1";
    private String secname = "1";
    private String thirdname = "1";
    /**
     * Title from the launching intent; after parsing, the first category whose title contains it
     * is preselected.
     */
    private String tag;
    private String secChild;
    Bundle bundle = new Bundle();
    private List<NewSecondGoodsKind> secondGoodsKindList;
    private NewSecondGoodsKind secondGoodsKind;
    private List<NewThirdGoodsKind> thirdGoodsKindList;
    private NewThirdGoodsKind thirdGoodsKind;
    /**
     * Category id received from the launching intent, forwarded unchanged to the search screen; it
     * is separate from cat_id, which tracks the current selection.
     */
    public String cat_ids;
    private SecondAdapter adapter;
    private List<NewSecondGoodsKind> secondKindList;
    private List<NewSecondGoodsKind> secondKindLists;
    /**
     * Category id of the current selection, sent when the OK control or a grid cell is tapped.
     */
    String cat_id;
    String names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_goods_classification);
        // The launching intent is expected to carry cat_title, userid and cat_id extras; this
        // replaces the empty Bundle created at field init.
        bundle = getIntent().getExtras();
        tag = bundle.getString("cat_title");
        userid = bundle.getString("userid");
        cat_ids = bundle.getString("cat_id");

        initViews();
        initListViews();
    }

    private void initViews() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);
        search = (RelativeLayout) findViewById(R.id.search);
        ok_RelLay = (RelativeLayout) findViewById(R.id.ok_RelLay);

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent intent = new Intent(GoodsClassificationActivity.this, SearchToCategoryListActivity.class);
                    Bundle bundle = new Bundle();
                    // An empty keyword is passed as an empty string; no length check happens here.
                    bundle.putString("search", edit_searchtext.getText().toString());
                    Log.e("==传递关键字", edit_searchtext.getText().toString());
                    bundle.putString("userid", userid);
                    bundle.putString("cat_id", cat_ids);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        //搜索按钮
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard using the search field's own window token, because tapping
                // this control may not leave the field focused.
                InputMethodManager im = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(GoodsClassificationActivity.this, SearchToCategoryListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("search", edit_searchtext.getText().toString());
                Log.e("==传递关键字", edit_searchtext.getText().toString());
                bundle.putString("userid", userid);
                bundle.putString("cat_id", cat_ids);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ok_RelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store screen with whatever selection is current: the initial
                // preselection, the last first-level tap, or the last grid tap.
                gotoCompanyStoreShowToActivity(firstname, cat_id);

            }
        });


    }

    private void initListViews() {
        firstLv = (ListView) findViewById(R.id.firstLv);
        secondLv = (ListView) findViewById(R.id.secondLv);

        firstGoodsKindList = new ArrayList<>();
        firstKindAdapter = new MyNewFirstKindAdapter(GoodsClassificationActivity.this, firstGoodsKindList);
        // The request is asynchronous, so the adapter is bound to the still-empty list right
        // after; pullJson fills that same list object and notifies the adapter.
        getCategoryList();

        firstLv.setAdapter(firstKindAdapter);
        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Moves the highlight to the tapped first-level row; notifyDataSetChanged redraws
                // so the previous highlight is cleared.
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();


                cat_id = (firstGoodsKindList.get(position)).getCat_id();
                firstname = (firstGoodsKindList.get(position)).getCat_title();
                // A child value of "1" marks a first-level kind that has subcategories; otherwise
                // the right-hand list is hidden.
                if ((firstGoodsKindList.get(position)).getChild().equals("1")) {
                    secondLv.setVisibility(View.VISIBLE);
                    secondKindList = new ArrayList<>();
                    // The adapter receives the entity's own list built in pullJson, so no copy is
                    // made.
                    secondKindList = (firstGoodsKindList.get(position)).getList();
                    adapter = new SecondAdapter(secondKindList);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    secondLv.setVisibility(View.GONE);
                }

                Log.e("------要传的cat_id", cat_id + "");
            }
        });

    }

    private void getCategoryList() {
        // With no network the request is skipped entirely and the lists stay empty.
        if (Utils.getNetState(GoodsClassificationActivity.this) == Constants.NO_NETWORK) {
            Toast.makeText(GoodsClassificationActivity.this, "您的网络可能有问题，" +
                    " 无法连接网络", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The access token header and userid query parameter identify the user to the category
            // endpoint.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(GoodsClassificationActivity.this));
            params.addQueryStringParameter("userid", userid);
            Log.e("userid", userid);

            HttpUtils http = new HttpUtils();
            // Timeout of 50000 ms, that is 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/category_list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(GoodsClassificationActivity.this, "您的网络可能有问题，" +
                            "无法连接网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    Log.e("----------catagory_list", response.result);
                    pullJson(response.result);
                }
            });

        }
    }

    private void pullJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            // The response code is first passed through AppUtils.interceptedStr; only "00" counts
            // as success, otherwise the server's message is shown.
            if ("00".equals(AppUtils.interceptedStr(code))) {

                JSONArray jsonArry = jsonObject.getJSONArray("data");
                Log.e("--------jsonArry", jsonArry.toString());
                // Builds one NewFirstGoodsKind per array entry; the fields firstGoodsKind,
                // secondGoodsKind and thirdGoodsKind are reused as scratch variables on each pass.
                for (int i = 0; i < jsonArry.length(); i++) {
                    JSONObject object = jsonArry.getJSONObject(i);
                    firstGoodsKind = new NewFirstGoodsKind();
                    firstGoodsKind.setCat_title(object.optString("cat_title"));
                    firstGoodsKind.setCat_id(object.optString("cat_id"));
                    firstGoodsKind.setChild(object.optString("child"));
                    if (object.optString("child").equals("1")) {
                        // If any first-level kind has children the right-hand list is made visible
                        // here; the selection logic below can hide it again.
                        secondLv.setVisibility(View.VISIBLE);
                        JSONArray jsonArray1 = object.getJSONArray("sub_category");
                        // A new list per first-level kind, so each kind owns its own second-level
                        // list.
                        secondGoodsKindList = new ArrayList<>();

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject object1 = jsonArray1.getJSONObject(j);

                            secondGoodsKind = new NewSecondGoodsKind();
                            secondGoodsKind.setCat_id(object1.optString("cat_id"));
                            secondGoodsKind.setCat_title(object1.optString("cat_title"));
                            secChild = object1.optString("child");
                            Log.e("child", object1.optString("child"));
                            // A second-level kind with child "1" gets its real third-level
                            // entries, each with id, title and thumbnail.
                            if (secChild.equals("1")) {
                                JSONArray array = object1.getJSONArray("sub_category");
                                Log.e("array", array.toString());
                                thirdGoodsKindList = new ArrayList<>();

                                for (int k = 0; k < array.length(); k++) {
                                    JSONObject object2 = array.getJSONObject(k);
                                    thirdGoodsKind = new NewThirdGoodsKind();
                                    thirdGoodsKind.setCat_id(object2.optString("cat_id"));
                                    thirdGoodsKind.setCat_title(object2.optString("cat_title"));
                                    thirdGoodsKind.setThumb(object2.optString("thumb"));

                                    thirdGoodsKindList.add(thirdGoodsKind);
                                }
                                secondGoodsKind.setList(thirdGoodsKindList);

                            } else {

                                // A second-level kind without children gets a single "全部" entry
                                // carrying its own cat_id and thumb, so its grid still has one
                                // cell that leads to that second-level category.
                                NewThirdGoodsKind thirdGoodsKind = new NewThirdGoodsKind();
                                List<NewThirdGoodsKind> thirdGoodLists = new ArrayList<>();
                                thirdGoodsKind.setCat_id(object1.optString("cat_id"));
                                thirdGoodsKind.setThumb(object1.optString("thumb"));
                                thirdGoodsKind.setCat_title("全部");
                                thirdGoodLists.add(thirdGoodsKind);
                                secondGoodsKind.setList(thirdGoodLists);
                            }
                            secondGoodsKindList.add(secondGoodsKind);
                            // Assigns the same list object on every inner pass; after the loop the
                            // kind holds the complete list.
                            firstGoodsKind.setList(secondGoodsKindList);
                        }
                        Log.e("secSize", secondGoodsKindList.size() + "");

                    }
                    firstGoodsKindList.add(firstGoodsKind);

                }
                // Refreshes the left list once, after every first-level kind has been added.
                firstKindAdapter.notifyDataSetChanged();
                Log.e("==第一级数量", firstGoodsKindList.size() + "");
                boolean ret = false;
                // Select the first category whose title contains tag; until one is found, fall back to the first item
                for (int m = 0; m < firstGoodsKindList.size(); m++) {
                    if (firstGoodsKindList.get(m).getCat_title().contains(tag)) {
                        firstKindAdapter.setSelectItemPosition(m);
                        firstKindAdapter.notifyDataSetChanged();
                        secondKindLists = new ArrayList<>();
                        secondKindLists = firstGoodsKindList.get(m).getList();
                        firstname = firstGoodsKindList.get(m).getCat_title();
                        cat_id = firstGoodsKindList.get(m).getCat_id();
                        Log.e("test=size", secondKindLists.size() + "");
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
                    // Stops on the first match. On every pass without a match, item 0 is selected
                    // again. Example: titles Food, Tools and tag Tool: at m=0 there is no match
                    // and Food is selected; at m=1 Tools matches and the method returns. If
                    // nothing matches, item 0 stays selected.
                    if (ret) {
                        return;
                    }
                    firstKindAdapter.setSelectItemPosition(0);
                    firstKindAdapter.notifyDataSetChanged();
                    secondKindLists = new ArrayList<>();
                    secondKindLists = firstGoodsKindList.get(0).getList();
                    firstname = firstGoodsKindList.get(0).getCat_title();
                    Log.e("test=size", secondKindLists.size() + "");
                    if (secondKindLists.size() > 0) {
                        adapter = new SecondAdapter(secondKindLists);
                        secondLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        secondLv.setVisibility(View.VISIBLE);

                    } else {
                        secondLv.setVisibility(View.GONE);
                    }
                    // In the fallback, cat_id and firstname describe item 0, so the OK control
                    // opens the first category.
                    cat_id = firstGoodsKindList.get(0).getCat_id();
                }

            } else {
                Toast.makeText(GoodsClassificationActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the right-hand list: one row per second-level kind, showing its title above a
     * grid of its third-level entries.
     */
    class SecondAdapter extends BaseAdapter {
        private List<NewSecondGoodsKind> mData;

        public SecondAdapter(List<NewSecondGoodsKind> data) {
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id; the rows have no stable ids.
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder tag, so the grid adapter and click listener are
         * rebuilt on every call to match the row's current kind.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            final NewSecondGoodsKind kind = mData.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(GoodsClassificationActivity.this).inflate(R.layout.three_level_new, null);
                viewHolder.titles = (TextView) convertView.findViewById(R.id.titles);
                viewHolder.myGridView = (MyGridView) convertView.findViewById(R.id.categoryList);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titles.setText(kind.getCat_title());
            // kind.getList() is the third-level list built in pullJson, or the single "全部" entry
            // when the second-level kind has no children.
            NewThreeLevelAdapter adapter = new NewThreeLevelAdapter(GoodsClassificationActivity.this, kind.getList());
            viewHolder.myGridView.setAdapter(adapter);
            viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the grid cell index, which shadows the row position; the
                    // captured kind supplies the second-level title.
                    cat_id = kind.getList().get(position).getCat_id();
                    thirdname = kind.getList().get(position).getCat_title();
                    secname = kind.getCat_title();
                    gotoCompanyStoreShowToActivity(firstname, cat_id);

                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView titles;
            MyGridView myGridView;
        }
    }

    /**
     * The tag parameter shadows the field and is sent as first_cat_title. The name path, however,
     * is built from the fields firstname, secname and thirdname.
     */
    private void gotoCompanyStoreShowToActivity(final String tag, final String cat_id) {
        Intent intent = new Intent(GoodsClassificationActivity.this, CarCompanyStoreToActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cat_id", cat_id);
        bundle.putString("first_cat_title", tag);
        Log.e("==name1", firstname);
        Log.e("==name2", secname);
        Log.e("==name3", thirdname);
        // Example: with firstname Tools, secname Hand and thirdname Saw, names is
        // "Tools/Hand/Saw". If thirdname is still "1", only "Tools" is sent. If firstname is still
        // "1", names keeps its previous value.
        if (!firstname.equals("1")) {
            names = firstname;
            if (!thirdname.equals("1")) {
                names = firstname + "/" + secname + "/" + thirdname;
            }

        }
        bundle.putString("name", names);

        bundle.putString("userid", userid);
        intent.putExtras(bundle);
        startActivity(intent);
        // This screen closes after launching the store screen, so going back from there skips it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Calls finish before the default back handling.
        finish();
        super.onBackPressed();
    }

}
