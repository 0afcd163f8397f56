/*
 * Builds an upload row made of a label, a description, an add button and a strip of photo rows.
 * The row's tag holds an ArrayList of photo entries and is the shared state: getView makes sure
 * the list exists and calls addPhoto once for each entry, and updateViews reads its size to show
 * or hide the add button and the texts. getView must run first, because addPhoto, updateViews and
 * getQupView all need qupView and throw while it is unset. Each photo row's callback removes a
 * deleted entry from the list and the layout, then calls refreshState.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UploadRow extends ListItemModel
{
    public final ModifierRules rules;
    public final Context context;
    public View qupView;
    public UploadRow(Context context, ModifierRules rules, MenuItem2 item) {
        super(item);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rules, "rules");
        Intrinsics.checkNotNullParameter(item, "item");
        this.context = context;
        this.rules = rules;
    }

    @Override
    public View getView() {
        // The layout is inflated without a parent view, which is what the lint suppression is for.
        @SuppressLint({"InflateParams"}) View qupView = LayoutInflater.from(this.context).inflate(R.layout.upload_image_row, (ViewGroup)null, false);
        Intrinsics.checkNotNullExpressionValue(qupView, "view");
        TextView tv_label = (TextView)qupView.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(tv_label, "view.tv_label");
        // isRequired is compared with true, so false or null shows the plain title; only true
        // formats it with format_required and parses the result as HTML.
        tv_label.setText(Intrinsics.areEqual(this.getItem().isRequired(), true) ? HtmlCompat.fromHtml(this.context.getString(R.string.format_required, this.rules.getTitleLabel()), 0) : this.rules.getTitleLabel());
        tv_label = (TextView)qupView.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(tv_label, "view.tv_label");
        tv_label.setMaxLines(1);
        tv_label = (TextView)qupView.findViewById(R.id.tv_label);
        Intrinsics.checkNotNullExpressionValue(tv_label, "view.tv_label");
        tv_label.setEllipsize(TextUtils.TruncateAt.END);
        tv_label = (TextView)qupView.findViewById(R.id.tv_description);
        Intrinsics.checkNotNullExpressionValue(tv_label, "view.tv_description");
        tv_label.setText(this.rules.getDescriptionLabel());
        // Assigned before the loop below, because addPhoto reads this.qupView and throws if it is
        // still unset.
        this.qupView = qupView;
        // An empty list is stored when no tag is set; a tag that is not an ArrayList makes photos
        // null, so the loop is skipped.
        if (this.getTag() == null) {
            this.setTag(new ArrayList());
        }

        Object tag = this.getTag();
        ArrayList photos = tag instanceof ArrayList ? (ArrayList)tag : null;
        if (photos != null) {
            Iterator iterator = photos.iterator();

            while(iterator.hasNext()) {
                Object x = iterator.next();
                this.addPhoto(x);
            }
        }

        ((AppCompatImageView)qupView.findViewById(R.id.imv_thump)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Nothing happens when no callback is set; otherwise the add-button tap is
                // reported as a CLICK pair.
                Function1 callback = UploadRow.this.getCallback();
                if (callback != null) {
                    callback.invoke(new Pair(ClickAction.CLICK, "button click"));
                }

            }
        });
        // getShowDivider is compared with true, so a null or false value hides the divider.
        if (Intrinsics.areEqual(this.rules.getShowDivider(), true)) {
            View divider = qupView.findViewById(R.id.view_divider);
            Intrinsics.checkNotNullExpressionValue(divider, "view.view_divider");
            divider.setVisibility(View.VISIBLE);
        } else {
            View divider = qupView.findViewById(R.id.view_divider);
            Intrinsics.checkNotNullExpressionValue(divider, "view.view_divider");
            divider.setVisibility(View.GONE);
        }

        // Runs after every existing photo has been added, so the add button and texts reflect the
        // final count.
        this.updateViews();
        return qupView;
    }

    public final void addPhoto(final Object data) {
        // Only the view changes here; addPhoto never adds data to the tag list.
        final PhotoRow photoRow = new PhotoRow(this.context, this.rules, this.getItem(), data, false);
        final View photoView = photoRow.getView();
        photoRow.setCallback((Function1)(new Function1() {
            public Object invoke(Object value) {
                this.invoke((Pair)value);
                return Unit.INSTANCE;
            }

            public final void invoke(Pair it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // A DELETE removes the first entry equal to data and this photo's view; any
                // action, DELETE or not, then refreshes the row.
                if ((ClickAction)it.getFirst() == ClickAction.DELETE) {
                    Object tag = UploadRow.this.getTag();
                    ArrayList photos = tag instanceof ArrayList ? (ArrayList)tag : null;
                    if (photos != null) {
                        photos.remove(data);
                    }

                    LinearLayout photoList = (LinearLayout)UploadRow.getQupView(UploadRow.this).findViewById(R.id.ll_photos);
                    if (photoList != null) {
                        photoList.removeView(photoView);
                    }
                }

                UploadRow.refreshState(UploadRow.this);
            }
        }));
        // Showing a photo hides the label and description; updateViews shows them again only when
        // the count returns to zero.
        View view = this.qupView;
        if (view != null) {
            LinearLayout photoList = (LinearLayout)view.findViewById(R.id.ll_photos);
            if (photoList != null) {
                photoList.addView(photoView);
            }
            photoList = (LinearLayout)view.findViewById(R.id.ll_photos);
            if (photoList != null) {
                photoList.setVisibility(View.VISIBLE);
            }
            TextView text = (TextView)view.findViewById(R.id.tv_label);
            if (text != null) {
                text.setVisibility(View.GONE);
            }
            text = (TextView)view.findViewById(R.id.tv_description);
            if (text != null) {
                text.setVisibility(View.GONE);
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("qupView");
            throw null;
        }
    }

    public final void updateViews() {
        Object tag = this.getTag();
        ArrayList photos = tag instanceof ArrayList ? (ArrayList)tag : null;
        Integer count;
        if (photos != null) {
            count = photos.size();
        } else {
            count = null;
        }

        // Hide the add button once the maximum number of photos is reached
        if (Intrinsics.areEqual(count, this.rules.getSelectionMax())) {
            ImageView thumb = (AppCompatImageView)getQupView(this).findViewById(R.id.imv_thump);
            Intrinsics.checkNotNullExpressionValue(thumb, "qupView.imv_thump");
            thumb.setVisibility(View.GONE);
        } else {
            ImageView thumb = (AppCompatImageView)getQupView(this).findViewById(R.id.imv_thump);
            Intrinsics.checkNotNullExpressionValue(thumb, "qupView.imv_thump");
            thumb.setVisibility(View.VISIBLE);
        }

        // A null count, when the tag is not an ArrayList, leaves the texts as they are.
        if (count != null && count == 0) {
            TextView text = (TextView)getQupView(this).findViewById(R.id.tv_label);
            if (text != null) {
                text.setVisibility(View.VISIBLE);
            }

            text = (TextView)getQupView(this).findViewById(R.id.tv_description);
            if (text != null) {
                text.setVisibility(View.VISIBLE);
            }
        }

    }

    // Returns the inflated row view, failing if it has not been created yet
    public static final View getQupView(UploadRow row) {
        View view = row.qupView;
        if (view != null) {
            return view;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("qupView");
            throw null;
        }
    }

    /**
     * Static bridge the photo callback in addPhoto uses to rerun updateViews on this row.
     */
    public static final void refreshState(UploadRow row) {
        row.updateViews();
    }
}
