/*
 * Shows a two-pane goods category browser for the company mall. It builds the views from the
 * launching intent's extras, then sends one GET request for the category tree. pullJson turns the
 * response into first-level kinds, each holding second-level kinds, each holding a third-level
 * list, and then preselects the first entry. Tapping a first-level row swaps the second-level
 * pane. A grid cell or the confirm button opens the store goods list with the current cat_ids and
 * cat_titles, and search opens the search screen with the typed text. cat_ids and cat_titles are
 * shared state, written by parsing, first-level taps and grid taps.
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
 * 公司商城商品分类
 */

public class CompanyMallGoodsClassificationActivity extends BaseActivity {

    private RelativeLayout backlayout; //返回
    private EditText edit_searchtext;  //搜索框
    private RelativeLayout search; //搜索
    private RelativeLayout ok_RelLay; //确认

    private ListView firstLv; //展示一级商品分类;
    private ListView secondLv; //展示二级商品分类

    private List<NewFirstGoodsKind> firstGoodsKindList; //一级商品分类
    private MyNewFirstKindAdapter firstKindAdapter; //一级商品适配器

    /**
     * Scratch objects that pullJson reassigns for each JSON element it parses; they hold no
     * meaning once parsing ends.
     */
    private NewFirstGoodsKind firstGoodsKind;
    private NewSecondGoodsKind secondGoodsKind;
    private NewThirdGoodsKind thirdGoodsKind;
    private List<NewSecondGoodsKind> secondGoodsKindList; //二级商品的集合
    private List<NewThirdGoodsKind> thirdGoodsKindList; //三级商品集合

    private String first_title_name; //上个界面传过来的参数
    private SecondAdapter adapter; //二级商品适配器

    /**
     * Scratch copy of the current second-level element's child flag, read only inside the parsing
     * loop.
     */
    private String secChild;

    /**
     * Second-level list of the first-level row last tapped; the parsed list is shared with the
     * adapter, not copied.
     */
    private List<NewSecondGoodsKind> secondKindList;

    private List<NewSecondGoodsKind> secondKindLists; //默认选中的第一个一级分类下的二级集合

    /**
     * Category id sent on confirm or grid tap. Parsing sets it to entry 0, a first-level tap
     * overwrites it, and a grid tap overwrites it again. It stays null if no data arrived and
     * nothing was tapped.
     */
    public String cat_ids;
    String cat_titles; //分类的名称（用于传值）

    private String userid=""; //用于请求接口的userid
    String cat_id; //上个界面传过来的cat_id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_company_mall_goods_classification);

        // The launcher must supply an extras bundle, because getExtras() is dereferenced directly
        // here.
        first_title_name = getIntent().getExtras().getString("first_title_name");
        userid  = getIntent().getExtras().getString("userid");
        cat_id  = getIntent().getExtras().getString("cat_id");

        Log.e("==first_title_name",first_title_name);

        // initViews runs first so the listeners are in place. initListViews finds secondLv before
        // it starts the request, and the response handler needs that field.
        initViews();
        initListViews();
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        backlayout  = (RelativeLayout) findViewById(R.id.backlayout);
        edit_searchtext  = (EditText) findViewById(R.id.edit_searchtext);
        search = (RelativeLayout) findViewById(R.id.search);
        ok_RelLay= (RelativeLayout) findViewById(R.id.ok_RelLay);


        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //支持回车键监听
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);

        //实现回车监听
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // The raw text goes through unchecked, so an empty search is passed on as an
                    // empty string.
                    gotoCompanyMallSearchGoodsListActivity(edit_searchtext.getText().toString(),userid);
                    return true ;
                }
                return false;
            }
        });

        //直接点搜索
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCompanyMallSearchGoodsListActivity(edit_searchtext.getText().toString(),userid);
            }
        });

        //点击确认
        ok_RelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm uses whatever cat_ids and cat_titles hold now: entry 0 after a load, or
                // the last tapped first-level row.
                gotoMallStoreGoodsListActivity();
            }
        });

    }

    /**
     * 初始化list
     */
    private void initListViews() {
        firstLv  = (ListView) findViewById(R.id.firstLv);
        secondLv  = (ListView) findViewById(R.id.secondLv);

        firstGoodsKindList = new ArrayList<>(); //一级集合
        firstKindAdapter = new MyNewFirstKindAdapter(this, firstGoodsKindList);

        getCategoryList(); //请求商品分类接口

        firstLv.setAdapter(firstKindAdapter);

        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Moves the highlight to the tapped row and redraws the first-level list.
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();

                cat_ids =firstGoodsKindList.get(position).getCat_id();
                cat_titles =firstGoodsKindList.get(position).getCat_title();

                // child comes from optString, so it is "" when absent and never null. Only "1"
                // means parsing attached a second-level list to this entry.
                if(firstGoodsKindList.get(position).getChild().equals("1")){
                    secondLv.setVisibility(View.VISIBLE);
                    secondKindList = new ArrayList<NewSecondGoodsKind>();

                    // Builds a new SecondAdapter over the tapped entry's list, replacing the one
                    // shown for the previous row.
                    secondKindList  = firstGoodsKindList.get(position).getList();
                    adapter = new SecondAdapter(secondKindList);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else{
                    secondLv.setVisibility(View.GONE);
                }

                Log.e("------要传的cat_id","" + cat_ids);


            }
        });

    }



    private void getCategoryList(){

        // When offline, only a toast appears and no request is sent, so both panes stay empty.
        if(Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(CompanyMallGoodsClassificationActivity.this,"您的网络可能有问题， 无法连接网络",Toast.LENGTH_SHORT).show();

        } else {
            RequestParams params = new RequestParams();
            // Sends the stored access token as a header and userid as a query parameter.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("userid",userid);
            Log.e("userid", userid + "");
            final HttpUtils http = new HttpUtils();
            // Timeout is given in milliseconds: 50 * 1000 = 50 seconds.
            http.configTimeout(50 * 1000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.mallshop.example/api/goods/category_list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                        // Every failure shows the same network message, whatever the cause.
                        Toast.makeText(CompanyMallGoodsClassificationActivity.this,"您的网络可能有问题，无法连接网络",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("----------catagory_list",responseInfo.result);

                    pullJson(responseInfo.result);
                }
            });
        }
    }

    /**
     * Expects a JSON object with string fields code and message and, on success, an array data. A
     * missing code or message throws JSONException, which is caught at the bottom, so nothing is
     * shown.
     */
    private void pullJson(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");


            // code is normalised through AppUtils.interceptedStr before it is compared, so only a
            // result of exactly "00" counts as success.
            if("00".equals(AppUtils.interceptedStr(code))){
                JSONArray jsonArry = jsonObject.getJSONArray("data");
                Log.e("--------jsonArry",jsonArry.toString());

                // Each data element becomes one first-level kind. Its fields come from optString,
                // so missing keys become "".
                for(int i=0; i < jsonArry.length(); i++){
                    JSONObject jArray = jsonArry.getJSONObject(i);
                    firstGoodsKind = new NewFirstGoodsKind();
                    firstGoodsKind.setCat_title(jArray.optString("cat_title"));
                    firstGoodsKind.setCat_id(jArray.optString("cat_id"));
                    firstGoodsKind.setChild(jArray.optString("child"));

                    // A child of "1" requires a sub_category array. Without one, getJSONArray
                    // throws, the remaining entries are skipped, and the first-level list is never
                    // redrawn.
                    if(jArray.optString("child").equals("1")){
                        secondLv.setVisibility(View.VISIBLE);
                        //如果第一级的的child为1的话，解析下一级的 sub_category
                        JSONArray secArray = jArray.getJSONArray("sub_category");
                        // A fresh list for each first-level entry, so second-level kinds never
                        // leak between parents.
                        secondGoodsKindList = new ArrayList<NewSecondGoodsKind>(); //第二级的分类
                        for(int j=0; j< secArray.length(); j++){
                            JSONObject secObject  = secArray.getJSONObject(j);
                            secondGoodsKind = new NewSecondGoodsKind();
                            secondGoodsKind.setCat_id(secObject.optString("cat_id"));
                            secondGoodsKind.setCat_title(secObject.optString("cat_title"));
                            secChild = secObject.optString("child");
                            Log.e("child",secObject.optString("child"));
                            // A second-level element with child "1" gets its own sub_category
                            // parsed into third-level kinds with cat_id, cat_title and thumb.
                            if(secChild .equals("1")){
                                JSONArray threArray = secObject.getJSONArray("sub_category");
                                Log.e("array",threArray.toString());
                                thirdGoodsKindList = new ArrayList<NewThirdGoodsKind>();

                                for(int k=0; k < threArray.length(); k++){
                                    JSONObject threObject = threArray.getJSONObject(k);
                                    thirdGoodsKind = new NewThirdGoodsKind();
                                    thirdGoodsKind.setCat_id(threObject.optString("cat_id"));
                                    thirdGoodsKind.setCat_title(threObject.optString("cat_title"));
                                    thirdGoodsKind.setThumb(threObject.optString("thumb"));
                                    thirdGoodsKindList.add(thirdGoodsKind);
                                }
                                secondGoodsKind.setList(thirdGoodsKindList);
                            }else{
                                // Otherwise a single synthetic third-level entry titled 全部 is
                                // built from the second-level element's own cat_id and thumb. The
                                // grid then always has one cell, and tapping it selects that
                                // second-level category.
                                NewThirdGoodsKind goodKind= new NewThirdGoodsKind ();
                                List<NewThirdGoodsKind> goodKindList= new ArrayList<NewThirdGoodsKind> ();
                                goodKind.setCat_id(secObject.optString("cat_id"));
                                goodKind.setThumb(secObject.optString("thumb"));
                                goodKind.setCat_title("全部");
                                goodKindList.add(goodKind);
                                secondGoodsKind.setList( goodKindList);
                            }
                            // Each second-level kind is appended in response order. The parent is
                            // pointed at the same list, which keeps growing as the loop goes on.
                            secondGoodsKindList.add(secondGoodsKind);
                            firstGoodsKind.setList(secondGoodsKindList);
                        }
                        Log.e("secSize",""+ secondGoodsKindList.size());
                    }firstGoodsKindList.add(firstGoodsKind);
                }//遍历第一级的 list

                // Redraws the first-level list with all parsed entries before any selection is
                // made.
                firstKindAdapter.notifyDataSetChanged();

                Log.e("==第一级数量",""+firstGoodsKindList.size());
                // With an empty data array there is nothing to preselect, so cat_ids stays as it
                // was and the second pane keeps its layout visibility.
                if(firstGoodsKindList.isEmpty()){
                    return;
                }
                // Once parsing ends, the first first-level entry is preselected when data holds
                // at least one entry.
                firstKindAdapter.setSelectItemPosition(0);
                firstKindAdapter.notifyDataSetChanged();

                secondKindLists = new ArrayList<NewSecondGoodsKind>();

                secondKindLists  = firstGoodsKindList.get(0).getList();

                // Makes entry 0 the default target, so confirm works without any tap. For example,
                // data [{cat_id "5", cat_title "X"}] sends cat_id 5 and cat_title X.
                cat_ids = firstGoodsKindList.get(0).getCat_id();
                cat_titles = firstGoodsKindList.get(0).getCat_title();

                Log.e("test=size",""+secondKindLists.size());
                // The second pane is shown only when entry 0 has at least one second-level kind;
                // otherwise it is hidden.
                if(secondKindLists.size() > 0){
                    adapter = new SecondAdapter(secondKindLists);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    secondLv.setVisibility(View.VISIBLE);
                }else{
                    secondLv.setVisibility(View.GONE);
                }


            }else{
                // When code is not "00", the server's message is shown and the lists are left
                // untouched.
                Toast.makeText(CompanyMallGoodsClassificationActivity.this,message,Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // Parse errors are only printed. Entries added before the failure stay in
            // firstGoodsKindList.
            e.printStackTrace();
        }
    }

    /**
     * Each row is one second-level kind: its title above a grid of that kind's third-level list.
     */
    class SecondAdapter extends BaseAdapter{

        private List<NewSecondGoodsKind> mData;
        class ViewHolder{
            TextView titles;
            MyGridView myGridView;
        }

        public SecondAdapter(List<NewSecondGoodsKind> mData) {
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final NewSecondGoodsKind kind = mData.get(i);
            ViewHolder viewHolder;

            // Inflates a row only when none is recycled, and caches the title and grid in a
            // ViewHolder kept in the view's tag.
            if (view == null) {
                view = LayoutInflater.from(CompanyMallGoodsClassificationActivity.this).inflate(R.layout.three_level_new, null);
                viewHolder = new ViewHolder();
                viewHolder.titles = (TextView) view.findViewById(R.id.titles);
                viewHolder.myGridView = (MyGridView) view.findViewById(R.id.categoryList);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.titles.setText(kind.getCat_title());


            // A new grid adapter is made on every bind, because a recycled row may now show a
            // different second-level kind.
            final NewThreeLevelAdapter adapter = new NewThreeLevelAdapter(CompanyMallGoodsClassificationActivity.this, kind.getList());
            viewHolder.myGridView.setAdapter(adapter);

            // The listener is replaced on every bind. It captures this row's kind, so position
            // indexes into this row's third-level list.
            viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Only cat_ids changes here; cat_titles keeps the title of the last selected
                    // first-level entry. For example, tapping first-level "A" and then a grid cell
                    // under it sends the cell's id with the title "A".
                    cat_ids = kind.getList().get(position).getCat_id();

                    gotoMallStoreGoodsListActivity();
                }
            });
            return view;
        }
    }

    /**
     * 跳转到公司商城搜索商品
     */
    private void gotoCompanyMallSearchGoodsListActivity(String search,String userid){
        // Passes the search text and userid to the search screen under the keys search and userid.
        Intent intent = new Intent(CompanyMallGoodsClassificationActivity.this,CompanyMallSearchGoodsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("search",search);
        bundle.putString("userid",userid);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * 跳转到公司商城的商品列表
     */
    private void gotoMallStoreGoodsListActivity(){
        // Passes userid along with the current cat_ids and cat_titles, under the keys cat_id and
        // cat_title.
        Intent intent = new Intent(CompanyMallGoodsClassificationActivity.this,CompanyMallStoreGoodsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid",userid);
        bundle.putString("cat_id",cat_ids);
        bundle.putString("cat_title",cat_titles);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
