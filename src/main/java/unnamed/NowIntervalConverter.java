package unnamed;

import org.joda.time.Chronology;

/**
 * This converter maps any input object to the current instant and ignores its content.
 */
public class NowIntervalConverter extends ga3 implements na3, ra3, ma3, sa3, oa3 {
   public static final NowIntervalConverter INSTANCE = new NowIntervalConverter();

   @Override
   public void e(WritablePeriod period, Object object, Chronology chronology) {
      period.setPeriod(null);
   }

   @Override
   public void k(WritableInterval interval, Object object, Chronology chronology) {
      interval.setChronology(chronology);
      // Start and end come from one reading, so the interval always has zero length.
      long now = m73.b();
      interval.setInterval(now, now);
   }

   @Override
   public long f(Object object) {
      // The result is 0 whatever object is given.
      return 0L;
   }

   @Override
   public Class<?> g() {
      return null;
   }
}
