/*
 * Lets the user pick a country dialling code from a list fetched from the server, then sends the
 * chosen code back over EventBus and closes. The fetched entries are sorted and appended to the
 * same list the RecyclerView adapter renders. Each row shows its first-letter header only when it
 * is the first row with that letter. The distinct first letters also fill the WaveSideBar, and
 * choosing a letter scrolls to the first matching row.
 */
package com.brimetix.littlesnail.login;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.login.beans.CountryCode;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择国家码
 */

public class CountryCodeActivity extends TitleBarActivity {
    private RecyclerView recyclerView;
    private List<CountryCode> countryCodes;
    private CommonAdapter<CountryCode> adapter;
    private CountryCodeComparator comparator = new CountryCodeComparator();
    List<String> indexLetters = new ArrayList<>();
    private WaveSideBar sideBar;
    private LinearLayoutManager layoutManager;

    /**
     * When "zh", rows show getZh() names and the comparator sorts by getPinyin(); any other value
     * shows getEn() and sorts by getEn().
     */
    private String language;

    @Override
    public void initView() {
        setContentView(R.layout.activity_login_country_code);
        setTitleText(getString(R.string.login_country_code));

        if (!TextUtils.equals("gxymj",
                "wistate")) {//除了wistate版本，默认都是中文
            language = "zh";
        }
    }

    @Override
    public void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_country);
        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        sideBar.setLazyRespond(true);
    }

    @Override
    public void initListener() {
        // The list is created before the side bar listener and the adapter capture it. The adapter
        // is handed this same instance, so the addAll in showCountryCodes is what it later renders
        // after notifyDataSetChanged.
        countryCodes = new ArrayList<>();
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // If no row's getFirstPinYin() equals the lower-cased letter, position stays 0 and
                // the list scrolls to the top.
                int position = 0;
                for (int i = 0; i < countryCodes.size(); i++) {
                    if (countryCodes.get(i).getFirstPinYin().equals(index.toLowerCase())) {
                        position = i;
                        break;
                    }
                }

                scrollToPosition(position);
            }
        });

        adapter = new CommonAdapter<CountryCode>(this, R.layout.item_country_code, countryCodes) {
            @Override
            protected void convert(ViewHolder holder, final CountryCode countryCode, final int position) {
                // A header shows only on the first row of each letter group. For sorted rows with
                // first letters A, A, B, getPositionForLetter returns 0 for both A rows and 2 for
                // B, so rows 0 and 2 show headers. The header text is the whole getFirstPinYin()
                // upper-cased, not just its first char.
                if (position == getPositionForLetter(countryCode.getFirstPinYin().toUpperCase().charAt(0))) {
                    holder.setVisible(R.id.text_type, true);
                    holder.setText(R.id.text_type, countryCodes.get(position).getFirstPinYin().toUpperCase());
                } else {
                    holder.setVisible(R.id.text_type, false);
                }

                if (TextUtils.equals("zh", language)) {
                    holder.setText(R.id.text_name, countryCode.getZh());
                } else {
                    holder.setText(R.id.text_name, countryCode.getEn());
                }
                holder.setText(R.id.text_code, "+" + countryCode.getCode());

                holder.setOnClickListener(R.id.layout_country, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Code 10011 is the event LoginActivity's subscriber handles, putting "+"
                        // before the data as the shown code.
                        EventBus.getDefault().post(new EventBusBean(0,
                                10011, countryCode.getCode()));
                        finish();
                    }
                });
            }

            // Linear scan that returns the first row whose upper-cased first pinyin char equals
            // the letter, or -1 if none does.
            public int getPositionForLetter(int letter) {
                for (int i = 0; i < getItemCount(); i++) {
                    if (countryCodes.get(i).getFirstPinYin().toUpperCase().charAt(0) == letter) {
                        return i;
                    }
                }
                return -1;
            }

        };
        recyclerView.setAdapter(adapter);
        loadCountryCodes();
    }

    /**
     * 发起网络请求获取国家码
     */
    private void loadCountryCodes() {
        // The dialog is hidden in both callbacks, including when a successful response has a null
        // or empty list.
        LoadingDialog.showLoading(this);
        requestNetwork(OkHttpUtil.GET, ApiUrls.URL_COUNTRY_CODE,
                null, new HttpCallBack<List<CountryCode>>() {
                    @Override
                    public void onSuccess(Object tag, int code, List<CountryCode> countryCodes) {
                        // The callback parameter shadows the field, so this passes the fetched
                        // list, not the adapter's list.
                        showCountryCodes(countryCodes);
                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onFail(Object tag, int code, String errorMessage) {
                        LoadingDialog.hideLoading();
                        showToast(errorMessage);
                    }
                });
    }

    /**
     * 显示国家码
     */
    private void showCountryCodes(List<CountryCode> list) {
        if (list != null && list.size() > 0) {
            // Sorting happens before appending, so the adapter's list and the side bar letters
            // below both follow comparator order.
            Collections.sort(list, comparator);
            countryCodes.addAll(list);
            adapter.notifyDataSetChanged();

            // Letters are kept in first-seen order, which after the sort is the order the groups
            // appear in the list; contains() skips repeats.
            for (int i = 0; i < list.size(); i++) {
                String firstPinYin = list.get(i).getFirstPinYin().toUpperCase();
                if (indexLetters.contains(firstPinYin)) {//已经存在就不用再添加了

                } else {
                    indexLetters.add(firstPinYin);
                }

            }

            String[] items = new String[indexLetters.size()];
            items = indexLetters.toArray(items);
            sideBar.setIndexItems(items);
        }
    }


    /**
     * 国家码排序
     */
    public class CountryCodeComparator implements Comparator {

        /**
         * Raw Comparator, so each argument is cast to CountryCode; any other type throws
         * ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            CountryCode e1 = (CountryCode) o1;
            CountryCode e2 = (CountryCode) o2;
            return compareCountryCodes(e1, e2);
        }

        public int compareCountryCodes(CountryCode e1, CountryCode e2) {
            if (TextUtils.equals("zh", language)) {
                return e1.getPinyin().compareTo(e2.getPinyin());
            } else {
                return e1.getEn().compareTo(e2.getEn());
            }
        }
    }


    /**
     * 滚动RecyclerView到指定position
     * @param position  要跳转的位置
     */
    private void scrollToPosition(final int position) {
        // A target at or above the first visible row is brought in with scrollToPosition. A
        // visible target is pulled to the top by scrolling its child's top offset: with first
        // visible 10 and target 13, child index 3 is used. A target below the screen is scrolled
        // into view with scrollToPosition.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem ){
            recyclerView.scrollToPosition(position);
        }else if ( position <= lastItem ){
            int top = recyclerView.getChildAt(position - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        }else{
            recyclerView.scrollToPosition(position);
        }

    }

}
