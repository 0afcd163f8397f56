/*
 * Keeps view models by string key and clears them through reflection. put calls onCleared on any
 * model it replaces, and clearAll calls clear on every stored model before emptying the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import androidx.lifecycle.ViewModel;

public class ViewModelStore {

    public final HashMap<String, ViewModel> store;

    public ViewModelStore() {
        this.store = new HashMap<>();
    }

    public final void put(String key, ViewModel viewModel) {
        ViewModel oldViewModel = this.store.put(key, viewModel);
        if (oldViewModel != null) {
            invokeViewModelMethod(oldViewModel, "onCleared");
        }

    }

    public final ViewModel getViewModel(String key) {
        return this.store.get(key);
    }

    public Set<String> keys() {
        // Returns a copy, so changes to the returned set do not touch the store.
        return new HashSet<>(this.store.keySet());
    }

    public final void clearAll() {
        Iterator<ViewModel> iterator = this.store.values().iterator();

        while(iterator.hasNext()) {
            ViewModel viewModel = iterator.next();
            // If one clear call throws, the loop stops and the map is not emptied.
            invokeViewModelMethod(viewModel, "clear");
        }

        this.store.clear();
    }

    private static void invokeViewModelMethod(ViewModel viewModel, String name) {
        try {
            // getDeclaredMethod finds only methods declared on ViewModel itself, and setAccessible
            // lets a non-public one be called.
            Method method = ViewModel.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(viewModel);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions thrown by the called method are rethrown unwrapped; any other
            // cause is wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
