/*
 * Shows one of two face-mask fragments in the container: the mask-required one when masks are
 * needed, otherwise the fallback. The first choice comes from isFaceMaskRequired. After that, each
 * value of the view model's mask state replaces the fragment again.
 */
package com.ralvalix.driver.ui.facemask;

import android.os.Bundle;

import com.ralvalix.driver.AppActivity2;
import com.mivitra.applecabs.driver.R;

import unnamed.FaceMaskFragment;
import unnamed.FaceMaskRequiredFragment;
import unnamed.FaceMaskViewModel;
import unnamed.FragmentReplacer;

public final class FaceMaskActivity extends AppActivity2<FaceMaskViewModel> {

    @Override
    public Class<FaceMaskViewModel> getViewModelClass() {
        return FaceMaskViewModel.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_container;
    }

    public final void showMaskFragment() {
        FragmentReplacer.replaceFragment(this, new FaceMaskRequiredFragment(), R.id.flContainer);
    }

    public final void showFallbackFragment() {
        FragmentReplacer.replaceFragment(this, new FaceMaskFragment(), R.id.flContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getViewModel().getMaskState().observe(this, state -> {
            // Only a state of exactly 1 selects the required screen. Null and every other value
            // select the fallback.
            if (state == null || state != 1) showFallbackFragment();
            else showMaskFragment();
        });

        // This picks the fragment at creation. A mask-state value delivered later through the
        // observer can replace it.
        if (getViewModel().isFaceMaskRequired()) showMaskFragment();
        else showFallbackFragment();
    }
}
