/*
 * Routes each logging call to a target chosen at call time: the delegate once setDelegate has
 * supplied one, otherwise a lazily built QueueLogger over the shared event queue, or the no-op
 * logger if this instance was flagged as created after initialization. The choice is re-made on
 * every call, so messages switch to the delegate as soon as it is set without any flush step here.
 * Separately, a public log(LogRecord) method on the delegate is located by reflection once,
 * cached, and invoked on request. Equality and hashing depend on the name alone.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

/**
 * Logger delegate which will itself delegate to its child only once
 * the child initialization is complete. Events arriving at this logger
 * before its delegate is known are recorded and later passed on to the
 * child logger.
 * 
 */
public class DeferredLogger implements Logger {

    public final String name;
    /**
     * Volatile so a delegate set by one thread is seen by getLogger on other threads; null until
     * setDelegate runs.
     */
    public volatile Logger delegate;
    /**
     * Boxed so that null means the reflective lookup has not yet run; after the first
     * isLogMethodAvailable call it holds the cached answer.
     */
    public Boolean logMethodAvailable;
    public Method logMethod;
    public QueueLogger eventRecordingLogger;
    /**
     * Handed to the QueueLogger when it is first built; it is not read anywhere else in this
     * class.
     */
    public Queue<LogEvent> eventQueue;

    // true when the logger is created after the initialization phase
    public final boolean createdPostInitialization;

    public DeferredLogger(String name, Queue<LogEvent> eventQueue, boolean createdPostInitialization) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.createdPostInitialization = createdPostInitialization;
    }

    /**
     * Precedence is delegate, then recording logger, then no-op: a pre-initialization logger with
     * no delegate records, a post-initialization one with no delegate discards.
     */
    public Logger getLogger() {
        if (this.delegate != null) {
            return this.delegate;
        }

        if (!this.createdPostInitialization) {
            return this.getEventRecordingLogger();
        }

        return NopLogger.NOP_LOGGER;
    }

    /**
     * Built on first use and then reused, so every recording call for this logger goes through one
     * QueueLogger.
     */
    public final Logger getEventRecordingLogger() {
        if (this.eventRecordingLogger == null) {
            this.eventRecordingLogger = new QueueLogger(this, this.eventQueue);
        }
        return this.eventRecordingLogger;
    }

    public String getName() {
        return name;
    }

    /**
     * The delegate must be non-null on the first call, because its runtime class is what gets
     * searched; the result, and the Method found, are kept for later calls.
     */
    public boolean isLogMethodAvailable() {
        if (logMethodAvailable != null)
            return logMethodAvailable.booleanValue();
        else {
            try {
                logMethod = delegate.getClass().getMethod("log", LogRecord.class);
                logMethodAvailable = true;
            } catch (NoSuchMethodException ex) {
                logMethodAvailable = false;
            }
        }

        return logMethodAvailable;
    }

    @Override
    public void info(String msg) {
        getLogger().info(msg);
    }

    @Override
    public void debug(String msg) {
        getLogger().debug(msg);
    }

    @Override
    public void info(String msg, Throwable t) {
        getLogger().info(msg, t);
    }

    @Override
    public void error(String msg, Object... objects) {
        getLogger().error(msg, objects);
    }

    /**
     * Does nothing when the delegate has no public log(LogRecord); any reflection failure,
     * including an exception thrown inside that log method, is discarded.
     */
    public void invokeDelegateLog(LogRecord record) {

        if (isLogMethodAvailable()) {
            try {
                logMethod.invoke(delegate, record);
            } catch (IllegalAccessException ignored) {
            } catch (IllegalArgumentException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    public boolean isDelegateNOP() {
        return delegate instanceof NopLogger;
    }

    public boolean isDelegateNull() {
        return delegate == null;
    }

    public void setDelegate(Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * The class must match exactly, so a subclass instance never equals a DeferredLogger; two
     * loggers with the same name are equal whatever their delegates, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || DeferredLogger.class != o.getClass())
            return false;

        DeferredLogger that = (DeferredLogger) o;

        if (!name.equals(that.name)) {
            return false;
        }

        return true;
    }

    @Override
    public void warn(String msg, Object arg1, Object arg2) {
        getLogger().warn(msg, arg1, arg2);
    }

    @Override
    public void info(String msg, Object arg) {
        getLogger().info(msg, arg);
    }
}
