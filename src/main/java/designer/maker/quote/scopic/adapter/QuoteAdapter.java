/*
 * Binds ElementItem quotes into rows of content above author and reports row taps as positions to
 * an optional listener. Each row's background colour comes from the item's selected flag, read
 * only at bind time. Whoever changes a flag must notify the adapter before the colours change. The
 * list is held by reference, as in HistoryAdapter.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.model.ElementItem;

import java.util.List;

/**
 * Quote rows: the text (content) above its author (name). The selected flag marks the chosen quote.
 */
public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteHolder> {
    private List<ElementItem> items;
    private QuoteResultClickListener listener;

    public interface QuoteResultClickListener {
        void onQuoteClick(int position);
    }

    class QuoteHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private TextView author;

        QuoteHolder(View view) {
            super(view);
            this.text = (TextView) view.findViewById(R.id.tvQuoteText);
            this.author = (TextView) view.findViewById(R.id.tvQuoteAuthor);
            // The listener is read at click time, so it can be set after the holders exist; the
            // position may be NO_POSITION (-1) during removal.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (QuoteAdapter.this.listener != null) {
                        QuoteAdapter.this.listener.onQuoteClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The context is not kept.
     */
    public QuoteAdapter(Context context, List<ElementItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(QuoteResultClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public QuoteHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new QuoteHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_quote, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(QuoteHolder holder, int i) {
        ElementItem item = this.items.get(i);
        holder.text.setText(item.getContent());
        holder.author.setText(item.getAuthor());
        // Both branches set a background, which matters because holders are recycled: without the
        // else colour, a row that once showed a selected quote would keep the chosen colour for an
        // unselected one.
        holder.itemView.setBackgroundResource(item.isSelected() ? R.color.colorBGQuoteCategoryChosen : R.color.colorBGQuoteCategory);
    }
}
