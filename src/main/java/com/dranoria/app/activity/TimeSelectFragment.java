/*
 * A dialog that offers two sort choices and reports the chosen key to a callback. Tapping a row
 * highlights it and sets name to "default" or "time_desc "; the complete button passes name to the
 * callback and dismisses the dialog. The callback is stored in a static field by getInstance, so
 * every instance reports to the callback passed most recently. The back view swaps the host's
 * usercontent container to an EnShowListFragment.
 */
package com.dranoria.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.R;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectFragment extends DialogFragment implements View.OnClickListener {

    private MyAdapter adapter;
    private View back;
    private ListView listView;
    private TextView complete;
    private FragmentActivity mContext;
    private FragmentManager fmgr;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by all instances and replaced by each getInstance call; it must be
     * set before complete is tapped.
     */
    private static OnCitySelectDialogCallBack onCitySelectDialogCallBack;

    private List<String> list;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_time_select, container, false);
        initView(ret);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        fmgr = getFragmentManager();
        setCancelable(true);
        setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * Stores the callback in the static field and returns a new fragment with no arguments.
     */
    public static TimeSelectFragment getInstance(String title, OnCitySelectDialogCallBack callback) {
        onCitySelectDialogCallBack = callback;
        TimeSelectFragment f = new TimeSelectFragment();
        return f;
    }

    private void initView(View ret) {
        listView = (ListView) ret.findViewById(R.id.listview);
        complete = (TextView) ret.findViewById(R.id.completed);
        back = ret.findViewById(R.id.backlayout);

        complete.setOnClickListener(this);
        back.setOnClickListener(this);
        list = new ArrayList<String>();
        list.add("默认");
        list.add("时间");

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Matches row 0, which the adapter highlights by default because its pos starts at 0.
        name = "default";
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectItemPosition(position);
                adapter.notifyDataSetChanged();
                if (position == 0) {
                    name = "default";
                }else if (position == 1) {
                    // The trailing space is part of the key that the callback receives.
                    name = "time_desc ";
                }
            }
        });

        // This listener replaces the one set above through this, so taps on complete run this
        // code.
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCitySelectDialogCallBack.onCitySelector(name);
                Log.d("test",name);
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                // Replaces the usercontent container's fragment; the dialog itself is not
                // dismissed here.
                getFragmentManager().beginTransaction().replace(R.id.usercontent, new EnShowListFragment()).commit();
                break;
            default:
                break;
        }
    }

    public interface OnCitySelectDialogCallBack {
        void onCitySelector(String name);
    }

    /**
     * Reads the outer list directly and highlights only the row at pos.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        private int pos;
        public void setSelectItemPosition(int position) {
            this.pos = position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views through the ViewHolder tag. The selected row is drawn in
            // orange and the others in dark grey.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.a_publishkind_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.kindtext);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(list.get(position));
            if (position == pos) {
                holder.text.setTextColor((Color.parseColor("#FF6600")));
            }else {
                holder.text.setTextColor((Color.parseColor("#333333")));
            }
            return convertView;
        }
        class ViewHolder {
            TextView text;
        }
    }
}
