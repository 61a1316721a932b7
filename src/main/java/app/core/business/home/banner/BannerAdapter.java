/*
 * Adapter for the banner widget that builds each page's image view in code and shows the item's
 * drawable in it.
 */
package app.core.business.home.banner;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows each banner item's picture, filling the banner.
 */
public class BannerAdapter extends com.youth.banner.adapter.BannerAdapter<BannerItem, BannerAdapter.Holder> {

    public BannerAdapter(ArrayList<BannerItem> items) {
        super(items);
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // MATCH_PARENT on both sides with FIT_XY stretches the picture over the whole page,
        // ignoring its aspect ratio.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new Holder(imageView);
    }

    @Override
    public void onBindView(Holder holder, BannerItem data, int position, int size) {
        // Only the drawable changes per page; position and size are unused.
        holder.image.setImageResource(data.drawableRes);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(@NonNull ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
