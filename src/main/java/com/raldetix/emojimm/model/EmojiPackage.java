/*
 * Holds one emoji package's metadata as boxed fields and converts it between three forms: a server
 * JSON object, a database row read from a Cursor, and a row to write, either through a DbStatement
 * or as ContentValues. fromJson has side effects: after parsing, it builds the child Emoji list
 * from the package id and server host, then calls EmojiDao.loadPackageState and
 * EmojiDao.savePackage before returning. The row form depends on CursorIndex positions matching
 * the order of PackageColumns.ALL_COLUMNS. Sorting goes through compareTo and compareWeight, which
 * compare the order field; that field is stored in the weight column.
 */
package com.raldetix.emojimm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.raldetix.emojimm.database.DbStatement;
import com.raldetix.emojimm.database.EmojiDao;

/**
 * compareTo casts its argument to EmojiPackage, so comparing against any other type throws
 * ClassCastException.
 */
public class EmojiPackage implements Comparable {
    public static final int TYPE_FREE = 0;
    public static final int TYPE_TRIAL = 1;
    public static final int TYPE_PAID = 2;

    public final static int STATE_DOWNLOADING = 0x0010;
    public final static int STATE_DOWNLOADED = 0x0011;
    
    public final static int DEFAULT_VERSION = 1;
    public final static String PACKAGE_TYPE_NAME = "Package";
    
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 2;
    
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int STATE_DEFAULT = STATE_ACTIVE;
    
    /**
     * JSON keys from the server. Two keys differ from their column names: "desc" is stored in the
     * description column and "order" in the weight column.
     */
    public static class PackageJsonKeys {
        public static final String ID = "id";
        public static final String CID = "cid";
        public static final String NAME = "name";
        public static final String DESC = "desc";
        public static final String HOT = "hot";
        public static final String AMOUNT = "amount";
        public static final String PUBLISH_BY = "publishBy";
        public static final String UNLOCK_TYPE = "unlockType";
        public static final String LIKE_NUM = "likeNum";
        public static final String DOWNLOAD_NUM = "downloadNum";
        public static final String ORDER = "order";
        public static final String LIKE_FLAG = "likeFlag";
        public static final String DOWNLOAD_FLAG = "downloadFlag";
        public static final String SERVER_HOST = "serverHost";
        public static final String ICON_PATH = "iconPath";
        public static final String ICON_THUMB = "iconThumb";
        public static final String SHARE_CONTENT = "shareContent";
        public static final String TAG_INFO = "tagInfo";
        // Package sub data
        public static final String EMOJI_LIST = "emojiList";
    }

    /**
     * Column names must stay aligned with CursorIndex. ALL_COLUMNS lists 20 names, and position i
     * in that array is the cursor index that fromCursor reads for that column.
     */
    public static class PackageColumns {
        public static final String ID = "id";
        public static final String CID = "cid";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String HOT = "hot";
        public static final String AMOUNT = "amount";
        public static final String PUBLISH_BY = "publishBy";
        public static final String UNLOCK_TYPE = "unlockType";
        public static final String LIKE_NUM = "likeNum";
        public static final String DOWNLOAD_NUM = "downloadNum";
        public static final String WEIGHT = "weight";
        public static final String LIKE_FLAG = "likeFlag";
        public static final String DOWNLOAD_FLAG = "downloadFlag";
        public static final String SERVER_HOST = "serverHost";
        public static final String ICON_PATH = "iconPath";
        public static final String ICON_THUMB = "iconThumb";
        public static final String SHARE_CONTENT = "shareContent";
        public static final String TAG_INFO = "tagInfo";
        
        public static final String STATE = "state";
        public static final String UPDATED = "updated";

        /**
         * A query that projects exactly this array returns columns in the positions CursorIndex
         * expects. To add a column, insert it here and in CursorIndex at the same position, then
         * update fromCursor, writeValues and toContentValues.
         */
        public static final String[] ALL_COLUMNS = {
            ID,
            CID,
            NAME,
            DESCRIPTION,
            HOT,
            AMOUNT,
            PUBLISH_BY,
            UNLOCK_TYPE,
            LIKE_NUM,
            DOWNLOAD_NUM,
            WEIGHT,
            LIKE_FLAG,
            DOWNLOAD_FLAG,
            SERVER_HOST,
            ICON_PATH,
            ICON_THUMB,
            SHARE_CONTENT,
            TAG_INFO,
            STATE,
            UPDATED
        };
    }

    /**
     * Zero-based positions, used two ways: as cursor column indexes in fromCursor and as bind
     * positions in writeValues. Any statement passed to writeValues must therefore number its
     * parameters the same way.
     */
    public static class CursorIndex {
        public static final int ID_INDEX = 0;
        public static final int CID_INDEX = 1;
        public static final int NAME_INDEX = 2;
        public static final int DESCRIPTION_INDEX = 3;
        public static final int HOT_INDEX = 4;
        public static final int AMOUNT_INDEX = 5;
        public static final int PUBLISH_BY_INDEX = 6;
        public static final int UNLOCK_TYPE_INDEX = 7;
        public static final int LIKE_NUM_INDEX = 8;
        public static final int DOWNLOAD_NUM_INDEX = 9;
        public static final int WEIGHT_INDEX = 10;
        public static final int LIKE_FLAG_INDEX = 11;
        public static final int DOWNLOAD_FLAG_INDEX = 12;
        public static final int SERVER_HOST_INDEX = 13;
        public static final int ICON_PATH_INDEX = 14;
        public static final int ICON_THUMB_INDEX = 15;
        public static final int SHARE_CONTENT_INDEX = 16;
        public static final int TAG_INFO_INDEX = 17;
        public static final int STATE_INDEX = 18;
        public static final int UPDATED_INDEX = 19;
    }

    /**
     * Numeric fields are boxed and are null on a freshly constructed object. writeValues unboxes
     * them, so each one must be set before a write.
     */
    public Integer id;
    public Integer categoryId;
    public String name;
    public String description;
    public Integer hot;
    public Integer amount;
    public String publishBy;
    public Integer unlockType;
    public Integer likeNum;
    public Integer downloadNum;
    /**
     * Sort key. It is read from the JSON "order" key and stored in the weight column.
     */
    public Integer order;
    public Integer likeFlag;
    public Integer downloadFlag;
    public String serverHost;
    public String iconPath;
    public String iconThumb;
    public String shareContent;
    public String tagInfo;
    /**
     * No JSON key feeds state or updated. In this class only fromCursor and copyFrom assign them,
     * and both are left out of equals and hashCode.
     */
    public Integer state;
    public Long updated;

    /**
     * Child emojis. They are not written by writeValues or toContentValues and are not read by
     * fromCursor, but they do take part in equals and hashCode.
     */
    public List<Emoji> emojis;

    @Override
    public int compareTo(Object obj) {
        // Delegates to compareWeight, so ordering depends only on the order field. Two packages
        // with equal order compare as 0 even when equals returns false.
        return compareWeight((EmojiPackage) obj);
    }

    /**
     * Returns null for null input. Otherwise it returns a new package built from the JSON values,
     * and because it calls EmojiDao, each parse also touches the database.
     */
    public static EmojiPackage fromJson(JSONObject pkgObj) {
        if (pkgObj == null) {
            return null;
        }
        EmojiPackage pkg = new EmojiPackage();
        // A missing numeric key yields 0 and a missing string key yields "", never null. The state
        // and updated fields come from the stored row, so a save keeps a downloaded state.
        pkg.id = pkgObj.optInt(PackageJsonKeys.ID);
        pkg.categoryId = pkgObj.optInt(PackageJsonKeys.CID);
        pkg.name = pkgObj.optString(PackageJsonKeys.NAME);
        pkg.description = pkgObj.optString(PackageJsonKeys.DESC);
        pkg.hot = pkgObj.optInt(PackageJsonKeys.HOT);
        pkg.amount = pkgObj.optInt(PackageJsonKeys.AMOUNT);
        pkg.publishBy = pkgObj.optString(PackageJsonKeys.PUBLISH_BY);
        pkg.unlockType = pkgObj.optInt(PackageJsonKeys.UNLOCK_TYPE);
        pkg.likeNum = pkgObj.optInt(PackageJsonKeys.LIKE_NUM);
        pkg.downloadNum = pkgObj.optInt(PackageJsonKeys.DOWNLOAD_NUM);
        pkg.order = pkgObj.optInt(PackageJsonKeys.ORDER);
        pkg.likeFlag = pkgObj.optInt(PackageJsonKeys.LIKE_FLAG);
        pkg.downloadFlag = pkgObj.optInt(PackageJsonKeys.DOWNLOAD_FLAG);
        pkg.serverHost = pkgObj.optString(PackageJsonKeys.SERVER_HOST);
        pkg.iconPath = pkgObj.optString(PackageJsonKeys.ICON_PATH);
        pkg.iconThumb = pkgObj.optString(PackageJsonKeys.ICON_THUMB);
        pkg.shareContent = pkgObj.optString(PackageJsonKeys.SHARE_CONTENT);
        pkg.tagInfo = pkgObj.optString(PackageJsonKeys.TAG_INFO);

        // The package id and server host are passed down so each Emoji is tied to this package. A
        // missing id arrives here as 0.
        pkg.emojis = Emoji.fromJsonArray(pkgObj.optJSONArray(PackageJsonKeys.EMOJI_LIST), pkg.id, pkg.serverHost);
        // The stored state is loaded into the object first and the whole object is saved second;
        // swapping the two calls would write the row before any stored state has been read.
        EmojiDao.loadPackageState(pkg);
        EmojiDao.savePackage(pkg);

        return pkg;
    }

    /**
     * Parses only the first element. For example, an array of two package objects yields just the
     * first one. A null array returns null, and an empty array also returns null, because
     * optJSONObject(0) gives null and fromJson then returns null.
     */
    public static EmojiPackage fromJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        return fromJson(array.optJSONObject(0));
    }
    
    /**
     * Each element is parsed with fromJson, so every package in the array is also saved through
     * EmojiDao. A null array throws at array.length(), and an element that is not a JSONObject
     * throws ClassCastException at the cast.
     */
    public static List<EmojiPackage> listFromJson(JSONArray array) {
        List<EmojiPackage> list = new ArrayList<EmojiPackage>();
        for (int i = 0; i < array.length(); i ++) {
            JSONObject obj = (JSONObject)array.opt(i);
            EmojiPackage pkg = EmojiPackage.fromJson(obj);
            list.add(pkg);
        }
        // Sorts ascending by order through compareTo. For example, packages with order 3, 1, 2
        // come out as 1, 2, 3.
        Collections.sort(list);
        return list;     
    }
    
    /**
     * Reads only the cursor's current row and does not move the cursor. The emojis field is left
     * null, so callers that need emojis must load them separately.
     */
    public static EmojiPackage fromCursor(Cursor c) {
        EmojiPackage emojiPackage = new EmojiPackage();
        emojiPackage.id = c.getInt(CursorIndex.ID_INDEX);
        emojiPackage.categoryId = c.getInt(CursorIndex.CID_INDEX);
        emojiPackage.name = c.getString(CursorIndex.NAME_INDEX);
        emojiPackage.description = c.getString(CursorIndex.DESCRIPTION_INDEX);
        emojiPackage.hot = c.getInt(CursorIndex.HOT_INDEX);
        emojiPackage.amount = c.getInt(CursorIndex.AMOUNT_INDEX);
        emojiPackage.publishBy = c.getString(CursorIndex.PUBLISH_BY_INDEX);
        emojiPackage.unlockType = c.getInt(CursorIndex.UNLOCK_TYPE_INDEX);
        emojiPackage.likeNum = c.getInt(CursorIndex.LIKE_NUM_INDEX);
        emojiPackage.downloadNum = c.getInt(CursorIndex.DOWNLOAD_NUM_INDEX);
        // The weight column maps back to the order field, matching what toContentValues and
        // writeValues store.
        emojiPackage.order = c.getInt(CursorIndex.WEIGHT_INDEX);
        emojiPackage.likeFlag = c.getInt(CursorIndex.LIKE_FLAG_INDEX);
        emojiPackage.downloadFlag = c.getInt(CursorIndex.DOWNLOAD_FLAG_INDEX);
        emojiPackage.serverHost = c.getString(CursorIndex.SERVER_HOST_INDEX);
        emojiPackage.iconPath = c.getString(CursorIndex.ICON_PATH_INDEX);
        emojiPackage.iconThumb = c.getString(CursorIndex.ICON_THUMB_INDEX);
        emojiPackage.shareContent = c.getString(CursorIndex.SHARE_CONTENT_INDEX);
        emojiPackage.tagInfo = c.getString(CursorIndex.TAG_INFO_INDEX);
        
        emojiPackage.state = c.getInt(CursorIndex.STATE_INDEX);
        emojiPackage.updated = c.getLong(CursorIndex.UPDATED_INDEX);
        
        return emojiPackage;
    }


    /**
     * Binds each field at its CursorIndex position. bindLong unboxes the Integer and Long fields,
     * so a null numeric field, including state or updated, throws NullPointerException.
     */
    public void writeValues(DbStatement stmt) {
        stmt.bindLong(CursorIndex.ID_INDEX, this.id);
        stmt.bindLong(CursorIndex.CID_INDEX, this.categoryId);
        stmt.bindString(CursorIndex.NAME_INDEX, this.name);
        stmt.bindString(CursorIndex.DESCRIPTION_INDEX, this.description);
        stmt.bindLong(CursorIndex.HOT_INDEX, this.hot);
        stmt.bindLong(CursorIndex.AMOUNT_INDEX, this.amount);
        stmt.bindString(CursorIndex.PUBLISH_BY_INDEX, this.publishBy);
        stmt.bindLong(CursorIndex.UNLOCK_TYPE_INDEX, this.unlockType);
        stmt.bindLong(CursorIndex.LIKE_NUM_INDEX, this.likeNum);
        stmt.bindLong(CursorIndex.DOWNLOAD_NUM_INDEX, this.downloadNum);
        stmt.bindLong(CursorIndex.WEIGHT_INDEX, this.order);
        stmt.bindLong(CursorIndex.LIKE_FLAG_INDEX, this.likeFlag);
        stmt.bindLong(CursorIndex.DOWNLOAD_FLAG_INDEX, this.downloadFlag);
        stmt.bindString(CursorIndex.SERVER_HOST_INDEX, this.serverHost);
        stmt.bindString(CursorIndex.ICON_PATH_INDEX, this.iconPath);
        stmt.bindString(CursorIndex.ICON_THUMB_INDEX, this.iconThumb);
        // Tag info and share content are bound here in the opposite order from their index
        // numbers. That is harmless because each call names its own index, so the order of the
        // calls does not matter.
        stmt.bindString(CursorIndex.TAG_INFO_INDEX, this.tagInfo);
        stmt.bindString(CursorIndex.SHARE_CONTENT_INDEX, this.shareContent);
        stmt.bindLong(CursorIndex.STATE_INDEX, this.state);
        stmt.bindLong(CursorIndex.UPDATED_INDEX, this.updated);       
    }
    
    /**
     * Keyed by column name rather than position, so ordering does not matter here. Unlike
     * writeValues, null fields are put as null values instead of failing on unboxing. The emojis
     * list is not included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PackageColumns.ID, this.id);
        values.put(PackageColumns.CID, this.categoryId);
        values.put(PackageColumns.NAME, this.name);
        values.put(PackageColumns.DESCRIPTION, this.description);
        values.put(PackageColumns.HOT, this.hot);
        values.put(PackageColumns.AMOUNT, this.amount);
        values.put(PackageColumns.PUBLISH_BY, this.publishBy);
        values.put(PackageColumns.UNLOCK_TYPE, this.unlockType);
        values.put(PackageColumns.LIKE_NUM, this.likeNum);
        values.put(PackageColumns.DOWNLOAD_NUM, this.downloadNum);
        values.put(PackageColumns.WEIGHT, this.order);
        values.put(PackageColumns.LIKE_FLAG, this.likeFlag);
        values.put(PackageColumns.DOWNLOAD_FLAG, this.downloadFlag);
        values.put(PackageColumns.SERVER_HOST, this.serverHost);
        values.put(PackageColumns.ICON_PATH, this.iconPath);
        values.put(PackageColumns.ICON_THUMB, this.iconThumb);
        values.put(PackageColumns.TAG_INFO, this.tagInfo);
        values.put(PackageColumns.SHARE_CONTENT, this.shareContent);
        values.put(PackageColumns.STATE, this.state);
        values.put(PackageColumns.UPDATED, this.updated);
        
        return values;
    }
    
    /**
     * Starts with moveToNext from the cursor's current position. On a fresh cursor, positioned
     * before the first row, this reads every row. An empty cursor yields an empty list. The cursor
     * is not closed here, so the caller remains responsible for closing it.
     */
    public static List<EmojiPackage> listFromCursor(Cursor c) {
        List<EmojiPackage> pkgs = new ArrayList<EmojiPackage>();
        while (c.moveToNext()) {
            EmojiPackage pkg = fromCursor(c);
            pkgs.add(pkg);
        }
        return pkgs;
    }
    
    // copy assign
    public void copyFrom(EmojiPackage target) {
        // Copies every field, including state and updated, by reference assignment. A null target
        // throws NullPointerException here.
        this.id = target.id;
        this.categoryId = target.categoryId;
        this.name = target.name;
        this.description = target.description;
        this.hot = target.hot;
        this.amount = target.amount;
        this.publishBy = target.publishBy;
        this.unlockType = target.unlockType;
        this.likeNum = target.likeNum;
        this.downloadNum = target.downloadNum;
        this.order = target.order;
        this.likeFlag = target.likeFlag;
        this.downloadFlag = target.downloadFlag;
        this.serverHost = target.serverHost;
        this.iconPath = target.iconPath;
        this.iconThumb = target.iconThumb;
        this.tagInfo = target.tagInfo;
        this.shareContent = target.shareContent;
        this.state = target.state;
        this.updated = target.updated;
        // The emojis list is shared rather than duplicated, so after the copy both packages hold
        // the same list object and a change through one is visible through the other.
        this.emojis = target.emojis;
    }

    @Override
    public int hashCode() {
        // Hashes the same 19 fields that equals compares and leaves out state and updated. This
        // keeps hashCode consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((amount == null) ? 0 : amount.hashCode());
        result = prime * result + ((categoryId == null) ? 0 : categoryId.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((downloadFlag == null) ? 0 : downloadFlag.hashCode());
        result = prime * result + ((downloadNum == null) ? 0 : downloadNum.hashCode());
        result = prime * result + ((emojis == null) ? 0 : emojis.hashCode());
        result = prime * result + ((hot == null) ? 0 : hot.hashCode());
        result = prime * result + ((iconPath == null) ? 0 : iconPath.hashCode());
        result = prime * result + ((iconThumb == null) ? 0 : iconThumb.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((likeFlag == null) ? 0 : likeFlag.hashCode());
        result = prime * result + ((likeNum == null) ? 0 : likeNum.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((publishBy == null) ? 0 : publishBy.hashCode());
        result = prime * result + ((serverHost == null) ? 0 : serverHost.hashCode());
        result = prime * result + ((shareContent == null) ? 0 : shareContent.hashCode());
        result = prime * result + ((tagInfo == null) ? 0 : tagInfo.hashCode());
        result = prime * result + ((unlockType == null) ? 0 : unlockType.hashCode());
        result = prime * result + ((order == null) ? 0 : order.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // EmojiPackage.
        if (getClass() != obj.getClass())
            return false;
        // Each of the 19 fields is checked null-safely: two nulls match, and a null never matches
        // a value. Packages that differ only in state or updated are therefore equal.
        EmojiPackage other = (EmojiPackage) obj;
        if (amount == null) {
            if (other.amount != null)
                return false;
        } else if (!amount.equals(other.amount))
            return false;
        if (categoryId == null) {
            if (other.categoryId != null)
                return false;
        } else if (!categoryId.equals(other.categoryId))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (downloadFlag == null) {
            if (other.downloadFlag != null)
                return false;
        } else if (!downloadFlag.equals(other.downloadFlag))
            return false;
        if (downloadNum == null) {
            if (other.downloadNum != null)
                return false;
        } else if (!downloadNum.equals(other.downloadNum))
            return false;
        if (emojis == null) {
            if (other.emojis != null)
                return false;
        } else if (!emojis.equals(other.emojis))
            return false;
        if (hot == null) {
            if (other.hot != null)
                return false;
        } else if (!hot.equals(other.hot))
            return false;
        if (iconPath == null) {
            if (other.iconPath != null)
                return false;
        } else if (!iconPath.equals(other.iconPath))
            return false;
        if (iconThumb == null) {
            if (other.iconThumb != null)
                return false;
        } else if (!iconThumb.equals(other.iconThumb))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (likeFlag == null) {
            if (other.likeFlag != null)
                return false;
        } else if (!likeFlag.equals(other.likeFlag))
            return false;
        if (likeNum == null) {
            if (other.likeNum != null)
                return false;
        } else if (!likeNum.equals(other.likeNum))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (publishBy == null) {
            if (other.publishBy != null)
                return false;
        } else if (!publishBy.equals(other.publishBy))
            return false;
        if (serverHost == null) {
            if (other.serverHost != null)
                return false;
        } else if (!serverHost.equals(other.serverHost))
            return false;
        if (shareContent == null) {
            if (other.shareContent != null)
                return false;
        } else if (!shareContent.equals(other.shareContent))
            return false;
        if (tagInfo == null) {
            if (other.tagInfo != null)
                return false;
        } else if (!tagInfo.equals(other.tagInfo))
            return false;
        if (unlockType == null) {
            if (other.unlockType != null)
                return false;
        } else if (!unlockType.equals(other.unlockType))
            return false;
        if (order == null) {
            if (other.order != null)
                return false;
        } else if (!order.equals(other.order))
            return false;
        return true;
    }

    /**
     * When both order values are set, the result is Integer.compareTo: order 2 against order 5
     * gives a negative value, so 2 sorts first. When both are null, the result is 0. When only one
     * is null, the method returns the other package's raw order value: a null order against order
     * 4 returns 4, and order 4 against a null order also returns 4.
     */
    public int compareWeight(EmojiPackage sp) {
        if (this.order == null) {
            if (sp.order == null) {
                return 0;
            } else {
                return sp.order;
            }
        }
        if (sp.order == null) {
            return this.order;
        }
        return this.order.compareTo(sp.order);
    }
   
}
