/*
 * Binds ToggleItem entries into cells whose text is drawn in each item's font, with a selection
 * marker shown for selected items. Fonts are created from app assets through FontCache, a
 * process-wide static map. The same cache is shared with FontArrangeAdapter and getTypeface, so
 * each asset path is read at most once after its first successful load. Cell height is the
 * caller's height plus two grid margins, and the width is one and a half times that height. Taps
 * reach the single listener as adapter positions.
 */
package designer.maker.quote.scopic.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.model.ToggleItem;

import java.util.Hashtable;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private Context context;
    private int itemHeight;
    private int itemWidth;
    private OnFontItemClickListener listener;
    private List<ToggleItem> items;

    /**
     * The static Hashtable lives for the whole process and is keyed by asset path; entries are
     * never removed.
     */
    public static class FontCache {
        private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

        public static Typeface loadTypeface(Context context, String filename) {
            Typeface typeface;
            // The check and the put happen inside one synchronized block, so two threads asking
            // for the same path cannot both create a typeface for it.
            synchronized (typefaceCache) {
                if (!typefaceCache.containsKey(filename)) {
                    try {
                        typeface = Typeface.createFromAsset(context.getAssets(), filename);
                        typefaceCache.put(filename, typeface);
                    } catch (Exception e) {
                        // A failed load returns null and nothing is stored, so the same bad path
                        // is tried again on every later call.
                        return null;
                    }
                }
                typeface = typefaceCache.get(filename);
            }
            return typeface;
        }
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        private View chosenView;
        private TextView nameText;
        private ImageView chosenImage;
        private RelativeLayout root;

        FontViewHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.rlItemRoot);
            this.nameText = (TextView) view.findViewById(R.id.tvFont);
            this.chosenImage = (ImageView) view.findViewById(R.id.imgvChosen);
            this.chosenView = view.findViewById(R.id.viewChosen);
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (FontAdapter.this.listener != null) {
                        // The position passed on can be RecyclerView.NO_POSITION (-1) if the
                        // holder has no current adapter position.
                        FontAdapter.this.listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnFontItemClickListener {
        void onItemClick(int position);
    }

    public FontAdapter(Context context, List<ToggleItem> items, int itemHeight) {
        this.items = items;
        this.context = context;
        // The truncated margin is added twice, once for each side; for example, 100 px plus 2
        // times 8 px gives a height of 116 px, and the next line makes the width 174 px.
        this.itemHeight = itemHeight + (((int) context.getResources().getDimension(R.dimen.margin_item_grid)) * 2);
        this.itemWidth = (int) (this.itemHeight * 1.5d);
    }

    public void setOnItemClickListener(OnFontItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false));
    }

    @Override
    @TargetApi(17)
    public void onBindViewHolder(FontViewHolder holder, int position) {
        ToggleItem item = items.get(position);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, itemHeight);
        layoutParams.gravity = Gravity.CENTER;
        // No margins are set here, because the height computed in the constructor already includes
        // them.
        holder.itemView.setLayoutParams(layoutParams);
        if (item.isSelected()) {
            holder.chosenView.setVisibility(View.VISIBLE);
            holder.chosenImage.setVisibility(View.VISIBLE);
        } else {
            holder.chosenView.setVisibility(View.INVISIBLE);
            holder.chosenImage.setVisibility(View.INVISIBLE);
        }
        // The typeface is looked up on every bind. After the first load for a path it comes from
        // the cache, so scrolling does not read the asset again.
        holder.nameText.setTypeface(FontCache.loadTypeface(this.context, item.getFontPath()));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public Typeface getTypeface(int position) {
        // The lookup uses the same cache as the rows, so once a path is loaded the caller gets the
        // very Typeface object that the row displays.
        return FontCache.loadTypeface(context, items.get(position).getFontPath());
    }
}
