/*
 * Lets the user pick a goods category from a three-level tree fetched once from the server, then
 * opens a goods list, a property page or a store page for the chosen id. pullJson turns the
 * response into first-level items, each holding its second-level list, each holding a third-level
 * list; the left list shows level one and the right list shows level two, with level-three cells
 * nested three per row. Every tap writes the chosen id into cat_ids and the title into firstname,
 * secname or thirdname, and the navigation helpers read these shared fields. When the "tag" extra
 * equals "store", choices lead to CarCompanyStoreToActivity with a composed path name and the user
 * id. onCreate reads the extras before building the views, because the request and the initial
 * selection both depend on tag, userid and tags.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyNewFirstKindAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.NewFirstGoodsKind;
import com.dranoria.app.entity.NewSecondGoodsKind;
import com.dranoria.app.entity.NewThirdGoodsKind;
import com.dranoria.app.entity.NewThreeKindInfo;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.ListViewForListview;
import com.dranoria.app.widget.MyGridView;
import com.dranoria.app.widget.SuccinctProgress;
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

public class NewCarCompanySelectedActivity extends Activity {

    /**
     * emptylayout becomes the empty view of the first list when the server code is not "00".
     */
    private RelativeLayout backlayout,emptylayout;
    private TextView okTv;


    private ListView firstLv;
    private ListView secondLv;

    /**
     * Root of the parsed tree; the same list instance is handed to firstKindAdapter, so appending
     * to it and notifying refreshes the left pane.
     */
    private List<NewFirstGoodsKind> firstGoodsKindList;
    /**
     * Reassigned for each parent during parsing; each parent keeps its own reference to the list
     * built for it.
     */
    private List<NewSecondGoodsKind> secondGoodsKindList;
    private List<NewThirdGoodsKind> thirdGoodsKindList;

    private MyNewFirstKindAdapter firstKindAdapter;
    private SecondAdapter adapter;
    /**
     * The second-level list now shown in the right pane, taken from a first-level tap
     * (secondKindList) or from the initial selection (secondKindLists).
     */
    private List<NewSecondGoodsKind> secondKindList,secondKindLists;

    private NewFirstGoodsKind firstGoodsKind;
    private NewSecondGoodsKind secondGoodsKind;
    private NewThirdGoodsKind thirdGoodsKind;
    /**
     * Id of the last chosen category at any level; okTv and the navigation helpers send it. It
     * stays null until a successful parse or a tap sets it.
     */
    public String cat_ids;

    public static final String RESULT_CAT_ID = "RESULT_CAT";

    /**
     * Path label sent to the store page; it is a field, so it keeps its last value when firstname
     * is still "1".
     */
    String names;

    /**
     * tag comes from the launching intent; userid and tags stay "" unless tag is "store".
     */
    private String tag,userid="",tags = "";

    /**
     * "1" marks a level as not chosen; gotoCompanyStoreShowToActivity only uses names that differ
     * from "1". No shown code sets these back to "1", so a choice from an earlier tap carries into
     * later labels.
     */
    private String firstname="1",secname="1",thirdname="1",secChild;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_new_car_company_selected);
        // The intent must carry extras with a "tag" string; without any extras getExtras() returns
        // null and this call throws.
        tag = getIntent().getExtras().getString("tag");
        // Only store mode reads userid and tags; otherwise the request sends no userid and the
        // tags match in pullJson is skipped.
        if ("store".equals(tag)){
            userid = getIntent().getExtras().getString("userid");
            tags = getIntent().getExtras().getString("tags");
        }
        initViews();
        initListViews();
    }

    private void initViews() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        okTv = (TextView) findViewById(R.id.okTv);
        emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("store".equals(tag)){
                   finish();
                }else {
                    finish();
                }
            }
        });
        // Confirms whatever cat_ids holds at that moment, whether it came from a tap or from the
        // initial selection made in pullJson.
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store mode hands off and finishes this page; the other branch opens
                // GoodsListActivity with kind "true" and leaves this page on the stack.
                if ("store".equals(tag)){
                    gotoCompanyStoreShowToActivity(cat_ids);
                }else {
                    Intent intent = new Intent(NewCarCompanySelectedActivity.this, GoodsListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", cat_ids);
                    Log.e("-------cat_id", "" + cat_ids);
                    bundle.putString("kind", "true");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 构建店铺页面的Intent但不启动，随后关闭当前页面
     */
    private void gotoCompanyStoreShowActivity(String result) {
        Intent intents = new Intent(NewCarCompanySelectedActivity.this, CompanyStoreShowActivity.class);
        Bundle bundles = new Bundle();
        intents.putExtra("bundle", bundles);
        finish();
    }

    /**
     * Used for level-three cells other than the leading "全部" cell when not in store mode; callers
     * pass cat_ids as result.
     */
    private void gotoThirdPropertySelectedActivity(String result){
        Intent intent = new Intent(NewCarCompanySelectedActivity.this, ThirdPropertySelectedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cat_id", result);
        Log.e("-------cat_id", "" + cat_ids);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the label from the name fields. Example: firstname "A", secname "B" gives "A/B"
     * whatever thirdname holds; firstname "A", secname "1", thirdname "C" gives "A/....../C";
     * firstname "1" leaves names unchanged. The page finishes after starting the store page.
     */
    private void gotoCompanyStoreShowToActivity(String result){
        Intent intent = new Intent(NewCarCompanySelectedActivity.this, CarCompanyStoreToActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cat_id", result);
        Log.e("==name1",firstname);
        Log.e("==name2",secname);
        Log.e("==name3",thirdname);
        if (!firstname.equals("1")){
            names=firstname;
            if (!secname.equals("1")){
                names=firstname+"/"+secname;
            }else if (!thirdname.equals("1")){
                names=firstname+"/......"+"/"+thirdname;
            }
        }
        bundle.putString("name",names);
        bundle.putString("userid", userid);
        bundle.putString("tag", tag);
        bundle.putString("tags", tags);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void initListViews(){
        firstLv = (ListView) findViewById(R.id.firstLv);
        secondLv = (ListView) findViewById(R.id.secondLv);



        // The list starts empty; the adapter is bound before the asynchronous response can arrive,
        // so pullJson only has to append and notify.
        firstGoodsKindList = new ArrayList<>();

        firstKindAdapter = new MyNewFirstKindAdapter(NewCarCompanySelectedActivity.this, firstGoodsKindList);


        getCategoryList();

        firstLv.setAdapter(firstKindAdapter);
        // A tap highlights the row and chooses the first-level id. The right pane shows that
        // item's second-level list only when child is "1"; the synthetic "全部" row has child "0",
        // so tapping it hides the pane.
        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();
                cat_ids = firstGoodsKindList.get(position).getCat_id();
                firstname = firstGoodsKindList.get(position).getCat_title();
                if (firstGoodsKindList.get(position).getChild().equals("1")){
                    secondLv.setVisibility(View.VISIBLE);
                    secondKindList = new ArrayList<>();

                    secondKindList = firstGoodsKindList.get(position).getList();
                    adapter = new SecondAdapter(secondKindList);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else {
                    secondLv.setVisibility(View.GONE);
                }
                Log.e("------要传的cat_id","" + cat_ids);
            }
        });

    }


    /**
     * 获取分类列表
     * */
    private void getCategoryList() {
        // With no network only a toast appears; nothing retries, and both lists stay empty.
        if (Utils.getNetState(NewCarCompanySelectedActivity.this) == Constants.NO_NETWORK) {
            Toast.makeText(NewCarCompanySelectedActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog is dismissed in both callbacks, on success and on failure.
            SuccinctProgress.showSuccinctProgress(NewCarCompanySelectedActivity.this, "分类列表获取中...",
                    2, true, true);
            RequestParams params = new RequestParams();// 创建Http请求参数对象
            // Every request sends the access token header; store mode adds the userid query
            // parameter as well.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(NewCarCompanySelectedActivity.this));
            if ("store".equals(tag)){
                params.addQueryStringParameter("userid", userid);
            }

            Log.e("userid",userid);
            HttpUtils http = new HttpUtils();// 创建HttpUtils对象
            // Timeout is given in milliseconds: 50000 ms is 50 s.
            http.configTimeout(50000);// 设置超时时间50s
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/category_list", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            SuccinctProgress.dismiss();
                            Toast.makeText(NewCarCompanySelectedActivity.this, "您的网络可能有问题，无法连接网络",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();
                            Log.e("----------catagory_list", response.result);
                            // pullJson appends to firstGoodsKindList, so each call adds a new "全部"
                            // entry and a new copy of the tree.
                            pullJson(response.result);
                        }
                    });
        }
    }

    /**
     * 解析分类数据
     */
    private void pullJson(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when "code" or "message" is missing, which jumps to the catch;
            // "message" is read only so that it must be present.
            String code = jsonObject.getString("code");
            jsonObject.getString("message");
            // The code passes through AppUtils.interceptedStr before it is compared with "00".
            if ("00".equals(AppUtils.interceptedStr(code))) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                //所有分类
                NewFirstGoodsKind firstGoodsKinds = new NewFirstGoodsKind();
                firstGoodsKinds.setCat_title("全部");
                firstGoodsKinds.setChild("0");
                firstGoodsKinds.setCat_id("0");

                firstGoodsKindList.add(firstGoodsKinds);


                Log.e("--------jsonArry",jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    //一级分类
                    firstGoodsKind = new NewFirstGoodsKind();
                    // optString yields "" for a missing key, so an item without "child" counts as
                    // having no children.
                    firstGoodsKind.setCat_title(object.optString("cat_title"));
                    firstGoodsKind.setCat_id(object.optString("cat_id"));
                    firstGoodsKind.setChild(object.optString("child"));
                    if (object.optString("child").equals("1")){
                        //存在二级分类
                        JSONArray jsonArray1 = object.getJSONArray("sub_category");
                        secondGoodsKindList = new ArrayList<>();
                        // The right pane is made visible during parsing; the selection loop below
                        // may hide it again.
                        secondLv.setVisibility(View.VISIBLE);
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject obj = jsonArray1.getJSONObject(j);
                            //二级分类
                            secondGoodsKind = new NewSecondGoodsKind();
                            secondGoodsKind.setCat_id(obj.optString("cat_id"));
                            secondGoodsKind.setCat_title(obj.optString("cat_title"));
                            secChild = obj.optString("child");

                          Log.e("child",obj.optString("child"));       //是否含有下级分类

                            // Every level-three list starts with a "全部" entry that carries the
                            // second-level id, so choosing it picks the whole second-level
                            // category. Example: id "12" with 4 children gives 5 entries, "全部"(12)
                            // and then the 4 children.
                            if (secChild.equals("1")){
                                JSONArray array = obj.getJSONArray("sub_category");
                                Log.e("array",array.toString());
                                thirdGoodsKindList = new ArrayList<>();
                                NewThirdGoodsKind kind = new NewThirdGoodsKind();
                                kind.setCat_id(obj.optString("cat_id"));
                                kind.setCat_title("全部");
                                thirdGoodsKindList.add(kind);
                                for (int k = 0; k < array.length(); k++) {
                                    JSONObject object1 = array.getJSONObject(k);
                                    thirdGoodsKind = new NewThirdGoodsKind();
                                    thirdGoodsKind.setCat_id(object1.optString("cat_id"));
                                    thirdGoodsKind.setCat_title(object1.optString("cat_title"));
                                    thirdGoodsKindList.add(thirdGoodsKind);

                                }
                                secondGoodsKind.setList(thirdGoodsKindList);

                            }else {

                                // A second-level item without children still gets a one-entry list
                                // holding its own "全部", so every right-pane row has at least one
                                // clickable cell.
                                NewThirdGoodsKind kind = new NewThirdGoodsKind();
                                List<NewThirdGoodsKind> kindList = new ArrayList<>();
                                kind.setCat_id(obj.optString("cat_id"));
                                kind.setCat_title("全部");
                                kind.setNums(0);
                                kindList.add(kind);
                                secondGoodsKind.setList(kindList);
                            }
                            secondGoodsKindList.add(secondGoodsKind);
                            firstGoodsKind.setList(secondGoodsKindList);

                        }
                        Log.e("secSize",secondGoodsKindList.size()+"");
                    }
                    firstGoodsKindList.add(firstGoodsKind);

                }

                firstKindAdapter.notifyDataSetChanged();
                // Picks the first-level item whose title contains tag, or contains tags when tags
                // is not empty. The loop does not stop, so the last match wins. Index 0 ("全部", id
                // "0") sets the default first and is overridden by any later match.
                // String.contains("") is true, so an empty tag matches every title.
                for (int u = 0; u < firstGoodsKindList.size();u++){
                    // 根据tag，设置当前的选中状态
                    Log.e("==?","?");
                    if (firstGoodsKindList.get(u).getCat_title().contains(tag)||("".equals(tags)?false:firstGoodsKindList.get(u).getCat_title().contains(tags))){
                        Log.e("==?","??");
                        Log.e("test==cattitle",firstGoodsKindList.get(u).getCat_title());
                        Log.e("test==tag",tag);
                        firstKindAdapter.setSelectItemPosition(u);
                        firstKindAdapter.notifyDataSetChanged();
                        secondKindLists = new ArrayList<>();

                        secondKindLists = firstGoodsKindList.get(u).getList();
                        Log.e("test=size",secondKindLists.size()+"");

                        adapter = new SecondAdapter(secondKindLists);
                        secondLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        secondLv.setVisibility(View.VISIBLE);
                        cat_ids = firstGoodsKindList.get(u).getCat_id();
                        firstname = firstGoodsKindList.get(u).getCat_title();
                        Log.e("test=cat_id",cat_ids);
                    } else  if (firstGoodsKindList.get(u).getCat_id().equals("0")){
                        secondLv.setVisibility(View.GONE);
                        firstname = firstGoodsKindList.get(0).getCat_title();
                        cat_ids = firstGoodsKindList.get(0).getCat_id();
                    }
                }

            } else {
                // Any code other than "00" shows the empty layout and registers it as the empty
                // view of the first list.
                emptylayout.setVisibility(View.VISIBLE);
                firstLv.setEmptyView(emptylayout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs the right pane: each row shows one second-level title above a nested list of its
     * level-three entries, grouped three per row.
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
            final NewSecondGoodsKind kind = mData.get(position);
            // 每行最多三个三级分类
            List<NewThreeKindInfo> infos = new ArrayList<>();
            // Groups entries in threes, padding with null. Example: 5 entries give (0,1,2) and
            // (3,4,null); 4 entries give (0,1,2) and (3,null,null). Slot one is never null.
            for(int i = 0;i<kind.getList().size();i=i+3){
                if ((i+2)>=kind.getList().size()){
                    if ((i+1)>=kind.getList().size()){
                        infos.add(new NewThreeKindInfo(kind.getList().get(i),null,null));
                    }else {
                        infos.add(new NewThreeKindInfo(kind.getList().get(i),kind.getList().get(i+1),null));
                    }
                }else {
                    infos.add(new NewThreeKindInfo(kind.getList().get(i),kind.getList().get(i+1),kind.getList().get(i+2)));
                }
            }
            // Row views are recycled through the holder, but a new nested adapter is built on
            // every call because each row has its own infos.
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewCarCompanySelectedActivity.this)
                        .inflate(R.layout.new_three_level, null);
                viewHolder.titles = (TextView) convertView
                        .findViewById(R.id.titles);
                viewHolder.listview = (ListViewForListview) convertView.findViewById(R.id.categoryList);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titles.setText(kind.getCat_title());
            // Tapping the title chooses the second-level category itself and records secname;
            // store mode goes to the store page, otherwise to GoodsListActivity.
            viewHolder.titles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = kind.getCat_id();
                    secname = kind.getCat_title();
                    if ("store".equals(tag)){
                        gotoCompanyStoreShowToActivity(cat_ids);
                    }else {
                        Intent intent = new Intent(NewCarCompanySelectedActivity.this, GoodsListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cat_id", cat_ids);
                        Log.e("-------cat_id", "" + cat_ids);
                        bundle.putString("kind", "true");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            NewThreeLevelAdapter adapter = new NewThreeLevelAdapter(NewCarCompanySelectedActivity.this,infos);
            viewHolder.listview.setAdapter(adapter);
            return convertView;

        }
        class ViewHolder {
            TextView titles;
            ListViewForListview listview;
            MyGridView gridView;
        }

    }

    /**
     * Renders one NewThreeKindInfo per row as up to three cells; only slot one is certain to be
     * present.
     */
    public class NewThreeLevelAdapter extends BaseAdapter{
        Context mContext;
        private List<NewThreeKindInfo>   mList;
        public NewThreeLevelAdapter(Context context,List<NewThreeKindInfo> list){
            mContext = context;
            mList = list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NewThreeKindInfo info = mList.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.new_three_level_item,null);
                viewHolder.titles1 = (TextView) convertView.findViewById(R.id.titles1);
                viewHolder.titles2 = (TextView) convertView.findViewById(R.id.titles2);
                viewHolder.titles3 = (TextView) convertView.findViewById(R.id.titles3);
                viewHolder.lines1 = convertView.findViewById(R.id.lines1);
                viewHolder.lines2 = convertView.findViewById(R.id.lines2);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titles1.setText(info.getGoodsKind1().getCat_title());
            // Only slot one checks for "全部", because that entry is always first in its list and so
            // lands in slot one of the first row. Outside store mode, "全部" opens the goods list
            // for the parent second-level id, and other entries open the property page.
            viewHolder.titles1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = info.getGoodsKind1().getCat_id();
                    thirdname = info.getGoodsKind1().getCat_title();
                    if ("store".equals(tag)){
                        gotoCompanyStoreShowToActivity(cat_ids);
                    }else if ("全部".equals(info.getGoodsKind1().getCat_title())){
                        Intent intent = new Intent(NewCarCompanySelectedActivity.this, GoodsListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cat_id", cat_ids);
                        bundle.putString("kind", "true");
                        Log.e("-------cat_id", "" + cat_ids);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        gotoThirdPropertySelectedActivity(cat_ids);
                    }
                    Log.e("test==cat_ids",cat_ids);
                }
            });
            // The visibility is set on both branches because recycled views keep their last state.
            // INVISIBLE keeps the cell's space, so the remaining cells stay in their columns.
            if (info.getGoodsKind2()!= null){
                viewHolder.titles2.setVisibility(View.VISIBLE);
                viewHolder.titles2.setText(info.getGoodsKind2().getCat_title());
                viewHolder.lines1.setVisibility(View.VISIBLE);
            }else {
                viewHolder.titles2.setVisibility(View.INVISIBLE);
                viewHolder.lines1.setVisibility(View.INVISIBLE);
            }
            if (info.getGoodsKind3() != null){
                viewHolder.titles3.setVisibility(View.VISIBLE);
                viewHolder.titles3.setText(info.getGoodsKind3().getCat_title());
                viewHolder.lines2.setVisibility(View.VISIBLE);
            }else {
                viewHolder.titles3.setVisibility(View.INVISIBLE);
                viewHolder.lines2.setVisibility(View.INVISIBLE);
            }
            // The listener dereferences getGoodsKind2() without a null check and relies on the
            // cell being hidden when slot two is empty; the same holds for slot three below.
            viewHolder.titles2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = info.getGoodsKind2().getCat_id();
                    thirdname = info.getGoodsKind2().getCat_title();
                    Log.e("test==cat_ids",cat_ids);
                    if ("store".equals(tag)){
                        gotoCompanyStoreShowToActivity(cat_ids);
                    }else {
                        gotoThirdPropertySelectedActivity(cat_ids);
                    }
                }
            });
            viewHolder.titles3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = info.getGoodsKind3().getCat_id();
                    thirdname = info.getGoodsKind3().getCat_title();
                    Log.e("test==cat_ids",cat_ids);
                    if ("store".equals(tag)){
                        gotoCompanyStoreShowToActivity(cat_ids);
                    }else {
                        gotoThirdPropertySelectedActivity(cat_ids);
                    }
                }
            });
            return convertView;
        }
        class ViewHolder {
            TextView titles1,titles2,titles3;
            View lines1,lines2;
        }
    }




    @Override
    public void onBackPressed() {
        // Both branches finish the page, and the default back handling runs afterward.
        if ("store".equals(tag)){
            finish();
        }else {
            finish();
        }
        super.onBackPressed();
    }

}
