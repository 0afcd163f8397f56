package unnamed

/**
 * Stores an uncaught exception as a "crash" report before handing it to the handler that was
 * installed before, so the process still ends as it would have. The report is sent on the next
 * start, when ReportManager.init runs checkAndSendLog again.
 */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            ReportManager.report("crash", throwable)
        } catch (ignored: Throwable) {
        }
        previous?.uncaughtException(thread, throwable)
    }
}
