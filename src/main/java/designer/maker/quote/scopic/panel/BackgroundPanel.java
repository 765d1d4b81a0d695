/*
 * Runs the editor's background panel. It lists background categories, opens a category's images,
 * and hands MainActivity the chosen image, a picked-and-cropped photo or a gradient. A category
 * click either slides in its image list or, when the files are not on the device, asks for
 * confirmation and starts DownloadService once per file. ProgressReceiver counts the replies,
 * marks the category downloaded in UnlockManager and reapplies the selection. The listeners share
 * selectedCategory, selectedIndex and the backgrounds list, so a category click must come before
 * any image click. release() must be called once to undo the receiver registration made in the
 * constructor.
 */
package designer.maker.quote.scopic.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.CropActivity;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.adapter.BackgroundAdapter;
import designer.maker.quote.scopic.adapter.CategoryAdapter;
import designer.maker.quote.scopic.customview.AskActionDialog;
import designer.maker.quote.scopic.customview.DownloadingDialog;
import designer.maker.quote.scopic.customview.GradientColorDialog;
import designer.maker.quote.scopic.customview.GradientOrientationDialog;
import designer.maker.quote.scopic.loader.BackgroundConfigLoader;
import designer.maker.quote.scopic.model.ConfigItem;
import designer.maker.quote.scopic.model.KeyValue;
import designer.maker.quote.scopic.model.ModelItem;
import designer.maker.quote.scopic.other.DownloadService;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPanel implements View.OnClickListener {
    private MainActivity activity;
    private UnlockManager unlockManager;
    private View loadingView;
    private File tempPhotoFile;
    private List<ConfigItem> backgrounds;
    private BackgroundAdapter backgroundAdapter;
    private RecyclerView backgroundRecycler;
    /**
     * Index into backgrounds of the highlighted image, or -1 when none is highlighted; the back
     * button and image clicks keep it in step with each item's selected flag.
     */
    private int selectedIndex = -1;
    private ProgressReceiver receiver;
    private List<ModelItem> categories;
    private RecyclerView categoryRecycler;
    private CategoryAdapter categoryAdapter;
    /**
     * Non-null only while a category load is running; taskListener clears it on success or
     * failure.
     */
    private BackgroundConfigLoader categoryTask;
    /**
     * Number of files queued by the last downloadCategory call; ProgressReceiver compares
     * downloadedCount against it to know when the category is complete.
     */
    private int totalDownloads;
    private int downloadedCount;
    private AskActionDialog confirmDialog;
    private DownloadingDialog progressDialog;
    /**
     * Set by the last category click and read later by the image listener, loadBackgrounds, the
     * confirm listener, downloadCategory and ProgressReceiver.
     */
    private ModelItem selectedCategory;
    private ColorPickerDialog.Builder colorPicker;
    private View backgroundListLayout;
    private View gradientConfigLayout;
    private View startColorView;
    private View centerColorView;
    private View endColorView;
    private ImageView orientationImage;
    private GradientDrawable.Orientation orientation;
    private GradientOrientationDialog orientationPicker;
    private int startColor;
    private int centerColor;
    private int endColor;
    // Category types: 66 bundled in assets, 67 free download, 68 paid download
    private CategoryAdapter.ItemClickListener categoryListener = new CategoryAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            selectedCategory = categories.get(position);
            // Bundled categories and categories already on disk open without a network check;
            // everything else falls through to the download and purchase branches.
            if (selectedCategory.getType() == 66 || unlockManager.isDownloaded(selectedCategory.getBelongTo(), selectedCategory.getKey())) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The list is rebuilt only once the slide-in finishes, so the panel slides
                        // in still showing the previous category's items.
                        loadBackgrounds(selectedCategory.getKey(), selectedCategory.getNumber());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                backgroundListLayout.setVisibility(View.VISIBLE);
                backgroundListLayout.startAnimation(animation);
            } else if (ImageFileUtils.isNetworkAvailable(activity)) {
                if (selectedCategory.getType() == 67) {
                    confirmDialog.setContent("Download the " + selectedCategory.getName().toUpperCase() + " category. It's free.");
                    confirmDialog.show();
                } else if (!unlockManager.isAllBought() && !unlockManager.isBackgroundBought() && !unlockManager.isItemBought(selectedCategory.getBelongTo(), selectedCategory.getKey())) {
                    activity.openStore();
                } else {
                    confirmDialog.setContent("Download the " + selectedCategory.getName().toUpperCase() + " category?");
                    confirmDialog.show();
                }
            } else {
                ImageFileUtils.showToast(activity, "No Internet Connection!");
            }
        }
    };
    private BackgroundAdapter.ItemClickListener backgroundListener = new BackgroundAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Only the old and new rows are redrawn, and only when the tapped row differs from the
            // current selection.
            if (!backgrounds.isEmpty() && selectedIndex != position) {
                if (selectedIndex < backgrounds.size() && selectedIndex != -1) {
                    backgrounds.get(selectedIndex).setSelected(false);
                    backgroundAdapter.notifyItemChanged(selectedIndex);
                }
                if (position < backgrounds.size()) {
                    backgrounds.get(position).setSelected(true);
                    backgroundAdapter.notifyItemChanged(position);
                }
                selectedIndex = position;
            }

            // This runs even when the same row is tapped again, so a repeat tap re-sends the
            // image, which picks up a changed aspect ratio.
            ConfigItem config = backgrounds.get(position);

            // The ratio picks which of the five images to use: with ratio 3, key "bg" and name
            // "city/2", the bundled path becomes "bg/city/2/3.jpg"; an unknown ratio leaves the
            // suffix empty and the path ends in "/".
            int currentRatio = activity.getRatio();
            String suffix;
            switch (currentRatio) {
                case 1:
                    suffix = "1.jpg";
                    break;
                case 2:
                    suffix = "2.jpg";
                    break;
                case 3:
                    suffix = "3.jpg";
                    break;
                case 4:
                    suffix = "4.jpg";
                    break;
                case 5:
                    suffix = "5.jpg";
                    break;
                default:
                    suffix = "";
            }
            // Bundled images are addressed relative to the assets folder; downloaded ones get the
            // storageDir root, which matches the local paths that downloadCategory writes.
            if (selectedCategory.getType() == 66) {
                String prefixKey = config.getKey() + "/" + config.getName();
                activity.setBackgroundImage(prefixKey + "/" + suffix, MainActivity.MODE_ASSET);
            } else {
                String prefixKey = BillingConfig.storageDir + "/" + config.getKey() + "/" + config.getName();
                activity.setBackgroundImage(prefixKey + "/" + suffix, MainActivity.MODE_STORAGE);
            }
        }
    };
    private LoadListener taskListener = new LoadListener() {
        @Override
        public void onStart() {
            // loadingView may be null, so every listener checks before toggling it.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            // Clearing the task lets a later loadCategories call start a fresh loader if the list
            // is still empty.
            categoryTask = null;
        }

        @Override
        public void onSuccess() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            categoryTask = null;

            // The loader fills the shared categories list directly, so a data-set refresh is
            // enough to show the new rows.
            categoryAdapter.notifyDataSetChanged();
        }
    };
    private GradientOrientationDialog.OrientationListener orientationListener = new GradientOrientationDialog.OrientationListener() {
        @Override
        public void onOrientationSelected(GradientDrawable.Orientation value) {
            orientation = value;
            // The preview icon is reset first, so an orientation not matched below leaves it
            // upright.
            orientationImage.setRotation(0);
            // Rotations go round in 45° steps starting from TOP_BOTTOM at 0°; -90 and -45 are the
            // same as 270 and 315, the places of LEFT_RIGHT and TL_BR on that circle.
            switch (orientation) {
                case TOP_BOTTOM:
                    orientationImage.setRotation(0);
                    break;
                case TR_BL:
                    orientationImage.setRotation(45);
                    break;
                case RIGHT_LEFT:
                    orientationImage.setRotation(90);
                    break;
                case BR_TL:
                    orientationImage.setRotation(135);
                    break;
                case BOTTOM_TOP:
                    orientationImage.setRotation(180);
                    break;
                case BL_TR:
                    orientationImage.setRotation(225);
                    break;
                case LEFT_RIGHT:
                    orientationImage.setRotation(-90);
                    break;
                case TL_BR:
                    orientationImage.setRotation(-45);
                    break;
            }
        }
    };
    private DownloadingDialog.DownloadingListener cancelListener = new DownloadingDialog.DownloadingListener() {
        @Override
        public void onCancel() {
            // The cancel request goes out as a local broadcast carrying the same code that
            // ProgressReceiver treats as cancelled.
            Intent intent = new Intent("cancel_flag");
            intent.putExtra("cancel_msg", 119);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    };
    private AskActionDialog.AskActionListener confirmListener = new AskActionDialog.AskActionListener() {
        @Override
        public void onConfirm() {
            // For a paid category, the download starts only for premium users, pack buyers or buyers of the
            // category; anyone else gets only a toast. A category that is already downloaded is
            // never downloaded again.
            if (selectedCategory.getType() == 68) {
                if (unlockManager.isAllBought() || unlockManager.isBackgroundBought() || unlockManager.isItemBought(selectedCategory.getBelongTo(), selectedCategory.getKey())) {
                    downloadCategory();
                } else {
                    Toast.makeText(activity, "Go to Store", Toast.LENGTH_SHORT).show();
                }
            } else if (!unlockManager.isDownloaded(selectedCategory.getBelongTo(), selectedCategory.getKey())) {
                downloadCategory();
            }
        }
    };

    /**
     * Wires every button to onClick and builds both lists, the gradient defaults, the crop temp
     * file, the progress receiver and the two dialogs; after this only loadCategories is needed to
     * fill the panel.
     */
    public BackgroundPanel(MainActivity activity, View root) {
        this.activity = activity;
        unlockManager = UnlockManager.getInstance(activity);

        loadingView = root.findViewById(R.id.layout_loading);
        ImageView imageView = root.findViewById(R.id.imgvLoading);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_loading);
        imageView.startAnimation(animation);

        root.findViewById(R.id.btnActionImport).setOnClickListener(this);
        root.findViewById(R.id.btnActionSolidColor).setOnClickListener(this);
        root.findViewById(R.id.btnActionGradient).setOnClickListener(this);

        colorPicker = ColorPickerDialog.newBuilder();

        categories = new ArrayList<>();
        categoryRecycler = root.findViewById(R.id.rvBackgroundCategory);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(this.activity, categories);
        categoryAdapter.setOnItemClickListener(categoryListener);
        categoryRecycler.setAdapter(categoryAdapter);

        backgroundListLayout = root.findViewById(R.id.layoutListBackground);
        backgrounds = new ArrayList<>();
        backgroundRecycler = root.findViewById(R.id.rvBackgrounds);
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        // The height passed here is 0; loadBackgrounds replaces this adapter with one sized to the
        // category row's measured height.
        backgroundAdapter = new BackgroundAdapter(this.activity, backgrounds, 0);
        backgroundAdapter.setOnItemClickListener(backgroundListener);
        backgroundRecycler.setAdapter(backgroundAdapter);
        ImageView backBtn = root.findViewById(R.id.btnBackToBackgroundCategory);
        backBtn.setOnClickListener(this);

        // Default gradient stops and TOP_BOTTOM match the orientation dialog's initial choice, so
        // Apply works before anything is picked.
        startColor = Color.parseColor("#ffffff");
        centerColor = Color.parseColor("#00b4ff");
        endColor = Color.parseColor("#ffce55");
        orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        gradientConfigLayout = root.findViewById(R.id.layoutGradientConfig);
        View closeGradientConfig = root.findViewById(R.id.btnCloseGradientConfig);
        closeGradientConfig.setOnClickListener(this);
        View clearGradient = root.findViewById(R.id.btnClearGradient);
        clearGradient.setOnClickListener(this);
        View applyGradient = root.findViewById(R.id.btnApplyGradient);
        applyGradient.setOnClickListener(this);
        View startPickBtn = root.findViewById(R.id.btnStartColor);
        startPickBtn.setOnClickListener(this);
        View centerPickBtn = root.findViewById(R.id.btnCenterColor);
        centerPickBtn.setOnClickListener(this);
        View endPickBtn = root.findViewById(R.id.btnEndColor);
        endPickBtn.setOnClickListener(this);
        View orientationPickBtn = root.findViewById(R.id.btnOrientation);
        orientationPickBtn.setOnClickListener(this);
        orientationImage = root.findViewById(R.id.imgvOrientation);
        startColorView = root.findViewById(R.id.vStartColor);
        centerColorView = root.findViewById(R.id.vCenterColor);
        endColorView = root.findViewById(R.id.vEndColor);
        orientationPicker = new GradientOrientationDialog(activity, GradientDrawable.Orientation.TOP_BOTTOM);
        orientationPicker.setListener(orientationListener);

        // A single fixed file in the app's files directory; each import overwrites it before the
        // crop screen reads it.
        tempPhotoFile = new File(this.activity.getFilesDir(), "temp_photo.jpg");

        IntentFilter responseFilter = new IntentFilter("download.BackgroundActivity");
        responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ProgressReceiver();
        // Registered as not exported, so only broadcasts from inside the app with this action
        // reach ProgressReceiver; release() undoes it.
        ContextCompat.registerReceiver(this.activity, receiver, responseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        confirmDialog = new AskActionDialog(this.activity);
        confirmDialog.setListener(confirmListener);
        progressDialog = new DownloadingDialog(this.activity);
        progressDialog.setListener(cancelListener);
    }

    /**
     * Builds one ConfigItem per numbered item 1..total: key holds the category's belongTo folder
     * and name holds "key/i", which the image listener joins into a file path. For belongTo "bg",
     * key "city" and total 3, the names are city/1 to city/3. The thumbnail comes from assets,
     * storageDir or serverUrl, depending on whether the category is bundled, downloaded or
     * neither.
     */
    private void loadBackgrounds(String key, int total) {
        backgrounds.clear();

        for (int i = 1; i <= total; i++) {
            ConfigItem config = new ConfigItem();
            config.setKey(selectedCategory.getBelongTo());
            config.setDescription(key);
            config.setName(key + "/" + i);

            if (selectedCategory.getType() == 66) {
                config.setIcon("file:///android_asset/" + selectedCategory.getBelongTo() + "/" + key + "/" + i + "/thumb.jpg");
            } else if (unlockManager.isDownloaded(selectedCategory.getBelongTo(), selectedCategory.getKey())) {
                config.setIcon(BillingConfig.storageDir + "/" + selectedCategory.getBelongTo() + "/" + key + "/" + i + "/thumb.jpg");
            } else {
                config.setIcon(BillingConfig.serverUrl + "/" + selectedCategory.getBelongTo() + "/" + key + "/" + i + "/thumb.jpg");
            }
            backgrounds.add(config);
        }
        // A new adapter is swapped in with the existing views recycled, so old thumbnails are not
        // reused for the new category.
        backgroundAdapter = new BackgroundAdapter(activity, backgrounds, categoryRecycler.getHeight());
        backgroundAdapter.setOnItemClickListener(backgroundListener);
        backgroundRecycler.swapAdapter(backgroundAdapter, true);
    }

    /**
     * Called only after a download completes; it redraws the category rows and, if an image is
     * still selected, reapplies it from storageDir with the current ratio, the same way the image
     * listener builds the path for downloaded categories.
     */
    private void applySelectedBackground() {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (selectedIndex < backgrounds.size() && selectedIndex != -1) {
            ConfigItem config = backgrounds.get(selectedIndex);

            int currentRatio = activity.getRatio();
            String suffix;
            switch (currentRatio) {
                case 1:
                    suffix = "1.jpg";
                    break;
                case 2:
                    suffix = "2.jpg";
                    break;
                case 3:
                    suffix = "3.jpg";
                    break;
                case 4:
                    suffix = "4.jpg";
                    break;
                case 5:
                    suffix = "5.jpg";
                    break;
                default:
                    suffix = "";
            }

            String prefixKey = BillingConfig.storageDir + "/" + config.getKey() + "/" + config.getName();
            activity.setBackgroundImage(prefixKey + "/" + suffix, MainActivity.MODE_STORAGE);
        }
    }

    /**
     * Starts a loader only when none is running and the list is still empty, so repeated calls do
     * not load twice.
     */
    public void loadCategories() {
        if (categoryTask == null) {
            if (categories.isEmpty()) {
                categoryTask = new BackgroundConfigLoader(activity, categories, false, null);
                categoryTask.setListener(taskListener);
                categoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 17 is the gallery pick started in onClick and 19 is the crop started by startCrop;
        // together they run pick, copy, crop, apply.
        switch (requestCode) {
            case 17:
                try {
                    // Both streams close even when the copy fails part way.
                    try (InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());
                         FileOutputStream out = new FileOutputStream(tempPhotoFile)) {
                        ImageFileUtils.copyStream(inputStream, out);
                    }

                    // Reached only when the copy succeeded; any exception skips the crop screen.
                    startCrop();
                } catch (Exception e) {
                    // Error while copying the picked image
                }
                break;
            case 19:
                if (data != null) {
                    String path = data.getStringExtra("filePath");
                    // An empty path from the crop screen applies nothing.
                    if (path.length() == 0) {
                        return;
                    }
                    activity.setBackgroundImage(path, MainActivity.MODE_STORAGE);
                }
                break;
        }
    }

    /**
     * The crop screen gets the current ratio and the temp file's path, and its result comes back
     * to handleActivityResult under code 19.
     */
    private void startCrop() {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("ratio", activity.getRatio());
        intent.putExtra("filePath", tempPhotoFile.getPath());
        activity.startActivityForResult(intent, 19);
    }

    /**
     * Queues the selected category's files and shows the progress dialog. ProgressReceiver counts
     * the replies, and downloadedCount and the dialog are reset so an earlier run neither counts
     * nor shows.
     */
    private void downloadCategory() {
        // Both counters and the dialog restart at zero.
        downloadedCount = 0;
        ImageFileUtils.createDirectory(BillingConfig.storageDir);

        progressDialog.setProgress(0);
        progressDialog.show();

        String serverPath = BillingConfig.serverUrl + "/";
        // Each item has five ratio images plus a thumbnail
        totalDownloads = selectedCategory.getNumber() * 6;
        // Example: a category with 4 items queues 24 files, 1.jpg to 5.jpg plus thumb.jpg for
        // each, each under storageDir/belongTo/key/i.
        for (int i = 1; i <= selectedCategory.getNumber(); i++) {
            for (int j = 1; j <= 6; j++) {
                ImageFileUtils.createDirectory(BillingConfig.storageDir + "/" + selectedCategory.getBelongTo() + "/" + selectedCategory.getKey() + "/" + i);

                String path;
                if (j == 6) {
                    path = selectedCategory.getBelongTo() + "/" + selectedCategory.getKey() + "/" + i + "/thumb.jpg";
                } else {
                    path = selectedCategory.getBelongTo() + "/" + selectedCategory.getKey() + "/" + i + "/" + j + ".jpg";
                }

                // The remote and local paths share the same relative part and differ only in their
                // root: serverUrl for the source, storageDir for the copy. loadBackgrounds relies on
                // this to find thumbnails in either place.
                String remotePath = serverPath + path;
                String localPath = BillingConfig.storageDir + "/" + path;
                // The pair carries the source URL and the target file; the response action equals
                // the filter registered in the constructor, so the replies reach ProgressReceiver.
                KeyValue itemToDownload = new KeyValue(remotePath, localPath);
                Intent intent = new Intent(activity, DownloadService.class);
                intent.putExtra("in_msg", itemToDownload);
                intent.putExtra("cancel_msg", false);
                intent.putExtra("response", "download.BackgroundActivity");
                activity.startService(intent);
            }
        }
    }

    /**
     * Cancels any running download first, then unregisters; unregistering the same receiver twice
     * throws, so this must run only once.
     */
    public void release() {
        Intent intent = new Intent("cancel_flag");
        intent.putExtra("cancel_msg", 119);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.unregisterReceiver(receiver);
    }

    /**
     * Redraws the existing category rows without reloading them.
     */
    public void refreshCategories() {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case is keyed to a view id wired in the constructor; an id not listed does nothing.
        switch (view.getId()) {
            case R.id.btnActionImport:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 17);
                break;
            case R.id.btnActionSolidColor:
                // The picker always opens preset to white, and no result callback is attached in
                // this class.
                colorPicker.setColor(Color.WHITE);
                colorPicker.show(activity);
                break;
            case R.id.btnActionGradient:
                // Tapping again while the gradient panel is open does not restart its animation.
                if (!ImageFileUtils.isVisible(gradientConfigLayout)) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                    gradientConfigLayout.setVisibility(View.VISIBLE);
                    gradientConfigLayout.startAnimation(animation);
                }
                break;
            case R.id.btnBackToBackgroundCategory:
                if (ImageFileUtils.isVisible(backgroundListLayout)) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                    backgroundListLayout.startAnimation(animation);
                    backgroundListLayout.setVisibility(View.GONE);
                    // Closing the image list also drops the highlight and resets selectedIndex, so
                    // the next category opens with nothing selected.
                    if (selectedIndex < backgrounds.size() && selectedIndex != -1) {
                        backgrounds.get(selectedIndex).setSelected(false);
                        backgroundAdapter.notifyItemChanged(selectedIndex);
                        selectedIndex = -1;
                    }
                }
                break;
            case R.id.btnCloseGradientConfig:
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                gradientConfigLayout.startAnimation(animation);
                gradientConfigLayout.setVisibility(View.GONE);

                break;
            case R.id.btnStartColor:
                // Each color dialog starts from the stored color and writes the new value back to
                // its field and preview swatch; nothing is applied until Apply.
                GradientColorDialog gradientColorDialog = new GradientColorDialog(activity, activity.getRatio(), startColor, "Choose start color", false);
                gradientColorDialog.show();
                gradientColorDialog.setListener(new GradientColorDialog.GradientColorListener() {
                    @Override
                    public void onColorApplied(int value) {
                        startColor = value;
                        startColorView.setBackgroundColor(value);
                    }
                });
                break;
            case R.id.btnCenterColor:
                gradientColorDialog = new GradientColorDialog(activity, activity.getRatio(), centerColor, "Choose center color", true);
                gradientColorDialog.show();
                gradientColorDialog.setListener(new GradientColorDialog.GradientColorListener() {
                    @Override
                    public void onColorApplied(int value) {
                        centerColor = value;
                        // A value of 0 is shown as "no center color" with a placeholder drawable,
                        // and is stored and passed to setBackgroundGradient unchanged.
                        if (value == 0) {
                            centerColorView.setBackgroundResource(R.drawable.ic_none_color);
                        } else {
                            centerColorView.setBackgroundColor(value);
                        }
                    }
                });
                break;
            case R.id.btnEndColor:
                gradientColorDialog = new GradientColorDialog(activity, activity.getRatio(), endColor, "Choose end color", false);
                gradientColorDialog.show();
                gradientColorDialog.setListener(new GradientColorDialog.GradientColorListener() {
                    @Override
                    public void onColorApplied(int value) {
                        endColor = value;
                        endColorView.setBackgroundColor(value);
                    }
                });
                break;
            case R.id.btnClearGradient:
                // Clearing leaves the stored colors and orientation as they are, so Apply can
                // restore the last gradient.
                activity.clearGradient();
                break;
            case R.id.btnApplyGradient:
                // Passes the three stored colors and the orientation as they stand.
                activity.setBackgroundGradient(startColor, centerColor, endColor, orientation);
                break;
            case R.id.btnOrientation:
                orientationPicker.show();
                break;
        }
    }

    /**
     * An inner class so it can update the panel's counters, dialog and selection directly.
     */
    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int percent;
            // A missing code reads as 0, which matches no branch and is ignored.
            int msg = intent.getIntExtra("out_msg", 0);
            // 120: one file done, 119: cancelled, 121: failed
            if (msg == 120) {
                downloadedCount++;
                // The float division keeps fractions: 6 of 24 files gives 0.25 × 100 = 25 percent,
                // where int division would give 0.
                percent = (int) (downloadedCount / (float) totalDownloads * 100);
                if (progressDialog != null) {
                    progressDialog.setProgress(percent);
                }
                if (downloadedCount == totalDownloads) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // After this, a category click skips the confirm dialog and opens the list
                    // directly, with thumbnails read from storageDir.
                    unlockManager.setDownloaded(selectedCategory.getBelongTo(), selectedCategory.getKey());

                    // Runs after the category is marked downloaded, so the category rows redraw
                    // with the new state and the selected image is reloaded from storage.
                    applySelectedBackground();
                }
            } else if (msg == 119) {
                // A cancel closes the dialog but leaves the category unmarked, so a later click
                // offers the download again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else if (msg == 121) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ImageFileUtils.showToast(activity, "Connection Failed!");
            }
        }
    }
}
