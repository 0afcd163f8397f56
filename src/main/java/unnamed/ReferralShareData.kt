package unnamed

import java.io.Serializable

/** The fleet's text for sharing a referral code on social media. */
class ReferralShareData : Serializable {
    var socialMedia: SocialMedia? = null

    class SocialMedia : Serializable {
        var sendReferralsCode: String? = null
        var sendReferralsCodeSubject: String? = null
    }
}
