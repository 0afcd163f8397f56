/*
 * Supplies Dagger with the Document that DocumentDetailActivity receives in its "Document" intent
 * extra.
 */
package unnamed

import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class DocumentModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideDocument(activity: DocumentDetailActivity): Document {
            return activity.intent.getSerializableExtra("Document") as Document
        }
    }

}
