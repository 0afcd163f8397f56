/*
 * Response model for ride settings, with getters and setters. Every field is a public, nullable
 * wrapper, so values missing from the response stay null. Callers must null-check before unboxing,
 * for example with Boolean.TRUE.equals.
 */
package unnamed;

public final class RideOptions extends BaseResponse {

    /**
     * Nested settings object; null when absent.
     */
    public Arrive arrive;
    public Boolean carHailing;
    public Boolean format24Hour;
    /**
     * Stored as an Integer rather than a Boolean, so it carries a number, not just on or off.
     */
    public Integer googleAddress;
    public Boolean hardwareMeter;
    public Boolean licensePlate;
    /**
     * Also an Integer count or mode, not a flag.
     */
    public Integer multipleOptions;
    public Boolean showEnterCard;
    public Boolean standInQueue;


    /**
     * Getters return the field as is, with no default filled in for null.
     */
    public final Arrive getArrive() {
        return arrive;
    }

    public final Boolean getCarHailing() {
        return carHailing;
    }

    public final Boolean getFormat24Hour() {
        return format24Hour;
    }

    public final Integer getGoogleAddress() {
        return googleAddress;
    }

    public final Boolean getHardwareMeter() {
        return hardwareMeter;
    }

    public final Boolean getLicensePlate() {
        return licensePlate;
    }

    public final Integer getMultipleOptions() {
        return multipleOptions;
    }

    public final Boolean getShowEnterCard() {
        return showEnterCard;
    }

    public final Boolean getStandInQueue() {
        return standInQueue;
    }

    /**
     * Setters assign without checks and accept null. The fields are public too, so they can also
     * be changed directly.
     */
    public final void setArrive(Arrive arrive) {
        this.arrive = arrive;
    }

    public final void setCarHailing(Boolean carHailing) {
        this.carHailing = carHailing;
    }

    public final void setFormat24Hour(Boolean format24Hour) {
        this.format24Hour = format24Hour;
    }

    public final void setGoogleAddress(Integer googleAddress) {
        this.googleAddress = googleAddress;
    }

    public final void setHardwareMeter(Boolean hardwareMeter) {
        this.hardwareMeter = hardwareMeter;
    }

    public final void setLicensePlate(Boolean licensePlate) {
        this.licensePlate = licensePlate;
    }

    public final void setMultipleOptions(Integer multipleOptions) {
        this.multipleOptions = multipleOptions;
    }

    public final void setShowEnterCard(Boolean showEnterCard) {
        this.showEnterCard = showEnterCard;
    }

    public final void setStandInQueue(Boolean standInQueue) {
        this.standInQueue = standInQueue;
    }

}
