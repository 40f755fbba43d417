/*
 * Builds a box with a clickable header (title or image, arrow, separator) and a collapsible
 * content area that receives the box's child views. Collapsing sets the content height to 0 and
 * expanding sets it back to wrap_content, with the arrow rotated to 0 or 90 degrees. That height
 * also serves as the collapsed state for toggling. Subclasses plug into startPolling and
 * stopPolling, which setActive calls and which follow the pause and resume of a hosting
 * MainActivity while the box is active.
 */
package se.caldevio.android.boxviews;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.caldevio.android.MainActivity;
import se.caldevio.android.R;
import se.caldevio.android.kotlin.dynamicbranding.AppFont;

public class BoxView extends RelativeLayout {

    private FrameLayout header;
    private ImageView arrow;
    private LinearLayout content;
    private LinearLayout container;
    private TextView title;
    private ImageView titleImage;
    private TextView subtitle;
    private View separator;

    /**
     * Set by setActive and checked on pause and resume, so an inactive box never starts polling
     * from a resume.
     */
    protected boolean isActive = false;

    public BoxView(Context context) {
        super(context);
        init();
    }

    public BoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so every box starts expanded and collapsible.
     */
    private void init() {
        // Inflated while content is still null, so addView puts the layout's own views into this
        // RelativeLayout itself.
        BoxView.inflate(getContext(), R.layout.boxview_layout, BoxView.this);
        header = findViewById(R.id.box_header);
        arrow = findViewById(R.id.box_arrow);
        content = findViewById(R.id.content_box);
        container = findViewById(R.id.box_view_container);
        title = findViewById(R.id.box_title);
        titleImage = findViewById(R.id.box_title_image);
        subtitle = findViewById(R.id.box_subtitle);
        separator = findViewById(R.id.separator);

        // Animates size changes of the container and content when the content height flips; this
        // relies on the layout giving both views a LayoutTransition.
        container.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        content.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        AppFont appFont = new AppFont(getContext());

        title.setTypeface(appFont.getSemiBold());
        subtitle.setTypeface(appFont.getRegular());

        // Passing false expands without animation; passing true would collapse without animation.
        collapsed(false);
        collapsable(true);

        // Only a MainActivity host drives pause and resume; under any other context, polling
        // follows setActive alone.
        if (getContext() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getContext();
            BoxView self = this;

            mainActivity.addPauseListener(() -> self.pauseBox());
            mainActivity.addResumeListener(() -> self.resumeBox());
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Once init has found content, children added to the box, including ones declared inside
        // it in XML, go into the content area instead.
        if (content == null) {
            super.addView(child, index, params);
        } else {
            content.addView(child, index, params);
        }
    }

    /**
     * Shows the text title with its separator and hides the title image in favor of the text.
     */
    public void setTitle(String title) {
        this.title.setText(title);
        this.title.setVisibility(VISIBLE);
        separator.setVisibility(VISIBLE);
        titleImage.setVisibility(GONE);
    }

    public void collapsable(boolean isCollapsable) {
        if (isCollapsable) {
            arrow.setVisibility(VISIBLE);
            header.setOnClickListener(v -> toggle());
            header.setClickable(true);
        } else {
            arrow.setVisibility(GONE);
            header.setOnClickListener(null);
            // Clearing the listener does not reset clickability, so it is turned off explicitly.
            header.setClickable(false);
        }
    }

    public void collapsed(boolean hasAnimation) {
        if (hasAnimation) {
            collapse(false);
        } else {
            expand(false);
        }
    }

    public void collapse(boolean animated) {
        // 300 ms when animated and 0 for an instant change; this duration applies only to the
        // arrow, while the height change goes through the layout transition.
        final int duration = animated ? 300 : 0;
        arrow.animate().rotation(0).setDuration(duration);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        layoutParams.height = 0;
        content.setLayoutParams(layoutParams);
    }

    public void expand(boolean animated) {
        final int duration = animated ? 300 : 0;
        arrow.animate().rotation(90).setDuration(duration);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(layoutParams);
    }

    public void setHeaderBackground(Drawable background) {
        header.setBackground(background);
    }

    private void toggle() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        // Height 0 means collapsed; any other value, such as the WRAP_CONTENT set by expand,
        // counts as expanded.
        if (layoutParams.height == 0) {
            expand(true);
        } else {
            collapse(true);
        }
    }

    /**
     * This overload pads only the content area, by the same value on all sides; the inherited
     * four-argument setPadding still pads the box itself.
     */
    public void setPadding(int padding) {
        content.setPadding(padding, padding, padding, padding);
    }

    public void hideHeader() {
        header.setVisibility(GONE);
    }

    /**
     * Polling starts or stops on every call, before the flag is updated, so calling
     * setActive(true) twice calls startPolling twice.
     */
    public void setActive(boolean active) {
        if (active) {
            startPolling();
            this.setVisibility(VISIBLE);
        } else {
            stopPolling();
            this.setVisibility(GONE);
        }
        isActive = active;
    }

    /**
     * Called through the MainActivity resume listener; it changes only polling, never visibility
     * or isActive.
     */
    private void resumeBox() {
        if (isActive) {
            startPolling();
        }
    }

    /**
     * Empty hook for subclasses; the base box does nothing when polling starts or stops.
     */
    protected void startPolling() { }

    private void pauseBox() {
        if (isActive) {
            stopPolling();
        }
    }

    protected void stopPolling() { }

    /**
     * Removes only the content views, leaving the header, title and arrow in place.
     */
    public void clearContent() {
        content.removeAllViews();
    }
}
