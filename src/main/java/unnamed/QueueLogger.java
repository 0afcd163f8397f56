/*
 * Each level method funnels through log into record. record builds a LogEvent stamped with the
 * current time, level, source, logger name, marker, message, arguments, throwable and calling
 * thread name, and adds it to the queue passed in at construction. Messages are stored unformatted
 * with their arguments, so whoever drains the queue decides how to render them.
 */
package unnamed;

import java.util.Queue;

/**
 * Logger that records every call as a LogEvent in a queue.
 */
public class QueueLogger implements Logger {

    public DeferredLogger source;
    public String name;
    public Queue<LogEvent> events;


    public QueueLogger(DeferredLogger source, Queue<LogEvent> events) {
        this.source = source;
        // The name is read once here and then copied into every event, so later calls to
        // getLoggerName are not reflected.
        this.name = source.getLoggerName();
        this.events = events;
    }

    public final void log(Level level, String str, Object[] objArr, Throwable th) {
        // Calls that arrive through log always record a null marker.
        record(level, null, str, objArr, th);
    }

    public final void record(Level level, Marker marker, String str, Object[] objArr, Throwable th) {
        LogEvent logData = new LogEvent();
        logData.setTimestamp(System.currentTimeMillis());
        // LEVEL
        logData.setLevel(level);

        logData.setSource(source);
        logData.setName(name);
        logData.setMarker(marker);

        // PAYLOAD / EXCEPTION
        logData.setMessage(str);
        logData.setArgs(objArr);
        logData.setThrowable(th);

        // The thread name is taken at call time, so it names the thread that logged, not the one
        // that later reads the queue.
        logData.setThreadName(Thread.currentThread().getName());
        events.add(logData);
    }

    @Override
    public void debug(String str) {
        log(Level.DEBUG, str, null, null);
    }

    @Override
    public void error(String str, Object... objArr) {
        log(Level.ERROR, str, objArr, null);
    }

    @Override
    public void info(String str) {
        log(Level.INFO, str, null, null);
    }

    @Override
    public void warn(String str, Object obj, Object obj2) {
        // Both arguments are packed in order into a new array; the single-argument info overload
        // packs one.
        log(Level.WARN, str, new Object[]{obj, obj2}, null);
    }

    @Override
    public void info(String str, Object obj) {
        log(Level.INFO, str, new Object[]{obj}, null);
    }

    @Override
    public void info(String str, Throwable th) {
        log(Level.INFO, str, null, th);
    }

}
