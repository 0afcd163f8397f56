package unnamed;

/** The driver was removed from the taxi-rank queue; isShowToast is set when the app is in front. */
public final class KickOutEvent {

    public boolean isShowToast;

    public final boolean isShowToast() {
        return this.isShowToast;
    }

    public final void setShowToast(boolean showToast) {
        this.isShowToast = showToast;
    }
}
