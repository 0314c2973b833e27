/*
 * Carries one tech topic's ID, category name and asset count, built from the current cursor row
 * whose columns are ttid, ttcategory and ttassets.
 */
package com.obmevio.techlibrary.AppModel.VO;

import android.database.Cursor;

import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;

import java.io.Serializable;

public class TechTopicVO implements ValueObject, Serializable {

    private static final long serialVersionUID = -6547846709235467456L;
    /**
     * These fields have package access, so classes in this package can read them without going
     * through the getters.
     */
    String ID;
    String category;
    String assetCount;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAssetCount() {
        return assetCount;
    }

    public void setAssetCount(String assetCount) {
        this.assetCount = assetCount;
    }


    /**
     * Unlike the ArticleVO version, this has no empty-cursor check: the cursor must already sit on
     * a row, and a new object is always returned.
     */
    public static TechTopicVO generateVOFromCursor(Cursor c){

        TechTopicVO stvo;

        stvo = new TechTopicVO();

        stvo.setID(c.getString(c
                .getColumnIndex("ttid")));

        stvo.setCategory(c.getString(c
                .getColumnIndex("ttcategory")));

        stvo.setAssetCount(c.getString(c
                .getColumnIndex("ttassets")));

        return stvo;
    }
}
