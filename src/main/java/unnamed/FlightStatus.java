/*
 * Plain holder for a flight status on top of BaseResponse: an airline string, gate and terminal
 * strings in _orig and _dest variants, three time values as boxed Long, and a list of
 * FlightHistory entries. Every field starts null and no setter checks its argument, so readers
 * must handle null for any value. Each FlightHistory pairs an eventcode and long_desc with a
 * FlightTimes that holds one more Long time.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class FlightStatus extends BaseResponse {

    /**
     * Boxed Long rather than long, so a missing time stays null instead of becoming 0. Unboxing a
     * null value here throws.
     */
    public Long actualdeparturetime;

    public String airline;

    public Long estimatedarrivaltime;

    public Long filed_departuretime;

    public String gate_dest;

    public String gate_orig;

    /**
     * The getter returns this list itself and the setter stores the caller's list, so changes on
     * either side are shared.
     */
    public ArrayList<FlightHistory> histories;

    public String terminal_dest;

    public String terminal_orig;

    public final Long getActualdeparturetime() {
        return this.actualdeparturetime;
    }

    public final String getAirline() {
        return this.airline;
    }

    public final Long getEstimatedarrivaltime() {
        return this.estimatedarrivaltime;
    }

    public final Long getFiled_departuretime() {
        return this.filed_departuretime;
    }

    public final String getGate_dest() {
        return this.gate_dest;
    }

    public final String getGate_orig() {
        return this.gate_orig;
    }

    public final ArrayList<FlightHistory> getHistories() {
        return this.histories;
    }

    public final String getTerminal_dest() {
        return this.terminal_dest;
    }

    public final String getTerminal_orig() {
        return this.terminal_orig;
    }

    public final void setActualdeparturetime(Long actualdeparturetime) {
        this.actualdeparturetime = actualdeparturetime;
    }

    public final void setAirline(String airline) {
        this.airline = airline;
    }

    public final void setEstimatedarrivaltime(Long estimatedarrivaltime) {
        this.estimatedarrivaltime = estimatedarrivaltime;
    }

    public final void setFiled_departuretime(Long filed_departuretime) {
        this.filed_departuretime = filed_departuretime;
    }

    public final void setGate_dest(String gate_dest) {
        this.gate_dest = gate_dest;
    }

    public final void setGate_orig(String gate_orig) {
        this.gate_orig = gate_orig;
    }

    public final void setHistories(ArrayList<FlightHistory> histories) {
        this.histories = histories;
    }

    public final void setTerminal_dest(String terminal_dest) {
        this.terminal_dest = terminal_dest;
    }

    public final void setTerminal_orig(String terminal_orig) {
        this.terminal_orig = terminal_orig;
    }

    /**
     * Static nested and Serializable, so entries can be created and serialized without a
     * FlightStatus instance.
     */
    public static final class FlightHistory implements Serializable {

        public String eventcode;

        public FlightTimes flight;

        public String long_desc;

        public final String getEventcode() {
            return this.eventcode;
        }

        public final FlightTimes getFlight() {
            return this.flight;
        }

        public final String getLong_desc() {
            return this.long_desc;
        }

        public final void setEventcode(String eventcode) {
            this.eventcode = eventcode;
        }

        public final void setFlight(FlightTimes flight) {
            this.flight = flight;
        }

        public final void setLong_desc(String long_desc) {
            this.long_desc = long_desc;
        }
    }

    /**
     * Holds a single nullable time. A FlightHistory reaches it through getFlight, which can itself
     * return null.
     */
    public static final class FlightTimes implements Serializable {

        public Long filed_arrivaltime;

        public final Long getFiled_arrivaltime() {
            return this.filed_arrivaltime;
        }

        public final void setFiled_arrivaltime(Long filed_arrivaltime) {
            this.filed_arrivaltime = filed_arrivaltime;
        }
    }
}
