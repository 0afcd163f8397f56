package unnamed

/** A report period: start and end as "yyyy-MM-dd HH:mm:ss" text. */
data class DateRange(val start: String, val end: String)
