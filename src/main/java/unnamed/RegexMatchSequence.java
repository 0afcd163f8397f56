/*
 * A single regex match over an input, backed by the Matcher that found it. getMatchResult and the
 * group collection read that matcher. next searches again from the point where this match ended,
 * using a new matcher built from the same pattern.
 */
package unnamed;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import kotlin.jvm.internal.Intrinsics;

public final class RegexMatchSequence implements RegexMatch {
    public final CharSequence input;
    public final Matcher matcher;

    public RegexMatchSequence(Matcher matcher, CharSequence input) {
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        Intrinsics.checkNotNullParameter(input, "input");
        this.matcher = matcher;
        this.input = input;
        new MatchGroupCollection(this);
    }

    public static final MatchResult unwrapMatchResult(RegexMatchSequence sequence) {
        return sequence.getMatchResult();
    }

    public final MatchResult getMatchResult() {
        return this.matcher;
    }

    @Override
    public RegexMatch next() {
        int i;
        int end = getMatchResult().end();
        // An empty match advances by one so the search cannot stall.
        if (getMatchResult().end() == getMatchResult().start()) {
            i = 1;
        } else {
            i = 0;
        }
        // For example, with a 5-character input, a match over 1..3 resumes at 3. An empty match at
        // 5 would resume at 6, which is past the input, so null is returned.
        int nextStart = end + i;
        if (nextStart > this.input.length()) {
            return null;
        }
        // Searching with a new matcher leaves this match's own matcher untouched, so its range and
        // groups stay readable.
        Matcher nextMatcher = this.matcher.pattern().matcher(this.input);
        Intrinsics.checkNotNullExpressionValue(nextMatcher, "matcher.pattern().matcher(input)");
        return RegexSupport.findNext(nextMatcher, nextStart, this.input);
    }

    @Override
    public IndexRange getRange() {
        return RegexSupport.rangeOf(getMatchResult());
    }
}
