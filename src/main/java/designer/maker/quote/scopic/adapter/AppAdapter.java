/*
 * Shows a list of ModelInfo entries as rows holding an icon, a name and a description, and reports
 * row taps by adapter position. onCreateViewHolder inflates item_app and attaches the tap handler
 * once per holder, and onBindViewHolder fills that holder for each position it is reused at. The
 * listener can be set after the adapter is built, because each tap reads the field at that moment.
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
import designer.maker.quote.scopic.model.ModelInfo;

import java.util.List;

/**
 * The list is held by reference, so after changing it the caller must call a RecyclerView notify
 * method, or getItemCount and the bound rows disagree.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {

    private List<ModelInfo> items;
    private Context context;
    /**
     * Null until setOnAppClickListener is called; taps before that are ignored.
     */
    private AppClickListener listener;

    public AppAdapter(Context context, List<ModelInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(AppAdapter.AppHolder appHolder, int i) {
        final ModelInfo appInfo = items.get(i);

        // Each row spans the parent's width and wraps its content height; this is applied again on
        // every bind.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        appHolder.itemView.setLayoutParams(layoutParams);

        // The cache key includes StartActivity.imageSignature, so changing that value makes Glide
        // load icons afresh instead of reusing cached images.
        Glide.with(context).load(appInfo.getIcon()).signature(new ObjectKey(String.valueOf(StartActivity.imageSignature))).into(appHolder.icon);
        appHolder.name.setText(appInfo.getName());
        appHolder.description.setText(appInfo.getDescription());
    }

    public void setOnAppClickListener(AppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AppAdapter.AppHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false));
    }

    public class AppHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private TextView description;

        public AppHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.rlItemRoot);
            this.icon = (ImageView) view.findViewById(R.id.imgvIcon);
            this.name = (TextView) view.findViewById(R.id.tvNameApp);
            this.description = (TextView) view.findViewById(R.id.tvDes);

            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppAdapter.this.listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an
                        // update is pending, so the receiver should check it before indexing its
                        // list.
                        AppAdapter.this.listener.onItemClick(AppHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface AppClickListener {
        void onItemClick(int position);
    }
}
