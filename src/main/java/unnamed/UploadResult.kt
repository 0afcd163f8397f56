package unnamed

/** File ids the gateway gave the uploaded verification documents; null when that document was not uploaded. */
class UploadResult {
    var documentFileId: String? = null
    var addlDocumentFileId: String? = null
}
