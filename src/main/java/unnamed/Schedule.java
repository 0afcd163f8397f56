/*
 * Serializable schedule for one day: a day-of-week number that starts at 0, and a list of time
 * slots. Each TimeSlot holds an hour and a minute, both starting at 0, plus a selection flag.
 * Slots compare equal by hour and minute alone, so the flag plays no part in equality or hashing.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class Schedule implements Serializable {

    public Integer dayOfWeek;

    /**
     * Null until set; the constructor only initializes the day.
     */
    public List<TimeSlot> times;

    public final Integer getDayOfWeek() {
        return this.dayOfWeek;
    }

    public final void setDayOfWeek(Integer num) {
        this.dayOfWeek = num;
    }

    public final List<TimeSlot> getTimes() {
        return this.times;
    }

    public final void setTimes(List<TimeSlot> list) {
        this.times = list;
    }

    public Schedule() {
        this.dayOfWeek = 0;
    }

    /**
     * Inner, non-static class, so each slot is created through a Schedule instance and keeps a
     * reference to it.
     */
    public final class TimeSlot implements Serializable {
        public Integer hour;

        public Integer minute;

        public boolean isSelect;

        public final Integer getHour() {
            return this.hour;
        }

        public final void setHour(Integer num) {
            this.hour = num;
        }

        public final Integer getMinute() {
            return this.minute;
        }

        public final void setMinute(Integer num) {
            this.minute = num;
        }

        public final boolean isSelect() {
            return this.isSelect;
        }

        public final void setSelect(boolean z) {
            this.isSelect = z;
        }

        public TimeSlot() {
            this.hour = 0;
            this.minute = 0;
            this.isSelect = false;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof TimeSlot) && Intrinsics.areEqual(this.hour, ((TimeSlot) obj).hour) && Intrinsics.areEqual(this.minute, ((TimeSlot) obj).minute);
        }

        @Override
        public int hashCode() {
            Integer num = this.hour;
            int i = 0;
            // The hash is hour * 31 + minute, with null counted as 0; for example, 9:30 gives 279
            // + 30 = 309. It uses the same two fields as equals, so equal slots hash alike.
            int intValue = (num != null ? num.intValue() : 0) * 31;
            Integer num2 = this.minute;
            if (num2 != null) {
                i = num2.intValue();
            }
            return intValue + i;
        }
    }
}
