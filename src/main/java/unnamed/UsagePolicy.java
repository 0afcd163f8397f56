/*
 * Holds three strings, contentFrom, termOfUse and policy, none of which may be null; the main
 * constructor and each setter check their argument. The mask constructor fills the chosen
 * arguments with empty strings before delegating. The no-argument constructor uses it to make an
 * instance with all three empty.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UsagePolicy implements Serializable {

    public String contentFrom;

    public String policy;

    public String termOfUse;

    public final String getContentFrom() {
        return this.contentFrom;
    }

    public final String getPolicy() {
        return this.policy;
    }

    public final String getTermOfUse() {
        return this.termOfUse;
    }

    public final void setContentFrom(String contentFrom) {
        Intrinsics.checkNotNullParameter(contentFrom, "<set-?>");
        this.contentFrom = contentFrom;
    }

    public final void setPolicy(String policy) {
        Intrinsics.checkNotNullParameter(policy, "<set-?>");
        this.policy = policy;
    }

    public final void setTermOfUse(String termOfUse) {
        Intrinsics.checkNotNullParameter(termOfUse, "<set-?>");
        this.termOfUse = termOfUse;
    }

    public UsagePolicy(String contentFrom, String termOfUse, String policy) {
        Intrinsics.checkNotNullParameter(contentFrom, "contentFrom");
        Intrinsics.checkNotNullParameter(termOfUse, "termOfUse");
        Intrinsics.checkNotNullParameter(policy, "policy");
        this.contentFrom = contentFrom;
        this.termOfUse = termOfUse;
        this.policy = policy;
    }

    // Each set bit of mask replaces the matching argument with an empty string.
    public UsagePolicy(String contentFrom, String termOfUse, String policy, int mask, DefaultConstructorMarker marker) {
        // Bit 1 maps to contentFrom, 2 to termOfUse and 4 to policy, so mask 5 empties contentFrom
        // and policy and keeps termOfUse. An argument whose bit is clear still goes through the
        // null check.
        this((mask & 1) != 0 ? "" : contentFrom, (mask & 2) != 0 ? "" : termOfUse, (mask & 4) != 0 ? "" : policy);
    }

    public UsagePolicy() {
        // Mask 7 sets all three bits, so the null arguments are never used.
        this(null, null, null, 7, null);
    }
}
