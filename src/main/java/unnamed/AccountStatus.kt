package unnamed

/** Answer of uploading a bank verification document: the stored file id on return code 200. */
class AccountStatus : BaseResponse() {
    var response: FileInfo? = null

    class FileInfo {
        var fileId: String? = null
    }
}
