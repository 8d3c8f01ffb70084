// Stand-in for PatternLockView's PatternLockView (stubs/): a 3×3 grid of dots drawn on by touch.
// A finger hits a dot when within 40% of a cell of its centre; the path between two touch points is
// followed, so a straight stroke over a dot picks it up. Down starts a pattern, each new dot is
// reported as progress, up reports the pattern, or clears the drawing when no dot was hit; a pattern
// stays drawn until cleared.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.lock.pattern.listener.PatternListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PatternLockView extends View {
    private static final int SIZE = 3;

    private final List<PatternListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        // The attributes go to View only; none of the library's styled attributes, such as dot
        // count, colours or sizes, are read here.
        super(context, attrs);
    }

    public void addPatternLockListener(PatternListener listener) {
        listeners.add(listener);
    }

    /** Dots per row (and per column). */
    public int getDotCount() {
        // The count is fixed at 3 here, whereas the library takes it from an attribute.
        return SIZE;
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
        notifyListeners(PatternListener::onPatternCleared);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cellWidth() <= 0 || cellHeight() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                notifyListeners(PatternListener::onPatternStarted);
                lastX = event.getX();
                lastY = event.getY();
                follow(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    follow(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                follow(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                follow(event.getX(), event.getY());
                if (pattern.isEmpty()) {
                    clearPattern();
                } else {
                    notifyListeners(l -> l.onPatternDetected(new ArrayList<>(pattern)));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Checks the path from the last touch point to (x, y) for dots, in steps of a tenth of a cell. */
    private void follow(float x, float y) {
        float dx = x - lastX;
        float dy = y - lastY;
        int steps = 1 + (int) (10 * Math.max(Math.abs(dx) / cellWidth(), Math.abs(dy) / cellHeight()));
        for (int i = 1; i <= steps; i++) {
            hit(lastX + dx * i / steps, lastY + dy * i / steps);
        }
        lastX = x;
        lastY = y;
    }

    private void hit(float x, float y) {
        float cx = (x - getPaddingLeft()) / cellWidth();
        float cy = (y - getPaddingTop()) / cellHeight();
        int column = (int) Math.floor(cx);
        int row = (int) Math.floor(cy);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE
                || Math.hypot(cx - column - 0.5f, cy - row - 0.5f) > 0.4f) {
            return;
        }
        Dot dot = Dot.of(row, column);
        if (!pattern.contains(dot)) {
            pattern.add(dot);
            notifyListeners(l -> l.onPatternProgress(new ArrayList<>(pattern)));
        }
    }

    private void notifyListeners(Consumer<PatternListener> event) {
        for (PatternListener l : new ArrayList<>(listeners)) {
            event.accept(l);
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centreX(Dot dot) {
        return getPaddingLeft() + (dot.column + 0.5f) * cellWidth();
    }

    private float centreY(Dot dot) {
        return getPaddingTop() + (dot.row + 0.5f) * cellHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(cellWidth(), cellHeight());
        int accent = Color.rgb(0x21, 0x96, 0xF3);
        paint.setColor(accent);
        paint.setStrokeWidth(cell * 0.05f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1);
            Dot b = pattern.get(i);
            canvas.drawLine(centreX(a), centreY(a), centreX(b), centreY(b), paint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                Dot dot = Dot.of(row, column);
                paint.setColor(pattern.contains(dot) ? accent : Color.GRAY);
                canvas.drawCircle(centreX(dot), centreY(dot), cell * 0.1f, paint);
            }
        }
    }

    /** One dot of the grid; its id is row × 3 + column. */
    public static class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Dot of(int row, int column) {
            // Each call makes a new Dot and does no range check, whereas the library hands out
            // shared instances and rejects a row or column outside the grid; pattern.contains
            // still works because equals compares row and column.
            return new Dot(row, column);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * SIZE + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return getId();
        }
    }
}
