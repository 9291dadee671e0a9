/*
 * A bar of five fixed image slots, taken from the inflated layout, that callers fill in order with
 * an icon and an action code and empty from the end. Each slot's tag holds its action code. The
 * click listener on every slot forwards that tag to one registered listener, and lookups by action
 * scan the tags. The slots exist only after onFinishInflate, so the other methods need inflation
 * to have happened first.
 */
package com.syrimex.flow.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;

import com.syrimex.flow.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BottomView extends LinearLayout {

    public static final int SAVE_INITIAL = 10;
    public static final int HOLD = 14;
    public static final int ASSIGN_INITIAL = 13;
    public static final int REQUEST_INITIAL = 12;
    public static final int VOID_INITIAL = 6;
    public static final int BACK_BUTTON = 4;
    public static final int NEXT_EXCEPTION_BUTTON = 5;
    public static final int CANCEL_BUTTON = 7;
    public static final int COMPLETE_BUTTON = 8;
    public static final int BEGIN_BUTTON = 1;
    public static final int EXCEPTION_BUTTON = 9;
    public static final int PICK_ANYWAY_BUTTON = 11;
    public static final int COMPLETE_MESSAGE = 3;
    /**
     * Must match the five slot ids looked up in initBottomViews.
     */
    private static final int limitBottomViews = 5;
    public static final int BEGIN_PICK_PROCESS = 2;
    public static final int BEGIN_DELIVERY_ANYWAY_BUTTON = 0;
    private BottomViewItemListener listener;

    /**
     * A lint-only check that action arguments are one of these codes; with SOURCE retention
     * nothing is kept at runtime.
     */
    @IntDef({VOID_INITIAL, SAVE_INITIAL, BEGIN_PICK_PROCESS, BEGIN_BUTTON, COMPLETE_MESSAGE, PICK_ANYWAY_BUTTON,
            NEXT_EXCEPTION_BUTTON, BACK_BUTTON, CANCEL_BUTTON, COMPLETE_BUTTON, EXCEPTION_BUTTON, REQUEST_INITIAL,
            ASSIGN_INITIAL, HOLD, BEGIN_DELIVERY_ANYWAY_BUTTON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BottomViewRetention {

    }

    /**
     * Count of filled slots; the filled ones are always the first totalBottomItems entries of
     * imageViewItems.
     */
    private int totalBottomItems;
    private ImageView[] imageViewItems;

    public BottomView(Context context) {
        super(context);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public void addBottomItemView(int image, @BottomViewRetention int actionLabel) {
        // Once all five slots are filled, further calls are ignored without any error.
        if (totalBottomItems < limitBottomViews) {
            imageViewItems[totalBottomItems].setImageResource(image);
            imageViewItems[totalBottomItems].setVisibility(View.VISIBLE);
            imageViewItems[totalBottomItems].setTag(actionLabel);
            imageViewItems[totalBottomItems].setEnabled(true);
            totalBottomItems++;
        }
    }

    /**
     * Returns the lowest slot that carries the code, so if one action was added twice the first
     * copy is found. Returns null when no slot matches.
     */
    public ImageView getBottomViewWithAction(@BottomViewRetention int actionLabel) {
        for (ImageView imageViewItem : imageViewItems) {
            // Unused slots carry no tag
            Integer tag = (Integer) imageViewItem.getTag();
            if (tag != null && tag == actionLabel) {
                return imageViewItem;
            }
        }
        return null;
    }

    public void clean() {
        // Empties the slots one at a time from the last until the count reaches zero.
        while (totalBottomItems != 0) {
            deleteBottomItemView();
        }
    }

    public void deleteBottomItemView() {
        if (totalBottomItems > 0) {
            totalBottomItems--;
            // Removes only the newest slot, like popping a stack. Clearing its tag keeps the slot
            // out of getBottomViewWithAction.
            imageViewItems[totalBottomItems].setVisibility(GONE);
            imageViewItems[totalBottomItems].setTag(null);
            imageViewItems[totalBottomItems].setImageDrawable(null);
        }
    }

    public void setListener(BottomViewItemListener listener) {
        this.listener = listener;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        initBottomViews();
    }

    private void initBottomViews() {
        totalBottomItems = 0;
        imageViewItems = new ImageView[limitBottomViews];
        imageViewItems[0] = findViewById(R.id.imageViewFirstItem);
        imageViewItems[1] = findViewById(R.id.imageViewSecondItem);
        imageViewItems[2] = findViewById(R.id.imageViewThirdItem);
        imageViewItems[3] = findViewById(R.id.imageViewFourthItem);
        imageViewItems[4] = findViewById(R.id.imageViewFifthItem);

        for (final ImageView imageView : imageViewItems) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    if (listener != null) {
                        // Sends the slot's tag as it is, which is null for a slot that was never
                        // filled or has been deleted.
                        listener.onBottomViewItemClicked((Integer) imageView.getTag());
                    }
                }
            });
        }
    }

    /**
     * Swaps only the picture. The slot keeps its tag, so clicks and lookups behave as before.
     * position must be 0 to 4.
     */
    public void changeIcon(int image, Integer position) {
        imageViewItems[position].setImageResource(image);
    }

    public interface BottomViewItemListener {
        void onBottomViewItemClicked(@BottomViewRetention Integer actionStatus);
    }
}
