/*
 * Read-only view of the capture groups of the current match in a RegexMatchSequence, where index 0
 * is the whole match. The size is the group count plus one, so it is never empty. Iteration maps
 * the collection's indices through getGroup, so any group that took no part in the match appears
 * as a null entry.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchGroup;

public final class MatchGroupCollection extends ReadOnlyCollection<MatchGroup> implements Collection, ReadOnlyMarker {
    public final RegexMatchSequence sequence;

    @Override
    public int getSize() {
        return RegexMatchSequence.unwrapMatchResult(this.sequence).groupCount() + 1;
    }

    public MatchGroupCollection(RegexMatchSequence sequence) {
        this.sequence = sequence;
    }

    public boolean containsGroup(MatchGroup group) {
        return super.contains(group);
    }

    /**
     * A group that did not take part in the match reports a negative start in its range, so it
     * yields null. A matched group pairs its text with that range; for example, group 1 of "ab"
     * matched by (a)(b) gives "a" with range 0..0.
     */
    public MatchGroup getGroup(int i) {
        IndexRange range = RegexSupport.groupRange(RegexMatchSequence.unwrapMatchResult(this.sequence), i);
        if (range.getStart().intValue() < 0) {
            return null;
        }
        String group = RegexMatchSequence.unwrapMatchResult(this.sequence).group(i);
        Intrinsics.checkNotNullExpressionValue(group, "matchResult.group(index)");
        return new MatchGroup(group, range);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj == null ? true : obj instanceof MatchGroup) {
            return containsGroup((MatchGroup) obj);
        }
        return false;
    }

    @Override
    public Iterator<MatchGroup> iterator() {
        return SequenceUtils.map(CollectionUtils.asSequence(EmptyLists.getIndices(this)), new MatchGroupMapper(this)).iterator();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
