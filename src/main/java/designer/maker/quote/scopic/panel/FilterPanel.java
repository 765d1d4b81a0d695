/*
 * Shows filter categories and, for an opened category, the filter images that the activity
 * overlays on the picture at an adjustable opacity. loadFilterCategories fills filterCategories
 * once through FilterConfigLoader, and taskListener installs a sized adapter. A category tap
 * either slides in the filter list and builds it with loadFilters, or, for a filter that is not
 * present locally, asks to download it or shows the premium dialog. downloadFilters starts one
 * DownloadService request per image. DownloadReceiver counts the "download.Layer" replies and
 * marks the category downloaded when all have arrived. unregister must run before the activity
 * goes away, to stop pending downloads and release the receiver registered in the constructor.
 */
package designer.maker.quote.scopic.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.FilterAdapter;
import designer.maker.quote.scopic.adapter.FilterListAdapter;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.AskActionDialog;
import designer.maker.quote.scopic.customview.DownloadingDialog;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.loader.FilterConfigLoader;
import designer.maker.quote.scopic.model.FilterItem;
import designer.maker.quote.scopic.model.ItemStatus;
import designer.maker.quote.scopic.model.KeyValue;
import designer.maker.quote.scopic.other.DownloadService;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FilterPanel implements View.OnClickListener {
    private MainActivity activity;
    private List<FilterItem> filterCategories;
    private List<ItemStatus> filters;
    private LinearLayout filtersContainer;
    private RecyclerView categoryList, filterList;
    private FilterListAdapter categoryAdapter;
    private FilterAdapter filterAdapter;
    private FilterItem selectedFilter;
    private FilterConfigLoader loadTask;
    private UnlockManager unlockManager;
    /**
     * selectedFilterIndex and selectedCategoryIndex use -1 for none; opacity starts at 80, the
     * value each reset returns to; totalCount and loadedCount track one download batch.
     */
    private int selectedFilterIndex = -1, selectedCategoryIndex = -1, opacity = 80,
            totalCount, loadedCount;
    private SeekBar opacitySeekBar;
    private DownloadReceiver downloadReceiver;
    private DownloadingDialog progressDialog;
    private AskActionDialog dialog;
    private View loadingView, contentView;

    public FilterPanel(MainActivity activity, View v) {
        this.activity = activity;
        loadingView = v.findViewById(R.id.layout_loading);
        ImageView imgvLoading = v.findViewById(R.id.imgvLoading);
        Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_loading);
        imgvLoading.startAnimation(rotateAnim);

        ImageView btnBack = v.findViewById(R.id.btnBackToFilterCategory);
        btnBack.setOnClickListener(this);
        filterCategories = new ArrayList<>();
        filters = new ArrayList<>();
        filtersContainer = v.findViewById(R.id.layoutFilters);
        categoryList = v.findViewById(R.id.rvFilterCategories);
        filterList = v.findViewById(R.id.rvFilters);
        contentView = v.findViewById(R.id.layoutFilterContent);

        categoryList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        filterList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        // Height 0 until taskListener.onSuccess swaps in an adapter sized to contentView.
        categoryAdapter = new FilterListAdapter(this.activity, filterCategories, 0);
        categoryAdapter.setOnItemClickListener(categoryListener);
        filterAdapter = new FilterAdapter(this.activity, filters, 0);
        filterAdapter.setOnItemClickListener(filterListener);
        categoryList.setAdapter(categoryAdapter);
        filterList.setAdapter(filterAdapter);
        ImageView btnClear = v.findViewById(R.id.btnClearFilter);
        btnClear.setOnClickListener(this);
        ImageView btnApply = v.findViewById(R.id.btnApplyFilter);
        btnApply.setOnClickListener(this);
        opacitySeekBar = v.findViewById(R.id.sbFilterOpacity);
        opacitySeekBar.setOnSeekBarChangeListener(opacityListener);
        dialog = new AskActionDialog(this.activity);
        dialog.setListener(confirmListener);
        unlockManager = UnlockManager.getInstance(this.activity);
        progressDialog = new DownloadingDialog(this.activity);
        progressDialog.setListener(cancelListener);
        // Listens for the same action that downloadFilters puts in each request's "response"
        // extra; RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        IntentFilter filter = new IntentFilter("download.Layer");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        ContextCompat.registerReceiver(this.activity, downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only user drags change opacity, and the activity is told once, when the finger lifts.
     * Programmatic setProgress calls arrive with fromUser false and leave the field alone.
     */
    private SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (fromUser)
                opacity = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            activity.setFilterOpacity(opacity);
        }
    };
    /**
     * Confirming the dialog downloads the images of selectedFilter, the category tapped last.
     */
    private AskActionDialog.AskActionListener confirmListener = new AskActionDialog.AskActionListener() {
        @Override
        public void onConfirm() {

            downloadFilters();
        }
    };

    private void loadFilters(String filterName, int number, int type) {
        filters.clear();
        for (int i = 1; i <= number; i++) {
            ItemStatus filter = new ItemStatus();
            filter.setLabel(filterName);
            // type 66: bundled in the app's assets
            if (type == 66) {
                filter.setTitle("file:///android_asset/" + selectedFilter.getBelongTo() + "/" + filterName + "/" + i + ".jpg");
                filter.setSubtitle(selectedFilter.getBelongTo() + "/" + filterName + "/" + i + ".jpg");
            } else {
                if (unlockManager.isDownloaded(selectedFilter.getBelongTo(), selectedFilter.getKey())) {
                    filter.setTitle(BillingConfig.storageDir + "/" + selectedFilter.getBelongTo() + "/" + filterName + "/" + i + ".jpg");
                } else {
                    try {
                        filter.setTitle(ImageFileUtils.decodeBase64(BillingConfig.encodedServerUrl) + selectedFilter.getBelongTo() + "/" + filterName + "/" + i + ".jpg");
                    } catch (UnsupportedEncodingException e) {

                    }
                }
                // Non-bundled filters always use the storage path here, which is the same path
                // downloadFilters writes to.
                filter.setSubtitle(BillingConfig.storageDir + "/" + selectedFilter.getBelongTo() + "/" + filterName + "/" + i + ".jpg");
            }
            filters.add(filter);
        }
        // A new adapter sized to contentView replaces the old one; swapAdapter with true also
        // recycles the existing item views.
        filterAdapter = new FilterAdapter(activity, filters, contentView.getHeight());
        filterAdapter.setOnItemClickListener(filterListener);
        filterList.swapAdapter(filterAdapter, true);
    }

    /**
     * Resets selectedFilterIndex only when the tapped category's key differs from the previous
     * one, so reopening the same category keeps its selected index.
     */
    private FilterListAdapter.OnListItemClickListener categoryListener = new FilterListAdapter.OnListItemClickListener() {
        @Override
        public void onItemClick(int position) {
            selectedCategoryIndex = position;
            String lastFilterKey = selectedFilter != null ? selectedFilter.getKey() : "";
            selectedFilter = filterCategories.get(position);
            if (!lastFilterKey.equals(selectedFilter.getKey())) {
                selectedFilterIndex = -1;
            }
            // Bundled or already downloaded filters open at once, and the list is built when the
            // slide-in ends.
            if (selectedFilter.getType() == 66
                    || unlockManager.isDownloaded(selectedFilter.getBelongTo(), selectedFilter.getKey())) {

                Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadFilters(selectedFilter.getKey(), selectedFilter.getNumber(), selectedFilter.getType());
                    }
                });
                filtersContainer.setVisibility(View.VISIBLE);
                filtersContainer.startAnimation(showAnim);

            } else {
                // Any other filter needs the network. Free ones only ask for confirmation, and
                // paid ones ask only if an all, layer or per-item purchase is recorded.
                if (ImageFileUtils.isNetworkAvailable(activity)) {
                    // type 67: free download
                    if (selectedFilter.getType() == 67) {
                        dialog.setContent("Download the " + selectedFilter.getName().toUpperCase() + " filter. It's free.");
                        dialog.show();
                    }
                    else {
                        if (unlockManager.isAllBought() || unlockManager.isLayerBought()
                                || unlockManager.isItemBought(selectedFilter.getBelongTo(), selectedFilter.getKey())) {
                            dialog.setContent("Download the " + selectedFilter.getName().toUpperCase() + " filter?");
                            dialog.show();
                        } else {
                            activity.showPremiumDialog();
                        }
                    }
                } else {
                    ImageFileUtils.showToast(activity, "No Internet Connection!");
                }
            }
        }
    };

    /**
     * Moves the enabled flag from the old position to the new one, notifying only those rows. It
     * then resets opacity to 80 on both the field and the seek bar, because setProgress here does
     * not reach the field. Finally it applies the subtitle path with the category's type.
     */
    private FilterAdapter.OnFilterItemClickListener filterListener = new FilterAdapter.OnFilterItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (selectedFilterIndex != position) {
                if (selectedFilterIndex < filters.size() && selectedFilterIndex != -1) {
                    filters.get(selectedFilterIndex).setEnabled(false);
                    filterAdapter.notifyItemChanged(selectedFilterIndex);
                }
                if (position < filters.size() && position != -1) {
                    filters.get(position).setEnabled(true);
                    filterAdapter.notifyItemChanged(position);
                }
                selectedFilterIndex = position;
                if (position < filters.size() && position != -1) {
                    String filterPath = filters.get(position).getSubtitle();
                    opacity = 80;
                    opacitySeekBar.setProgress(80);
                    activity.applyFilter(filterPath, selectedFilter.getType(), 80);
                }
            }
        }
    };

    /**
     * Drives the loading overlay for the category load. Both outcomes clear loadTask, so after a
     * failure that left the list empty, loadFilterCategories can try again.
     */
    private LoadListener taskListener = new LoadListener() {
        @Override
        public void onStart() {
            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            loadTask = null;
            // The category adapter is rebuilt only now, when contentView has a height to pass in.
            categoryAdapter = new FilterListAdapter(activity, filterCategories, contentView.getHeight());
            categoryAdapter.setOnItemClickListener(categoryListener);
            categoryList.swapAdapter(categoryAdapter, true);
        }

        @Override
        public void onFailure() {

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            loadTask = null;
        }
    };

    /**
     * Starts one service request per image, each saved under storageDir with the same relative
     * path as its URL. totalCount is the image count, so with 4 images each successful reply adds
     * 25 percent. The directory call inside the loop repeats the same path on every pass.
     */
    private void downloadFilters() {
        loadedCount = 0;
        ImageFileUtils.createDirectory(BillingConfig.storageDir);
        progressDialog.setProgress(0);
        progressDialog.show();
        String serverPath = BillingConfig.serverUrl + "/";
        totalCount = selectedFilter.getNumber();
        for (int i = 1; i <= selectedFilter.getNumber(); i++) {
            ImageFileUtils.createDirectory(BillingConfig.storageDir + "/" + selectedFilter.getBelongTo() + "/" + selectedFilter.getKey());
            String relativePath = selectedFilter.getBelongTo() + "/" + selectedFilter.getKey() + "/" + i + ".jpg";
            String urlPath = serverPath + relativePath;
            String localPath = BillingConfig.storageDir + "/" + relativePath;
            KeyValue filePath = new KeyValue(urlPath, localPath);
            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("in_msg", filePath);
            intent.putExtra("cancel_msg", false);
            intent.putExtra("response", "download.Layer");
            activity.startService(intent);
        }
    }

    /**
     * Cancel goes out as a local broadcast with action "cancel_flag" and code 119.
     */
    private DownloadingDialog.DownloadingListener cancelListener = new DownloadingDialog.DownloadingListener() {
        @Override
        public void onCancel() {
            Intent intent = new Intent("cancel_flag");
            intent.putExtra("cancel_msg", 119);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    };

    /**
     * Counts per-file replies for the current batch. For example, 1 of 3 gives (int)(1 / 3f * 100)
     * = 33. The last success marks the category downloaded and redraws its row, so the next tap on
     * it opens the filter list instead of asking to download.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 120: one file downloaded, 119: cancelled, 121: failed
            int response = intent.getIntExtra("out_msg", 0);
            if (response == 120) {
                loadedCount++;
                int percent = (int) ((float) loadedCount / totalCount * 100);
                if (progressDialog != null)
                    progressDialog.setProgress(percent);
                if (loadedCount == totalCount) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    unlockManager.setDownloaded(selectedFilter.getBelongTo(), selectedFilter.getKey());
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyItemChanged(selectedCategoryIndex);
                    }
                }
            } else if (response == 119) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } else if (response == 121) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                ImageFileUtils.showToast(activity, "Connection Failed!");
            }
        }
    }

    /**
     * The guard prevents a second load while one is running or after categories exist.
     * THREAD_POOL_EXECUTOR lets it run in parallel with other AsyncTasks instead of waiting on the
     * serial executor.
     */
    public void loadFilterCategories() {
        if (loadTask == null && filterCategories.isEmpty()) {
            loadTask = new FilterConfigLoader(activity, filterCategories, false, null);
            loadTask.setListener(taskListener);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Moves only the seek bar; the change does not count as from the user, so opacityListener
     * leaves the opacity field and the activity unchanged.
     */
    public void setOpacity(int opacity) {
        opacitySeekBar.setProgress(opacity);
    }

    /**
     * Cancels any running downloads through the same "cancel_flag" broadcast as the dialog, then
     * unregisters the receiver; calling it twice would unregister a receiver that is no longer
     * registered.
     */
    public void unregister() {
        Intent intent = new Intent("cancel_flag");
        intent.putExtra("cancel_msg", 119);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.unregisterReceiver(downloadReceiver);
    }

    /**
     * Re-binds every category row, without reloading the list.
     */
    public void refresh() {

        if (categoryAdapter != null)
            categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Clear removes the filter from the image and resets the selection and opacity; Apply and Back
     * only slide the list out and keep the applied filter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClearFilter:
                activity.clearFilter();
                selectedFilterIndex = -1;
                opacity = 80;
                opacitySeekBar.setProgress(80);
                if (ImageFileUtils.isVisible(filtersContainer)) {
                    filtersContainer.setVisibility(View.INVISIBLE);
                    Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                    filtersContainer.startAnimation(hideAnim);
                }
                break;
            case R.id.btnApplyFilter:
                if (ImageFileUtils.isVisible(filtersContainer)) {
                    filtersContainer.setVisibility(View.INVISIBLE);
                    Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                    filtersContainer.startAnimation(hideAnim);
                }
                break;
            case R.id.btnBackToFilterCategory:
                if (ImageFileUtils.isVisible(filtersContainer)) {
                    filtersContainer.setVisibility(View.INVISIBLE);
                    Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                    filtersContainer.startAnimation(hideAnim);
                }
                break;
        }
    }
}
