/*
 * View model whose refreshScreen asks its repository to refresh the session.
 */
package unnamed;

import javax.inject.Inject;

public final class StartupPresenter extends AppViewModel {
    @Inject
    public StartupPresenter() {
    }

    public final void refreshScreen() {
        getRepository().refreshSession();
    }
}
