/*
 * Binds LayerItem categories into rows whose title is parsed as HTML, with a chosen or plain
 * background taken from the selected flag. Taps are reported as positions to a
 * CategorySelectListener registered through setListener. This is the same shape as QuoteAdapter,
 * with another layout and the HTML step. The list is held by reference, so changes need a notify
 * call to appear.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.model.LayerItem;

import java.util.List;

/**
 * Quote category rows. The title may hold HTML; the selected flag marks the chosen category.
 */
public class QuoteCategoryAdapter extends RecyclerView.Adapter<QuoteCategoryAdapter.CategoryHolder> {
    private List<LayerItem> items;
    private CategorySelectListener listener;

    public interface CategorySelectListener {
        void onCategoryClick(int position);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView name;

        CategoryHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.tvCategoryName);
            // The listener is read at click time, and the position can be NO_POSITION (-1) while
            // the row is being removed.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (QuoteCategoryAdapter.this.listener != null) {
                        QuoteCategoryAdapter.this.listener.onCategoryClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The context is not kept.
     */
    public QuoteCategoryAdapter(Context context, List<LayerItem> items) {
        this.items = items;
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_quote_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int i) {
        LayerItem item = this.items.get(i);
        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form. Compact mode separates block elements with single line breaks instead
        // of blank lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.name.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.name.setText(Html.fromHtml(item.getTitle()));
        }
        // Always set in both cases, so a recycled holder never keeps the previous item's selection
        // colour.
        holder.itemView.setBackgroundResource(item.isSelected() ? R.color.colorBGQuoteCategoryChosen : R.color.colorBGQuoteCategory);
    }
}
