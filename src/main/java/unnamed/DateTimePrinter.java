/*
 * Contract for printing a date-time, either from an instant with its chronology, display offset,
 * zone and locale, or from a ReadablePartial with a locale. Each form can write to a Writer, whose
 * methods may throw IOException, or append to a StringBuffer, whose methods declare no checked
 * exception.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadablePartial;

public interface DateTimePrinter {
    
    int estimatePrintedLength();
    
    void printTo(final Writer out, final long instant,
                                                final Chronology chrono,
                                                final int displayOffset,
                                                final DateTimeZone displayZone,
                                                final Locale locale) throws IOException;
    
    void printPartial(final Writer buf, final ReadablePartial partial, Locale locale) throws IOException;
    
    void appendTo(final StringBuffer appendable, final long instant,
                                                final Chronology chrono,
                                                final int displayOffset,
                                                final DateTimeZone displayZone,
                                                final Locale locale);
    
    void appendPartial(final StringBuffer buf, final ReadablePartial partial, Locale locale);
    
}
