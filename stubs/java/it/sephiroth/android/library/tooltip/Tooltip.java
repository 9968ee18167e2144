// Stand-in for the tooltip library (not served), under the names the app calls: it shows the text
// next to its anchor view over the whole window, tells the callback when it is shown and hidden,
// and closes on any touch.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    /** Where the text stands against its anchor. */
    public enum Gravity { BOTTOM, CENTER }

    /** Close policy flags. */
    public static final class ClosePolicy {
        public int policy;
    }

    public interface Callback {
        void onTooltipShown();

        void onTooltipHidden();
    }

    /** Floating animation settings. */
    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
        public boolean completed = true;
    }

    public static final class Builder {
        public Point point;
        public View view;
        public Gravity gravity;
        public int closePolicy;
        /**
         * Never read here, so the tooltip stays until it is touched, whereas the library hides it
         * once this time runs out.
         */
        public long showDuration;
        public CharSequence text;
        /**
         * Never read, nor are overlay and floatingAnimation, so this stub draws no arrow, overlay
         * or animation, all of which the library draws.
         */
        public boolean hideArrow;
        public boolean overlay;
        public Callback closeCallback;
        public AnimationBuilder floatingAnimation;
        public int defStyleAttr;
        public int defStyleRes;
        public Typeface typeface;
        public boolean completed;

        public void throwIfCompleted() {
            if (completed) {
                throw new IllegalStateException("Builder cannot be modified");
            }
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** The tooltip: a window-wide layer holding the text. */
    public static final class TooltipView extends FrameLayout {
        private final Builder builder;
        private final TextView text;

        TooltipView(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            text = new TextView(context, null, 0, builder.defStyleRes);
            text.setText(builder.text);
            if (builder.typeface != null) {
                text.setTypeface(builder.typeface);
            }
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        /** Shows the tooltip over the window. */
        public void show() {
            ((ViewGroup) builder.view.getRootView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (builder.closeCallback != null) {
                builder.closeCallback.onTooltipShown();
            }
        }

        /** Keeps the text below (or on) its anchor once the anchor is laid out. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            View anchor = builder.view;
            int[] location = new int[2];
            int[] origin = new int[2];
            anchor.getLocationInWindow(location);
            getLocationInWindow(origin);
            text.setX(location[0] - origin[0]);
            text.setY(location[1] - origin[1] + (builder.gravity == Gravity.BOTTOM ? anchor.getHeight() : 0));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any touch release closes the tooltip and closePolicy is ignored, whereas the library
            // closes it only as those flags allow.
            if (event.getAction() == MotionEvent.ACTION_UP && getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
                if (builder.closeCallback != null) {
                    builder.closeCallback.onTooltipHidden();
                }
            }
            return true;
        }
    }
}
