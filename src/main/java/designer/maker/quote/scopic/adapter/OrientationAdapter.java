/*
 * Binds each GradientItem's name into a full-width row and marks the selected one by giving it a
 * different background color. The adapter never changes the selection itself. A tap only reports
 * its adapter position to the listener, and the caller must update the flags and notify the
 * adapter. The context passed to the constructor is not kept.
 */
package designer.maker.quote.scopic.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.model.GradientItem;

import java.util.List;

/**
 * Single-column list of gradient orientations. The selected flag picks the highlighted background.
 */
public class OrientationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until setOnItemClickListener is called; taps made before then are dropped.
     */
    private OnOrientationItemClickListener listener;
    private List<GradientItem> items;

    class OrientationViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private View itemRoot;

        OrientationViewHolder(View view) {
            super(view);
            this.itemRoot = view.findViewById(R.id.itemRoot);
            this.contentText = (TextView) view.findViewById(R.id.tvItemContent);
            this.itemRoot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (OrientationAdapter.this.listener != null) {
                        // The position passed on can be RecyclerView.NO_POSITION (-1) while the
                        // holder is detached or its position is pending.
                        OrientationAdapter.this.listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnOrientationItemClickListener {
        void onItemClick(int position);
    }

    public OrientationAdapter(Context context, List<GradientItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnOrientationItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OrientationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_orientation, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates OrientationViewHolder
        // instances.
        OrientationViewHolder holder = (OrientationViewHolder) viewHolder;
        GradientItem item = this.items.get(i);
        // Each row spans the full width and takes its height from its content.
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        viewHolder.itemView.setLayoutParams(params);
        holder.contentText.setText(item.getName());
        // Both branches set a background, so a recycled row does not keep the chosen color from
        // the item it showed before.
        if (item.isSelected()) {
            holder.itemRoot.setBackgroundResource(R.color.colorBGQuoteCategoryChosen);
            return;
        }
        holder.itemRoot.setBackgroundResource(R.color.colorBGQuoteCategory);
    }
}
