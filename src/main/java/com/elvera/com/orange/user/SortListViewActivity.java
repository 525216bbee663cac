/*
 * Loads the region list from the server, sorts it by name and shows the names in a plain list.
 * Tapping a row returns that region's name and code to the caller. cityModels and the adapter are
 * filled in the same order, which lets a row position find its model.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.CityModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.CityListResponse;
import com.elvera.com.orange.ui.common.BaseActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 国家和地区列表，按名称排序；选中后返回 "cityName" 和 "code"
 */
public class SortListViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<CityModel> cityModels = new ArrayList<CityModel>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_list);
        setTitle(R.string.select_region);
        setBackText(-1);
        ListView listView = (ListView) findViewById(R.id.country_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getCityList();
    }

    private void getCityList() {
        showLoading();
        MncNetworkUtils.getCityList(new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                CityListResponse res = (CityListResponse) response;
                // A successful response without data changes nothing, so the list keeps what it
                // showed before.
                if (res.isSuccess() && res.data != null) {
                    // A Collator for the China locale orders names by that locale's collation
                    // rules rather than by raw char values.
                    final Collator collator = Collator.getInstance(Locale.CHINA);
                    Collections.sort(res.data, new Comparator<CityModel>() {
                        @Override
                        public int compare(CityModel lhs, CityModel rhs) {
                            return collator.compare(lhs.name, rhs.name);
                        }
                    });
                    // Both lists are cleared before refilling, so a repeated load replaces rows
                    // instead of appending duplicates.
                    cityModels.clear();
                    cityModels.addAll(res.data);
                    adapter.clear();
                    for (CityModel city : cityModels) {
                        adapter.add(city.name);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showRetry();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps directly into cityModels because the adapter received the names in the
        // same sorted order.
        CityModel city = cityModels.get(position);
        Intent data = new Intent();
        data.putExtra("cityName", city.name);
        data.putExtra("code", city.code);
        setResult(RESULT_OK, data);
        finish();
    }
}
