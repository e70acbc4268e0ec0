/*
 * Shows a list of modules, each row holding the module name and a grid of that module's
 * categories. The constructor takes the data list and an OnCategorySelected callback. Each bind
 * creates a fresh CategorySelectorAdapter from the module's clist and attaches a click listener
 * that remembers the row index. When a grid cell is tapped, that listener looks up the module and
 * its category in the shared list and passes both to the callback.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.CategoryInfo;
import com.dranoria.app.entity.ModuleInfo;
import com.dranoria.app.widget.MyGridView;

import java.util.List;

public class ModuleListAdapter extends BaseAdapter {

    private List<ModuleInfo> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Called from every grid cell click without a null check, so the constructor must receive a
     * non-null callback.
     */
    private OnCategorySelected onCategorySelected;

    public interface OnCategorySelected {
        void onCategorySelected(ModuleInfo info,CategoryInfo categoryInfo);
    }

    public ModuleListAdapter(Context context, List<ModuleInfo> list,OnCategorySelected onCategorySelected) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.onCategorySelected=onCategorySelected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ModuleInfo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_info_module_list_item, null);
            vh = new ViewHolder();
            vh.moduleName = (TextView) convertView.findViewById(R.id.moduleName);
            vh.mGridView = (MyGridView) convertView.findViewById(R.id.categoryGridView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ModuleInfo info = list.get(i);
        vh.moduleName.setText(info.getModule_name());
        // A new adapter and listener are attached on each bind because a recycled row may still
        // show another module's grid. Replacing both keeps the grid contents and the click target
        // tied to row i.
        CategorySelectorAdapter categoryAdapter = new CategorySelectorAdapter(context);
        categoryAdapter.setDataList(info.getClist());
        vh.mGridView.setAdapter(categoryAdapter);
        vh.mGridView.setOnItemClickListener(new MyOnItemClickListener(i));
        return convertView;
    }

    private class ViewHolder {
        TextView moduleName;
        MyGridView mGridView;
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Module row index captured when the row was bound, used to look up the module at click
         * time.
         */
        private int pos;

        public MyOnItemClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Example: tapping cell 2 in row 1's grid reports list.get(1) and
            // list.get(1).getClist().get(2). The grid position indexes the same clist that the
            // grid's adapter was given.
            onCategorySelected.onCategorySelected(list.get(pos),list.get(pos).getClist().get(i));
        }
    }

}
