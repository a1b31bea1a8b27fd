/*
 * Shows a grid of WallpaperItem entries, binding each item's title, label and a preview image that
 * Picasso loads from the server base URL. Position 0 uses a header layout, and every other
 * position uses the regular item layout. Taps are pushed as adapter positions into one
 * PublishSubject shared by every view holder and exposed through observeClicks. That subject
 * replays nothing, so taps made while nobody is subscribed are lost. setItems replaces the whole
 * list and redraws it.
 */
package com.privolor.livewallpaper.theme.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.ServerSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private String imagesBaseUrl;
    private LayoutInflater inflater;
    private PublishSubject<Integer> clicks;
    private List<WallpaperItem> items;

    GalleryAdapter(Context context) {
        this.items = new ArrayList<>();
        this.clicks = PublishSubject.create();
        this.inflater = LayoutInflater.from(context);
        this.imagesBaseUrl = ServerSettings.getBaseUrl(context);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        WallpaperItem wallpaper = items.get(position);
        holder.title.setText(wallpaper.attrib.title);
        holder.price.setText(wallpaper.label);
        // The base URL and the preview file name are joined with only "images/" between them; for
        // the default wallpaper this gives base +
        // "images/luxuarydiamondlivewallpaper_previewLW_330.jpg".
        String imageUrl = imagesBaseUrl + "images/" + wallpaper.attrib.preview_por;
        Picasso.get().load(imageUrl).into(holder.image);
    }

    public Observable<Integer> observeClicks() {
        return clicks;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            // Both layouts feed the same holder type and are bound the same way, so each must
            // contain the image, name and price ids.
            view = inflater.inflate(R.layout.item_gallery_header, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_gallery, parent, false);
        }
        return new GalleryViewHolder(view, clicks);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setItems(List<WallpaperItem> items) {
        // References are copied into the adapter's own list, so the caller's list may change
        // later, though the WallpaperItem objects stay shared.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    // The first item is shown as a header
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {

        private PublishSubject<Integer> clicks;

        TextView title;
        TextView price;
        ImageView image;

        GalleryViewHolder(@NonNull View itemView, PublishSubject<Integer> clicks) {
            super(itemView);
            this.clicks = clicks;
            itemView.setOnClickListener(v -> this.clicks.onNext(getAdapterPosition()));
            image = itemView.findViewById(R.id.item_gallery_image);
            title = itemView.findViewById(R.id.item_gallery_name);
            price = itemView.findViewById(R.id.item_gallery_price);
        }

    }

}
