// Stand-in for the tooltip library (not served), under the names the app calls: it shows the text
// next to its anchor view over the whole window, calls the callback's a() when shown and b() when
// hidden, and closes on any touch.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class b_2 {

    /** Where the text stands against its anchor. */
    public enum e { BOTTOM, CENTER }

    /** Close policy flags. */
    public static final class d {
        public int a;
    }

    /** a() when the tooltip is shown, b() when it is hidden. */
    public interface c {
        void a();

        void b();
    }

    /** Animation settings; d tells whether they are complete. */
    public static final class a_2 {
        public static final a_2 e = new a_2();
        public boolean d = true;
    }

    /** Builder: b text, c_3 anchor, d gravity, m style, s callback, w typeface; t once built. */
    public static final class b_3 {
        public Point i;
        public View c_3;
        public e d;
        public int g;
        public long h;
        public CharSequence b;
        public boolean k;
        public boolean u;
        public c s;
        public a_2 v;
        public int n;
        public int m;
        public Typeface w;
        public boolean t;

        /** Throws once the builder has been built. */
        public void a() {
            if (t) {
                throw new IllegalStateException("Builder cannot be modified");
            }
        }
    }

    public static f a(Context context, b_3 builder) {
        return new f(context, builder);
    }

    /** The tooltip: a window-wide layer holding the text. */
    public static final class f extends FrameLayout {
        private final b_3 builder;
        private final TextView text;

        f(Context context, b_3 builder) {
            super(context);
            this.builder = builder;
            text = new TextView(context, null, 0, builder.m);
            text.setText(builder.b);
            if (builder.w != null) {
                text.setTypeface(builder.w);
            }
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        /** Shows the tooltip over the window. */
        public void a() {
            ((ViewGroup) builder.c_3.getRootView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (builder.s != null) {
                builder.s.a();
            }
        }

        /** Keeps the text below (or on) its anchor once the anchor is laid out. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            View anchor = builder.c_3;
            int[] location = new int[2];
            int[] origin = new int[2];
            anchor.getLocationInWindow(location);
            getLocationInWindow(origin);
            text.setX(location[0] - origin[0]);
            text.setY(location[1] - origin[1] + (builder.d == e.BOTTOM ? anchor.getHeight() : 0));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
                if (builder.s != null) {
                    builder.s.b();
                }
            }
            return true;
        }
    }
}
