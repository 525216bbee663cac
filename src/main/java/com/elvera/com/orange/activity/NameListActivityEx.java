/*
 * Base screen for picking one entry from a list of names. A subclass hands in parallel title and
 * image-url arrays through setValue, and the inner adapter draws one row per title, loading its
 * image through MyImageLoader. A tap passes only the row position to the subclass's onItemClick.
 * The arrays are kept by reference and read at draw time, so the two must stay index-aligned.
 */
package com.elvera.com.orange.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvera.com.R;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.volley.MyImageLoader;

/**
 * A list of titles with images; subclasses fill it with setValue and handle onItemClick.
 */
public abstract class NameListActivityEx extends BaseActivity {
    private String[] mTitles;
    private String[] mUrls;
    /**
     * The row count comes from mTitles alone, while mUrls is read at the same index, so it needs
     * at least as many entries as mTitles.
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mTitles == null ? 0 : mTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return mTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates with the parent for layout params but does not attach to it. A recycled
                // row is reused as is, and its title is set again below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name_list, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            MyImageLoader.getInstance().get(mUrls[position],
                    MyImageLoader.getImageListener(icon, R.drawable.car_logo_default, R.drawable.car_logo_default));
            ((TextView) convertView.findViewById(R.id.title)).setText(mTitles[position]);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_list);
        ListView listView = (ListView) findViewById(R.id.name_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position reaches the subclass; it indexes the arrays last given to
                // setValue.
                NameListActivityEx.this.onItemClick(position);
            }
        });
    }

    /**
     * Shows the titles with the images of the urls; null arrays show an empty list.
     */
    protected void setValue(String[] titles, String[] urls) {
        mTitles = titles;
        mUrls = urls;
        // Rows are redrawn from the new arrays; passing null titles drops the count to 0.
        mAdapter.notifyDataSetChanged();
    }

    protected abstract void onItemClick(int position);
}
