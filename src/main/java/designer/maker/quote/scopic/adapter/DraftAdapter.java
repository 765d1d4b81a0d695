/*
 * Lists saved drafts as rows with a thumbnail, a title and a delete button, and reports selection
 * and deletion to a DraftClickListener. Selection takes two steps. A row tap only records the
 * position in selectedPosition and asks for that row to be bound again. The rebind in
 * onBindViewHolder is what calls onItemSelected and clears the record. Deletion is reported at
 * once; removing the draft from the list and notifying the adapter is left to the listener.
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
import designer.maker.quote.scopic.model.ResourceInfo;

import java.util.List;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftHolder> {

    private List<ResourceInfo> items;
    private Context context;
    private DraftClickListener listener;
    /**
     * Position of a row that was tapped but not yet reported, or -1 when none is pending; every
     * holder reads and writes this one field.
     */
    private int selectedPosition = -1;

    public DraftAdapter(Context context, List<ResourceInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DraftAdapter.DraftHolder draftHolder, int i) {
        ResourceInfo info = items.get(i);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        draftHolder.itemView.setLayoutParams(layoutParams);

        // Keying the thumbnail by getLastModified makes Glide reload it after the draft changes
        // instead of showing the older cached image.
        Glide.with(this.context).load(info.getThumbnailPath()).signature(new ObjectKey(String.valueOf(info.getLastModified()))).into(draftHolder.icon);
        draftHolder.name.setText(info.getTitle());
        // Runs on every bind, so a rebind caused by any other notify call also reports a pending
        // selection for that row.
        draftHolder.clearIfSelected();
    }

    public void setOnDraftClickListener(DraftClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DraftAdapter.DraftHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DraftHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_draft, viewGroup, false));
    }

    public class DraftHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView deleteButton;

        public DraftHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.rlItemRoot);
            this.icon = (ImageView) view.findViewById(R.id.imgvIcon);
            this.name = (TextView) view.findViewById(R.id.tvDraftName);
            this.deleteButton = (ImageView) view.findViewById(R.id.imgvDelete);
            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is reported to the listener once the item is bound again
                    selectedPosition = DraftAdapter.DraftHolder.this.getAdapterPosition();
                    // Without this call there is no rebind and onItemSelected is never reached.
                    DraftAdapter.this.notifyItemChanged(selectedPosition);
                }
            });

            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DraftAdapter.this.listener != null)
                        DraftAdapter.this.listener.onDeleteClick(DraftHolder.this.getAdapterPosition());
                }
            });
        }

        /**
         * Compares this holder's current position with the pending one, and on a match clears
         * selectedPosition before calling the listener, so one tap is reported once even if the
         * listener causes another bind. Example: tapping row 3 sets selectedPosition to 3, the
         * rebind of row 3 resets it to -1, and onItemSelected(3) is called.
         */
        private void clearIfSelected() {
            if (getAdapterPosition() == selectedPosition) {
                selectedPosition = -1;
                if (DraftAdapter.this.listener != null)
                    DraftAdapter.this.listener.onItemSelected(getAdapterPosition());
            }
        }
    }

    public interface DraftClickListener {
        void onItemSelected(int position);
        void onDeleteClick(int position);
    }
}
