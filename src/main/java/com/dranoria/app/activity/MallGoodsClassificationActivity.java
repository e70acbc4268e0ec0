/*
 * Shows a two-pane goods category picker: a left list of first-level categories and a right list
 * in which each second-level category carries a grid of third-level entries. onCreate reads the
 * "tag" extra, wires the search box and buttons, then starts a GET request whose JSON reply
 * pullJson parses into a three-level tree held in firstGoodsKindList. Taps in either pane update
 * the shared cat_ids field, which the confirm button and the grid taps pass on to the goods list
 * or the property screen. The search box and the search button both send the typed keyword to a
 * search results screen.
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
 * 全部分類页
 */
public class MallGoodsClassificationActivity extends BaseActivity {
    /**
     * Left-pane adapter built on firstGoodsKindList itself, so items that pullJson appends show
     * once notifyDataSetChanged is called.
     */
    private MyNewFirstKindAdapter firstKindAdapter;

    /**
     * Filled by pullJson; index 0 is the "全部" entry, added before the server's categories.
     */
    private List<NewFirstGoodsKind> firstGoodsKindList;
    /**
     * secondGoodsKindList is rebuilt for each first-level item during parsing, secondKindList is
     * the list shown after a left-pane tap, and secondKindLists is the one shown when the tag
     * preselects an item.
     */
    private List<NewSecondGoodsKind> secondGoodsKindList,secondKindList,secondKindLists;
    private List<NewThirdGoodsKind> thirdGoodsKindList;
    private ListView firstLv, secondLv;
    private RelativeLayout backlayout, search;
    /**
     * Scratch fields reused by pullJson for the item being built at each level of the tree.
     */
    private NewFirstGoodsKind firstGoodsKind;
    private NewSecondGoodsKind secondGoodsKind;
    private NewThirdGoodsKind thirdGoodsKind;
    private RelativeLayout ok_RelLay;
    private  SecondAdapter adapter;
    private String tag;
    private String secChild;
    /**
     * Category id of the latest pick; it starts at "0", the id pullJson gives the "全部" entry, so
     * confirming before any tap sends "0".
     */
    public String cat_ids = "0";
    private EditText edit_searchtext;  //搜索关键字输入框

    /**
     * @Description: 入口
     */

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_classification);
        // The caller must supply extras with a "tag" string; pullJson later selects the
        // first-level category whose title contains it.
        tag = getIntent().getExtras().getString("tag");
        Log.e("test===tag", tag);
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
                finish();
            }
        });
        ok_RelLay = (RelativeLayout) findViewById(R.id.ok_RelLay);



        //跳转到商品列表：按enter键	 根据关键字搜索商品
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Single-line text input makes the keyboard offer the search action key instead of a
        // newline, so onEditorAction receives IME_ACTION_SEARCH.
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Returns true only for the search action so it counts as handled; any other action is
            // left to the default handling.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handles = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent intent = new Intent(MallGoodsClassificationActivity.this, SearchToGoodsListActivity.class);
                    Bundle bundle = new Bundle();
                    // The keyword is sent exactly as typed, empty text included; nothing is
                    // trimmed or checked before the search screen starts.
                    bundle.putString("search",edit_searchtext.getText().toString());  //传递搜索关键字到 商品列表页面
                    Log.e("==传递关键字",edit_searchtext.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);

                    handles = true;

                }
                return handles;
            }
        });
        //跳转到商品列表：点击search	 根据关键字搜索商品
        search.setOnClickListener(new View.OnClickListener() {
            // Same flow as the keyboard search action, but the keyboard is hidden using the search
            // box's own window token.
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(MallGoodsClassificationActivity.this, SearchToGoodsListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("search",edit_searchtext.getText().toString());  //传递搜索关键字到 商品列表页面
                Log.e("==传递关键字",edit_searchtext.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);




            }
        });

        /**
         * 确定
         */
        ok_RelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current cat_ids with kind "true", the same extras that a grid's "全部"
                // cell sends.
                Intent intent = new Intent(MallGoodsClassificationActivity.this,GoodsListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cat_id", cat_ids);
                Log.e("==cat_id", cat_ids);
                bundle.putString("kind", "true");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * The list and adapter start empty and the request is fired before the adapter is attached;
     * the reply arrives later and fills the list through notifyDataSetChanged.
     */
    private void initListViews() {
        firstLv = (ListView) findViewById(R.id.firstLv);
        secondLv = (ListView) findViewById(R.id.secondLv);
        firstGoodsKindList = new ArrayList<NewFirstGoodsKind>();
        firstKindAdapter = new MyNewFirstKindAdapter(MallGoodsClassificationActivity.this, firstGoodsKindList);
        getCategoryList();

        firstLv.setAdapter(firstKindAdapter);
        //点击一级分类 选中该项并显示其下的二级分类
        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();
                // The tapped first-level id becomes the selection even if the user taps nothing in
                // the right pane.
                cat_ids= firstGoodsKindList.get(position).getCat_id();
                // Only child "1" shows the right pane; the "全部" entry has child "0", so tapping it
                // hides the pane and leaves cat_ids at "0".
                if (firstGoodsKindList.get(position).getChild().equals("1")) {  //表示该一级下有子列表
                    secondLv.setVisibility(View.VISIBLE);
                    secondKindList = new ArrayList<NewSecondGoodsKind>();
                     secondKindList = firstGoodsKindList.get(position).getList();
                    // A new SecondAdapter is built on every tap instead of reusing the previous
                    // one.
                    adapter = new SecondAdapter(secondKindList);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    secondLv.setVisibility(View.GONE);
                }
                Log.e("------要传的cat_id", ""+cat_ids);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * 获取分类列表
     */
    private void getCategoryList() {
        // With no network a toast is shown and nothing is requested, so the left pane stays empty;
        // there is no retry.
        int netState = Utils.getNetState(this);
        if (netState == Constants.NO_NETWORK) {
            Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
            return;
        } else {
            RequestParams params = new RequestParams();
            //增加请求头
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            final HttpUtils http = new HttpUtils();
            // 50000 ms, i.e. a 50 second connection timeout.
            http.configTimeout(50000);//设置链接超时
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/category_list", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // Every failure ends in the same toast; the exception and message
                            // arguments are not used.
                            Toast.makeText(MallGoodsClassificationActivity.this, "您的网络可能有问题，无法连接网络", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            //打印结果
                            Log.e("----------catagory_list", arg0.result);
                            pullJson(arg0.result);
                        }
                    });
        }

    }
    //解析分类数据
    private void pullJson(String result) {
        try {
            // getString throws JSONException if "code" or "message" is missing, which the catch at
            // the end swallows.
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");

            // Success only when AppUtils.interceptedStr turns the code into "00"; any other code
            // shows the server's message instead.
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONArray jsonArry = jsonObject.getJSONArray("data");
                // This entry, with id "0" and child "0", lets the user pick all categories; it
                // gets no second-level list.
                NewFirstGoodsKind newFirstGoodsKind = new NewFirstGoodsKind();
                newFirstGoodsKind.setCat_title("全部");
                newFirstGoodsKind.setChild("0");
                newFirstGoodsKind.setCat_id("0");///第一级
                firstGoodsKindList.add(newFirstGoodsKind);//增加一个 全部选项

                Log.e("--------jsonArry", jsonArry.toString());
                // optString returns "" for absent keys, so a category missing a title, id or child
                // flag is kept with empty values instead of failing.
                for (int i = 0; i < jsonArry.length(); i++) {
                    JSONObject object = jsonArry.getJSONObject(i);  //第一层循环 第一级分类
                    firstGoodsKind = new NewFirstGoodsKind();
                    firstGoodsKind.setCat_title(object.optString("cat_title"));  //衣服、包等等
                    firstGoodsKind.setCat_id(object.optString("cat_id"));  //第一级
                    firstGoodsKind.setChild(object.optString("child"));  //下面是否有子级 0无 1有
                    // sub_category is read with getJSONArray, so an item with child "1" but no
                    // such array throws and stops the parse, keeping only the items added before
                    // it.
                    if (object.optString("child").equals("1")) {
                        secondLv.setVisibility(View.VISIBLE);
                        JSONArray jsontwo = object.getJSONArray("sub_category");
                        // A fresh list for each first-level item keeps items from sharing
                        // second-level lists.
                        secondGoodsKindList = new ArrayList<NewSecondGoodsKind>();
                        for (int s = 0; s < jsontwo.length(); s++) {
                            JSONObject objecttwo = jsontwo.getJSONObject(s);
                            secondGoodsKind = new NewSecondGoodsKind();
                            secondGoodsKind.setCat_id(objecttwo.optString("cat_id"));
                            secondGoodsKind.setCat_title(objecttwo.optString("cat_title"));  //上衣下装等
                             secChild = objecttwo.optString("child");
                            Log.e("child", objecttwo.optString("child"));
                            // A second-level item with child "1" takes its third-level entries as
                            // parsed, each with id, title and thumb.
                            if (secChild.equals("1")) {
                                JSONArray jsonthree = objecttwo.getJSONArray("sub_category");
                                Log.e("array", jsonthree.toString());
                                thirdGoodsKindList = new ArrayList<NewThirdGoodsKind>();
                                for (int t = 0; t < jsonthree.length(); t++) {
                                    JSONObject objectthree = jsonthree.getJSONObject(t);
                                    thirdGoodsKind = new NewThirdGoodsKind();
                                    thirdGoodsKind.setCat_id(objectthree.optString("cat_id"));
                                    thirdGoodsKind.setCat_title(objectthree.optString("cat_title"));
                                    thirdGoodsKind.setThumb(objectthree.optString("thumb"));  //图标路径
                                    thirdGoodsKindList.add(thirdGoodsKind);
                                }
                                secondGoodsKind.setList(thirdGoodsKindList);
                            } else {
                                //无下级时 增加一个指向本级的 全部选项
                                NewThirdGoodsKind newThirdGoodsKind = new NewThirdGoodsKind();
                                // Example: a second-level item with cat_id "12" and child "0" gets
                                // one third-level entry titled "全部" with cat_id "12", so its grid
                                // still shows one cell leading to that category's goods.
                                List<NewThirdGoodsKind> list = new ArrayList<NewThirdGoodsKind>();
                                newThirdGoodsKind.setCat_id(objecttwo.optString("cat_id"));  //该级cat_id
                                newThirdGoodsKind.setThumb(objecttwo.optString("thumb"));  //图标路径
                                newThirdGoodsKind.setCat_title("全部");
                                list.add(newThirdGoodsKind);

                                secondGoodsKind.setList(list);
                            }
                            secondGoodsKindList.add(secondGoodsKind);
                            // Runs after every add with the same list object, so the result equals
                            // a single call after the loop.
                            firstGoodsKind.setList(secondGoodsKindList);
                        }
                    }
                    // Items whose child is not "1" are added with no second-level list.
                    firstGoodsKindList.add(firstGoodsKind);
                }

                firstKindAdapter.notifyDataSetChanged();

                Log.e("==第一级数量", "" + firstGoodsKindList.size());
                for (int i = 0; i < firstGoodsKindList.size(); i++) {
                    Log.e("==?", "?");
                    // Every title that contains tag is selected in turn, so with several matches
                    // the last one stays selected and sets cat_ids; an empty tag matches every
                    // title.
                    if (firstGoodsKindList.get(i).getCat_title().contains(tag)) {//表示选中的项
                        firstKindAdapter.setSelectItemPosition(i);
                        firstKindAdapter.notifyDataSetChanged();
                         secondKindLists = new ArrayList<NewSecondGoodsKind>();
                        secondKindLists = firstGoodsKindList.get(i).getList();
                        Log.e("test=size",""+secondKindLists.size());
                        // The right pane is shown only when the matched item has at least one
                        // second-level category.
                        if (secondKindLists.size()>0){
                            adapter = new SecondAdapter(secondKindLists);
                            secondLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            secondLv.setVisibility(View.VISIBLE);
                        }else{
                            secondLv.setVisibility(View.GONE);
                        }

                        cat_ids = firstGoodsKindList.get(i).getCat_id();
                    }
                }
            } else {
                //弹出提示
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException ex) {
            // Parse errors are only printed; the user gets no message.
            ex.printStackTrace();
        }
    }


    /**
     * 二级分类列表适配器
     */
    class SecondAdapter extends BaseAdapter {
        /**
         * Uses the given list directly; each row is one second-level category.
         */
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
            // The row id is just the position.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final NewSecondGoodsKind kind = mData.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are recycled through ViewHolder, so the findViewById lookups run only when
                // a row is first inflated.
                convertView = LayoutInflater.from(MallGoodsClassificationActivity.this).inflate(R.layout.three_level_new, null);
                holder.titles = (TextView) convertView.findViewById(R.id.titles);
                holder.myGridView = (MyGridView) convertView.findViewById(R.id.categoryList);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titles.setText(kind.getCat_title());
            // A new grid adapter is built on every getView call, recycled rows included, so the
            // grid always shows this row's third-level list.
            NewThreeLevelAdapter adapter = new NewThreeLevelAdapter(MallGoodsClassificationActivity.this, kind.getList());
            holder.myGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            //三级列表被点击

            holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped cell's id becomes cat_ids before the branch, so both screens
                    // receive it.
                    cat_ids = kind.getList().get(position).getCat_id();
                    // Cells titled "全部", including the ones pullJson adds to second-level items
                    // without children, open the goods list; any other cell opens the property
                    // selection screen with only the cat_id.
                    if (kind.getList().get(position).getCat_title().equals("全部")) {
                        Intent intent = new Intent(MallGoodsClassificationActivity.this,GoodsListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cat_id",cat_ids);
                        Log.e("==cat_id",cat_ids);
                        bundle.putString("kind","true");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{//弹出选择属性等界面
                        Intent intent = new Intent(MallGoodsClassificationActivity.this,ThirdPropertySelectedActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cat_id",cat_ids);
                        Log.e("-------cat_id",""+cat_ids);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            });

            return convertView;
        }

        /**
         * Holds a row's title and grid so recycled rows skip the view lookups.
         */
        class ViewHolder {
            TextView titles;
            MyGridView myGridView;
        }

    }

}
