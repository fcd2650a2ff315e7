/*
 * Two-list province and city picker that returns the chosen city to the caller. onCreate fetches
 * provinces for the stored memberId. The first province is selected automatically and its cities
 * are loaded. Tapping a province refetches cities for it. Tapping a city returns cityCode and
 * cityName with RESULT_OK and finishes. The adapters share the two list fields, so results are
 * copied into those lists in place and the adapter is then notified.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.CityAdapter;
import com.rentato.qianbaofinance.adpter.ProvinceAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.CityModel;
import com.rentato.qianbaofinance.model.ProvinceModel;
import com.rentato.qianbaofinance.util.DataUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {
  /**
   * The adapters are built on these same list instances. Replacing the fields instead of mutating
   * them would disconnect the adapters.
   */
  private List<CityModel> cityList = new ArrayList<>();
  private List<ProvinceModel> provinceList = new ArrayList<>();
  private CityAdapter cityAdapter;
  private ProvinceAdapter provinceAdapter;
  private ListView provinceListView, cityListView;
  private String provinceCode, cityCode;
  /**
   * Read during construction, before onCreate runs.
   */
  private String memberId = DataUtils.getPreferences("memberId", "");

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_city);
    initTitle("选择省市");
    setIconBack();
    initViews();
    getProvinceList();
  }

  public void initViews() {
    provinceAdapter = new ProvinceAdapter(provinceList, this);
    cityAdapter = new CityAdapter(cityList, this);

    provinceListView = (ListView) findViewById(R.id.lv_province);
    cityListView = (ListView) findViewById(R.id.lv_city);
    provinceListView.setVerticalScrollBarEnabled(false);
    cityListView.setVerticalScrollBarEnabled(false);
    provinceListView.setAdapter(provinceAdapter);
    cityListView.setAdapter(cityAdapter);

    provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        provinceAdapter.setSelectPosition(position);
        provinceCode = provinceList.get(position).getProvinceCode();
        getCityList(provinceCode);
        // Redraws the province list so the new selected position is shown.
        provinceAdapter.notifyDataSetInvalidated();
      }
    });

    cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        cityCode = cityList.get(position).getCityCode();
        Log.d("QB", cityCode + "++cityCode");
        Intent intent = new Intent();
        intent.putExtra("cityCode", cityCode);
        intent.putExtra("cityName", cityList.get(position).getCityName());
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  public void getProvinceList() {
    FinanceRequest request = new FinanceRequest(this);
    // Captures the generic List type so the request can parse the response into ProvinceModel
    // elements.
    Type type = new TypeToken<List<ProvinceModel>>() {
    }.getType();
    request.setCallback(new JsonCallback<List<ProvinceModel>>() {
      @Override public void onError(Request request, String e) {
      }

      @Override public void onResponse(boolean flag, List<ProvinceModel> list, String message)
          throws IOException {
        if (flag) {
          if (list != null) {
            // Appends without clearing, since the province list is fetched only once from
            // onCreate.
            provinceList.addAll(list);
            provinceAdapter.setSelectPosition(0);
            // Relies on a non-null list having at least one province, because get(0) is read
            // without a size check.
            provinceCode = list.get(0).getProvinceCode();
            getCityList(provinceCode);
            provinceAdapter.notifyDataSetChanged();
          }
        }
      }
    });
    request.provinceList(memberId, type);
  }

  public void getCityList(String provinceCode) {
    FinanceRequest request = new FinanceRequest(this);
    Type type = new TypeToken<List<CityModel>>() {
    }.getType();
    request.setCallback(new JsonCallback<List<CityModel>>() {
      @Override public void onError(Request request, String e) {
      }

      @Override public void onResponse(boolean flag, List<CityModel> list, String message)
          throws IOException {
        if (flag) {
          // Cleared before adding so cities from the previous province do not remain. A null list
          // leaves the pane empty. With several quick province taps, whichever response arrives
          // last determines the shown cities.
          cityList.clear();
          if (list != null) {
            cityList.addAll(list);
          }
          cityAdapter.notifyDataSetChanged();
        }
      }
    });
    request.cityList(memberId, provinceCode, type);
  }
}
