/*
 * RecyclerView adapter that lays parts out as a grid, putting a row-number cell in front of every
 * columnsView parts, so that position / (columnsView + 1) gives a cell's row.
 * setNormalObjectsWithFilter builds that list, reloads the image cache from the Rush store and
 * restarts a one-second timer. Each tick repaints the timer and call colours of every bound part
 * holder. Images come from the in-memory cache when its date matches the part's, and otherwise
 * from an ImageService request whose reply replaces the stored entry. stopTimer is public so the
 * owner can end the ticks.
 */
package com.syrimex.flow.ui.adapter.parts_management;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class TableNumberViewAdapter extends BaseRecyclerView<Object, RecyclerView.ViewHolder> {

    private static final String TAG = TableViewAdapter.class.getSimpleName();

    private Activity context;
    /**
     * Background colours for numeration cells, picked by row parity so neighbouring rows
     * alternate.
     */
    private int[] rowColors = new int[]{
            Color.parseColor("#CDCDCD"),
            Color.parseColor("#191919")
    };
    /**
     * Background colours for part cells, picked by row parity in the same way.
     */
    private int[] colors = new int[]{
            Color.parseColor("#ACACAC"),
            Color.parseColor("#191919")
    };

    private final int TYPE_PART = 1;
    private final int TYPE_NUMERATION = 2;
    /**
     * Parts per grid row. setNormalObjectsWithFilter divides by it, so it must be positive
     * whenever the list is non-empty.
     */
    private int columnsView;
    private Timer timer;
    private TimerTask timerTask;
    private Set<RecyclerView.ViewHolder> displayObjects;
    /**
     * Ticks since the last startTimer, added as seconds to each part's elapsed request time. It is
     * reset to 0 there because a new list carries fresh elapsed values.
     */
    private int counter = 0;

    /**
     * Part id to cached image, rebuilt from the store on each setNormalObjectsWithFilter and kept
     * in step with the store by loadImage.
     */
    private HashMap<Long, ImageCache> imageCacheByPartId;


    public TableNumberViewAdapter(Activity context, Integer columnsView) {
        this.context = context;
        this.columnsView = columnsView;
        this.displayObjects = new LinkedHashSet<>();
        this.imageCacheByPartId = new LinkedHashMap<>();
    }

    /**
     * stopTimer runs first so that only one timer ever drives counter.
     */
    private void startTimer() {
        stopTimer();
        counter = 0;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With a delay of 0 the first tick runs at once, so the first repaint already adds
                // 1000 ms. After five ticks, 65000 ms elapsed is shown as 70000 ms.
                counter++;
                // Timer runs its task on a background thread, and views may only be touched on the
                // UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (RecyclerView.ViewHolder viewHolder : displayObjects) {
                            // A holder that is bound but no longer placed reports position -1,
                            // which would fail as a list index.
                            if (viewHolder.getAdapterPosition() >= 0 && recyclerObjects.get(viewHolder.getAdapterPosition()) instanceof PartWorkStation) {
                                refreshPartWorkStationCalls((ViewHolderItem) viewHolder, (PartWorkStation) recyclerObjects.get(viewHolder.getAdapterPosition()));
                            }
                        }
                    }
                });
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 0, 1000l);
    }

    /**
     * Nulling both fields makes repeated calls harmless, and lets startTimer call this even before
     * any timer exists.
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
     * Called on every bind and every tick, so it repaints the whole status each time from the
     * part's two counts.
     */
    private void refreshPartWorkStationCalls(ViewHolderItem viewHolderItem, PartWorkStation partWorkStation) {
        viewHolderItem.tvTimer.setText(TimerHelper.toDisplayTime(partWorkStation.getRequestLongTimeElapsed() + counter * 1000));
        // Both badges are reset first, so the final else branch, which sets only the notify
        // colour, leaves them at call_go_normal.
        viewHolderItem.tvNumRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
        viewHolderItem.tvNumPickRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
        // Example counts, requests/picks: 0/0 takes this branch, 3/1 the next, 2/0 the third, 1/3
        // the fourth, and 2/2 the final else.
        if (partWorkStation.getNumPickRequests() == 0 &&
                partWorkStation.getNumRequests() == 0) {
            viewHolderItem.vColorNotify.setBackgroundColor(Color.parseColor("#c3c3c3"));
            viewHolderItem.tvNumRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
            viewHolderItem.tvNumPickRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
        } else if (partWorkStation.getNumRequests() > partWorkStation.getNumPickRequests() &&
                partWorkStation.getNumPickRequests() > 0) {
            viewHolderItem.vColorNotify.setBackgroundColor(Color.parseColor("#FFA5D6A7"));
            viewHolderItem.tvNumRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
            viewHolderItem.tvNumPickRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_success));
        } else if (partWorkStation.getNumRequests() > partWorkStation.getNumPickRequests() &&
                partWorkStation.getNumPickRequests() == 0) {
            viewHolderItem.vColorNotify.setBackgroundColor(Color.parseColor("#FFF59D"));
            viewHolderItem.tvNumRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_warning));
            viewHolderItem.tvNumPickRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
        } else if (partWorkStation.getNumRequests() < partWorkStation.getNumPickRequests()) {
            viewHolderItem.vColorNotify.setBackgroundColor(Color.parseColor("#FFCDD2"));
            viewHolderItem.tvNumRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_normal));
            viewHolderItem.tvNumPickRequests.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.call_go_danger));
        } else {
            viewHolderItem.vColorNotify.setBackgroundColor(Color.parseColor("#c3c3c3"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_PART gets the row-counter layout.
        if (viewType == TYPE_PART) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_part_theme2, parent, false);
            return new ViewHolderItem(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_counter, parent, false);
            return new SimpleViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a PartWorkStation, in practice a Numeration, is drawn as a
        // row-number cell.
        if (recyclerObjects.get(position) instanceof PartWorkStation) {
            return TYPE_PART;
        } else return TYPE_NUMERATION;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Keeps the timer from repainting holders that are no longer on screen. Rebinding re-adds
        // a holder, and the set ignores duplicates.
        displayObjects.remove(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        LOGH.d(TAG, "onBindViewHolder: " + position);

        // Each row holds one numeration cell followed by columnsView parts
        int row = position / (columnsView + 1);
        // Example with columnsView 4: positions 0 to 4 are row 0 and position 5 is the numeration
        // cell of row 1, since 5 / 5 = 1.
        if (recyclerObjects.get(holder.getAdapterPosition()) instanceof PartWorkStation) {
            displayObjects.add(holder);
            final ViewHolderItem itemHolder = (ViewHolderItem) holder;
            PartWorkStation partWorkStation = (PartWorkStation) recyclerObjects.get(holder.getAdapterPosition());
            refreshPartWorkStationCalls(itemHolder, partWorkStation);
            itemHolder.tvPartNumber.setText(partWorkStation.getPartNumber().trim());
            itemHolder.tvPartSmartDescription.setText(partWorkStation.getPartSmartDescription().trim());
            itemHolder.tvNumRequests.setText(String.valueOf(partWorkStation.getNumRequests()));
            itemHolder.tvNumPickRequests.setText(String.valueOf(partWorkStation.getNumPickRequests()));
            LOGH.d(TAG, "PartId: " + partWorkStation.getPartId() + ", Time elapsed: " + TimerHelper.toDisplayTime(partWorkStation.getRequestLongTimeElapsed()));

            // The display preferences are read on every bind, so a change shows on the next bind
            // without rebuilding the list.
            if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_PART_NUMBER))
                itemHolder.tvPartNumber.setVisibility(View.VISIBLE);
            else itemHolder.tvPartNumber.setVisibility(View.GONE);

            if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_PART_SMART_DESCRIPTION))
                itemHolder.tvPartSmartDescription.setVisibility(View.VISIBLE);
            else itemHolder.tvPartSmartDescription.setVisibility(View.GONE);

            if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_IMAGE)) {
                itemHolder.ivPart.setVisibility(View.VISIBLE);
                // Marks the part the view now shows, so an image arriving for an earlier part is
                // not set on it.
                itemHolder.ivPart.setTag(partWorkStation.getPartId());
                ImageCache partWorkStationCache = imageCacheByPartId.get(partWorkStation.getPartId());
                // A cached image is used only while its stored date equals the part's image date.
                // A newer date on the part forces a fresh request.
                if (partWorkStationCache != null &&
                        partWorkStation.getImageUpdatedDate().longValue() == partWorkStationCache.getLastUpdated().longValue()) {
                    LOGH.d(TAG, "Load image from cache, partId:" + partWorkStation.getPartId());
                    Bitmap bitmap = base64ToBitmap(partWorkStationCache.getImageBase64());
                    if(bitmap != null) itemHolder.ivPart.setImageBitmap(bitmap);
                    else itemHolder.ivPart.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
                }
                else {
                    // A reused holder would show its earlier part's image until this one's
                    // arrives, and on for good if none does.
                    itemHolder.ivPart.setImageDrawable(null);
                    loadImage(itemHolder, partWorkStation);
                }
            } else {
                itemHolder.ivPart.setVisibility(View.GONE);
            }

            if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_CALLS))
                itemHolder.vContainerCalls.setVisibility(View.VISIBLE);
            else itemHolder.vContainerCalls.setVisibility(View.GONE);

            if (PreferencesHelper.getBoolean(context, PreferencesHelper.PREF_RENDER_TIMER))
                itemHolder.vContainerTimer.setVisibility(View.VISIBLE);
            else itemHolder.vContainerTimer.setVisibility(View.GONE);

            // Even rows take colors[0] and odd rows colors[1].
            itemHolder.itemView.setBackgroundColor(colors[row % colors.length]);
        } else {
            final SimpleViewHolder headHolder = (SimpleViewHolder) holder;
            headHolder.itemView.setBackgroundColor(rowColors[row % rowColors.length]);
            // Rows are counted from zero, so the label is one higher. The text colour flips with
            // row parity to contrast with the alternating background.
            headHolder.tvRowCounter.setText(String.valueOf(row + 1));
            headHolder.tvRowCounter.setTextColor(row % 2 == 0 ? Color.BLACK : Color.WHITE);
        }
    }


    /**
     * The reply arrives asynchronously. Because Retrofit on Android runs the callback on the main
     * thread, the view and the map can be touched directly. itemHolder may have been rebound by
     * then, so the tag check below decides whether the reply still belongs on it.
     */
    private void loadImage(final ViewHolderItem itemHolder, final PartWorkStation partWorkStation) {

        final ImageView ivPart = itemHolder.ivPart;

        final ImageService imageService = RestServices.getInstance(context).create(ImageService.class);
        ImageService.ImageBody body = new ImageService.ImageBody(partWorkStation.getPartId());
        imageService.getImage(body).enqueue(new Callback<ImageService.ImageResponse>() {
            @Override
            public void onResponse(Call<ImageService.ImageResponse> call, Response<ImageService.ImageResponse> response) {
                ImageService.ImageResponse imageResponse = response.body();
                if (imageResponse != null) {
                    ImageCache cachedImage = imageCacheByPartId.get(imageResponse.getPartId());
                    // The old entry is deleted from the store as well as from the map, so each
                    // part keeps at most one stored row from this path.
                    if (cachedImage != null) {
                        cachedImage.delete();
                        imageCacheByPartId.remove(imageResponse.getPartId());
                    }

                    // A null or empty image, or one for a part the view no longer shows, leaves
                    // the view's current content. It is still cached below, so the next bind finds
                    // a cache hit and shows the launcher icon or the image.
                    if(partWorkStation.getPartId().equals(ivPart.getTag())
                            && imageResponse.getImage() != null && !imageResponse.getImage().isEmpty())
                        ivPart.setImageBitmap(base64ToBitmap(imageResponse.getImage()));

                    // Saved even when the image is null or empty, with the server's date, so an
                    // unchanged part is not requested again.
                    ImageCache partWorkStationCache = new ImageCache();
                    partWorkStationCache.setImageBase64(imageResponse.getImage());
                    partWorkStationCache.setLastUpdated(imageResponse.getUpdatedDate());
                    partWorkStationCache.setPartId(imageResponse.getPartId());
                    partWorkStationCache.save();
                    imageCacheByPartId.put(partWorkStationCache.getPartId(), partWorkStationCache);
                    LOGH.d(TAG, "Success loading ivPart: " + partWorkStation.getPartId());
                } else {
                    // Retrofit gives a null body for non-2xx responses, and this hides the image
                    // view, unless it shows another part by now.
                    if (partWorkStation.getPartId().equals(ivPart.getTag()))
                        ivPart.setVisibility(View.GONE);
                    LOGH.e(TAG, "Failed loading ivPart: " + partWorkStation.getPartId());
                }
            }

            // On a network failure nothing is cached, and the view stays empty from the bind, so
            // the next bind requests the image again.
            @Override
            public void onFailure(Call<ImageService.ImageResponse> call, Throwable t) {
                LOGH.e(TAG, "Failed loading ivPart: " + partWorkStation.getPartId());
            }
        });
    }

    /**
     * Returns null for a null or empty string, or for bytes BitmapFactory cannot decode. Otherwise
     * it returns a 50x50 copy scaled without filtering, whatever the source's aspect ratio.
     */
    private Bitmap base64ToBitmap(String base64) {
        if(base64 != null && !base64.isEmpty()) {
            byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // Data that is not a decodable image yields no bitmap
            if (bitmap == null)
                return null;
            return Bitmap.createScaledBitmap(bitmap, 50, 50, false);
        }
        else
            return null;
    }

    /**
     * Example with five parts and columnsView 2: the list becomes N, P0, P1, N, P2, P3, N, P4. P4
     * sits at position 7, and 7 / 3 = 2, so it is in row 2 with the label 3. A partial last row is
     * allowed.
     */
    public void setNormalObjectsWithFilter(List<PartWorkStation> partWorkStations) {
        List<Object> auxList = new LinkedList<>();
        List<ImageCache> imageCacheList;

        for(int i = 0; i < partWorkStations.size(); i++) {
            if (i % columnsView == 0)
                auxList.add(new Numeration());
            auxList.add(partWorkStations.get(i));
        }

        // Every stored ImageCache row is loaded. If two rows share a part id, the later one found
        // replaces the earlier in the map.
        imageCacheList = new RushSearch().find(ImageCache.class);
        imageCacheByPartId.clear();
        for(ImageCache imageCache : imageCacheList) {
            LOGH.d(TAG, "--> " + imageCache);
            imageCacheByPartId.put(imageCache.getPartId(), imageCache);
        }

        // The timer starts before the new items are set, and it also starts for an empty list.
        startTimer();
        super.setNormalObjects(auxList);
    }

    /**
     * Marker for a row-number cell. It has no data because the row is worked out from its
     * position.
     */
    class Numeration {
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView tvRowCounter;

        SimpleViewHolder(View itemView) {
            super(itemView);
            this.tvRowCounter = itemView.findViewById(R.id.tv_row_counter);
        }
    }

    /**
     * Holds the row's subviews, looked up once when the holder is created so that binds and timer
     * ticks do not search the view tree again.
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

        ViewHolderItem(View itemView) {
            super(itemView);
            this.tvPartNumber = itemView.findViewById(R.id.tv_part_number);
            this.tvPartSmartDescription = itemView.findViewById(R.id.tvPartSmartDescription);
            this.tvTimer = itemView.findViewById(R.id.tv_timer);
            ivPart = itemView.findViewById(R.id.iv_part_image);
            vContainerCalls = itemView.findViewById(R.id.v_container_calls);
            vContainerTimer = itemView.findViewById(R.id.v_container_timer);
            tvNumRequests = itemView.findViewById(R.id.tv_num_requests);
            tvNumPickRequests = itemView.findViewById(R.id.tv_num_pick_requests);
            vColorNotify = itemView.findViewById(R.id.v_color_notify);
        }
    }
}
