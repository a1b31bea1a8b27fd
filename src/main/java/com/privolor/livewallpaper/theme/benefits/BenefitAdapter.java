/*
 * Binds a list of benefit items to row views, each showing the item's title text and icon
 * drawable. The list passed to the constructor is kept by reference, so its size and order drive
 * the item count and the mapping from position to item.
 */
package com.privolor.livewallpaper.theme.benefits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.diamond.live.wallpaper.R;

import java.util.List;

public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.BenefitViewHolder> {

    private List<BenefitItem> benefits;
    private LayoutInflater inflater;

    BenefitAdapter(Context context, List<BenefitItem> benefits) {
        this.inflater = LayoutInflater.from(context);
        this.benefits = benefits;
    }

    @Override
    public void onBindViewHolder(BenefitViewHolder holder, int position) {
        // Position indexes straight into the list; RecyclerView only asks for positions below
        // getItemCount.
        BenefitItem benefit = benefits.get(position);
        holder.label.setText(benefit.title);
        holder.icon.setImageResource(benefit.iconRes);
    }

    @Override
    public BenefitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.item_carousel_benefit, parent, false);
        return new BenefitViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    /**
     * Looks up the two child views once per row so that binding does no lookups.
     */
    static class BenefitViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;

        BenefitViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_text);
            icon = itemView.findViewById(R.id.item_circle);
        }
    }
}
