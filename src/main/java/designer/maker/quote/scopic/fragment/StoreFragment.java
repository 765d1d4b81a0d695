/*
 * Runs the in-app store screen: category buttons open a slide-in details panel, the panel's
 * animation end loads that category's items into a three-column grid, and picking an item shows a
 * preview strip with a per-item buy button. Purchases go through billingHelper with
 * purchaseListener receiving the outcome, while inventoryListener replays purchases already held
 * once billing setup reports in. Unlock state is kept in UnlockManager and redrawn by
 * refreshBoughtState and the activity's refreshPurchaseState. The selected item's id, key and
 * decoded sku are shared fields written by the selection paths and read by the buy button and
 * purchaseListener.
 */
package designer.maker.quote.scopic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.BackgroundAdapter;
import designer.maker.quote.scopic.adapter.BackgroundCategoryAdapter;
import designer.maker.quote.scopic.adapter.EffectCategoryAdapter;
import designer.maker.quote.scopic.adapter.FilterAdapter;
import designer.maker.quote.scopic.adapter.FilterGridAdapter;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.customview.MessageDialog;
import designer.maker.quote.scopic.h.BillingConfig;
import designer.maker.quote.scopic.h.ImageFileUtils;
import designer.maker.quote.scopic.loader.BackgroundConfigLoader;
import designer.maker.quote.scopic.loader.EffectConfigLoader;
import designer.maker.quote.scopic.loader.FilterConfigLoader;
import designer.maker.quote.scopic.loader.SyncDataTask;
import designer.maker.quote.scopic.model.ConfigItem;
import designer.maker.quote.scopic.model.EffectItem;
import designer.maker.quote.scopic.model.FilterItem;
import designer.maker.quote.scopic.model.ItemStatus;
import designer.maker.quote.scopic.model.ModelItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.other.UnlockManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every button itself through onClick, and keeps both the grid of category items and a
 * preview grid inside one root view, switching between them by visibility and animation.
 */
public class StoreFragment extends Fragment implements View.OnClickListener {
    private TextView boughtBackgroundText;
    private TextView boughtEffectText;
    private TextView boughtLayerText;
    private TextView boughtQuoteText;
    private MainActivity activity;
    private Animation slideOutAnimation;
    private View buyBackgroundButton;
    private TextView buyButton;
    private View buyEffectButton;
    private TextView buyItemButton;
    private TextView buyAllButton;
    private View buyLayerButton;
    private View buyQuoteButton;
    /**
     * Stays null until inventoryListener runs, so loaders started earlier receive a null
     * inventory.
     */
    private com.google.android.billing.d_2 inventory;
    private View detailsLayout;
    private int screenWidth;
    private Animation slideInAnimation;

    /**
     * Starts true and is cleared by launchPurchase; only purchaseListener and onActivityResult set
     * it back, so at most one purchase flow is started at a time.
     */
    private boolean billingReady = true;
    // Category shown in the details panel: 3 = effects, 4 = layers, 5 = backgrounds
    private int pendingCategory;
    private BackgroundAdapter backgroundPreviewAdapter;
    private BackgroundCategoryAdapter backgroundAdapter;
    private FilterGridAdapter layerAdapter;
    private FilterAdapter layerPreviewAdapter;
    private EffectCategoryAdapter effectAdapter;
    private View previewLayout;
    private RecyclerView previewList;
    private UnlockManager storeManager;
    private RecyclerView itemList;
    private List<EffectItem> effectItems;
    private List<ModelItem> backgroundItems;
    private List<FilterItem> layerItems;
    private List<ItemStatus> layerPreviewItems;
    private List<ConfigItem> backgroundPreviewItems;
    /**
     * Written together with selectedItemName and selectedSku when an item is picked;
     * purchaseListener's last branch matches selectedSku and passes the other two to
     * markPurchased.
     */
    private String selectedItemId;
    private String selectedItemName;
    private String selectedSku;
    private MessageDialog messageView;
    private com.google.android.billing.b_2 billingHelper;
    private View loadingLayout;

    /**
     * Index of the highlighted item in itemList, or -1 when nothing is highlighted; btnBack resets
     * it so the next pick does not clear a stale row.
     */
    private int selectedPosition = -1;

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    /**
     * Attached only to slideInAnimation, so the category list is loaded after the details panel
     * has finished sliding in, and the category chosen comes from pendingCategory as set just
     * before the animation started.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Any other value, including the initial 0, loads nothing.
            switch (pendingCategory) {
                case 3:
                    showEffectList();
                    break;
                case 4:
                    showLayerList();
                    break;
                case 5:
                    showBackgroundList();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * A tap while a flow is still pending is silently dropped, because billingReady stays false
     * until a result comes back.
     */
    private void launchPurchase(String sku) {
        if (!billingReady) {
            return;
        }
        // Cleared before calling billingHelper, so a re-entrant tap during the call is dropped
        // too.
        billingReady = false;
        billingHelper.a(activity, sku, BillingConfig.requestCode, purchaseListener, BillingConfig.merchantId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Relies on activity having been set in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        View rootView = inflater.inflate(R.layout.fragment_store, container, false);

        ImageView closeButton = rootView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        buyQuoteButton = rootView.findViewById(R.id.btnBuyQuote);
        buyQuoteButton.setOnClickListener(this);

        buyBackgroundButton = rootView.findViewById(R.id.btnBuyBackground);
        buyBackgroundButton.setOnClickListener(this);

        buyEffectButton = rootView.findViewById(R.id.btnBuyEffect);
        buyEffectButton.setOnClickListener(this);

        buyLayerButton = rootView.findViewById(R.id.btnBuyLayer);
        buyLayerButton.setOnClickListener(this);

        buyAllButton = rootView.findViewById(R.id.btnBuyAll);
        buyAllButton.setOnClickListener(this);

        loadingLayout = rootView.findViewById(R.id.layout_loading);
        ImageView loadingIcon = rootView.findViewById(R.id.imgvLoading);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_loading);
        loadingIcon.startAnimation(animation);

        boughtQuoteText = rootView.findViewById(R.id.tvBoughtQuote);
        boughtBackgroundText = rootView.findViewById(R.id.tvBoughtBackground);
        boughtLayerText = rootView.findViewById(R.id.tvBoughtLayer);
        boughtEffectText = rootView.findViewById(R.id.tvBoughtEffect);

        // Must come after the four bought labels are looked up, since it changes their visibility.
        refreshBoughtState();

        messageView = new MessageDialog(activity);

        // The width is later split by three to size grid cells; a 1080 px wide screen gives 360 px
        // cells, which matches the three-column GridLayoutManager.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        effectItems = new ArrayList<>();
        backgroundItems = new ArrayList<>();
        layerItems = new ArrayList<>();

        // Only the slide-in carries animationListener, so sliding the panel out never triggers a
        // list load.
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideInAnimation.setAnimationListener(animationListener);

        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

        View backButton = rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        buyButton = rootView.findViewById(R.id.btnBuyIt);
        buyButton.setOnClickListener(this);

        detailsLayout = rootView.findViewById(R.id.layoutStoreDetails);
        previewLayout = rootView.findViewById(R.id.layoutPreview);

        buyItemButton = rootView.findViewById(R.id.btnBuyItem);
        buyItemButton.setOnClickListener(this);

        itemList = rootView.findViewById(R.id.rvListItem);
        // No adapter is set until a category is opened; showEffectList replaces this layout
        // manager, and selectBackground and selectLayer switch it to a horizontal list.
        itemList.setLayoutManager(new GridLayoutManager(activity, 3));
        itemList.setAdapter(null);

        previewList = rootView.findViewById(R.id.rvListPreview);
        previewList.setLayoutManager(new GridLayoutManager(activity, 3));
        previewList.setAdapter(null);

        return rootView;
    }

    /**
     * The purchase flow returns here, so billingReady is set back first, even when billingHelper
     * is gone or does not take the result, which lets a cancelled flow be retried.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billingReady = true;
        if (billingHelper == null) {
            return;
        }
        // Only results that billingHelper does not take are passed on to the default Fragment
        // handling.
        if (!billingHelper.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates billingHelper with the configured public key and registers a setup callback; only
     * when that callback gets a result whose c() is true is inventoryListener handed to
     * billingHelper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        storeManager = UnlockManager.getInstance(activity);
        billingHelper = new com.google.android.billing.b_2(activity, BillingConfig.publicKey);
        // Runs asynchronously, so inventory and the restored unlocks can arrive before or after
        // the view exists.
        billingHelper.a(new com.google.android.billing.b_2.d_2() {
            @Override
            public void a(com.google.android.billing.c_2 result) {
                if (!result.c()) {
                    logError("Problem checking your activated status");
                } else if (billingHelper != null) {
                    billingHelper.a(inventoryListener);
                }
            }
        });
    }

    /**
     * Restores owned items from the returned inventory: the all-items sku wins outright; otherwise
     * each category sku is checked, and where a category is not owned, each loaded item sku is
     * checked one by one.
     */
    com.google.android.billing.b_2.e inventoryListener = new com.google.android.billing.b_2.e() {
        @Override
        public void a(com.google.android.billing.c_2 result, com.google.android.billing.d_2 inventory) {
            if (billingHelper == null) {
                return;
            }
            if (result.b()) {
                logError("Failed to query inventory: " + result);
                return;
            }
            // Saved so the category loaders created later receive this inventory.
            StoreFragment.this.inventory = inventory;
            // An owned and verified all-items purchase skips every other check below.
            com.google.android.billing.e purchase1 = inventory.b(BillingConfig.buyAll);
            if (purchase1 != null && verifyPurchase(purchase1)) {
                storeManager.setAllBought();
                unlockAllItems();
            } else {
                // The quote sku is checked separately and does not stop the category checks that
                // follow.
                com.google.android.billing.e purchase5 = inventory.b(BillingConfig.buyQuote);
                if (purchase5 != null && verifyPurchase(purchase5)) {
                    storeManager.setQuoteBought();
                    unlockAllItems();
                }
                // If the background panel is the one currently open, it is closed because it no
                // longer has anything left to sell.
                com.google.android.billing.e purchase2 = inventory.b(BillingConfig.buyBackground);
                if (purchase2 != null && verifyPurchase(purchase2)) {
                    storeManager.setBackgroundBought();
                    if (pendingCategory == 5) {
                        hideDetails();
                    }
                } else {
                    // Only walks items already loaded into backgroundItems; before that category
                    // has been opened the list is empty and nothing is restored here.
                    for (ModelItem backgroundItem : backgroundItems) {
                        try {
                            com.google.android.billing.e purchase8 = inventory.b(ImageFileUtils.decodeBase64(backgroundItem.getSku()));
                            if (purchase8 != null && verifyPurchase(purchase8)) {
                                markPurchased(backgroundItem.getBelongTo(), backgroundItem.getKey());
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Same pattern as backgrounds, for effects and pendingCategory 3.
                com.google.android.billing.e purchase3 = inventory.b(BillingConfig.buyEffect);
                if (purchase3 != null && verifyPurchase(purchase3)) {
                    storeManager.setEffectBought();
                    if (pendingCategory == 3) {
                        hideDetails();
                    }
                } else {
                    for (EffectItem effectItem : effectItems) {
                        try {
                            com.google.android.billing.e purchase8 = inventory.b(ImageFileUtils.decodeBase64(effectItem.getSku()));
                            if (purchase8 != null && verifyPurchase(purchase8)) {
                                markPurchased(effectItem.getBelongTo(), effectItem.getKey());
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Same pattern again, for layers and pendingCategory 4.
                com.google.android.billing.e purchase4 = inventory.b(BillingConfig.buyLayer);
                if (purchase4 != null && verifyPurchase(purchase4)) {
                    storeManager.setLayerBought();
                    if (pendingCategory == 4) {
                        hideDetails();
                    }
                } else {
                    for (FilterItem layerItem : layerItems) {
                        try {
                            com.google.android.billing.e purchase8 = inventory.b(ImageFileUtils.decodeBase64(layerItem.getSku()));
                            if (purchase8 != null && verifyPurchase(purchase8)) {
                                markPurchased(layerItem.getBelongTo(), layerItem.getKey());
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs after every branch above, so both the activity and this screen's bought labels
            // reflect whatever was restored.
            activity.refreshPurchaseState();
            refreshBoughtState();
        }
    };

    /**
     * Receives each purchase outcome, releases the billingReady lock, and applies the unlock that
     * matches the returned sku, checking fixed skus before the selected item's sku.
     */
    com.google.android.billing.b_2.c_2 purchaseListener = new com.google.android.billing.b_2.c_2() {
        @Override
        public void a(com.google.android.billing.c_2 result, com.google.android.billing.e info) {
            // Released before the billingHelper check, so a later purchase can start even when the
            // result is ignored.
            billingReady = true;
            if (billingHelper == null) {
                return;
            }
            if (result.b()) {
                logError("Error purchasing: " + result);
            } else if (!verifyPurchase(info)) {
                logError("Error purchasing. Authenticity verification failed.");
            } else {
                // The quote and all-items skus also run unlockAllItems, while category skus only
                // close the details panel.
                if (info.c().equals(BillingConfig.buyQuote)) {
                    storeManager.setQuoteBought();
                    unlockAllItems();
                } else if (info.c().equals(BillingConfig.buyBackground)) {
                    storeManager.setBackgroundBought();
                    hideDetails();
                } else if (info.c().equals(BillingConfig.buyEffect)) {
                    storeManager.setEffectBought();
                    hideDetails();
                } else if (info.c().equals(BillingConfig.buyLayer)) {
                    storeManager.setLayerBought();
                    hideDetails();
                } else if (info.c().equals(BillingConfig.buyAll)) {
                    storeManager.setAllBought();
                    unlockAllItems();
                } else if (info.c().equals(selectedSku)) {
                    markPurchased(selectedItemId, selectedItemName);
                }
                activity.refreshPurchaseState();
                refreshBoughtState();
            }
        }
    };

    /**
     * Accepts a purchase only when its a() value equals BillingConfig.merchantId, the same value
     * passed to billingHelper when the purchase was started.
     */
    private boolean verifyPurchase(com.google.android.billing.e info) {
        return info.a().equals(BillingConfig.merchantId);
    }

    private void logError(String msg) {
        String str = "In-App error: " + msg;
    }

    /**
     * Category buttons only open the details panel; buying happens from btnBuyIt for the whole
     * category or from btnBuyItem for the previewed item, while btnBuyQuote and btnBuyAll start a
     * purchase straight away.
     */
    @Override
    public void onClick(View arg) {
        switch (arg.getId()) {
            case R.id.btnClose:
                closeStore();
                break;
            case R.id.btnBuyQuote:
                // Owning everything counts as owning each category, so these buttons show the
                // already-bought message instead.
                if (!storeManager.isQuoteBought()
                        && !storeManager.isAllBought()) {
                    launchPurchase(BillingConfig.buyQuote);
                } else {
                    messageView.setMessage("You've bought it already!");
                    messageView.show();
                }
                break;
            case R.id.btnBuyBackground:
                if (!storeManager.isBackgroundBought()
                        && !storeManager.isAllBought()) {
                    showBackgroundBuyAll();
                } else {
                    messageView.setMessage("You've bought it already!");
                    messageView.show();
                }
                break;
            case R.id.btnBuyLayer:
                if (!storeManager.isLayerBought()
                        && !storeManager.isAllBought()) {
                    showLayerBuyAll();
                } else {
                    messageView.setMessage("You've bought it already!");
                    messageView.show();
                }
                break;
            case R.id.btnBuyEffect:
                if (!storeManager.isEffectBought()
                        && !storeManager.isAllBought()) {
                    showEffectBuyAll();
                } else {
                    messageView.setMessage("You've bought it already!");
                    messageView.show();
                }
                break;
            // Unlike the category buttons, this checks only isAllBought, so buying everything
            // stays possible after single categories were bought.
            case R.id.btnBuyAll:
                if (storeManager.isAllBought()) {
                    messageView.setMessage("You've bought all already!");
                    messageView.show();
                } else {
                    launchPurchase(BillingConfig.buyAll);
                }
                break;
            // Hides both panels and plays the slide-out; the slide-out has no listener, so nothing
            // is reloaded.
            case R.id.btnBack:
                selectedPosition = -1;
                previewLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                detailsLayout.startAnimation(slideOutAnimation);
                break;
            case R.id.btnBuyIt:
                // Buys the whole category that the open panel shows; pendingCategory 5, 4 and 3
                // match backgrounds, layers and effects.
                switch (pendingCategory) {
                    case 5:
                        // Clearing the per-item sku means the item picked earlier is no longer
                        // what purchaseListener's last branch compares the result against.
                        selectedSku = "";
                        launchPurchase(BillingConfig.buyBackground);
                        break;
                    case 4:
                        selectedSku = "";
                        launchPurchase(BillingConfig.buyLayer);
                        break;
                    case 3:
                        selectedSku = "";
                        launchPurchase(BillingConfig.buyEffect);
                        break;
                }
                break;
            // selectedSku starts null, so before any item is picked this button does nothing.
            case R.id.btnBuyItem:
                if (selectedSku != null) {
                    launchPurchase(selectedSku);
                }
                break;
        }
    }

    /**
     * Sets pendingCategory before starting the slide-in so that animationListener loads the
     * background list when the animation ends.
     */
    private void showBackgroundBuyAll() {
        buyButton.setText("Buy All Background");
        pendingCategory = 5;
        detailsLayout.setVisibility(View.VISIBLE);
        detailsLayout.startAnimation(slideInAnimation);
    }

    private void showEffectBuyAll() {
        buyButton.setText("Buy All Effect");
        pendingCategory = 3;
        detailsLayout.setVisibility(View.VISIBLE);
        detailsLayout.startAnimation(slideInAnimation);
    }

    private void showLayerBuyAll() {
        buyButton.setText("Buy All Layer");
        pendingCategory = 4;
        detailsLayout.setVisibility(View.VISIBLE);
        detailsLayout.startAnimation(slideInAnimation);
    }

    /**
     * Only plays the slide-out when the panel is visible, so purchase callbacks for a closed panel
     * cause no animation.
     */
    private void hideDetails() {
        if (ImageFileUtils.isVisible(detailsLayout)) {
            detailsLayout.setVisibility(View.GONE);
            detailsLayout.startAnimation(slideOutAnimation);
        }
    }

    /**
     * The loader fills backgroundItems in place; onStart clears the list first, so the adapter
     * built in onSuccess shows only the fresh results.
     */
    private void showBackgroundList() {
        // Receives the current inventory, which is still null if inventoryListener has not run
        // yet.
        BackgroundConfigLoader loader = new BackgroundConfigLoader(activity, backgroundItems, true, inventory);
        loader.setListener(new LoadListener() {

            @Override
            public void onStart() {
                backgroundItems.clear();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                // Each cell is a third of the screen width to fill the three-column grid.
                backgroundAdapter = new BackgroundCategoryAdapter(activity, backgroundItems, screenWidth / 3);
                itemList.setAdapter(backgroundAdapter);
                loadingLayout.setVisibility(View.GONE);
                backgroundAdapter.setOnItemClickListener(new BackgroundCategoryAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        selectBackground(position);
                    }
                });
            }

            @Override
            public void onFailure() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        loader.execute();
    }

    /**
     * Effects have no preview step: tapping an item records it as selected and starts its purchase
     * straight away.
     */
    private void showEffectList() {
        EffectConfigLoader loader = new EffectConfigLoader(activity, effectItems, true, inventory);
        loader.setListener(new LoadListener() {

            @Override
            public void onStart() {
                effectItems.clear();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                effectAdapter = new EffectCategoryAdapter(activity, effectItems, screenWidth / 3);
                effectAdapter.setOnEffectCategoryClickListener(new EffectCategoryAdapter.EffectCategoryClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // The sku is decoded before launchPurchase; if decoding throws, no
                        // purchase starts and selectedSku keeps its previous value.
                        EffectItem item = effectItems.get(position);
                        selectedItemId = item.getBelongTo();
                        selectedItemName = item.getKey();
                        try {
                            selectedSku = ImageFileUtils.decodeBase64(item.getSku());
                            launchPurchase(selectedSku);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Puts the grid back in place, since an earlier background or layer pick may have
                // turned itemList into a horizontal list.
                itemList.setLayoutManager(new GridLayoutManager(activity, 3));
                itemList.setAdapter(effectAdapter);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        loader.execute();
    }

    /**
     * Same loading pattern as backgrounds, filling layerItems and opening the preview through
     * selectLayer.
     */
    private void showLayerList() {
        FilterConfigLoader loader = new FilterConfigLoader(activity, layerItems, true, inventory);
        loader.setListener(new LoadListener() {

            @Override
            public void onStart() {
                layerItems.clear();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                layerAdapter = new FilterGridAdapter(activity, layerItems, screenWidth / 3);
                itemList.setAdapter(layerAdapter);
                loadingLayout.setVisibility(View.GONE);
                layerAdapter.setOnItemClickListener(new FilterGridAdapter.OnGridItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        selectLayer(position);
                    }
                });
            }

            @Override
            public void onFailure() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        loader.execute();
    }

    /**
     * Highlights the tapped background, turns itemList into a horizontal strip, records the
     * selection for btnBuyItem, and fills the preview grid once the preview has slid in.
     */
    private void selectBackground(int position) {
        // Must run before selectedPosition is updated, because it reads the old value to clear the
        // previous highlight.
        updateBackgroundSelection(position, backgroundItems, selectedPosition,
                backgroundAdapter);
        selectedPosition = position;
        // Replacing the layout manager scrolls to the start, so the scroll back to
        // selectedPosition is done after the preview animation ends.
        itemList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        final ModelItem item = backgroundItems.get(position);
        selectedItemId = item.getBelongTo();
        selectedItemName = item.getKey();
        try {
            selectedSku = ImageFileUtils.decodeBase64(item.getSku());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        previewLayout.startAnimation(animation);
        previewLayout.setVisibility(View.VISIBLE);
        // The price shown is fixed text, not taken from the inventory.
        String price = "0.99$";
        buyItemButton.setText("Buy " + item.getName().toUpperCase() + " ~ "
                + price);
        // Hides the buy button when UnlockManager already records this exact item, keyed by its
        // belongTo and key values.
        if (storeManager.isItemBought(item.getBelongTo(), item.getKey())) {
            buyItemButton.setVisibility(View.GONE);
        } else {
            buyItemButton.setVisibility(View.VISIBLE);
        }
        // The listener is attached after startAnimation; it is still in place before the animation
        // ends, so onAnimationEnd runs.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                itemList.scrollToPosition(selectedPosition);
                backgroundPreviewItems = new ArrayList<>();
                // Builds one preview entry per image, numbered from 1 to getNumber(); with
                // getNumber() of 3 and belongTo b, key k, the icons end in /b/k/1/thumb.jpg
                // through /b/k/3/thumb.jpg, and a number of 0 gives an empty preview.
                for (int i = 1; i <= item.getNumber(); i++) {
                    ConfigItem configItem = new ConfigItem();
                    configItem.setKey(item.getKey());
                    configItem.setName(item.getKey() + "/" + i);
                    configItem.setIcon(BillingConfig.serverUrl
                            + "/" + item.getBelongTo() + "/" + item.getKey()
                            + "/" + i + "/thumb.jpg");
                    backgroundPreviewItems.add(configItem);
                }
                backgroundPreviewAdapter = new BackgroundAdapter(activity,
                        backgroundPreviewItems, screenWidth / 3);
                previewList.setAdapter(backgroundPreviewAdapter);
            }
        });
    }

    /**
     * Same steps as selectBackground, but for layers, with ItemStatus preview entries.
     */
    private void selectLayer(int position) {
        updateLayerSelection(position, layerItems, selectedPosition, layerAdapter);
        selectedPosition = position;
        itemList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        final FilterItem item = layerItems.get(position);
        selectedItemId = item.getBelongTo();
        selectedItemName = item.getKey();
        try {
            selectedSku = ImageFileUtils.decodeBase64(item.getSku());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        previewLayout.startAnimation(animation);
        previewLayout.setVisibility(View.VISIBLE);
        String price = "0.99$";
        buyItemButton.setText("Buy " + item.getName().toUpperCase() + " ~ "
                + price);
        if (storeManager.isItemBought(item.getBelongTo(), item.getKey())) {
            buyItemButton.setVisibility(View.GONE);
        } else {
            buyItemButton.setVisibility(View.VISIBLE);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                itemList.scrollToPosition(selectedPosition);
                layerPreviewItems = new ArrayList<>();
                // Layer previews use a flat file per index: index 2 ends in /b/k/2.jpg rather than
                // a thumb.jpg in a numbered folder.
                for (int i = 1; i <= item.getNumber(); i++) {
                    ItemStatus itemStatus = new ItemStatus();
                    itemStatus.setLabel(item.getKey());
                    itemStatus.setTitle(BillingConfig.serverUrl
                            + "/" + item.getBelongTo() + "/" + item.getKey()
                            + "/" + i + ".jpg");
                    layerPreviewItems.add(itemStatus);
                }
                layerPreviewAdapter = new FilterAdapter(activity,
                        layerPreviewItems, screenWidth / 3);
                previewList.setAdapter(layerPreviewAdapter);
            }
        });
    }

    /**
     * Only ever marks things as bought and never reverts them, so a state once shown stays until
     * the view is rebuilt.
     */
    private void refreshBoughtState() {
        if (storeManager.isQuoteBought()) {
            boughtQuoteText.setVisibility(View.VISIBLE);
            buyQuoteButton.setBackgroundResource(R.color.colorClicked);
        }
        if (storeManager.isBackgroundBought()) {
            boughtBackgroundText.setVisibility(View.VISIBLE);
            buyBackgroundButton.setBackgroundResource(R.color.colorClicked);
        }
        if (storeManager.isLayerBought()) {
            boughtLayerText.setVisibility(View.VISIBLE);
            buyLayerButton.setBackgroundResource(R.color.colorClicked);
        }
        if (storeManager.isEffectBought()) {
            boughtEffectText.setVisibility(View.VISIBLE);
            buyEffectButton.setBackgroundResource(R.color.colorClicked);
        }
        if (storeManager.isAllBought()) {
            buyAllButton.setText(getString(R.string.bought_all_message));
        }
    }

    /**
     * Starts a SyncDataTask only when UnlockManager says data is not yet synced; the null checks
     * let it run from a billing callback before loadingLayout has been assigned.
     */
    private void unlockAllItems() {
        if (!storeManager.isDataSynced()) {
            SyncDataTask syncDataTask = new SyncDataTask(activity);
            syncDataTask.setListener(new LoadListener() {

                @Override
                public void onStart() {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, "Failed!",
                            Toast.LENGTH_SHORT).show();
                }
            });
            syncDataTask.execute();
        }
    }

    /**
     * Hides the per-item buy button and records the item in UnlockManager, then redraws the
     * adapter of the category named by pendingCategory so the list can show the new state.
     */
    private void markPurchased(String itemId, String itemName) {
        buyItemButton.setVisibility(View.GONE);
        storeManager.setItemBought(itemId, itemName);
        // Any other pendingCategory value, such as 0 before a panel was opened, redraws nothing.
        switch (pendingCategory) {
            case 3:
                effectAdapter.notifyDataSetChanged();
                break;
            case 5:
                backgroundAdapter.notifyDataSetChanged();
                break;
            case 4:
                layerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Pops the back stack and also removes this fragment in its own transaction, using the bottom
     * slide animations for the exit.
     */
    private void closeStore() {
        activity.getSupportFragmentManager().popBackStack();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * Moves the highlight flag from lastItem to currentItem and notifies only those two rows.
     */
    private void updateBackgroundSelection(int currentItem, List<ModelItem> items,
                                           int lastItem, RecyclerView.Adapter adapter) {
        // Picking the row already highlighted, or an empty list, changes nothing; from -1 to 2
        // only row 2 is set, and from 2 to 5 row 2 is cleared and row 5 set.
        if (items.isEmpty() || lastItem == currentItem) {
            return;
        }
        // -1 means nothing was highlighted, and an index beyond the list, left over from an
        // earlier longer list, is skipped instead of throwing.
        if (lastItem < items.size() && lastItem != -1) {
            items.get(lastItem).setFlag(false);
            adapter.notifyItemChanged(lastItem);
        }
        if (currentItem < items.size()) {
            items.get(currentItem).setFlag(true);
            adapter.notifyItemChanged(currentItem);
        }
    }

    /**
     * Same rules as updateBackgroundSelection, using FilterItem.setSelected instead of setFlag.
     */
    private void updateLayerSelection(int currentItem, List<FilterItem> items,
                                      int lastItem, RecyclerView.Adapter adapter) {
        if (items.isEmpty() || lastItem == currentItem) {
            return;
        }
        if (lastItem < items.size() && lastItem != -1) {
            items.get(lastItem).setSelected(false);
            adapter.notifyItemChanged(lastItem);
        }
        if (currentItem < items.size()) {
            items.get(currentItem).setSelected(true);
            adapter.notifyItemChanged(currentItem);
        }
    }
}
