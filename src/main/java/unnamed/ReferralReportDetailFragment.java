/*
 * Shows a paged referral report list and lets the user email the report. onViewCreated takes the
 * ReferralReportModel request, either injected or restored from saved state, asks the presenter to
 * load it, and observes the presenter's LiveData results. handleResponse appends each page to the
 * adapter and fills the totals row. Paging state lives in start, pageSize and loading: onScroll
 * moves start forward one page when the bottom of the list is reached after a full page, and the
 * swipe-refresh listener resets it to zero. The mail menu item is shown when tickets arrive and
 * hidden on errors and in the empty state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitra.applecabs.driver.R;
import com.mivitra.lib.ui.TextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReferralReportDetailFragment extends AppFragment<ReferralReportDetailViewModel>
		implements AbsListView.OnScrollListener {

	@Inject
	public ReferralReportDetailFragment() { }

	/**
	 * Created in onViewCreated and stays null if the fragment finishes early for lack of a
	 * request, which is why callers check it for null.
	 */
	public ReferralReportAdapter adapter;
	@Inject public ReferralReportModel referralRequest;

	/**
	 * Rows requested per page; it also sets the expected adapter size that lets onScroll ask for
	 * the next page.
	 */
	public int pageSize = 20;
	/**
	 * True while a next-page request is in flight. It keeps onScroll from firing twice and makes
	 * handleResponse append rows without resetting the list adapter.
	 */
	public boolean loading;
	/**
	 * Offset of the last requested page; it is copied into the request by loadReport.
	 */
	public int start;

	public MenuItem mailMenuItem;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_mail, menu);
		mailMenuItem = menu.findItem(R.id.actionMail);
		// A page that arrived before the menu was built leaves the item's visibility to here.
		mailMenuItem.setVisible(adapter != null && !adapter.isEmpty());
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onSaveInstanceState(@NotNull Bundle outState) {
		// Saved under the same key that onViewCreated reads back after recreation.
		if(referralRequest != null) {
			outState.putSerializable("intentReferralReport", referralRequest);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionMail: {
				showSendMailDialog();
				break;
			}
			// Any other item, such as the home/up action, closes the host activity. Every item
			// reports itself as handled.
			default: {
				if(getActivity() != null) {
					getActivity().finish();
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		// A restored request takes precedence over the injected one.
		if( savedInstanceState != null ) {
			Object referralRequestObj = savedInstanceState.getSerializable("intentReferralReport");
			referralRequest = referralRequestObj instanceof ReferralReportModel ? (ReferralReportModel) referralRequestObj : null;
			if( referralRequest != null ) {
				referralRequest.setStart(start);
			}
		}
		// Without a request there is nothing to load, so the activity closes before the adapter or
		// any observers are set up.
		if(referralRequest == null ) {
			if(getActivity() != null) {
				getActivity().finish();
			}
			return;
		}
		// The adapter must exist before the result observers fire, because handleResponse
		// dereferences it.
		adapter = new ReferralReportAdapter(Objects.requireNonNull(getActivity()),
				Objects.requireNonNull(getPresenter()));
		Objects.requireNonNull(getPresenter()).loadReportIfLoggedIn(referralRequest);
		if( getPresenter() != null) {
			LiveData<ReferralReportResponse> reportResult = getPresenter().getReportResult();
			if( reportResult != null ) {
				// Observers are bound to the view lifecycle, so they stop with onDestroyView and
				// are not delivered to a dead view hierarchy.
				reportResult.observe(getViewLifecycleOwner(), response -> handleResponse(response));
			}
		}
		if( getPresenter() != null) {
			LiveData<Object> unauthorizedResult = getPresenter().getUnauthorizedResult();
			if( unauthorizedResult != null ) {
				unauthorizedResult.observe(getViewLifecycleOwner(), aVoid -> showEmptyState());
			}
		}

		if( getPresenter() != null) {
			LiveData<Object> errorResult = getPresenter().getErrorResult();
			if( errorResult != null ) {
				errorResult.observe(getViewLifecycleOwner(), aVoid -> {
					showConnectionError();
				});
			}
		}

		if( getPresenter() != null) {
			LiveData<String> mailSentResult = getPresenter().getSendMailResult();
			if( mailSentResult != null ) {
				mailSentResult.observe(getViewLifecycleOwner(), this::showSendMailSuccess);
			}
		}

		if( getPresenter() != null) {
			LiveData<Object> mailError = getPresenter().getErrorSendMailResult();
			if( mailError != null ) {
				mailError.observe(getViewLifecycleOwner(), aVoid -> showSendMailError());
			}
		}

		((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list)).setOnRefreshListener(() -> {
			// Refresh clears the rows and resets paging, so the next response takes the first-page
			// path in handleResponse and sets the adapter again.
			if (adapter != null) {
				adapter.clear();
			}
			start = 0;
			loading = false;
			((SwipeRefreshLayout)getCachedView(R.id.swipe_refresh_list)).setColorSchemeResources(R.color.colorPrimary);
			loadReport();
		});
		((ListView) getCachedView(R.id.lvAllReport)).setOnScrollListener(this);
	}

	public final ReferralReportAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//Do nothing
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The next page is requested only when the last row is visible and the previous page came
		// back full. Example: start 0, 20 rows shown, scrolled to the end, so start becomes 20 and
		// rows 20–39 are requested. If that page returns 15 rows, the count is 35 rather than 40,
		// so paging stops.
		if (adapter != null && (visibleItemCount + firstVisibleItem) == totalItemCount
				&& adapter.getCount() == start + pageSize
				&& !loading) {
			start = start + pageSize;
			loading = true;
			loadReport();
		}
		// Pull-to-refresh is enabled only when the first row is visible and aligned with the top.
		// Otherwise a downward swipe scrolls the list.
		boolean enable = false;
		if(firstVisibleItem == 0) {
			enable = isListAtTop();
		}
		((SwipeRefreshLayout)getCachedView(R.id.swipe_refresh_list)).setEnabled(enable);
	}

	public final void showConnectionError() {
		if (mailMenuItem != null) {
			mailMenuItem.setVisible(false);
		}
		if (getActivity() != null) {
			UiUtils.showToastRes(getActivity(), R.string.error_connection, false);
		}
	}

	@SuppressLint("SetTextI18n")
	public final void handleResponse(ReferralReportResponse reportResponse) {
		((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list)).setRefreshing(false);

		if (reportResponse == null) {
			return;
		}
		switch (reportResponse.getReturnCode()) {
			case 200:
				// A 200 response with at least one ticket fills the list; an empty ticket list
				// falls to the empty state below.
				if( !Objects.requireNonNull(Objects.requireNonNull(reportResponse.getResponse()).getTicket()).isEmpty()) {
					UiUtils.gone((TextView) getCachedView(R.id.tvNoResult));
					UiUtils.makeVisible((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list));
					if (mailMenuItem != null) {
						mailMenuItem.setVisible(true);
					}
					Objects.requireNonNull(adapter).addAll(
							Objects.requireNonNull(Objects.requireNonNull(reportResponse.getResponse()).getTicket()));
					// setAdapter runs only for a first page or a refresh. Appended pages just
					// notify the adapter, which keeps the scroll position.
					if (!loading) {
						((ListView) getCachedView(R.id.lvAllReport)).setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					loading = false;

					ReferralTotal total = Objects.requireNonNull(reportResponse.getResponse()).getTotal();
					if (total != null && !loading) {

						((TextView) getCachedView(R.id.tvTotalNumber)).setText(String.valueOf(total.getSize()));
						((TextView) getCachedView(R.id.tvTotalSubtotal)).setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(Objects.requireNonNull(Objects.requireNonNull(referralRequest).getCurrency()), total.getSubTotalAfterPromotion()));
						((TextView) getCachedView(R.id.tvTotalReferralEarning)).setText(CurrencyHelper.INSTANCE.formatCurrencyWithoutSymbol(Objects.requireNonNull(Objects.requireNonNull(referralRequest).getCurrency()), total.getReferralEarning()));

						// The currency symbol is appended to both column titles. For example, with
						// a "$" symbol the subtotal title gets " ($)" added.
						String symbol = CurrencyHelper.INSTANCE.parseCurrency(Objects.requireNonNull(referralRequest).getCurrency()).getSymbol();
						String text = String.format(" (%s)", symbol);

						((TextView) getCachedView(R.id.ttSubtotal)).setText(getString(R.string.subtotal) + text);
						((TextView) getCachedView(R.id.ttReferralEarning)).setText(getString(R.string.referral_earnings) + text);
					}
				}
				else {
					// An empty later page leaves the rows already shown in place.
					if(!loading) {
						showEmptyState();
					}
				}
				break;
			// A 405 code is treated the same as no data.
			case 405:
				showEmptyState();
				break;
			// Any other return code pauses the presenter and hides mailing, since there is no
			// report to send.
			default:
				pausePresenter();
				if (mailMenuItem != null) {
					mailMenuItem.setVisible(false);
				}
				break;
		}
	}

	/**
	 * Writes the current offset and page size into the shared request object before each call, so
	 * the presenter always receives the page being asked for.
	 */
	public final void loadReport() {
		if( referralRequest != null) {
			referralRequest.setStart(start);
			referralRequest.setNumber(pageSize);
			Objects.requireNonNull(getPresenter()).callAPIGetReferralReport(referralRequest);
		}
	}

	public final boolean isListAtTop() {
		// An empty list counts as being at the top.
		if( ((ListView) getCachedView(R.id.lvAllReport)).getChildCount() == 0 ) return true;
		return ((ListView) getCachedView(R.id.lvAllReport)).getChildAt(0).getTop() == 0;
	}

	/**
	 * Does nothing while a next page is loading, so a result for a later page never replaces rows
	 * already shown.
	 */
	public final void showEmptyState() {
		if(!loading) {
			UiUtils.makeVisible((TextView) getCachedView(R.id.tvNoResult));
			UiUtils.gone((SwipeRefreshLayout) getCachedView(R.id.swipe_refresh_list));
			if (mailMenuItem != null) {
				mailMenuItem.setVisible(false);
			}
		}
	}

	@SuppressLint("InflateParams")
	public final void showSendMailDialog() {
		// With no activity the builder and dialog stay null. The click listeners are still
		// attached, but nothing is shown.
		AlertDialog.Builder builder = null;
		if(getActivity() != null) {
			builder = UiUtils.getBuilder(getActivity());
		}
		View sendMailView = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
		EditText edtEmail = sendMailView.findViewById(R.id.edtMail);
		final Button sendButton = sendMailView.findViewById(R.id.btnSend);
		Button cancelButton = sendMailView.findViewById(R.id.btnCancel);
		ImageView imvClean = sendMailView.findViewById(R.id.imvClean);
		if(builder != null) {
			builder.setView(sendMailView);
		}
		final AlertDialog dialog = builder != null ? builder.create() : null;
		if(dialog != null) {
			// Only the Cancel button or a send closes the dialog.
			dialog.setCanceledOnTouchOutside(false);
		}
		UiUtils.addOnClick(sendButton, new SendMailClick(edtEmail, dialog));
		UiUtils.addOnClick(cancelButton, new DismissDialogClick(dialog));
		UiUtils.addOnClick(imvClean, new ClearEmailClick(edtEmail, sendButton));
		UiUtils.addTextChangeListener(edtEmail, new EmailChangedListener(sendButton));

		if(dialog != null) {
			dialog.show();
		}
	}

	public final void showSendMailError() {
		if (getActivity() != null) {
			UiUtils.showToastRes(getActivity(), R.string.send_report_error, false);
		}
	}

	public final void showSendMailSuccess(String email) {
		if (getActivity() != null) {
			UiUtils.showPinnedToastText(getActivity(), getString(R.string.send_report_ok, email), false);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.referral_report_detail_frag;
	}

	/**
	 * Maps view ids to views found in the current view hierarchy; it is filled by getCachedView.
	 */
	public HashMap viewCache21;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cache is cleared with the view, so a recreated view never returns views from the old
		// hierarchy.
		clearViewCache();
	}

	@Override
	public void clearViewCache() {
		if (viewCache21 != null) {
			viewCache21.clear();
		}
	}

	/**
	 * Looks up the id once per view hierarchy and caches the result. It returns null while the
	 * fragment has no view. A missing id is searched again on each call, because a stored null
	 * reads as a miss.
	 */
	public View getCachedView(int i) {
		if (viewCache21 == null) {
			viewCache21 = new HashMap();
		}
		View view = (View) viewCache21.get(i);
		if (view == null) {
			View view1 = getView();
			if (view1 == null) {
				return null;
			}
			view = view1.findViewById(i);
			viewCache21.put(i, view);
		}
		return view;
	}

	/**
	 * Kotlin Function1 adapter for the text-change hook: the bridge invoke casts the argument and
	 * returns Unit.
	 */
	private final class EmailChangedListener extends Lambda implements Function1 {
		final Button $sendButton;

		@Override
		public Object invoke(Object o) {
			invoke((String) o);
			return Unit.INSTANCE;
		}

		EmailChangedListener(Button $sendButton) {
			super(1);
			this.$sendButton = $sendButton;
		}

		public final void invoke(@NotNull String it) {
			// Send stays disabled until the text passes EmailValidator.
			$sendButton.setEnabled(EmailValidator.INSTANCE.isValid(it));
		}
	}

	private final class ClearEmailClick extends Lambda implements Function1 {

		final EditText $edtEmail;
		final Button $sendButton;

		@Override
		public Object invoke(Object o) {
			invoke((View) o);
			return Unit.INSTANCE;
		}

		ClearEmailClick(EditText $edtEmail, Button $sendButton) {
			super(1);
			this.$edtEmail = $edtEmail;
			this.$sendButton = $sendButton;
		}

		/**
		 * Disables Send as well, because the cleared field can no longer hold a valid address.
		 */
		public final void invoke(View it) {
			$edtEmail.getText().clear();
			$sendButton.setEnabled(false);
		}
	}

	private final class DismissDialogClick extends Lambda implements Function1 {

		final AlertDialog $dialog;

		@Override
		public Object invoke(Object o) {
			invoke((View) o);
			return Unit.INSTANCE;
		}

		DismissDialogClick(AlertDialog $dialog) {
			super(1);
			this.$dialog = $dialog;
		}

		public final void invoke(View it) {
			if ($dialog != null) {
				$dialog.dismiss();
			}
		}
	}

	private final class SendMailClick extends Lambda implements Function1 {

		final EditText $edtEmail;
		final AlertDialog $dialog;

		@Override
		public Object invoke(Object o) {
			invoke((View) o);
			return Unit.INSTANCE;
		}

		public SendMailClick(EditText $edtEmail, AlertDialog $dialog) {
			super(1);
			this.$edtEmail = $edtEmail;
			this.$dialog = $dialog;
		}

		public final void invoke(View it) {
			String email = $edtEmail.getText().toString();
			// Strip leading and trailing characters up to and including the space character
			int startIndex = 0;
			int endIndex = email.length() - 1;
			boolean startFound = false;
			while (startIndex <= endIndex) {
				int index = startFound ? endIndex : startIndex;
				boolean match = email.charAt(index) <= ' ';
				if (!startFound) {
					if (!match) {
						startFound = true;
					} else {
						startIndex++;
					}
				} else {
					if (!match) {
						break;
					}
					endIndex--;
				}
			}

			String trimmedEmail = email.subSequence(startIndex, endIndex + 1).toString();
			// The request carries the current currency and page fields along with the address.
			Objects.requireNonNull(getPresenter()).sendMailReferralReport(trimmedEmail, Objects.requireNonNull(referralRequest));
			if ($dialog != null) {
				$dialog.dismiss();
			}

		}
	}
}
