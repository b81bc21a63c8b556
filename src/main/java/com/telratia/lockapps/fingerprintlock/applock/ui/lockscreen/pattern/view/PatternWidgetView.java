/*
 * Draws a 3x3 dot grid and turns a single touch drag into an ordered list of shared Cell objects.
 * onTouchEvent resets everything on finger down. For each touch point, including batched
 * historical ones, it adds the dot whose hit radius holds that point, if the dot is not chosen
 * yet. On finger up it hands the listener a copy of the list. patternDrawLookup mirrors the list
 * so each dot joins at most once, and onDraw reads both, with displayMode picking the colour and
 * stealth mode hiding progress. A finished pattern stays drawn until clearPattern or the next
 * finger down.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern grid. A drag from dot to dot builds the pattern; lifting the finger hands a copy of
 * it to the listener.
 */
public class PatternWidgetView extends View {

    private static final int SIZE = 3;
    private static final int COLOR_CORRECT = Color.WHITE;
    private static final int COLOR_WRONG = 0xFFF44336;

    /** One dot of the grid; instances are shared, so cells compare by identity. */
    public static class Cell {
        /**
         * Nine instances are built once and Cell.of returns them, so cells compare with ==. of()
         * throws for a row or column outside 0..2.
         */
        private static final Cell[][] sCells = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++) {
                for (int j = 0; j < SIZE; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    public enum DisplayMode {
        /**
         * Animate is drawn the same as Correct; onDraw only treats Wrong differently.
         */
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        /**
         * addCellAt calls both overloads for each new cell, this one first.
         */
        void onPatternCellAdded(List<Cell> pattern);

        void onPatternCellAdded(List<Cell> pattern, MotionEvent event);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were chosen; there are at most nine, since each dot can join once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(SIZE * SIZE);
    /**
     * [row][column] flags for dots already in the pattern; detectCell skips these.
     */
    private final boolean[][] patternDrawLookup = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean patternInProgress = false;
    private boolean tactileFeedbackEnabled = true;
    private boolean inStealthMode = false;
    /**
     * Last touch point, used for the trailing line to the finger; -1 until the first touch.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;

    public PatternWidgetView(Context context) {
        this(context, null);
    }

    public PatternWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * Unlike resetPattern, this also notifies the listener. Both put the mode back to Correct, so
     * a mode set just before clearing does not last.
     */
    public void clearPattern() {
        resetPattern();
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                patternDrawLookup[i][j] = false;
            }
        }
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        // Each cell is a third of the padded width; a 300 px view with no padding gives 100 px
        // cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        // The centre of column c lies at the left padding plus (c + 0.5) cells: 50, 150 and 250 px
        // in a 300 px view.
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** Returns the not yet chosen cell within hit radius of the point, or null. */
    private Cell detectCell(float x, float y) {
        // The radius is a third of the smaller cell side, 33.3 px for 100 px cells. Twice that is
        // less than the distance between centres, so at most one dot can match. For a touch at
        // (60, 140), the offset from (50, 150) squares to 200, which is within 1111, so Cell.of(1,
        // 0) is returned.
        float hitRadius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                float dx = x - centerX(j);
                float dy = y - centerY(i);
                if (!patternDrawLookup[i][j] && dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y, MotionEvent event) {
        Cell cell = detectCell(x, y);
        if (cell == null) {
            return;
        }
        // Marking the dot before notifying means later points near the same dot are ignored.
        patternDrawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            // FLAG_IGNORE_VIEW_SETTING makes the buzz play whatever the view's haptic setting is,
            // so only tactileFeedbackEnabled controls it.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(pattern);
            onPatternListener.onPatternCellAdded(pattern, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a fresh pattern and drops whatever the last drag left
                // behind.
                resetPattern();
                patternInProgress = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                // The down point itself can choose the first dot.
                addCellAt(x, y, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events without a down on this view are not consumed.
                if (!patternInProgress) {
                    return false;
                }
                // Points batched into one event are checked in order before the current one, so a
                // fast swipe does not skip a dot it passed over.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addCellAt(event.getHistoricalX(h), event.getHistoricalY(h), event);
                }
                addCellAt(x, y, event);
                break;
            case MotionEvent.ACTION_UP:
                patternInProgress = false;
                // A drag that hits no dot reports nothing. The copy lets the listener clear its
                // list without touching the view's own state.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                // Returns before the point is stored, since the pattern is gone.
                return true;
            default:
                return false;
        }
        inProgressX = x;
        inProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = Math.min(cellWidth(), cellHeight());
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // Stealth mode hides both the lines and the chosen-dot highlight; an empty pattern draws
        // only plain dots.
        boolean showPath = !inStealthMode && !pattern.isEmpty();

        if (showPath) {
            // Path lines between the chosen cells, then on to the finger while drawing.
            pathPaint.setColor(color);
            // setColor also takes the alpha from the colour itself, so setAlpha has to come after
            // it.
            pathPaint.setAlpha(160);
            pathPaint.setStrokeWidth(cellSize * 0.06f);
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row),
                        centerX(to.column), centerY(to.row), pathPaint);
            }
            // Only while the finger is down; after it lifts, the path ends at the last dot.
            if (patternInProgress) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row),
                        inProgressX, inProgressY, pathPaint);
            }
        }

        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                // Chosen dots get a translucent halo with a larger solid dot in the mode colour.
                // Other dots are smaller, slightly transparent and in the normal colour.
                boolean chosen = showPath && patternDrawLookup[i][j];
                if (chosen) {
                    dotPaint.setColor(color);
                    dotPaint.setAlpha(70);
                    // For 100 px cells the halo radius is 28 px and the dot radius 11 px, against
                    // 8 px for a dot that is not chosen.
                    canvas.drawCircle(centerX(j), centerY(i), cellSize * 0.28f, dotPaint);
                }
                dotPaint.setColor(chosen ? color : COLOR_CORRECT);
                dotPaint.setAlpha(chosen ? 255 : 200);
                canvas.drawCircle(centerX(j), centerY(i), cellSize * (chosen ? 0.11f : 0.08f), dotPaint);
            }
        }
    }
}
