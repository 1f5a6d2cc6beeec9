// Stand-in for BannerView (ezy.ui.view, czy1121/bannerview): a ViewPager whose pages the ViewFactory makes
// from the data list; start() pages through them every few seconds while the banner is on screen.
package ezy.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BannerView<T> extends FrameLayout {
    public interface ViewFactory<T> {
        View create(T item, int position, ViewGroup container);
    }

    private static final long INTERVAL = 3000;
    private final ViewPager pager;
    private List<T> data = new ArrayList<>();
    private ViewFactory<T> factory;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean playing;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context) { this(context, null); }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return factory == null ? 0 : data.size(); }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public int getItemPosition(Object object) { return POSITION_NONE; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View v = factory.create(data.get(position), position, container);
                container.addView(v);
                return v;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ViewPager getViewPager() { return pager; }

    public void setViewFactory(ViewFactory<T> factory) {
        this.factory = factory;
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setDataList(List<T> list) {
        data = new ArrayList<>(list);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageListener != null) pager.removeOnPageChangeListener(pageListener);
        pageListener = listener;
        pager.addOnPageChangeListener(listener);
    }

    /** Starts (or restarts) the auto-play; it pauses while the banner is off the window. */
    public void start() {
        playing = true;
        removeCallbacks(next);
        if (isAttachedToWindow()) postDelayed(next, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
