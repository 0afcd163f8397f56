/*
 * Maps selection keys to adapter positions and back for the RecyclerView selection library, using
 * the adapter's item ids as keys.
 */
package unnamed;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerPositionMapper extends ItemKeyProvider<Long> {
    public final RecyclerView recyclerView;

    public RecyclerPositionMapper(RecyclerView recyclerView) {
        // SCOPE_CACHED, since positions resolve only for attached views.
        super(ItemKeyProvider.SCOPE_CACHED);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getPosition(Long key) {
        // Resolves only rows whose views are attached; any other key gives -1.
        return this.findPositionForId(key.longValue());
    }

    @Override
    public Long getKey(int position) {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        // With no adapter attached, the key is null.
        return adapter != null ? Long.valueOf(adapter.getItemId(position)) : null;
    }

    public int findPositionForId(long id) {
        RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForItemId(id);
        // Layout position is used, which can differ from the adapter position while updates are
        // pending.
        return viewHolder != null ? viewHolder.getLayoutPosition() : -1;
    }
}
