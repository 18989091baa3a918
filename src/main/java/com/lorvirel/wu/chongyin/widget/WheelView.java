/*
 * Draws the adapter's items as text lines one item height apart, centred on the middle band, and
 * turns vertical drags into changes of the current item. Its state is mCurrentItem plus
 * mScrollingOffset: onDraw places item i at the centre plus the offset plus (i − current) item
 * heights. doScroll moves the offset and shifts whole items into mCurrentItem whenever the offset
 * passes half an item. Changing listeners hear every change of the current item; scrolling
 * listeners hear the start and end of each drag. The measured size comes from the adapter's
 * longest item and mVisibleItems.
 */
package com.lorvirel.wu.chongyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the items of a {@link WheelAdapter}. The current item sits in the middle
 * band, highlighted; dragging moves it one item per item height and releasing snaps back to the
 * item nearest the middle. Not cyclic: the wheel stops at the first and last item.
 */
public class WheelView extends View {

    /**
     * The number of rows shown by default; onMeasure makes the height this many item heights plus
     * padding.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Converted in init with COMPLEX_UNIT_SP, so it follows both density and the user's font
     * scale; both text paints use it.
     */
    private static final float TEXT_SIZE_SP = 18f;
    /** Item height as a multiple of the text size. */
    private static final float ITEM_HEIGHT_FACTOR = 2.2f;

    private static final int ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int VALUE_TEXT_COLOR = 0xFF333333;
    private static final int BAND_LINE_COLOR = 0xFFDDDDDD;
    /**
     * ARGB with a low alpha, so the band only slightly darkens what lies beneath it.
     */
    private static final int BAND_FILL_COLOR = 0x11000000;

    private WheelAdapter mAdapter;
    /**
     * Index of the item in the middle band; changeCurrentItem keeps it within 0..count-1 once an
     * adapter has items.
     */
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;

    private TextPaint mItemsPaint;
    private TextPaint mValuePaint;
    private Paint mBandPaint;
    private Paint mLinePaint;
    /**
     * Fixed in init from the text size: 18 sp at a scaled density of 2 is 36 px of text, and
     * (int)(36 × 2.2) gives 79 px rows.
     */
    private int mItemHeight;

    /** Pixel offset of the current item from the middle while dragging; 0 when at rest. */
    private int mScrollingOffset = 0;
    /**
     * The y of the last movement already applied; fractions below a pixel carry over to the next
     * move.
     */
    private float mLastTouchY;
    /**
     * True from the first non-zero move of a drag until release, so scrolling listeners hear each
     * start and finish once.
     */
    private boolean mIsScrollingPerformed = false;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());

        mItemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mItemsPaint.setTextSize(textSize);
        mItemsPaint.setColor(ITEMS_TEXT_COLOR);
        mItemsPaint.setTextAlign(Paint.Align.CENTER);

        mValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextSize(textSize);
        mValuePaint.setColor(VALUE_TEXT_COLOR);
        mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mValuePaint.setTextAlign(Paint.Align.CENTER);

        mBandPaint = new Paint();
        mBandPaint.setColor(BAND_FILL_COLOR);
        mLinePaint = new Paint();
        mLinePaint.setColor(BAND_LINE_COLOR);
        // The line follows density, e.g. 3 px at density 3, but is never thinner than 1 px.
        mLinePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));

        // At least 1 px, because doScroll and onDraw divide by it.
        mItemHeight = Math.max(1, (int) (textSize * ITEM_HEIGHT_FACTOR));
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Sets the items to show. The current item is kept, clamped to the new range; a clamp is
     * reported to the changing listeners like any other change.
     */
    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A new adapter drops any drag offset, so its current item is drawn exactly in the band.
        mScrollingOffset = 0;
        int count = getItemsCount();
        // An empty or null adapter leaves mCurrentItem as it is, so that index returns if a larger
        // adapter is set later.
        if (count > 0 && mCurrentItem >= count) {
            setCurrentItem(count - 1);
        }
        // The width depends on the adapter's longest item, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves to the item at index, clamped to the adapter's range; ignored while there is no item.
     */
    public void setCurrentItem(int index) {
        // A jump clears the drag offset, so the chosen item sits exactly in the band.
        mScrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Values below 1 become 1, so the wheel is always at least one row tall.
        mVisibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        // A null adapter counts as empty, which stops drawing items and turns touches away.
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int count = getItemsCount();
        if (count <= 0) {
            return;
        }
        // Clamps the index, e.g. 7 with 5 items becomes 4 and −2 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        // Listeners fire only on a real change, with the old and new index; setting the same item
        // again is silent.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
        // Estimates the widest item as that many "0" characters in the bold paint, at least one.
        int textWidth = (int) Math.ceil(Math.max(1, maxLength) * mValuePaint.measureText("0"));
        // Leave an item height of air on each side of the widest text
        int width = textWidth + 2 * mItemHeight + getPaddingLeft() + getPaddingRight();
        // Fits mVisibleItems rows exactly, e.g. 5 × 79 = 395 px plus padding.
        int height = mVisibleItems * mItemHeight + getPaddingTop() + getPaddingBottom();

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize lets an exact parent size win, and caps the wanted size at an upper bound
        // the parent gives.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = top + (bottom - top) / 2f;

        // Middle band marking the current item
        float bandTop = centerY - mItemHeight / 2f;
        float bandBottom = centerY + mItemHeight / 2f;
        // The band spans the full width, ignoring horizontal padding, and is drawn even when there
        // are no items.
        canvas.drawRect(0, bandTop, getWidth(), bandBottom, mBandPaint);
        canvas.drawLine(0, bandTop, getWidth(), bandTop, mLinePaint);
        canvas.drawLine(0, bandBottom, getWidth(), bandBottom, mLinePaint);

        int count = getItemsCount();
        if (count <= 0) {
            return;
        }

        canvas.save();
        // Clips to the padded height, so items entering or leaving during a drag never draw over
        // the padding.
        canvas.clipRect(0, top, getWidth(), bottom);

        Paint.FontMetrics fm = mItemsPaint.getFontMetrics();
        // Shifts from an item's centre to its baseline: ascent is negative, so this centres the
        // ascent-to-descent span on the item's centre.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // One extra item on each side, so items sliding in during a drag are drawn too
        int half = (bottom - top) / (2 * mItemHeight) + 1;
        // With 395 px of room and 79 px rows, half is 395 / 158 + 1 = 3, so items current−3 to
        // current+3 are tried.
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            String text = mAdapter.getItem(i);
            if (text == null) {
                continue;
            }
            // For example, with current 4 and offset +20, item 3 lands at −79 + 20, which is 59 px
            // above the centre.
            float itemCenterY = centerY + mScrollingOffset + (i - mCurrentItem) * mItemHeight;
            // Only the current item uses the bold dark paint, even while a drag has moved it
            // partly out of the band.
            TextPaint paint = i == mCurrentItem ? mValuePaint : mItemsPaint;
            canvas.drawText(text, centerX, itemCenterY + baselineShift, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so a disabled or empty wheel does not claim the gesture.
        if (!isEnabled() || getItemsCount() <= 0) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keep scroll views around the wheel from taking over the drag
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Consuming DOWN is what makes the following MOVE and UP events arrive here.
                return true;

            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Truncated toward zero to whole pixels; the remainder stays in mLastTouchY.
                int delta = (int) (y - mLastTouchY);
                if (delta == 0) {
                    return true;
                }
                // Keep the fraction below a pixel for the next move
                mLastTouchY += delta;
                if (!mIsScrollingPerformed) {
                    mIsScrollingPerformed = true;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Listeners hear scrolling started before the first item change this drag causes.
                doScroll(delta);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The current item is always the one nearest the middle, so snapping is
                // just dropping the offset
                mScrollingOffset = 0;
                invalidate();
                if (mIsScrollingPerformed) {
                    mIsScrollingPerformed = false;
                    for (OnWheelScrollListener listener : mScrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        // Other actions, such as extra pointers, go to the default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Adds delta pixels to the drag. Dragging down (positive delta) brings earlier items to the
     * middle. The offset cannot go past the first or last item, and whenever it passes half an
     * item height the current item changes by the whole items passed.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int offset = mScrollingOffset + delta;
        // Dragging down can move at most mCurrentItem items, so item 0 can reach the middle but
        // not pass it; minOffset stops the last item in the same way.
        int maxOffset = mCurrentItem * mItemHeight;
        int minOffset = -(count - 1 - mCurrentItem) * mItemHeight;
        offset = Math.max(minOffset, Math.min(offset, maxOffset));

        // Example with 79 px rows: current 2, offset 0 and delta +50 give offset 50, round(0.63) =
        // 1, so current becomes 1 and the offset becomes 50 − 79 = −29. Item 1 was already 29 px
        // above the middle, so nothing on screen moves.
        int itemsPassed = Math.round((float) offset / mItemHeight);
        if (itemsPassed != 0) {
            offset -= itemsPassed * mItemHeight;
            // Minus, because a positive offset moves items down and brings earlier items to the
            // middle; changing listeners fire during the drag.
            changeCurrentItem(mCurrentItem - itemsPassed);
        }
        mScrollingOffset = offset;
        // Redraws with the new offset on every move, even when the clamp left it unchanged.
        invalidate();
    }
}
