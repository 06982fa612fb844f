/*
 * Builds a preference row that shows either a swipeable set of pages or one fixed inflated layout,
 * together with an external title and summary. The constructor reads a page layout array, per-page
 * title and summary arrays and a single fallback layout from styled attributes. onBindViewHolder
 * then wires the views only once. With layout ids, a ViewPager2 driven by PageAdapter holds one
 * page per id, and a PageIndicator follows its scrolling while taps on the indicator move the
 * pager. When accessibility is enabled, the root layout is exposed as one slider-like node whose
 * text and scroll actions come from the shared fields.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.OriginalViewPager2;

import util.ScreenUtils;

import miuix.miuixbasewidget.widget.PageIndicator;
import miuix.viewpager2.widget.ViewPager2;

public class GalleryPreference extends BasePreference {

    /**
     * Top margin in dp given to the page indicator when no title, no summary and no per-page
     * summaries are shown.
     */
    public static final int INDICATOR_MARGIN_TOP = 4;

    /**
     * Found in the holder on the first bind; a non-null rootLayout marks the preference as already
     * bound.
     */
    public LinearLayout rootLayout;
    public ViewPager2 viewPager;
    public TextView externalTitle;
    public TextView externalSummary;
    public PageIndicator pageIndicator;
    public LayoutInflater inflater;
    @LayoutRes
    public int galleryLayout;
    public CharSequence title;
    public CharSequence summary;
    /**
     * Per-page arrays are indexed by page position and may be null or shorter than layoutIds;
     * pages past their end hide the matching internal text.
     */
    public CharSequence[] titles;
    public CharSequence[] summaries;
    /**
     * Feeds pager scrolling into the indicator; it is cleared in onDetached.
     */
    public OriginalViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Only created when accessibility is enabled at bind time; it rebuilds accessibilityText for
     * each selected page.
     */
    public OriginalViewPager2.OnPageChangeCallback viewPagerCallback;
    public boolean cardEnable;
    public Context context;
    /**
     * One layout resource per page; a non-null value switches binding to pager mode and makes
     * setGalleryLayout ignore its argument.
     */
    public int[] layoutIds;
    /**
     * Content description reported for the root node; it is rebuilt at bind and on each page
     * selection.
     */
    public String accessibilityText;

    public GalleryPreference(@NonNull Context context) {
        this(context, null);
    }

    public GalleryPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Miuix_Preference_GalleryPreference);
    }

    public GalleryPreference(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The GalleryPreference array stays open until the three array ids are read, while the
        // BasePreference attributes are read and recycled in between.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.GalleryPreference, defStyleAttr, defStyleRes);
        galleryLayout = a.getResourceId(R.styleable.GalleryPreference_galleryLayout, 0);
        TypedArray base = context.obtainStyledAttributes(
                attrs, R.styleable.BasePreference, defStyleAttr, defStyleRes);
        cardEnable = base.getBoolean(R.styleable.BasePreference_cardEnable, false);
        base.recycle();
        // Captures the base title and summary so binding can show them even if the setters are
        // never called.
        title = getTitle();
        summary = getSummary();
        int layoutArrayId = a.getResourceId(R.styleable.GalleryPreference_galleryLayoutArray, 0);
        int titleArrayId = a.getResourceId(R.styleable.GalleryPreference_galleryTitleArray, 0);
        int summaryArrayId = a.getResourceId(R.styleable.GalleryPreference_gallerySummaryArray, 0);
        a.recycle();
        // Resource id 0 means the attribute is absent; the loaders then return null, which keeps
        // onBindViewHolder off the pager path.
        layoutIds = loadLayoutIds(layoutArrayId);
        titles = loadStrings(titleArrayId);
        summaries = loadStrings(summaryArrayId);
    }

    // Multi-line text is aligned to the start, single-line text is centered.
    public final void setupCenterLayout(final TextView textView) {

        // Gravity is chosen again after every layout pass because the line count is known only
        // once the text is laid out. For example, a summary that wraps to two lines becomes
        // start-aligned, and a one-line summary stays centered. Each call adds one more listener.
        if (textView != null) {
            textView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                textView.setGravity(textView.getLineCount() > 1
                        ? Gravity.START
                        : Gravity.CENTER
                );
            });
        }
    }

    /**
     * Joins the title and summary with one space, skipping null views and empty text; "Theme" and
     * "Dark" give "Theme Dark", an empty title with "Dark" gives "Dark", and both empty give "".
     */
    public final String buildAccessibilityText(TextView externalTitle, TextView externalSummary) {
        StringBuilder text = new StringBuilder();
        if (externalTitle != null) {
            CharSequence title = externalTitle.getText();
            if (!TextUtils.isEmpty(title)) {
                text.append(title);
            }
        }
        if (externalSummary != null) {
            CharSequence summary = externalSummary.getText();
            if (!TextUtils.isEmpty(summary)) {
                if (text.length() > 0) {
                    text.append(" ");
                }
                text.append(summary);
            }
        }
        return text.toString();
    }

    /**
     * Reads each typed-array entry as a resource id, and an entry that is not a reference comes
     * back as 0. The typed array is recycled only after all ids are copied out.
     */
    public final int[] loadLayoutIds(int layoutArrayId) {
        if (layoutArrayId == 0) {
            return null;
        }
        TypedArray layoutIdArray = context.getResources().obtainTypedArray(layoutArrayId);
        int size = layoutIdArray.length();
        int[] realLayoutIds = new int[size];
        for (int i = 0; i < size; i++) {
            realLayoutIds[i] = layoutIdArray.getResourceId(i, 0);
        }
        layoutIdArray.recycle();
        return realLayoutIds;
    }

    /**
     * Returns null for id 0, so callers must treat the per-page arrays as optional.
     */
    public final CharSequence[] loadStrings(int arrayId) {
        if (arrayId == 0) {
            return null;
        }
        return context.getResources().getStringArray(arrayId);
    }

    /**
     * The adapter reads layoutIds, titles and summaries directly, so the pager is only created
     * when layoutIds is non-null, as onBindViewHolder does.
     */
    public final ViewPager2 createViewPager() {
        ViewPager2 pager2 = new ViewPager2(context);
        pager2.setAdapter(new PageAdapter());
        pager2.setOrientation(LinearLayout.HORIZONTAL);
        return pager2;
    }

    public int[] getLayoutIds() {
        return layoutIds;
    }

    public int getGalleryLayout() {
        return galleryLayout;
    }

    public CharSequence[] getSummaries() {
        return summaries;
    }

    public CharSequence[] getTitles() {
        return titles;
    }

    @Override
    public boolean isCarouselEnabled() {
        return false;
    }

    /**
     * The single layout is only used when no page ids exist, so once layoutIds is set this call
     * changes nothing; it also only matters before the first bind.
     */
    public void setGalleryLayout(@LayoutRes int layout) {
        if (layoutIds == null) {
            galleryLayout = layout;
        }
    }

    /**
     * A non-null array set before the first bind switches binding to pager mode; after binding,
     * the views are not rebuilt.
     */
    public void setLayoutIds(int[] layoutIds) {
        this.layoutIds = layoutIds;
    }

    /**
     * Converts top from dp to px and makes it the only margin, setting the other sides to zero.
     * Only LinearLayout params are changed, so a view with no params yet, such as one not added to
     * rootLayout, is left as is.
     */
    public final void applyTopMargin(View view, int top) {
        final int topMargin = ScreenUtils.dpToPx(context, top);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).setMargins(0, topMargin, 0, 0);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Resolves each string id in order and then delegates to setSummaries; a null array leaves the
     * current summaries untouched.
     */
    public void setSummaryIds(int[] summaryIds) {
        if (summaryIds != null) {
            CharSequence[] summaries = new CharSequence[summaryIds.length];
            for (int i = 0; i < summaries.length; i++) {
                summaries[i] = context.getResources().getString(summaryIds[i]);
            }
            setSummaries(summaries);
        }
    }

    public void setSummaries(CharSequence[] summaries) {
        this.summaries = summaries;
        if (pageIndicator != null) {
            // Per-page summaries now fill the space above the indicator, so any extra top margin
            // added at bind is set back to zero.
            applyTopMargin(pageIndicator, 0);
        }
    }

    /**
     * Same resolution as setSummaryIds, but setTitles does not touch the indicator margin.
     */
    public void setTitleIds(int[] titleIds) {
        if (titleIds != null) {
            CharSequence[] titles = new CharSequence[titleIds.length];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = context.getResources().getString(titleIds[i]);
            }
            setTitles(titles);
        }
    }

    public void setTitles(CharSequence[] titles) {
        this.titles = titles;
    }

    @Override
    public boolean isCardEnable() {
        return cardEnable;
    }

    @Override
    public void setSummary(int summaryResId) {
        setSummary(context.getString(summaryResId));
    }

    @Override
    public void setSummary(@Nullable CharSequence summary) {
        this.summary = summary;
        // Before the first bind there is no holder view, so a detached TextView keeps the value;
        // binding then replaces it with the layout's view and applies the stored summary again.
        if (externalSummary == null) {
            externalSummary = new TextView(context);
        }
        externalSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        externalSummary.setText(summary);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        // Views are built only on the first bind; later binds, even with another holder, return
        // here without refreshing anything.
        if (rootLayout != null) {
            return;
        }
        rootLayout = (LinearLayout) holder.findViewById(R.id.miuix_gallery_preference_layout_root);
        externalTitle = (TextView) holder.findViewById(R.id.miuix_gallery_preference_external_title);
        externalSummary = (TextView) holder.findViewById(R.id.miuix_gallery_preference_external_summary);

        // Apply center-aligned layout logic to external summary.
        setupCenterLayout(externalSummary);

        View internalView = null; // Store reference to internal view
        // Pager mode takes priority over galleryLayout when both are set.
        if (layoutIds != null) {
            viewPager = createViewPager();
            if (isAccessibilityEnabled()) {
                // The text starts as the external title and summary, is replaced by the page title
                // when one exists, and then gets a space plus the page summary; with titles
                // {"Small","Large"} and summaries {"A","B"}, page 1 gives "Large B".
                viewPagerCallback = new OriginalViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);

                        // Keep accessibilityText and show one item of title in it.
                        accessibilityText = buildAccessibilityText(externalTitle, externalSummary);
                        if (titles != null && position >= 0 && position < titles.length) {
                            accessibilityText = titles[position] != null ? titles[position].toString() : null;
                        }

                        // Append the summary of the current page.
                        if (summaries != null && position >= 0 && position < summaries.length) {
                            accessibilityText += " " + summaries[position];
                        }

                        // Announce to accessibility services if accessibility focus is on root layout.
                        if (rootLayout.isAccessibilityFocused()) {
                            rootLayout.announceForAccessibility(accessibilityText);
                        }
                    }
                };
                viewPager.registerOnPageChangeCallback(viewPagerCallback);
            }
            // Inserted as the first child so the pager comes before the views from the row layout.
            rootLayout.addView(viewPager, 0);
            pageIndicator = new PageIndicator(context);
            // The adapter count equals layoutIds.length, so the indicator shows one dot per page.
            pageIndicator.setIndicatorCount(viewPager.getAdapter().getItemCount());
            pageIndicator.setOnPageChangeListener(new PageIndicator.OnPageChangeListener() {
                @Override
                public void onPageSelected(int viewId) {
                    viewPager.setCurrentItem(viewId);
                }
            });
            // A callback already stored in the public field is kept and is not registered here.
            if (pageChangeCallback == null) {
                pageChangeCallback = new OriginalViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float offset, int offsetPixels) {
                        super.onPageScrolled(position, offset, offsetPixels);
                        // Passing both position and fraction lets the indicator track a drag
                        // between pages; halfway from page 0 to page 1 gives position 0 and offset
                        // 0.5.
                        pageIndicator.setCurrentPosition(position);
                        pageIndicator.setCurrentPositionOffset(offset);
                    }
                };
                viewPager.registerOnPageChangeCallback(pageChangeCallback);
            }
            // Appended last, so it follows the pager and the text views.
            rootLayout.addView(pageIndicator);
        } else if (galleryLayout != 0) {
            internalView = inflater.inflate(galleryLayout, rootLayout, false);
            rootLayout.addView(internalView, 0);
        }
        // Uses the stored fields, which setTitle or setSummary may have changed before binding.
        if (TextUtils.isEmpty(title)) {
            externalTitle.setVisibility(View.GONE);
        } else {
            externalTitle.setText(title);
        }
        if (TextUtils.isEmpty(summary)) {
            externalSummary.setVisibility(View.GONE);
        } else {
            externalSummary.setText(summary);
        }
        // The extra indicator margin applies only in pager mode when no text at all appears: no
        // per-page summaries and an empty title and summary.
        if (summaries == null && TextUtils.isEmpty(title) && TextUtils.isEmpty(summary)
                && pageIndicator != null) {
            applyTopMargin(pageIndicator, INDICATOR_MARGIN_TOP);
        }

        // Setup accessibility for whole preference view area
        if (isAccessibilityEnabled() && externalTitle.getVisibility() == View.VISIBLE) {
            rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            externalTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            externalSummary.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Initial text before any page selection; the pager callback overwrites it when a page
            // is selected.
            accessibilityText = buildAccessibilityText(externalTitle, externalSummary);

            if (internalView != null) {
                internalView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            if (pageIndicator != null) {
                pageIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            // Accessibility: Handle swipe gesture in accessibility mode to cycle through items
            ViewCompat.setAccessibilityDelegate(rootLayout, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    // Identifies this view as slider.
                    if (pageIndicator != null && pageIndicator.getVisibility() == View.VISIBLE) {
                        // Reporting the node as a SeekBar presents the row as a slider, and a
                        // zero-width space is given as its state description.
                        info.setClassName(SeekBar.class.getName());
                        info.setStateDescription("\u200b");
                    }
                    // Reads the shared field each time, so a later page selection changes what is
                    // reported.
                    info.setContentDescription(accessibilityText);
                    // Add swipe forward action
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat forwardAction =
                            new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                    AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD, null);
                    info.addAction(forwardAction);

                    // Add swipe backward action
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat backwardAction =
                            new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                    AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD, null);
                    info.addAction(backwardAction);

                    // Add set progress action
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
                }

                @Override
                public boolean performAccessibilityAction(@NonNull View host, int action, Bundle arguments) {
                    // The default handling runs first, and only unhandled actions reach the scroll
                    // cases below.
                    if (super.performAccessibilityAction(host, action, arguments)) {
                        return true;
                    }

                    // Each scroll action moves the pager by at most one page, with smooth
                    // scrolling and within 0 to itemCount - 1, and returns true even at an edge so
                    // the action counts as handled.
                    switch (action) {
                        case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
                            if (viewPager != null && viewPager.getCurrentItem() > 0) {
                                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                            }
                            return true;
                        }
                        case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                            if (viewPager != null && viewPager.getAdapter() != null) {
                                int itemCount = viewPager.getAdapter().getItemCount();
                                if (itemCount > 0 && viewPager.getCurrentItem() < itemCount - 1) {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                }
                            }
                            return true;
                        }
                    }
                    // Any other action is reported as unhandled.
                    return false;
                }
            });
        }
    }

    @Override
    public void setTitle(int titleResId) {
        setTitle(context.getString(titleResId));
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
        // Mirrors setSummary: a detached TextView holds the value until binding finds the real
        // view.
        if (externalTitle == null) {
            externalTitle = new TextView(context);
        }
        externalTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        externalTitle.setText(title);
    }

    @Override
    public void onDetached() {
        super.onDetached();

        // Both callbacks are unregistered and set to null so the pager no longer calls into this
        // preference after detach.
        if (viewPager != null && viewPagerCallback != null) {
            viewPager.unregisterOnPageChangeCallback(viewPagerCallback);
            viewPagerCallback = null;
        }

        if (viewPager != null && pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }
    }

    /**
     * Holder for one pager page, built on the shared page frame layout that holds the internal
     * title and summary.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder {
        public TextView internalTitle;
        public TextView internalSummary;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            internalTitle = itemView.findViewById(R.id.miuix_gallery_preference_internal_title);
            internalSummary = itemView.findViewById(R.id.miuix_gallery_preference_internal_summary);

            // Apply center-aligned layout logic to internal summary in ViewPager.
            setupCenterLayout(internalSummary);

            // With neither array present, the text starts hidden; onBindViewHolder still sets
            // visibility for each position.
            if (titles == null && summaries == null) {
                internalTitle.setVisibility(View.GONE);
                internalSummary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies one page per entry of layoutIds and inflates that page's layout into a reused
     * frame.
     */
    public class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
        /**
         * Compared with the frame's child count in onBindViewHolder; it is not passed as a view
         * type.
         */
        public static final int ITEM_VIEW_TYPE = 3;

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(
                    R.layout.miuix_gallery_preference_viewpager_layout, parent, false);
            return new PageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            ViewGroup container = (ViewGroup) holder.itemView;
            int childCount = container.getChildCount();
            // A child count equal to ITEM_VIEW_TYPE is taken to mean that a page view from an
            // earlier bind sits at index 0; removing it keeps recycled holders from stacking
            // views.
            if (childCount == ITEM_VIEW_TYPE) {
                container.removeViewAt(0);
            }
            // The item count is layoutIds.length, so position is always a valid index here.
            int layoutId = layoutIds[position];
            View itemView = inflater.inflate(layoutId,
                    (ViewGroup) holder.itemView, false);
            // Page content goes at index 0, ahead of the internal title and summary.
            container.addView(itemView, 0);

            // The bounds check lets the arrays be shorter than layoutIds; with 3 layouts and 2
            // titles, page 2 hides its title.
            if (titles != null && position < titles.length) {
                CharSequence title = titles[position];
                holder.internalTitle.setVisibility(View.VISIBLE);
                holder.internalTitle.setText(title);
            } else {
                holder.internalTitle.setVisibility(View.GONE);
            }
            if (summaries != null && position < summaries.length) {
                CharSequence summary = summaries[position];
                holder.internalSummary.setVisibility(View.VISIBLE);
                holder.internalSummary.setText(summary);
            } else {
                holder.internalSummary.setVisibility(View.GONE);
            }

            // Setup accessibility for ViewPager items
            if (isAccessibilityEnabled() && holder.internalTitle.getVisibility() == View.VISIBLE) {
                rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.internalTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.internalSummary.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                // The inflated page content is excluded from accessibility so only the root node
                // is read.
                if (itemView != null) {
                    itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                if (pageIndicator != null) {
                    pageIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                // Accessibility: Handle swipe gesture in accessibility mode to cycle through items
                ViewCompat.setAccessibilityDelegate(rootLayout, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                        // Identifies this view as slider.
                        if (pageIndicator != null && pageIndicator.getVisibility() == View.VISIBLE) {
                            info.setClassName(SeekBar.class.getName());
                            info.setStateDescription("\u200b");
                        }
                        info.setContentDescription(accessibilityText);
                        // Add swipe forward action
                        AccessibilityNodeInfoCompat.AccessibilityActionCompat forwardAction =
                                new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                        AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD, null);
                        info.addAction(forwardAction);

                        // Add swipe backward action
                        AccessibilityNodeInfoCompat.AccessibilityActionCompat backwardAction =
                                new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                        AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD, null);
                        info.addAction(backwardAction);

                        // Add set progress action
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
                    }

                    @Override
                    public boolean performAccessibilityAction(@NonNull View host, int action, Bundle arguments) {
                        if (super.performAccessibilityAction(host, action, arguments)) {
                            return true;
                        }

                        switch (action) {
                            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
                                if (viewPager != null && viewPager.getCurrentItem() > 0) {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                                }
                                return true;
                            }
                            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                                if (viewPager != null && viewPager.getAdapter() != null) {
                                    int itemCount = viewPager.getAdapter().getItemCount();
                                    if (itemCount > 0 && viewPager.getCurrentItem() < itemCount - 1) {
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                    }
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The page count equals the number of layout ids; the adapter is only created when
            // that array is non-null.
            return layoutIds.length;
        }
    }
}
