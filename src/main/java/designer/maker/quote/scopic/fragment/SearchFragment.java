/*
 * Lets the user search quotes, keeps a search history and hands the picked quote to
 * MainActivity.applyQuote. A query comes from the keyboard's search action, the search or refresh
 * button, or a tapped history entry. recordSearch then stores it with the current time, reloads
 * the history, shows the result area and starts a SearchQuotesTask. The task receives
 * quoteResults, the same list QuoteAdapter displays, and reports through searchTaskListener, which
 * toggles the loading and failure views and clears searchTask so another search can start.
 * historyEntries is shared with HistoryAdapter in the same way and is refilled in place.
 */
package designer.maker.quote.scopic.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.adapter.HistoryAdapter;
import designer.maker.quote.scopic.adapter.QuoteAdapter;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.database.QuoteDatabase;
import designer.maker.quote.scopic.loader.SearchQuotesTask;
import designer.maker.quote.scopic.model.ElementItem;
import designer.maker.quote.scopic.model.TimedItem;
import designer.maker.quote.scopic.other.LoadListener;
import designer.maker.quote.scopic.h.ImageFileUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener {
	private MainActivity activity;
	private ImageView clearInputButton;
	private TextView clearHistoryButton;
	private HistoryAdapter historyAdapter;
	private QuoteAdapter quoteAdapter;
	private RecyclerView quotesList;
	private String currentQuery;
	private EditText searchInput;
	private View loadFailedView;
	private View loadingView;
	private QuoteDatabase searchRepository;
	private View resultLayout;
	private SearchQuotesTask searchTask;
	private List<ElementItem> quoteResults;
	private List<TimedItem> historyEntries;
	private QuoteAdapter.QuoteResultClickListener quoteClickListener = new QuoteAdapter.QuoteResultClickListener() {
		@Override
		public void onQuoteClick(int position) {
			// goBack runs before applyQuote. position indexes quoteResults, the list the adapter
			// displays.
			SearchFragment.this.goBack();
			SearchFragment.this.activity.applyQuote(SearchFragment.this.quoteResults.get(position).getContent());
		}
	};
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView tv, int action, KeyEvent event) {
			// Only the search action is consumed; returning false for any other action leaves it
			// to the editor's default handling.
			if (action != EditorInfo.IME_ACTION_SEARCH) {
				return false;
			}
			SearchFragment.this.submitSearch();
			return true;
		}
	};
	private HistoryAdapter.HistoryClickListener historyClickListener = new HistoryAdapter.HistoryClickListener() {
		@Override
		public void onHistoryClick(int pos) {
			// Picking a history entry puts its title into the field and searches for it at once,
			// which also refreshes its stored timestamp.
			TimedItem item = SearchFragment.this.historyEntries.get(pos);
			SearchFragment.this.searchInput.setText(item.getTitle());
			SearchFragment.this.recordSearch(item.getTitle());
		}
	};
	private LoadListener searchTaskListener = new LoadListener() {
		@Override
		public void onFailure() {
			if (SearchFragment.this.loadingView != null) {
				SearchFragment.this.loadingView.setVisibility(View.GONE);
			}
			if (SearchFragment.this.loadFailedView != null) {
				SearchFragment.this.loadFailedView.setVisibility(View.VISIBLE);
			}
			// Clearing searchTask on both success and failure is what lets startSearch launch the
			// next search.
			SearchFragment.this.searchTask = null;
		}

		@Override
		public void onSuccess() {
			if (SearchFragment.this.loadingView != null) {
				SearchFragment.this.loadingView.setVisibility(View.GONE);
			}
			SearchFragment.this.searchTask = null;
			// quoteResults was handed to the task, so the adapter only needs to be told that its
			// data changed.
			SearchFragment.this.quoteAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
			if (SearchFragment.this.loadingView != null) {
				SearchFragment.this.loadingView.setVisibility(View.VISIBLE);
			}
			if (SearchFragment.this.loadFailedView != null) {
				SearchFragment.this.loadFailedView.setVisibility(View.GONE);
			}
		}
	};
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// An emptied field hides the clear button and the result area; INVISIBLE still
			// reserves the button's space. A running search is not cancelled here.
			if (s.toString().isEmpty()) {
				SearchFragment.this.clearInputButton.setVisibility(View.INVISIBLE);
				SearchFragment.this.resultLayout.setVisibility(View.GONE);
				return;
			}
			SearchFragment.this.clearInputButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.fragment_search, container, false);
		thisView.findViewById(R.id.btnBack).setOnClickListener(this);
		this.loadingView = thisView.findViewById(R.id.layout_loading);
		this.loadFailedView = thisView.findViewById(R.id.layoutLoadFailed);
		thisView.findViewById(R.id.imgvLoading).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.anim_rotate_loading));
		this.searchInput = (EditText) thisView.findViewById(R.id.edtSearch);
		this.searchInput.addTextChangedListener(this.searchTextWatcher);
		this.clearInputButton = (ImageView) thisView.findViewById(R.id.btnClearSearch);
		this.clearInputButton.setOnClickListener(this);
		thisView.findViewById(R.id.btnSearch).setOnClickListener(this);
		this.clearHistoryButton = (TextView) thisView.findViewById(R.id.btnClearSearchHistory);
		this.clearHistoryButton.setOnClickListener(this);
		RecyclerView historyList = (RecyclerView) thisView.findViewById(R.id.rvSearchHistory);
		historyList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
		this.historyEntries = new ArrayList<>();
		// This call fills historyEntries, created just above, and sets the visibility of
		// clearHistoryButton, found earlier, so it must come after both.
		refreshHistory();
		// The adapters hold these same list objects, so later refreshes must change the lists'
		// contents rather than replace the lists.
		this.historyAdapter = new HistoryAdapter(this.activity, this.historyEntries);
		this.historyAdapter.setOnItemClickListener(this.historyClickListener);
		historyList.setAdapter(this.historyAdapter);
		this.quotesList = (RecyclerView) thisView.findViewById(R.id.rvQuotes);
		this.loadFailedView = thisView.findViewById(R.id.layoutLoadFailed);
		this.loadFailedView.setVisibility(View.GONE);
		thisView.findViewById(R.id.btnRefresh).setOnClickListener(this);
		this.quoteResults = new ArrayList<>();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
		this.quotesList.setLayoutManager(layoutManager);
		this.quoteAdapter = new QuoteAdapter(this.activity, this.quoteResults);
		this.quoteAdapter.setOnItemClickListener(this.quoteClickListener);
		this.quotesList.setAdapter(this.quoteAdapter);
		this.resultLayout = thisView.findViewById(R.id.layoutSearchResult);
		this.searchInput.setOnEditorActionListener(this.editorActionListener);
		return thisView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (MainActivity) getActivity();
		this.searchRepository = QuoteDatabase.getInstance(this.activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				goBack();
				return;
			case R.id.btnClearSearchHistory:
				// Deletes the stored history, then reloads the list, which hides the clear-history
				// button once it comes back empty.
				this.searchRepository.clearSearchHistory();
				refreshHistory();
				this.historyAdapter.notifyDataSetChanged();
				return;
			case R.id.btnClearSearch:
				clearSearch();
				return;
			case R.id.btnRefresh:
				submitSearch();
				return;
			case R.id.btnSearch:
				submitSearch();
				return;
			default:
				return;
		}
	}

	/**
	 * Searching a stored query again updates its time instead of adding a second entry.
	 * currentQuery is set before startSearch, which reads it when it builds the task.
	 */
	private void recordSearch(String query) {
		if (this.searchRepository.hasSearchKeyword(query)) {
			this.searchRepository.updateSearchHistory(query, System.currentTimeMillis());
		} else {
			this.searchRepository.insertSearchHistory(query, System.currentTimeMillis());
		}
		refreshHistory();
		this.historyAdapter.notifyDataSetChanged();
		this.resultLayout.setVisibility(View.VISIBLE);
		this.currentQuery = query;
		// If a previous task is still running, startSearch does nothing, so this query is stored
		// but not searched until it is asked for again.
		startSearch();
	}

	private void goBack() {
		ImageFileUtils.hideKeyboard(this.activity);
		// The back stack is popped, and this fragment is also removed in its own transaction,
		// which carries the slide-out animation.
		this.activity.getSupportFragmentManager().popBackStack();
		FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
		ft.remove(this);
		ft.commit();
	}

	private void clearSearch() {
		this.searchInput.setText("");
		// The results and the result area are cleared at once, and any unfinished task is
		// cancelled.
		this.quoteResults.clear();
		this.quoteAdapter.notifyDataSetChanged();
		this.resultLayout.setVisibility(View.GONE);
		if (this.searchTask != null) {
			this.searchTask.cancel(true);
		}
	}

	private void submitSearch() {
		ImageFileUtils.hideKeyboard(this.activity);
		// The text is checked with isEmpty, so a query of only spaces passes and is searched; an
		// empty one only shows a short toast.
		String query = this.searchInput.getText().toString();
		if (query.isEmpty()) {
			Toast.makeText(this.activity, "Empty!", Toast.LENGTH_SHORT).show();
			return;
		}
		recordSearch(query);
	}

	// Only one search runs at a time
	private void startSearch() {
		if (this.searchTask == null) {
			// The shared result list is emptied before the new task is created, so results from
			// the previous query do not mix with the new ones.
			this.quoteResults.clear();
			this.searchTask = new SearchQuotesTask(this.activity, this.currentQuery, this.quoteResults);
			this.searchTask.setListener(this.searchTaskListener);
			this.searchTask.execute(new Void[0]);
		}
	}

	private void refreshHistory() {
		// The adapter's list is refilled in place from the repository, and the clear-history
		// button is shown only while there are entries.
		this.historyEntries.clear();
		this.historyEntries.addAll(this.searchRepository.getSearchHistory());
		if (this.historyEntries == null || this.historyEntries.isEmpty()) {
			this.clearHistoryButton.setVisibility(View.INVISIBLE);
		} else {
			this.clearHistoryButton.setVisibility(View.VISIBLE);
		}
	}
}
