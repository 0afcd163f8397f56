/*
 * Posts the currency and selected menu items as a parameter map, emits the fetched result, and
 * hides loading only when it is null.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

suspend fun BooksViewModel.menuDetailCoroutine(
    currencyISO: String,
    menuData: DeliveryTask.MenuData,
    collector: LiveDataScope<ItemListResponse?>
) {
    val params = HashMap<String, Any>()
    params["currency"] = currencyISO
    params["items"] = menuData.selectedItems
    val bd = UiUtils.networkBoundResource {
        repository.fetchCharges(params)
    }
    if (bd == null) {
        hideLoading()
    }
    collector.emit(bd)
}
