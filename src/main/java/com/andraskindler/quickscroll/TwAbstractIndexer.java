package com.andraskindler.quickscroll;

import android.database.DataSetObserver;

import java.util.ArrayList;

/**
 * A multi-language alphabet index over a list, which TwLangIndexScrollView follows when one is set
 * with setIndexer (lists that use the simple index, such as the country list, set none).
 */
public abstract class TwAbstractIndexer {
    /** One index entry: its string, whether the list has items under it, and where they start. */
    public static class IndexInfo {
        public String mIndexString;
        public boolean mExists;
        public int mPosition;
    }

    public abstract String[] getAlphabetArray();

    public abstract String[] getLangAlphabetArray();

    public abstract int getCurrentLang();

    public abstract int getCurrentLangStartIndex();

    public abstract int getCurrentLangStartPosition();

    public abstract int getLangbyIndex(int index);

    public abstract int getItemCount();

    public abstract void setMultiLangIndexer(int lang);

    public abstract ArrayList<IndexInfo> getIndexInfo();

    public abstract ArrayList<IndexInfo> getIndexInfo(String index);

    public abstract ArrayList<IndexInfo> getIndexInfo(String index, boolean subIndex);

    public abstract void registerDataSetObserver(DataSetObserver observer);

    public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
