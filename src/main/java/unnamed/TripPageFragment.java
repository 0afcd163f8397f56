package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.applecabs.driver.R;
import com.ralvalix.driver.ui.note.NoteActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * One page of TripDetailFragment's pager: the trip's stops as TripPickupAdapter rows. Arguments:
 * "position" (0 = pickups in pickup order, 1 = drop-offs in drop-off order), "tripId" and
 * "showCall" (whether rows offer the call button).
 */
public final class TripPageFragment extends AppFragment<ScheduleDetailViewModel> {

    @Override
    public int getLayoutResId() {
        return R.layout.trip_page_frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        int position = args.getInt("position");
        String tripId = args.getString("tripId");
        ScheduleDetailViewModel viewModel = getPresenter();
        if (viewModel == null || tripId == null) {
            return;
        }
        // Sorted on a copy, as TripDetailFragment.showRoute does, so the view model's list keeps
        // its order.
        List<Book> stops = new ArrayList<>(viewModel.getStops(tripId));
        if (position == 0) {
            Collections.sort(stops, new PickupOrderComparator<Book>());
        } else {
            Collections.sort(stops, new DropOffOrderComparator<Book>());
        }
        RecyclerView rvStops = view.findViewById(R.id.rvStops);
        rvStops.setLayoutManager(new LinearLayoutManager(getContext()));
        rvStops.setAdapter(new TripPickupAdapter(args.getBoolean("showCall"), stops, position, viewModel,
                note -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        startActivity(NoteActivity.Companion.newIntent(activity,
                                new BookingInstructions(note, null, null)));
                    }
                    return Unit.INSTANCE;
                },
                (phone, voipAccount, name) -> {
                    // Without a VoIP account showCallOption dials the phone directly.
                    showCallOption(voipAccount, phone, name, viewModel.getCallOptionTitle(), tripId);
                    return Unit.INSTANCE;
                }));
    }
}
