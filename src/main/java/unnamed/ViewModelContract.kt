package unnamed

/**
 * What a view model offers its screen; Callbacks is the screen side.
 */
interface ViewModelContract {
    interface Callbacks
}
