/*
 * Shows a fixed list of effect items as a horizontal carousel row, each with its name, its image
 * and one shared background drawable. Every view holder pushes its position into one click subject
 * owned by the adapter, and callers read those taps through getClickEvents. Because the subject
 * keeps no history, only taps made while someone is subscribed reach a listener.
 */
package com.privolor.livewallpaper.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.diamond.live.wallpaper.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    private LayoutInflater inflater;
    private List<EffectItem> items;
    private final int backgroundResId;
    private PublishSubject<Integer> clickSubject = PublishSubject.create();

    // data is passed into the constructor
    public EffectAdapter(Context context, List<EffectItem> items, int backgroundResId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // A zero resource id means no background was chosen, so the blue rounded rectangle is used
        // instead.
        this.backgroundResId = backgroundResId == 0 ? R.drawable.shape_rect_3aa3cb_rounded_8 :
                backgroundResId;
    }

    @Override
    public EffectAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_carousel_effect, parent, false);
        // Each holder gets the adapter's own subject, so taps on any row arrive on the one stream.
        return new EffectAdapter.EffectViewHolder(view, clickSubject);
    }

    @Override
    public void onBindViewHolder(EffectAdapter.EffectViewHolder holder, int position) {
        EffectItem item = items.get(position);
        holder.nameView.setText(item.name);
        holder.imageView.setImageResource(item.imageResId);
        // Every row shares the same background, so a carousel's colour is fixed when the adapter
        // is built.
        holder.imageView.setBackgroundResource(backgroundResId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Observable<Integer> getClickEvents() {
        return clickSubject;
    }

    // stores and recycles views as they are scrolled off screen
    static class EffectViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;
        private PublishSubject<Integer> clickSubject;

        public EffectViewHolder(View itemView, PublishSubject<Integer> clickSubject) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_effect_name);
            imageView = itemView.findViewById(R.id.item_effect_image);
            this.clickSubject = clickSubject;
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row is tapped
            // while its position is being recomputed.
            itemView.setOnClickListener(v -> this.clickSubject.onNext(getAdapterPosition()));
        }
    }
}
