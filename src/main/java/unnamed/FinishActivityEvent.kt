package unnamed

/** Bus event asking the screen that receives it to close. */
class FinishActivityEvent
