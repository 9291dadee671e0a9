/*
 * RecyclerView adapter that shows part work stations as cards, each with part number, description,
 * request and pick counts, an elapsed-time timer and an optional image. Images come first from a
 * map of ImageCache records, which is read from the database in the constructor when image
 * rendering is on. When a part's image is missing or its date differs, the image is fetched from
 * the image service, set on the view if it still shows that part, and saved to both the database
 * and the map. setNormalObjectsWithFilter merges a list into the items at an offset and then
 * restarts a one-second timer. Each tick reruns refreshPartWorkStationCalls on the UI thread for
 * every holder in displayObjects, a set that binding adds to and recycling removes from.
 */
package com.syrimex.flow.ui.adapter.parts_management;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.rushorm.core.RushSearch;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.parts_management.PreferencesHelper;
import com.syrimex.flow.instrumentation.parts_management.TimerHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.parts_management.ImageCache;
import com.syrimex.flow.model.parts_management.PartWorkStation;
import com.syrimex.flow.rest.parts_management.ImageService;
import com.syrimex.flow.rest.parts_management.RestServices;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TableViewAdapter extends BaseRecyclerView<PartWorkStation, RecyclerView.ViewHolder> {

    public static final String TAG = TableViewAdapter.class.getSimpleName();

    private Activity context;
    private int columnsView;
    /**
     * The only color; every row index taken modulo its length is 0, so all rows get this
     * background.
     */
    private int[] colors = new int[]{
            Color.parseColor("#2B2A2B")
    };

    /**
     * One entry per part id, since put replaces; filled here in the constructor and updated only
     * by loadImage.
     */
    private HashMap<Long, ImageCache> imageCacheByPartId;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Ticks since the timer last started, added as seconds to each part's elapsed time so the
     * timer text moves without new data; incremented on the Timer thread and read on the UI
     * thread.
     */
    private int counter = 0;
    /**
     * Holders currently bound to rows; being a set, a holder bound again is not tracked twice.
     */
    private Set<RecyclerView.ViewHolder> displayObjects;


    /**
     * columnsCount is unboxed into an int, so null throws here.
     */
    public TableViewAdapter(Activity context, Integer columnsCount) {
        this.context = context;
        this.columnsView = columnsCount;
        displayObjects = new LinkedHashSet<>();
        imageCacheByPartId = new LinkedHashMap<>();
        List<ImageCache> imageCacheList = new LinkedList<>();
        // With image rendering off the map stays empty, and turning it on later does not load the
        // stored cache into this adapter.
        if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_IMAGE)) {
            imageCacheList = new RushSearch().find(ImageCache.class);
        }
        imageCacheByPartId.clear();
        // If two records share a part id, the later one in the list wins.
        for (ImageCache imageCache : imageCacheList) {
            imageCacheByPartId.put(imageCache.getPartId(), imageCache);
        }
    }

    /**
     * Stopping first keeps only one timer ticking. With delay 0 and a 1000 ms period the first
     * tick runs at once, so counter is already 1 then: a part with 65000 ms elapsed shows 66000,
     * then 67000 a second later.
     */
    private void startTimer() {
        stopTimer();
        counter = 0;
        //set a new Timer
        timerTask = new TimerTask() {
            @Override
            public void run() {
                counter++;
                // Timer runs its task on its own thread, while views may only be changed on the UI
                // thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (RecyclerView.ViewHolder holder : displayObjects) {
                            // A position of -1 means the holder is not tied to a row now, so it is
                            // skipped; the cast holds because onCreateViewHolder only makes
                            // ViewHolderItem.
                            if (holder.getAdapterPosition() >= 0 && recyclerObjects.get(holder.getAdapterPosition()) != null)
                                refreshPartWorkStationCalls(((ViewHolderItem) holder), recyclerObjects.get(holder.getAdapterPosition()));
                        }
                    }
                });

            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1*1000);
    }

    /**
     * Cancelling the Timer drops its scheduled tasks; nulling both fields makes a second call do
     * nothing.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Sets the timer text and chooses the card colors from the lock flag and the two counts; it
     * runs on every bind and on every timer tick.
     */
    private void refreshPartWorkStationCalls(ViewHolderItem holder, PartWorkStation partWorkStation) {
        holder.tvTimer.setText(TimerHelper.toDisplayTime(partWorkStation.getRequestLongTimeElapsed() + (counter * 1000)));
        holder.tvNumRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
        holder.tvNumPickRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));

        // Locked rows get a white card, a disabled item, a dimmed notify view and the empty icon,
        // whatever their counts.
        if (!partWorkStation.lock) {
            holder.vColorNotify.setAlpha(1.0f);
            holder.itemView.setEnabled(true);
            holder.ivEmpty.setVisibility(View.GONE);
            // Unlocked with no requests and no picks, the card is plain white.
            if (partWorkStation.getNumRequests() == 0 && partWorkStation.getNumPickRequests() == 0) {
                holder.cardView.setCardBackgroundColor(Color.WHITE);
                holder.setTextColor(Color.BLACK);
                holder.setIconColor(Color.BLACK);
            } else {
                // Requests only (say 2 requests, 0 picks) give the first highlight color with
                // black text.
                if (partWorkStation.getNumRequests() > 0 && partWorkStation.getNumPickRequests() == 0) {
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#FFBD38"));
                    holder.setTextColor(Color.BLACK);
                    holder.setIconColor(Color.BLACK);
                } else {
                    // Any pick (say 0 requests, 1 pick, or 3 and 1) gives the second highlight
                    // color with white text and icons.
                    if (partWorkStation.getNumRequests() >= 0 && partWorkStation.getNumPickRequests() > 0) {
                        holder.cardView.setCardBackgroundColor(Color.parseColor("#2774C8"));
                        holder.setTextColor(Color.WHITE);
                        holder.setIconColor(Color.WHITE);
                    } else {
                        // Reached only when a count is negative.
                        holder.cardView.setCardBackgroundColor(Color.WHITE);
                        holder.setTextColor(Color.BLACK);
                        holder.setIconColor(Color.BLACK);
                    }
                }
            }
        } else {
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.setTextColor(Color.BLACK);
            holder.setIconColor(Color.BLACK);
            holder.itemView.setEnabled(false);
            holder.vColorNotify.setAlpha(0.3f);
            holder.ivEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_part, parent, false);

        return new ViewHolderItem(itemView);
    }

    /**
     * Dropping the holder stops the timer from updating a view that now sits in the pool; it is
     * added back when bound again.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        displayObjects.remove(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        super.onBindViewHolder(viewHolder, position);
        // Registers the holder so timer ticks refresh it until it is recycled.
        displayObjects.add(viewHolder);
        LOGH.d(TAG, "onBindViewHolder: " + position);
        // With 3 columns, position 9 gives 9 / 4 = 2; a column count of -1 would divide by zero.
        int viewType = position / (columnsView + 1);
        final ViewHolderItem holder = (ViewHolderItem) viewHolder;
        // Reads the item at the holder's adapter position rather than the position argument.
        final PartWorkStation partWorkStation = recyclerObjects.get(holder.getAdapterPosition());

        refreshPartWorkStationCalls(holder, partWorkStation);

        holder.tvPartNumber.setText(partWorkStation.getPartNumber().trim());
        holder.tvPartSmartDescription.setText(partWorkStation.getPartSmartDescription().trim());
        holder.tvNumRequests.setText(String.valueOf(partWorkStation.getNumRequests()));
        holder.tvNumPickRequests.setText(String.valueOf(partWorkStation.getNumPickRequests()));

        LOGH.d(TAG, "PartId: " + partWorkStation.getPartId() + ", Time elapsed: " + TimerHelper.toDisplayTime(partWorkStation.getRequestLongTimeElapsed()));

        // Preferences are read on each bind, so a changed setting shows on a row once it is bound
        // again.
        if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_PART_NUMBER)) {
            holder.tvPartNumber.setVisibility(View.VISIBLE);
        } else {
            holder.tvPartNumber.setVisibility(View.GONE);
        }

        if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_PART_SMART_DESCRIPTION)) {
            holder.tvPartSmartDescription.setVisibility(View.VISIBLE);
        } else {
            holder.tvPartSmartDescription.setVisibility(View.GONE);
        }

        if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_IMAGE)) {
            holder.ivPart.setVisibility(View.VISIBLE);
            // Marks the part the view now shows, so an image arriving for an earlier part is not
            // set on it.
            holder.ivPart.setTag(partWorkStation.getPartId());
            ImageCache partWorkStationCache = imageCacheByPartId.get(partWorkStation.getPartId());
            // The cache is used only when the part's image date equals the cached date: cached 100
            // with part date 100 decodes the cache, while part date 120 fetches again.
            if (partWorkStationCache != null && (partWorkStation.getImageUpdatedDate().longValue() == partWorkStationCache.getLastUpdated().longValue())) {
                LOGH.d(TAG, "Load image from cache, partId:" + partWorkStation.getPartId());
                Bitmap bitmap = base64ToBitmap(partWorkStationCache.getImageBase64());
                // An empty or undecodable cached image shows the launcher icon.
                if (bitmap != null) holder.ivPart.setImageBitmap(bitmap);
                else
                    holder.ivPart.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
            } else {
                // A reused holder would show its earlier part's image until this one's arrives,
                // and on for good if none does.
                holder.ivPart.setImageDrawable(null);
                loadImage(holder, partWorkStation);
            }
        } else {
            holder.ivPart.setVisibility(View.GONE);
        }
        if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_CALLS)) {
            holder.vContainerCalls.setVisibility(View.VISIBLE);
        } else {
            holder.vContainerCalls.setVisibility(View.GONE);
        }
        if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_TIMER)) {
            holder.vContainerTimer.setVisibility(View.VISIBLE);
        } else {
            holder.vContainerTimer.setVisibility(View.GONE);
        }

        holder.itemView.setBackgroundColor(colors[viewType % colors.length]);
    }

    /**
     * Keeps a reference to the ImageView so the callback can compare its tag with the part it
     * requested.
     */
    private void loadImage(final ViewHolderItem holder, final PartWorkStation partWorkStation) {
        final ImageView ivPart = holder.ivPart;
        RestServices.getInstance(context).create(ImageService.class).getImage(new ImageService.ImageBody(partWorkStation.getPartId())).enqueue(new Callback<ImageService.ImageResponse>() {
            @Override
            public void onResponse(Call<ImageService.ImageResponse> call, Response<ImageService.ImageResponse> response) {
                final ImageService.ImageResponse imageResponse = response.body();
                if (imageResponse != null) {
                    // Deletes the earlier record from the database and the map so each part keeps
                    // one record; it uses the response's part id, not the requested one.
                    ImageCache imageCacheOld = imageCacheByPartId.get(imageResponse.getPartId());
                    if (imageCacheOld != null) {
                        imageCacheOld.delete();
                        imageCacheByPartId.remove(imageResponse.getPartId());
                    }
                    // An image for a part the view no longer shows is only cached. An empty or
                    // null image is still cached below. A later bind with the same date then
                    // shows the launcher icon instead of fetching again.
                    if (partWorkStation.getPartId().equals(ivPart.getTag())
                            && imageResponse.getImage() != null && !imageResponse.getImage().isEmpty()) {
                        Bitmap bitmap = base64ToBitmap(imageResponse.getImage());
                        ivPart.setImageBitmap(bitmap);
                    }

                    ImageCache imageCache = new ImageCache();
                    imageCache.setImageBase64(imageResponse.getImage());
                    imageCache.setLastUpdated(imageResponse.getUpdatedDate());
                    imageCache.setPartId(imageResponse.getPartId());
                    // Persists the new record; storing it in the map lets later binds with a
                    // matching date skip the fetch.
                    imageCache.save();

                    imageCacheByPartId.put(imageCache.getPartId(), imageCache);

                    LOGH.d(TAG, "Success loading ivPart: " + partWorkStation.getPartId());
                } else {
                    // No response body hides the image for this row, unless the view shows
                    // another part by now.
                    if (partWorkStation.getPartId().equals(ivPart.getTag())) {
                        ivPart.setVisibility(View.GONE);
                    }
                    LOGH.e(TAG, "Failed loading ivPart: " + partWorkStation.getPartId());
                }
            }

            // A failed call only logs, leaving the image cleared by the bind.
            @Override
            public void onFailure(Call<ImageService.ImageResponse> call, Throwable t) {
                LOGH.e(TAG, "Failed loading ivPart: " + partWorkStation.getPartId());
            }
        });
    }

    /**
     * Returns null for null or empty input; android.util.Base64 throws on malformed input rather
     * than returning null.
     */
    private Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // Bytes that are not a decodable image give no bitmap either.
        if (decodedByte == null) return null;
        // Scales to 50 by 50 without filtering, so aspect ratio is not kept: a 200 by 100 image
        // becomes square.
        return Bitmap.createScaledBitmap(decodedByte, 50, 50, false);
    }


    /**
     * Writes each element at offsetGrid plus its index, replacing an item only when equals says it
     * differs and notifying just that row; elements past the end are appended. With 5 items,
     * offset 3 and a list of 4, positions 3 and 4 are compared and two items are appended at 5 and
     * 6. With 2 items and offset 5, the first element lands at 2, not 5. Items are never removed.
     * The timer restarts at the end, resetting counter.
     */
    public void setNormalObjectsWithFilter(List<PartWorkStation> normalElementList, final int offsetGrid) {
        int position = 0;
        for (PartWorkStation partWorkStation : normalElementList) {
            int positionWithOffset = offsetGrid + position;
            if (positionWithOffset < getItems().size()) {
                if (!recyclerObjects.get(positionWithOffset).equals(partWorkStation)) {
                    recyclerObjects.set(positionWithOffset, partWorkStation);
                    notifyItemChanged(positionWithOffset);
                }
            } else {
                recyclerObjects.add(partWorkStation);
                notifyItemInserted(recyclerObjects.size() - 1);
            }
            ++position;
        }
        startTimer();
    }

    /**
     * Looks up each child view once per holder so binds and ticks reuse them.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {
        TextView tvPartNumber;
        TextView tvPartSmartDescription;
        TextView tvTimer;
        ImageView ivPart;
        View vContainerCalls;
        View vContainerTimer;
        TextView tvNumRequests;
        TextView tvNumPickRequests;
        View vColorNotify;
        CardView cardView;
        ImageView ivRequests;
        ImageView ivPicks;
        ImageView ivEmpty;

        ViewHolderItem(View view) {
            super(view);
            tvPartNumber = view.findViewById(R.id.tv_part_number);
            tvPartSmartDescription = view.findViewById(R.id.tvPartSmartDescription);
            tvTimer = view.findViewById(R.id.tv_timer);
            ivPart = view.findViewById(R.id.iv_part_image);
            vContainerCalls = view.findViewById(R.id.v_container_calls);
            vContainerTimer = view.findViewById(R.id.v_container_timer);
            tvNumRequests = view.findViewById(R.id.tv_num_requests);
            tvNumPickRequests = view.findViewById(R.id.tv_num_pick_requests);
            vColorNotify = view.findViewById(R.id.v_color_notify);
            cardView = view.findViewById(R.id.card_view);
            ivRequests = view.findViewById(R.id.ivRequests);
            ivPicks = view.findViewById(R.id.ivPicks);
            ivEmpty = view.findViewById(R.id.ivEmpty);
        }

        /**
         * Applies one color to all five text views, so callers switch the whole card's text
         * together.
         */
        void setTextColor(int color) {
            tvTimer.setTextColor(color);
            tvNumPickRequests.setTextColor(color);
            tvNumRequests.setTextColor(color);
            tvPartNumber.setTextColor(color);
            tvPartSmartDescription.setTextColor(color);
        }

        /**
         * SRC_IN keeps each icon's shape and replaces its color with the given one.
         */
        void setIconColor(int color) {
            ivRequests.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ivPicks.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
