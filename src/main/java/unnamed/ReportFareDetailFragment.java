/*
 * Shows a paged list of report entries for the date range, currency and payment type held in the
 * injected filter, along with a totals block, currency-labelled column headers, and a dialog for
 * emailing the report. onViewCreated requests the first page, wires pull-to-refresh and a retry
 * label, and observes five view-model events whose results are routed to showReport, showNoData,
 * showLoadError, showSendSuccess and showSendError. The fields offset, pageSize and loading are
 * shared by onScroll, the refresh listener and those handlers. The adapter is built once from the
 * first non-empty page, and totals are bound at that point; later pages only append rows. Views
 * are looked up through a per-view cache that is emptied when the view is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Acts as the list's scroll listener so that reaching the bottom requests the next page and the
 * swipe-refresh gesture is allowed only at the top.
 */
public final class ReportFareDetailFragment extends AppFragment<ReportFareDetailViewModel> implements AbsListView.OnScrollListener {
  /**
   * Rows requested per page, sent as the limit in fetchReport. onScroll also uses it to tell
   * whether the last page was full: with 20, a first page of 20 rows gives count 20 == 0 + 20 and
   * paging continues, while a page of 15 gives 15 != 20 and paging stops.
   */
  public int pageSize = 20;
  /**
   * Null until the first non-empty page arrives. Creating it is the only place bindTotals runs, so
   * a refresh, which clears rows but keeps the adapter, leaves the totals from the first load on
   * screen.
   */
  public ReportDetailAdapter adapter;
  /**
   * Index of the first row of the page being requested. It is reset to 0 on refresh and advanced
   * by pageSize in onScroll just before fetchReport reads it.
   */
  public int offset;
  /**
   * True from a load-more request until a non-empty page or a load error arrives, or a refresh
   * starts. While it is set,
   * onScroll starts no new page and showNoData keeps the list on screen.
   */
  public boolean loading;
  /**
   * Captured in onCreateOptionsMenu. A result that arrives before the menu is built (the first page
   * is requested at once) leaves the item's visibility to onCreateOptionsMenu.
   */
  public MenuItem mailMenuItem;
  /**
   * Every getter used from it (start date, end date, currency, type) is checked non-null, so any
   * null value throws from fetchReport, bindFareLabels, onViewCreated or the mail send.
   */
  @Inject public ReportFilter filter;
  public final int layoutResId;
  @Inject
  public ReportFareDetailFragment() {
    // Returned by getLayoutResId, presumably for the base class to inflate the fragment's view.
    layoutResId = R.layout.report_fare_detail_frag;
  }

  @Override
  public int getLayoutResId() {
    return layoutResId;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Intrinsics.checkNotNullParameter(menu, "menu");
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    inflater.inflate(R.menu.action_mail, menu);
    mailMenuItem = menu.findItem(R.id.actionMail);
    Intrinsics.checkNotNull(mailMenuItem);
    mailMenuItem.setVisible(adapter != null && !adapter.isEmpty());
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    if (item.getItemId() == R.id.actionMail) {
      showSendMailDialog();
    } else {
      Activity activity = getActivity();
      if (activity != null) activity.finish();
    }
    return true;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (adapter != null && visibleItemCount + firstVisibleItem == totalItemCount) {
      Intrinsics.checkNotNull(adapter);
      if (adapter.getCount() == offset + pageSize && !loading) {
        // offset is advanced before fetchReport because fetchReport reads the field for the
        // request.
        offset += pageSize;
        loading = true;
        fetchReport();
      }
    }
    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list);
    Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "swipe_refresh_list");
    // Refresh is enabled only when the first row is the first visible one and is not scrolled up
    // at all, so pulling down mid-list scrolls the list instead of reloading it.
    swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && isListAtTop());
  }

  @SuppressLint({"SetJavaScriptEnabled"})
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // Without this call onCreateOptionsMenu is never invoked and the mail action does not appear.
    setHasOptionsMenu(true);
    ListView lvAllReport = (ListView) getCachedView(R.id.lvAllReport);
    lvAllReport.setOnScrollListener(this);
    // The first page (offset 0) is requested here, before the result observers below are attached.
    fetchReport();
    Integer type = filter.getType();
    Intrinsics.checkNotNull(type);
    // Sets the activity title from the payment type code; codes outside 0 to 15 leave the title
    // unchanged.
    setActivityTitleForPaymentType(type);
    // The header labels get their currency suffix here, before any totals arrive, so headers that
    // bindTotals later hides still carry text.
    bindFareLabels();
    ((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list))
            .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
              @Override
              public final void onRefresh() {
                // Refresh clears the rows but keeps the adapter instance, then resets offset and
                // loading so paging restarts from the first page and showNoData may replace the
                // list if the new result is empty.
                ArrayAdapter adapter = ReportFareDetailFragment.this.adapter;
                if (adapter != null) {
                  adapter.clear();
                }
                offset = 0;
                loading = false;
                ((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list))
                        .setColorSchemeResources(R.color.colorPrimary,
                        R.color.colorPrimary,
                        R.color.colorPrimary);
                // The spinner colours are reapplied on every refresh before the first page is
                // requested again.
                fetchReport();
              }
            });
    TextView tvNoResultLM = (TextView) getCachedView(R.id.tvNoResultLM);
    Intrinsics.checkNotNullExpressionValue(tvNoResultLM, "tvNoResultLM");
    // The retry label refetches at the current offset, so after a failed later page it asks for
    // that same page instead of restarting from zero.
    UiUtils.addOnClick(tvNoResultLM, new Function1<View, Unit>() {
      public final Unit invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        fetchReport();
        return Unit.INSTANCE;
      }
    });
    ReportFareDetailViewModel presenter0 = getPresenter();
    if (presenter0 != null) {
      SingleLiveEvent lv = presenter0.getReportDetailLiveData();
      if (lv != null) {
        // A delivered report goes to showReport, which either appends it or, for an empty ticket
        // list, falls through to showNoData.
        lv.observe(this, new Observer<ReportResponse>() {
          @Override
          public final void onChanged(ReportResponse it) {
            showReport(it);
          }
        });
      }
    }
    ReportFareDetailViewModel presenter1 = getPresenter();
    if (presenter1 != null) {
      SingleLiveEvent lv1 = presenter1.getReportNotFoundLiveData();
      if (lv1 != null) {
        // The not-found event takes the same path as an empty page.
        lv1.observe(this, new Observer<Object>() {
          @Override
          public final void onChanged(Object it) {
            showNoData();
          }
        });
      }
    }
    ReportFareDetailViewModel presenter2 = getPresenter();
    if (presenter2 != null) {
      SingleLiveEvent lv2 = presenter2.getReportErrorLiveData();
      if (lv2 != null) {
        // A failed load hides the spinner, shows the retry label and shows a connection toast.
        lv2.observe(this, new Observer<Object>() {
          @Override
          public final void onChanged(Object it) {
            showLoadError();
          }
        });
      }
    }
    ReportFareDetailViewModel presenter3 = getPresenter();
    if (presenter3 != null) {
      SingleLiveEvent lv3 = presenter3.getEmailSentLiveData();
      if (lv3 != null) {
        // The value carried by the email-sent event is passed into the success message.
        lv3.observe(this, new Observer<String>() {
          @Override
          public final void onChanged(String it) {
            showSendSuccess(it);
          }
        });
      }
    }
    ReportFareDetailViewModel presenter4 = getPresenter();
    if (presenter4 != null) {
      SingleLiveEvent lv4 = presenter4.getExceptionLiveData();
      if (lv4 != null) {
        // This event is reported with the send-report error toast only.
        lv4.observe(this, new Observer<Object>() {
          @Override
          public final void onChanged(Object it) {
            showSendError();
          }
        });
      }
    }
  }

  /**
   * Clears loading, but offset has already been advanced for the failed page. For example, with
   * count 20 and offset 20, 20 != 20 + 20, so scrolling will not re-request that page; only the
   * retry label or a refresh fetches it again.
   */
  public final void showLoadError() {
    loading = false;
    View pbReport = getCachedView(R.id.pbReport);
    Intrinsics.checkNotNullExpressionValue(pbReport, "pbReport");
    UiUtils.gone(pbReport);
    TextView tvNoResultLM = (TextView) getCachedView(R.id.tvNoResultLM);
    Intrinsics.checkNotNullExpressionValue(tvNoResultLM, "tvNoResultLM");
    UiUtils.makeVisible(tvNoResultLM);
    FragmentActivity activity = getActivity();
    if (activity != null) UiUtils.showToastRes(activity, R.string.error_connection, false);
  }

  /**
   * The refresh spinner is stopped for every response, empty or not. A null response throws at the
   * check below it.
   */
  public final void showReport(ReportResponse it) {
    SwipeRefreshLayout swipe_refresh_list = (SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list);
    Intrinsics.checkNotNullExpressionValue(swipe_refresh_list, "swipe_refresh_list");
    swipe_refresh_list.setRefreshing(false);
    Intrinsics.checkNotNull(it);
    Collection list = it.getResponse().getTicket();
    // A non-empty page clears loading, hides the spinner and the no-data message, shows the list
    // and shows the mail action.
    if (list != null && !list.isEmpty()) {
      loading = false;
      View pbReport = getCachedView(R.id.pbReport);
      Intrinsics.checkNotNullExpressionValue(pbReport, "pbReport");
      UiUtils.gone(pbReport);
      SwipeRefreshLayout swipe_refresh_list2 = (SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list);
      Intrinsics.checkNotNullExpressionValue(swipe_refresh_list2, "swipe_refresh_list");
      UiUtils.makeVisible(swipe_refresh_list2);
      TextView tvNoData = (TextView) getCachedView(R.id.tvNoData);
      Intrinsics.checkNotNullExpressionValue(tvNoData, "tvNoData");
      UiUtils.gone(tvNoData);
      if (mailMenuItem != null) mailMenuItem.setVisible(true);
      if (adapter != null) {
        Intrinsics.checkNotNull(adapter);
        // Later pages are appended to the existing rows in arrival order.
        adapter.addAll(list);
        Intrinsics.checkNotNull(adapter);
        adapter.notifyDataSetChanged();
      } else {
        ReportFeeConfig total = it.getResponse().getTotal();
        // With no total, nothing is added and adapter stays null, so the next non-empty response
        // goes through this creation branch again.
        if (total == null) return;
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        ReportFareDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // The adapter receives the view model and the totals from this first page; totals from
        // later pages are never read.
        adapter = new ReportDetailAdapter(context, presenter, total);
        Intrinsics.checkNotNull(adapter);
        adapter.addAll(list);
        ListView lvAllReport = (ListView) getCachedView(R.id.lvAllReport);
        Intrinsics.checkNotNullExpressionValue(lvAllReport, "lvAllReport");
        lvAllReport.setAdapter(adapter);
        String currency = filter.getCurrency();
        Intrinsics.checkNotNull(currency);
        // Totals are bound only here, once per adapter.
        bindTotals(currency, total);
      }
    } else {
      // A null or empty ticket list is handled the same way as the not-found event.
      showNoData();
    }
  }

  /**
   * Shows the spinner, hides the retry label, and requests one page at the current offset and
   * pageSize. It does not change loading; callers set or clear that flag themselves.
   */
  public final void fetchReport() {
    View pbReport = getCachedView(R.id.pbReport);
    Intrinsics.checkNotNullExpressionValue(pbReport, "pbReport");
    UiUtils.makeVisible(pbReport);
    TextView tvNoResultLM = (TextView) getCachedView(R.id.tvNoResultLM);
    Intrinsics.checkNotNullExpressionValue(tvNoResultLM, "tvNoResultLM");
    UiUtils.gone(tvNoResultLM);
    String startDate = filter.getStartDate();
    Intrinsics.checkNotNull(startDate);
    String endDate = filter.getEndDate();
    Intrinsics.checkNotNull(endDate);
    String currency = filter.getCurrency();
    Intrinsics.checkNotNull(currency);
    Integer type = filter.getType();
    Intrinsics.checkNotNull(type);
    int intValue = type;
    ReportFareDetailViewModel presenter = getPresenter();
    Intrinsics.checkNotNull(presenter);
    presenter.fetchReportDetail(startDate, endDate, intValue, offset, pageSize, currency);
  }

  @SuppressLint({"SetTextI18n"})
  public final void bindFareLabels() {
    CurrencyHelper helper = CurrencyHelper.INSTANCE;
    String currency = filter.getCurrency();
    Intrinsics.checkNotNull(currency);
    String symbol = helper.parseCurrency(currency).getSymbol();
    StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
    // The suffix is built once and reused for every header below.
    String format = String.format(" (%s)", Arrays.copyOf(new Object[]{symbol}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    TextView tvBBFF = (TextView) getCachedView(R.id.tvBBFF);
    Intrinsics.checkNotNullExpressionValue(tvBBFF, "tvBBFF");
    tvBBFF.setText(getString(R.string.basic_fare) + format);

    TextView ttRushHour = (TextView) getCachedView(R.id.ttRushHour);
    Intrinsics.checkNotNullExpressionValue(ttRushHour, "ttRushHour");
    ttRushHour.setText(getString(R.string.surcharge) + format);

    TextView ttTrafic = (TextView) getCachedView(R.id.ttTrafic);
    Intrinsics.checkNotNullExpressionValue(ttTrafic, "ttTrafic");
    ttTrafic.setText(getString(R.string.heavy_traffic) + format);

    TextView ttAddlFee = (TextView) getCachedView(R.id.ttAddlFee);
    Intrinsics.checkNotNullExpressionValue(ttAddlFee, "ttAddlFee");
    ttAddlFee.setText(getString(R.string.addl_services) + format);

    TextView ttOtherFee = (TextView) getCachedView(R.id.ttOtherFee);
    Intrinsics.checkNotNullExpressionValue(ttOtherFee, "ttOtherFee");
    ttOtherFee.setText(getString(R.string.other_fees) + format);

    TextView ttSubtotal = (TextView) getCachedView(R.id.ttSubtotal);
    Intrinsics.checkNotNullExpressionValue(ttSubtotal, "ttSubtotal");
    ttSubtotal.setText(getString(R.string.subtotal) + format);

    TextView ttAFee = (TextView) getCachedView(R.id.ttAFee);
    Intrinsics.checkNotNullExpressionValue(ttAFee, "ttAFee");
    ttAFee.setText(getString(R.string.airport_fee) + format);

    TextView ttMeetDriver = (TextView) getCachedView(R.id.ttMeetDriver);
    Intrinsics.checkNotNullExpressionValue(ttMeetDriver, "ttMeetDriver");
    ttMeetDriver.setText(getString(R.string.meet_driver) + format);

    TextView ttTollFee = (TextView) getCachedView(R.id.ttTollFee);
    Intrinsics.checkNotNullExpressionValue(ttTollFee, "ttTollFee");
    ttTollFee.setText(getString(R.string.toll_fee) + format);

    TextView ttTechFee = (TextView) getCachedView(R.id.ttTechFee);
    Intrinsics.checkNotNullExpressionValue(ttTechFee, "ttTechFee");
    ttTechFee.setText(getString(R.string.tech_fee) + format);

    TextView tvBC = (TextView) getCachedView(R.id.tvBC);
    Intrinsics.checkNotNullExpressionValue(tvBC, "tvBC");
    tvBC.setText(getString(R.string.booking_fee) + format);

    TextView tvSTax = (TextView) getCachedView(R.id.tvSTax);
    Intrinsics.checkNotNullExpressionValue(tvSTax, "tvSTax");
    tvSTax.setText(getString(R.string.sale_tax) + format);

    TextView tvTip = (TextView) getCachedView(R.id.tvTip);
    Intrinsics.checkNotNullExpressionValue(tvTip, "tvTip");
    tvTip.setText(getString(R.string.tips_amt) + format);

    TextView ttPromo = (TextView) getCachedView(R.id.ttPromo);
    Intrinsics.checkNotNullExpressionValue(ttPromo, "ttPromo");
    ttPromo.setText(getString(R.string.pro_amount) + format);

    TextView ttTotalAmount = (TextView) getCachedView(R.id.ttTotalAmount);
    Intrinsics.checkNotNullExpressionValue(ttTotalAmount, "ttTotalAmount");
    ttTotalAmount.setText(getString(R.string.total_amt) + format);

    TextView ttTotalTipAfterRide = (TextView) getCachedView(R.id.ttTotalTipAfterRide);
    Intrinsics.checkNotNullExpressionValue(ttTotalTipAfterRide, "ttTotalTipAfterRide");
    ttTotalTipAfterRide.setText(getString(R.string.tip_after_ride) + format);

    TextView ttRidePay = (TextView) getCachedView(R.id.ttRidePay);
    Intrinsics.checkNotNullExpressionValue(ttRidePay, "ttRidePay");
    ttRidePay.setText(getString(R.string.ride_pay) + format);

    TextView ttGrossEarning = (TextView) getCachedView(R.id.ttGrossEarning);
    Intrinsics.checkNotNullExpressionValue(ttGrossEarning, "ttGrossEarning");
    ttGrossEarning.setText(getString(R.string.gross) + format);

    TextView ttTransactionFee = (TextView) getCachedView(R.id.ttTransactionFee);
    Intrinsics.checkNotNullExpressionValue(ttTransactionFee, "ttTransactionFee");
    ttTransactionFee.setText(getString(R.string.transaction_fee) + format);

    TextView ttDeduc = (TextView) getCachedView(R.id.ttDeduc);
    Intrinsics.checkNotNullExpressionValue(ttDeduc, "ttDeduc");
    ttDeduc.setText(getString(R.string.driver_deduc) + format);

    TextView ttNet = (TextView) getCachedView(R.id.ttNet);
    Intrinsics.checkNotNullExpressionValue(ttNet, "ttNet");
    ttNet.setText(getString(R.string.net_earning) + format);
  }

  /**
   * True for an empty list, or when the first laid-out child's top edge sits at 0. A first row
   * scrolled up by 10 pixels has a top of -10, which returns false.
   */
  public final boolean isListAtTop() {
    ListView lvAllReport = (ListView) getCachedView(R.id.lvAllReport);
    Intrinsics.checkNotNullExpressionValue(lvAllReport, "lvAllReport");
    if (lvAllReport.getChildCount() == 0) {
      return true;
    }
    ListView lvAllReport2 = (ListView) getCachedView(R.id.lvAllReport);
    Intrinsics.checkNotNullExpressionValue(lvAllReport2, "lvAllReport");
    View child = lvAllReport2.getChildAt(0);
    Intrinsics.checkNotNullExpressionValue(child, "lvAllReport.getChildAt(0)");
    return child.getTop() == 0;
  }

  /**
   * The spinner is always hidden. The list is swapped for the no-data message only when no
   * load-more is in flight, so an empty later page keeps the earlier rows on screen. loading is
   * not cleared here, so after such a page onScroll requests nothing more until a refresh.
   */
  public final void showNoData() {
    View pbReport = getCachedView(R.id.pbReport);
    Intrinsics.checkNotNullExpressionValue(pbReport, "pbReport");
    UiUtils.gone(pbReport);
    if (!loading) {
      SwipeRefreshLayout swipe_refresh_list = (SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list);
      Intrinsics.checkNotNullExpressionValue(swipe_refresh_list, "swipe_refresh_list");
      UiUtils.gone(swipe_refresh_list);
      TextView tvNoData = (TextView) getCachedView(R.id.tvNoData);
      Intrinsics.checkNotNullExpressionValue(tvNoData, "tvNoData");
      UiUtils.makeVisible(tvNoData);
      // The mail action is hidden together with the list, because there is nothing to send.
      if (mailMenuItem != null) mailMenuItem.setVisible(false);
    }
  }

  @SuppressLint({"InflateParams"})
  public final void showSendMailDialog() {
    FragmentActivity activity = getActivity();
    AlertDialog.Builder builder = null;
    if (activity != null) builder = UiUtils.getBuilder(activity);
    View view = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
    EditText edtEmail = view.findViewById(R.id.edtMail);
    Button btnSend = view.findViewById(R.id.btnSend);
    Button btnCancel = view.findViewById(R.id.btnCancel);
    ImageView imvClean = view.findViewById(R.id.imvClean);
    if (builder != null) builder.setView(view);
    final AlertDialog dialog = builder != null ? builder.create() : null;
    // Touching outside the dialog does not close it; only Send or Cancel dismisses it.
    if (dialog != null) dialog.setCanceledOnTouchOutside(false);
    Intrinsics.checkNotNullExpressionValue(btnSend, "btnSend");
    UiUtils.addOnClick(btnSend, new Function1<View, Unit>() {
      public final Unit invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Intrinsics.checkNotNullExpressionValue(edtEmail, "edtEmail");
        CharSequence input = edtEmail.getText().toString();
        // trim leading and trailing characters <= ' '
        int startIndex = 0;
        int index;
        int len = input.length() - 1;
        boolean endTrimmed = false;
        while(startIndex <= len) {
          // index is 1 when the inspected character is at or below a space (code 32), otherwise 0.
          // endTrimmed switches the loop from scanning the front to scanning the back.
          if (Intrinsics.compare(input.charAt(!endTrimmed ? startIndex : len), 32) <= 0) index = 1;
          else index = 0;
          if (!endTrimmed) {
            if (index == 0) endTrimmed = true;
            else startIndex++;
          } else {
            if (index == 0) break;
            len--;
          }
        }
        String email = input.subSequence(startIndex, len + 1).toString();
        ReportFareDetailViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        String startDate = filter.getStartDate();
        Intrinsics.checkNotNull(startDate);
        String endDate = filter.getEndDate();
        Intrinsics.checkNotNull(endDate);
        Integer type = filter.getType();
        Intrinsics.checkNotNull(type);
        int paymentType = type;
        String currency = filter.getCurrency();
        Intrinsics.checkNotNull(currency);
        // The send uses the trimmed address and the same filter values as the list, without offset
        // or pageSize, so the request is not limited to the loaded pages.
        presenter.sendMailReport(email, startDate, endDate, paymentType, currency);
        // The dialog closes right after the request is made; the outcome arrives later through the
        // email-sent or exception event.
        if (dialog != null) dialog.dismiss();
        return Unit.INSTANCE;
      }
    });
    UiUtils.addOnClick(btnCancel, new Function1<View, Unit>() {
      public final Unit invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (dialog != null) dialog.dismiss();
        return Unit.INSTANCE;
      }
    });
    Intrinsics.checkNotNullExpressionValue(imvClean, "imvClean");
    UiUtils.addOnClick(imvClean, new Function1<View, Unit>() {
      public final Unit invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Clearing the field also disables Send directly, so Send is disabled even if the text
        // listener is not notified for this change.
        edtEmail.getText().clear();
        btnSend.setEnabled(false);
        return Unit.INSTANCE;
      }
    });
    Intrinsics.checkNotNullExpressionValue(edtEmail, "edtEmail");
    UiUtils.addTextChangeListener(edtEmail, new Function1<String, Unit>() {
      public final Unit invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Send is re-evaluated on every text change, so an address that stops being valid disables
        // the button again.
        btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
        return Unit.INSTANCE;
      }
    });
    if (dialog != null) dialog.show();
  }

  /**
   * Skipped when the fragment is no longer attached to an activity.
   */
  public final void showSendError() {
    FragmentActivity activity = getActivity();
    if (activity != null) UiUtils.showToastRes(activity, R.string.send_report_error, false);
  }

  public final void showSendSuccess(String it) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // The address delivered by the email-sent event is passed as the format argument to the
      // success string.
      String message = getString(R.string.send_report_ok, it);
      Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.send_report_ok, mail)");
      UiUtils.showPinnedToastText(activity, message, false);
    }
  }

  /**
   * Maps payment type codes 0 to 15 to localized titles. Any other code falls into the default
   * branch and leaves the current title in place.
   */
  public final void setActivityTitleForPaymentType(int type) {
    switch (type) {
      case 0: {
        String localizedString = getString(R.string.all);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.all)");
        setActivityTitle(localizedString);
        break;
      }
      case 1: {
        String localizedString = getString(R.string.personal_card);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.personal_card)");
        setActivityTitle(localizedString);
        break;
      }
      case 2: {
        String localizedString = getString(R.string.cash);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.cash)");
        setActivityTitle(localizedString);
        break;
      }
      case 3: {
        String localizedString = getString(R.string.canceled);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.canceled)");
        setActivityTitle(localizedString);
        break;
      }
      case 4: {
        String localizedString = getString(R.string.noshow);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.noshow)");
        setActivityTitle(localizedString);
        break;
      }
      case 5: {
        String localizedString = getString(R.string.incident);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.incident)");
        setActivityTitle(localizedString);
        break;
      }
      case 6: {
        String localizedString = getString(R.string.fleet_card);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.fleet_card)");
        setActivityTitle(localizedString);
        break;
      }
      case 7: {
        String localizedString = getString(R.string.mDispatcher_card);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.mDispatcher_card)");
        setActivityTitle(localizedString);
        break;
      }
      case 8: {
        String localizedString = getString(R.string.corporate_card);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.corporate_card)");
        setActivityTitle(localizedString);
        break;
      }
      case 9: {
        String localizedString = getString(R.string.direct_billing);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.direct_billing)");
        setActivityTitle(localizedString);
        break;
      }
      case 10: {
        String localizedString = getString(R.string.corporate_prepaid);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.corporate_prepaid)");
        setActivityTitle(localizedString);
        break;
      }
      case 11: {
        String localizedString = getString(R.string.qr_payment);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.qr_payment)");
        setActivityTitle(localizedString);
        break;
      }
      case 12: {
        String localizedString = getString(R.string.apple_pay);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.apple_pay)");
        setActivityTitle(localizedString);
        break;
      }
      case 13: {
        String localizedString = getString(R.string.credit_external);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.credit_external)");
        setActivityTitle(localizedString);
        break;
      }
      case 14: {
        String localizedString = getString(R.string.wallet);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.wallet)");
        setActivityTitle(localizedString);
        break;
      }
      case 15: {
        String localizedString = getString(R.string.tng_ewallet);
        Intrinsics.checkNotNullExpressionValue(localizedString, "getString(R.string.tng_ewallet)");
        setActivityTitle(localizedString);
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Fills the totals row. The receipt count is shown as a plain number, and every amount is
   * formatted without a symbol because the headers already carry it. Each optional column is
   * either filled in or hidden together with its header; nothing here makes a hidden view visible
   * again.
   */
  public final void bindTotals(String currency, ReportFeeConfig totals) {
    TextView tvTotalNumber = (TextView) getCachedView(R.id.tvTotalNumber);
    Intrinsics.checkNotNullExpressionValue(tvTotalNumber, "tvTotalNumber");
    tvTotalNumber.setText(String.valueOf(totals.getTotalReceipts()));

    TextView tvTotalFare = (TextView) getCachedView(R.id.tvTotalFare);
    Intrinsics.checkNotNullExpressionValue(tvTotalFare, "tvTotalFare");
    tvTotalFare.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getFare()));

    TextView tvTotalBookingFee = (TextView) getCachedView(R.id.tvTotalBookingFee);
    Intrinsics.checkNotNullExpressionValue(tvTotalBookingFee, "tvTotalBookingFee");
    tvTotalBookingFee.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getPartnerCommission()));

    TextView tvTotalPromo = (TextView) getCachedView(R.id.tvTotalPromo);
    Intrinsics.checkNotNullExpressionValue(tvTotalPromo, "tvTotalPromo");
    tvTotalPromo.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getPromoAmount()));

    TextView tvTotalAmout = (TextView) getCachedView(R.id.tvTotalAmout);
    Intrinsics.checkNotNullExpressionValue(tvTotalAmout, "tvTotalAmout");
    tvTotalAmout.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getTotal()));

    TextView tvTotalTipAfterRide = (TextView) getCachedView(R.id.tvTotalTipAfterRide);
    Intrinsics.checkNotNullExpressionValue(tvTotalTipAfterRide, "tvTotalTipAfterRide");
    tvTotalTipAfterRide.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getTipAfterCompleted()));

    TextView tvTotalSubtotal = (TextView) getCachedView(R.id.tvTotalSubtotal);
    Intrinsics.checkNotNullExpressionValue(tvTotalSubtotal, "tvTotalSubtotal");
    tvTotalSubtotal.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getSubTotal()));

    TextView tvTotalNetEarning = (TextView) getCachedView(R.id.tvTotalNetEarning);
    Intrinsics.checkNotNullExpressionValue(tvTotalNetEarning, "tvTotalNetEarning");
    tvTotalNetEarning.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getNetEarning()));

    TextView tvTotalGrossEarning = (TextView) getCachedView(R.id.tvTotalGrossEarning);
    Intrinsics.checkNotNullExpressionValue(tvTotalGrossEarning, "tvTotalGrossEarning");
    tvTotalGrossEarning.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getGrossEarning()));

    TextView tvTotalRidePay = (TextView) getCachedView(R.id.tvTotalRidePay);
    Intrinsics.checkNotNullExpressionValue(tvTotalRidePay, "tvTotalRidePay");
    tvTotalRidePay.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getRidePayment()));

    ReportFareDetailViewModel presenter0 = getPresenter();
    Intrinsics.checkNotNull(presenter0);
    // The transaction fee column depends on isCashEnabled, and the deduction column below depends
    // on isCardEnabled, both as reported by the view model.
    if (presenter0.isCashEnabled()) {
      TextView tvTotalTransactionFee = (TextView) getCachedView(R.id.tvTotalTransactionFee);
      Intrinsics.checkNotNullExpressionValue(tvTotalTransactionFee, "tvTotalTransactionFee");
      tvTotalTransactionFee.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getTransactionFee()));
    } else {
      TextView tvTotalTransactionFee = (TextView) getCachedView(R.id.tvTotalTransactionFee);
      Intrinsics.checkNotNullExpressionValue(tvTotalTransactionFee, "tvTotalTransactionFee");
      UiUtils.gone(tvTotalTransactionFee);
      TextView ttTransactionFee = (TextView) getCachedView(R.id.ttTransactionFee);
      Intrinsics.checkNotNullExpressionValue(ttTransactionFee, "ttTransactionFee");
      UiUtils.gone(ttTransactionFee);
    }

    ReportFareDetailViewModel presenter1 = getPresenter();
    Intrinsics.checkNotNull(presenter1);
    if (presenter1.isCardEnabled()) {
      TextView tvTotalDeduc = (TextView) getCachedView(R.id.tvTotalDeduc);
      Intrinsics.checkNotNullExpressionValue(tvTotalDeduc, "tvTotalDeduc");
      tvTotalDeduc.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getDriverDeduction()));
    } else {
      TextView tvTotalDeduc = (TextView) getCachedView(R.id.tvTotalDeduc);
      Intrinsics.checkNotNullExpressionValue(tvTotalDeduc, "tvTotalDeduc");
      UiUtils.gone(tvTotalDeduc);
      TextView ttDeduc = (TextView) getCachedView(R.id.ttDeduc);
      Intrinsics.checkNotNullExpressionValue(ttDeduc, "ttDeduc");
      UiUtils.gone(ttDeduc);
    }

    Boolean techFeeActive = totals.getTechFeeActive();
    // The active flags come from the totals object, and each one throws here if it is null.
    Intrinsics.checkNotNull(techFeeActive);
    if (techFeeActive) {
      TextView tvTotalTechFee = (TextView) getCachedView(R.id.tvTotalTechFee);
      Intrinsics.checkNotNullExpressionValue(tvTotalTechFee, "tvTotalTechFee");
      tvTotalTechFee.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getTechFee()));
    } else {
      TextView tvTotalTechFee = (TextView) getCachedView(R.id.tvTotalTechFee);
      Intrinsics.checkNotNullExpressionValue(tvTotalTechFee, "tvTotalTechFee");
      UiUtils.gone(tvTotalTechFee);
      TextView ttTechFee = (TextView) getCachedView(R.id.ttTechFee);
      Intrinsics.checkNotNullExpressionValue(ttTechFee, "ttTechFee");
      UiUtils.gone(ttTechFee);
    }

    Boolean taxActive = totals.getTaxActive();
    Intrinsics.checkNotNull(taxActive);
    if (taxActive) {
      TextView tvTotalTax = (TextView) getCachedView(R.id.tvTotalTax);
      Intrinsics.checkNotNullExpressionValue(tvTotalTax, "tvTotalTax");
      tvTotalTax.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getTax()));
    } else {
      TextView tvTotalTax = (TextView) getCachedView(R.id.tvTotalTax);
      Intrinsics.checkNotNullExpressionValue(tvTotalTax, "tvTotalTax");
      UiUtils.gone(tvTotalTax);
      TextView tvSTax = (TextView) getCachedView(R.id.tvSTax);
      Intrinsics.checkNotNullExpressionValue(tvSTax, "tvSTax");
      UiUtils.gone(tvSTax);
    }

    Boolean airportActive = totals.getAirportActive();
    Intrinsics.checkNotNull(airportActive);
    if (airportActive) {
      TextView tvTotalAirport = (TextView) getCachedView(R.id.tvTotalAirport);
      Intrinsics.checkNotNullExpressionValue(tvTotalAirport, "tvTotalAirport");
      tvTotalAirport.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getAirportSurcharge()));
    } else {
      TextView tvTotalAirport = (TextView) getCachedView(R.id.tvTotalAirport);
      Intrinsics.checkNotNullExpressionValue(tvTotalAirport, "tvTotalAirport");
      UiUtils.gone(tvTotalAirport);
      TextView ttAFee = (TextView) getCachedView(R.id.ttAFee);
      Intrinsics.checkNotNullExpressionValue(ttAFee, "ttAFee");
      UiUtils.gone(ttAFee);
    }

    Boolean meetDriverActive = totals.getMeetDriverActive();
    Intrinsics.checkNotNull(meetDriverActive);
    if (meetDriverActive) {
      TextView tvTotalMeetDriver = (TextView) getCachedView(R.id.tvTotalMeetDriver);
      Intrinsics.checkNotNullExpressionValue(tvTotalMeetDriver, "tvTotalMeetDriver");
      tvTotalMeetDriver.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getMeetDriverFee()));
    } else {
      TextView tvTotalMeetDriver = (TextView) getCachedView(R.id.tvTotalMeetDriver);
      Intrinsics.checkNotNullExpressionValue(tvTotalMeetDriver, "tvTotalMeetDriver");
      UiUtils.gone(tvTotalMeetDriver);
      TextView ttMeetDriver = (TextView) getCachedView(R.id.ttMeetDriver);
      Intrinsics.checkNotNullExpressionValue(ttMeetDriver, "ttMeetDriver");
      UiUtils.gone(ttMeetDriver);
    }

    Boolean tipActive = totals.getTipActive();
    Intrinsics.checkNotNull(tipActive);
    if (tipActive) {
      TextView tvTotalTips = (TextView) getCachedView(R.id.tvTotalTips);
      Intrinsics.checkNotNullExpressionValue(tvTotalTips, "tvTotalTips");
      tvTotalTips.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getTip()));
    } else {
      TextView tvTotalTips = (TextView) getCachedView(R.id.tvTotalTips);
      Intrinsics.checkNotNullExpressionValue(tvTotalTips, "tvTotalTips");
      UiUtils.gone(tvTotalTips);
      TextView tvTip = (TextView) getCachedView(R.id.tvTip);
      Intrinsics.checkNotNullExpressionValue(tvTip, "tvTip");
      UiUtils.gone(tvTip);
    }

    Boolean tollFeeActive = totals.getTollFeeActive();
    Intrinsics.checkNotNull(tollFeeActive);
    if (tollFeeActive) {
      TextView tvTotalTollFee = (TextView) getCachedView(R.id.tvTotalTollFee);
      Intrinsics.checkNotNullExpressionValue(tvTotalTollFee, "tvTotalTollFee");
      tvTotalTollFee.setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(currency, totals.getTollFee()));
    } else {
      TextView tvTotalTollFee = (TextView) getCachedView(R.id.tvTotalTollFee);
      Intrinsics.checkNotNullExpressionValue(tvTotalTollFee, "tvTotalTollFee");
      UiUtils.gone(tvTotalTollFee);
      TextView ttTollFee = (TextView) getCachedView(R.id.ttTollFee);
      Intrinsics.checkNotNullExpressionValue(ttTollFee, "ttTollFee");
      UiUtils.gone(ttTollFee);
    }
  }

  /**
   * Maps view ids to the views found for them, so repeated lookups avoid findViewById. Entries
   * remain until clearViewCache runs.
   */
  public HashMap viewCache;
  @Override
  public void clearViewCache() {
    // Called from onDestroyView, so views from a destroyed hierarchy are not returned after the
    // view is recreated.
    if (viewCache != null) viewCache.clear();
  }

  /**
   * Returns null without caching anything when the fragment has no view. An id not found in the
   * view is stored as null, so the next call searches again, and callers' non-null checks throw on
   * that null.
   */
  public View getCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View) viewCache.get(id);
    if (view == null) {
      View mainView = getView();
      if (mainView == null) {
        return null;
      }

      // The lookup runs against the fragment's root view, so only views inside this fragment's
      // layout can be returned.
      view = mainView.findViewById(id);
      viewCache.put(id, view);
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The cache is emptied after the superclass has torn down the view.
    clearViewCache();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }
}
