package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import androidx.lifecycle.ViewModel;

public class ViewModelStore {

    public final HashMap<String, ViewModel> store;

    public ViewModelStore() {
        this.store = new HashMap<>();
    }

    /**
     * Replacing a key calls onCleared on the previous model. Putting the same instance again calls
     * it on the model that stays stored.
     */
    public final void put(String key, ViewModel viewModel) {
        ViewModel oldViewModel = this.store.put(key, viewModel);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }

    }

    public final ViewModel getViewModel(String key) {
        return this.store.get(key);
    }

    public Set<String> keys() {
        // Returns a snapshot, so later puts or clears do not change it.
        return new HashSet<>(this.store.keySet());
    }

    public final void clearAll() {
        Iterator<ViewModel> iterator = this.store.values().iterator();

        // Models are cleared while still stored, and then the map is emptied.
        while(iterator.hasNext()) {
            ViewModel viewModel = iterator.next();
            viewModel.clear();
        }

        this.store.clear();
    }
}
