/*
 * Builds the start screen from three lists: drafts from filesDir/drafts, exported pictures from
 * the app-specific external Pictures folder, and other apps from the more_apps.json asset. Drafts
 * and pictures are reloaded in every onResume, so anything saved or exported in MainActivity
 * appears on return. Tapping a draft opens MainActivity with the draft's name. Tapping a picture
 * opens a viewer through a FileProvider, and a long press switches the gallery into a selection
 * mode that the delete button ends.
 */
package designer.maker.quote.scopic.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.AppAdapter;
import designer.maker.quote.scopic.adapter.DraftAdapter;
import designer.maker.quote.scopic.adapter.GalleryAdapter;
import designer.maker.quote.scopic.ads.BannerAd;
import designer.maker.quote.scopic.ads.NativeAdContainer;
import designer.maker.quote.scopic.ads.NativeAdManager;
import designer.maker.quote.scopic.customview.AskActionDialog;
import designer.maker.quote.scopic.customview.UpdateDialog;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.model.ModelInfo;
import designer.maker.quote.scopic.model.NamedFlag;
import designer.maker.quote.scopic.model.ResourceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Start screen: Create, the drafts, the exported pictures and other apps.
 */
public class StartActivity extends Activity implements View.OnClickListener {
    /**
     * Glide cache signature: one value per install.
     */
    public static long imageSignature;

    /**
     * The adapters hold these same list objects, so the lists are cleared and refilled in place
     * and the adapter is then notified.
     */
    private List<ResourceInfo> drafts = new ArrayList<>();
    private DraftAdapter draftAdapter;
    private List<NamedFlag> pictures = new ArrayList<>();
    private GalleryAdapter galleryAdapter;
    /**
     * Visible only while the gallery is in selection mode.
     */
    private View deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        try {
            // firstInstallTime stays the same across launches and changes on a new install, so
            // cached images keep their key until then; it falls back to 0 if the package lookup
            // fails.
            imageSignature = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            imageSignature = 0;
        }
        findViewById(R.id.btnCreate).setOnClickListener(this);
        deleteButton = findViewById(R.id.btnDeleteSelected);
        deleteButton.setOnClickListener(this);

        RecyclerView draftList = (RecyclerView) findViewById(R.id.rvDrafts);
        draftList.setLayoutManager(new LinearLayoutManager(this));
        draftAdapter = new DraftAdapter(this, drafts);
        draftAdapter.setOnDraftClickListener(draftListener);
        draftList.setAdapter(draftAdapter);

        RecyclerView galleryList = (RecyclerView) findViewById(R.id.rvGallery);
        galleryList.setLayoutManager(new GridLayoutManager(this, 3));
        // Cells are a third of the screen width, matching the three columns: a 1080-pixel screen
        // gives 360-pixel cells.
        galleryAdapter = new GalleryAdapter(this, pictures, getResources().getDisplayMetrics().widthPixels / 3);
        galleryAdapter.setOnItemClickListener(galleryListener);
        galleryList.setAdapter(galleryAdapter);

        RecyclerView appList = (RecyclerView) findViewById(R.id.rvMoreApps);
        appList.setLayoutManager(new LinearLayoutManager(this));
        // Final so the click listener can map a position back to its package name.
        final List<ModelInfo> apps = loadApps();
        AppAdapter appAdapter = new AppAdapter(this, apps);
        appAdapter.setOnAppClickListener(new AppAdapter.AppClickListener() {
            @Override
            public void onItemClick(int position) {
                openStorePage(StartActivity.this, apps.get(position).getPackageName());
            }
        });
        appList.setAdapter(appAdapter);

        NativeAdManager.getInstance().showNativeAd(this, new NativeAdContainer((FrameLayout) findViewById(R.id.layoutNativeAd)), false);
        // UpdateDialog's No sets this flag.
        if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("update_new_version", false)) {
            new UpdateDialog(this).showAfterCount(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app has one banner view: it moves to whichever screen comes to the front.
        View banner = BannerAd.getInstance().getBannerView(this);
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        ((ViewGroup) findViewById(R.id.layoutBanner)).addView(banner);
        // Reloading here refreshes both lists after returning from the editor or from a viewer
        // app.
        loadDrafts();
        loadPictures();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCreate:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btnDeleteSelected:
                // Deletes every ticked file, then leaves selection mode. loadPictures builds new
                // entries, so no tick survives.
                for (NamedFlag picture : pictures) {
                    if (picture.isSelected()) {
                        new File(picture.getPath()).delete();
                    }
                }
                galleryAdapter.selectable = false;
                deleteButton.setVisibility(View.GONE);
                loadPictures();
                break;
        }
    }

    private DraftAdapter.DraftClickListener draftListener = new DraftAdapter.DraftClickListener() {
        @Override
        public void onItemSelected(int position) {
            // The title is the file name without .json, which MainActivity.restoreDraft turns back
            // into the file path.
            startActivity(new Intent(StartActivity.this, MainActivity.class).putExtra("draft", drafts.get(position).getTitle()));
        }

        @Override
        public void onDeleteClick(int position) {
            final String name = drafts.get(position).getTitle();
            AskActionDialog dialog = new AskActionDialog(StartActivity.this);
            dialog.setContent("Delete the draft " + name + "?");
            dialog.setListener(new AskActionDialog.AskActionListener() {
                @Override
                public void onConfirm() {
                    // Both the state file and its thumbnail are removed before the list is
                    // rebuilt.
                    new File(draftDir(), name + ".json").delete();
                    new File(draftDir(), name + ".jpg").delete();
                    loadDrafts();
                }
            });
            dialog.show();
        }
    };

    /**
     * A long press enters selection mode and ticks the pressed picture; taps then toggle ticks.
     */
    private GalleryAdapter.OnGalleryItemListener galleryListener = new GalleryAdapter.OnGalleryItemListener() {
        @Override
        public void onItemClick(int position) {
            NamedFlag picture = pictures.get(position);
            // In selection mode a tap only toggles the tick and redraws that one cell.
            if (galleryAdapter.selectable) {
                picture.setSelected(!picture.isSelected());
                galleryAdapter.notifyItemChanged(position);
                return;
            }
            // The authority is the package name plus ".files", and the read grant lets the
            // receiving app open the content URI.
            Uri uri = FileProvider.getUriForFile(StartActivity.this, getPackageName() + ".files", new File(picture.getPath()));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (ActivityNotFoundException e) {
                ImageFileUtils.showToast(StartActivity.this, "No app can open it");
            }
        }

        @Override
        public void onItemLongClick(int position) {
            // A long press during selection does nothing. Entering the mode redraws every cell,
            // since selectable applies to all of them.
            if (!galleryAdapter.selectable) {
                galleryAdapter.selectable = true;
                pictures.get(position).setSelected(true);
                deleteButton.setVisibility(View.VISIBLE);
                galleryAdapter.notifyDataSetChanged();
            }
        }
    };

    private File draftDir() {
        return new File(getFilesDir(), "drafts");
    }

    private static File[] newestFirst(File[] files) {
        // listFiles returns null when the folder does not exist, for example before the first
        // draft is saved; an empty array lets the loops run zero times.
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Comparing second to first sorts by descending lastModified, which puts the
                // newest file first.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        return files;
    }

    private void loadDrafts() {
        drafts.clear();
        for (File file : newestFirst(draftDir().listFiles())) {
            String name = file.getName();
            // Only .json files count, which skips the .jpg thumbnails. For example, "Trip.json"
            // gives the title "Trip" and the thumbnail "Trip.jpg".
            if (name.endsWith(".json")) {
                ResourceInfo draft = new ResourceInfo();
                draft.setTitle(name.substring(0, name.length() - 5));
                draft.setThumbnailPath(new File(draftDir(), draft.getTitle() + ".jpg").getPath());
                draft.setLastModified(file.lastModified());
                drafts.add(draft);
            }
        }
        draftAdapter.notifyDataSetChanged();
    }

    private void loadPictures() {
        pictures.clear();
        // Every file in the folder is listed, with no filter on name or type.
        for (File file : newestFirst(getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles())) {
            NamedFlag picture = new NamedFlag();
            picture.setPath(file.getPath());
            pictures.add(picture);
        }
        galleryAdapter.notifyDataSetChanged();
    }

    private List<ModelInfo> loadApps() {
        List<ModelInfo> apps = new ArrayList<>();
        try {
            // The asset must hold an object with an "apps" array whose entries each have icon,
            // name, description and package.
            JSONArray array = new JSONObject(ImageFileUtils.readTextStream(getAssets().open("more_apps.json"))).getJSONArray("apps");
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                ModelInfo info = new ModelInfo();
                info.setIcon(app.getString("icon"));
                info.setName(app.getString("name"));
                info.setDescription(app.getString("description"));
                info.setPackageName(app.getString("package"));
                apps.add(info);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * The store app when there is one, else the store's web page, as UpdateDialog does.
     */
    private static void openStorePage(Context context, String packageName) {
        try {
            // The web page is used only when no app handles the market scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
