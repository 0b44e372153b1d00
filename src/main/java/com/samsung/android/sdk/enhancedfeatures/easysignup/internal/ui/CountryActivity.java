/*
 * Shows a searchable list of countries with their calling codes and returns the row the user picks
 * to the caller. onCreate loads three parallel resource arrays (names, calling codes and
 * two-letter ISO codes), can drop the rows that share one calling code, and builds lookup maps
 * keyed by name and by the row text "name (+code)". Each change to the search text rebuilds
 * mFilteredCountry and countryMap, and the adapter reads both for its row count and row text. A
 * side letter index scrolls the list to the first row for a letter. Tapping a row looks up the ISO
 * code from the row's text and finishes the activity with it as the result.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.andraskindler.quickscroll.TwLangIndexScrollView;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.HangulJamoUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.InputMethodManagerRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class shows country list and receives a country the user have selected from the list.
 *
 * */

public class CountryActivity extends Activity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

    private final static String TAG            = "CountryActivity";

    /**
     * Value of the INTENT_MODE extra; onCreate reads it into mMode and falls back to
     * INTENT_MODE_UNMID when the extra is absent.
     */
    public static final int INTENT_MODE_MID    = 0, INTENT_MODE_UNMID = 1;
    public static final int POPUP_TEXT_COLOR   = Color.parseColor("#00CDFF");

    private ListView mListView;

    private String selectedCountry             = null;

    public final static String EXTRA_HIDE_COUNTRY_CALLING_CODE = "extra_hide_country_calling_code";

    /**
     * Parallel arrays: entry i of each describes the same country, and onCreate keeps them aligned
     * when it removes rows.
     */
    CharSequence[] countryCode, allCountries, countryISO;

    /**
     * countryMap maps a name to its calling code. It holds every country after onCreate, but each
     * search clears and refills it, so afterwards it holds only the matching rows, and getCount
     * reads its size. countryMap2 maps a name to its ISO code.
     */
    Map<CharSequence, CharSequence> countryMap = new HashMap<CharSequence, CharSequence>(), countryMap2 = new HashMap<CharSequence, CharSequence>();
    // display text "name (+code)" to ISO code
    Map<CharSequence, CharSequence> countryMap3 = new HashMap<CharSequence, CharSequence>();
    private CountryAdapter          countryAdapter               = null;

    public final int                TEXT_COLOR                   = Color.parseColor("#80979797");

    /**
     * Names that match the current search, in array order; null until the search text first
     * changes.
     */
    private ArrayList<String>       mFilteredCountry             = null;

    private Context                 mContext;

    private final int               WRITE_CODE_COUNTRY           = 1;

    public static final String      INTENT_MODE                  = "mode";
    private int                     mMode                        = INTENT_MODE_UNMID;

    private boolean                 needBackKey                  = false;

    public static final int         MAXLENGTH_LANGNAME           = 30;

    private View                    mNoSearchCountries;
    private ViewGroup               listRoot;

    /**
     * Starting value of the previous-letter marker in onCreate's index scan.
     */
    private final String            INDEX_START                  = "Z";
    private TwSearchView            editCountry;
    private LinearLayout            editTextHolder, alphabetlayout;

    @Override
    public void finishActivity(int requestCode) {

        // Returns the ISO code found under the tapped row's text as PARAMS_COUNTRY_NAME, with
        // requestCode as the result code. String.valueOf turns a missing map entry into the text
        // "null".
        setResult(requestCode, getIntent().putExtra("PARAMS_COUNTRY_NAME", String.valueOf(countryMap3.get(selectedCountry))));
        finish();

    }

    /**
     * Supplies rows from either the filtered names or the full arrays, colours search matches and
     * the selected index letter, and answers the quick-scroll index callbacks.
     */
    private class CountryAdapter extends BaseAdapter implements Scrollable {

        private LayoutInflater mInflater;

        private TextView       mText;
        private String         mSearchFilter    = null;
        String         AlphabetIndex    = null;

        public CountryAdapter() {

            mInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            // Counts countryMap rather than the arrays, so the count follows the last search; with
            // 3 matches it is 3 even though allCountries is longer.
            return countryMap.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the calling code of a filtered row, or null before any search has run.
            return mFilteredCountry != null ? countryMap.get(mFilteredCountry.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            if (rowView == null) {

                rowView = mInflater.inflate(R.layout.list_item_common_3, parent, false);
            }

            // Rows are recycled, so the text view is looked up again and its text fully rewritten
            // on every call.
            mText = (TextView) rowView.findViewById(R.id.text1);

            // An empty filtered list falls back to the unfiltered arrays, which are indexed by
            // position in the same order.
            if (mFilteredCountry != null && mFilteredCountry.size() > 0) {

                mText.setText(mFilteredCountry.get(position));

                String temp = countryMap.get(mFilteredCountry.get(position)) + "";

                mText.append(" (+" + temp + ")");

            } else {
                // Bounds checks keep a position beyond either array from throwing.
                if (position < allCountries.length) {
                    mText.setText(allCountries[position].toString());
                }
                if (position < countryCode.length) {
                    mText.append(" (+" + countryCode[position].toString() + ")");

                }
            }

            if (mSearchFilter != null && mSearchFilter.length() > 0) {

                // Case-insensitive search in the default locale, with an exclusive span end. E.g.
                // text "Korea (+82)" with filter "rea" gives matchStart = 2, matchEnd = 5, coloring "rea".
                int matchStart = mText.getText().toString().toLowerCase(Locale.getDefault()).indexOf(mSearchFilter.toLowerCase(Locale.getDefault()));

                if (matchStart >= 0) {
                    int matchEnd = mSearchFilter.length() + matchStart;

                    Spannable span = new SpannableStringBuilder(mText.getText().toString());
                    // Rebuilding the text as a new Spannable and setting it again is what applies
                    // the colour to the view.
                    int highlightColor = CommonApplication.getContext().getResources().getColor(R.color.country_search_highlight);

                    span.setSpan(new ForegroundColorSpan(highlightColor), matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mText.setText(span);
                }
            }
            // Highlight the first letter when it matches the selected index letter
            if(AlphabetIndex != null && AlphabetIndex.length() > 0 && (mText.getText().toString().toLowerCase(Locale.getDefault()).charAt(0) == AlphabetIndex.toLowerCase(Locale.getDefault()).charAt(0))){
                Spannable span = new SpannableStringBuilder(mText.getText().toString());
                int highlightColor = CommonApplication.getContext().getResources().getColor(R.color.country_search_highlight);

                span.setSpan(new ForegroundColorSpan(highlightColor), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mText.setText(span);
            }

            // In right-to-left locales the row gets an extra start margin and end gravity; the
            // margin comes from a dimension resource.
            if (isRtlLayout()) {
                LayoutParams layoutParam = (LayoutParams) mText.getLayoutParams();
                layoutParam.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.layout_rtl_layout_extra_margin));
                mText.setLayoutParams(layoutParam);
                mText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }

            return rowView;
        }
        @Override
        public void selectedAlphabet(String alphabet) {
            if(alphabet != null){
                AlphabetIndex = alphabet;
            } else {
                AlphabetIndex = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public String getIndicatorForPosition(int childposition, int groupposition) {
            // Reads the filtered list when one is shown, else the full array. groupposition is
            // ignored.
            CharSequence name = (mFilteredCountry != null && mFilteredCountry.size() > 0) ? mFilteredCountry.get(childposition) : allCountries[childposition];
            return Character.toString(name.charAt(0));
        }

        @Override
        public int getScrollPosition(int childposition, int groupposition) {
            return childposition;
        }

        public void setSearchFilter(String searchFilter) {
            mSearchFilter = searchFilter;
        }

        @Override
        public void setHighlight(int position) {
            TextView letterIndex = (TextView) listRoot.findViewById(allCountries[position].charAt(0));
            letterIndex.setTextColor(POPUP_TEXT_COLOR);
            letterIndex.setTypeface(null, Typeface.BOLD);
        }
        @Override
        public void disableHighlight(int position) {
            TextView letterIndex = (TextView) listRoot.findViewById(allCountries[position].charAt(0));
            letterIndex.setTextColor(TEXT_COLOR);
            letterIndex.setTypeface(null, Typeface.NORMAL);

        }

    }

    /**
     * Decided from the default locale, not from the view hierarchy.
     */
    public boolean isRtlLayout() {
        return View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only WRITE_CODE_COUNTRY is handled: the child's extras are copied onto this activity's
        // intent, and PARAMS_COUNTRY_CODE is passed back with RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case WRITE_CODE_COUNTRY:
                    Bundle b = data.getExtras();
                    getIntent().putExtras(b);
                    String s = b.getString("PARAMS_COUNTRY_CODE");
                    setResult(RESULT_OK, getIntent().putExtra("PARAMS_COUNTRY_CODE", s));
                    finish();
                    break;

            }

        }

    }

    public void onClick(View v) {

        switch (v.getId()) {

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Window win = getWindow();
        // Landscape hides the status bar with full-screen mode, and portrait brings it back;
        // onCreate makes the same choice at start.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            float textSizeAlphebet = getResources().getDimension(R.dimen.layout_indexer_textsize_landscape);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            float textSizeAlphebet = getResources().getDimension(R.dimen.layout_indexer_textsize);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window win = getWindow();
        // requestFeature must run before setContentView, or the window throws.
        win.requestFeature(Window.FEATURE_ACTION_BAR);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        getActionBar().setDisplayShowHomeEnabled(false);

        setContentView(R.layout.activity_country);

        mContext = this;

        needBackKey = true;

        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);

        // needBackKey was just set to true, so the up button is shown, and onOptionsItemSelected
        // finishes the activity when it is pressed.
        if (needBackKey) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        getActionBar().setTitle(R.string.regist_select_country_or_region_code);

        listRoot = (ViewGroup) findViewById(R.id.listRoot);
        editCountry = (TwSearchView) findViewById(R.id.editCountrySearch);

        editCountry.setOnQueryTextListener(this);

        // Done closes the keyboard, and no full-screen extract editor is used in landscape.
        editCountry.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editCountry.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Private IME option passed as plain text to the keyboard.
        editCountry.getAutoCompleteView().setPrivateImeOptions("disableEmoticonInput=true");

        allCountries = getResources().getTextArray(R.array.ef_country);

        countryISO = getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);

        mNoSearchCountries = findViewById(R.id.country_list_no_search_result);

        countryCode = getResources().getTextArray(R.array.ef_country_code);
        // To hide few country calling code

        String ignoreCallingCode = getIntent().getStringExtra(EXTRA_HIDE_COUNTRY_CALLING_CODE);

        // When the extra is given, every row whose calling code equals it is removed, and the
        // three arrays are rebuilt from lists filled in step. For example, with the extra "1",
        // every country with calling code 1 disappears from names, codes and ISO codes together.
        if (ignoreCallingCode != null) {
            ArrayList<CharSequence> countryList = new ArrayList<CharSequence>();
            ArrayList<CharSequence> countryCallingCodeList = new ArrayList<CharSequence>();
            ArrayList<CharSequence> countryISOList = new ArrayList<CharSequence>();

            for (int i = 0; i < countryCode.length; i++) {
                if (!ignoreCallingCode.equals(countryCode[i])) {
                    countryList.add(allCountries[i]);
                    countryCallingCodeList.add(countryCode[i]);
                    countryISOList.add(countryISO[i]);
                }
            }

            allCountries = new CharSequence[countryList.size()];
            countryCode = new CharSequence[countryCallingCodeList.size()];
            countryISO = new CharSequence[countryISOList.size()];

            countryList.toArray(allCountries);
            countryCallingCodeList.toArray(countryCode);
            countryISOList.toArray(countryISO);
        }

        // The countryMap3 key must match the row text that getView builds, e.g. "Korea (+82)",
        // because onItemClick and finishActivity look it up from a tapped row's text.
        for (int i = 0; i < allCountries.length; i++) {
            countryMap.put(allCountries[i], countryCode[i]);
            countryMap2.put(allCountries[i], countryISO[i]);
            countryMap3.put(allCountries[i] + " (+" + countryCode[i] + ")", countryISO[i]);
        }

        mListView = (ListView) findViewById(R.id.list);
        countryAdapter = new CountryAdapter();
        mListView.setAdapter(countryAdapter);

        mListView.setItemsCanFocus(false);

        // Only scroll state changes are handled; onScroll is a no-op.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // hide keyboard while scrolling
                if (CommonFeature.getIsSamsungDevice()) {
                    // The helper is initialised with this context right before each forced hide.
                    InputMethodManagerRef.init(mContext);
                    InputMethodManagerRef.forceHideSoftInput();
                }

            }

        });

        mListView.setOnItemClickListener(this);

        if (getIntent() != null) {
            mMode = getIntent().getIntExtra(INTENT_MODE, INTENT_MODE_UNMID);
        }

        TwLangIndexScrollView mQuickScrollView = (TwLangIndexScrollView)findViewById(R.id.country_scrollview);

        // Records where each new first letter starts. For names "Afghanistan", "Albania",
        // "Belgium" it gives indexKeyList ["A", "B"] and indexPosition {0 -> 0, 1 -> 2}. A letter
        // is added only when a name does not start with the previous letter, so the scan relies on
        // the array being grouped by first letter.
        final Map<Integer, Integer> indexPosition = new HashMap<Integer, Integer>();
        int indexCounter = 0;
        String indexValue = INDEX_START;
        final List<String> indexKeyList = new ArrayList<String>();
        for (int i = 0; i < allCountries.length; i++)
        {
            String FirstLetter = allCountries[i].toString();
            if (!FirstLetter.startsWith(indexValue)) {
                indexPosition.put(indexCounter, i);
                indexKeyList.add(indexCounter, allCountries[i].toString().substring(0, 1));
                indexCounter += 1;
                indexValue = allCountries[i].toString().substring(0, 1);
            }

        }
        mQuickScrollView.setSimpleIndexHandleChar(indexKeyList.toArray(new String[indexKeyList.size()]));
        // The index theme comes from the ContactListItemView styleable, defaulting to 1. The
        // TypedArray is recycled right after use.
        final TypedArray typedArray = mContext.obtainStyledAttributes(null,
                R.styleable.ContactListItemView);

        mQuickScrollView.setIndexScrollViewTheme(typedArray.getInt(R.styleable.ContactListItemView_tw_index_scroll_theme, 1));
        typedArray.recycle();

        mQuickScrollView.setSimpleIndexWidth((int)mContext.getResources().getDimension(R.dimen.tw_indexview_first_handle_width));
        mQuickScrollView.invalidate();
        /**
         * Whenever we select any character, list view moved
         */
        mQuickScrollView.setOnIndexSelectedListener(new TwLangIndexScrollView.OnIndexSelectedListener() {

            @Override
            public void onIndexSelected(int index) {
                // Positions refer to the unfiltered list order built in onCreate; while a filter
                // is active the first shown row starting with the selected letter is used.
                if (mFilteredCountry != null && mFilteredCountry.size() > 0) {
                    String letter = indexKeyList.get(index);
                    for (int i = 0; i < mFilteredCountry.size(); i++) {
                        if (mFilteredCountry.get(i).startsWith(letter)) {
                            mListView.setSelection(i);
                            break;
                        }
                    }
                    return;
                }
                // Without a filter, the index slot maps straight to the first array position for
                // that letter, recorded in onCreate.
                mListView.setSelection(indexPosition.get(index));
            }
        });


        // From Android M on, the activity closes at once if the permission set for its device
        // type, as chosen by CommonFeature.getIsSamsungDevice, is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (CommonFeature.getIsSamsungDevice())
            {
                if (PermissionUtils.checkPermission(this,Constant.SMS_PERMISSIONS_SAMSUNG_DEVICES)==false)
                {
                    ELog.e("It doesn't have permissions..." + getPackageName(), TAG);
                    CountryActivity.this.finish();
                }
            }
            else
            {
                if (PermissionUtils.checkPermission(this,Constant.SMS_PHONE_STATE_PERMISSIONS_NON_SAMSUNG_DEVICES)==false)
                {
                    ELog.e("It doesn't have permissions..." + getPackageName(), TAG);
                    CountryActivity.this.finish();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        CountryAdapter cAdapter = (CountryAdapter) parent.getAdapter();

        // The selection is the row's displayed text, "name (+code)", which is the key form used in
        // countryMap3.
        selectedCountry = ((TextView) view.findViewById(R.id.text1)).getText().toString();

        String selectedISO = String.valueOf(countryMap3.get(selectedCountry));

        ELog.i("selectedCountry =" + selectedCountry + " selectedISO =" + selectedISO, TAG);

        // The overridden finishActivity sets the result and finishes. It does not close a child
        // activity.
        finishActivity(RESULT_OK);

        cAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;

        switch (item.getItemId()) {

        case android.R.id.home:
            finish();
            retval = true;
            break;

        default:
            retval = super.onOptionsItemSelected(item);
            break;

        }

        return retval;

    }

    @Override
    protected void onPause() {

        // Hides the keyboard before the activity leaves the foreground.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editCountry.getWindowToken(),0);

        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change restarts from the full arrays, so deleting characters widens the results
        // again.
        countryMap.clear();
        mFilteredCountry = new ArrayList<String>();
        // A leading "+" is dropped so "+82" searches the code "82"; a lone "+" is kept, and that
        // case matches every country.
        if (newText.startsWith("+") && newText.length() > 1) {
            newText = newText.substring(1);
        }

        for (int i = 0; i < allCountries.length; i++) {

            // Names shorter than the query are skipped before matching. This also applies to
            // calling-code searches, so "82" is only tested against names at least two characters
            // long.
            if (newText.length() <= allCountries[i].length()) {

                // A row matches on its name through HangulJamoUtil.isMatch or when its calling
                // code contains the query, e.g. "8" matches both "82" and "81".
                if (HangulJamoUtil.isMatch(allCountries[i].toString(), newText) || String.valueOf(countryCode[i]).indexOf(newText) != -1 || newText.equals("+")) {
                    countryMap.put(allCountries[i], countryCode[i]);
                    mFilteredCountry.add(allCountries[i].toString());
                }
            }
        }
        countryAdapter.setSearchFilter(newText);
        countryAdapter.notifyDataSetChanged();

        // With no matches, the list area is hidden and the no-result view is shown in its place.
        if (mFilteredCountry != null && mFilteredCountry.size() == 0) {
            ELog.e("YES", TAG);
            listRoot.setVisibility(View.GONE);
            mNoSearchCountries.setVisibility(View.VISIBLE);
        } else {

            listRoot.setVisibility(View.VISIBLE);
            mNoSearchCountries.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view; the list already follows each
        // text change.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
