/*
 * Shows effect categories and, for an opened category, a horizontal strip of thumbnails, each made
 * by applying one tone-curve file to the preview image. rebuildAdapters loads the categories into
 * the effects list and installs adapters that hold the click listeners. A category tap checks the
 * edit mode and unlock state, then slides the strip in. When the slide ends, LoadEffectsTask
 * renders the thumbnails into effectThumbs. A thumbnail tap runs ImageProcessTask on the source
 * image, and processListener passes the result to MainActivity. selectedEffect and selectedIndex
 * are shared across these steps and must match the list currently shown.
 */
package designer.maker.quote.scopic.panel;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.EffectAdapter;
import designer.maker.quote.scopic.adapter.EffectCategoryAdapter;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.MessageDialog;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.loader.EffectConfigLoader;
import designer.maker.quote.scopic.loader.ImageProcessTask;
import designer.maker.quote.scopic.model.EffectItem;
import designer.maker.quote.scopic.model.ThumbnailItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.ProcessListener;
import designer.maker.quote.scopic.other.UnlockManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class EffectPanel implements View.OnClickListener {

    private MainActivity activity;
    private ViewGroup effectsContainer;
    private RecyclerView categoryList;
    private RecyclerView effectList;
    private EffectCategoryAdapter categoryAdapter;
    /**
     * Category list given to categoryAdapter; the panel changes it in place and then notifies the
     * adapter.
     */
    private List<EffectItem> effects;
    /**
     * Thumbnail list given to effectAdapter; LoadEffectsTask empties it and refills it on the UI
     * thread.
     */
    private List<ThumbnailItem> effectThumbs;
    private EffectAdapter effectAdapter;
    private UnlockManager unlockManager;
    private EffectItem selectedEffect;
    /**
     * Position of the highlighted thumbnail in effectThumbs; -1 means none, which
     * highlightSelection treats as nothing to change.
     */
    private int selectedIndex = -1;
    private View layout;
    private FrameLayout loadingLayout;

    /**
     * Sets up empty lists, adapters and a hidden loading overlay; no data loads until
     * rebuildAdapters is called.
     */
    public EffectPanel(MainActivity activity, View v) {
        this.activity = activity;
        layout = v.findViewById(R.id.layoutEffectCategory);
        ImageView backBtn = v.findViewById(R.id.btnBackToEffectCategory);
        backBtn.setOnClickListener(this);
        effects = new ArrayList<>();
        effectThumbs = new ArrayList<>();
        effectsContainer = v.findViewById(R.id.layoutEffects);
        categoryList = v.findViewById(R.id.rvEffectCategories);
        effectList = v.findViewById(R.id.rvEffects);

        categoryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        effectList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // This adapter gets no click listener, so category taps do nothing until rebuildAdapters
        // replaces it with one that has categoryListener attached.
        categoryAdapter = new EffectCategoryAdapter(activity, effects, layout.getHeight());

        // Height 0 here; rebuildAdapters replaces this adapter with one sized to the layout's
        // height.
        effectAdapter = new EffectAdapter(activity, effectThumbs, 0);
        categoryList.setAdapter(categoryAdapter);
        effectList.setAdapter(effectAdapter);
        loadingLayout = v.findViewById(R.id.layout_loading);
        ImageView imgvLoading = v.findViewById(R.id.imgvLoading);
        Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_loading);
        // The spinner rotates from the start, but it is only seen while loadingLayout is made
        // visible during a load.
        imgvLoading.startAnimation(rotateAnim);
        loadingLayout.setVisibility(View.INVISIBLE);

        unlockManager = UnlockManager.getInstance(activity);
    }

    /**
     * Handles a category tap, which only has an effect once rebuildAdapters has attached this
     * listener.
     */
    private EffectCategoryAdapter.EffectCategoryClickListener categoryListener = new EffectCategoryAdapter.EffectCategoryClickListener() {
        @Override
        public void onItemClick(int position) {
            if (activity.getEditMode() == MainActivity.MODE_ASSET || activity.getEditMode() == MainActivity.MODE_STORAGE) { //effects are only supported in these modes
                selectedEffect = effects.get(position);
                // A category whose number is 0 has no thumbnails, so the else branch clears any
                // applied effect and hides the strip.
                if (selectedEffect.getNumber() != 0) { //category has effects
                    // type 66: bundled item, always available
                    if (selectedEffect.getType() == 66
                            || unlockManager.isItemBought(selectedEffect.getBelongTo(), selectedEffect.getKey())
                            || unlockManager.isEffectBought() || unlockManager.isAllBought()) {

                        Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                        effectsContainer.setVisibility(View.VISIBLE);
                        effectsContainer.startAnimation(showAnim);
                        // The thumbnails are built only after the slide-in ends, so rendering does
                        // not compete with the animation.
                        showAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                loadEffectThumbnails();
                            }
                        });
                    } else {
                        activity.showPremiumDialog();
                    }
                } else {
                    returnToCategories();
                }
            } else {
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setMessage(activity.getString(R.string.efect_not_support_message));
                dialog.show();
            }
        }
    };

    /**
     * Moves the selected flag from oldSelectedIndex to newSelectedIndex and notifies just those
     * two rows, not the whole list. -1 or an index at or past the list size is skipped on either
     * side. Example: old 2, new 5 with 4 items clears item 2 and sets nothing.
     */
    private void highlightSelection(int newSelectedIndex, List<ThumbnailItem> items, int oldSelectedIndex, RecyclerView.Adapter adapter) {
        if (items.isEmpty() || oldSelectedIndex == newSelectedIndex) {
            return;
        }

        if (oldSelectedIndex < items.size() && oldSelectedIndex != -1) {
            items.get(oldSelectedIndex).setSelected(false);
            adapter.notifyItemChanged(oldSelectedIndex);
        }
        if (newSelectedIndex < items.size() && newSelectedIndex != -1) {
            items.get(newSelectedIndex).setSelected(true);
            adapter.notifyItemChanged(newSelectedIndex);
        }
    }

    /**
     * Used when an empty category is tapped: removes the effect from the image, then hides the
     * strip and clears the highlight.
     */
    private void returnToCategories() {
        activity.clearEffect();
        hideEffectList();
    }

    /**
     * onStart empties effects before loading. onSuccess reads the categoryAdapter field at call
     * time, so it notifies whichever adapter is installed then.
     */
    private void loadCategories() {
        EffectConfigLoader task = new EffectConfigLoader(activity, effects, false, null);
        task.setListener(new LoadListener() {
            @Override
            public void onSuccess() {

                categoryAdapter.notifyDataSetChanged();
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {

                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {

                effects.clear();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
        task.execute();
    }

    /**
     * Resets the selection so no thumbnail in the new list counts as chosen, and attaches the
     * thumbnail listener before the strip fills.
     */
    private void loadEffectThumbnails() {
        selectedIndex = -1;
        effectAdapter.setOnEffectClickListener(thumbnailListener);
        new LoadEffectsTask().execute();
    }

    /**
     * A second tap on the already selected thumbnail is ignored. The title holds the .acv asset
     * path set in LoadEffectsTask, and that path is processed against the full source image rather
     * than the preview.
     */
    private EffectAdapter.EffectClickListener thumbnailListener = new EffectAdapter.EffectClickListener() {
        @Override
        public void onItemClick(int position) {
            if (selectedIndex != position) {
                highlightSelection(position, effectThumbs, selectedIndex, effectAdapter);
                selectedIndex = position;
                String effectPath = effectThumbs.get(position).getTitle();
                ImageProcessTask task = new ImageProcessTask(activity, effectPath, activity.getSourceImage());
                task.setListener(processListener);
                task.execute();
            }
        }
    };

    /**
     * Plays the slide-out only when the container is visible, but always clears the highlight and
     * resets selectedIndex.
     */
    public void hideEffectList() {
        if (ImageFileUtils.isVisible(effectsContainer)) {
            effectsContainer.setVisibility(View.INVISIBLE);
            Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
            effectsContainer.startAnimation(hideAnim);
        }
        highlightSelection(-1, effectThumbs, selectedIndex, effectAdapter);
        selectedIndex = -1;
    }

    /**
     * Renders one thumbnail per curve file of selectedEffect off the UI thread.
     */
    private class LoadEffectsTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background; the adapter's list takes it over on the UI thread.
        private final List<ThumbnailItem> builtThumbs = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the strip right away, so the old category's thumbnails are gone while the
            // new ones render.
            effectThumbs.clear();
            if (effectAdapter != null) effectAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap = activity.getPreviewBitmap();
            // With no preview bitmap the task ends with nothing built, and onPostExecute leaves
            // the strip empty.
            if (bitmap == null) {
                return null;
            }
            // Files are numbered from 1. For example, number 3 reads effect/<key>/1.acv, 2.acv and
            // 3.acv in that order, so thumbnail positions follow file numbers.
            for (int i = 1; i <= selectedEffect.getNumber(); i++) {
                ThumbnailItem item = new ThumbnailItem();
                GPUImage gpuImage = new GPUImage(activity);
                GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
                try {
                    String effectEntry = "effect/" + selectedEffect.getKey() + "/" + i + ".acv";
                    curveFilter.setFromCurveFileInputStream(activity.getAssets().open(effectEntry));
                    gpuImage.setFilter(curveFilter);

                    Bitmap filtered = gpuImage.getBitmapWithFilterApplied(bitmap);

                    item.setTitle(effectEntry);
                    item.setIndex(i);
                    item.setBitmap(filtered);

                    // The item is added only after its curve loaded and rendered. The adapter's
                    // list gets the items once, in onPostExecute.
                    builtThumbs.add(item);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing or unreadable curve file stops the loop; thumbnails built before
                    // it are still shown.
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            // Replaces whatever an earlier category's task left, so the last task's list shows.
            effectThumbs.clear();
            effectThumbs.addAll(builtThumbs);
            if (effectAdapter != null) effectAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posting defers the work to the UI thread's queue, so layout.getHeight() is read when the
     * runnable runs, not when this is called. Categories start loading before the new adapters are
     * installed, and loadCategories' callbacks notify the adapter installed here.
     */
    public void rebuildAdapters() {
        layout.post(new Runnable() {
            @Override
            public void run() {

                loadCategories();
                categoryAdapter = new EffectCategoryAdapter(activity, effects, layout.getHeight());
                categoryAdapter.setOnEffectCategoryClickListener(categoryListener);
                effectAdapter = new EffectAdapter(activity, effectThumbs, layout.getHeight());
                // Thumbnail clicks stay unhandled until a category is opened; loadEffectThumbnails
                // attaches thumbnailListener then.
                effectAdapter.setOnEffectClickListener(null);
                categoryList.setAdapter(categoryAdapter);
                effectList.setAdapter(effectAdapter);
            }
        });

    }

    /**
     * Re-binds every category row without reloading the list.
     */
    public void refresh() {

        if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Receives ImageProcessTask's result. On success it hands the bitmap and the curve path to the
     * activity, then signals that the effect is applied.
     */
    private ProcessListener processListener = new ProcessListener() {
        @Override
        public void onSuccess(Bitmap bitmap, String path) {
            activity.applyEffect(bitmap, path);
            activity.onEffectApplied();
        }

        @Override
        public void onFailure() {
            Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {
            activity.onEffectProcessing();
        }
    };

    /**
     * The back button only slides the strip out; unlike hideEffectList, it keeps the applied
     * effect and the highlighted thumbnail.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBackToEffectCategory) {
            effectsContainer.setVisibility(View.INVISIBLE);
            Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
            effectsContainer.startAnimation(hideAnim);
        }
    }
}
