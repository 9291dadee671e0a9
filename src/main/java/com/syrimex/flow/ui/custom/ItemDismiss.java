/*
 * A RecyclerView touch callback that paints a grey strip and a cancel icon behind an item while it
 * is swiped to the right, and rejects drag moves. The paints and the icon bitmap are created on
 * the first draw and then reused.
 */
package com.syrimex.flow.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.BitmapHelper;

public class ItemDismiss extends ItemTouchHelper.SimpleCallback {

    private Paint paint;
    private Paint bitmapPaint;
    private Context context;
    private Bitmap bitmapCancelDelivery;

    public ItemDismiss(Context context) {
        // No drag directions; right is the swipe direction.
        super(0, ItemTouchHelper.RIGHT);
        this.context = context;
    }

    @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Returning 0 here replaces the constructor's right-swipe flag for every holder.
     */
    @Override public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return 0;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
            boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            View itemView = viewHolder.itemView;

            if (paint == null) {
                bitmapPaint = new Paint();
                paint = new Paint();
                paint.setColor(ContextCompat.getColor(context, R.color.grey));
            }

            // Only rightward offsets are painted, and the strip runs from the item's left edge to
            // x = dX.
            if (dX > 0) {
                c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), paint);
                if (bitmapCancelDelivery == null) {
                    bitmapCancelDelivery = BitmapHelper.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ic_cancel_button));
                }
                // The icon fades in with the swipe: dX 100 gives alpha 50. Past 300 px the alpha
                // keeps its last value, which is at most 150.
                if (dX <= 300) {
                    bitmapPaint.setAlpha((int) dX / 2);
                }
                // 16 dp converted to pixels and rounded; at density 2 this gives 32.
                int iconMargin = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
                // Centres the icon vertically. For an item from 100 to 300 with a 48 px icon, top
                // = 100 + (200 − 48) / 2 = 176.
                float top = (float) itemView.getTop() + ((float) itemView.getBottom() - (float) itemView.getTop() - (float) bitmapCancelDelivery.getHeight()) / 2;
                float left = itemView.getLeft() + iconMargin;
                c.drawBitmap(bitmapCancelDelivery, left, top, bitmapPaint);
            }
            // The superclass moves the item view by dX. It is called only in the swipe state,
            // because the call sits inside that check.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
