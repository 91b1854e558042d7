/*
 * Serializable search result row with eleven string fields filled only through setters; tag fields
 * (TAG, CNT), user fields (UID, USERID, PROFILE_IMG) and place fields (LOCATION, LAT, LON) sit
 * side by side with TYPE.
 */
package earth.odi.service.model;

import java.io.Serializable;

public class SearchItem implements Serializable {

    private String IDX;
    private String TYPE;
    private String CID;
    private String TAG;
    /**
     * CNT is a string too, so numeric use needs parsing.
     */
    private String CNT;
    private String UID;
    /**
     * The field is USERID, but its accessors are getUSER_ID and setUSER_ID, matching the name used
     * by the other model classes.
     */
    private String USERID;
    private String PROFILE_IMG;
    private String LOCATION;
    /**
     * LAT and LON are strings; Double.parseDouble throws on null or non-numeric text, so check
     * before converting.
     */
    private String LAT;
    private String LON;

    public String getIDX() {
        return IDX;
    }

    public void setIDX(String IDX) {
        this.IDX = IDX;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getCNT() {
        return CNT;
    }

    public void setCNT(String CNT) {
        this.CNT = CNT;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUSER_ID() {
        return USERID;
    }

    public void setUSER_ID(String USERID) {
        this.USERID = USERID;
    }

    public String getPROFILE_IMG() {
        return PROFILE_IMG;
    }

    public void setPROFILE_IMG(String PROFILE_IMG) {
        this.PROFILE_IMG = PROFILE_IMG;
    }

    public String getLOCATION() {
        return LOCATION;
    }

    public void setLOCATION(String LOCATION) {
        this.LOCATION = LOCATION;
    }

    public String getLAT() {
        return LAT;
    }

    public void setLAT(String LAT) {
        this.LAT = LAT;
    }

    public String getLON() {
        return LON;
    }

    public void setLON(String LON) {
        this.LON = LON;
    }
}
