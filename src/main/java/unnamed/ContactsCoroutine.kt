package unnamed

suspend fun BooksViewModel.contactsCoroutine(collector: md<List<EmergencyContact>?>) {
    val c = UiUtils.networkBoundResource {
        repository.fetchMarket()
    }
    // Any non-200 return code is handled the same as a null result.
    if (c != null && c.returnCode == 200) {
        collector.a(c.response)
    } else {
        collector.a(null)
    }
}
