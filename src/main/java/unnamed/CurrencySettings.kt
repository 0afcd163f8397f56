package unnamed

import java.io.Serializable

/**
 * The fleet's settings (FleetInfoDao.saveFleetInfo stores them in the FleetInfo row; the nested
 * settings as JSON text).
 */
class CurrencySettings : Serializable {
    var fleetId: String? = null
    var name: String? = null
    var phone: String? = null
    var unitDistance: String? = null
    var driverAppAlert: Double = 0.0
    var maskedPhoneNumber: String? = null
    var publicKey: String? = null
    var publicKeyQUp: String? = null
    var googleAddress: Int = 0
    var googleApiKey: String? = null
    var referralDomain: String? = null
    var website: String? = null
    var logo: String? = null
    var multipleOptions: Int = 0
    /** The fleet id, stored in FleetInfo's "accept" column (DatabaseSource.fleetId reads it). */
    val accept: String? get() = fleetId
    var arrive: Arrive? = null
    var forceOpen: Boolean = false
    var forceOpenValue: Int = 0
    var maximumBookAhead: Int = 0
    var referralActive: Boolean = false
    var cashExcessFlow: Boolean = false
    var contactLessChange: Boolean = false
    var allowCreateBookingEstimateGtBalance: Boolean = false
    var carHailing: Boolean = false
    var standInQueue: Boolean = false
    var hardwareMeter: Boolean = false
    var licensePlate: Boolean = false
    var editAvatar: Boolean = false
    var format24Hour: Boolean = false
    var showEnterCard: Boolean = false
    var driverSettlement: Boolean = false
    var enableTransactionFee: Boolean = false
    var driverDeposit: Boolean = false
    var switchMap: Boolean = false
    var showPromo: Boolean = false
    var documentMenu: Boolean = false
    var multiGateway: Boolean = false
    var stopDispatchCancelByDrv: Boolean = false
    var drvCallPaxBookConfirmReservation: Boolean = false
    var passenger: PassengerSetting? = null
    var about: AboutSetting? = null
    var SOS: SosDefault? = null
    var heatMap: HeatMapSetting? = null
    var noShow: NoShowSetting? = null
    var paymentLimitation: PaymentLimitation? = null
    var minimumByCurrencies: List<CreditWallet>? = null
    var warningByCurrencies: List<CreditWallet>? = null
    var maxTransferByCurrencies: List<CreditWallet>? = null
    var generalSetting: GeneralSetting? = null
    var faceMaskAuth: FaceMaskAuth? = null
    /** Stored apart (DatabaseSource.saveOperation / saveOperationState) when a login brings the settings. */
    var cashWallet: CashWalletSetting? = null
    var banking: BankingSetting? = null
    var voip: VoipSetting? = null
    var rounding: RoundingSetting? = null
    var localNotifications: ArrayList<LocalNotification>? = null
    var referral: ReferralSetting? = null
    var marketplace: MarketplaceSetting? = null
    var delivery: ServiceSetting? = null
    var transport: ServiceSetting? = null
    var intercity: ServiceSetting? = null
    var founderFund: Any? = null
    var playbackSetting: PlaybackSetting? = null
    var paymentClearanceHouses: List<PaymentMethod2>? = null
    var currencies: List<Currency>? = null
    var fleetCurrencies: List<Currency>? = null

    class AboutSetting : Serializable {
        var driver: DriverTerms? = null

        /** The driver's about page: built-in or customized content, links and contacts. */
        class DriverTerms : Serializable {
            var isDefaultContent: Boolean = true
            var contentFrom: String? = null
            var url: String? = null
            var htmlUrl: String? = null
            var email: String? = null
            var site: String? = null
            var enablePhone: Boolean = false
            var phone: ArrayList<String>? = null
            var termOfUse: String? = null
            var policy: String? = null
        }
    }

    /** Rounding of amounts in one currency. */
    class CurrencyPrecision : Serializable {
        var currencyISO: String? = null
        /** Decimal places amounts in this currency are rounded to. */
        var digits: Int = 2
        /** How they are rounded (see CurrencyHelper.roundWithMode). */
        var mode: String? = null
    }

    /** Face-mask selfie check: when it is required and how often. */
    class FaceMaskAuth : Serializable {
        var isTurnOnVerify: Boolean = false
        var isForce: Boolean = false
        var skipVerifyTimes: Int? = null
        var timeRangeToVerify: Int = 0
        var needToVerify: NeedToVerify? = null

        class NeedToVerify : Serializable {
            var startReservation: Boolean = false
        }
    }

    class GeneralSetting : Serializable {
        var workingTimeFrom: String? = null
        var workingTimeTo: String? = null
        var addBannerAds: Boolean = false
        var showTotalFareWithoutPromotionOnDriverApp: Boolean? = null
        var intercityTripTimeRange: Double? = null
        var intercityShowRequestTabOnDriverApp: Boolean? = null
        var intercityShowPreferredTabOnDriverApp: Boolean? = null
        /** Network settings of the VoIP core (QUpVoipImpl builds its VoipConfig from them). */
        var voip: VoipNetworkSetting? = null
    }

    class VoipNetworkSetting : Serializable {
        var enableIPv6: Boolean = false
        var enableStun: Boolean = false
        var enableTurn: Boolean = false
        var enableICE: Boolean = false
        var enableTLS: Boolean = false
        var stunServer: String? = null
        var turnUser: String? = null
        var turnPassword: String? = null
    }

    class PlaybackSetting : Serializable {
        var enable: Boolean = false
    }

    class HeatMapSetting : Serializable {
        var drv: Boolean = false
        var intervalHeatmap: Int? = null
    }

    class MarketplaceSetting : Serializable {
        var enable: Boolean = false
        var defaultScreen: String? = null
    }

    class PassengerSetting : Serializable {
        var drvRating: Int = 0
    }

    class PaymentLimitation : Serializable {
        var enable: Boolean = false
        var limitationByCurrencies: List<CreditWallet>? = null
    }

    class RoundingSetting : Serializable {
        var enable: Boolean = false
        var roundingByCurrencies: List<CurrencyPrecision>? = null
    }

    class ServiceSetting : Serializable {
        var enable: Boolean = false
    }

    class SosDefault : Serializable {
        var driver: Boolean = false
        var phoneDefault: String? = null
    }

    class VoipSetting : Serializable {
        var isActive: Boolean = false
        var drvCallCC: Boolean = false
        var forApp: Boolean = false
        var sipCC: String? = null
        var driver: VoipDriverSetting? = null

        class VoipDriverSetting : Serializable {
            var callCCMobile: Boolean = false
            var callCCVoip: Boolean = false
            var callPassengerMobile: Boolean = false
            var callPassengerVoip: Boolean = false
        }
    }
}
