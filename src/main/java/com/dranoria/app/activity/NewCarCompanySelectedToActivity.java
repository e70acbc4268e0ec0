/*
 * Lets the user pick a goods category from up to three levels and returns the choice to the
 * calling activity as result data. On creation it reads the caller's extras and requests the
 * category tree once over HTTP. It parses the tree into first-level entries, each holding its
 * second-level list, and each second-level entry holding its third-level list. Tapping a
 * first-level row shows its second-level list, and SecondAdapter lays each entry's third-level
 * titles out three per row through NewThreeLevelAdapter. Each way out calls
 * gotoCompanyStoreShowToActivity, which builds a display name from the shared firstname, secname
 * and thirdname fields.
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

public class NewCarCompanySelectedToActivity extends Activity {
    private RelativeLayout backlayout;
    private TextView okTv;
    private ListView firstLv;
    private ListView secondLv;
    private RelativeLayout emptylayout;
    private List<NewFirstGoodsKind> firstGoodsKindList;
    private MyNewFirstKindAdapter firstKindAdapter;
    private NewFirstGoodsKind firstGoodsKind;
    private List<NewSecondGoodsKind> secondKindList;
    private List<NewSecondGoodsKind> secondKindLists;
    private NewSecondGoodsKind secondGoodsKind;
    private List<NewThirdGoodsKind> thirdGoodsKindList;
    private NewThirdGoodsKind thirdGoodsKind;
    private List<NewSecondGoodsKind> secondGoodsKindList;
    private String userid="";
    /**
     * The value "1" means that level has not been chosen; gotoCompanyStoreShowToActivity compares
     * against it, so a real category title of "1" would read as unchosen.
     */
    private String firstname="1",secname="1",thirdname="1";//一级、二级、三级分类名称
    private SecondAdapter adapter;
    private String model_id;
    private String secChild;
    /**
     * Holds the id of the most recent tap at any level and is sent back by okTv; it stays null
     * until a row or title is tapped.
     */
    public String cat_ids;
    /**
     * Bundle keys that the caller reads back from the result intent's "bundle" extra.
     */
    public static final String RESULT_CAT_NAME = "RESULT_CAT_NAME";
    public static final String RESULT_CAT_ID = "RESULT_CAT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_new_car_company_selected);
        // The caller must pass extras; kind_name is later used as the first-level name when leaving
        // by the back layout.
        userid = getIntent().getExtras().getString("userid");
        cat_id = getIntent().getExtras().getString("cat_id");
        kind_name = getIntent().getExtras().getString("kind_name");
        model_id = getIntent().getExtras().getString("model_id");
        Log.e("catid==", cat_id.toString());
        initViews();
        // initViews must run first because initListViews uses emptylayout as the list's empty
        // view.
        initListViews();
    }

    private void initViews()
    {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        okTv = (TextView) findViewById(R.id.okTv);
        emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);

        // Leaving by the back layout reports the cat_id the caller passed in, labelled with the
        // caller's kind_name, so the earlier selection is kept.
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstname = kind_name;
                gotoCompanyStoreShowToActivity(cat_id);
            }
        });

        // Reports whatever was last tapped; if nothing was, cat_ids is still null.
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCompanyStoreShowToActivity(cat_ids);
                finish();
            }
        });
    }

    /**
     * Packs the chosen id, a display name and the caller's model_id into a bundle, sets it as the
     * result and finishes; the intent is only result data and is not started.
     */
    private void gotoCompanyStoreShowToActivity(String catId) {
        Intent intent = new Intent(NewCarCompanySelectedToActivity.this, CarCompanyStoreToActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_CAT_ID, catId);
        Log.e("==name1",firstname);
        Log.e("==name2",secname);
        Log.e("==name3",thirdname);
        //分情况 分类赋值
        if(!firstname.equals("1"))
        {
            // Second level wins over third, and with no first-level name, names keeps its previous
            // value (null on the first call). Example: firstname "A", secname "1", thirdname "C"
            // gives "A/....../C"; with secname "B" it gives "A/B".
            names = firstname;
            if(!secname.equals("1"))
            {
                names = firstname+"/"+secname;
            }else if(!thirdname.equals("1"))
            {
                names = firstname+"/....../"+thirdname;
            }

        }
        bundle.putString(RESULT_CAT_NAME, names);
        bundle.putString("model_id",model_id);
        intent.putExtra("bundle", bundle);
        // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller must read the data
        // without requiring RESULT_OK.
        setResult(0, intent);
        finish();
    }
    /**
     * Built by gotoCompanyStoreShowToActivity; not reset between calls.
     */
    String names;

    private void initListViews()
    {
        firstLv = (ListView) findViewById(R.id.firstLv);
        secondLv = (ListView) findViewById(R.id.secondLv);

        // The list is bound to the adapter before the request returns; pullJson fills this same
        // list object and then notifies the adapter.
        firstGoodsKindList = new ArrayList<NewFirstGoodsKind>();
        firstKindAdapter = new MyNewFirstKindAdapter(this, firstGoodsKindList);
        getCategoryList();
        firstLv.setAdapter(firstKindAdapter);
        firstLv.setEmptyView(emptylayout);
        firstLv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the selected position itself so it can mark the chosen row
                // when redrawn.
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();
                cat_ids = firstGoodsKindList.get(position).getCat_id();
                firstname = firstGoodsKindList.get(position).getCat_title();
                // getChild() must be non-null; the parser sets it from optString, which yields ""
                // rather than null when the key is absent.
                if(firstGoodsKindList.get(position).getChild().equals("1")) //如果有二级分类
                {
                    secondLv.setVisibility(View.VISIBLE);
                    secondKindList = new ArrayList<NewSecondGoodsKind>();
                    // The list built by pullJson is used directly, so the new ArrayList above is
                    // thrown away at once.
                    secondKindList = firstGoodsKindList.get(position).getList();
                    adapter = new SecondAdapter(secondKindList);
                    secondLv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }else{
                    secondLv.setVisibility(View.GONE);
                }
                Log.e("------要传的cat_id",""+cat_ids);
            }
        });
    }

    private void getCategoryList() {
        // With no network only a toast is shown and no request is made, so the first list stays
        // empty and the empty view appears.
        if (Utils.getNetState(NewCarCompanySelectedToActivity.this) == Constants.NO_NETWORK) {
            Toast.makeText(NewCarCompanySelectedToActivity.this, "您的网络可能有问题，" + " 无法连接网络",
                    Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The access token goes in a header and the user id as a query parameter.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("userid", userid);
            Log.e("userid", userid);
            HttpUtils http = new HttpUtils();
            // xUtils takes the timeout in milliseconds, so this is 50 seconds.
            http.configTimeout(50000);
            http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
                    "https://api.shop.example/api/goods/category_list",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(NewCarCompanySelectedToActivity.this, "您的网络可能有问题，" + "无法连接网络",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            Log.e("----------catagory_list", response.result);
                            // The raw body is handed straight to the parser; failures show the
                            // same toast as having no network.
                            pullJson(response.result);
                        }
                    });
        }
    }

    private String cat_id="";

    /**
     * Turns the response into the first-level list. Nothing is added unless the code field, after
     * AppUtils.interceptedStr, equals "00"; a JSONException stops parsing part-way and keeps the
     * entries already added.
     */
    private void pullJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String codes = jsonObject.getString("code");
            jsonObject.getString("message");
            // The message field is read only so that a missing key throws JSONException and
            // parsing stops.
            if ("00".equals(AppUtils.interceptedStr(codes))) {
                JSONArray jsonArry = jsonObject.getJSONArray("data");
                // An "all" entry with id "0" and no children always comes first, so position 0 of
                // firstLv means every category.
                NewFirstGoodsKind allGoodsKind=new NewFirstGoodsKind();//填充一条"全部"
                allGoodsKind.setCat_title("全部");
                allGoodsKind.setChild("0");
                allGoodsKind.setCat_id("0");
                firstGoodsKindList.add(allGoodsKind);
                Log.e("--------jsonArry",jsonArry.toString());
                for (int i = 0; i < jsonArry.length(); i++) {
                    JSONObject json1 = jsonArry.getJSONObject(i);
                    firstGoodsKind = new NewFirstGoodsKind();
                    firstGoodsKind.setCat_title(json1.optString("cat_title"));
                    firstGoodsKind.setCat_id(json1.optString("cat_id"));
                    firstGoodsKind.setChild(json1.optString("child"));
                    // Only a child of "1" makes the parser read sub_category; any other value
                    // leaves the entry with no second-level list.
                    if(json1.optString("child").equals("1"))
                    {
                        JSONArray array2 = json1.getJSONArray("sub_category");
                        // A fresh list per first-level entry, so entries never share second-level
                        // items. If sub_category is empty, setList inside the loop never runs.
                        secondGoodsKindList = new ArrayList<>();
                        secondLv.setVisibility(View.VISIBLE);
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject json2 = array2.getJSONObject(j);
                            secondGoodsKind = new NewSecondGoodsKind();
                            secondGoodsKind.setCat_id(json2.optString("cat_id"));
                            secondGoodsKind.setCat_title(json2.optString("cat_title"));
                            // Stored in a field, but it is only read inside this iteration.
                            secChild = json2.optString("child");//子是否存在
                            Log.e("child",json2.optString("child"));
                            if(secChild.equals("1"))
                            {
                                JSONArray array3 = json2.getJSONArray("sub_category");
                                Log.e("array",array3.toString());
                                thirdGoodsKindList =new ArrayList<>();
                                // An "all" third-level entry carrying the second-level cat_id is
                                // put first, so choosing it selects the whole second-level
                                // category.
                                NewThirdGoodsKind newThirdNewThirdGoodsKind = new NewThirdGoodsKind();
                                newThirdNewThirdGoodsKind.setCat_id(json2.optString("cat_id"));
                                newThirdNewThirdGoodsKind.setCat_title("全部");
                                thirdGoodsKindList.add(newThirdNewThirdGoodsKind);
                                for(int k=0;k<array3.length();k++)
                                {
                                    JSONObject json3 = array3.getJSONObject(k);
                                    thirdGoodsKind =new NewThirdGoodsKind();
                                    thirdGoodsKind.setCat_id(json3.optString("cat_id"));
                                    thirdGoodsKind.setCat_title(json3.optString("cat_title"));
                                    thirdGoodsKindList.add(thirdGoodsKind);
                                }
                                secondGoodsKind.setList(thirdGoodsKindList);
                            }else{
                                // A second-level entry without children still gets a one-item list
                                // holding its own "all" entry, so getView always finds a non-null
                                // list.
                                NewThirdGoodsKind newThirdNewThirdGoodsKind = new NewThirdGoodsKind();
                                List<NewThirdGoodsKind> thirdGoodsKinds = new ArrayList<>();
                                newThirdNewThirdGoodsKind.setCat_id(json2.optString("cat_id"));
                                newThirdNewThirdGoodsKind.setCat_title("全部");
                                newThirdNewThirdGoodsKind.setNums(0);
                                thirdGoodsKinds.add(newThirdNewThirdGoodsKind);
                                secondGoodsKind.setList(thirdGoodsKinds);
                            }
                            secondGoodsKindList.add(secondGoodsKind);
                            // Called again on each inner iteration with the same list object, so
                            // the final result equals a single call.
                            firstGoodsKind.setList(secondGoodsKindList);
                        }
                        Log.e("secSize", secondGoodsKindList.size() + "");
                    }
                    // Added after its children are parsed, so rows appear in response order after
                    // the "all" entry.
                    firstGoodsKindList.add(firstGoodsKind);
                }
                firstKindAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String kind_name;
    /**
     * Reports id "0", the "all" category, under whatever name has been chosen;
     * gotoCompanyStoreShowToActivity finishes before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        gotoCompanyStoreShowToActivity("0");
        super.onBackPressed();
    }

    /**
     * Shows one row per second-level category: a tappable title above a nested list of its
     * third-level titles.
     */
    class SecondAdapter extends BaseAdapter {
        private List<NewSecondGoodsKind> mData;

        public SecondAdapter(List<NewSecondGoodsKind> data) {
            super();
            this.mData = data;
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
            // The rows of three are rebuilt from scratch each time a row is drawn.
            final NewSecondGoodsKind info = mData.get(position);
            List<NewThreeKindInfo> listInfo = new ArrayList<>();

            // 每三个三级分类组成一行
            for (int i = 0; i < info.getList().size(); i += 3) {
                // Groups the third-level list into rows of three and fills unused slots with null.
                // Example with 5 items: i=0 gives (0,1,2); at i=3, i+2=5 is past the end but i+1=4
                // is not, so (3,4,null).
                if (i + 2 >= info.getList().size()) {
                    if (i + 1 >= info.getList().size()) {
                        listInfo.add(new NewThreeKindInfo(info.getList().get(i), null, null));
                    } else {
                        listInfo.add(new NewThreeKindInfo(info.getList().get(i), info.getList().get(i + 1), null));
                    }
                } else {
                    listInfo.add(new NewThreeKindInfo(info.getList().get(i), info.getList().get(i + 1), info.getList().get(i + 2)));
                }
            }

            final ViewHolder viewHolder;
            // Recycled rows reuse the stored holder, so only title, click handler and inner
            // adapter are rebound.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(NewCarCompanySelectedToActivity.this).inflate(
                        R.layout.new_three_level, null);
                viewHolder.titles = (TextView) convertView.findViewById(R.id.titles);
                viewHolder.listview = (ListViewForListview) convertView.findViewById(R.id.categoryList);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titles.setText(info.getCat_title());
            // Tapping a second-level title sets secname, so the returned name becomes
            // "first/second".
            viewHolder.titles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = info.getCat_id();
                    secname = info.getCat_title();
                    gotoCompanyStoreShowToActivity(cat_ids);
                }
            });
            // A new inner adapter is made for each bind, because a recycled row may belong to a
            // different second-level entry.
            NewThreeLevelAdapter adapter = new NewThreeLevelAdapter(NewCarCompanySelectedToActivity.this, listInfo);
            viewHolder.listview.setAdapter(adapter);

            return convertView;
        }

        class ViewHolder {
            TextView titles;
            MyGridView gridView;
            ListViewForListview listview;
        }
    }

    /**
     * Draws one row of up to three third-level titles. Slot 1 is always filled, while slots 2 and
     * 3 may be null when the row is the last one.
     */
    public class NewThreeLevelAdapter extends BaseAdapter {

        Context mContext;
        private List<NewThreeKindInfo> mList;

        public NewThreeLevelAdapter(Context mContext, List<NewThreeKindInfo> mList) {
            this.mContext = mContext;
            this.mList = mList;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NewThreeKindInfo info = mList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.new_three_level_item, null);
                viewHolder.titles1 = (TextView) convertView.findViewById(R.id.titles1);
                viewHolder.titles2 = (TextView) convertView.findViewById(R.id.titles2);
                viewHolder.titles3 = (TextView) convertView.findViewById(R.id.titles3);
                viewHolder.lines1 = convertView.findViewById(R.id.lines1);
                viewHolder.lines2 = convertView.findViewById(R.id.lines2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every third-level tap sets thirdname but not secname, so the name comes out as
            // "first/....../third" unless secname was set earlier.
            viewHolder.titles1.setText(info.getGoodsKind1().getCat_title());
            viewHolder.titles1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = info.getGoodsKind1().getCat_id();
                    thirdname = info.getGoodsKind1().getCat_title();
                    gotoCompanyStoreShowToActivity(cat_ids);
                    Log.e("test==cat_ids",cat_ids);
                }
            });
            // Empty slots use INVISIBLE rather than GONE, so they keep their place and the titles
            // stay aligned across rows; the divider before each slot is hidden with it.
            if (info.getGoodsKind2() != null) {
                viewHolder.titles2.setVisibility(View.VISIBLE);
                viewHolder.titles2.setText(info.getGoodsKind2().getCat_title());
                viewHolder.lines1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titles2.setVisibility(View.INVISIBLE);
                viewHolder.lines1.setVisibility(View.INVISIBLE);
            }
            if (info.getGoodsKind3() != null) {
                viewHolder.titles3.setVisibility(View.VISIBLE);
                viewHolder.titles3.setText(info.getGoodsKind3().getCat_title());
                viewHolder.lines2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titles3.setVisibility(View.INVISIBLE);
                viewHolder.lines2.setVisibility(View.INVISIBLE);
            }
            // These listeners are set even when the slot is empty; they dereference the slot's
            // goods kind, which is non-null only when the slot was made visible above.
            viewHolder.titles2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = info.getGoodsKind2().getCat_id();
                    thirdname = info.getGoodsKind2().getCat_title();
                    Log.e("test==cat_ids",cat_ids);
                    gotoCompanyStoreShowToActivity(cat_ids);
                }
            });
            viewHolder.titles3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cat_ids = info.getGoodsKind3().getCat_id();
                    thirdname = info.getGoodsKind3().getCat_title();
                    Log.e("test==cat_ids",cat_ids);
                    gotoCompanyStoreShowToActivity(cat_ids);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView titles1;
            TextView titles2;
            TextView titles3;
            View lines1;
            View lines2;
        }
    }
}
