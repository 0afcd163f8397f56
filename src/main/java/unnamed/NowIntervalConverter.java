/*
 * Joda-Time converter that ignores the object it is given: periods become zero, intervals become
 * an empty span at the current instant, and durations are zero milliseconds.
 */
package unnamed;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.ReadWritableInterval;
import org.joda.time.ReadWritablePeriod;
import org.joda.time.ReadablePeriod;
import org.joda.time.convert.AbstractConverter;
import org.joda.time.convert.DurationConverter;
import org.joda.time.convert.InstantConverter;
import org.joda.time.convert.IntervalConverter;
import org.joda.time.convert.PartialConverter;
import org.joda.time.convert.PeriodConverter;

public class NowIntervalConverter extends AbstractConverter implements InstantConverter, PartialConverter, DurationConverter, PeriodConverter, IntervalConverter {
   /**
    * Holds no state, so one shared instance serves every caller.
    */
   public static final NowIntervalConverter INSTANCE = new NowIntervalConverter();

   @Override
   public void setInto(ReadWritablePeriod period, Object object, Chronology chronology) {
      period.setPeriod((ReadablePeriod) null);
   }

   @Override
   public void setInto(ReadWritableInterval interval, Object object, Chronology chronology) {
      interval.setChronology(chronology);
      // The clock is read once and used for both ends, so start always equals end; two reads could
      // give a span of a few milliseconds.
      long now = DateTimeUtils.currentTimeMillis();
      interval.setInterval(now, now);
   }

   @Override
   public long getDurationMillis(Object object) {
      return 0L;
   }

   @Override
   public Class<?> getSupportedType() {
      return null;
   }
}
