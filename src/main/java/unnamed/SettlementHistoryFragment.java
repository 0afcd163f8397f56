/*
 * Shows a paged settlement history list inside a pull-to-refresh wrapper, with a total amount.
 * onViewCreated builds the adapter, gives the view model the first page's parameters, and observes
 * its success, unauthorized and error streams for the view's lifetime. Reaching the end of a full
 * page requests the next page, and handleSettlementResponse appends each page's rows. The fields
 * start, pageSize and loading are shared by these paths. While loading is true a next-page request
 * is in flight, so a response counts as a first page only when loading is false.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitra.applecabs.driver.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public final class SettlementHistoryFragment extends AppFragment<SettlementReportViewModel> implements AbsListView.OnScrollListener {

    /**
     * Offset of the most recently requested page. It advances by pageSize per next-page request
     * and resets to 0 on refresh.
     */
    public int start;
    public int pageSize = 20;
    /**
     * Set when a next-page request starts and cleared after a non-empty response is applied. While
     * it is true, responses append without touching the total or reattaching the adapter.
     */
    public boolean loading;
    public SettlementAdapter adapter;
    /**
     * Lazily built map from view id to view. findChildView fills it and clearViewCache empties it.
     */
    public HashMap viewCache4;
    public final int layoutRes = R.layout.report_settlement_frag;
    @Override
    public int getLayoutResId() {
        return layoutRes;
    }

    /**
     * Currency code used in requests, in the title symbol and in total formatting. It is set by
     * injection and stays empty until then.
     */
    @Inject
    public String currency = "";

    @Inject
    public SettlementHistoryFragment() {

    }

    public final SettlementAdapter getAdapter() {
        return this.adapter;
    }

    public final void showConnectionErrorMessage() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            UiUtils.showToastRes(activity, R.string.error_connection, false);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.adapter != null) {
            // More rows are requested only when the last row is visible, the adapter holds exactly
            // start + pageSize rows (so the latest page came back full), and no request is in
            // flight. With pageSize 20, 20 rows at start 0 trigger a request at start 20. If that
            // page brings 15 rows the count is 35, not 40, so paging stops.
            if (visibleItemCount + firstVisibleItem == totalItemCount && this.adapter.getCount() == this.start + this.pageSize && !this.loading) {
                this.start += this.pageSize;
                this.loading = true;
                this.requestPage();
            }
        }

        // The refresh gesture is enabled only when the first row is visible and flush with the
        // top, so pulling down does not refresh while rows are scrolled off above.
        int enable = 0;
        if (firstVisibleItem == 0 && this.isListAtTop()) {
            enable = 1;
        }

        SwipeRefreshLayout swipeRefreshList = (SwipeRefreshLayout)this.findChildView(R.id.swipe_refresh_list);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshList, "swipe_refresh_list");
        swipeRefreshList.setEnabled(enable != 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.setHasOptionsMenu(true);
        String title = this.getString(R.string.settlement_history);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.settlement_history)");
        this.setActivityTitle(title);
        // The currency symbol fills the heading's placeholder, so currency must already be
        // injected at this point.
        String symbol = CurrencyHelper.INSTANCE.parseCurrency(currency).getSymbol();
        TextView tvTitleTotalAmount = (com.mivitra.lib.ui.TextView)this.findChildView(R.id.tvTitleTotalAmount);
        Intrinsics.checkNotNullExpressionValue(tvTitleTotalAmount, "tvTitleTotalAmount");
        tvTitleTotalAmount.setText(this.getString(R.string.total_settlement_x, symbol));
        FragmentActivity ac = this.getActivity();
        // The activity and the presenter must both be present here; the checks throw if either is
        // null.
        Intrinsics.checkNotNull(ac);
        Intrinsics.checkNotNullExpressionValue(ac, "activity!!");
        AppViewModel basePresenter = this.getPresenter();
        Intrinsics.checkNotNull(basePresenter);
        SettlementReportViewModel presenter = (SettlementReportViewModel)basePresenter;
        // The adapter keeps the activity, presenter and currency and stays in the adapter field
        // for later appends and clears.
        this.adapter = new SettlementAdapter(ac, presenter, this.currency);
        basePresenter = this.getPresenter();
        Intrinsics.checkNotNull(basePresenter);
        presenter = (SettlementReportViewModel)basePresenter;
        Integer start = this.start;
        Integer pageSize = this.pageSize;
        String currency = this.currency;
        // Passes the first page's parameters to the view model. The first load is not started
        // through requestPage.
        presenter.updateIntentModel(new IntentModel(start, pageSize, currency));
        SettlementReportViewModel viewModel = (SettlementReportViewModel)this.getPresenter();
        if (viewModel != null) {
            LiveData successLiveData = viewModel.getSuccessLiveData();
            if (successLiveData != null) {
                // Observers are bound to the view's lifecycle owner, so they are removed when the
                // view is destroyed.
                successLiveData.observe(this.getViewLifecycleOwner(), (Observer)(new Observer<ApiResponse4>() {
                    @Override
                    public final void onChanged(ApiResponse4 response) {
                        SettlementHistoryFragment.this.handleSettlementResponse(response);
                    }
                }));
            }
        }

        viewModel = (SettlementReportViewModel)this.getPresenter();
        if (viewModel != null) {
            LiveData unauthorizedLiveData = viewModel.getUnauthorizedLiveData();
            if (unauthorizedLiveData != null) {
                // An unauthorized signal is shown the same way as an empty result.
                unauthorizedLiveData.observe(this.getViewLifecycleOwner(), (Observer)(new Observer<Object>() {
                    @Override
                    public final void onChanged(Object it) {
                        SettlementHistoryFragment.this.showNoResult();
                    }
                }));
            }
        }

        viewModel = (SettlementReportViewModel)this.getPresenter();
        if (viewModel != null) {
            LiveData errorLiveData = viewModel.getErrorLiveData3();
            if (errorLiveData != null) {
                // A request failure only raises a toast. List state, including loading, is left as
                // it was.
                errorLiveData.observe(this.getViewLifecycleOwner(), (Observer)(new Observer<Object>() {
                    @Override
                    public final void onChanged(Object it) {
                        SettlementHistoryFragment.this.showConnectionErrorMessage();
                    }
                }));
            }
        }

        ((SwipeRefreshLayout)this.findChildView(R.id.swipe_refresh_list)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Clearing rows and resetting start to 0 and loading to false makes the next
                // response count as a first page, which rewrites the total and reattaches the
                // adapter.
                if (SettlementHistoryFragment.this.getAdapter() != null) {
                    SettlementAdapter currentAdapter = SettlementHistoryFragment.this.getAdapter();
                    Intrinsics.checkNotNull(currentAdapter);
                    currentAdapter.clear();
                }

                SettlementHistoryFragment.this.start = 0;
                SettlementHistoryFragment.this.loading = false;
                ((SwipeRefreshLayout)SettlementHistoryFragment.this.findChildView(R.id.swipe_refresh_list)).setColorSchemeResources(new int[]{R.color.colorPrimary});
                SettlementHistoryFragment.this.requestPage();
            }
        });
        ((ListView)this.findChildView(R.id.lvAllReport)).setOnScrollListener(this);
    }

    @SuppressLint("SetTextI18n")
    public final void handleSettlementResponse(ApiResponse4 response) {
        SwipeRefreshLayout swipeRefreshList = (SwipeRefreshLayout)this.findChildView(R.id.swipe_refresh_list);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshList, "swipe_refresh_list");
        // The spinner stops for every response, including null and non-200 ones.
        swipeRefreshList.setRefreshing(false);
        if (response != null) {
            if (response.getReturnCode() == 200) {

                ApiResponse4.Response res = response.getResponse();
                Intrinsics.checkNotNull(res);
                // An empty settlement list falls to the else branch below.
                boolean hasSettlements = !((Collection)res.getSettlement()).isEmpty();
                if (hasSettlements) {
                    TextView tvNoResult = (com.mivitra.lib.ui.TextView)this.findChildView(R.id.tvNoResult);
                    Intrinsics.checkNotNullExpressionValue(tvNoResult, "tvNoResult");
                    UiUtils.gone((View)tvNoResult);
                    SwipeRefreshLayout swipe_refresh_list = (SwipeRefreshLayout)this.findChildView(R.id.swipe_refresh_list);
                    Intrinsics.checkNotNullExpressionValue(swipe_refresh_list, "swipe_refresh_list");
                    UiUtils.makeVisible((View)swipe_refresh_list);

                    // load data layout

                    ApiResponse4.Response body = response.getResponse();
                    Intrinsics.checkNotNull(body);
                    SettlementTotal total;
                    // The total is shown only for a first page or a refresh, where loading is
                    // false.
                    if ((total = body.getTotal()) != null && !this.loading) {
                        TextView tvTotalBottom = (com.mivitra.lib.ui.TextView)this.findChildView(R.id.tvTotalBottom);
                        Intrinsics.checkNotNullExpressionValue(tvTotalBottom, "tvTotalBottom");
                        CharSequence text = CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(this.currency, total.getTotalAmount());
                        tvTotalBottom.setText(text);
                    }

                    SettlementAdapter settlementAdapter = this.adapter;
                    Intrinsics.checkNotNull(settlementAdapter);
                    List settlements = (List)response.getResponse().getSettlement();
                    Intrinsics.checkNotNull(settlements);
                    settlementAdapter.addAll(settlements);
                    // The adapter is attached only for a first page. Later pages just append and
                    // notify, so the list is not set up again.
                    if (!this.loading) {
                        ListView lvAllReport = (ListView)this.findChildView(R.id.lvAllReport);
                        Intrinsics.checkNotNullExpressionValue(lvAllReport, "lvAllReport");
                        lvAllReport.setAdapter(this.adapter);
                    }

                    settlementAdapter = this.adapter;
                    Intrinsics.checkNotNull(settlementAdapter);
                    settlementAdapter.notifyDataSetChanged();
                    // loading is cleared only after a non-empty page. An empty next page leaves it
                    // true, so onScroll requests no more pages until a refresh resets it.
                    this.loading = false;
                } else if (!this.loading) {
                    this.showNoResult();
                }

            }else {
                // Any return code other than 200 goes to pausePresenter and leaves the list
                // untouched.
                pausePresenter();
            }
        }
    }

    public final void requestPage() {
        // The request is built from the current start, currency and pageSize, so callers must
        // update start and loading before calling.
        IntentModel intentModel = new IntentModel();
        intentModel.setStart(this.start);
        intentModel.setCurrency(this.currency);
        intentModel.setNumber(this.pageSize);
        SettlementReportViewModel presenter = (SettlementReportViewModel)this.getPresenter();
        Intrinsics.checkNotNull(presenter);
        presenter.loadSettlementReport(intentModel);
    }

    public final boolean isListAtTop() {
        ListView lvAllReport = (ListView)this.findChildView(R.id.lvAllReport);
        Intrinsics.checkNotNullExpressionValue(lvAllReport, "lvAllReport");
        // A list with no child views counts as at the top. Otherwise the first child's top edge
        // must sit at 0.
        if (lvAllReport.getChildCount() != 0) {
            lvAllReport = (ListView)this.findChildView(R.id.lvAllReport);
            Intrinsics.checkNotNullExpressionValue(lvAllReport, "lvAllReport");
            View firstChild = lvAllReport.getChildAt(0);
            Intrinsics.checkNotNullExpressionValue(firstChild, "lvAllReport.getChildAt(0)");
            if (firstChild.getTop() != 0) {
                return false;
            }
        }

        return true;
    }

    public final void showNoResult() {
        // Swaps the list container for the no-result text.
        TextView tvNoResult = (com.mivitra.lib.ui.TextView)this.findChildView(R.id.tvNoResult);
        Intrinsics.checkNotNullExpressionValue(tvNoResult, "tvNoResult");
        UiUtils.makeVisible((View)tvNoResult);
        SwipeRefreshLayout swipeRefreshList = (SwipeRefreshLayout)this.findChildView(R.id.swipe_refresh_list);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshList, "swipe_refresh_list");
        UiUtils.gone((View)swipeRefreshList);
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache4;
        if (cache != null) {
            cache.clear();
        }

    }

    public View findChildView(int id) {
        if (this.viewCache4 == null) {
            this.viewCache4 = new HashMap();
        }

        // Each id is looked up at most once while the entry is non-null. With no fragment view,
        // null is returned without caching. A null from findViewById is stored, but the next call
        // looks the id up again.
        View cached = (View)this.viewCache4.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            this.viewCache4.put(id, cached);
        }

        return cached;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops findChildView from returning views of the destroyed
        // hierarchy once the view is recreated.
        this.clearViewCache();
    }

}
