/*
 * Custom header view that wraps an inflated Toolbar. The constructor reads title, subtitle, mode,
 * navigation icon and background from XML attributes into fields. setupToolbar then inflates the
 * layout for that mode into this view, caches the Toolbar and applies those values. The title and
 * subtitle setters fall back to the XML values when given null. findCachedView memoizes
 * findViewById lookups by id. Every toolbar accessor throws UninitializedPropertyAccessException
 * if toolBar is null, so setupToolbar must run first; the constructor already calls it.
 */
package com.ralvalix.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.mivitra.applecabs.driver.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import androidx.appcompat.widget.TintTypedArray;

public final class Header extends LinearLayout
{
    static
    {
        new Companion(null);
    }


    public enum Mode
    {
        TITLE_CENTER_AND_BACK_BUTTON(0),
        TITLE_CENTER_AND_CLOSE_BUTTON(1);

        public final static Companion Companion;
        public int value;
        static
        {
            Companion = new Companion(null);
        }

        private Mode(int value)
        {
            this. value = value;
        }

        public final int getValue()
        {
            return this.value;
        }

        public final void setValue(int value)
        {
            this.value = value;
        }


        /**
         * Maps an int from the XML mode attribute back to a Mode.
         */
        public static final class Companion
        {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }

            /**
             * Linear scan comparing getValue, so a setValue call changes which int matches. For
             * example, 1 gives TITLE_CENTER_AND_CLOSE_BUTTON, while 7 logs a warning and falls
             * back to TITLE_CENTER_AND_BACK_BUTTON.
             */
            public final Mode fromValue(int value)
            {
                for (Mode mode : Mode.values())
                {
                    if (mode.getValue() == value)
                    {
                        return mode;
                    }
                }
                Log.w("header", "Value: " + value + " not found for Header.Mode enum!");
                return Mode.TITLE_CENTER_AND_BACK_BUTTON;
            }
        }
    }
    public int mode;
    public  String title;
    public String subtitle;
    public  Drawable background;
    public HashMap viewCache;
    public Toolbar toolBar;



    /**
     * Both modes currently map to the same tools_bar layout.
     */
    public final int layoutFor(Mode mode) {
        switch (mode) {
            case TITLE_CENTER_AND_BACK_BUTTON:

            case TITLE_CENTER_AND_CLOSE_BUTTON:
                return R.layout.tools_bar;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }



    @SuppressLint({"RestrictedApi"})
    public Header(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");

        TintTypedArray attributes;
        // Defaults are set before the attributes are read, so the fields hold empty strings rather
        // than null when an attribute is missing.
        this.title = "";
        this.subtitle = "";
        attributes = TintTypedArray.obtainStyledAttributes(this.getContext(), attrs, R.styleable.Header, 0, 0);
        Drawable drawable = null;
        String str;
        try
        {
            str = attributes.getString(R.styleable.Header_subtitle);
            if (str == null)
            {
                str = "";
            }
            this.subtitle = str;
            str = attributes.getString(R.styleable.Header_title);
            if (str == null)
            {
                str = "";
            }
            this.title = str;
            this.mode = attributes.getInt(R.styleable.Header_mode, 0);
            drawable = attributes.getDrawable(R.styleable.Header_navigationIcon);
            // With no headerBackground attribute, the background falls back to the white color
            // resource.
            Drawable backgroundDrawable = attributes.getDrawable(R.styleable.Header_headerBackground);
            if (backgroundDrawable == null)
            {
                final int white = R.color.white;
                backgroundDrawable = ContextCompat.getDrawable(context, white);
            }
            this.background = backgroundDrawable;
        }
        finally
        {
            // Recycles the typed array even if reading an attribute throws.
            attributes.recycle();
        }
        this.setupToolbar();
        // The navigation icon is applied only after setupToolbar, because the toolbar exists only
        // once the layout is inflated.
        if (drawable != null)
        {
            ((Toolbar)this.findCachedView(R.id.toolbar)).setNavigationIcon(drawable);
        }
    }

    public final void setupToolbar()
    {
        // An unknown mode int resolves to the back-button mode through fromValue.
        final int layoutFor = this.layoutFor(Mode.Companion.fromValue(this.mode));
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // the background below is set on the Header itself. A second call inflates another copy,
        // but findCachedView keeps returning the toolbar cached the first time.
        final View view = View.inflate(this.getContext(), layoutFor, (ViewGroup)this);
        final Toolbar cachedView = (Toolbar) this.findCachedView(R.id.toolbar);
        // Throws if the inflated layout has no view with id toolbar.
        Intrinsics.checkNotNullExpressionValue(cachedView, "toolbar");
        this.toolBar = cachedView;
        final String title = this.title;
        final java.lang.Object toolbar = this.toolBar;
        if (toolbar != null)
        {
            ((Toolbar)toolbar).setTitle((CharSequence)title);
            // The loop body runs at most once: it either returns or throws.
            while (true)
            {
                final String subtitle = this.subtitle;
                final java.lang.Object currentToolbar = this.toolBar;
                if (currentToolbar != null)
                {
                    ((Toolbar)currentToolbar).setSubtitle((CharSequence)subtitle);
                    if (this.background != null)
                    {
                        Intrinsics.checkNotNullExpressionValue(view, "view");
                        view.setBackground(this.background);
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("toolBar");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("toolBar");
            throw null;
        }
    }


    /**
     * Makes the cached toolbar visible.
     */
    public final void showToolBar()
    {
        final java.lang.Object toolbar = this.toolBar;
        if (toolbar != null)
        {
            ((View)toolbar).setVisibility(View.VISIBLE);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("toolBar");
        throw null;
    }

    public final Toolbar getToolBar()
    {
        final java.lang.Object toolbar = this.toolBar;
        if (toolbar == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toolBar");
            throw null;
        }
        return (Toolbar) toolbar;
    }

    public final void setSubTitle(final CharSequence charSequence)
    {
        final java.lang.Object toolbar = this.toolBar;
        if (toolbar == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toolBar");
            throw null;
        }
        ((Toolbar)toolbar).setSubtitle(charSequence != null ? charSequence : this.subtitle);
    }

    public final void setTitle(final CharSequence charSequence)
    {
        final java.lang.Object toolbar = this.toolBar;
        if (toolbar == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("toolBar");
            throw null;
        }
        ((Toolbar)toolbar).setTitle(charSequence != null ? charSequence : this.title);
    }

    /**
     * Only the field changes. findCachedView still returns the inflated toolbar for
     * R.id.toolbar.
     */
    public final void setToolBar(final Toolbar toolBar)
    {
        Intrinsics.checkNotNullParameter((Object)toolBar, "<set-?>");
        this.toolBar = toolBar;
    }

    /**
     * The map is created on first use. On a miss, findViewById runs and its result is stored under
     * the boxed id, so a later call with the same id skips the view-tree search. A stored null
     * still misses, so it is looked up again next time.
     */
    public View findCachedView(final int id)
    {
        if (this.viewCache == null)
        {
            this.viewCache = new HashMap();
        }
        java.lang.Object cached = this.viewCache;
        cached = ((HashMap)cached).get(id);
        if (cached == null)
        {
            cached = this.findViewById(id);
            ((HashMap)this.viewCache).put(id, cached);
        }
        return (View)cached;
    }

    public static final class Companion
    {
        public Companion()
        {
        }

        public Companion(DefaultConstructorMarker $constructor_marker)
        {
            this();
        }
    }
}
