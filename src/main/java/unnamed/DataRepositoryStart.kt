package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONObject

// Suspend forms of the sign-in screen's DataRepository members (kept in their own file so merges keep them).

suspend fun DataRepository.fetchUserInfo(params: JSONObject?): UserInfoResponse = suspendCoroutineUninterceptedOrReturn { fetchUserInfo(params, it) }
suspend fun DataRepository.fetchWallet(params: HashMap<String, Any>?): BaseResponse = suspendCoroutineUninterceptedOrReturn { fetchWallet(params, it) }
