/*
 * Shows ModelItem categories as fixed-width cells that take the list's full height, each with an
 * upper-cased name, an icon, a highlight from isFlag and a download or lock overlay decided
 * through UnlockManager. It inflates the item_background_category layout and binds in the same
 * steps as BackgroundCategoryAdapter. It differs in two ways: the cell width comes from a
 * dimension resource rather than the caller, and for type 68 isAllBought also counts as unlocked.
 * Clicks only report the position; to move highlights or refresh overlays, the caller changes the
 * items and notifies the adapter.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.StartActivity;
import designer.maker.quote.scopic.model.ModelItem;
import designer.maker.quote.scopic.other.UnlockManager;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private List<ModelItem> items;
    private Context context;
    private UnlockManager unlockManager;
    private int itemWidth;
    private ItemClickListener listener;

    public CategoryAdapter(Context context, List<ModelItem> items) {
        this.items = items;
        this.context = context;
        this.unlockManager = UnlockManager.getInstance(context);
        // Pixel width from R.dimen.item_category_width, with the fraction of the float from
        // getDimension dropped; every cell uses it.
        this.itemWidth = (int)context.getResources().getDimension(R.dimen.item_category_width);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder categoryHolder, int i) {
        ModelItem item = this.items.get(i);

        // With MATCH_PARENT the cell's height follows the RecyclerView rather than the item
        // layout.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        categoryHolder.itemView.setLayoutParams(layoutParams);

        categoryHolder.name.setText(item.getName().toUpperCase());
        Glide.with(this.context).load(item.getIcon()).signature(new ObjectKey(String.valueOf(StartActivity.imageSignature))).into(categoryHolder.icon);

        // The highlight is set in both branches so a recycled cell does not keep the previous
        // item's highlight.
        if (item.isFlag()) {
            categoryHolder.chosenView.setVisibility(View.VISIBLE);
            categoryHolder.chosenMark.setVisibility(View.VISIBLE);
        } else {
            categoryHolder.chosenView.setVisibility(View.INVISIBLE);
            categoryHolder.chosenMark.setVisibility(View.INVISIBLE);
        }

        // Types other than 66, 67 and 68 change neither overlay view, leaving whatever the
        // recycled holder last showed.
        switch (item.getType()) {
            case 66:
                categoryHolder.overlayView.setVisibility(View.INVISIBLE);
                categoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                break;
            case 67:
                if (unlockManager.isDownloaded(item.getBelongTo(), item.getKey())) {
                    categoryHolder.overlayView.setVisibility(View.INVISIBLE);
                    categoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                } else {
                    categoryHolder.overlayView.setVisibility(View.VISIBLE);
                    categoryHolder.overlayImage.setVisibility(View.VISIBLE);
                    // The icon is set every time because the same holder may have shown the lock
                    // for a type 68 item before.
                    categoryHolder.overlayImage.setImageResource(R.drawable.ic_download);
                }
                break;
            case 68:
                if (unlockManager.isDownloaded(item.getBelongTo(), item.getKey())) {
                    categoryHolder.overlayView.setVisibility(View.INVISIBLE);
                    categoryHolder.overlayImage.setVisibility(View.INVISIBLE);
                } else {
                    categoryHolder.overlayView.setVisibility(View.VISIBLE);
                    categoryHolder.overlayImage.setVisibility(View.VISIBLE);
                    // Any one of the three purchase checks is enough for the download icon; only
                    // when none holds does an undownloaded item get the lock. Example: an item
                    // that is not downloaded and not bought on its own, with isAllBought true,
                    // shows the download icon.
                    if (unlockManager.isItemBought(item.getBelongTo(), item.getKey()) ||
                            unlockManager.isAllBought() || unlockManager.isBackgroundBought()) {
                        categoryHolder.overlayImage.setImageResource(R.drawable.ic_download);
                    } else {
                        categoryHolder.overlayImage.setImageResource(R.drawable.ic_lock);
                    }
                }
                break;
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CategoryAdapter.CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // This is the same layout as in BackgroundCategoryAdapter, which is why both holders look
        // up the same view ids.
        return new CategoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_background_category, viewGroup, false));
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView overlayImage;
        private View overlayView;
        private ImageView chosenMark;
        private View chosenView;

        public CategoryHolder(View view) {
            super(view);
            this.root = (RelativeLayout)view.findViewById(R.id.rlItemRoot);
            this.icon = (ImageView)view.findViewById(R.id.imgvItem);
            this.overlayImage = (ImageView)view.findViewById(R.id.imgvOver);
            this.name = (TextView)view.findViewById(R.id.tvNameItem);
            this.chosenMark = (ImageView)view.findViewById(R.id.imgvChosen);
            this.chosenView = view.findViewById(R.id.viewChosen);
            this.overlayView = view.findViewById(R.id.viewOver);

            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position may be RecyclerView.NO_POSITION (-1) during a pending update;
                    // the listener should check it.
                    if (CategoryAdapter.this.listener != null)
                        CategoryAdapter.this.listener.onItemClick(CategoryHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
