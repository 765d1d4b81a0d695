/*
 * Shows TimedItem titles as tappable rows and reports each tap to one optional
 * HistoryClickListener as an adapter position. The list passed to the constructor is held by
 * reference, so the caller's later edits change what getItemCount and onBindViewHolder see once
 * the adapter is notified.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.model.TimedItem;

import java.util.List;

/**
 * Search history rows, one keyword (title) each.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    private List<TimedItem> items;
    private HistoryClickListener listener;

    /**
     * The position comes from getAdapterPosition, which is RecyclerView.NO_POSITION (-1) while a
     * row is being removed or is not yet laid out, so a listener must check it before indexing the
     * list.
     */
    public interface HistoryClickListener {
        void onHistoryClick(int pos);
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView keyword;

        HistoryHolder(View view) {
            super(view);
            this.keyword = (TextView) view.findViewById(R.id.tvKeyword);
            // The handler is attached once per holder, not per bind, and reads the listener field
            // at click time, so a listener set after the rows exist still receives taps.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (HistoryAdapter.this.listener != null) {
                        HistoryAdapter.this.listener.onHistoryClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The context is not kept.
     */
    public HistoryAdapter(Context context, List<TimedItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(HistoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HistoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int i) {
        // Only the title is shown; the timestamp never appears in the row.
        holder.keyword.setText(this.items.get(i).getTitle());
    }
}
