package unnamed

import com.google.gson.Gson
import okhttp3.MultipartBody

// Suspend wrappers the delivery, package and face-mask screens call on DataRepository.

/** Menu service: the items output data (charges) for a set of selected items. */
suspend fun DataRepository.fetchCharges(params: HashMap<String, Any>): ItemListResponse =
    Gson().fromJson(remoteDataSource.getMenuDetail(params), ItemListResponse::class.java)

/** Menu service: one menu by id, priced in currencyISO. */
suspend fun DataRepository.fetchBookReviews(menuId: String, currencyISO: String): MenuResponse =
    Gson().fromJson(remoteDataSource.getMenu(menuId, currencyISO), MenuResponse::class.java)

/** Sends the selfie of the face-mask check. */
suspend fun DataRepository.verifyFaceMask(image: MultipartBody.Part): FaceMaskResponse =
    Gson().fromJson(remoteDataSource.verifyFaceMask(image), FaceMaskResponse::class.java)
