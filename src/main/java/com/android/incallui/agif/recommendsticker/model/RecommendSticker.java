/*
 * Holds one recommended sticker product: its identity, price and currency-formatting settings,
 * image URLs, version, and its new-badge and installed flags. An instance is built in one of two
 * ways: from a server ObjectResponse, read by slash-separated paths under result/appInfo and
 * result/currencyInfo, or from one Cursor row of the recommended table. createContentValue and
 * createUriInfo give the column values and table URI for storing the record. They use the same
 * column names and the same "TRUE"/"FALSE" and "1"/"0" text encodings that the cursor reader
 * decodes. Most setters return this so calls can be chained; the five setters for unit placement,
 * grouping, penny, decimal symbol and grouping symbol return void.
 */
package com.android.incallui.agif.recommendsticker.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.client.model.ObjectResponse;
import com.android.incallui.agif.model.AgifAbstractDataModel;

public class RecommendSticker extends AgifAbstractDataModel {

    /**
     * Sets only the fields read here. contentUri, date, path, the badge and installed flags, and
     * the unit-placement, grouping, penny and symbol settings keep their defaults (null, 0 or
     * false). A CurrencyFormat built from such an instance therefore prefixes the unit, turns
     * grouping off and keeps the locale separators.
     */
    public static RecommendSticker createFromObjectResponse(ObjectResponse objRes) {
        RecommendSticker recommendSticker = new RecommendSticker();
        recommendSticker.appID = objRes.getData("result/appInfo/appId");
        recommendSticker.iconImgURL = objRes.getData("result/appInfo/iconImgURL");
        recommendSticker.productID = objRes.getData("result/appInfo/productID");
        recommendSticker.productName = objRes.getData("result/appInfo/productName");
        recommendSticker.price = objRes.getData("result/appInfo/price");
        recommendSticker.discountPrice = objRes.getData("result/appInfo/discountPrice");
        recommendSticker.discountFlag = objRes.getData("result/appInfo/discountFlag");
        recommendSticker.categoryName = objRes.getData("result/appInfo/categoryName");
        recommendSticker.averageRating = objRes.getData("result/appInfo/averageRating");
        recommendSticker.sellerName = objRes.getData("result/appInfo/sellerName");
        recommendSticker.stickerOriginalImgURL = objRes.getData("result/appInfo/stickerOriginalImgURL");
        recommendSticker.stickerAnimatedImgURL = objRes.getData("result/appInfo/stickerAnimatedImgURL");
        recommendSticker.versionCode = objRes.getData("result/appInfo/versionCode");
        recommendSticker.versionName = objRes.getData("result/appInfo/versionName");
        recommendSticker.regDate = objRes.getData("result/appInfo/regDate");
        recommendSticker.currencyUnit = objRes.getData("result/currencyInfo/currencyUnit");
        // Long.parseLong throws NumberFormatException for a null or non-numeric value, so no
        // object is returned in that case.
        recommendSticker.realContentSize = Long.parseLong(objRes.getData("result/appInfo/realContentSize"));
        return recommendSticker;
    }

    /**
     * Reads only the row the cursor is already on; moving the cursor is left to the caller. Each
     * column is found by name through getColumnIndex. The same "_ID" value fills id and is
     * appended to CONTENT_URI_RECOMMENDED to form contentUri; for example, row 7 gives that URI
     * with "/7" appended.
     */
    public static RecommendSticker createFromRecommendCursor(Cursor c) {
        RecommendSticker recommend = new RecommendSticker();

        recommend.appID = c.getString(c.getColumnIndex("package_name"));
        recommend.id = c.getInt(c.getColumnIndex("_ID"));
        recommend.contentUri = ContentUris.withAppendedId(AgifConstant.Uris.CONTENT_URI_RECOMMENDED, c.getInt(c.getColumnIndex("_ID")));
        recommend.date = c.getLong(c.getColumnIndex("date"));
        recommend.price = c.getString(c.getColumnIndex("price"));
        recommend.productName = c.getString(c.getColumnIndex("product_name"));
        recommend.currencyUnit = c.getString(c.getColumnIndex("currency_unit"));
        // The new and installed flags are true only for the exact text "TRUE". Any other value,
        // including null, reads as false, which matches the "TRUE"/"FALSE" that createContentValue
        // writes.
        recommend.newBadge = "TRUE".equals(c.getString(c.getColumnIndex("new")));
        recommend.installed = "TRUE".equals(c.getString(c.getColumnIndex("installed")));
        recommend.sellerName = c.getString(c.getColumnIndex("seller_name"));
        recommend.realContentSize = c.getInt(c.getColumnIndex("real_content_size"));
        recommend.stickerOriginalImgURL = c.getString(c.getColumnIndex("sticker_original_img_url"));
        recommend.stickerAnimatedImgURL = c.getString(c.getColumnIndex("sticker_animated_img_url"));
        recommend.versionCode = c.getString(c.getColumnIndex("version_code"));
        recommend.versionName = c.getString(c.getColumnIndex("version_name"));
        // Unit placement stays a raw string rather than a boolean, because CurrencyFormat tests it
        // against "0" itself.
        recommend.currencyUnitPrecedes = c.getString(c.getColumnIndex("currency_unit_precedes"));
        // The division and penny flags are true only for "1", the value createContentValue writes
        // for true.
        recommend.currencyUnitDivision = "1".equals(c.getString(c.getColumnIndex("currency_unit_division")));
        recommend.digitGroupingSymbol = c.getString(c.getColumnIndex("digit_grouping_symbol"));
        recommend.currencyUnitHasPenny = "1".equals(c.getString(c.getColumnIndex("currency_unit_has_penny")));
        recommend.decimalSymbol = c.getString(c.getColumnIndex("decimal_symbol"));

        return recommend;
    }

    @Override
    public RecommendSticker clone() {
        RecommendSticker recommendSticker = new RecommendSticker();
        recommendSticker.contentUri = this.contentUri;
        recommendSticker.appID = this.appID;
        recommendSticker.discountFlag = this.discountFlag;
        recommendSticker.resultCode = this.resultCode;
        recommendSticker.iconImgURL = this.iconImgURL;
        recommendSticker.productID = this.productID;
        recommendSticker.productName = this.productName;
        recommendSticker.price = this.price;
        recommendSticker.discountPrice = this.discountPrice;
        recommendSticker.categoryName = this.categoryName;
        recommendSticker.averageRating = this.averageRating;
        recommendSticker.path = this.path;
        recommendSticker.currencyUnit = this.currencyUnit;
        recommendSticker.currencyUnitPrecedes = this.currencyUnitPrecedes;
        recommendSticker.currencyUnitDivision = this.currencyUnitDivision;
        recommendSticker.digitGroupingSymbol = this.digitGroupingSymbol;
        recommendSticker.currencyUnitHasPenny = this.currencyUnitHasPenny;
        recommendSticker.decimalSymbol = this.decimalSymbol;
        recommendSticker.newBadge = this.newBadge;
        recommendSticker.installed = this.installed;
        recommendSticker.realContentSize = this.realContentSize;
        recommendSticker.sellerName = this.sellerName;
        recommendSticker.stickerOriginalImgURL = this.stickerOriginalImgURL;
        recommendSticker.stickerAnimatedImgURL = this.stickerAnimatedImgURL;
        recommendSticker.versionCode = this.versionCode;
        recommendSticker.versionName = this.versionName;
        recommendSticker.date = this.date;
        recommendSticker.regDate = this.regDate;
        return recommendSticker;
    }

    @Override
    protected ContentValues createContentValue() {
        String dir = RECOMMENDED_DIR;
        String loc = dir + "/" + this.getAppID();

        ContentValues values = new ContentValues();
        // ContentValues keeps one value per key, so these first date and _data entries are
        // replaced by the later puts of the same keys. The values that end up stored are decided
        // at those later puts.
        values.put("date", System.currentTimeMillis());
        values.put("_data", loc);
        values.put("package_name", this.getAppID());
        // _data is the explicit path when one is set, else loc.
        values.put("_data", this.getPath() != null ? this.getPath() : loc);
        // A date of 0 means unset and is replaced by the current time in milliseconds. A newly
        // built sticker is therefore stamped when it is first written, and a sticker read back
        // from the table keeps its stored date.
        values.put("date", this.getDate() != 0 ? this.getDate() : System.currentTimeMillis());
        values.put("price", this.getPrice());
        values.put("product_name", this.getProductName());
        values.put("currency_unit", this.getCurrencyUnit());
        values.put("currency_unit_precedes", this.getCurrencyUnitPrecedes());
        // Booleans are stored as text: "1"/"0" for the two formatting flags and "TRUE"/"FALSE" for
        // new and installed. These are the values createFromRecommendCursor tests for.
        values.put("currency_unit_division", this.isCurrencyUnitDivision() ? "1" : "0");
        values.put("digit_grouping_symbol", this.getDigitGroupingSymbol());
        values.put("currency_unit_has_penny", this.isCurrencyUnitHasPenny() ? "1" : "0");
        values.put("decimal_symbol", this.getDecimalSymbol());
        values.put("new", this.isNewBadge() ? "TRUE" : "FALSE");
        values.put("installed", this.isInstalled() ? "TRUE" : "FALSE");
        values.put("seller_name", this.getSellerName());
        values.put("real_content_size", this.getRealContentSize());
        values.put("sticker_original_img_url", this.getStickerOriginalImgURL());
        values.put("sticker_animated_img_url", this.getStickerAnimatedImgURL());
        values.put("version_code", this.getVersionCode());
        values.put("version_name", this.getVersionName());
        // contentUri, discountFlag, resultCode, iconImgURL, productID, discountPrice,
        // categoryName, averageRating and regDate get no column here, so they are not kept in the
        // stored row.
        return values;
    }

    @Override
    protected Uri createUriInfo() {
        // The table URI that createFromRecommendCursor also appends row ids to when it builds each
        // contentUri.
        return AgifConstant.Uris.CONTENT_URI_RECOMMENDED;
    }

    /**
     * Prefix for the default _data location built in createContentValue.
     */
    private static final String RECOMMENDED_DIR = "recommended";

    /**
     * Per-row URI; it is set only from a cursor row or through setContentUri.
     */
    private Uri contentUri;
    private String appID;
    private String discountFlag;
    private String resultCode;
    private String iconImgURL;
    private String productID;
    private String productName;
    private String currencyUnit;
    /**
     * In CurrencyFormat, "0" places the unit after the amount and any other value, null included,
     * places it before.
     */
    private String currencyUnitPrecedes;
    /**
     * True turns on digit grouping in CurrencyFormat.
     */
    private boolean currencyUnitDivision;
    private String digitGroupingSymbol;
    /**
     * False makes CurrencyFormat drop all fraction digits.
     */
    private boolean currencyUnitHasPenny;
    private String decimalSymbol;
    private String price;
    private String discountPrice;
    private String categoryName;
    private String averageRating;
    private String path;
    private boolean newBadge;
    private boolean installed;
    /**
     * Held as a long. The response path parses a long, while the cursor path and
     * setRealContentSize supply an int that is widened.
     */
    private long realContentSize;
    private String sellerName;
    private String stickerOriginalImgURL;
    private String stickerAnimatedImgURL;
    private String versionCode;
    private String versionName;
    /**
     * Epoch milliseconds; 0 means not yet set.
     */
    private long date;
    /**
     * Raw string taken from the response only; it is neither stored nor read back from the table.
     */
    private String regDate;

    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * The setters that return this let calls be chained, for example new
     * RecommendSticker().setAppID(a).setPrice(p).
     */
    public RecommendSticker setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
        return this;
    }

    public String getAppID() {
        return appID;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public String getCurrencyUnitPrecedes() {
        return currencyUnitPrecedes;
    }

    public long getDate() {
        return date;
    }

    public String getDecimalSymbol() {
        return decimalSymbol;
    }

    public String getDigitGroupingSymbol() {
        return digitGroupingSymbol;
    }

    public String getIconImgURL() {
        return iconImgURL;
    }

    public String getPath() {
        return path;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public long getRealContentSize() {
        return realContentSize;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getStickerAnimatedImgURL() {
        return stickerAnimatedImgURL;
    }

    public String getStickerOriginalImgURL() {
        return stickerOriginalImgURL;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isCurrencyUnitDivision() {
        return currencyUnitDivision;
    }

    public boolean isCurrencyUnitHasPenny() {
        return currencyUnitHasPenny;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isNewBadge() {
        return newBadge;
    }

    public RecommendSticker setAppID(String appID) {
        this.appID = appID;
        return this;
    }

    public RecommendSticker setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
        return this;
    }

    /**
     * This and the other formatting setters return void, so a chain cannot continue past them.
     */
    public void setCurrencyUnitDivision(boolean currencyUnitDivision) {
        this.currencyUnitDivision = currencyUnitDivision;
    }

    public void setCurrencyUnitHasPenny(boolean currencyUnitHasPenny) {
        this.currencyUnitHasPenny = currencyUnitHasPenny;
    }

    public void setCurrencyUnitPrecedes(String currencyUnitPrecedes) {
        this.currencyUnitPrecedes = currencyUnitPrecedes;
    }

    public RecommendSticker setDate(long date) {
        this.date = date;
        return this;
    }

    public void setDecimalSymbol(String decimalSymbol) {
        this.decimalSymbol = decimalSymbol;
    }

    public void setDigitGroupingSymbol(String digitGroupingSymbol) {
        this.digitGroupingSymbol = digitGroupingSymbol;
    }

    public RecommendSticker setIconImgURL(String iconImgURL) {
        this.iconImgURL = iconImgURL;
        return this;
    }

    public RecommendSticker setInstalled(boolean installed) {
        this.installed = installed;
        return this;
    }

    public RecommendSticker setNewBadge(boolean newBadge) {
        this.newBadge = newBadge;
        return this;
    }

    public RecommendSticker setPath(String path) {
        this.path = path;
        return this;
    }

    public RecommendSticker setPrice(String price) {
        this.price = price;
        return this;
    }

    public RecommendSticker setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    /**
     * Takes an int, so a size above Integer.MAX_VALUE can be set only through
     * createFromObjectResponse.
     */
    public RecommendSticker setRealContentSize(int realContentSize) {
        this.realContentSize = realContentSize;
        return this;
    }

    public RecommendSticker setSellerName(String sellerName) {
        this.sellerName = sellerName;
        return this;
    }

    public RecommendSticker setStickerAnimatedImgURL(String stickerAnimatedImgURL) {
        this.stickerAnimatedImgURL = stickerAnimatedImgURL;
        return this;
    }

    public RecommendSticker setStickerOriginalImgURL(String stickerOriginalImgURL) {
        this.stickerOriginalImgURL = stickerOriginalImgURL;
        return this;
    }

    public RecommendSticker setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public RecommendSticker setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    @Override
    public String toString() {
        return super.toString() +
                " contentUri-" + contentUri +
                " appID-" + appID +
                " discountFlag-" + discountFlag +
                " resultCode-" + resultCode +
                " iconImgURL-" + iconImgURL +
                " productID-" + productID +
                " productName-" + productName +
                " currencyUnit-" + currencyUnit +
                " currencyUnitPrecedes-" + currencyUnitPrecedes +
                " currencyUnitDivision-" + currencyUnitDivision +
                " digitGroupingSymbol-" + digitGroupingSymbol +
                " currencyUnitHasPenny-" + currencyUnitHasPenny +
                " decimalSymbol-" + decimalSymbol +
                " price-" + price +
                " discountPrice-" + discountPrice +
                " categoryName-" + categoryName +
                " averageRating-" + averageRating +
                " path-" + path +
                " newBadge-" + newBadge +
                " installed-" + installed +
                " realContentSize-" + realContentSize +
                " sellerName-" + sellerName +
                " stickerOriginalImgURL-" + stickerOriginalImgURL +
                " stickerAnimatedImgURL-" + stickerAnimatedImgURL +
                " versionCode-" + versionCode +
                " versionName-" + versionName +
                " date-" + date +
                " regDate-" + regDate;
    }
}
