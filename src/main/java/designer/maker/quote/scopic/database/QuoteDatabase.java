/*
 * Keeps quote categories, quotes and search history in a local SQLite database through one shared
 * helper instance. Each table has a ContentValues builder for writes and a cursor mapper for reads
 * that use the same column names, so renaming a column means changing both and the CREATE
 * statement. Writes go through the writable handle opened in the constructor, while reads query
 * getReadableDatabase and close their cursor before returning. Quote and category queries return
 * null instead of an empty list, but search history always returns a list.
 */
package designer.maker.quote.scopic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import designer.maker.quote.scopic.model.LayerItem;
import designer.maker.quote.scopic.model.ElementItem;
import designer.maker.quote.scopic.model.TimedItem;
import designer.maker.quote.scopic.other.HistoryComparator;

import java.util.ArrayList;
import java.util.Collections;

public class QuoteDatabase extends SQLiteOpenHelper {

	private SQLiteDatabase database;

	public static final String TABLE_QUOTE_CATEGORY = "tbl_quote_category";
	public static final String TABLE_QUOTE = "tbl_quote";
	public static final String TABLE_SEARCH_HISTORY = "tbl_search_history";

	/**
	 * _id is the table's own autoincrement key; category_id holds the category's id from the data,
	 * which getQuotesByCategory matches against quote_category_id.
	 */
	private final String CREATE_TABLE_QUOTE_CATEGORY = "CREATE TABLE "
			+ TABLE_QUOTE_CATEGORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, category_count INTEGER, category_name TEXT, category_language TEXT )";
	private final String CREATE_TABLE_QUOTE = "CREATE TABLE "
			+ TABLE_QUOTE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, quote_id INTEGER, quote_category_id INTEGER, quote_tag TEXT, quote_author TEXT, quote_content TEXT, quote_category_name TEXT, quote_language TEXT )";
	
	/**
	 * created_at stores whatever millisecond time insertSearchHistory or updateSearchHistory is
	 * given.
	 */
	private final String CREATE_TABLE_SEARCH_HISTORY = "CREATE TABLE "
			+ TABLE_SEARCH_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, created_at INTEGER )";
	private static QuoteDatabase instance;

	private QuoteDatabase(Context context) {
		super(context, "quotemaker.db", null, 1);
		// Opening the database here runs onCreate on first launch, so all three tables exist
		// before any other call.
		database = getWritableDatabase();
	}

	private ContentValues categoryValues(int id, int count, String title,
			String language) {
		ContentValues values = new ContentValues();
		values.put("category_id", id);
		values.put("category_count", count);
		values.put("category_name", title);
		values.put("category_language", language);
		return values;
	}

	private ContentValues quoteValues(int id, int category_id, String tag, String author, String content, String category_name, String language) {
		ContentValues values = new ContentValues();
		values.put("quote_id", id);
		values.put("quote_category_id", category_id);
		values.put("quote_tag", tag);
		values.put("quote_author", author);
		values.put("quote_content", content);
		values.put("quote_category_name", category_name);
		values.put("quote_language", language);
		return values;
	}

	/**
	 * Builds the helper on the first call using that call's context; later calls return the same
	 * instance whatever context they pass.
	 */
	public static QuoteDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new QuoteDatabase(context);
		}
		return instance;
	}

	private LayerItem cursorToCategory(Cursor cursor) {
		LayerItem category = new LayerItem();
		category.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));
		category.setCount(cursor.getInt(cursor.getColumnIndex("category_count")));
		category.setTitle(cursor.getString(cursor.getColumnIndex("category_name")));
		category.setLanguage(cursor.getString(cursor.getColumnIndex("category_language")));
		return category;
	}
	
	private ElementItem cursorToQuote(Cursor cursor) {
		ElementItem item = new ElementItem();
		item.setQuoteId(cursor.getInt(cursor.getColumnIndex("quote_id")));
		item.setCategoryId(cursor.getInt(cursor.getColumnIndex("quote_category_id")));
		item.setTag(cursor.getString(cursor.getColumnIndex("quote_tag")));
		item.setAuthor(cursor.getString(cursor.getColumnIndex("quote_author")));
		item.setContent(cursor.getString(cursor.getColumnIndex("quote_content")));
		item.setCategoryName(cursor.getString(cursor.getColumnIndex("quote_category_name")));
		item.setLanguage(cursor.getString(cursor.getColumnIndex("quote_language")));
		return item;
	}
	
	private ContentValues searchHistoryValues(String keyword, long timeMillis) {
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		values.put("created_at", timeMillis);
		return values;
	}
	
	private TimedItem cursorToSearchHistory(Cursor cursor) {
		TimedItem item = new TimedItem();
		// The index is the row's own _id, not a position in the list.
		item.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
		item.setTitle(cursor.getString(cursor.getColumnIndex("keyword")));
		item.setTimestamp(cursor.getLong(cursor.getColumnIndex("created_at")));
		return item;
	}

	public int clearCategories() {
		// A null where clause deletes every row; the return value is the number of rows removed.
		return database.delete(TABLE_QUOTE_CATEGORY, null, null);
	}
	
	public int clearQuotes() {
		return database.delete(TABLE_QUOTE, null, null);
	}
	
	public int clearSearchHistory() {
		return database.delete(TABLE_SEARCH_HISTORY, null, null);
	}

	public long insertCategory(LayerItem category) {
		ContentValues values = categoryValues(category.getCategoryId(),
				category.getCount(), category.getTitle(), category.getLanguage());
		// Returns the new row id, or -1 if the insert fails.
		return database.insert(TABLE_QUOTE_CATEGORY, null, values);
	}
	
	public long insertQuote(ElementItem quote) {
		ContentValues values = quoteValues(quote.getQuoteId(),
				quote.getCategoryId(), quote.getTag(), quote.getAuthor(), quote.getContent(), quote.getCategoryName(), quote.getLanguage());
		return database.insert(TABLE_QUOTE, null, values);
	}
	
	public long insertSearchHistory(String keyword, long timeMillis) {
		ContentValues values = searchHistoryValues(keyword, timeMillis);
		return database.insert(TABLE_SEARCH_HISTORY, null, values);
	}

	public void setDebugMode(boolean flag) {
	}
	
	/**
	 * Returns null, not an empty list, when the category has no quotes.
	 */
	public ArrayList<ElementItem> getQuotesByCategory(int category_id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_QUOTE + " WHERE "
				+ "quote_category_id =?", new String[] { String
				.valueOf(category_id) });
		ArrayList<ElementItem> quotes = new ArrayList<ElementItem>();
		while (cursor.moveToNext()) {
			quotes.add(cursorToQuote(cursor));
		}
		cursor.close();
		if (!quotes.isEmpty()) {
			return quotes;
		}
		return null;
	}
	
	public boolean hasSearchKeyword(String keyword) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT keyword FROM " + TABLE_SEARCH_HISTORY + " WHERE "
				+ "keyword =?", new String[] { keyword });
		// Only whether a first row exists matters, so the loop returns on its first pass.
		while (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	public ArrayList<ElementItem> searchQuotes(String query) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_QUOTE + " WHERE "
				+ "quote_content" + " LIKE ?", new String[] { "%" + query + "%" });
		ArrayList<ElementItem> quotes = new ArrayList<ElementItem>();
		while (cursor.moveToNext()) {
			quotes.add(cursorToQuote(cursor));
		}
		cursor.close();
		if (!quotes.isEmpty()) {
			return quotes;
		}
		return null;
	}


	public ArrayList<LayerItem> getCategories() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_QUOTE_CATEGORY,
				null);
		ArrayList<LayerItem> categories = new ArrayList<LayerItem>();
		while (cursor.moveToNext()) {
			categories.add(cursorToCategory(cursor));
		}
		cursor.close();
		if (!categories.isEmpty()) {
			return categories;
		}
		return null;
	}
	
	/**
	 * Unlike the other reads, this returns an empty list when there is no history; the order comes
	 * from HistoryComparator.
	 */
	public ArrayList<TimedItem> getSearchHistory() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SEARCH_HISTORY,
				null);
		ArrayList<TimedItem> searchHistory = new ArrayList<TimedItem>();
		while (cursor.moveToNext()) {
			searchHistory.add(cursorToSearchHistory(cursor));
		}
		cursor.close();
		if (!searchHistory.isEmpty()) {
			Collections.sort(searchHistory, new HistoryComparator());
		}
		return searchHistory;
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_QUOTE_CATEGORY);
		db.execSQL(CREATE_TABLE_QUOTE);
		db.execSQL(CREATE_TABLE_SEARCH_HISTORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all three tables with their data and recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUOTE_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUOTE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
		onCreate(db);
	}

	/**
	 * Sets the time on every row whose keyword equals query exactly and returns how many rows
	 * changed, or 0 if none. Together with hasSearchKeyword, this lets a repeated search refresh
	 * its time rather than insert a duplicate row.
	 */
	public long updateSearchHistory(String query, long timeMillis) {
		ContentValues cv = new ContentValues();
		cv.put("created_at", timeMillis);
		return database.update(TABLE_SEARCH_HISTORY, cv, "keyword = ?", new String[]{query});
	}
}
