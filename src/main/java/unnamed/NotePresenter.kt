package unnamed

import javax.inject.Inject

/** Presenter of the note screen (NoteFragment): the images of a note or a chat are loaded from the image server. */
class NotePresenter @Inject constructor() : AppViewModel() {

    /** The image server that relative image paths are appended to. */
    fun getImageBaseUrl(): String? = repository.serverName
}
