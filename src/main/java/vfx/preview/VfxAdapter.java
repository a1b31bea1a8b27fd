/*
 * Binds VfxItem rows into a horizontal RecyclerView list. Each row's backgrounds, icon and lock
 * badge are chosen from the item's flags, and a tap is reported as an adapter position on one
 * shared PublishSubject. The adapter keeps a reference to the caller's list rather than a copy.
 * Callers therefore change items in place and then call a notify method instead of handing over a
 * new list.
 */
package vfx.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.diamond.live.wallpaper.R;

import app.effects.Effect;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class VfxAdapter extends RecyclerView.Adapter<VfxAdapter.VfxViewHolder> {

  private PublishSubject<Integer> clicks;
  private List<VfxItem> items;
  private LayoutInflater inflater;

  public VfxAdapter(Context context, List<VfxItem> items) {
    this.items = items;
    inflater = LayoutInflater.from(context);
    clicks = PublishSubject.create();
  }

  public Observable<Integer> getClickStream() {
    return clicks;
  }

  @Override
  public void onBindViewHolder(VfxViewHolder holder, int position) {
    VfxItem item = items.get(position);
    Effect vfx = item.vfx;
    // A null vfx marks a filler row, which shows only the empty background and no icon. The
    // selected background follows item.selected alone, so it is checked separately from isEmpty.
    final boolean isEmpty = vfx == null;
    holder.emptyBackground.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    holder.defaultBackground
        .setVisibility(!isEmpty && !item.selected ? View.VISIBLE : View.GONE);
    holder.selectedBackground.setVisibility(item.selected ? View.VISIBLE : View.GONE);
    if (!isEmpty) {
      holder.icon.setImageResource(item.vfx.iconRes);
    }
    holder.icon.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
    holder.lockedIcon.setVisibility(item.locked ? View.VISIBLE : View.GONE);
    // A hidden row is set to GONE and also given zero-size layout params so it takes no space in
    // the list. showItem puts back the params captured in the constructor.
    if (item.hidden) {
      holder.hideItem();
    } else {
      holder.showItem();
    }
  }

  @Override
  public VfxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.row_vfx_item, parent, false);
    return new VfxViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class VfxViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup.LayoutParams originalParams;
    private ImageView icon;
    private ImageView lockedIcon;
    private View emptyBackground;
    private View defaultBackground;
    private View selectedBackground;
    private View.OnClickListener clickListener = v -> {
      // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is detached or
      // awaiting layout. The fragment's listeners map negative values to 0.
      clicks.onNext(getAdapterPosition());
    };

    public VfxViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(clickListener);
      emptyBackground = itemView.findViewById(R.id.vfx_item_bg_empty);
      defaultBackground = itemView.findViewById(R.id.vfx_item_bg_default);
      selectedBackground = itemView.findViewById(R.id.vfx_item_bg_selected);
      icon = itemView.findViewById(R.id.vfx_item_icon);
      lockedIcon = itemView.findViewById(R.id.vfx_item_locked_icon);
      // Saved so that showItem can undo the zero-size params that hideItem sets.
      originalParams = itemView.getLayoutParams();
    }

    private void hideItem() {
      itemView.setVisibility(View.GONE);
      itemView
          .setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    private void showItem() {
      itemView.setLayoutParams(originalParams);
      itemView.setVisibility(View.VISIBLE);
    }
  }
}
