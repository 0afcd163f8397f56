package unnamed

/** The menu service's answer for one menu (GET {MENU}/menu/{id}). */
class MenuResponse : BaseResponse() {
    var data: MenuDetail? = null
}
