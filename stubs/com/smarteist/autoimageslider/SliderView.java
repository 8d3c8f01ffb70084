// Stand-in for Auto Image Slider's SliderView (stubs/): shows the adapter's current page and, after
// startAutoCycle(), moves on one page every scroll time, wrapping around. Timed on a main-looper
// Handler, as the library does, so it runs attached or not; paused while detached. The indicator
// animation, page transform and cycle direction are not kept (it always moves forward); plain
// indicator dots are drawn in the selected/unselected colours.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = this::nextPage;
    private SliderViewAdapter<?> adapter;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private int scrollTimeInSec = 2;
    private int position;
    private boolean cycling;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        if (adapter != null) {
            adapter.setObserver(null);
        }
        adapter = sliderAdapter;
        position = 0;
        removeAllViews();
        if (adapter != null) {
            adapter.setObserver(this::showPage);
        }
        showPage();
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** Seconds between pages; below 1 counts as 1, so the cycle never spins without a pause. */
    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, Math.max(1, scrollTimeInSec) * 1000L);
    }

    private void nextPage() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 0) {
            position = (position + 1) % count;
            showPage();
        }
        startAutoCycle();
    }

    private void showPage() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            position = 0;
            removeAllViews();
        } else {
            if (position >= count) {
                position = 0;
            }
            View page = adapter.pageView(this, position);
            if (page.getParent() != this) {
                removeAllViews();
                addView(page);
            }
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 12 * density;
        float x = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() - 10 * density;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == position ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * gap, y, radius, dotPaint);
        }
    }
}
