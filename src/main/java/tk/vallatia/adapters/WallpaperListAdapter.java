/*
 * Binds a list of wallpaper items to a RecyclerView. Each item shows as an image card with a name
 * and a download button, and each null entry shows as a progress row. getItemViewType maps null to
 * type 1 and other items to type 0, onCreateViewHolder picks the holder class from that type, and
 * onBindViewHolder fills only wallpaper holders. Taps and long presses go to the
 * WallpaperInterface callback with the item and its position. The list reference passed in is
 * stored as is, so addLoadingView and removeLoadingView change the caller's list too.
 */
package tk.vallatia.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import tk.vallatia.R;
import tk.vallatia.interfaces.WallpaperInterface;
import tk.vallatia.models.WallpaperItem;

public class WallpaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<WallpaperItem> wallpaperItems;
    /**
     * Reused by every bind; clone reloads it from the current row's layout first, so no ratio
     * carries over from an earlier row.
     */
    ConstraintSet set = new ConstraintSet();
    private WallpaperInterface wallpaperInterface;
    private Context context;
    /**
     * Only rows bound after enableDeleteOption is called get the delete-mode look and the
     * long-press listener.
     */
    private Boolean isDeleteOptionEnable = false;

    public WallpaperListAdapter(Context context, ArrayList<WallpaperItem> wallpaperItems, WallpaperInterface wallpaperInterface) {
        this.context = context;
        this.wallpaperItems = wallpaperItems;
        this.wallpaperInterface = wallpaperInterface;

    }

    @Override
    public int getItemCount() {
        return wallpaperItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_image_item, parent, false);
        View viewLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_loading, parent, false);
        // Type 0 is a real item; any other type, which comes from a null entry, gets the loading
        // row.
        if (viewType == 0) {
            return new WallaperViewHolder(view);
        } else {
            return new LoadingViewHolder(viewLoading);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof WallaperViewHolder) {
            WallpaperItem wallpaperItem = wallpaperItems.get(position);
            WallaperViewHolder wallaperViewHolder = (WallaperViewHolder) viewHolder;
            wallaperViewHolder.text.setText(wallpaperItem.getWallpaperName());
            Glide.with(context).load(wallpaperItem.getUrl_low())
                    .dontAnimate().priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(wallaperViewHolder.image);

            wallaperViewHolder.btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects inserts and
                    // removals made since the bind, while the item is the one captured at bind
                    // time.
                    wallpaperInterface.downloadWallpaperBtn(wallpaperItem, wallaperViewHolder.getAdapterPosition());
                }
            });
            wallaperViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wallpaperInterface.openWallpaper(wallpaperItem, wallaperViewHolder.getAdapterPosition());
                }
            });
            // Delete mode hides the name and the download button and reports long presses through
            // onLongClickImage.
            if (isDeleteOptionEnable) {
                wallaperViewHolder.text.setVisibility(View.GONE);
                wallaperViewHolder.btn_download.setVisibility(View.GONE);
                wallaperViewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        wallpaperInterface.onLongClickImage(wallpaperItem, wallaperViewHolder.getAdapterPosition());
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
            // Width and height arrive as strings, and a non-numeric one throws
            // NumberFormatException. For 1080 and 1920 the ratio is "1080:1920", which
            // ConstraintLayout uses to give the image view the wallpaper's proportions.
            String dimention = String.format("%d:%d", Integer.parseInt(wallpaperItem.getWidth()), Integer.parseInt(wallpaperItem.getHeight()));
            // Clone, change, apply: applyTo writes the row's own constraints back with only the
            // image's ratio changed.
            set.clone(wallaperViewHolder.constraintLayout);
            set.setDimensionRatio(wallaperViewHolder.image.getId(), dimention);
            set.applyTo(wallaperViewHolder.constraintLayout);

        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up its views once at creation, so binds don't search the view tree.
     */
    public static class WallaperViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView text;
        protected ImageView btn_download;
        protected ConstraintLayout constraintLayout;

        public WallaperViewHolder(View view) {
            super(view);
            this.constraintLayout = view.findViewById(R.id.parentConstraintLayout);

            this.text = view.findViewById(R.id.wallpaperName);
            this.image = view.findViewById(R.id.wallpaper_id);
            this.btn_download = view.findViewById(R.id.btn_download);
        }
    }

    /**
     * The insert is posted to the calling thread's Looper, which defers it past the caller's
     * current work, such as a scroll callback in which RecyclerView refuses structure changes.
     */
    public void addLoadingView() {
        //Add loading item
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                wallpaperItems.add(null);
                notifyItemInserted(wallpaperItems.size() - 1);
            }
        });
    }

    /**
     * Removes whatever entry is last, so it must follow addLoadingView; the size check only guards
     * an empty list.
     */
    public void removeLoadingView() {
        //Remove loading item
        if (wallpaperItems.size() != 0) {
            wallpaperItems.remove(wallpaperItems.size() - 1);
            // After removal the size equals the removed index: with 11 entries the placeholder sat
            // at 10, and the size is now 10.
            notifyItemRemoved(wallpaperItems.size());
        }
    }

    public void enableDeleteOption() {
        this.isDeleteOptionEnable = true;
    }


    @Override
    public int getItemViewType(int position) {
        return wallpaperItems.get(position) == null ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
