/*
 * Lets the user search projects by keyword and pick one whose key application is open, paging
 * results 20 at a time. performSearch commits the keyword, resets pageIndex to 1 and fetches page
 * 1; showSearchResult replaces the list. The footer's load-more calls loadNextPage, whose
 * appendSearchResult adds rows and advances pageIndex. keyword, pageIndex and searchItems are the
 * state all of these share, and SearchTextWatcher drops the list when the text changes to
 * something new. Rows whose project is closed can only dial the project manager, while open rows
 * start ApplyKeyBuildingActivity. The screen finishes itself on event code 10005, which
 * ApplyKeySuccessActivity posts.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ZghlUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uimine.beans.AeraInfo;
import com.brimetix.littlesnail.uimine.beans.CityInfo;
import com.brimetix.littlesnail.uimine.beans.SearchAreaInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyKeySearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;
    private LinearLayout doneView;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Backing list handed to the adapter in initListener; it is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing the same list.
     */
    private List<SearchAreaInfo.DataSearchItem> searchItems;
    private CommonAdapter<SearchAreaInfo.DataSearchItem> adapter;

    /**
     * Highest page loaded so far: reset to 1 by each new search and raised only when a later page
     * actually returns rows.
     */
    private int pageIndex = 1;
    /**
     * Query behind the rows on screen; null means no current search, so any non-empty text passes
     * performSearch's repeat check.
     */
    private String keyword;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_apply_key_search);
        // 设置标题
        setTitle(getString(R.string.apply_key_record));
    }

    @Override
    public void initData() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.apply_key_search_xrecy);
        backButton = (ImageView) findViewById(R.id.search_back_iv);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = (ImageView) findViewById(R.id.search_del_input_text);
        searchButton = (TextView) findViewById(R.id.search_button);
        doneView = (LinearLayout) findViewById(R.id.search_done_view);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initListener() {
        // Uses recyclerView, which is looked up in initData, so initData must already have run;
        // the list must exist before the adapter wraps it.
        searchItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //适配器
        adapter = new CommonAdapter<SearchAreaInfo.DataSearchItem>(this, R.layout.item_search, searchItems) {
            @Override
            protected void convert(ViewHolder holder, final SearchAreaInfo.DataSearchItem item, int position) {
                TextView tvName = holder.getView(R.id.text_name);
                tvName.setText(item.getProject_name());
                holder.setText(R.id.text_text, item.getProject_name_path());
                TextView tvRight = holder.getView(R.id.text_contact);
                TextView tvBottom = holder.getView(R.id.text_no_open);
                // An open_key_apply value of "0" marks a closed project: the name is greyed, both
                // notice texts are shown, the underlined contact text dials the manager's phone
                // and the row click is removed; any other value, null included, takes the open
                // branch.
                if (TextUtils.equals(item.getOpen_key_apply(), "0")){
                    // 不可点击
                    tvName.setTextColor(getResources().getColor(R.color.black_999));
                    tvBottom.setVisibility(View.VISIBLE);
                    tvRight.setVisibility(View.VISIBLE);
                    tvRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZghlUtil.dial(item.getProject_manager_phone());
                        }
                    });
                    holder.setOnClickListener(R.id.layout_property, null);
                }else {
                    //可正常点击
                    tvName.setTextColor(getResources().getColor(R.color.black_333));
                    tvBottom.setVisibility(View.GONE);
                    tvRight.setVisibility(View.GONE);
                    // The click listener is set in this branch and cleared for closed rows, so a
                    // recycled row does not keep its old listener.
                    holder.setOnClickListener(R.id.layout_property, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到楼栋搜索
                            CityInfo cityInfo = new CityInfo();
                            // Builds the same SelectedInfo the next screen expects from a manual
                            // pick: region id 0 with the full project path as the city name, plus
                            // the project uid, name and manager phone.
                            cityInfo.setRegion_id(0);
                            cityInfo.setRegion_name(item.getProject_name_path());

                            AeraInfo aeraInfo = new AeraInfo();
                            aeraInfo.setUid(item.getUid());
                            aeraInfo.setProject_name(item.getProject_name());

                            SelectedInfo selectedInfo = new SelectedInfo();
                            selectedInfo.setCity(cityInfo);
                            selectedInfo.setAera(aeraInfo);
                            selectedInfo.setPhone(item.getProject_manager_phone());

                            Intent intent = new Intent(ApplyKeySearchActivity.this, ApplyKeyBuildingActivity.class);
                            intent.putExtra("selectedInfo", selectedInfo);
                            startActivity(intent);
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
        // Pull-to-refresh is off, so the footer's load-more is the only gesture; a new first page
        // comes only from performSearch.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60f);
    }

    private void showSearchResult(SearchAreaInfo info) {
        List<SearchAreaInfo.DataSearchItem> items = info.getData();
        // A full page of 20, matching size=20 in the request, means more rows may follow: 20 rows
        // turn load-more on, 7 rows or null turn it off.
        if (items != null && items.size() >= 20) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        if (items == null || items.size() == 0) {
            doneView.setVisibility(View.VISIBLE);
        } else {
            doneView.setVisibility(View.GONE);
        }
        // A first page replaces the list rather than appending, so rows from an earlier keyword
        // never mix in.
        searchItems.clear();
        if (items != null) {
            searchItems.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back_iv:
                finish();
                break;
            case R.id.search_button:
                performSearch();
                break;
            case R.id.search_del_input_text:
                searchEdit.setText("");
                break;
        }
    }

    private void performSearch() {
        String text = searchEdit.getText().toString();
        // Empty text and a repeat of the current keyword both stop with a toast, so the same first
        // page is not fetched twice in a row.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(activity, getStringRes(R.string.please_input_keyword), Toast.LENGTH_SHORT).show();
            return;
        }
        if (text.equals(keyword)) {
            Toast.makeText(activity, getStringRes(R.string.please_input_new_keyword), Toast.LENGTH_SHORT).show();
            return;
        }
        // keyword is committed before the request so loadNextPage pages the same query; onFail
        // sets it back to null so the same text can be tried again.
        keyword = text;
        // a new keyword starts again from the first page
        pageIndex = 1;
        LoadingDialog.showLoadingWithMessage(this, "");
        requestNetwork(OkHttpUtil.GET, ApiUrls.SEARCH_AREA +
                "?project_name=" + keyword + "&page=" + pageIndex + "&size=20", null, new HttpCallBack<SearchAreaInfo>() {
            @Override
            public void onSuccess(Object tag, int httpCode, SearchAreaInfo info) {
                LogUtil.e("onSuccess", info.toString());
                LoadingDialog.hideLoading();
                showSearchResult(info);
            }

            @Override
            public void onFail(Object tag, int errorCode, String info) {
                LogUtil.e("onFail");
                LoadingDialog.hideLoading();
                keyword = null;
                // On failure the empty-state view is shown, but the list still holds whatever rows
                // it had before.
                doneView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadNextPage() {
        // The next page is computed without changing pageIndex, so a failed or empty load leaves
        // it as it was and another load-more asks for the same page; e.g. pageIndex 1 requests
        // page 2 and becomes 2 only once rows arrive.
        int targetPage = pageIndex + 1;
        requestNetwork(OkHttpUtil.GET, ApiUrls.SEARCH_AREA +
                "?project_name=" + keyword + "&page=" + targetPage + "&size=20", null, new HttpCallBack<SearchAreaInfo>() {
            @Override
            public void onSuccess(Object tag, int httpCode, SearchAreaInfo info) {
                LogUtil.e("onSuccess", info.toString());
                // The footer is released on both success and failure so its loading state always
                // ends.
                refreshLayout.finishLoadMore();
                appendSearchResult(info);
            }

            @Override
            public void onFail(Object tag, int errorCode, String info) {
                LogUtil.e("onFail");
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void appendSearchResult(SearchAreaInfo info) {
        List<SearchAreaInfo.DataSearchItem> items = info.getData();
        // Only an empty page turns load-more off; a short non-empty page still appends and leaves
        // it on, so the following attempt returns nothing and turns it off then.
        if (items == null || items.size() == 0) {
            refreshLayout.setEnableLoadMore(false);
            return;
        }
        if (items != null && items.size() > 0) {
            pageIndex += 1;
            searchItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing different non-empty text while results are shown clears both the rows and
            // keyword, so old results never sit under new text; clearing the field to empty keeps
            // the rows, and the empty-state view and load-more are left unchanged.
            String text = s.toString();
            if (TextUtils.isEmpty(text) || text.equals(keyword)) {
                return;
            }
            if (searchItems.size() == 0) {
                return;
            }
            keyword = null;
            searchItems.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean info) {
        // Code 10005 is the one ApplyKeySuccessActivity posts when it opens, so a successful
        // submission closes this search screen.
        if (info.getCode() == 10005) {
            finish();
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }
}
