/*
 * Lets the user pick a goods category from a three-level tree fetched from the shop API, and hands
 * the choice back to the calling screen as an activity result. onCreate reads the caller's user
 * id, title, category id and name, wires the back, search and done controls, then initListViews
 * starts the request. pullJson turns the JSON reply into first-level entries, each holding
 * second-level groups that in turn hold third-level items. The left list shows first levels; the
 * right list shows one row per second level, with a grid of its third levels. Back, done and grid
 * taps all end in gotoCompanyStoreShowToActivity, which packs the selected id, title and joined
 * name into the result and finishes.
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

/**
 * 商品分类
 */
public class GoodsClassificationToActivity extends BaseActivity {
    /**
     * Scratch objects reused while pullJson builds each level; only the last one built stays
     * referenced in these fields.
     */
    private NewFirstGoodsKind firstGoodsKind;
    private NewSecondGoodsKind secondGoodsKind;
    private NewThirdGoodsKind thirdGoodsKind;

    private ListView firstLv;
    private ListView secondLv;
    private MyNewFirstKindAdapter firstKindAdapter;
    private SecondAdapter adapter;
    /**
     * Backing list of the left adapter; pullJson fills it in place, so the adapter created before
     * the request sees the data once notified.
     */
    private List<NewFirstGoodsKind> firstGoodsKindList;
    private List<NewSecondGoodsKind> secondGoodsKindList;
    private List<NewThirdGoodsKind> thirdGoodsKindList;
    /**
     * secondKindList is the group list shown after a tap in the left list; secondKindLists is the
     * one chosen by the initial selection in pullJson.
     */
    private List<NewSecondGoodsKind> secondKindList;
    private List<NewSecondGoodsKind> secondKindLists;
    private RelativeLayout backlayout;
    private RelativeLayout ok_RelLay,search;  //完成
    private EditText edit_searchtext;
    private String userid = "";
    private String tag;
    /**
     * Category id passed in by the caller; it is returned unchanged on back and sent with
     * searches, while cat_id holds the id of the current selection.
     */
    public String cat_ids;
    String names;
    String cat_id;

    /**
     * "1" marks a level as not chosen yet; the done button and the grid-click name join both test
     * against it.
     */
    private String firstname = "1";
    private String secname = "1";
    private String thirdname = "1";
    private String secChild;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.dranoria.app.commons.AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_goods_classification_to);
        // Extras read here: userid, first_cat_title as the title used to preselect a first level,
        // cat_id, and name as the result name used until a selection replaces it.
        bundle = getIntent().getExtras();
        userid = bundle.getString("userid");
        tag = bundle.getString("first_cat_title");
        Log.e("==", tag);
        cat_ids = bundle.getString("cat_id");
        names = bundle.getString("name");
        initViews();
        initListViews();
    }

    private void initViews() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        edit_searchtext= (EditText) findViewById(R.id.edit_searchtext);
        search= (RelativeLayout) findViewById(R.id.search);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns the caller's own title and id, so leaving this way reports the
                // original selection.
                gotoCompanyStoreShowToActivity(tag,cat_ids);
            }
        });
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //设置软键盘的搜索按钮不换行
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        //设置单行，不设置的话回车后焦点会下移一行
        edit_searchtext.setSingleLine(true);
        // The keyboard search action hides the keyboard and opens the search screen with the typed
        // keyword, the user id and the caller's category id; returning true only for that action
        // leaves other editor actions to their default handling.
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager im = (InputMethodManager) getSystemService(GoodsClassificationToActivity.this.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(GoodsClassificationToActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent intent1=new Intent(GoodsClassificationToActivity.this, SearchToCategoryListActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("search", edit_searchtext.getText().toString());
                    Log.e("==传递关键字", edit_searchtext.getText().toString());
                    bundle1.putString("userid", userid);
                    bundle1.putString("cat_id",cat_ids);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                    flag = true;
                }
                return flag;
            }
        });
        // Does the same as the keyboard search action, but takes the window token from the edit
        // box instead of the focused view.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) getSystemService(GoodsClassificationToActivity.this.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent1=new Intent(GoodsClassificationToActivity.this, SearchToCategoryListActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("search", edit_searchtext.getText().toString());
                Log.e("==传递关键字", edit_searchtext.getText().toString());
                bundle1.putString("userid", userid);
                bundle1.putString("cat_id",cat_ids);
                intent1.putExtras(bundle1);
                startActivity(intent1);
            }
        });
        ok_RelLay = (RelativeLayout) findViewById(R.id.ok_RelLay);
        ok_RelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断一级是否有值
                if (!firstname.equals("1")) {
                    names=firstname;
                }
                Log.e("==点完成后的名字",names);
                // Done returns the selected first level's title and id; before any selection
                // firstname is still "1", names keeps the caller's name and cat_id is still null.
                gotoCompanyStoreShowToActivity(firstname,cat_id);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The result is set and finish requested before the default back handling runs, so the
        // caller receives this result rather than an empty one.
        gotoCompanyStoreShowToActivity(tag,cat_ids);
        super.onBackPressed();
    }
    /**
     * 加载列表
     */
    private void initListViews() {
        firstLv = (ListView) findViewById(R.id.firstLv);
        secondLv = (ListView) findViewById(R.id.secondLv);
        firstGoodsKindList = new ArrayList<NewFirstGoodsKind>();
        // The adapter is attached to the still-empty list; getCategoryList only queues the
        // request, and rows appear when pullJson fills firstGoodsKindList and notifies.
        firstKindAdapter = new MyNewFirstKindAdapter(this, firstGoodsKindList);
        getCategoryList();
        firstLv.setAdapter(firstKindAdapter);

        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();
                // A tap records this first level as the current selection; secname and thirdname
                // are not reset here, but a grid tap overwrites them before they are used.
                cat_id = firstGoodsKindList.get(position).getCat_id();
                firstname = firstGoodsKindList.get(position).getCat_title();
                // Only entries whose child flag is "1" get a second-level pane; others hide it. A
                // new adapter is built per tap because each first level holds its own group list.
                if (firstGoodsKindList.get(position).getChild().equals("1")) {
                    secondLv.setVisibility(View.VISIBLE);
                    secondKindList = new ArrayList<>();
                    secondKindList = firstGoodsKindList.get(position).getList();
                    adapter = new SecondAdapter(secondKindList);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else {
                    secondLv.setVisibility(View.GONE);
                }
                Log.e("------要传的cat_id", "" + cat_ids);
            }
        });
    }

    /**
     * 联网获取分类
     */
    private void getCategoryList() {
        // With no network a toast is shown and no request is made, so the lists stay empty.
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The access token goes in a header and the user id in the query string; the timeout
            // is 50 * 1000 ms, 50 seconds.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("userid", userid);
            Log.e("userid", userid);
            HttpUtils http = new HttpUtils();
            http.configTimeout(50 * 1000);
            http.send(
                    HttpRequest.HttpMethod.GET,
                    "https://api.shop.example/api/goods/category_list",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // A failed request only shows a toast; nothing is parsed and the lists
                            // stay empty.
                            Toast.makeText(GoodsClassificationToActivity.this, "您的网络可能有问题，无法连接网络", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                          Log.e("----------catagory_list", arg0.result);
                            pullJson(arg0.result);
                        }
                    }
            );
        }
    }
    /**
     * 解析json数据
     */
    private void pullJson(String result) {
        try {
            // code and message are read with getString, so a reply missing either throws into the
            // catch, as does a child flag of "1" without a sub_category array. Parsing goes on
            // only when AppUtils.interceptedStr of the code equals "00".
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            jsonObject.getString("message");
            if ("00".equals(AppUtils.interceptedStr(code))) {
               JSONArray jsonArry= jsonObject.getJSONArray("data");
                Log.e("--------jsonArry",jsonArry.toString());
                for (int i = 0; i < jsonArry.length(); i++) {
                    JSONObject obj = jsonArry.getJSONObject(i);
                    firstGoodsKind = new NewFirstGoodsKind();
                    firstGoodsKind.setCat_title(obj.optString("cat_title"));
                    firstGoodsKind.setCat_id(obj.optString("cat_id"));
                    firstGoodsKind.setChild(obj.optString("child"));
                    // Groups are built only when child is "1"; setList is repeated for each group
                    // with the same list, so the entry ends up holding every group.
                    if (obj.optString("child").equals("1")) {
                        JSONArray jsonArray2 = obj.getJSONArray("sub_category");
                        secondGoodsKindList=new ArrayList<NewSecondGoodsKind>();
                        secondLv.setVisibility(View.VISIBLE);
                        for (int j = 0; j <jsonArray2.length(); j++){
                            JSONObject obj2 = jsonArray2.getJSONObject(j);
                            secondGoodsKind = new NewSecondGoodsKind();
                            secondGoodsKind.setCat_id(obj2.optString("cat_id"));
                            secondGoodsKind.setCat_title(obj2.optString("cat_title"));
                            secChild=obj2.optString("child");
                            Log.e("child", obj2.optString("child"));
                            // A second level with children gets its third-level items, each with
                            // id, title and thumbnail.
                            if (secChild.equals("1")) {
                                JSONArray array=obj2.getJSONArray("sub_category");
                                Log.e("array", array.toString());
                                thirdGoodsKindList=new ArrayList<NewThirdGoodsKind>();
                                for (int k = 0; k < array.length(); k++) {
                                    JSONObject obj3 = array.getJSONObject(k);
                                    thirdGoodsKind = new NewThirdGoodsKind();
                                    thirdGoodsKind.setCat_id(obj3.optString("cat_id"));
                                    thirdGoodsKind.setCat_title(obj3.optString("cat_title"));
                                    thirdGoodsKind.setThumb(obj3.optString("thumb"));
                                    thirdGoodsKindList.add(thirdGoodsKind);
                                }
                                secondGoodsKind.setList(thirdGoodsKindList);
                                //--如果二级下面为空 可生成全部--.
                            }else {
                                // A second level without children gets one third item titled 全部
                                // ("All") that carries the second level's own id and thumbnail, so
                                // its grid still has one cell selecting the whole second level.
                                NewThirdGoodsKind goodsKind=new NewThirdGoodsKind();
                                List<NewThirdGoodsKind> lists=new ArrayList<>();
                                goodsKind.setCat_id(obj2.optString("cat_id"));
                                goodsKind.setThumb(obj2.optString("thumb"));
                                goodsKind.setCat_title("全部");
                                lists.add(goodsKind);
                                secondGoodsKind.setList(lists);
                            }
                            secondGoodsKindList.add(secondGoodsKind);
                            firstGoodsKind.setList(secondGoodsKindList);
                        }
                        Log.e("secSize", "" + secondGoodsKindList.size());
                    }
                    // Every first level is appended, with or without children.
                    firstGoodsKindList.add(firstGoodsKind);
                }
                firstKindAdapter.notifyDataSetChanged();
               //根据抬头传来的参数获取相对应的
                boolean ret=false;
                for (int a=0;a<firstGoodsKindList.size();a++){
                    if(firstGoodsKindList.get(a).getCat_title().contains(tag)){
                        firstKindAdapter.setSelectItemPosition(a);
                        firstKindAdapter.notifyDataSetChanged();
                        secondKindLists = new ArrayList<>();
                        secondKindLists = firstGoodsKindList.get(a).getList();
                        firstname=firstGoodsKindList.get(a).getCat_title();
                        cat_id=firstGoodsKindList.get(a).getCat_id();
                        // The chosen entry's groups fill the right pane, which is hidden when
                        // there are none.
                        if (secondKindLists.size() > 0) {
                            adapter = new SecondAdapter(secondKindLists);
                            secondLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            secondLv.setVisibility(View.VISIBLE);
                        } else {
                            secondLv.setVisibility(View.GONE);
                        }
                        ret=true;
                    }
                    //默认选择第一条
                    if(ret){
                        return;
                    }
                    firstKindAdapter.setSelectItemPosition(0);
                    firstKindAdapter.notifyDataSetChanged();
                    secondKindLists = new ArrayList<>();
                    secondKindLists = firstGoodsKindList.get(0).getList();
                    firstname=firstGoodsKindList.get(0).getCat_title();
                    cat_id=firstGoodsKindList.get(0).getCat_id();
                    if (secondKindLists.size() > 0) {
                        adapter = new SecondAdapter(secondKindLists);
                        secondLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        secondLv.setVisibility(View.VISIBLE);
                    }else {
                        secondLv.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing; entries already appended stay in firstGoodsKindList,
            // but if it happens before notifyDataSetChanged the left list is not refreshed.
            e.printStackTrace();
        }

    }

    /**
     * Right-pane adapter: one row per second-level group, showing its title above a grid of its
     * third-level items.
     */
    class SecondAdapter extends BaseAdapter {
        private List<NewSecondGoodsKind> mData;

        public SecondAdapter(List<NewSecondGoodsKind> mData) {
            this.mData = mData;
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
            // Row views are recycled through ViewHolder, but the grid adapter and click listener
            // are rebuilt on every bind, so they capture this position's group rather than the one
            // the recycled view showed before.
            final NewSecondGoodsKind appsInfo = mData.get(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(GoodsClassificationToActivity.this).inflate(R.layout.three_level_new, null);
                viewHolder.titles = (TextView) convertView.findViewById(R.id.titles);
                viewHolder.myGridView = (MyGridView) convertView.findViewById(R.id.categoryList);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titles.setText(appsInfo.getCat_title());

            final NewThreeLevelAdapter adapter = new NewThreeLevelAdapter(GoodsClassificationToActivity.this, appsInfo.getList());

            viewHolder.myGridView.setAdapter(adapter);

            viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A grid tap makes this item's id the cat_id and joins names from the levels
                    // not still "1". For example, 汽车, 轮胎 and 全部 give 汽车/轮胎/全部. The returned title
                    // is still the first level's, and the screen closes at once.
                    cat_id = appsInfo.getList().get(i).getCat_id();
                   thirdname= appsInfo.getList().get(i).getCat_title();
                    secname=appsInfo.getCat_title();
                    //判断一级二级是否有值
                    if (!firstname.equals("1")) {
                        names=firstname;
                        if (!secname.equals("1")) {
                            names=firstname+"/"+secname;
                            //判断三级是否有值
                            if (!thirdname.equals("1")) {
                                names=firstname+"/"+secname+"/"+thirdname;
                            }
                        }
                    }
                    Log.e("==三级名字", thirdname);
                    Log.e("==选三级后的名字", names);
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
     * Keys inside the bundle stored under the "bundle" extra of the result intent.
     */
    public static final String RESULT_CAT_ID="RESULT_CAT_ID";
    public static final String RESULT_TITLE_TAG="RESULT_TITLE_TAG";
    public static final String RESULT_CAT_NAME="RESULT_CAT_NAME";
    /**
     * 把选中的分类作为结果返回并关闭页面
     */
    private void gotoCompanyStoreShowToActivity(String tag, String cat_id) {
        // The intent names CarCompanyStoreToActivity but is only handed to setResult, never
        // started.
        Intent intent=new Intent(GoodsClassificationToActivity.this,CarCompanyStoreToActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString(RESULT_CAT_ID,cat_id);
        bundle.putString(RESULT_TITLE_TAG,tag);
        bundle.putString(RESULT_CAT_NAME,names);
        Log.e("==name",names);
        intent.putExtra("bundle",bundle);
        // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller has to read the
        // data whatever the code. names is sent as last set by done, a grid tap or the caller's
        // extras.
        setResult(0,intent);
        finish();
    }
}
