/*
 * Runs the quote browsing panel, made of a vertical category list and a vertical quote list inside
 * the given root view. The panel owns both lists and hands the same list objects to the adapters
 * and to background tasks that fill them. loadCategories fills the categories through a
 * CategoryLoadTask. Choosing a category by tap, the Random button or Refresh highlights it, shows
 * its title parsed as HTML, clears the quotes and starts a CategoryQuotesTask for its id. Both
 * loads share one loading view and one failure view. Tapping a quote marks it and passes its
 * content to activity.applyQuote.
 */
package designer.maker.quote.scopic.panel;

import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.QuoteCategoryAdapter;
import designer.maker.quote.scopic.adapter.QuoteAdapter;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.model.LayerItem;
import designer.maker.quote.scopic.model.ElementItem;
import designer.maker.quote.scopic.loader.CategoryLoadTask;
import designer.maker.quote.scopic.loader.CategoryQuotesTask;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuoteBrowserPanel implements View.OnClickListener {

    private MainActivity activity;

    private View loadingView;

    private View loadFailedView;

    private RecyclerView categoryList;

    private List<LayerItem> categories;

    private QuoteCategoryAdapter categoryAdapter;

    private TextView categoryNameView;

    private View separatorView;

    /**
     * Index into categories of the highlighted category, or -1 when none; selectCategory compares
     * against it to skip a repeated pick.
     */
    private int selectedCategory = -1;

    private List<ElementItem> quotes;

    private QuoteAdapter quoteAdapter;

    /**
     * A new one is created each time search is opened.
     */
    private androidx.fragment.app.FragmentTransaction fragmentTransaction;

    /**
     * Marks only the tapped row as selected, then redraws the whole list because the previously
     * selected row is not tracked; a position of -1 clears every mark and applies nothing.
     */
    private QuoteAdapter.QuoteResultClickListener quoteSelectListener = new QuoteAdapter.QuoteResultClickListener() {
        @Override
        public void onQuoteClick(int position) {
            for (int i = 0; i < quotes.size(); i++) {
                if (i == position) {
                    quotes.get(i).setSelected(true);
                } else {
                    quotes.get(i).setSelected(false);
                }
            }

            quoteAdapter.notifyDataSetChanged();

            // Guards both -1 and a position past the end, so only an existing quote's content
            // reaches the activity.
            if (position != -1 && position < quotes.size()) {
                activity.applyQuote(quotes.get(position).getContent());
            }
        }
    };

    private QuoteCategoryAdapter.CategorySelectListener categorySelectListener = new QuoteCategoryAdapter.CategorySelectListener() {
        @Override
        public void onCategoryClick(int position) {
            selectCategory(position);
        }
    };

    /**
     * Non-null only while a category load runs; loadCategories refuses to start a second one while
     * it is set.
     */
    private CategoryLoadTask categoryTask;

    /**
     * Non-null only while a quote load runs; selectCategory starts no new quote load while it is
     * set.
     */
    private CategoryQuotesTask quoteTask;

    /**
     * onStart shows the spinner and hides the failure view, and onFailure swaps them back. Both
     * end handlers clear quoteTask so the next selection or Refresh can load again. onSuccess
     * redraws the whole list because the task filled the shared quotes list.
     */
    private LoadListener quoteLoadListener = new LoadListener() {
        @Override
        public void onFailure() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            if (loadFailedView != null) {
                loadFailedView.setVisibility(View.VISIBLE);
            }

            quoteTask = null;
        }
        @Override
        public void onSuccess() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            quoteTask = null;

            quoteAdapter.notifyDataSetChanged();
        }
        @Override
        public void onStart() {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            if (loadFailedView != null) {
                loadFailedView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Mirrors quoteLoadListener for categories, clearing categoryTask instead and redrawing the
     * category list on success.
     */
    private LoadListener categoryLoadListener = new LoadListener() {
        @Override
        public void onFailure() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            if (loadFailedView != null) {
                loadFailedView.setVisibility(View.VISIBLE);
            }

            categoryTask = null;
        }
        @Override
        public void onSuccess() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            categoryTask = null;

            categoryAdapter.notifyDataSetChanged();
        }
        @Override
        public void onStart() {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            if (loadFailedView != null) {
                loadFailedView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Creates the empty lists given to the adapters; the tasks later fill these same objects, so
     * they must not be replaced. The spinner rotation is started once here, not on each load. No
     * load starts here: loadCategories must be called.
     */
    public QuoteBrowserPanel(MainActivity activity, View root) {
        this.activity = activity;

        //初始化分类加载进度条
        loadingView = root.findViewById(R.id.layout_loading);
        //初始化加载错误提示
        loadFailedView = root.findViewById(R.id.layoutLoadFailed);

        ImageView loadingImg = root.findViewById(R.id.imgvLoading);
        final Animation loadAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate_loading);
        loadingImg.startAnimation(loadAnim);

        //分类RecyclerView
        categoryList = root.findViewById(R.id.rvQuoteCategory);
        categoryList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        categories = new ArrayList<>();
        categoryAdapter = new QuoteCategoryAdapter(activity, categories);
        categoryAdapter.setListener(categorySelectListener);
        categoryList.setAdapter(categoryAdapter);

        //选中分类名称
        categoryNameView = root.findViewById(R.id.tvNameCategory);
        separatorView = root.findViewById(R.id.vSeparateTitleListQuote);

        // Tapping the shown title scrolls the category list back to the selected row.
        categoryNameView.setOnClickListener(this);

        ImageView randomCategoryBtn = root.findViewById(R.id.btnActionRandom);
        ImageView searchQuoteBtn = root.findViewById(R.id.btnActionSearch);
        ImageView storeQuoteBtn = root.findViewById(R.id.btnActionStore);

        randomCategoryBtn.setOnClickListener(this);
        searchQuoteBtn.setOnClickListener(this);
        storeQuoteBtn.setOnClickListener(this);

        //quote list
        RecyclerView quoteListView = root.findViewById(R.id.rvQuotes);
        quoteListView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        quotes = new ArrayList<>();
        quoteAdapter = new QuoteAdapter(activity, quotes);
        quoteAdapter.setOnItemClickListener(quoteSelectListener);
        quoteListView.setAdapter(quoteAdapter);

        root.findViewById(R.id.btnRefresh).setOnClickListener(this);
    }

    private int randomCategoryIndex() {
        Random random = new Random();
        // Random.nextInt throws IllegalArgumentException for a bound of 0, so the Random button
        // calls this only while categories is not empty.
        return random.nextInt(categories.size());
    }

    /**
     * Does nothing when position is already selected. For example, with 2 selected and 5 tapped,
     * row 2 is cleared and redrawn, row 5 is marked and redrawn, and 5 becomes selectedCategory.
     */
    private void selectCategory(int position) {
        //Nếu category được chọn lần trước hiện tại không phải là category được chọn
        if (selectedCategory != position) {
            //Nếu trước đó có chọn một category khác
            if (selectedCategory != -1) {
                //Bỏ chọn category trước đó
                categories.get(selectedCategory).setSelected(false);
                categoryAdapter.notifyItemChanged(selectedCategory);
            }

            selectedCategory = position;
            categories.get(selectedCategory).setSelected(true);
            categoryAdapter.notifyItemChanged(selectedCategory);

            Spanned categoryName;
            
            // Titles are parsed as HTML into styled text; from Android N on, the variant that
            // takes a mode flag is used, and older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                categoryName = Html.fromHtml(categories.get(selectedCategory).getTitle(), Html.FROM_HTML_MODE_COMPACT);
            } else{
                categoryName = Html.fromHtml(categories.get(selectedCategory).getTitle());
            }

            categoryNameView.setText(categoryName);
            categoryNameView.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);

            // While a quote load runs, the title and highlight still change but the list keeps its
            // old content. The list is cleared before the task fills it, and the adapter is told
            // only in onSuccess.
            if (quoteTask == null) {
                quotes.clear();
                quoteTask = new CategoryQuotesTask(activity, categories.get(selectedCategory).getCategoryId(), quotes);
                quoteTask.setListener(quoteLoadListener);
                quoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Starts only when no load runs and the list is empty, so repeated calls such as Refresh load
     * once; after a successful load, further calls do nothing.
     */
    public void loadCategories() {
        if (categoryTask == null && categories.isEmpty()) {
            categoryTask = new CategoryLoadTask(activity, categories);
            categoryTask.setListener(categoryLoadListener);
            categoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnActionRandom: {
                if (!categories.isEmpty()) {
                    selectCategory(randomCategoryIndex());
                    // Brings the randomly chosen row into view.
                    categoryList.scrollToPosition(selectedCategory);
                }
            }
            break;
            case R.id.btnRefresh: {
                // Refresh repeats the load that failed: the categories while there are none, else
                // the selected category's quotes, which selectCategory loads only for a new
                // selection. A running load blocks either.
                loadCategories();
                // Resetting to -1 defeats the same-position check in selectCategory so it reloads;
                // the old row is not cleared first, only marked selected again.
                if (selectedCategory != -1) {
                    int selected = selectedCategory;
                    selectedCategory = -1;
                    selectCategory(selected);
                }
            }
            break;
            case R.id.tvNameCategory:
                categoryList.scrollToPosition(selectedCategory);
                break;
            case R.id.btnActionSearch: {
                //show search view
                if (activity.getSupportFragmentManager().findFragmentByTag("search") == null) {
                    fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.addToBackStack("search");
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.layoutRoot, SearchFragment.newInstance(), "search");
                    fragmentTransaction.commit();
                }
            }
            break;
            case R.id.btnActionStore: {
                // Hands off to the activity's store screen.
                activity.openStore();
            }
            break;
        }
    }

}
