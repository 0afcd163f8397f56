package unnamed

/**
 * An action on the open book: 1 none, 2 canceled by the customer, 3 canceled for overtime,
 * 4 leave for the main screen; any other code reloads the book.
 */
class BookActionEvent(val action: Int)
