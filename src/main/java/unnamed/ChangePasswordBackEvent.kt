package unnamed

/** Posted on the bus when the change-password screen is left with back; isShow mirrors its "isShow" extra. */
class ChangePasswordBackEvent(val isShow: Boolean)
