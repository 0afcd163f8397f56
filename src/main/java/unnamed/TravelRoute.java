/*
 * Response holding a route's distance, its duration with a unit, a list of schedules and a list of
 * per-seat prices, each read and written through plain accessors.
 */
package unnamed;

import java.util.List;

public final class TravelRoute extends BaseResponse {
    /**
     * Distance and duration start at 0.0 rather than null, but because they are boxed, their
     * setters still accept null.
     */
    public Double distance = 0.0D;
    public Double duration = 0.0D;

    public String durationUnit;
    /**
     * Both lists stay null until set; no empty list is created.
     */
    public List<Schedule> schedules;
    public List<CreditWallet> pricePerSeat;


    public final Double getDistance() {
        return this.distance;
    }

    public final void setDistance(Double distance) {
        this.distance = distance;
    }

    public final Double getDuration() {
        return this.duration;
    }

    public final void setDuration(Double duration) {
        this.duration = duration;
    }

    public final String getDurationUnit() {
        return this.durationUnit;
    }

    public final void setDurationUnit(String durationUnit) {
        this.durationUnit = durationUnit;
    }

    public final List<Schedule> getSchedules() {
        return this.schedules;
    }

    public final void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public final List<CreditWallet> getPricePerSeat() {
        return this.pricePerSeat;
    }

    public final void setPricePerSeat(List<CreditWallet> pricePerSeat) {
        this.pricePerSeat = pricePerSeat;
    }
}
