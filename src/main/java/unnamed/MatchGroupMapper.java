/*
 * Maps a group index to that group of the owning MatchGroupCollection during iteration. The
 * untyped invoke unboxes its Number argument and passes it to the int version.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

import kotlin.text.MatchGroup;
import kotlin.jvm.functions.Function1;

public final class MatchGroupMapper extends Lambda implements Function1 {
    public final MatchGroupCollection collection;

    @Override
    public Object invoke(Object obj) {
        return invoke(((Number) obj).intValue());
    }

    public MatchGroupMapper(MatchGroupCollection collection) {
        super(1);
        this.collection = collection;
    }

    public final MatchGroup invoke(int i) {
        return this.collection.getGroup(i);
    }
}
