/*
 * Requests a settlement report built from the stored IntentModel and routes the response into one
 * of three LiveData by return code. onAttach loads once while isActive is true, clearing it first
 * so later attaches do not reload.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class SettlementReportViewModel @Inject constructor() : AppViewModel() {

    @JvmField
    var intentModel: IntentModel? = null

    val successLiveData = MutableLiveData<ApiResponse4>()
    val unauthorizedLiveData = MutableLiveData<Any>()
    val errorLiveData3 = MutableLiveData<Any>()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (isActive) {
            isActive = false
            loadSettlementReport(intentModel)
        }
    }

    fun loadSettlementReport(intentModel: IntentModel?) {
        if (intentModel == null)
            return

        showLoading()
        // start, number, currency and the user token must be non-null; a null one throws before
        // any request is sent.
        val builder = RequestBodies.INSTANCE.buildDriverCriteriaQuery(intentModel.start!!, repository.userToken!!, repository.languageCode, intentModel.number!!, intentModel.currency!!)

        viewModelScope.launchRequest({ repository.fetchTransactions(builder) }, { apiResponse: ApiResponse4 ->
            hideLoading()
            // 200 goes to success, 405 to unauthorized, and every other code to errorLiveData3;
            // errors from the request itself only call clearError.
            when (apiResponse.returnCode) {
                200 -> {
                    successLiveData.setValue(apiResponse)
                }
                405 -> {
                    unauthorizedLiveData.setValue(apiResponse)
                }
                else -> {
                    errorLiveData3.setValue(apiResponse)
                }
            }
        }, onError = { clearError() })
    }

    val isSettlementEnabled: Boolean
        get() = repository.isFlagSet

    fun updateIntentModel(intentModel: IntentModel) {
        this.intentModel = intentModel
    }
}
