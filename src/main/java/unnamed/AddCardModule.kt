package unnamed

import com.ralvalix.driver.ui.card.AddCardActivity
import dagger.Module
import dagger.Provides

@Module
abstract class AddCardModule {
    @Module
    companion object {
        /** The "AddCardIntent" extra AddCardActivity was opened with; null when it was opened without one. */
        @JvmStatic
        @Provides
        fun provideAddCardModel(activity: AddCardActivity): AddCardModel? =
            activity.intent.getSerializableExtra("AddCardIntent") as AddCardModel?
    }
}
