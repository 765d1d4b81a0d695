/*
 * Shows ConfigItem entries as fixed square tiles with an icon and a selection highlight, and
 * reports taps by adapter position. Selection lives in each ConfigItem, not in the adapter. A tap
 * only calls the listener, so the caller must update isSelected on the items and notify the
 * adapter before the highlight moves. Icons load through Glide, keyed by the shared
 * StartActivity.imageSignature.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.model.ConfigItem;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

    private List<ConfigItem> items;
    private Context context;
    private ItemClickListener listener;
    /**
     * Side of each square tile in pixels, given by the caller and used for both width and height.
     */
    private int itemSize;

    public BackgroundAdapter(Context context, List<ConfigItem> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BackgroundHolder backgroundHolder, int position) {
        ConfigItem configItem = this.items.get(position);

        // The tile size is applied on every bind, so all tiles stay the same size whatever the
        // inflated layout declares.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(this.itemSize, this.itemSize);
        layoutParams.gravity = Gravity.CENTER;
        backgroundHolder.itemView.setLayoutParams(layoutParams);

        Glide.with(this.context).load(configItem.getIcon()).signature(new ObjectKey(String.valueOf(StartActivity.imageSignature))).into(backgroundHolder.icon);
        // Both branches set both views because holders are recycled, so a tile that once showed a
        // selected item would otherwise keep its highlight for an unselected one.
        if (configItem.isSelected()) {
            backgroundHolder.chosenView.setVisibility(View.VISIBLE);
            backgroundHolder.chosenMark.setVisibility(View.VISIBLE);
        } else {
            backgroundHolder.chosenView.setVisibility(View.INVISIBLE);
            backgroundHolder.chosenMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * May be set or replaced at any time; the click handler reads the field on each tap.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BackgroundAdapter.BackgroundHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BackgroundHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_background, viewGroup, false));
    }

    public class BackgroundHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private ImageView chosenMark;
        private View chosenView;

        public BackgroundHolder(View view) {
            super(view);
            this.root = ((RelativeLayout)view.findViewById(R.id.rlItemRoot));
            this.icon = ((ImageView)view.findViewById(R.id.imgvItem));
            this.chosenMark = ((ImageView)view.findViewById(R.id.imgvChosen));
            this.chosenView = view.findViewById(R.id.viewChosen);

            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position may be RecyclerView.NO_POSITION (-1) if the tap lands while the
                    // list is being updated.
                    if (BackgroundAdapter.this.listener != null)
                        BackgroundAdapter.this.listener.onItemClick(BackgroundHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
