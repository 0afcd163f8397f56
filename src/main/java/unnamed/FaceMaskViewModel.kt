/*
 * Uploads an image file as a PNG multipart part to the repository's face-mask check and posts the
 * outcome to verifyResult: 0 when a mask is found, -1 once attempts reach the limit, and -2 while
 * another attempt is still allowed. The limit is the current trip's skipVerifyTimes, or 2 when
 * there is none, and it is compared with retryCount, which adds up across calls. Callers post 1 or
 * 2 to maskState separately.
 */
package unnamed

import com.ralvalix.driver.ui.main.MainActivity
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class FaceMaskViewModel @Inject constructor(): AppViewModel() {

    val maskState = SingleLiveEvent<Int>()
    val verifyResult = SingleLiveEvent<Int>()

    private var retryCount = 0

    fun getSkipVerifyConfig() = repository.getCurrentTrip()
    fun isFaceMaskRequired() = repository.isBiometricEnabled()

    fun markFaceMaskVerified(){
        maskState.post(1)
    }

    fun markFaceMaskFailed(){
        maskState.post(2)
    }

    fun resetFaceMaskState(){
        repository.clearPrefs()
    }

    fun verifyFaceMask(file: File) {
        showLoading()
        // Counted before the request, so with a limit of 2 the first failure gives -2 and the
        // second gives -1.
        retryCount++

        val fileReqBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("file", file.name, fileReqBody)
        val maxRetry = getSkipVerifyConfig()?.skipVerifyTimes ?: 2
        UiUtils.launchRequest(scope = CoroutineScope(Dispatchers.IO),
            request = { repository.verifyFaceMask(part) },
            onSuccess = { res ->
                hideLoading()
                val state = when {
                    // A found mask clears the global requirement flag and the repository prefs
                    // before reporting 0.
                    res.mask -> {
                        MainActivity.isFaceMaskRequired = false
                        resetFaceMaskState()

                        0
                    }
                    retryCount >= maxRetry -> -1
                    else -> -2
                }
                verifyResult.post(state)
            }, onError = {
                hideLoading()
                val state = if (retryCount >= maxRetry){
                    -1
                } else {
                    -2
                }
                verifyResult.post(state)
            })
    }
}
