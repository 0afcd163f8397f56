package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.mivitra.applecabs.driver.R
import com.mivitra.lib.ui.payment.CardEditText
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import javax.inject.Inject
import kotlinx.android.synthetic.main.add_card_frag.*
import org.json.JSONObject

/**
 * Fragment quản lý luồng thêm thẻ tín dụng mới và tích hợp đa dạng Payment Gateway (Stripe, eGHL, ...).
 */
class AddCardFragment @Inject constructor() : AppFragment<AddCardViewModel>(), FullTextListener, CardEditText.OnCardTypeChangedListener {

    private val layoutId = R.layout.add_card_frag

    // --- Cấu hình Gateway và Thanh toán ---
    @JvmField
    @Inject
    var paymentConfig: AddCardModel? = null
    private var gatewayInfo: GatewayConfig? = null
    private var gatewayConfig: PaymentMethod2? = null
    private var stripe: Stripe? = null
    private var clientSecret: String? = null // Khóa bảo mật dùng cho luồng Stripe
    private var pendingPayload: JSONObject? = null // Payload tạm lưu trữ trong lúc đợi xác thực SCA

    // --- Trạng thái giao diện (UI State) ---
    private var zipCodeShown = false
    private var saveMenuItem: MenuItem? = null

    // --- Trạng thái bắt buộc nhập liệu ---
    private var stateRequired = false  // Yêu cầu nhập Tiểu bang/Tỉnh
    private var nameRequired = false   // Yêu cầu nhập Tên trên thẻ
    private var emailRequired = false  // Yêu cầu nhập Email

    // --- Dữ liệu cơ bản ---
    private var defaultEmail: String? = ""
    private var zoneId: String? = ""
    private var lastEmail = ""

    private val requestCode = 102

    /**
     * Cập nhật loại thẻ cho ô CVV khi loại thẻ thay đổi.
     */
    override fun onCardTypeChanged(cardType: CardType) {
        edtCVV!!.setCardType(cardType)
    }

    /**
     * Xử lý kết quả trả về từ Activity bên ngoài (như 3DS Secure hoặc Stripe).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1. Xử lý Stripe SCA (Strong Customer Authentication)
        stripe?.let { stripe ->
            StripePayments.handleSetupResult(stripe, requestCode, data) { (status, message) ->
                presenter!!.loadingLiveData.value = false
                // The Stripe callback runs for every result while a Stripe instance exists. On
                // status 0, message carries the confirmed id, which is sent to the backend as
                // token.mId.
                if (status == 0) {
                    // Thành công: Tiếp tục gửi payload đến Backend
                    pendingPayload!!.put("sca", true)
                    pendingPayload!!.put("token", JSONObject().put("mId", message))
                    presenter!!.callAPIAddCard(true, pendingPayload!!)
                } else if (!message.isNullOrEmpty()) {
                    activity?.let { showToastText(it, message, true) }
                }
            }
        }

        // 2. Người dùng hủy khi dùng gateway Senangpay: trả kết quả hủy và đóng màn hình
        if (resultCode == Activity.RESULT_CANCELED && gatewayConfig?.gateway?.startsWith("Senangpay") == true) {
            activity!!.setResult(Activity.RESULT_CANCELED, Intent())
            activity!!.finish()
        }

        // 3. Xử lý xác nhận 3DS tiêu chuẩn
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            val url = data?.getSerializableExtra("new3rdUrl") as String
            submitPayment(url)
        }
    }

    override val layoutResId: Int get() = layoutId

    /**
     * Đặt kết quả hủy trước khi quay lại.
     */
    override fun allowsBackNavigation(): Boolean {
        // Every back navigation reports RESULT_CANCELED to the caller. A successful add overrides
        // this with RESULT_OK before finishing.
        activity!!.setResult(Activity.RESULT_CANCELED, Intent())
        return super.allowsBackNavigation()
    }

    /**
     * Quản lý các Menu Option (Nút Save ở thanh TopBar).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        updateSaveButton()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Lắng nghe sự kiện nhấn nút Save ở TopBar.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            // Clearing the secret makes every Save fetch a new one. submitPayment asks for it, and
            // the clientSecretResult observer calls submitPayment again once it arrives.
            clientSecret = null
            submitPayment(null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Khởi tạo UI Fragment sau khi View được tạo.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // 1. Lấy thông tin cấu hình Gateway và dữ liệu mặc định
        defaultEmail = presenter!!.getEmail()
        gatewayInfo = paymentConfig?.gateway
        // The injected gateway takes precedence over the presenter's card. zoneId stays empty
        // unless gatewayInfo exists.
        gatewayConfig = if (gatewayInfo != null) gatewayInfo!!.gateway else presenter!!.getCreditCard()
        if (gatewayInfo != null) {
            zoneId = gatewayInfo!!.zoneId
        }

        // 2. Thiết lập các cổng thanh toán bắt buộc nhập
        gatewayConfig?.let {
            zipCodeShown = it.isZipCodeShow
            nameRequired = it.requireName
            emailRequired = it.requireEmail

            // Với Senangpay và eGHL: gửi yêu cầu thêm thẻ ngay
            if ("Senangpay".equals(it.gateway, ignoreCase = true) || "eGHL".equals(it.gateway, ignoreCase = true)) {
                submitPayment(null)
            }
        }

        // Ẩn/hiện form Zip Code dựa theo cấu hình gateway
        if (zipCodeShown) clContainZipcode.makeVisible() else clContainZipcode.gone()

        // 3. Cấu hình các trường nhập liệu Card/Expiry/CVV
        initCardInput()

        // 4. Khởi tạo Bộ chọn Quốc gia và Form Fields (gắn listener kiểm tra hợp lệ khi nhập)
        setupCountryAdapter()
        setupFields(gatewayConfig)

        // 5. Đăng ký lắng nghe kết quả từ ViewModel Call API
        presenter!!.paymentResult.observe(this) { response -> handleApiResponse(response) }
        // This is the second half of the Stripe flow. An empty secret shows error_415 and does not
        // retry.
        presenter!!.clientSecretResult.observe(this) { result ->
            if (result.isNullOrEmpty()) {
                activity?.let { showToastRes(it, R.string.error_415, false) }
            } else {
                clientSecret = result
                submitPayment(null)
            }
        }
    }

    /**
     * Xử lý phản hồi từ Backend server khi lưu thẻ.
     */
    private fun handleApiResponse(result: CreditTokenResponse?) {
        // A response that arrives after the fragment is detached is dropped.
        val act = activity ?: return
        result?.let { response ->
            when (response.returnCode) {
                200 -> {
                    hideLoading()
                    val payload = response.response!!
                    if (payload.has("3ds_url")) {
                        // Mở màn hình hiển thị xác thực 3D Secure
                        val thirdPartyUrl = TopUpResponse.ThirdPartyUrl().apply {
                            url = payload["3ds_url"].asString
                            if (payload.has("type")) {
                                type = payload["type"].asString
                            }
                        }
                        startActivityForResult(
                            ThirdPartyActivity.createIntent(context!!, thirdPartyUrl),
                            requestCode
                        )
                    } else {
                        // Thành công: Trả về kết quả và đóng màn hình
                        presenter!!.saveEmail(lastEmail)
                        val card = Gson().fromJson(payload.toString(), CreditCard::class.java)
                        act.setResult(Activity.RESULT_OK, Intent().apply { putExtra("cardAdded", card) })
                        act.finish()
                    }
                }
                else -> {
                    // Xử lý các lỗi từ Server
                    val shouldFinish = response.returnCode == 466
                    // 470 forces the email field to appear, so the next Save is blocked until a
                    // valid email is entered.
                    if (response.returnCode == 470) {
                        emailRequired = true
                        updateEmailField()
                    }

                    val res = response.response
                    if (res != null && res.has("message")) {
                        val msg = res["message"].asString
                        if (msg.isNotEmpty()) {
                            // The plain message text is appended in parentheses. For example, the
                            // toast reads Card error (Do not honor).
                            val messageText = String.format(
                                "%s (%s)",
                                getString(ErrorCodes.messageFor(response.returnCode)),
                                msg
                            )
                            showToastText(act, messageText, false)
                        } else {
                            showToastRes(act, ErrorCodes.messageFor(response.returnCode), false)
                        }
                    } else {
                        showToastRes(act, ErrorCodes.messageFor(response.returnCode), false)
                    }

                    if (shouldFinish) act.finish()
                }
            }
        }
    }

    /**
     * Thay đổi màu chữ khi CVV không đúng format.
     */
    private fun validateCvvColor() {
        // Colour is only re-checked when focus leaves the field. While the user types, only the
        // Save state changes.
        if (!edtCVV.isValid) {
            edtCVV.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            edtCVV.setTextColor(ContextCompat.getColor(context!!, R.color.text))
        }
    }

    /**
     * Thay đổi màu chữ khi Card Number sai format.
     */
    private fun validateCardColor() {
        if (!edtCardNumber.isValid) {
            edtCardNumber.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            edtCardNumber.setTextColor(ContextCompat.getColor(context!!, R.color.text))
        }
    }

    /**
     * Cập nhật trạng thái Enable/Disable của nút Save dựa trên toàn bộ tính hợp lệ
     * của các form fields (Input changes listener)
     */
    private fun updateSaveButton() {
        // Reset text color nếu để trống
        edtCardNumber.let {
            // Cleared fields drop the red error colour. Otherwise the colour would stay red until
            // the next focus loss.
            if (it.text.isNullOrEmpty()) it.setTextColor(ContextCompat.getColor(context!!, R.color.text))
        }
        edtCVV.let {
            if (it.text.isNullOrEmpty()) it.setTextColor(ContextCompat.getColor(context!!, R.color.text))
        }
        edtExpDate.let {
            if (it.text.isNullOrEmpty()) it.setTextColor(ContextCompat.getColor(context!!, R.color.text))
        }

        // Đánh giá tính hợp lệ của từng section form
        val isStreetValid = !(edtAddress.text.isNullOrEmpty() && zipCodeShown)
        val isCityValid = !(edtCity.text.isNullOrEmpty() && zipCodeShown)
        val isStateValid = !(edtState.text.isNullOrEmpty() && zipCodeShown && stateRequired)
        val isCountryValid = !(autoCountry.text.isNullOrEmpty() && zipCodeShown)
        val isZipCodeValid = !(edtPostalCode.text.isNullOrEmpty() && zipCodeShown)

        // Đánh giá tính hợp lệ của Email (nếu bắt buộc)
        val isEmailValid = if (emailRequired) {
            !(edtEmail.text.isNullOrEmpty() || !EmailValidator.isValid(edtEmail.text.toString()))
        } else true

        // Kích hoạt Save nếu toàn bộ qua validation
        saveMenuItem?.let {
            val isNameValid = !edtCardHolder.text.isNullOrEmpty()
            val isCardValid = !edtCardNumber.text.isNullOrEmpty() && edtCardNumber.isValid
            val isExpValid = !edtExpDate.text.isNullOrEmpty() && edtExpDate.isValid
            val isCvvValid = !edtCVV.text.isNullOrEmpty() && edtCVV.isValid

            it.isEnabled = isNameValid && isCardValid && isExpValid && isCvvValid &&
                    isStreetValid && isCityValid && isStateValid && isCountryValid &&
                    isZipCodeValid && isEmailValid
        }
    }

    /**
     * Thay đổi màu chữ khi MonthYear input không hợp lệ.
     */
    private fun validateExpColor() {
        if (!edtExpDate.isValid) {
            edtExpDate.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            edtExpDate.setTextColor(ContextCompat.getColor(context!!, R.color.text))
        }
    }

    /**
     * Hỗ trợ nhảy focus keyboard tự động khi người dùng nhập xong một trường thẻ.
     */
    override fun focusNextField(index: Int) {
        // Index 0 means the card number is complete and 1 means the expiry is complete. Any other
        // index moves focus on from the CVV: to email if it is editable, else to the address if it
        // is shown, else focus stays.
        when (index) {
            0 -> edtExpDate!!.requestFocus()
            1 -> edtCVV!!.requestFocus()
            else -> {
                if (emailRequired && edtEmail.isEnabled) {
                    edtEmail.requestFocus()
                } else if (zipCodeShown) {
                    edtAddress!!.requestFocus()
                }
            }
        }
    }

    private fun setupCountryAdapter() {
        val adapter = android.widget.ArrayAdapter<String>(activity!!, android.R.layout.simple_dropdown_item_1line)
        adapter.addAll(CountryHelper.INSTANCE.getCountryNames())
        autoCountry!!.setAdapter(adapter)
        autoCountry!!.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) autoCountry!!.showDropDown() // Dropdown hiển thị luôn khi nhận focus
        }
    }

    /**
     * Thiết lập các Input Hint và gắn Real-time validator cho tất cả input.
     */
    private fun setupFields(paymentCard: PaymentMethod2?) {
        // Đặt Label cho các field
        tilCardHolder.hint = getString(R.string.card_holder) + " *"
        tilCardNumber.hint = getString(R.string.card_number) + " *"
        tilExpDate.hint = getString(R.string.exp_date) + " *"
        tilCVV.hint = getString(R.string.security_code) + " *"
        tilAddress.hint = getString(R.string.address) + " *"
        tilCity.hint = getString(R.string.city) + " *"
        tilPostalCode.hint = getString(R.string.postal_code) + " *"
        tilCountry.hint = getString(R.string.select_country) + " *"
        tilEmail.hint = getString(R.string.email) + " *"

        edtState.let {
            // Riêng jetpay gateway: bắt buộc nhập Tiểu bang/Tỉnh
            if (paymentCard != null && paymentCard.gateway.equals("jetpay", ignoreCase = true)) {
                it.hint = getString(R.string.state) + " *"
                // stateRequired is only set here, so setupFields must run before
                // updateSaveButton's state check means anything.
                stateRequired = true
            } else {
                it.hint = getString(R.string.state)
                stateRequired = false
            }
        }

        updateEmailField()

        // Gắn lắng nghe thay đổi nội dung cho mỗi field để cập nhật nút Save
        edtCardHolder.addTextChangeListener { updateSaveButton() }

        edtCardNumber.let {
            it.addTextChangeListener { updateSaveButton() }
            it.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateCardColor() }
        }

        edtExpDate.let {
            it.addTextChangeListener { updateSaveButton() }
            it.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateExpColor() }
        }

        edtCVV.let {
            it.addTextChangeListener { updateSaveButton() }
            it.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) validateCvvColor() }
        }

        edtAddress.let { it.addTextChangeListener { updateSaveButton() } }
        edtCity.let { it.addTextChangeListener { updateSaveButton() } }
        edtState.let { it.addTextChangeListener { updateSaveButton() } }
        edtPostalCode.let { it.addTextChangeListener { updateSaveButton() } }
        autoCountry.let { it.addTextChangeListener { updateSaveButton() } }
        edtEmail.let { it.addTextChangeListener { updateSaveButton() } }
    }

    /**
     * Cấu hình ô số thẻ theo gateway và gắn listener cho ô thời hạn, CVV.
     */
    private fun initCardInput() {
        val creditCard = presenter!!.getCreditCard()
        // This reads presenter.creditCard, not gatewayConfig, so the card field can be configured
        // for a different gateway than submitPayment uses. A card with a null gateway throws at
        // gateway!!.
        val gateway = if (creditCard != null) creditCard.gateway else "Stripe"
        edtCardNumber!!.let {
            it.configure(this, this, gateway!!)
        }
        edtExpDate!!.let { it.setFullTextListener(this) }
        edtCVV!!.let { it.setFullTextListener(this) }
    }

    /**
     * Thu gom dữ liệu Form và thực hiện tạo PaymentMethod hoặc Call API trực tiếp.
     */
    private fun submitPayment(data3ds: String?) {
        val act = activity ?: return
        // Without gateway config, the Stripe flow is used. A config with a null gateway throws
        // here.
        val gateway = if (gatewayConfig != null) gatewayConfig!!.gateway!! else "Stripe"

        // Thu thập dữ liệu form
        val cardHolder = edtCardHolder.text.toString()
        // The payload uses expDateYear, while the Stripe call further down uses expDate.
        val expDate = edtExpDate.getExpDateYear()
        val cvv = edtCVV.text.toString()
        val street = edtAddress.text.toString()
        val city = edtCity.text.toString()
        val state = edtState.text.toString()
        val zipCode = edtPostalCode.text.toString()
        val cardNumber = edtCardNumber.cardNumber
        val country = autoCountry.text.toString()
        lastEmail = edtEmail.text.toString()

        // Build Payload JSON
        val payload = JSONObject().apply {
            put("rv", "4.6.4700")
            put("cardNumber", cardNumber)
            put("expiredDate", expDate)
            put("cvv", cvv)
            put("cardHolder", cardHolder)
            put("data3ds", data3ds as Any?)
            if (emailRequired) put("email", lastEmail)
            if (nameRequired) put("name", cardHolder)
            if (zipCodeShown) {
                put("postalCode", zipCode)
                put("street", street)
                put("city", city)
                put("state", state)
                put("country", country)
            }
            // zoneId is only sent when a saved card exists. Otherwise it is left out.
            if (presenter!!.hasSavedCard()) {
                put("zoneId", zoneId)
            }
        }

        // Tích hợp Stripe SDK riêng biệt (hoặc thanh toán trực tiếp)
        if (gateway.equals("Stripe", ignoreCase = true)) {
            // A missing publishable key stops the Stripe flow before any network request.
            val key = if (gatewayInfo != null) gatewayInfo!!.getKey(false) else presenter!!.getCardNumber(false)
            if (key.isNullOrEmpty()) {
                showToastRes(act, R.string.error_415, false)
            } else {
                if (clientSecret.isNullOrEmpty()) {
                    // Yêu cầu clientSecret, kết quả trả về qua clientSecretResult
                    presenter!!.getClientSecret()
                } else {
                    val monthYear = edtExpDate.getExpDate()
                    // PaymentConfiguration is process-wide, so this key replaces any previously
                    // set key for the whole app.
                    PaymentConfiguration.init(act, key)
                    stripe = Stripe(act, PaymentConfiguration.getInstance(act).publishableKey)
                    // Kept for the SCA callback in onActivityResult. For Stripe, the payload
                    // reaches the backend only from there.
                    pendingPayload = payload
                    StripePayments.createPaymentMethod(
                        this@AddCardFragment,
                        stripe!!,
                        cardNumber,
                        cvv,
                        monthYear!!,
                        cardHolder,
                        zipCodeShown,
                        street,
                        zipCode,
                        city,
                        state,
                        country,
                        clientSecret!!
                    ) { error ->
                        showToastText(act, error, false)
                    }
                }
            }
        } else {
            // Call API Backend bình thường
            presenter!!.callAPIAddCard(true, payload)
        }
    }

    /**
     * Cập nhật ẩn/hiện trường Email và thiết lập dữ liệu mặc định.
     */
    private fun updateEmailField() {
        // When an email is already known, the field is filled and locked, so lastEmail always
        // equals defaultEmail in that case.
        if (emailRequired) {
            tilEmail.makeVisible()
            edtEmail.let {
                it.makeVisible()
                if (!defaultEmail.isNullOrEmpty()) {
                    it.setText(defaultEmail)
                    it.isEnabled = false // Khóa field khi đã có email sẵn
                }
            }
        } else {
            edtEmail.gone()
            tilEmail.gone()
        }
    }
}
