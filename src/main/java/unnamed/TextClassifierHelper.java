/*
 * Keeps an optional classifier for one TextView and picks which classifier to use each time it is
 * asked: the one set here, then the one from the view context's TextClassificationManager service,
 * then the no-op classifier.
 */
package unnamed;

import androidx.core.util.Preconditions;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

public final class TextClassifierHelper {

    public TextClassifier textClassifier;
    public TextView textView;

    public TextClassifierHelper(TextView textView) {
        Preconditions.checkNotNull(textView);
        this.textView = textView;
    }

    // Uses the set classifier, else the system one, else NO_OP
    public TextClassifier getTextClassifier() {
        TextClassifier classifier = this.textClassifier;
        if (classifier != null) {
            return classifier;
        }
        TextClassificationManager textClassificationManager = this.textView.getContext().getSystemService(TextClassificationManager.class);
        if (textClassificationManager != null) {
            return textClassificationManager.getTextClassifier();
        }
        return TextClassifier.NO_OP;
    }

    /**
     * Passing null clears the set classifier, so later lookups fall back to the system service.
     */
    public void setTextClassifier(TextClassifier classifier) {
        this.textClassifier = classifier;
    }
}
