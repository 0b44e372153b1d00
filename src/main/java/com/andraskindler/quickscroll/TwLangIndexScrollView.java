/*
 * Draws a vertical alphabet index strip over a list and turns touches on it into list positions.
 * setIndexer loads the indexer's alphabet into the inner IndexScroll and works out where each
 * language's items start and end; dispatchDraw sizes IndexScroll to the view and draws it over the
 * children. onTouchEvent goes through handleMotionEvent, which asks IndexScroll for the index
 * string under the finger, looks up the matching position in the indexer and hands it to
 * OnIndexSelectedListener. In fluid mode, which every constructor leaves on, the touched letter
 * shows in a round preview in the view overlay; otherwise an IndexRectangleTextView child shows
 * it.
 */
package com.andraskindler.quickscroll;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroupOverlay;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.samsung.android.widget.SemIndexScrollEffect;
import com.samsung.android.sdk.enhancedfeatures.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inner classes read and write this class's fields directly: the shared typeface, mIsFluid,
 * the custom-theme values, mTouchY, mAnimEnd, mIndexScrollPreview, mIndexScrollAdditionalSpace and
 * the colour fields. Because of this, the order in which the constructors and init set them
 * matters.
 */
public class TwLangIndexScrollView extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * Notified by IndexScroll.drawEffect with EFFECT_STATE_OPEN and the preview's clamped Y when
     * the preview opens. IndexScroll.drawScroll sends EFFECT_STATE_CLOSE with 0 on every fluid
     * draw in which no index row is selected.
     */
    public static interface OnIndexScrollEffectListener {
        int EFFECT_STATE_CLOSE = 0;
        int EFFECT_STATE_OPEN = 1;

        void onEffectStateChanged(int effectState, float effectY);
    }

    /**
     * Receives the list position chosen by a touch: the indexer position from getListViewPosition,
     * or in simple mode the raw selected row. A result of -1 is never passed on, and exceptions
     * thrown by the listener are caught in notifyIndexChange.
     */
    public static interface OnIndexSelectedListener {
        void onIndexSelected(int selectedIndex);
    }

    /**
     * Popup child used only when mIsFluid is false: dispatchDraw hands it the current index string
     * and shows it, and ACTION_UP or ACTION_CANCEL hides it again. It centres a background
     * drawable in its own bounds and draws the text on it. When the text has several characters,
     * every character but the last is dimmed, so the last level of a sub-index path stands out.
     */
    class IndexRectangleTextView extends View {
        public static final int DARK_THEME = 0;
        public static final int LIGHT_THEME = 1;
        private static final String TAG = "IndexRectangleTextView";
        private Drawable mBgIndexRectDrawable;
        private final boolean debug = false;
        private int mIndexRectHeight;
        private Rect mIndexRectPos;
        private String mIndexRectText;
        private int mIndexRectTextColor;
        private int mIndexRectTextColorDimmed;
        private int mIndexRectTextSize;
        private int mIndexRectTextSize3LettersMore;
        private int mIndexRectWidth;
        private int mIndexRectXOffset;
        /**
         * When true the whole text is drawn in the full colour; the outer view sets it to the
         * simple-mode flag.
         */
        private boolean m_bColorAll;
        private Paint mPaint;
        private Resources mRes;
        private int mRectViewTheme = DARK_THEME;
        private float mStartTextPositionX;
        private float mStartTextPositionY;
        /**
         * Width of the text block as computed in onDraw; the two draw helpers centre the block on
         * it.
         */
        private float mTextWidth;
        private boolean mIsFavoriteText = false;

        public IndexRectangleTextView(Context context) {
            super(context);
            init(context);
        }

        public IndexRectangleTextView(Context context, int theme) {
            super(context);
            mRectViewTheme = theme;
            init(context);
        }

        public IndexRectangleTextView(Context context, AttributeSet set) {
            super(context, set);
            init(context);
        }

        /**
         * Lays the text out from the left. With LEFT alignment the x given to drawText is the
         * glyphs' left edge, so the block starts half of mTextWidth left of the centre. The dimmed
         * prefix is drawn first, then the last character in the full colour, placed
         * textWidthAdditional (the prefix width from onDraw) further right, plus 10 px when onDraw
         * flagged overlapping bounds.
         */
        private void drawIndexRectTextLTR(Canvas canvas, float textWidthAdditional, boolean bLSBWorkAroundNeeded) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            if (mIsFavoriteText) {
                // The "favorite" label is measured afresh and drawn whole in the full colour, with
                // no dimmed prefix.
                mStartTextPositionX = mIndexRectPos.centerX() - mPaint.measureText(mIndexRectText) / 2;
                mPaint.setColor(mIndexRectTextColor);
                canvas.drawText(mIndexRectText, 0, mIndexRectText.length(), mStartTextPositionX, mStartTextPositionY, mPaint);
            } else {

                mStartTextPositionX = mIndexRectPos.centerX() - mTextWidth / 2;
                mPaint.setColor(mIndexRectTextColorDimmed);

                // The end index is exclusive, so length() - 1 draws every character but the last;
                // for "AB" this draws "A" and the call below draws "B".
                canvas.drawText(mIndexRectText, 0, mIndexRectText.length() - 1, mStartTextPositionX, mStartTextPositionY, mPaint);
                mPaint.setColor(mIndexRectTextColor);
                mStartTextPositionX += textWidthAdditional;

                if (bLSBWorkAroundNeeded) {
                    mStartTextPositionX += 10;
                }
                canvas.drawText(mIndexRectText, mIndexRectText.length() - 1, mIndexRectText.length(), mStartTextPositionX, mStartTextPositionY,
                        mPaint);
            }
        }

        /**
         * Mirror of drawIndexRectTextLTR for right-to-left text. With RIGHT alignment x is the
         * glyphs' right edge, so the block starts half of mTextWidth right of the centre. The last
         * character is moved left by the prefix width, and by 10 px more when onDraw flagged
         * overlap.
         */
        private void drawIndexRectTextRTL(Canvas canvas, float textWidthAdditional, boolean bLSBWorkAroundNeeded) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            if (mIsFavoriteText) {
                mStartTextPositionX = mIndexRectPos.centerX() + mPaint.measureText(mIndexRectText) / 2;
                mPaint.setColor(mIndexRectTextColor);
                canvas.drawText(mIndexRectText, 0, mIndexRectText.length(), mStartTextPositionX, mStartTextPositionY, mPaint);
            } else {

                mStartTextPositionX = mIndexRectPos.centerX() + mTextWidth / 2;
                mPaint.setColor(mIndexRectTextColorDimmed);

                canvas.drawText(mIndexRectText, 0, mIndexRectText.length() - 1, mStartTextPositionX, mStartTextPositionY, mPaint);
                mPaint.setColor(mIndexRectTextColor);
                mStartTextPositionX -= textWidthAdditional;

                if (bLSBWorkAroundNeeded) {
                    mStartTextPositionX -= 10;
                }
                canvas.drawText(mIndexRectText, mIndexRectText.length() - 1, mIndexRectText.length(), mStartTextPositionX, mStartTextPositionY,
                        mPaint);
            }
        }

        /**
         * Bounds come from mIndexRectPos, which onDraw recentres just before this call.
         */
        private void drawIndexRectangle(Canvas canvas) {
            mBgIndexRectDrawable.setBounds(mIndexRectPos.left, mIndexRectPos.top, mIndexRectPos.right, mIndexRectPos.bottom);
            mBgIndexRectDrawable.draw(canvas);
        }

        /**
         * setTheme runs before mColorPrimary is loaded here, so the text colours it picks are set
         * again below once mColorPrimary holds the resource colour; the background drawable it
         * picked stays.
         */
        private void init(Context context) {
            mRes = context.getResources();
            setTheme(mRectViewTheme);

            TypedValue primaryTypedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primaryTypedValue, true);
            mColorPrimary = context.getResources().getColor(R.color.primary_color);

            if (mRectViewTheme == DARK_THEME) {
                mIndexRectTextColor = mRes.getColor(R.color.tw_index_scroll_popup_text_color);
                mIndexRectTextColorDimmed = mRes.getColor(R.color.tw_index_scroll_popup_text_color_dimmed);
            } else {
                mIndexRectTextColor = mColorPrimary;
                mIndexRectTextColorDimmed = mRes.getColor(R.color.tw_index_scroll_popup_text_color_dimmed_light);
            }

            mIndexRectTextSize = (int) mRes.getDimension(R.dimen.tw_indexview_index_textsize);
            // Reduced size used for the favorite label: 80 % of the normal size, truncated, so 40
            // px becomes 32 px.
            mIndexRectTextSize3LettersMore = (int) (mIndexRectTextSize * 0.8);
            setIndexRectHeight();
            mIndexRectPos = new Rect();
            m_bColorAll = false;

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(mIndexRectTextSize);

            // The typeface is a static field shared with IndexScroll and IndexScrollPreview,
            // created by whichever of them initialises first and reused afterwards.
            if (null == mSECRobotoLightRegularFont) {
                mSECRobotoLightRegularFont = Typeface.create("sec-roboto-light", Typeface.NORMAL);
            }

            mPaint.setTypeface(mSECRobotoLightRegularFont);
        }

        /**
         * Centres the popup rectangle in a w by h area. Example: w 200, h 300 and a rectangle of
         * 80 by 60 give left 60, right 140, top 120, bottom 180.
         */
        private void initIndexRectPos(int w, int h) {
            int left = w / 2 - mIndexRectWidth / 2;
            int right = left + mIndexRectWidth;
            int top = h / 2 - mIndexRectHeight / 2;
            int bottom = top + mIndexRectHeight;
            mIndexRectPos.set(left, top, right, bottom);
        }

        private void setIndexRectHeight() {
            mIndexRectHeight = (int) mRes.getDimension(R.dimen.tw_indexview_rectangle_height);
        }

        /**
         * Chooses the popup width from the number of characters and the measured text width plus a
         * padding resource. One character uses the one-letter width, unless text plus half the
         * padding exceeds it; then the width is text plus the full padding. Two characters always
         * use the two-letter width. Three or more use the two-letter width as a floor: text 90,
         * padding 20 and width 100 give 110. Null text leaves the width unchanged.
         */
        private void setIndexRectWidth() {
            if (mIndexRectText != null) {
                int textAlphabetCount = mIndexRectText.length();
                int textWidth = (int) mPaint.measureText(mIndexRectText);
                int textWidthBuffer = (int) mRes.getDimension(R.dimen.tw_indexview_rectangle_characters_width_padding);
                switch (textAlphabetCount) {
                    case 1:
                        int resultWidth = (int) mRes.getDimension(R.dimen.tw_indexview_rectangle_width_one_letter);

                        if (textWidth + textWidthBuffer / 2 > resultWidth) {
                            mIndexRectWidth = textWidth + textWidthBuffer;
                        } else {
                            mIndexRectWidth = resultWidth;
                        }

                        break;
                    case 2:
                        mIndexRectWidth = (int) mRes.getDimension(R.dimen.tw_indexview_rectangle_width_two_letter);
                        break;
                    default:
                        int defaultWidth = (int) mRes.getDimension(R.dimen.tw_indexview_rectangle_width_two_letter);

                        if (textWidth + textWidthBuffer >= defaultWidth) {
                            mIndexRectWidth = textWidth + textWidthBuffer;
                        } else {
                            mIndexRectWidth = defaultWidth;
                        }
                        break;
                }
            }
        }

        public boolean isColorAll() {
            return m_bColorAll;
        }

        /**
         * Draws nothing until text is set, or while the view is narrower than the width computed
         * by setIndexRectWidth. It measures the text split into prefix and last character and
         * centres the baseline vertically. It then draws either the two-tone layout (several
         * characters, colour-all off) or one centred run that shrinks to fit the rectangle.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();

            if (width < mIndexRectWidth) {
                return;
            }
            if (mIndexRectText == null) {
                return;
            }

            initIndexRectPos(width, height);
            drawIndexRectangle(canvas);

            boolean bLSBWorkAroundNeeded = false;

            Rect bounds = new Rect();
            // For one-character text the prefix range is empty, so its bounds width is 0 and the
            // last character is the whole text.
            mPaint.getTextBounds(mIndexRectText, 0, mIndexRectText.length() - 1, bounds);
            float prefixBoundsWidth = bounds.width();
            float prefixWidth = prefixBoundsWidth;
            mPaint.getTextBounds(mIndexRectText, mIndexRectText.length() - 1, mIndexRectText.length(), bounds);
            float lastCharWidth = bounds.width();
            mTextWidth = prefixWidth + lastCharWidth;
            mPaint.getTextBounds(mIndexRectText, 0, mIndexRectText.length(), bounds);
            float entireTextWidth = bounds.width();

            // When the tight bounds of the whole text are narrower than the prefix and
            // last-character bounds added together, the glyphs overlap. The block then grows by 10
            // px and the draw helpers push the last character 10 px apart. Otherwise advance
            // widths from measureText replace the bound widths, so spacing between glyphs is
            // counted.
            if (entireTextWidth < mTextWidth) {
                bLSBWorkAroundNeeded = true;
                mTextWidth += 10;

            } else {
                prefixWidth = mPaint.measureText(mIndexRectText, 0, mIndexRectText.length() - 1);
                lastCharWidth = mPaint.measureText(mIndexRectText, mIndexRectText.length() - 1, mIndexRectText.length());
                mTextWidth = prefixWidth + lastCharWidth;
            }

            int centerX = mIndexRectPos.centerX();
            int centerY = mIndexRectPos.centerY();

            Paint.FontMetrics metric = new Paint.FontMetrics();
            mPaint.getFontMetrics(metric);
            // Ascent is negative and descent positive, so subtracting half their sum puts the
            // middle of the glyph box on centerY. Example: ascent -30 and descent 8 put the
            // baseline 11 px below centerY.
            mStartTextPositionY = centerY + -(metric.ascent + metric.descent) / 2;

            // setColorAll receives the simple-mode flag from the outer view, so simple indexes
            // always take the single-colour branch, even for multi-character entries.
            if (mIndexRectText.length() > 1 && !m_bColorAll) {
                if (isTextRTL(mIndexRectText)) {
                    drawIndexRectTextRTL(canvas, prefixWidth, bLSBWorkAroundNeeded);
                } else {
                    drawIndexRectTextLTR(canvas, prefixWidth, bLSBWorkAroundNeeded);
                }
            } else {
                mPaint.setColor(mIndexRectTextColor);
                mPaint.setTextAlign(Paint.Align.CENTER);

                // If the text is wider than the rectangle, the size drops 1 px at a time until the
                // text fits with 10 px to spare, and the text is drawn. The size is then set back
                // to the resource value, so the next draw starts from it.
                if (mIndexRectPos.right - mIndexRectPos.left < mPaint.measureText(mIndexRectText)) {
                    float mTextSize = getResources().getDimension(R.dimen.tw_indexview_index_textsize);

                    do {
                        mPaint.setTextSize(--mTextSize);
                    } while (mPaint.measureText(mIndexRectText) > mIndexRectPos.right - mIndexRectPos.left - 10);

                    canvas.drawText(mIndexRectText, 0, mIndexRectText.length(), centerX, mStartTextPositionY, mPaint);
                    mPaint.setTextSize(getResources().getDimension(R.dimen.tw_indexview_index_textsize));
                } else {
                    canvas.drawText(mIndexRectText, 0, mIndexRectText.length(), centerX, mStartTextPositionY, mPaint);
                }

            }
        }

        public void setColorAll(boolean bColorAll) {
            m_bColorAll = bColorAll;
        }

        /**
         * Text must not be empty, since its first character is read unguarded; dispatchDraw only
         * calls this with a non-empty string. A leading favourite marker replaces the whole text
         * with the word "favorite" at the reduced size; anything else uses the normal size. The
         * width is recomputed last because it measures with the size just set.
         */
        public void setIndexRectText(String text) {
            mIndexRectText = text;

            if (text.charAt(0) == FAVORITE_CHAR) {
                mIsFavoriteText = true;
                mIndexRectText = "favorite";
                mPaint.setTextSize(mIndexRectTextSize3LettersMore);
            } else {
                mIsFavoriteText = false;
                mPaint.setTextSize(mIndexRectTextSize);
            }

            setIndexRectWidth();
        }

        /**
         * Reloads the background drawable and text colours for the theme. When custom theming is
         * on and a custom rectangle background was supplied, it replaces the theme's drawable.
         */
        public void setTheme(int theme) {
            if (mRectViewTheme != theme) {
                mRectViewTheme = theme;
            }

            if (mRectViewTheme == DARK_THEME) {
                mBgIndexRectDrawable = mRes.getDrawable(R.drawable.tw_scroll_popup_bg_holo_dark);
                mIndexRectTextColor = mRes.getColor(R.color.tw_index_scroll_popup_text_color);
                mIndexRectTextColorDimmed = mRes.getColor(R.color.tw_index_scroll_popup_text_color_dimmed);
            } else {
                mBgIndexRectDrawable = mRes.getDrawable(R.drawable.tw_scroll_popup_bg_mtrl);
                mIndexRectTextColor = mColorPrimary;
                mIndexRectTextColorDimmed = mRes.getColor(R.color.tw_index_scroll_popup_text_color_dimmed_light);
            }

            // apply custom theme
            if (mEnableCustomTheme) {
                mBgIndexRectDrawable = mCstmBgIndexRectDrawable != null ? mCstmBgIndexRectDrawable : mBgIndexRectDrawable;
            }
        }
    }

    /**
     * Model and renderer of the index strip; it is not a View and draws onto the host's canvas. It
     * holds the alphabet, the per-language layout in mFirstLang and mSecondLang, and the selected
     * row. It can also hold a nested IndexScroll one level deeper, drawn beside it for
     * sub-indexes. Layout depends on setDimensionns, which the host calls from dispatchDraw with
     * the real view size.
     */
    class IndexScroll {
        public static final int DARK_THEME = 0;
        public static final int FIRST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE = -1;
        public static final int LAST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE = -1;
        public static final int LEFT_HANDLE = 0;
        public static final int LIGHT_THEME = 1;
        public static final int NO_SELECTED_DOT_INDEX = -1;
        public static final int NO_SELECTED_INDEX = -1;
        public static final int RIGHT_HANDLE = 1;
        private static final String TAG = "IndexScroll";
        private final boolean debug = false;
        private String[] mAlphabetArray = null;
        /**
         * Index of the first alphabet entry of the current language, or -1.
         * manageIndexScrollHeight turns -1 into 0 and uses the value as the number of leading
         * entries kept before dots.
         */
        private int mAlphabetArrayFirstLetterIndex = FIRST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE;
        /**
         * Number of alphabet entries after the current language's last one, or -1. The first
         * language block is the alphabet size minus this count, and the second block is the rest.
         */
        private int mAlphabetArrayLastLetterIndex = LAST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE;
        /**
         * Entries actually shown: mAlphabetArray itself, or mAlphabetArrayWithDots once
         * initAlphabetArrayWithDotsIfRequired has folded letters into dots.
         */
        private String[] mAlphabetArrayToDraw;
        private String[] mAlphabetArrayWithDots;
        private int mAlphabetSize;
        private int mAlphabetToDrawSize;
        private int mAlphabetWithDotsSize;
        private Rect mBgRect;
        private int mBgRectWidth;
        private boolean mBgRectParamsSet;
        private int mBgTintColor;
        private String mBigText;
        private int mContentPadding;
        private Context mContext;
        private int mDepth;
        /**
         * Maps each row of mAlphabetArrayWithDots that holds "." to the original letters it stands
         * for; getDotIndexByY picks one of them by Y.
         */
        private HashMap<Integer, String[]> mDotRepresentations = null;
        private int mDotHeight;
        private int mEffectTextColor;
        private int mHandleTextColorPressed;
        private int mHandleTextColorPressed2ndAct;
        private int mHeight;
        private float mIndexBgLineWidth;
        private float mIndexScrollPreviewRadius;
        private float mItemHeight;
        private int mItemWidth;
        private int mItemWidthGap;
        private float mMinSeparatorHeight;
        private int mMaxDepth;
        private Paint mPaint;
        private int mPosition;
        private float mPreviewLimitY;
        /**
         * For each shown row, the position in mAlphabetArray of its first letter; getSelectedIndex
         * uses it to translate a row back to the original alphabet.
         */
        private int[] mSelectedIndexPositionInOrigAlphabet;
        private int mSeparatorColor;
        private float mSeparatorHeight;
        private int mSeparatorThickness;
        private int mSeparatorWidth;
        private String mSmallText;
        private IndexScroll mSubIndexScroll;
        private Rect mTextBounds;
        private int mTextColorDimmed;
        private int mTextSize;
        private int mThumbColor;
        private boolean m_bAlphabetArrayWithDotsUsed;
        private boolean m_bIsAlphabetInit;
        private boolean m_bSubIndexScrollExists;
        private boolean mbSetDimensionns;
        private int mSelectedIndex = NO_SELECTED_INDEX;
        /**
         * The dot row and the position inside it picked by the last getDotIndexByY call. They are
         * kept so the choice stays fixed while a sub-index is open, and are reset when sub-indexes
         * are removed.
         */
        private int mOrigSelectedDotIndex = NO_SELECTED_DOT_INDEX;
        private int mOrigSelectedIndex = NO_SELECTED_INDEX;
        private int mScrollBottomMargin;
        private int mScrollTopMargin;
        private int mScrollThumbBgRectHeight;
        private int mScrollThumbBgRectPadding;
        private int mScrollTop;
        private int mScreenHeight;
        private int mWidth;
        private int mWidthShift;
        private int mIndexScrollViewTheme = LIGHT_THEME;
        private Drawable mBgDrawableDefault = null;
        private Drawable mBgDrawablePressed = null;
        private Drawable mScrollThumbBgDrawable = null;
        private Typeface mSECRobotoMediumFont;
        /**
         * Tolerance used when testing whether rows times separator height still fit the height
         * despite float rounding.
         */
        private float FLOAT_DIV_MULT_ERROR = 0.001f;
        private int mSeparatorLeftPos = 1;
        private Rect mScrollThumbBgRect;
        private Drawable mHandleBgScrollDrawable;
        private Drawable mHandleBgScrollDrawable2ndAct = null;
        private Drawable mBgDrawablePressed2ndAct = null;

        // mMulti-language index start.
        LangAttributeValues mFirstLang;
        /**
         * Layout of the two language blocks. They are created only in fluid init, and getIndex
         * returns 0 while they are null.
         */
        LangAttributeValues mSecondLang;

        // Multi-language index end.

        public IndexScroll(Context context, int height, int width) {
            m_bIsAlphabetInit = false;
            mHeight = height;
            mWidth = width;
            m_bSubIndexScrollExists = false;
            mMaxDepth = DEFAULT_MAX_DEPTH;
            mDepth = 1;
            mWidthShift = 0;
            mScrollTop = 0;
            mTextBounds = new Rect();
            mBgRectParamsSet = false;
            mContext = context;

            init();
        }

        /**
         * Constructor the host uses. The height and width are the view's size at construction,
         * which may be 0, so real layout waits for setDimensionns.
         */
        public IndexScroll(Context context, int height, int width, int position, int theme) {
            m_bIsAlphabetInit = false;
            mHeight = height;
            mWidth = width;
            mPosition = position;
            mIndexScrollViewTheme = theme;
            m_bSubIndexScrollExists = false;
            mMaxDepth = DEFAULT_MAX_DEPTH;
            mDepth = 1;
            mWidthShift = 0;
            mScrollTop = 0;
            mTextBounds = new Rect();
            mBgRectParamsSet = false;
            mContext = context;

            init();
        }

        /**
         * Constructor for a sub-index level; it loads the sub-letters and lays them out at once
         * because it is created in the middle of a drag. top and height place it beside the
         * parent's selected row. widthShift moves it one column away from the handle edge, and
         * depth is the parent's depth plus one.
         */
        public IndexScroll(Context context, int theme, int position, String[] alphabetArray, int top, int screenHeight, int height, int width,
                int widthShift, int maxDepth, int depth) {
            m_bIsAlphabetInit = false;
            mScreenHeight = screenHeight;
            mHeight = height;
            mWidth = width;
            mWidthShift = widthShift;
            mIndexScrollViewTheme = theme;
            mPosition = position;
            mBgRectParamsSet = false;
            mMaxDepth = maxDepth;
            mDepth = depth;
            mScrollTop = top;
            m_bSubIndexScrollExists = false;
            mTextBounds = new Rect();
            mContext = context;

            init();
            setAlphabetArray(alphabetArray, FIRST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE, LAST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE);
            manageIndexScrollHeight();
        }

        /**
         * Splits mHeight between the language blocks and sets each block's letter-row height to
         * (block height - dot rows * mDotHeight) / letter rows. One language gets all of mHeight.
         * With two, a first block needing over 60 % is capped at 60/40, one needing 50 % or less
         * gets 50/50, and one in between keeps its heights. Example: mHeight 1000 and a first
         * block of 26 rows at 30 px need 780 px; it gets 600 px (rows about 23.1 px) and the
         * second gets 400 px.
         */
        private void adjustSeparatorHeight() {

            if (mNumberOfLanguages == 1) {
                mFirstLang.separatorHeight = (mHeight - mDotHeight * mFirstLang.dotCount) / (float) mFirstLang.indexCount;
                mFirstLang.height = mHeight;
            } else {
                if (mFirstLang.height > mHeight * 0.6f) {
                    mFirstLang.separatorHeight = (float) (mHeight * 0.6 - mDotHeight * mFirstLang.dotCount) / mFirstLang.indexCount;
                    mSecondLang.separatorHeight = (float) (mHeight * 0.4 - mDotHeight * mSecondLang.dotCount) / mSecondLang.indexCount;
                    mFirstLang.height = mHeight * 0.6f;
                    mSecondLang.height = mHeight * 0.4f;
                } else if (mFirstLang.height <= mHeight * 0.5f) {
                    mFirstLang.separatorHeight = (float) (mHeight * 0.5 - mDotHeight * mFirstLang.dotCount) / mFirstLang.indexCount;
                    mSecondLang.separatorHeight = (float) (mHeight * 0.5 - mDotHeight * mSecondLang.dotCount) / mSecondLang.indexCount;
                    mFirstLang.height = mSecondLang.height = mHeight * 0.5f;
                } else {
                    mFirstLang.separatorHeight = (mFirstLang.height - mDotHeight * mFirstLang.dotCount) / mFirstLang.indexCount;
                    mSecondLang.separatorHeight = (mSecondLang.height - mDotHeight * mSecondLang.dotCount) / mSecondLang.indexCount;
                }

                // If either block has no entries, the other takes the whole height and the empty
                // one gets zero height and zero row height.
                if (mSecondLang.totalCount == 0) {
                    mFirstLang.separatorHeight = (float) (mHeight - mDotHeight * mFirstLang.dotCount) / mFirstLang.indexCount;
                    mFirstLang.height = mHeight;
                    mSecondLang.separatorHeight = 0.0f;
                    mSecondLang.height = 0.0f;
                } else if (mFirstLang.totalCount == 0) {
                    mSecondLang.separatorHeight = (float) (mHeight - mDotHeight * mSecondLang.dotCount) / mSecondLang.indexCount;
                    mSecondLang.height = mHeight;
                    mFirstLang.separatorHeight = 0.0f;
                    mFirstLang.height = 0.0f;
                }
            }

        }

        /**
         * When the separator is exactly at its minimum, widens it so a whole number of rows fills
         * mHeight. Example: mHeight 1000 and separator 30 give 33 rows, so the separator becomes
         * about 30.3 px.
         */
        private void adjustSeparatorHeightIfRequired() {
            if (mHeight != 0 && Float.compare(mSeparatorHeight, mMinSeparatorHeight) == 0) {

                int itemCountPerHeight = (int) (mHeight / mSeparatorHeight);
                mSeparatorHeight = (float) mHeight / (float) itemCountPerHeight;
            }
        }

        /**
         * Computes mBgRect from the handle side: the right handle hugs mWidth - mWidthShift, and
         * the left one starts at mWidthShift. In fluid mode the strip runs from the top margin
         * over mHeight, padded by mContentPadding, and the thumb rectangle is placed here too.
         * Otherwise the strip spans mHeight from mScrollTop.
         */
        private void allocateBgRectangle() {
            int left;
            int right;

            if (mPosition == RIGHT_HANDLE) {
                right = mWidth - mWidthShift;
                left = right - mBgRectWidth;
            } else {
                left = mWidthShift;
                right = left + mBgRectWidth;
            }

            if (mIsFluid) {

                mBgRect = new Rect(//
                        left, //
                        mScrollTop + mScrollTopMargin - mContentPadding, //
                        right, //
                        mScrollTop + mScrollTopMargin + mHeight + mContentPadding);

                // The thumb is three minimum rows tall, centred on mTouchY, then clamped inside
                // the strip's padded area. Example: strip top 100, padding 8, thumb 90 px and
                // touch at 120 give top 75, which is above 108, so the thumb moves to 108..198. If
                // it cannot fit, or spills past both ends, it fills the padded strip. With no
                // touch mTouchY is -9999 and the thumb lands at the top, but drawBgRectangle does
                // not draw it then.
                mScrollThumbBgRectHeight = (int) (mMinSeparatorHeight * 3);

                int trc_left = left + mScrollThumbBgRectPadding;
                int trc_right = right - mScrollThumbBgRectPadding;
                int trc_top = (int) (mTouchY - mScrollThumbBgRectHeight / 2);
                int trc_bottom = (int) (mTouchY + mScrollThumbBgRectHeight / 2);

                if (trc_top < mBgRect.top + mScrollThumbBgRectPadding && trc_bottom > mBgRect.bottom - mScrollThumbBgRectPadding
                        || mScrollThumbBgRectHeight >= mBgRect.bottom - mBgRect.top - mScrollThumbBgRectPadding * 2) {
                    trc_top = mBgRect.top + mScrollThumbBgRectPadding;
                    trc_bottom = mBgRect.bottom - mScrollThumbBgRectPadding;
                } else if (trc_top < mBgRect.top + mScrollThumbBgRectPadding) {
                    trc_top = mBgRect.top + mScrollThumbBgRectPadding;
                    trc_bottom = trc_top + mScrollThumbBgRectHeight;
                } else if (trc_bottom > mBgRect.bottom - mScrollThumbBgRectPadding) {
                    trc_bottom = mBgRect.bottom - mScrollThumbBgRectPadding;
                    trc_top = trc_bottom - mScrollThumbBgRectHeight;
                }

                mScrollThumbBgRect = new Rect(trc_left, trc_top, trc_right, trc_bottom);
            } else {
                mBgRect = new Rect(left, mScrollTop, right, mScrollTop + mHeight);
            }

            // Left edge for separator lines; on the right handle it moves in by the background
            // line width so the lines start inside the border.
            mSeparatorLeftPos = mBgRect.left;
            if (mPosition == RIGHT_HANDLE) {
                mSeparatorLeftPos += mIndexBgLineWidth;
            }

        }

        /**
         * Copies the block's slice of mAlphabetArray, starting at startIndex, into
         * lang.alphabetArray. While letter rows are below the minimum height, it trades letters
         * for "." rows and recomputes heights, keeping leadingCount first and trailingCount last
         * entries where possible. A first phase adds one dot per pass, spread evenly with letters
         * in place. Once dots hit their cap or a removal pass has run, a second phase drops
         * entries and rebuilds letters alternating with dots. The loop ends when rows reach the
         * minimum or counts turn invalid.
         */
        private void calcDotPosition(LangAttributeValues lang, int leadingCount, int startIndex, int trailingCount) {
            int availableCount = lang.indexCount - leadingCount;

            for (int i = startIndex; i < lang.totalCount + startIndex; ++i) {
                lang.alphabetArray[i - startIndex] = mAlphabetArray[i];
            }

            boolean isDotsSpread = false;
            int removedCount = 0;

            // Replace letters with dots until the separators reach the minimum height.
            while (lang.separatorHeight < mMinSeparatorHeight && mAlphabetArrayToDraw.length > 0) {
                // spreadCount is the number of letter rows that dots may go between: rows after
                // the leading entries minus the trailing ones. The dot cap is half of it minus
                // one, so 20 rows allow 9 dots.
                int spreadCount = availableCount - trailingCount;
                int maxDotCount = spreadCount / 2 + spreadCount % 1 - 1;

                if (lang.dotCount < maxDotCount && !isDotsSpread) {
                    String[] letters = new String[lang.totalCount];
                    lang.dotCount++;
                    lang.indexCount--;
                    removedCount++;

                    // Dots sit every dotStep rows: with spread 20 and 3 dots the step is 20 / 4 +
                    // 1 = 6, giving dots at rows 6, 12 and 18. At the cap the step becomes 2, so
                    // dots alternate with letters.
                    int dotStep = spreadCount / (lang.dotCount + 1) + 1;
                    if (lang.dotCount == maxDotCount) {
                        dotStep = 2;
                    }

                    int dotsLeft = lang.dotCount;
                    int stepShift = 0;
                    // End of the spread in letters, counting the shift past the leading entries.
                    int spreadEnd = leadingCount > 1 ? spreadCount + leadingCount - 1 : spreadCount;
                    // Each pass refills letters from the source and places the dots at multiples
                    // of dotStep, moved past the leading entries. A dot landing at or past the
                    // spread end is pulled back half a step. If it still does not fit, stepShift
                    // shortens the spacing by one and the outer loop retries with dotsLeft reset,
                    // until every dot is placed.
                    while (dotsLeft != 0) {
                        if (dotsLeft != lang.dotCount) {
                            dotsLeft = lang.dotCount;
                        }

                        for (int i = startIndex; i < lang.totalCount + startIndex; ++i) {
                            letters[i - startIndex] = mAlphabetArray[i];
                        }

                        for (int i = 1; i < lang.dotCount + 1; ++i) {
                            int dotPos = dotStep * i - stepShift * i;
                            if (leadingCount > 1) {
                                dotPos += leadingCount - 1;
                            }

                            if (dotPos > 0 && dotPos < spreadEnd) {
                                letters[dotPos] = ".";
                                dotsLeft--;
                            } else if (dotPos >= spreadEnd && dotsLeft > 0) {
                                if (dotPos - dotStep / 2 < spreadEnd) {
                                    letters[dotPos - dotStep / 2] = ".";
                                    dotsLeft--;
                                } else {
                                    stepShift = 1;
                                }
                            }
                        }
                    }
                    lang.alphabetArray = letters;
                } else {
                    // Second phase. The switch looks at how many entries lie between the leading
                    // and trailing ones. It then drops a trailing or leading entry, turns a letter
                    // into a dot, drops a dot, or drops a letter. removedCount counts letters
                    // taken out, so the rebuild below skips that many source letters across the
                    // dots.
                    boolean putDot = false;
                    switch (lang.totalCount - leadingCount - trailingCount) {
                        case 0:
                            if (trailingCount > 0) {
                                trailingCount--;
                                break;
                            }
                            if (leadingCount > 0) {
                                leadingCount--;
                            }
                            break;
                        case 1:
                            if (leadingCount != 0 && lang.dotCount == 0) {
                                lang.indexCount--;
                                lang.dotCount++;
                                putDot = true;
                            } else if (leadingCount != 0 && lang.dotCount == 1) {
                                lang.dotCount--;
                                lang.totalCount--;
                            } else {
                                lang.indexCount--;
                                lang.totalCount--;
                            }
                            removedCount++;
                            break;
                        case 2:
                            lang.dotCount--;
                            lang.totalCount--;
                            break;
                        case 3:
                            lang.indexCount--;
                            lang.totalCount--;
                            removedCount++;
                            break;
                        default:
                            if (lang.indexCount - lang.dotCount - leadingCount - trailingCount == 1) {
                                lang.dotCount--;
                                lang.totalCount--;
                                break;
                            }
                            lang.indexCount--;
                            lang.totalCount--;
                            removedCount++;
                            break;
                    }

                    // A count at or below zero means nothing more can be removed, so heights are
                    // recomputed for the current counts and the method stops.
                    if (lang.totalCount <= 0 || lang.dotCount < 0 || lang.indexCount < 0) {
                        adjustSeparatorHeight();
                        return;
                    }

                    // Rebuild: leading entries are copied from the start of mAlphabetArray, then
                    // letters and dots alternate. Each dot skips skipPerDot source letters, and
                    // the remainder is spread one each over the first dots. Example: 7 removed
                    // letters over 3 dots skip 3, 2 and 2. A trailing entry always takes the
                    // alphabet's last element.
                    String[] letters = new String[lang.totalCount];
                    int skipPerDot = 0;
                    int extraSkips = 0;
                    if (lang.dotCount > 0) {
                        skipPerDot = removedCount / lang.dotCount;
                        extraSkips = removedCount % lang.dotCount;
                    }

                    for (int i = 0; i < leadingCount; ++i) {
                        letters[i] = mAlphabetArray[i];
                    }

                    int placedDots = 0;
                    int srcIndex = leadingCount;
                    for (int i = leadingCount; i < lang.totalCount - trailingCount; ++i) {
                        // Stops taking source letters before the trailing ones, so those are not
                        // duplicated in the middle.
                        if (srcIndex < mAlphabetArray.length - trailingCount) {
                            if (!putDot) {
                                letters[i] = mAlphabetArray[srcIndex + startIndex];
                                srcIndex++;
                                if (placedDots < lang.dotCount) {
                                    putDot = true;
                                }
                            } else {
                                letters[i] = ".";
                                placedDots++;
                                srcIndex += skipPerDot;
                                if (extraSkips > 0) {
                                    extraSkips--;
                                    srcIndex++;
                                }
                                putDot = false;
                            }
                        }
                    }

                    if (trailingCount > 0) {
                        letters[lang.totalCount - trailingCount] = mAlphabetArray[mAlphabetArray.length - 1];
                    }
                    lang.alphabetArray = letters;
                    // Once a removal pass has run, later passes stay in the removal phase even
                    // while dots are below their cap.
                    isDotsSpread = true;
                }
                // Heights are recomputed after every pass, and the loop condition reads them;
                // without this the loop would not end.
                adjustSeparatorHeight();
            }
        }

        /**
         * Returns how many rows the dot pattern of initAlphabetArrayWithDotsIfRequired is moved
         * by. index is the last row before the final lang_count rows, and the shift is half its
         * distance to descreaseme. The positive side is capped by the rows left after firstPos and
         * the negative side by the first letter index; a distance of one or less gives 0. Example:
         * 20 rows, lang_count 11, descreaseme 2 and firstPos 1 give index 8 and shift min(3, 7) =
         * 3.
         */
        private int calculateShift(int firstPos, int descreaseme, int lang_count) {
            int index = mAlphabetWithDotsSize - lang_count - 1;
            int s = index - descreaseme;
            int trueShift = 0;
            if (Math.abs(s) > 1) {
                if (index > descreaseme) {

                    trueShift = Math.min((index - descreaseme) / 2, mAlphabetWithDotsSize - firstPos - lang_count - 1);
                } else {

                    trueShift = Math.max((index - descreaseme) / 2, mAlphabetArrayFirstLetterIndex - descreaseme + 1);
                }
            }
            return trueShift;
        }

        /**
         * Draws the first block's entries, then the second's, stacking rows down from the top
         * margin. Dot rows, which calcDotPosition fills with the "." literal, advance by
         * mDotHeight, and letters by their block's row height. Each entry is centred on the strip
         * horizontally and, using half of the bound's top offset, vertically in its row. Nothing
         * is drawn while mAlphabetArrayToDraw is null or the first block is empty.
         */
        private void drawAlphabetCharacters(Canvas canvas) {
            mPaint.setColor(mTextColorDimmed);
            mPaint.setTextSize(mTextSize);

            if (mAlphabetArrayToDraw == null) {
                return;
            }
            if (mFirstLang.totalCount == 0) {
                return;
            }
            String letter;
            float letterLeft;
            float letterTop;
            float sepHeight;
            float sepTop = mScrollTop + mScrollTopMargin;
            for (int i = 0; i < mFirstLang.totalCount + mSecondLang.totalCount; ++i) {
                if (i < mFirstLang.totalCount) {
                    letter = mFirstLang.alphabetArray[i];
                    sepHeight = mFirstLang.separatorHeight;
                } else {
                    letter = mSecondLang.alphabetArray[i - mFirstLang.totalCount];
                    sepHeight = mSecondLang.separatorHeight;
                }

                mPaint.getTextBounds(letter, 0, letter.length(), mTextBounds);
                float textWidth = mPaint.measureText(letter);
                letterLeft = mBgRect.centerX() - textWidth * 0.5f;

                if (letter == ".") {
                    letterTop = (float) (mDotHeight * 0.5 - mTextBounds.top * 0.5f) + sepTop;
                    sepTop += mDotHeight;
                } else {
                    letterTop = (float) (sepHeight * 0.5 - mTextBounds.top * 0.5f) + sepTop;
                    sepTop += sepHeight;
                }

                canvas.drawText(letter, letterLeft, letterTop, mPaint);
            }

        }

        /**
         * Places the drawables and paints the strip background. In fluid mode bounds are
         * recomputed on every draw because the thumb follows mTouchY; otherwise they are set once.
         * Without fluid mode a left handle mirrors the canvas, so the right-handle drawables serve
         * both sides. At depth 1 with a row selected, the pressed drawable is used, or the
         * second-act one when a sub-index is open below.
         */
        private void drawBgRectangle(Canvas canvas) {

            if (!mBgRectParamsSet || mIsFluid) {
                setBgRectParams();
                mBgRectParamsSet = true;
            }

            if (mIsFluid) {
                mBgDrawableDefault.draw(canvas);
                // The thumb appears only while a finger is down; ACTION_UP and ACTION_CANCEL set
                // mTouchY back to OUT_OF_BOUNDARY.
                if (mTouchY != -9999f) {

                    mScrollThumbBgDrawable.draw(canvas);
                }
            } else {
                if (mPosition == LEFT_HANDLE) {
                    canvas.translate(mBgRect.right - mBgRect.left, 0);
                    canvas.scale(-1f, 1f);
                }

                if (mBgDrawablePressed != null && mDepth == 1 && getDepth() == 1 && mSelectedIndex >= 0 && mSelectedIndex < mAlphabetSize) {
                    mBgDrawablePressed.draw(canvas);
                } else if (mBgDrawablePressed2ndAct != null && mDepth == 1 && getDepth() > 1 && mSelectedIndex >= 0
                        && mSelectedIndex < mAlphabetSize) {

                    mBgDrawablePressed2ndAct.draw(canvas);
                } else {
                    mBgDrawableDefault.draw(canvas);
                }

            }

        }

        /**
         * Highlights two rows centred on the selected one, starting half a row above it. Example:
         * rows of 30 px and index 4 give 105 to 165.
         */
        private void drawSelectedIndexRect(Canvas canvas) {
            if (mSelectedIndex >= 0 && mSelectedIndex < mAlphabetSize) {

                mHandleBgScrollDrawable.setBounds(mBgRect.left, (int) (mSeparatorHeight * (mSelectedIndex - 0.5)), mBgRect.right,
                        (int) (mSeparatorHeight * (mSelectedIndex + 1.5)));

                mHandleBgScrollDrawable.draw(canvas);
            }

        }

        /**
         * Draws a line under each shown row. At depth 1 it skips the two lines bordering the
         * selected row, so the highlight is unbroken. Anti-aliasing is off for the lines and
         * turned back on afterwards because the paint is shared with the letter drawing.
         */
        private void drawSeparators(Canvas canvas) {
            if (mPosition == LEFT_HANDLE) {
                canvas.translate(mBgRect.right - mBgRect.left, 0);
                canvas.scale(-1f, 1f);
            }

            mPaint.setColor(mSeparatorColor);
            mPaint.setStrokeWidth(mSeparatorThickness);
            mPaint.setAntiAlias(false);
            for (int i = 1; i <= mAlphabetToDrawSize; ++i) {

                if (mDepth != 1 || (i != mSelectedIndex && i != mSelectedIndex + 1)) {

                    canvas.drawLine(mSeparatorLeftPos, (int) (mScrollTop + mSeparatorHeight * i), mSeparatorLeftPos + mBgRectWidth
                            - mIndexBgLineWidth, (int) (mScrollTop + mSeparatorHeight * i), mPaint);
                }
            }
            mPaint.setAntiAlias(true);
        }

        /**
         * Keeps the RGB channels and scales only alpha: an opaque colour at 0.8 gets alpha 204.
         */
        private int getColorWithAlpha(int color, float alpha) {
            return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Picks one of the letters behind a dot row from Y. If a sub-index is open and the same
         * dot is still selected, the earlier choice is returned, so moving sideways into the
         * sub-index does not change it. Otherwise the Y offset inside the dot's band is scaled to
         * the group size and clamped. At depth 1, groups of 8 or more get a band two rows tall
         * starting half a row above; smaller ones get just the row. mScrollLogic records the band
         * so isInSelectedIndexRect tests the same one.
         */
        private String getDotIndexByY(int y) {
            String dotIndex = "";

            if (m_bSubIndexScrollExists && mSelectedIndex == mOrigSelectedIndex && mOrigSelectedDotIndex != -1
                    && mOrigSelectedDotIndex < mDotRepresentations.get(mSelectedIndex).length) {
                dotIndex = mDotRepresentations.get(mSelectedIndex)[mOrigSelectedDotIndex];
            } else {
                int repr_arr_size = mDotRepresentations.get(mSelectedIndex).length;
                int selYOffset;
                float sh;
                if (mDepth == 1 && repr_arr_size >= MANY_ELEMENTS_REPRESENTED_BY_DOT) {

                    mScrollLogic = MANY_ELEMENT_LOGIC;

                    selYOffset = (int) (mScrollTop + mScrollTopMargin + mSeparatorHeight * (mSelectedIndex - 0.5));
                    sh = mSeparatorHeight * 2;
                } else {

                    mScrollLogic = FEW_ELEMENT_LOGIC;

                    selYOffset = (int) (mScrollTop + mScrollTopMargin + mSeparatorHeight * mSelectedIndex);
                    sh = mSeparatorHeight;
                }

                // Example: 10 letters, rows of 30 px, top offsets 0 and selected row 5 with the
                // wide band. The band starts at 135 and is 60 px tall, so Y 165 gives floor(30 *
                // 10 / 60) = 5, the sixth letter.
                int repr_index = (int) Math.floor(((float) y - selYOffset) * repr_arr_size / sh);
                if (repr_index >= repr_arr_size) {

                    repr_index = repr_arr_size - 1;
                } else if (repr_index < 0) {

                    repr_index = 0;
                }

                dotIndex = mDotRepresentations.get(mSelectedIndex)[repr_index];

                mOrigSelectedDotIndex = repr_index;
                mOrigSelectedIndex = mSelectedIndex;
            }

            return dotIndex;
        }

        /**
         * Maps Y to a row using the two language blocks. The first block has mAlphabetSize -
         * mAlphabetArrayLastLetterIndex rows over its height. The second has
         * mAlphabetArrayLastLetterIndex rows over its height and is numbered after the first. The
         * result is clamped to the shown rows. Example: 36 entries, 10 after the last letter and a
         * 600 px first block give rows of about 23.1 px, so Y 310 below the strip top maps to row
         * 13.
         */
        private int getIndex(int y) {
            float firstLangLastCount = mAlphabetSize - mAlphabetArrayLastLetterIndex;
            int retIndex = 0;
            int index = 0;

            if (mFirstLang == null || mSecondLang == null) {
                return 0;
            }

            if (y < mScrollTop + mScrollTopMargin + mFirstLang.height) {
                float separatorHeight = mFirstLang.height / firstLangLastCount;
                index = (int) ((y - mScrollTop - mScrollTopMargin) / separatorHeight);
            } else {
                float separatorHeight = mSecondLang.height / mAlphabetArrayLastLetterIndex;
                index = (int) (firstLangLastCount + (int) ((y - mScrollTop - mScrollTopMargin - mFirstLang.height) / separatorHeight));
            }

            if (index >= 0) {
                retIndex = index >= mAlphabetToDrawSize ? mAlphabetToDrawSize - 1 : index;
            } else {
                retIndex = 0;
            }
            return retIndex;
        }

        /**
         * Selects a row from Y and returns its string. Y must lie within the strip plus
         * mIndexScrollAdditionalSpace above and below; just above the strip selects the first row
         * and just below it the last. Outside that range it returns "" and keeps the previous
         * selection. A dot row returns the letter chosen by getDotIndexByY.
         */
        private String getIndexByY(int y) {
            String index = "";

            if (y > mBgRect.top - mIndexScrollAdditionalSpace && y < mBgRect.bottom + mIndexScrollAdditionalSpace) {
                if (y < mBgRect.top) {
                    mSelectedIndex = 0;
                } else if (y > mBgRect.bottom) {
                    mSelectedIndex = mAlphabetToDrawSize - 1;
                } else {
                    mSelectedIndex = getIndex(y);

                    if (mSelectedIndex == mAlphabetToDrawSize) {
                        mSelectedIndex -= 1;
                    }
                }

                if (mSelectedIndex == mAlphabetToDrawSize || mSelectedIndex == mAlphabetToDrawSize + 1) {
                    mSelectedIndex = mAlphabetToDrawSize - 1;
                }

                if (!isSelectedIndexDot(mSelectedIndex)) {

                    if (mAlphabetArrayToDraw != null && mSelectedIndex > -1 && mSelectedIndex <= mAlphabetToDrawSize) {
                        index = mAlphabetArrayToDraw[mSelectedIndex];
                    } else {
                        index = "";
                    }
                } else {
                    index = getDotIndexByY(y);
                }
            }

            return index;
        }

        /**
         * Loads the paint, typefaces and dimensions, then the theme, then the fluid-only values.
         * The fluid branch calls into mIndexScrollPreview, so the host must create the preview
         * before constructing this object, as its init does. It also writes
         * mIndexScrollAdditionalSpace and the host's colour fields.
         */
        private void init() {
            Resources res = mContext.getResources();

            mPaint = new Paint();

            mPaint.setAntiAlias(true);
            if (mSECRobotoLightRegularFont == null) {

                mSECRobotoLightRegularFont = Typeface.create("sec-roboto-light", Typeface.NORMAL);
            }

            if (mSECRobotoMediumFont == null) {

                mSECRobotoMediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            }

            mPaint.setTypeface(mSECRobotoLightRegularFont);

            // Must be loaded before setIndexScrollViewTheme below, which uses it for the light
            // theme's pressed text colours.
            mColorPrimaryDark = mContext.getResources().getColor(R.color.primary_color);

            mItemWidth = (int) res.getDimension(R.dimen.tw_indexview_first_handle_width);
            mItemWidthGap = (int) res.getDimension(R.dimen.tw_indexview_second_handle_gap);
            mTextSize = (int) res.getDimension(R.dimen.tw_indexview_first_handle_textsize);
            mMinSeparatorHeight = res.getDimension(R.dimen.tw_separator_min_height);
            mSeparatorWidth = (int) res.getDimension(R.dimen.tw_separator_width);
            mSeparatorThickness = (int) res.getDimension(R.dimen.tw_separator_thickness);
            mIndexBgLineWidth = (int) res.getDimension(R.dimen.tw_indexview_bg_line_width);
            mBgRectWidth = (int) res.getDimension(R.dimen.tw_indexview_first_handle_width);
            mIndexScrollAdditionalSpace = (int) res.getDimension(R.dimen.tw_indexview_first_handle_additional_width);

            setIndexScrollViewTheme(mIndexScrollViewTheme);

            mScrollTopMargin = 0;
            mScrollBottomMargin = 0;

            if (mIsFluid) {

                // Fluid values replace defaults loaded above, among them a different minimum row
                // height and the side and top offsets.
                mWidthShift = (int) res.getDimension(R.dimen.tw_fluid_indexview_side_margin);
                mScrollTop = (int) res.getDimension(R.dimen.tw_fluid_indexview_top_margin);

                mContentPadding = (int) res.getDimension(R.dimen.tw_fluid_indexview_content_padding);

                mMinSeparatorHeight = res.getDimension(R.dimen.tw_fluid_content_min_height);

                mEffectTextColor = res.getColor(R.color.tw_visual_effect_text_color);

                mIndexScrollPreviewRadius = res.getDimension(R.dimen.tw_index_scroll_preview_radius);
                mPreviewLimitY = res.getDimension(R.dimen.tw_index_scroll_preview_ypos_limit);

                mColorPrimary = mContext.getResources().getColor(R.color.primary_color);

                // The language blocks exist only in fluid mode; manageIndexScrollHeight and
                // adjustSeparatorHeight work on them.
                mFirstLang = new LangAttributeValues(0, 0, 0, 0.0f, 0.0f);
                mSecondLang = new LangAttributeValues(0, 0, 0, 0.0f, 0.0f);

                mScrollThumbBgRectPadding = (int) res.getDimension(R.dimen.tw_index_scroll_thumb_padding);
                mDotHeight = (int) res.getDimension(R.dimen.tw_index_scroll_dot_separator_height);

                mThumbColor = mColorPrimary;
                mIndexScrollPreview.setBackgroundColor(getColorWithAlpha(mColorPrimary, 0.8f));

                // A custom value of -1 keeps the default. The preview is recoloured because the
                // custom effect colour may have replaced mColorPrimary.
                if (mEnableCustomTheme) {

                    mColorPrimary = mCstmEffectColor != -1 ? mCstmEffectColor : mColorPrimary;
                    mEffectTextColor = mCstmBigTextColor != -1 ? mCstmBigTextColor : mEffectTextColor;
                    mThumbColor = mCstmSmallTextColor != -1 ? mCstmSmallTextColor : mColorPrimary;
                    mIndexScrollPreview.setBackgroundColor(getColorWithAlpha(mColorPrimary, 0.8f));
                    mIndexScrollPreview.setTextColor(mEffectTextColor);
                }

                // Drawable.setTint exists from API 21, hence the version check.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mScrollThumbBgDrawable.setTint(mThumbColor);
                }
            }

            // Uses mHeight from the constructor, which may still be 0; setDimensionns recomputes
            // the rectangle with the real size.
            allocateBgRectangle();
        }

        /**
         * Another way of fitting a long alphabet. If all rows fit in mHeight at the current
         * separator height, the alphabet is shown as is. Otherwise only as many rows as fit are
         * built, some of them "." rows each standing for a run of letters stored in
         * mDotRepresentations. mSelectedIndexPositionInOrigAlphabet records where each row starts
         * in the original alphabet. repr_count is the number of dot rows, and step is the letters
         * each one covers. Nothing happens until an alphabet is set.
         */
        private void initAlphabetArrayWithDotsIfRequired() {
            if (!m_bIsAlphabetInit) {
                return;
            }

            m_bAlphabetArrayWithDotsUsed = false;

            // Example: 26 letters at 20 px in 520 px fit (520 is within 520.001), so no dots are
            // needed.
            if (mSeparatorHeight * mAlphabetSize <= mHeight + FLOAT_DIV_MULT_ERROR) {

                mAlphabetArrayToDraw = mAlphabetArray;
                mAlphabetToDrawSize = mAlphabetSize;

            } else {
                mDotRepresentations = new HashMap<Integer, String[]>();

                mAlphabetWithDotsSize = (int) (mHeight / mSeparatorHeight);

                if (mAlphabetWithDotsSize < 0) {
                    return;
                }

                mSelectedIndexPositionInOrigAlphabet = new int[mAlphabetWithDotsSize];
                mAlphabetArrayWithDots = new String[mAlphabetWithDotsSize];

                int itemsRemoveCount = mAlphabetSize - mAlphabetWithDotsSize;
                // Example: 40 letters in 30 rows must lose 10, so repr_count starts at
                // floor(sqrt(10)) + 1 = 4. After the adjustments below, itemsRemoveCount is 14 and
                // step is 4, so each dot covers up to 4 letters.
                int repr_count = (int) Math.sqrt(itemsRemoveCount) + 1;

                if (repr_count < 0) {
                    repr_count = 1;
                }

                // Rows reserved at the end for the other language: 1 when no last-letter index is
                // set, else that index plus one.
                int lang_count = mAlphabetArrayLastLetterIndex == LAST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE ? 1 : mAlphabetArrayLastLetterIndex + 1;

                // If the rows between dots would be one or fewer, the dot count drops to half the
                // usable rows; if two, to a third. This keeps letters between dots, and the count
                // never falls below 1.
                if ((mAlphabetWithDotsSize - lang_count) / repr_count <= 1) {
                    repr_count = (mAlphabetWithDotsSize - lang_count) / 2;

                    if (repr_count == 0) {
                        repr_count = 1;
                    }
                }

                if ((mAlphabetWithDotsSize - lang_count) / repr_count == 2) {
                    repr_count = (mAlphabetWithDotsSize - lang_count) / 3;

                    if (repr_count == 0) {
                        repr_count = 1;
                    }
                }

                // With a first-letter index set, dots are thinned further so the spacing is at
                // least that index plus two, keeping the leading entries clear.
                if (mAlphabetArrayFirstLetterIndex != FIRST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE
                        && (mAlphabetWithDotsSize - lang_count) / repr_count < mAlphabetArrayFirstLetterIndex + 2
                        && mAlphabetWithDotsSize - lang_count > mAlphabetArrayFirstLetterIndex + 1) {
                    repr_count = (mAlphabetWithDotsSize - lang_count) / (mAlphabetArrayFirstLetterIndex + 2);
                }

                // Each dot also takes a row itself, so one extra letter per dot must be absorbed.
                // step ends up as itemsRemoveCount divided by repr_count, rounded up.
                itemsRemoveCount += repr_count;

                int step = (itemsRemoveCount)
                        / (repr_count) + 1;

                while ((step - 1) * repr_count >= itemsRemoveCount) {
                    --step;
                }

                boolean isAllSizesEqual = false;
                boolean isSpecialCase = false;
                int shift = 0;
                int shift_at = 0;
                int dot_step;

                int every_element_included = (itemsRemoveCount) % (step);

                // A remainder of exactly one marks the special case, in which even spacing is
                // tested and computed for one dot fewer.
                if (every_element_included == 1) {
                    isSpecialCase = true;

                    isAllSizesEqual = perfectDotsSpreadingExists(repr_count - 1, lang_count);

                    dot_step = (mAlphabetWithDotsSize + 1) / repr_count;
                } else {
                    isAllSizesEqual = perfectDotsSpreadingExists(repr_count, lang_count);

                    dot_step = (mAlphabetWithDotsSize + 1) / (repr_count + 1);
                }

                // Without an exact even spread, dots go every dot_step rows after the first
                // shift_at rows. calculateShift moves the pattern so spare rows are shared between
                // both ends.
                if (!isAllSizesEqual) {

                    dot_step = (mAlphabetWithDotsSize - lang_count) / repr_count;

                    if (dot_step == 0) {
                        dot_step = 1;
                    }

                    shift_at = dot_step - 1;
                    if (isSpecialCase) {
                        shift = calculateShift(lang_count, shift_at, (repr_count - 1) * dot_step - 1);
                    } else {
                        shift = calculateShift(lang_count, shift_at, repr_count * dot_step - 1);
                    }

                }
                // Walks the shown rows. It either copies a letter and advances prevI, or writes
                // "." and stores the letters from prevI up to the next step in
                // mDotRepresentations, keyed by row. It stops early once every original letter is
                // placed.
                for (int i = 0, prevI = 0; i < mAlphabetWithDotsSize && (prevI < mAlphabetSize); ++i) {

                    mSelectedIndexPositionInOrigAlphabet[i] = prevI;

                    if ((isAllSizesEqual && (i + 1) % dot_step > 0)
                            || (!isAllSizesEqual && (
                                    (shift > 0 && i <= shift_at) || (i + 1 - shift) % dot_step > 0 || repr_count == 0 || (repr_count == 1 && isSpecialCase)))) {

                        mAlphabetArrayWithDots[i] = mAlphabetArray[prevI];
                        ++prevI;
                    } else {
                        mAlphabetArrayWithDots[i] = ".";
                        int indicesInRepresentationCount;
                        if (repr_count > 1) {
                            indicesInRepresentationCount = prevI + step;
                        } else {
                            // For a single dot, the group ends where exactly one letter remains
                            // for each later row. Example: 40 letters, 30 rows and a dot at row 20
                            // make the group run up to letter 31, leaving 9 letters for the 9 rows
                            // after it.
                            indicesInRepresentationCount = mAlphabetSize - (mAlphabetWithDotsSize - i - 1);
                        }
                        String[] repr = new String[indicesInRepresentationCount - prevI];

                        int c = 0;
                        for (int j = prevI; j < indicesInRepresentationCount; ++j) {
                            repr[c] = mAlphabetArray[j];

                            ++c;
                        }

                        mDotRepresentations.put(i, repr);

                        prevI = indicesInRepresentationCount;

                        --repr_count;
                    }
                }

                m_bAlphabetArrayWithDotsUsed = true;
                mAlphabetArrayToDraw = mAlphabetArrayWithDots;
                mAlphabetToDrawSize = mAlphabetArrayToDraw.length;
            }

        }

        /**
         * Tells whether Y is still inside the band of the selected row that getDotIndexByY last
         * used. That band is the row itself, or for the wide band from half a row above to one and
         * a half rows below. getIndexByPosition uses it to keep a selection steady while the
         * finger stays in the band.
         */
        private boolean isInSelectedIndexRect(int y) {
            if (mSelectedIndex == NO_SELECTED_INDEX || mSelectedIndex >= mAlphabetToDrawSize) {
                return false;
            }

            boolean isInRange = false;
            if (mScrollLogic == FEW_ELEMENT_LOGIC) {

                if (y >= (int) (mScrollTop + mScrollTopMargin + mSeparatorHeight * mSelectedIndex)
                        && y <= (int) (mScrollTop + mScrollTopMargin + mSeparatorHeight * (mSelectedIndex + 1))) {
                    isInRange = true;
                }
            } else {

                if (y >= (int) (mScrollTop + mScrollTopMargin + mSeparatorHeight * (mSelectedIndex - 0.5)) && y <= (int) (mScrollTop
                        + mScrollTopMargin + mSeparatorHeight * (mSelectedIndex + 1.5))) {
                    isInRange = true;
                }
            }

            return isInRange;
        }

        private boolean isInSelectedIndexVerticalRange(int yPos) {

            return true;
        }

        /**
         * Only true while the dotted array of initAlphabetArrayWithDotsIfRequired is in use and
         * the row maps to a letter group.
         */
        private boolean isSelectedIndexDot(int arrayIndex) {
            return m_bAlphabetArrayWithDotsUsed && mDotRepresentations.containsKey(arrayIndex);
        }

        /**
         * Rebuilds the per-language layout, only with an alphabet loaded and at most two
         * languages. The -1 markers become 0. The first block takes all entries but the last
         * mAlphabetArrayLastLetterIndex ones, and the second block takes those, both without dots.
         * The first asks for its minimum height and the second gets the rest;
         * adjustSeparatorHeight balances them, and calcDotPosition folds letters into dots.
         * Example: 36 entries with 10 after the last letter give blocks of 26 and 10.
         */
        private void manageIndexScrollHeight() {
            if (m_bIsAlphabetInit && mNumberOfLanguages <= 2) {

                if (mAlphabetArrayFirstLetterIndex == FIRST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE) {
                    mAlphabetArrayFirstLetterIndex = 0;
                }
                if (mAlphabetArrayLastLetterIndex == LAST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE) {
                    mAlphabetArrayLastLetterIndex = 0;
                }

                mFirstLang.indexCount = mAlphabetSize - mAlphabetArrayLastLetterIndex;
                mFirstLang.totalCount = mFirstLang.indexCount;
                mFirstLang.alphabetArray = new String[mFirstLang.totalCount];
                mFirstLang.dotCount = 0;

                mSecondLang.indexCount = mAlphabetSize - mFirstLang.indexCount;
                mSecondLang.totalCount = mSecondLang.indexCount;
                mSecondLang.alphabetArray = new String[mSecondLang.totalCount];
                mSecondLang.dotCount = 0;

                mFirstLang.height = mFirstLang.indexCount * mMinSeparatorHeight;

                mSecondLang.height = mHeight - mFirstLang.height;

                mAlphabetArrayToDraw = mAlphabetArray;
                mAlphabetToDrawSize = mAlphabetSize;

                adjustSeparatorHeight();

                // When the current language starts after some leading entries, the final alphabet
                // entry is kept as a trailing letter in the last block.
                int skip = (mAlphabetArrayFirstLetterIndex > 0) ? 1 : 0;
                if (mNumberOfLanguages == 1) {

                    calcDotPosition(mFirstLang, mAlphabetArrayFirstLetterIndex, 0, skip);
                } else {

                    calcDotPosition(mFirstLang, mAlphabetArrayFirstLetterIndex, 0, 0);

                    calcDotPosition(mSecondLang, 0, mAlphabetSize - mAlphabetArrayLastLetterIndex, skip);
                }
            }
        }

        /**
         * Tells whether step dots can sit at equal spacing. rows + 1 must divide evenly by step +
         * 1, and the spacing must exceed both the first-letter index plus one and lang_size.
         * Example: 29 rows and 4 dots give spacing 6; with first-letter index 0 and lang_size 1
         * this returns true.
         */
        private boolean perfectDotsSpreadingExists(int step, int lang_size) {
            step = step < 0 ? 1 : step;
            if ((mAlphabetWithDotsSize + 1) % (step + 1) > 0) {
                return false;
            }

            int dotStep = (mAlphabetWithDotsSize + 1) / (step + 1);

            return dotStep - 1 <= mAlphabetArrayFirstLetterIndex ? false : mAlphabetWithDotsSize - dotStep >= mAlphabetWithDotsSize - lang_size ? false
                    : true;
        }

        /**
         * Recomputes mBgRect and applies it to every drawable present, including the thumb in
         * fluid mode.
         */
        private void setBgRectParams() {

            allocateBgRectangle();
            mBgDrawableDefault.setBounds(mBgRect);

            if (mIsFluid) {

                mScrollThumbBgDrawable.setBounds(mScrollThumbBgRect);
            }

            if (mBgDrawablePressed != null) {
                mBgDrawablePressed.setBounds(mBgRect);
            }

            if (mBgDrawablePressed2ndAct != null) {
                mBgDrawablePressed2ndAct.setBounds(mBgRect);
            }
        }

        /**
         * Adds a level below the deepest existing one. It does nothing without an alphabet, at the
         * depth limit, for a null or empty array, or with no selected row. The new level sits one
         * column further from the handle edge. Its height is its entries times the parent's row
         * height plus 1, capped at the screen; its top starts at the middle of the parent's
         * selected row and is kept on screen. Example: rows of 30 px, row 4, top 0, 10 entries and
         * screen 1000 give height 301 and top 135.
         */
        public void addSubIndex(String[] index) {
            if (!m_bIsAlphabetInit) {
                return;
            }

            if (mDepth == mMaxDepth) {
                return;
            }

            if (index == null) {
                return;
            }

            if (index.length == 0) {
                return;
            }

            if (m_bSubIndexScrollExists) {
                mSubIndexScroll.addSubIndex(index);
                return;
            }

            if (mSelectedIndex == NO_SELECTED_INDEX) {
                return;
            }

            m_bSubIndexScrollExists = true;

            int sub_height = Math.min((int) (index.length * mSeparatorHeight + 1), mScreenHeight);
            int sub_top_tmp = mScrollTop + (int) (mSeparatorHeight * (mSelectedIndex + 0.5));
            int sub_top = Math.max(0, Math.min(sub_top_tmp, mScreenHeight - sub_height));

            mSubIndexScroll = new IndexScroll(mContext, mIndexScrollViewTheme, mPosition, index, sub_top, mScreenHeight, sub_height, mWidth,
                    mWidthShift + mItemWidth + mItemWidthGap, mMaxDepth, this.mDepth + 1);
        }

        /**
         * Children are drawn after the parent, so sub-index columns paint over it.
         */
        public void draw(Canvas canvas) {
            if (!m_bIsAlphabetInit) {
                return;
            }

            drawScroll(canvas);

            if (m_bSubIndexScrollExists) {
                mSubIndexScroll.draw(canvas);
            }
        }

        /**
         * Opens the preview bubble next to the strip for mBigText, which setEffectText must set
         * first, and reports its Y. The Y follows the touch but is held between limits derived
         * from the margins, the preview radius and mPreviewLimitY. On a screen too short for those
         * limits, the centres of the first and last rows are used instead. Nothing happens without
         * a selected row.
         */
        public void drawEffect(float touch_y) {
            if (mSelectedIndex != NO_SELECTED_INDEX) {
                mSmallText = mAlphabetArrayToDraw[mSelectedIndex];

                int centerX = mBgRect.centerX();

                mPaint.getTextBounds(mSmallText, 0, mSmallText.length(), mTextBounds);

                float textWidth = mPaint.measureText(mSmallText);

                float letterLeft = centerX - textWidth * 0.5f;
                float letterTop = mScrollTop + mScrollTopMargin + (float) (mSeparatorHeight * (mSelectedIndex + 0.5) - mTextBounds.top * 0.5f)
                        + (mPaint.descent() + mPaint.ascent()) / 2;

                float preview_top_limit = mScrollTopMargin + mPreviewLimitY + mIndexScrollPreviewRadius;
                float preview_bottom_limit = mScreenHeight - mScrollBottomMargin - mPreviewLimitY - mIndexScrollPreviewRadius;
                float previewYPos;

                if (mScreenHeight <= mScrollTopMargin + mScrollBottomMargin + mIndexScrollPreviewRadius * 2 + mPreviewLimitY) {
                    preview_top_limit = (float) (mScrollTop + mScrollTopMargin + mFirstLang.separatorHeight * 0.5);
                    preview_bottom_limit = (float) (mScrollTop + mScrollTopMargin - mScrollBottomMargin + mFirstLang.height + mSecondLang.height
                            - mFirstLang.separatorHeight * 0.5);
                }

                if (touch_y > preview_top_limit && touch_y < preview_bottom_limit) {

                    previewYPos = touch_y;
                } else {
                    if (touch_y <= preview_top_limit) {

                        previewYPos = preview_top_limit;
                    } else if (touch_y >= preview_bottom_limit) {

                        previewYPos = preview_bottom_limit;
                    } else {
                        previewYPos = -9999f;
                    }
                }

                if (previewYPos != -9999f) {
                    if (mPosition == LEFT_HANDLE) {

                    }

                    if (mPosition == RIGHT_HANDLE) {

                    }

                    mIndexScrollPreview.open(previewYPos, mBigText);

                    if (mOnIndexScrollEffectListener != null) {
                        mOnIndexScrollEffectListener.onEffectStateChanged(OnIndexScrollEffectListener.EFFECT_STATE_OPEN, previewYPos);
                    }
                }
            }

        }

        /**
         * Fluid mode draws the background and letters. Whenever no row is selected it clears the
         * effect, closes the preview and sends EFFECT_STATE_CLOSE, on every such draw. Otherwise
         * it draws the selected-row highlight (top level only), the separators and the letters.
         */
        public void drawScroll(Canvas canvas) {

            drawBgRectangle(canvas);

            if (mIsFluid) {

                drawAlphabetCharacters(canvas);

                if (mSelectedIndex < 0 || mSelectedIndex >= mAlphabetSize) {
                    if (mIndexScrollEffect != null) {
                        mIndexScrollEffect.clear();
                    }

                    if (mIndexScrollPreview != null) {
                        mIndexScrollPreview.close();
                    }

                    if (mOnIndexScrollEffectListener != null) {
                        mOnIndexScrollEffectListener.onEffectStateChanged(OnIndexScrollEffectListener.EFFECT_STATE_CLOSE, 0);
                    }
                }
            } else {

                if (mDepth == 1) {
                    drawSelectedIndexRect(canvas);
                }

                drawSeparators(canvas);

                drawAlphabetCharacters(canvas);
            }
        }

        /**
         * Depth of the deepest open level, found by following sub-indexes down.
         */
        public int getDepth() {
            if (!m_bSubIndexScrollExists) {

                return mDepth;
            }

            return mSubIndexScroll.getDepth();
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * Returns the index path under the finger as a string. It is "" when nothing applies, or
         * the row's entry within this column. With a sub-index open it is this level's entry
         * followed by the sub-index's result. It is null when the finger is in a column further
         * out that has no sub-index yet, which tells the host to add one. Null from a sub-index
         * makes the whole result null.
         */
        public String getIndexByPosition(int x, int y) {
            if (mBgRect == null) {
                return "";
            }

            if (!m_bIsAlphabetInit) {
                return "";
            }

            // Left of the strip on a left handle, or right of it on a right handle, is outside the
            // index.
            if ((mPosition == LEFT_HANDLE && x < mBgRect.left - mIndexScrollAdditionalSpace)
                    || (mPosition == RIGHT_HANDLE && x > mBgRect.right + mIndexScrollAdditionalSpace)) {
                return "";
            }

            if (x >= mBgRect.left - mIndexScrollAdditionalSpace && x <= mBgRect.right + mIndexScrollAdditionalSpace) {
                // At the top level, a finger still inside the selected row's band keeps that row;
                // only the letter inside a dot group is chosen again.
                if (mDepth == 1 && isInSelectedIndexRect(y)) {

                    if (!isSelectedIndexDot(mSelectedIndex)) {

                        if (mAlphabetArrayToDraw != null && mSelectedIndex >= 0 && mSelectedIndex < mAlphabetArrayToDraw.length) {
                            return getIndexByY(y);
                        }
                        return "";
                    }
                    return getDotIndexByY(y);
                }
                return getIndexByY(y);
            }

            if (m_bSubIndexScrollExists) {
                String index = "";
                if (mSelectedIndex == NO_SELECTED_INDEX) {
                    index = "";
                } else {

                    if (!isSelectedIndexDot(mSelectedIndex)) {
                        try {
                            if (mAlphabetArrayToDraw != null && mSelectedIndex >= 0 && mSelectedIndex < mAlphabetArrayToDraw.length) {
                                index = mAlphabetArrayToDraw[mSelectedIndex];
                            } else {
                                index = "";
                                return index;
                            }
                        } catch (ArrayIndexOutOfBoundsException ex) {
                        }
                    } else {
                        index = getDotIndexByY(y);
                    }
                }
                // The sub-index resolves its own column and its entries are appended, so each
                // level adds to the string; the host compares these lengths to count levels.
                String sub_index = mSubIndexScroll.getIndexByPosition(x, y);

                if (sub_index == null) {

                    index = null;
                } else {
                    index += sub_index;
                }
                return index;
            }

            // Farther out than this column with no sub-index open: null asks the host to open one.
            if (mDepth <= mMaxDepth
                    && ((mPosition == LEFT_HANDLE && x >= mWidthShift + mItemWidth + mItemWidthGap)
                    || (mPosition == RIGHT_HANDLE && x <= mWidth - mWidthShift - (mItemWidth + mItemWidthGap)))) {

                return null;
            }

            String calcIndex;
            if (mDepth == 1 && isInSelectedIndexRect(y)) {

                if (!isSelectedIndexDot(mSelectedIndex)) {

                    if (mAlphabetArrayToDraw != null && mSelectedIndex >= 0 && mSelectedIndex < mAlphabetArrayToDraw.length) {
                        calcIndex = mAlphabetArrayToDraw[mSelectedIndex];
                    } else {
                        calcIndex = "";
                    }
                } else {
                    calcIndex = getDotIndexByY(y);
                }
            } else {
                calcIndex = getIndexByY(y);
            }

            return calcIndex;
        }

        public float getItemHeight() {
            return mItemHeight;
        }

        public int getItemPlusSpaceWidth() {
            return mItemWidth + mItemWidthGap;
        }

        public int getItemWidth() {
            return mItemWidth;
        }

        public String[] getLangAlphabetArray() {
            return mAlphabetArray;
        }

        public int getMaxDepth() {
            return mMaxDepth;
        }

        /**
         * Counts columns from the handle edge up to x. Example: right handle, width 1080, x 1000
         * and columns of 60 px give 80 / 60 + 1 = 2.
         */
        public int getNumberOfSmallerOrEqualIndexes(int x) {

            int position = mPosition != LEFT_HANDLE ? mWidth - x : x;

            return position / (mItemWidth + mItemWidthGap) + 1;
        }

        public int getPosition() {
            return mPosition;
        }

        /**
         * Translates the shown row to a position in the original alphabet. With the dotted array
         * of initAlphabetArrayWithDotsIfRequired, a dot row adds the offset of the letter chosen
         * inside its group. Otherwise the row is returned as is, -1 when nothing is selected.
         */
        public int getSelectedIndex() {
            int orig_selected_index = NO_SELECTED_INDEX;

            if (!m_bAlphabetArrayWithDotsUsed) {
                orig_selected_index = mSelectedIndex;
            } else {
                if (mSelectedIndexPositionInOrigAlphabet != null && mSelectedIndex >= 0
                        && mSelectedIndex < mSelectedIndexPositionInOrigAlphabet.length) {

                    if (isSelectedIndexDot(mSelectedIndex) && mOrigSelectedDotIndex != -1) {
                        orig_selected_index = mSelectedIndexPositionInOrigAlphabet[mSelectedIndex] + mOrigSelectedDotIndex;
                    } else {
                        orig_selected_index = mSelectedIndexPositionInOrigAlphabet[mSelectedIndex];
                    }
                }
            }

            return orig_selected_index;
        }

        public boolean hasSubIndex() {
            return m_bSubIndexScrollExists;
        }

        public boolean isAlphabetInit() {
            return m_bIsAlphabetInit;
        }

        /**
         * Removes every level below this one, deepest first, and forgets the remembered dot
         * choice.
         */
        public void removeAllSubIndexes() {

            if (!m_bSubIndexScrollExists) {
                return;
            }

            if (!mSubIndexScroll.hasSubIndex()) {

                mOrigSelectedIndex = NO_SELECTED_INDEX;
                mOrigSelectedDotIndex = NO_SELECTED_DOT_INDEX;

                m_bSubIndexScrollExists = false;
                mSubIndexScroll = null;
            } else {
                mSubIndexScroll.removeAllSubIndexes();

                mOrigSelectedIndex = NO_SELECTED_INDEX;
                mOrigSelectedDotIndex = NO_SELECTED_DOT_INDEX;

                m_bSubIndexScrollExists = false;
                mSubIndexScroll = null;
            }
        }

        /**
         * Removes only the deepest level; the recursion stops at the level whose child has no
         * child of its own.
         */
        public void removeSubIndex() {
            if (!m_bSubIndexScrollExists) {
                return;
            }

            if (!mSubIndexScroll.hasSubIndex()) {

                mOrigSelectedIndex = NO_SELECTED_INDEX;
                mOrigSelectedDotIndex = NO_SELECTED_DOT_INDEX;

                m_bSubIndexScrollExists = false;
                mSubIndexScroll = null;
            } else {
                mSubIndexScroll.removeSubIndex();
            }
        }

        public void resetSelectedIndex() {
            mSelectedIndex = NO_SELECTED_INDEX;
        }

        /**
         * Stores the alphabet and language markers and derives the row height: mHeight divided by
         * the entry count, raised to the minimum. Example: 600 px and 30 entries give 20 px,
         * raised to a minimum of 30 px. mbSetDimensionns forces the next setDimensionns to redo
         * the layout even if the size is unchanged. A null array is ignored.
         */
        public void setAlphabetArray(String[] alphabetArray, int firstLetterIndex, int lastLetterIndex) {
            if (alphabetArray == null) {
                return;
            }

            mAlphabetArray = alphabetArray;

            mAlphabetSize = mAlphabetArray.length;
            mAlphabetArrayFirstLetterIndex = firstLetterIndex;
            mAlphabetArrayLastLetterIndex = lastLetterIndex;
            mItemHeight = (float) mHeight / mAlphabetSize;
            mSeparatorHeight = Math.max(mItemHeight, mMinSeparatorHeight);

            m_bIsAlphabetInit = true;
            mbSetDimensionns = true;
        }

        public void setDefaultIndexScrollWidth() {
            Resources res = mContext.getResources();

            mItemWidth = (int) res.getDimension(R.dimen.tw_indexview_first_handle_width);
            mSeparatorWidth = (int) res.getDimension(R.dimen.tw_separator_width);
            mSeparatorThickness = (int) res.getDimension(R.dimen.tw_separator_thickness);
            mBgRectWidth = (int) res.getDimension(R.dimen.tw_indexview_first_handle_width);

            allocateBgRectangle();
        }

        /**
         * Called from the host's dispatchDraw on every draw, but works only when the size changed
         * or a new alphabet was set. In fluid mode the strip height excludes the top offset twice
         * and both margins, so height 1000 with a 20 px top offset gives 960. Language rows are
         * reset to the minimum before manageIndexScrollHeight rebuilds the layout.
         */
        public void setDimensionns(int width, int height) {

            if (m_bIsAlphabetInit && (mWidth != width || mHeight != height || mbSetDimensionns)) {
                mbSetDimensionns = false;

                mWidth = width;
                mHeight = height;

                if (mIsFluid) {
                    mHeight = mHeight - mScrollTop * 2 - mScrollTopMargin - mScrollBottomMargin;
                }

                mScreenHeight = height;
                mItemHeight = (float) mHeight / mAlphabetSize;
                mSeparatorHeight = Math.max(mItemHeight, mMinSeparatorHeight);

                setBgRectParams();

                if (mFirstLang != null && mSecondLang != null) {
                    mFirstLang.separatorHeight = mMinSeparatorHeight;
                    mSecondLang.separatorHeight = mMinSeparatorHeight;
                    manageIndexScrollHeight();
                }

            }
        }

        public void setEffectText(String text) {
            mBigText = text;
        }

        public void setIndexScrollBgMargin(int topMargin, int bottomMargin) {
            mScrollTopMargin = topMargin;
            mScrollBottomMargin = bottomMargin;

        }

        /**
         * Ignored while a sub-index is open. Loads the theme's colours and drawables, with deeper
         * levels getting their own background. Fluid mode then replaces the background, dimmed
         * colour and thumb shape. Custom theming replaces any supplied value and drops the pressed
         * and second-act drawables. Without custom theming the background is tinted with MULTIPLY.
         */
        public void setIndexScrollViewTheme(int theme) {
            if (m_bSubIndexScrollExists) {
                return;
            }

            mIndexScrollViewTheme = theme;
            Resources res = mContext.getResources();

            if (mIndexScrollViewTheme == DARK_THEME) {

                mSeparatorColor = res.getColor(R.color.tw_index_scroll_index_divider_color);
                mTextColorDimmed = res.getColor(R.color.tw_index_scroll_index_text_color_dimmed);
                mHandleTextColorPressed = res.getColor(R.color.tw_index_scroll_index_text_color_pressed);
                mHandleTextColorPressed2ndAct = res.getColor(R.color.tw_index_scroll_index_text_color_pressed_2nd_act);

                mBgDrawableDefault = res.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_holo_dark);
                mBgDrawablePressed = res.getDrawable(R.drawable.tw_scrollbar_bg_activation_right_holo_dark);
                mHandleBgScrollDrawable = res.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_activated_holo_dark);
                mBgDrawablePressed2ndAct = res.getDrawable(R.drawable.tw_scrollbar_bg_activation_right_2nd_holo_dark);
                mHandleBgScrollDrawable2ndAct = res.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_activated_2nd_holo_dark);

                if (mDepth > 1) {
                    mBgDrawableDefault = res.getDrawable(R.drawable.tw_scrollbar_handle_bg_holo_dark);
                }
            } else {

                mSeparatorColor = res.getColor(R.color.tw_index_scroll_index_divider_color_light);
                mTextColorDimmed = res.getColor(R.color.tw_index_scroll_index_text_color_dimmed_light);
                mHandleTextColorPressed = mColorPrimaryDark;
                mHandleTextColorPressed2ndAct = mColorPrimaryDark;

                mBgDrawableDefault = res.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_mtrl);
                mBgDrawablePressed = res.getDrawable(R.drawable.tw_scrollbar_bg_activation_right_mtrl);
                mHandleBgScrollDrawable = res.getDrawable(R.drawable.tw_scrollbar_handle_right_bg_activated_mtrl);
                mBgDrawablePressed2ndAct = null;
                mHandleBgScrollDrawable2ndAct = null;

                if (mDepth > 1) {
                    mBgDrawableDefault = res.getDrawable(R.drawable.tw_scrollbar_handle_bg_holo_light);
                }
            }

            if (mIsFluid) {

                mBgDrawableDefault = res.getDrawable(R.drawable.tw_fluid_scrollbar_handle_right_bg_mtrl);
                mTextColorDimmed = res.getColor(R.color.tw_index_scroll_index_text_color_dimmed_fluid);
                mScrollThumbBgDrawable = res.getDrawable(R.drawable.tw_scrollbar_handle_press_bg_mtrl_shape);
            }

            if (mEnableCustomTheme) {

                mBgDrawableDefault = mCstmBgDrawableDefault != null ? mCstmBgDrawableDefault : mBgDrawableDefault;

                mBgDrawableDefault.setTintList(null);
                mBgDrawablePressed = null;
                mHandleBgScrollDrawable = mCstmHandleBgScrollDrawable != null ? mCstmHandleBgScrollDrawable : mHandleBgScrollDrawable;

                mSeparatorColor = mCstmSeparatorColor != -1 ? mCstmSeparatorColor : mSeparatorColor;

                mTextColorDimmed = mCstmTextColorDimmed != -1 ? mCstmTextColorDimmed : mTextColorDimmed;
                mHandleTextColorPressed = mCstmHandleTextColorPressed != -1 ? mCstmHandleTextColorPressed : mHandleTextColorPressed;
                mBgDrawablePressed2ndAct = null;
                mHandleBgScrollDrawable2ndAct = null;

                if (mDepth > 1) {
                    mBgDrawableDefault = mCstmBgDrawableDefaultMoreDepth != null ? mCstmBgDrawableDefaultMoreDepth : mBgDrawableDefault;
                }
            } else {
                mBgTintColor = res.getColor(R.color.tw_index_scroll_bg_tint_color);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBgDrawableDefault.setTintMode(PorterDuff.Mode.MULTIPLY);
                    mBgDrawableDefault.setTint(mBgTintColor);
                }
            }

            setBgRectParams();
        }

        public void setMaxDepth(int maxDepth) {
            mMaxDepth = maxDepth;
        }

        /**
         * Ignored while a sub-index is open. Reapplies the theme so the drawables match the new
         * side, moves the separator origin and recomputes the bounds.
         */
        public void setPosition(int position) {
            if (m_bSubIndexScrollExists) {
                return;
            }

            mPosition = position;

            setIndexScrollViewTheme(mIndexScrollViewTheme);

            if (mPosition == RIGHT_HANDLE) {

                mSeparatorLeftPos = mWidth - mWidthShift - mSeparatorWidth - 1;
            } else {

                mSeparatorLeftPos = mWidthShift + 1;
            }

            setBgRectParams();
        }

        /**
         * Zero or negative widths are ignored; the column, the separators and the background share
         * the new width.
         */
        public void setSimpleIndexScrollWidth(int scrollWidth) {
            if (scrollWidth > 0) {
                mItemWidth = scrollWidth;
                mSeparatorWidth = scrollWidth;
                mBgRectWidth = scrollWidth;
                allocateBgRectangle();
            }
        }

        /**
         * Counts for one language block. alphabetArray holds totalCount entries; indexCount counts
         * letter rows and dotCount dot rows, which adjustSeparatorHeight uses to size them. height
         * is the block's share of the strip, and separatorHeight is the height of each letter row.
         */
        class LangAttributeValues {
            String[] alphabetArray;
            int indexCount;
            int dotCount;
            int totalCount;
            float height;
            float separatorHeight;

            public LangAttributeValues(int iCount, int dCount, int tCount, float h, float sH) {
                indexCount = iCount;
                dotCount = dCount;
                totalCount = tCount;
                height = h;
                separatorHeight = sH;
            }
        }

    }

    /**
     * Round bubble in the host's overlay that shows the letter under the finger next to the strip.
     * open and close fade it in or out over 167 ms. It draws only while open and while no
     * language-switch animation runs (mAnimEnd).
     */
    class IndexScrollPreview extends View {

        private String mPreviewText;
        private Paint mShapePaint;
        private Paint mTextPaint;
        private Rect mTextBounds;
        private float mPreviewCenterX;
        private float mPreviewCenterY;
        private float mPreviewRadius;
        private float mPreviewCenterMargin;
        private boolean mIsOpen = false;

        public IndexScrollPreview(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            Resources res = context.getResources();

            mShapePaint = new Paint();
            mShapePaint.setStyle(Paint.Style.FILL);
            mShapePaint.setAntiAlias(true);

            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTypeface(mSECRobotoLightRegularFont);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize((int) res.getDimension(R.dimen.tw_fluid_big_text_size));
            mTextPaint.setColor(res.getColor(R.color.tw_visual_effect_text_color));

            mTextBounds = new Rect();

            mPreviewRadius = res.getDimension(R.dimen.tw_index_scroll_preview_radius);
            mPreviewCenterMargin = res.getDimension(R.dimen.tw_index_scroll_preview_center_margin);

            mIsOpen = false;
        }

        /**
         * The flag flips after startAnimation because startAnimation picks the fade direction from
         * it.
         */
        public void close() {
            if (mIsOpen) {
                startAnimation();
                mIsOpen = false;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The baseline is centred on the circle the same way as in
            // IndexRectangleTextView.onDraw.
            if (mAnimEnd && mIsOpen) {
                canvas.drawCircle(mPreviewCenterX, mPreviewCenterY, mPreviewRadius, mShapePaint);
                mTextPaint.getTextBounds(mPreviewText, 0, mPreviewText.length() - 1, mTextBounds);
                float yPos = mPreviewCenterY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(mPreviewText, mPreviewCenterX, yPos, mTextPaint);
            }
        }

        /**
         * Position and text update on every call; the fade-in starts only on the first call after
         * closing.
         */
        public void open(float touchY, String text) {
            mPreviewCenterY = touchY;
            mPreviewText = text;
            if (!mIsOpen) {
                startAnimation();
                mIsOpen = true;
            }
        }

        @Override
        public void setBackgroundColor(int color) {
            mShapePaint.setColor(color);
        }

        /**
         * The circle's centre sits mPreviewCenterMargin from the left edge for a left handle, or
         * from the right edge r otherwise; it reads the host's mHandlePosition.
         */
        public void setLayout(int l, int t, int r, int b) {
            layout(l, t, r, b);

            if (mHandlePosition == LEFT_HANDLE) {
                mPreviewCenterX = mPreviewCenterMargin;
            } else {

                mPreviewCenterX = r - mPreviewCenterMargin;
            }
        }

        public void setTextColor(int color) {
            mTextPaint.setColor(color);
        }

        /**
         * Animates the alpha of the host's preview field, which is this view once the host has
         * created it: 0 to 1 when not yet open, 1 to 0 when open.
         */
        public void startAnimation() {
            ObjectAnimator alphaAnimator;
            if (!mIsOpen) {

                alphaAnimator = ObjectAnimator.ofFloat(mIndexScrollPreview, "alpha", new float[] { 0.0f, 1.0f });

            } else {

                alphaAnimator = ObjectAnimator.ofFloat(mIndexScrollPreview, "alpha", new float[] { 1.0f, 0.0f });
            }

            alphaAnimator.setDuration(167L);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnimator);
            animatorSet.start();
        }

    }

    /**
     * Watches the indexer. Each change marks its data invalid, clears the language bounds so
     * setLangPosition recomputes them, and posts a runnable that marks the data valid again 200 ms
     * later. removeCallbacks keeps only one runnable pending, so a burst of changes keeps the data
     * invalid until 200 ms after the last.
     */
    class IndexerObserver extends DataSetObserver {
        private final long INDEX_UPDATE_DELAY = 200;
        boolean mDataInvalid = false;
        Runnable mUpdateIndex = new Runnable() {
            @Override
            public void run() {
                mDataInvalid = false;
            }
        };

        IndexerObserver() {
        }

        private void notifyDataSetChange() {
            mDataInvalid = true;
            removeCallbacks(mUpdateIndex);
            postDelayed(mUpdateIndex, INDEX_UPDATE_DELAY);
            initLangPositionBounds();
        }

        public boolean hasIndexerDataValid() {
            return !mDataInvalid;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChange();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            notifyDataSetChange();
        }
    }

    /**
     * Values for custom theming; null drawables and -1 colours keep the default. The first two
     * constructors feed setCustomThemeSet. The third is for the constructor that takes a
     * CustomThemeSet, which uses it only when applyOpenTheme is false.
     */
    public static class CustomThemeSet {
        private boolean applyOpenTheme = false;
        private Drawable bgIndexRectDrawable = null;
        private Drawable bgDrawableDefault = null;
        private Drawable bgDrawableDefaultMoreDepth = null;
        private Drawable handleBgScrollDrawable = null;
        private int separatorColor = -1;
        private int textColorDimmed = -1;
        private int smallTextColor = -1;
        private int bigTextColor = -1;
        private int handleTextColorPressed = -1;
        private int effectColor = -1;

        public CustomThemeSet(Drawable bgIndexRectDrawable, Drawable bgDrawableDefault, Drawable bgDrawableDefaultMoreDepth,
                Drawable handleBgScrollDrawable) {
            this.bgIndexRectDrawable = bgIndexRectDrawable;
            this.bgDrawableDefault = bgDrawableDefault;
            this.bgDrawableDefaultMoreDepth = bgDrawableDefaultMoreDepth;
            this.handleBgScrollDrawable = handleBgScrollDrawable;
            this.separatorColor = -1;
            this.textColorDimmed = -1;
            this.handleTextColorPressed = -1;
        }

        public CustomThemeSet(Drawable bgIndexRectDrawable, Drawable bgDrawableDefault, Drawable bgDrawableDefaultMoreDepth,
                Drawable handleBgScrollDrawable, int separatorColor, int textColorDimmed, int handleTextColorPressed) {
            this.bgIndexRectDrawable = bgIndexRectDrawable;
            this.bgDrawableDefault = bgDrawableDefault;
            this.bgDrawableDefaultMoreDepth = bgDrawableDefaultMoreDepth;
            this.handleBgScrollDrawable = handleBgScrollDrawable;
            this.separatorColor = separatorColor;
            this.textColorDimmed = textColorDimmed;
            this.handleTextColorPressed = handleTextColorPressed;
        }

        public CustomThemeSet(Drawable bgDrawableDefault, int textColorDimmed, int smallTextColor, int bigTextColor, int effectColor,
                boolean applyOpenTheme) {
            this.bgDrawableDefault = bgDrawableDefault;
            this.textColorDimmed = textColorDimmed;
            this.smallTextColor = smallTextColor;
            this.bigTextColor = bigTextColor;
            this.effectColor = effectColor;
            this.applyOpenTheme = applyOpenTheme;
        }
    }

    private static final boolean AMERICANO = false;

    private static final boolean LATTE = false;

    private static final boolean MOCHA = false;

    private static final String TAG = "TwLangIndexScrollView";

    /**
     * An entry starting with this character is shown as the word "favorite" in the popup.
     */
    private static final char FAVORITE_CHAR = '\u2606';

    private static final boolean TW_SCAFE_2016B = true;

    /**
     * Shared by all instances and inner classes, and created on first use.
     */
    private static Typeface mSECRobotoLightRegularFont;

    public static final int LEFT_HANDLE = 0;

    public static final int RIGHT_HANDLE = 1;

    /**
     * With a maximum depth of 1, addSubIndex refuses to add levels, so sub-indexes appear only
     * after setSubscrollLimit raises the limit.
     */
    public static final int DEFAULT_MAX_DEPTH = 1;

    public static final int DARK_THEME = 0;

    private final boolean debug = false;

    private boolean mIsFavoriteContactMode = false;

    IndexScroll mIndexScroll;

    private int mIndexScrollAdditionalSpace;

    private SemIndexScrollEffect mIndexScrollEffect;

    private IndexScrollPreview mIndexScrollPreview;

    private int mIndexScrollViewTheme = DARK_THEME;

    private IndexRectangleTextView mIndexRectangleTextView;

    private int mHandlePosition = RIGHT_HANDLE;

    private final IndexerObserver mIndexerObserver = new IndexerObserver();

    private boolean m_bSimpleIndexScroll = false;

    private TwAbstractIndexer mIndexer;

    private OnIndexSelectedListener mOnIndexSelectedListener = null;

    private OnIndexScrollEffectListener mOnIndexScrollEffectListener;

    /**
     * Index string computed for the latest move, compared with mCurrentIndex to detect level
     * changes.
     */
    private String mCalculatedIndexStr;

    /**
     * Index path under the finger, one entry per level; null when no touch is active or the finger
     * left the index.
     */
    private String mCurrentIndex;

    private boolean mRegisteredDataSetObserver = false;

    /**
     * Set when the current entry has no sub-letters, so moves into further columns are ignored
     * until the finger comes back.
     */
    private boolean m_bNoSubIndexes;

    /**
     * Values of mScrollLogic, telling getDotIndexByY and isInSelectedIndexRect which band to use
     * for a dot row.
     */
    private int FEW_ELEMENT_LOGIC = 0;

    private int MANY_ELEMENT_LOGIC = 1;

    /**
     * Dot groups of at least this many letters use the two-row band at the top level.
     */
    private int MANY_ELEMENTS_REPRESENTED_BY_DOT = 8;

    private int mScrollLogic = FEW_ELEMENT_LOGIC;

    private boolean mHasOverlayChild = false;

    private ViewGroupOverlay mViewGroupOverlay;

    /**
     * False while the language-switch animation runs; moves are swallowed and the preview is not
     * drawn meanwhile.
     */
    private boolean mAnimEnd = true;

    private int mColorPrimary = -1;

    private int mColorPrimaryDark = -1;

    private boolean mIsFluid = true;

    /**
     * Last touch Y, used to place the fluid thumb; OUT_OF_BOUNDARY when no finger is down.
     */
    private float mTouchY = OUT_OF_BOUNDARY;

    private boolean mEnableCustomTheme = false;

    private Drawable mCstmBgIndexRectDrawable = null;
    private Drawable mCstmBgDrawableDefault = null;
    private Drawable mCstmBgDrawableDefaultMoreDepth = null;
    private Drawable mCstmHandleBgScrollDrawable = null;
    private int mCstmSeparatorColor = -1;
    private int mCstmTextColorDimmed = -1;
    private int mCstmSmallTextColor = -1;
    private int mCstmBigTextColor = -1;
    private int mCstmHandleTextColorPressed = -1;
    private int mCstmEffectColor = -1;

    /**
     * Difference between the list's item count and the indexer's item count, -1 until
     * setLangPosition first computes it; it is applied only when between 0 and 5.
     */
    private int mFirstLanguageGap = -1;

    private static final int NO_PREV_LANG = 0;

    /**
     * Language the indexer was last switched to; also the fallback when a position matches no
     * language.
     */
    private int mPrevSetLang = NO_PREV_LANG;

    public static final int LIGHT_THEME = 1;

    private int mNumberOfLanguages;

    private Context mContext;

    /**
     * Per-language ranges. The scroll ones are list positions shifted by mFirstLanguageGap, and
     * the Db ones are the indexer's own positions. -1 marks a language whose start equals the next
     * language's start.
     */
    private int[] mLangScrollStartPositions;

    private int[] mLangScrollEndPositions;

    private int[] mLangDbStartPositions;

    private int[] mLangDbEndPositions;

    private static final float OUT_OF_BOUNDARY = -9999.0f;

    /**
     * While true, dispatchDraw does not resize the index, so layout is not redone during that
     * animation.
     */
    private boolean mSipResizeAnimationState = false;

    /**
     * Stores the state for dispatchDraw; always returns false.
     */
    protected boolean dispatchSipResizeAnimationState(boolean animProgress) {
        mSipResizeAnimationState = animProgress;
        return false;
    }

    public TwLangIndexScrollView(Context context) {
        super(context);
        this.mContext = context;
        mCurrentIndex = null;
        init(context, mHandlePosition, mIndexScrollViewTheme);
    }

    /**
     * Reads the handle side from the view attributes, falling back to the right handle when the
     * value cannot be parsed.
     */
    public TwLangIndexScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        if (TW_SCAFE_2016B) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwIndexView);
            mIsFluid = true;

            try {
                mHandlePosition = typedArray.getInt(R.styleable.TwIndexView_twIndexViewHandlePosition, RIGHT_HANDLE);
            } catch (NumberFormatException e) {
                String warningMessage = "Occured NumberFormatException. Set handle position as default.(RIGHT_HANDLE)";
                Log.e(TAG, warningMessage);
                mHandlePosition = RIGHT_HANDLE;
            }

            m_bNoSubIndexes = false;

            init(context, mHandlePosition, mIndexScrollViewTheme);
            typedArray.recycle();
        }
    }

    public TwLangIndexScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;
        m_bNoSubIndexes = false;
        init(context, mHandlePosition, mIndexScrollViewTheme);
    }

    public TwLangIndexScrollView(Context context, int theme) {
        super(context);

        this.mContext = context;
        m_bNoSubIndexes = false;
        init(context, mHandlePosition, mIndexScrollViewTheme);
    }

    /**
     * The custom values are applied only when applyOpenTheme is false, and they must be set before
     * init, which loads the theme from them.
     */
    public TwLangIndexScrollView(Context context, CustomThemeSet customThemeSet) {
        super(context);

        this.mContext = context;
        mCurrentIndex = null;
        mIsFluid = true;

        if (!customThemeSet.applyOpenTheme) {
            mEnableCustomTheme = true;
            mCstmBgDrawableDefault = customThemeSet.bgDrawableDefault;
            mCstmTextColorDimmed = customThemeSet.textColorDimmed;
            mCstmSmallTextColor = customThemeSet.smallTextColor;
            mCstmBigTextColor = customThemeSet.bigTextColor;
            mCstmEffectColor = customThemeSet.effectColor;
        }

        init(context, mHandlePosition, mIndexScrollViewTheme);
    }

    /**
     * Used when the finger jumps several columns at once. It opens one sub-index per missing
     * column, asks the new level for its entry at that column's x and notifies the list. It stops
     * early when an entry has no sub-letters. Example: right handle, width 1080, columns of 60 px
     * and depth 1 probe x 1020, then 960.
     */
    private void addMissingSubIndexes(int x, int y, int subindexes_to_add) {
        boolean no_more_subindices_for_next_iteration = false;

        int item_plus_sep_width = mIndexScroll.getItemPlusSpaceWidth();
        int curr_width = item_plus_sep_width * mIndexScroll.getDepth();
        int position = mIndexScroll.getPosition();
        int width = getWidth();

        for (int i = 0; i < subindexes_to_add && !no_more_subindices_for_next_iteration; ++i) {

            String[] sub_index_array = getSubIndexes(mCurrentIndex);
            if (sub_index_array == null || sub_index_array.length == 0) {
                no_more_subindices_for_next_iteration = true;
            } else {

                mIndexScroll.addSubIndex(sub_index_array);

                int touchX = position == LEFT_HANDLE ? curr_width : width - curr_width;
                mCalculatedIndexStr = mIndexScroll.getIndexByPosition(touchX, y);
                curr_width += item_plus_sep_width;

                int pos = getListViewPosition(mCalculatedIndexStr);
                if (pos != -1) {
                    notifyIndexChange(pos);
                }

                mCurrentIndex = mCalculatedIndexStr;
            }
        }
    }

    /**
     * End of a language's range in the indexer: the last item, unless another language starts
     * later, in which case the position before the nearest such start. Example: starts 0 and 50 in
     * 80 items make the first language end at 49 and the last at 79.
     */
    private int calcEndPosition(int startPos, int maxLangStartPos) {
        int endPosition = mIndexer.getItemCount() - 1;
        int currentLangPos = startPos;

        if (currentLangPos != maxLangStartPos) {

            for (int iii = 0; iii < mNumberOfLanguages; iii++) {

                if (mLangDbStartPositions[iii] - 1 < endPosition && mLangDbStartPositions[iii] - 1 >= currentLangPos) {
                    endPosition = mLangDbStartPositions[iii] - 1;
                }
            }
        }
        return endPosition;
    }

    /**
     * Language whose indexer range contains the position, mPrevSetLang when none does, or -1
     * before the ranges exist.
     */
    private int getDbPositionLanguage(int absPosition) {
        int currentLang = -1;

        if (mLangDbStartPositions == null || mLangDbEndPositions == null) {
            return currentLang;
        }

        for (currentLang = 0; currentLang < mNumberOfLanguages; ++currentLang) {
            if (absPosition >= mLangDbStartPositions[currentLang] && absPosition <= mLangDbEndPositions[currentLang]) {
                break;
            }
        }

        if (currentLang == mNumberOfLanguages) {
            currentLang = mPrevSetLang;
        }
        return currentLang;

    }

    /**
     * Position of the first alphabet entry that belongs to the indexer's current language, or -1
     * when none does.
     */
    private int getFirstAlphabetCharacterIndex() {
        int lang = mIndexer.getCurrentLang();
        int index = 0;

        int length = mIndexer.getAlphabetArray().length;
        while (index < length && lang != mIndexer.getLangbyIndex(index)) {
            ++index;
        }

        if (index >= length) {
            index = IndexScroll.FIRST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE;
        }

        return index;
    }

    /**
     * Number of alphabet entries after the current language's last one. Example: 36 entries with
     * the last match at 25 give 10. The result is -1 without an indexer, or when the match is at 0
     * or missing.
     */
    private int getLastAlphabetCharacterIndex() {
        int index = -1;

        if (mIndexer != null) {
            int lang = mIndexer.getCurrentLang();

            int length = mIndexer.getAlphabetArray().length;
            int i;
            for (i = length - 1; i >= 0 && mIndexer != null && lang !=
                    mIndexer.getLangbyIndex(i); --i) {
            }
            if (i > 0) {
                index = length - i - 1;
            }
        }

        return index;
    }

    /**
     * Finds the list position for an index string. For several characters, the indexer lists the
     * entries below the prefix and the last character is looked up among them. One character is
     * looked up in the current index info, the last match winning. If that position falls in a
     * known language's range and the selected row belongs to another language, the indexer is
     * switched to that language, searched again and switched back. Returns -1 when nothing
     * matches.
     */
    private int getListViewPosition(String index) {
        int returnPos = -1;
        ArrayList<TwAbstractIndexer.IndexInfo> infoList = null;
        if (index == null || mIndexer == null) {
            return returnPos;
        }

        boolean switch_db = false;
        int original_lang = mIndexer.getCurrentLang();

        if (index.length() > 1) {
            String meta = index.substring(0, index.length() - 1);
            String letter = index.substring(index.length() - 1);

            infoList = mIndexer.getIndexInfo(meta, true);

            index = letter;
        } else if ((index.length() == 1)) {
            int lang = mIndexer.getLangbyIndex(mIndexScroll.getSelectedIndex());

            infoList = mIndexer.getIndexInfo();
            if (infoList == null || infoList.size() <= 0) {
                return returnPos;
            } else {
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i).mIndexString.equals(index)) {
                        returnPos = infoList.get(i).mPosition;
                    }
                }
            }

            int dbLang = getDbPositionLanguage(returnPos);
            if (dbLang == -1 || lang == original_lang) {
                return returnPos;
            }

            mIndexer.setMultiLangIndexer(dbLang);
            switch_db = true;

            infoList = mIndexer.getIndexInfo();
        }

        if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).mIndexString.equals(index)) {
                    returnPos = infoList.get(i).mPosition;
                }
            }
        }

        // The indexer is shared state, so it is set back to the original language and its index
        // info reloaded.
        if (switch_db) {
            mIndexer.setMultiLangIndexer(original_lang);
            mIndexer.getIndexInfo();
        }
        return returnPos;
    }

    /**
     * Columns up to the finger, minus the levels open, minus one. Example: finger in column 3 at
     * depth 1 gives 1 level to add.
     */
    private int getNumberOfMissingSubIndexes(int x) {

        return mIndexScroll.getNumberOfSmallerOrEqualIndexes(x) - mIndexScroll.getDepth() - 1;
    }

    /**
     * Letters one level below name, or null when there are none; entries whose mExists is false
     * stay null in the array.
     */
    private String[] getSubIndexes(String name) {
        ArrayList<TwAbstractIndexer.IndexInfo> indexInfo = mIndexer.getIndexInfo(name, true);
        String[] sub_index_array = null;

        if (indexInfo == null || (indexInfo != null && indexInfo.size() == 0)) {

            sub_index_array = null;
        } else {
            sub_index_array = new String[indexInfo.size()];

            for (int i = 0; i < indexInfo.size(); ++i) {
                if (indexInfo.get(i).mExists) {

                    sub_index_array[i] = new String(indexInfo.get(i).mIndexString);
                }
            }
        }

        return sub_index_array;
    }

    /**
     * Turns touch events into index selection. DOWN selects the entry under the finger; returning
     * false when it is outside the index means the view gets no further events of that gesture. UP
     * and CANCEL clear sub-indexes, the selection, the popup and the thumb. MOVE opens sub-indexes
     * when the finger enters a column without one, closes levels when the path got shorter, or
     * just updates the selection and preview. Handled events redraw the view.
     */
    private boolean handleMotionEvent(MotionEvent event) {
        boolean returnValue = false;
        int action = event.getAction();
        float touchY = event.getY();
        float touchX = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) touchX;
                int y = (int) touchY;

                mCurrentIndex = mIndexScroll.getIndexByPosition(x, y);

                if (mCurrentIndex != null) {

                    // Simple mode reports the raw row instead of asking the indexer.
                    int pos = m_bSimpleIndexScroll ? mIndexScroll.getSelectedIndex() : getListViewPosition(mCurrentIndex);

                    if (pos != -1) {
                        notifyIndexChange(pos);
                    }
                } else {
                    return returnValue;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                mCurrentIndex = null;

                m_bNoSubIndexes = false;

                mIndexScroll.removeAllSubIndexes();

                mIndexScroll.resetSelectedIndex();

                if (!mIsFluid) {
                    mIndexRectangleTextView.setVisibility(View.INVISIBLE);

                }

                mTouchY = OUT_OF_BOUNDARY;
                break;

            case MotionEvent.ACTION_MOVE:

                x = (int) touchX;
                y = (int) touchY;

                int missing_subindexes_count = getNumberOfMissingSubIndexes(x);

                // After an entry proved to have no sub-letters, further columns are ignored.
                if (m_bNoSubIndexes) {
                    if (missing_subindexes_count >= 1) {
                        return true;
                    }
                }

                // While the language-switch animation runs, moves are consumed without changing
                // the selection.
                if (!mAnimEnd) {
                    return true;
                }

                mCalculatedIndexStr = mIndexScroll.getIndexByPosition(x, y);

                // Null means the finger is in a column that needs a sub-index. Missing middle
                // levels are added first, then one for the current entry. An entry with no
                // sub-letters sets m_bNoSubIndexes and skips notifying.
                if (mCurrentIndex != null && mCalculatedIndexStr == null && m_bSimpleIndexScroll == false) {

                    if (missing_subindexes_count > 0) {

                        addMissingSubIndexes(x, y, missing_subindexes_count);

                        mCalculatedIndexStr = mIndexScroll.getIndexByPosition(x, y);
                    }

                    String[] sub_index_array = getSubIndexes(mCurrentIndex);

                    if (sub_index_array == null || sub_index_array.length <= 0) {

                        m_bNoSubIndexes = true;

                        break;
                    }

                    mIndexScroll.addSubIndex(sub_index_array);

                    mCurrentIndex = mIndexScroll.getIndexByPosition(x, y);

                    int pos = getListViewPosition(mCalculatedIndexStr);
                    if (pos != -1) {
                        notifyIndexChange(pos);
                    }
                } else if (mCurrentIndex != null && mCalculatedIndexStr != null && mCalculatedIndexStr.length() < mCurrentIndex.length()) {

                    // A shorter path means the finger moved back toward the handle, so one level
                    // is removed per missing character.
                    m_bNoSubIndexes = false;
                    int replace_level_count = mCurrentIndex.length() - mCalculatedIndexStr.length();
                    for (int i = 0; i < replace_level_count; ++i) {

                        mIndexScroll.removeSubIndex();
                    }

                    mCurrentIndex = mIndexScroll.getIndexByPosition(x, y);

                    int pos = m_bSimpleIndexScroll ? mIndexScroll.getSelectedIndex() : getListViewPosition(mCurrentIndex);
                    if (pos != -1) {
                        notifyIndexChange(pos);
                    }
                } else {

                    m_bNoSubIndexes = false;
                    mCurrentIndex = mIndexScroll.getIndexByPosition(x, y);

                    // Only the same-depth branch updates the preview, and only for a non-empty
                    // entry; storing mTouchY also moves the thumb on the next draw.
                    if (mIsFluid && mIndexScroll.isAlphabetInit() && mCurrentIndex != null && mCurrentIndex.length() != 0) {
                        mIndexScroll.setEffectText(mCurrentIndex);
                        mIndexScroll.drawEffect(touchY);
                        mTouchY = touchY;
                    }

                    int pos = m_bSimpleIndexScroll ? mIndexScroll.getSelectedIndex() : getListViewPosition(mCurrentIndex);
                    if (pos != -1) {
                        notifyIndexChange(pos);
                    }
                }
                break;

            default:
                return returnValue;
        }

        invalidate();
        return true;
    }

    /**
     * In fluid mode the preview is created and added to the overlay before IndexScroll, whose init
     * colours it. getWidth and getHeight are still 0 during construction, so these sizes are
     * replaced when dispatchDraw calls setDimensionns. Without fluid mode the popup child is
     * created or re-added, filling the view and hidden.
     */
    private void init(Context context, int handlePosition, int theme) {

        if (mIsFluid) {

            mViewGroupOverlay = getOverlay();

            if (mIndexScrollEffect == null) {

            }

            if (mIndexScrollPreview == null) {

                mIndexScrollPreview = new IndexScrollPreview(mContext);
                mIndexScrollPreview.setLayout(0, 0, getWidth(), getHeight());
                mViewGroupOverlay.add(mIndexScrollPreview);
            }

            mHasOverlayChild = true;

            mIndexScroll = new IndexScroll(mContext, getHeight(), getWidth(), handlePosition, theme);
            mIndexScroll.setMaxDepth(DEFAULT_MAX_DEPTH);

        } else {

            mIndexScroll = new IndexScroll(mContext, getHeight(), getWidth(), handlePosition, theme);
            mIndexScroll.setMaxDepth(DEFAULT_MAX_DEPTH);

            if (mIndexRectangleTextView == null) {
                mIndexRectangleTextView = new IndexRectangleTextView(context, theme);
            } else {
                removeView(mIndexRectangleTextView);
            }

            mIndexRectangleTextView.setVisibility(View.INVISIBLE);
            addView(mIndexRectangleTextView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * Computes each language's start and end, both as indexer positions and as list positions
     * shifted by mFirstLanguageGap. It switches the shared indexer to each language in turn, then
     * back to mPrevSetLang. A language whose start equals the next one's gets -1 bounds. Returns
     * false in simple mode, without an indexer, or without language alphabets.
     */
    private boolean initIndexerLanguagesBounds() {
        boolean isLangAlphabetArrayEmpty;
        if (mIndexer != null && !m_bSimpleIndexScroll && mIndexer.getLangAlphabetArray() != null) {
            isLangAlphabetArrayEmpty = false;
        } else {
            isLangAlphabetArrayEmpty = true;
        }

        if (isLangAlphabetArrayEmpty) {
            return false;
        }

        boolean isFirstLanguageFinished = false;
        mNumberOfLanguages = mIndexer.getLangAlphabetArray().length;

        mLangScrollStartPositions = new int[mNumberOfLanguages];
        mLangScrollEndPositions = new int[mNumberOfLanguages];

        mLangDbStartPositions = new int[mNumberOfLanguages];
        mLangDbEndPositions = new int[mNumberOfLanguages];

        int maxLangStartPos = -1;
        for (int i = 0; i < mNumberOfLanguages; i++) {

            mIndexer.setMultiLangIndexer(i);
            int singleLangStartIndex;
            mIndexer.getIndexInfo();
            singleLangStartIndex = mIndexer.getCurrentLangStartPosition();

            int newStartPosition = singleLangStartIndex;
            // Languages after the first are shifted by the gap only when it is 0 to 5 and the
            // shifted start stays within the items.
            if (i > 0 && mFirstLanguageGap >= 0 && mFirstLanguageGap <= 5 && newStartPosition + mFirstLanguageGap <= mIndexer.getItemCount() -
                    1) {

                if (i == 1) {
                    isFirstLanguageFinished = true;
                }
                newStartPosition += mFirstLanguageGap;
            }

            mLangDbStartPositions[i] = singleLangStartIndex;
            if (singleLangStartIndex > maxLangStartPos) {
                maxLangStartPos = singleLangStartIndex;
            }

            mLangScrollStartPositions[i] = newStartPosition;

            if (i > 0) {
                boolean languagesOverlapped = newStartPosition == mLangScrollStartPositions[i - 1];

                boolean languagesOverlappedWithGap = false;
                if (i == 1 && isFirstLanguageFinished) {
                    languagesOverlappedWithGap = newStartPosition - mFirstLanguageGap == mLangScrollStartPositions[i - 1];

                }

                // Equal starts mean the earlier language has no items, so it is marked with -1.
                if (languagesOverlapped || languagesOverlappedWithGap) {

                    mLangDbStartPositions[i - 1] = -1;
                    mLangScrollStartPositions[i - 1] = -1;
                }
            }
        }

        mIndexer.setMultiLangIndexer(mPrevSetLang);
        mIndexer.getIndexInfo();

        for (int i = 0; i < mNumberOfLanguages; ++i) {
            if (mLangScrollStartPositions[i] == -1) {

                mLangScrollEndPositions[i] = -1;
                mLangDbEndPositions[i] = -1;
                continue;
            }

            int singleLangStartPos = mIndexer.getCurrentLangStartPosition();
            mLangDbEndPositions[i] = calcEndPosition(mLangDbStartPositions[i], maxLangStartPos);
            mLangScrollEndPositions[i] = mLangDbEndPositions[i];
            if (mFirstLanguageGap >= 0 && mFirstLanguageGap <= 5 && singleLangStartPos + mFirstLanguageGap <= mIndexer.getItemCount() - 1) {

                mLangScrollEndPositions[i] += mFirstLanguageGap;
            }
        }
        return true;
    }

    /**
     * Cleared bounds make setLangPosition rebuild them on its next call.
     */
    private void initLangPositionBounds() {

        mLangScrollStartPositions = null;
        mLangScrollEndPositions = null;

        mLangDbStartPositions = null;
        mLangDbEndPositions = null;
    }

    /**
     * Returns the direction of the first character with a strong direction; leading whitespace and
     * other neutral characters are skipped. Example: "(" followed by a Hebrew letter counts as
     * right-to-left. Empty or null text counts as left-to-right.
     */
    private boolean isTextRTL(CharSequence text) {
        boolean isRTL = false;
        if (!TextUtils.isEmpty(text)) {
            int charCount = text.length();
            int charCode = Character.codePointAt(text, 0);
            byte bidiClass = Character.getDirectionality(charCode);
            int index = 0;

            // Skip neutral characters until a strong direction is found.
            while ((bidiClass == Character.DIRECTIONALITY_OTHER_NEUTRALS || bidiClass == Character.DIRECTIONALITY_WHITESPACE)
                    && ++index < charCount) {
                charCode = Character.codePointAt(text, index);
                if ((Character.getDirectionality(charCode) != Character.DIRECTIONALITY_OTHER_NEUTRALS)
                        && (Character.getDirectionality(charCode) != Character.DIRECTIONALITY_WHITESPACE)) {
                    bidiClass = Character.getDirectionality(charCode);
                }
            }

            if ((bidiClass == Character.DIRECTIONALITY_RIGHT_TO_LEFT) || (bidiClass == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                    || (bidiClass == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING)
                    || (bidiClass == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE)) {

                isRTL = true;
            }
        }

        return isRTL;
    }

    /**
     * Listener exceptions are caught and printed, so touch handling carries on.
     */
    private void notifyIndexChange(int pos) {
        try {
            if (mOnIndexSelectedListener != null) {
                mOnIndexSelectedListener.onIndexSelected(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the indexer language when list position pos enters another language's range. It
     * then reloads the alphabet, resets sub-indexes and selection, and slides the strip. The gap
     * between the list's and the indexer's item counts is derived once: 103 list items for 100
     * indexer items give 2. Bounds are built lazily; nothing happens in simple mode or without an
     * indexer.
     */
    private void setLangPosition(TwLangIndexScrollView v, int pos, int itemsCount) {

        if (m_bSimpleIndexScroll) {
            return;
        }

        if (mIndexer == null) {
            return;
        }
        if (mLangScrollStartPositions == null || mLangScrollEndPositions == null) {
            if (mFirstLanguageGap == -1) {
                mFirstLanguageGap = itemsCount - (mIndexer.getItemCount() + 1);
            }

            boolean isLangPosInitialized = initIndexerLanguagesBounds();

            if (!isLangPosInitialized) {
                return;
            }
        }

        int lang = 0;

        for (lang = 0; lang < mNumberOfLanguages; lang++) {
            if ((pos < mLangScrollStartPositions[lang]) || (pos > mLangScrollEndPositions[lang])) {
                continue;
            }

            break;
        }
        // A position that lies in no range keeps the current language.
        if (lang == mNumberOfLanguages) {
            lang = mPrevSetLang;
        }

        if (mPrevSetLang != lang) {

            mIndexer.setMultiLangIndexer(lang);

            mIndexScroll.removeAllSubIndexes();
            mIndexScroll.resetSelectedIndex();
            mIndexScroll.setAlphabetArray(mIndexer.getAlphabetArray(), getFirstAlphabetCharacterIndex(), getLastAlphabetCharacterIndex());

            // A NoClassDefFoundError from the animation is swallowed, so the language still
            // switches without the slide.
            try {

                startAnimation(this, mPrevSetLang, lang, 0f);
            } catch (NoClassDefFoundError e) {

            }

            mPrevSetLang = lang;

            invalidate();
        }
    }

    /**
     * Slides the target's y back to the current top over 300 ms. It starts one strip height less a
     * row below when moving to a higher-numbered language, or above when moving to a lower one.
     * mAnimEnd is false from start to end, which blocks moves and the preview. Example: strip 600
     * px, rows 20 px and top 0 make the forward slide run from 580 to 0.
     */
    private void startAnimation(Object target, int oldLang, int newLang, float offset) {

        int curTop = getTop();
        try {

            ObjectAnimator animatorForward = ObjectAnimator.ofFloat(target, "y", new float[] { mIndexScroll.getHeight() -
                    mIndexScroll.getItemHeight(), curTop });
            ObjectAnimator animatorBackward = ObjectAnimator.ofFloat(target, "y", new float[] { mIndexScroll.getItemHeight() -
                    mIndexScroll.getHeight(), curTop });

            final AnimatorSet animatorSet = new AnimatorSet();

            if (oldLang < newLang) {
                animatorSet.play(animatorForward);
            } else {
                animatorSet.play(animatorBackward);
            }

            animatorSet.setDuration(300L);
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                    mAnimEnd = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {

                    if (mIsFluid) {

                    }
                    mAnimEnd = false;
                }

            });
            animatorSet.start();
        } catch (NoClassDefFoundError e) {
            throw e;
        }
    }

    /**
     * Draws the children first, then refreshes the index size unless mSipResizeAnimationState is
     * set. It updates the preview or popup for a non-empty current index and draws the index strip
     * last, so it sits on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mIndexScroll == null) {
            return;
        }
        if (!mSipResizeAnimationState) {
            mIndexScroll.setDimensionns(getWidth(), getHeight());
        }

        if (mCurrentIndex != null && mCurrentIndex.length() != 0) {
            if (mIsFluid) {
                if (mIndexScrollEffect != null) {
                    mIndexScrollEffect.setLayout(0, 0, getWidth(), getHeight());
                }

                if (mIndexScrollPreview != null) {
                    mIndexScrollPreview.setLayout(0, 0, getWidth(), getHeight());
                    mIndexScrollPreview.invalidate();
                }
            } else {
                mIndexRectangleTextView.setIndexRectText(mCurrentIndex);

                if (mIndexRectangleTextView.getVisibility() != View.VISIBLE) {
                    mIndexRectangleTextView.setVisibility(View.VISIBLE);
                } else {
                    mIndexRectangleTextView.invalidate();
                }
            }
        }

        if (mIndexScroll != null && mIndexScroll.isAlphabetInit()) {
            mIndexScroll.draw(canvas);
        }
    }

    public void enableCustomTheme(boolean enable) {
        mEnableCustomTheme = enable;
    }

    public int getFirstHandleWidth() {
        return mIndexScroll.getItemWidth();
    }

    public int getHandlePosition() {
        return mHandlePosition;
    }

    public void isFavoriteContactMode(boolean mode) {
        mIsFavoriteContactMode = mode;
    }

    /**
     * Re-adds the preview removed on detach and registers the observer once; onDetachedFromWindow
     * undoes both, so attach and detach stay balanced.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mIsFluid && !mHasOverlayChild) {

            mViewGroupOverlay.add(mIndexScrollPreview);
            mHasOverlayChild = true;
        }

        if (mIndexer != null && mRegisteredDataSetObserver != true) {

            mIndexer.registerDataSetObserver(mIndexerObserver);
            mRegisteredDataSetObserver = true;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mIsFluid && mHasOverlayChild) {

            mViewGroupOverlay.remove(mIndexScrollPreview);
            mHasOverlayChild = false;
        }

        if (mIndexer != null && mRegisteredDataSetObserver != false) {

            mIndexer.unregisterDataSetObserver(mIndexerObserver);
            mRegisteredDataSetObserver = false;
        }

    }

    @Override
    public void onScroll(AbsListView view, int lvPosition, int listViewSize, int itemCount) {
        if (getVisibility() == VISIBLE && getParent() != null) {

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The superclass result is ignored; handleMotionEvent decides whether the gesture is
        // consumed.
        super.onTouchEvent(event);
        return handleMotionEvent(event);
    }

    /**
     * The extra space widens the area around the strip that getIndexByPosition and getIndexByY
     * accept.
     */
    public void setAdditionalTouchAreaEnabled(boolean enable) {
        if (enable) {
            mIndexScrollAdditionalSpace = (int) mContext.getResources().getDimension(R.dimen.tw_indexview_first_handle_additional_width);
        } else {
            mIndexScrollAdditionalSpace = 0;
        }
    }

    /**
     * Only stores the values and turns custom theming on. They take effect when
     * setIndexScrollViewTheme or setHandlePosition next reloads the strip theme, or setTheme
     * reloads the popup.
     */
    public void setCustomThemeSet(CustomThemeSet cstmThemeSet) {
        mCstmBgIndexRectDrawable = cstmThemeSet.bgIndexRectDrawable;

        mCstmBgDrawableDefault = cstmThemeSet.bgDrawableDefault;
        mCstmBgDrawableDefaultMoreDepth = cstmThemeSet.bgDrawableDefaultMoreDepth;
        mCstmHandleBgScrollDrawable = cstmThemeSet.handleBgScrollDrawable;

        mCstmSeparatorColor = cstmThemeSet.separatorColor;
        mCstmTextColorDimmed = cstmThemeSet.textColorDimmed;
        mCstmHandleTextColorPressed = cstmThemeSet.handleTextColorPressed;

        mEnableCustomTheme = true;
    }

    /**
     * The outer field is also read by the preview when it lays itself out.
     */
    public void setHandlePosition(int position) {
        mHandlePosition = position;
        mIndexScroll.setPosition(mHandlePosition);
    }

    public void setIndexScrollMargin(int topMargin, int bottomMargin) {
        if (mIndexScroll == null) {
            return;
        }

        mIndexScroll.setIndexScrollBgMargin(topMargin, bottomMargin);
    }

    public void setIndexScrollViewTheme(int theme) {
        mIndexScroll.setIndexScrollViewTheme(theme);

        // The popup exists only without fluid mode.
        if (!mIsFluid) {
            mIndexRectangleTextView.setTheme(theme);
        }
    }

    /**
     * Replaces the indexer, which must not be null. It moves the observer from the old indexer to
     * the new one, leaves simple mode and reapplies the thumb tint. It restores the last language
     * on the new indexer, loads its alphabet into the strip and rebuilds the language bounds.
     */
    public void setIndexer(TwAbstractIndexer indexer) {
        if (indexer == null) {
            throw new IllegalArgumentException("TwIndexView.setIndexer(indexer) : indexer=null.");
        }

        if (mIndexer != null && mRegisteredDataSetObserver != false) {

            mIndexer.unregisterDataSetObserver(mIndexerObserver);
            mRegisteredDataSetObserver = false;
        }
        m_bSimpleIndexScroll = false;

        if (!mIsFluid) {
            mIndexRectangleTextView.setColorAll(m_bSimpleIndexScroll);
        }

        mIndexer = indexer;
        mIndexer.registerDataSetObserver(mIndexerObserver);
        mRegisteredDataSetObserver = true;

        if (mIndexScroll.mScrollThumbBgDrawable != null) {

            mIndexScroll.mScrollThumbBgDrawable.setTint(mIndexScroll.mThumbColor);
        }

        if (mPrevSetLang != NO_PREV_LANG) {
            mIndexer.setMultiLangIndexer(mPrevSetLang);

            mIndexer.getIndexInfo(mIndexer.getAlphabetArray()[mIndexer.getCurrentLangStartIndex()]);
            mIndexScroll.removeAllSubIndexes();
            mIndexScroll.resetSelectedIndex();
        }

        mIndexScroll.setAlphabetArray(mIndexer.getAlphabetArray(), getFirstAlphabetCharacterIndex(), getLastAlphabetCharacterIndex());

        mLangScrollStartPositions = null;
        mLangScrollEndPositions = null;
        mLangDbStartPositions = null;
        mLangDbEndPositions = null;
        initIndexerLanguagesBounds();
    }

    public void setOnIndexScrollEffectListener(OnIndexScrollEffectListener listener) {
        mOnIndexScrollEffectListener = listener;
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener onIndexSelectedListener) {
        mOnIndexSelectedListener = onIndexSelectedListener;
    }

    /**
     * Switches to simple mode. The given strings become the alphabet with no language markers,
     * touches report row numbers instead of indexer positions, and the popup draws in one colour.
     * The handle takes its own width resource. A null array is rejected.
     */
    public void setSimpleIndexHandleChar(String[] contentDescriptionArray) {
        if (contentDescriptionArray == null) {
            throw new IllegalArgumentException("TwIndexView.setIndexHandleChar(handleChar) ");
        }

        if (mIndexer != null) {

        }
        m_bSimpleIndexScroll = true;

        if (!mIsFluid) {
            mIndexRectangleTextView.setColorAll(m_bSimpleIndexScroll);
        }

        if (mIndexScroll.mScrollThumbBgDrawable != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIndexScroll.mScrollThumbBgDrawable.setTint(mIndexScroll.mThumbColor);
        }

        mIndexScroll.setAlphabetArray(contentDescriptionArray, IndexScroll.FIRST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE,
                IndexScroll.LAST_LETTER_NOT_RELEVANT_NOT_MULTI_LANGUAGE);

        setSimpleIndexWidth((int) (mContext.getResources().getDimension(R.dimen.tw_indexview_first_handle_width_clock)));
    }

    public void setSimpleIndexHandleCharForContact(String[] contentDescriptionArray) {
        setSimpleIndexHandleChar(contentDescriptionArray);
    }

    /**
     * Same simple mode, but with the standard first-handle width.
     */
    public void setSimpleIndexHandleCharForContact_HK(String[] contentDescriptionArray) {
        setSimpleIndexHandleChar(contentDescriptionArray);
        setSimpleIndexWidth((int) (mContext.getResources().getDimension(R.dimen.tw_indexview_first_handle_width)));
    }

    public void setSimpleIndexWidth(int handleWidth) {
        if (mIndexScroll == null) {
            return;
        }

        mIndexScroll.setSimpleIndexScrollWidth(handleWidth);
    }

    /**
     * Limits of 1 or less are ignored, leaving the previous maximum depth in place.
     */
    public void setSubscrollLimit(int limit) {
        if (limit > 1) {
            mIndexScroll.setMaxDepth(limit);
        }
    }
}
