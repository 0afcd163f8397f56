/*
 * Describes each supported card brand by a number pattern, a drawable, an inclusive length range
 * and a security-code length, and offers brand detection and full validation.
 * Companion.findByNumber detects the brand by trying the patterns in declaration order and falls
 * back to UNKNOWN. validate checks that a number fits its brand's length range and pattern, then
 * hands it to LuhnValidator for the checksum. getSpaceIndices gives the positions where a
 * formatted number is split into groups.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.text.TextUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CardType {
    /**
     * Declaration order matters to findByNumber: a 16-digit number starting 6500 matches DISCOVER
     * before VERVE is ever tried. VISA's pattern already accepts three digits such as 411, so
     * short prefixes are classified too.
     */
    VISA("^4[0-9]{2,12}(?:[0-9]{3})?$", R.drawable.ic_visa_in_app, 16, 16, 3),
    MASTERCARD("^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{1,14}$", R.drawable.ic_master_in_app, 16, 16, 3),
    DISCOVER("^6(?:011|5[0-9]{2})[0-9]{3,12}$", R.drawable.ic_discover_in_app, 16, 16, 3),
    AMEX("^3[47][0-9]{1,13}$", R.drawable.ic_amex_in_app, 15, 15, 4),
    DINERS_CLUB("^3(?:0[0-5]|[68][0-9])[0-9]{3,11}$", R.drawable.ic_diner_club_in_app, 14, 14, 3),
    JCB("^(?:2131|1800|35[0-9]{3})[0-9]{4,11}$", R.drawable.ic_jcb_in_app, 16, 16, 3),
    UNION_PAY("^((62)|(88))[0-9]{14,17}$", R.drawable.ic_union_in_app, 16, 19, 3),
    VERVE("^((506(0|1))|(507(8|9))|(6500))[0-9]{12,15}$", R.drawable.ic_verve, 16, 19, 3),
    /**
     * UNKNOWN.validate is always false, because its empty pattern matches no non-empty number and
     * an empty number is rejected before the pattern runs.
     */
    UNKNOWN("", 0, 19, 19, 3);

    public static final CardTypeLookup Companion = new CardTypeLookup(null);
    /**
     * A 15-digit AMEX number is split after digits 4 and 10, giving groups of 4, 6 and 5. Every
     * other brand groups by four.
     */
    public static final int[] AMEX_SPACE_INDICES = {4, 10};
    public static final int[] DEFAULT_SPACE_INDICES = {4, 8, 12, 16};
    public final int frontResource;

    public final int maxCardLength;

    public final String regex;

    public final int securityCodeLength;

    public final int minCardLength;

    CardType(String regex, int frontResource, int minCardLength, int maxCardLength, int securityCodeLength) {
        this.regex = regex;
        this.frontResource = frontResource;
        this.minCardLength = minCardLength;
        this.maxCardLength = maxCardLength;
        this.securityCodeLength = securityCodeLength;
    }

    public final int getFrontResource() {
        return this.frontResource;
    }

    public final int getMaxCardLength() {
        return this.maxCardLength;
    }

    public final String getRegex() {
        return this.regex;
    }

    public final int getSecurityCodeLength() {
        return this.securityCodeLength;
    }

    public final int getSecurityCodeResource() {
        CardType amex = CardType.AMEX;
        return 0;
    }

    public final int[] getSpaceIndices() {
        return this == CardType.AMEX ? AMEX_SPACE_INDICES : DEFAULT_SPACE_INDICES;
    }

    public final boolean isLegalCardLength(String cardNumber) {
        Intrinsics.checkNotNullParameter(cardNumber, "cardNumber");
        int length = cardNumber.length();
        int min = this.minCardLength;
        int max = this.maxCardLength;
        // Both ends are inclusive, so for UNION_PAY the lengths 16 through 19 all pass.
        return min <= length && max >= length;
    }

    public final boolean validate(String cardNumber) {
        Intrinsics.checkNotNullParameter(cardNumber, "cardNumber");
        if (TextUtils.isEmpty(cardNumber)) {
            return false;
        } else if (cardNumber.length() >= this.minCardLength && cardNumber.length() <= this.maxCardLength) {
            if (!new kotlin.text.Regex(this.regex).matches(cardNumber)) {
                return false;
            }
            return LuhnValidator.INSTANCE.validate(cardNumber);
        } else {
            return false;
        }
    }

    public static final class CardTypeLookup {

        public CardTypeLookup() {
        }

        public final CardType findByNumber(String cardNumber) {
            Intrinsics.checkNotNullParameter(cardNumber, "cardNumber");
            // values() includes UNKNOWN, and its empty pattern is tried last.
            for (CardType next : CardType.values()) {
                if (new kotlin.text.Regex(next.getRegex()).matches(cardNumber)) {
                    return next;
                }
            }
            return CardType.UNKNOWN;
        }

        public CardTypeLookup(DefaultConstructorMarker marker) {
            this();
        }
    }
}
