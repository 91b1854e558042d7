/*
 * Serializable carrier for one video entry: its ids, title, location text and coordinates, video
 * URL, snapshot and size, author details, category, tags, privacy, OS and PUSH_ID, plus counters
 * and status fields for likes, been-there marks, comments and plays. Every value, including
 * numbers and coordinates, is a String that callers parse themselves. The class has no logic: each
 * getter returns what the matching setter last stored, or null if none ran.
 */
package earth.odi.service.model;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, Java computes one from the class structure, so an added
 * field or changed accessor makes earlier serialized copies unreadable.
 */
public class VideoItem implements Serializable {

    /**
     * The lowercase id is separate from IDX and CID; each has its own accessor pair.
     */
    private String id;
    private String IDX;
    private String CID;
    private String TITLE;
    /**
     * LAT and LON are kept as text; parse them, handling null, before building map coordinates.
     */
    private String LAT;
    private String LON;
    private String COUNTRY;
    /**
     * CITY is read through geCITY.
     */
    private String CITY;
    private String LOCATION;
    private String VIDEO_URL;
    private String SNAPSHOT;
    private String DATE;
    /**
     * LIKE and DISLIKE are independent of LIKE_CNT and LIKE_STATUS; no accessor keeps them in
     * step.
     */
    private String LIKE;
    private String DISLIKE;
    private String INTEREST;
    private String PROFILE_IMG;
    private String USER_NAME;
    private String USER_ID;
    private String UID;
    private String CATEGORY_ID;
    private String CATEGORY_NAME;
    private String HASH_TAG;
    private String COMMENT;
    private String STATUS;
    /**
     * CURRENT_CAT is a separate field from CATEGORY_ID, with its own accessors.
     */
    private String CURRENT_CAT;
    /**
     * MAP_OF_CENTER_LAT and MAP_OF_CENTER_LON are stored apart from LAT and LON, so the item's own
     * coordinates and these centre values can differ.
     */
    private String MAP_OF_CENTER_LAT;
    private String MAP_OF_CENTER_LON;
    /**
     * Counters and status flags are strings, not ints; arithmetic on them needs parsing and a null
     * check.
     */
    private String LIKE_CNT;
    private String LIKE_STATUS;
    /**
     * BEENTHER_CNT pairs with BEENTHERE_STATUS; the accessor names follow each field's spelling
     * exactly.
     */
    private String BEENTHER_CNT;
    private String BEENTHERE_STATUS;
    private String COMMENT_CNT;
    private String COMMENT_STATUS;
    /**
     * WIDTH and HEIGHT are strings; parse both before computing an aspect ratio, and guard against
     * a zero height.
     */
    private String WIDTH;
    private String HEIGHT;
    private String PRIVACY;
    private String OS;
    private String PUSH_ID;
    /**
     * DISTANCE is stored as delivered; nothing here computes it from LAT and LON.
     */
    private String DISTANCE;
    private String PLAY_CNT;

    /**
     * Only a no-argument constructor exists, so every field starts null and is filled through
     * setters.
     */
    public VideoItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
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

    public String getCOUNTRY() {
        return COUNTRY;
    }

    public void setCOUNTRY(String COUNTRY) {
        this.COUNTRY = COUNTRY;
    }

    /**
     * Named geCITY; this is the only way to read CITY.
     */
    public String geCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public String getLOCATION() {
        return LOCATION;
    }

    public void setLOCATION(String LOCATION) {
        this.LOCATION = LOCATION;
    }

    public String getVIDEO_URL() {
        return VIDEO_URL;
    }

    public void setVIDEO_URL(String VIDEO_URL) {
        this.VIDEO_URL = VIDEO_URL;
    }

    public String getSNAPSHOT() {
        return SNAPSHOT;
    }

    public void setSNAPSHOT(String SNAPSHOT) {
        this.SNAPSHOT = SNAPSHOT;
    }

    public String getWIDTH() {
        return WIDTH;
    }

    public void setWIDTH(String WIDTH) {
        this.WIDTH = WIDTH;
    }

    public String getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(String HEIGHT) {
        this.HEIGHT = HEIGHT;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

    public String getLIKE() {
        return LIKE;
    }

    public void setLIKE(String LIKE) {
        this.LIKE = LIKE;
    }

    public String getDISLIKE() {
        return DISLIKE;
    }

    public void setDISLIKE(String DISLIKE) {
        this.DISLIKE = DISLIKE;
    }

    public String getPROFILE_IMG() {
        return PROFILE_IMG;
    }

    public void setPROFILE_IMG(String PROFILE_IMG) {
        this.PROFILE_IMG = PROFILE_IMG;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getCATEGORY_ID() {
        return CATEGORY_ID;
    }

    public void setCATEGORY_ID(String CATEGORY_ID) {
        this.CATEGORY_ID = CATEGORY_ID;
    }

    public String getCATEGORY_NAME() {
        return CATEGORY_NAME;
    }

    public void setCATEGORY_NAME(String CATEGORY_NAME) {
        this.CATEGORY_NAME = CATEGORY_NAME;
    }

    public String getHASH_TAG() {
        return HASH_TAG;
    }

    public void setHASH_TAG(String HASH_TAG) {
        this.HASH_TAG = HASH_TAG;
    }

    public String getCOMMENT() {
        return COMMENT;
    }

    public void setCOMMENT(String COMMENT) {
        this.COMMENT = COMMENT;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getCURRENT_CAT() {
        return CURRENT_CAT;
    }

    public void setCURRENT_CAT(String CURRENT_CAT) {
        this.CURRENT_CAT = CURRENT_CAT;
    }

    public String getMAP_OF_CENTER_LAT() {
        return MAP_OF_CENTER_LAT;
    }

    public void setMAP_OF_CENTER_LAT(String MAP_OF_CENTER_LAT) {
        this.MAP_OF_CENTER_LAT = MAP_OF_CENTER_LAT;
    }

    public String getMAP_OF_CENTER_LON() {
        return MAP_OF_CENTER_LON;
    }

    public void setMAP_OF_CENTER_LON(String MAP_OF_CENTER_LON) {
        this.MAP_OF_CENTER_LON = MAP_OF_CENTER_LON;
    }

    public String getIDX() {
        return IDX;
    }

    public void setIDX(String IDX) {
        this.IDX = IDX;
    }

    /**
     * Reads LIKE_CNT, not LIKE; the two fields are set independently.
     */
    public String getLIKE_CNT() {
        return LIKE_CNT;
    }

    public void setLIKE_CNT(String LIKE_CNT) {
        this.LIKE_CNT = LIKE_CNT;
    }

    public String getLIKE_STATUS() {
        return LIKE_STATUS;
    }

    public void setLIKE_STATUS(String LIKE_STATUS) {
        this.LIKE_STATUS = LIKE_STATUS;
    }

    public String getBEENTHER_CNT() {
        return BEENTHER_CNT;
    }

    public void setBEENTHER_CNT(String BEENTHER_CNT) {
        this.BEENTHER_CNT = BEENTHER_CNT;
    }

    public String getBEENTHERE_STATUS() {
        return BEENTHERE_STATUS;
    }

    public void setBEENTHERE_STATUS(String BEENTHERE_STATUS) {
        this.BEENTHERE_STATUS = BEENTHERE_STATUS;
    }

    public String getCOMMENT_CNT() {
        return COMMENT_CNT;
    }

    public void setCOMMENT_CNT(String COMMENT_CNT) {
        this.COMMENT_CNT = COMMENT_CNT;
    }

    /**
     * INTEREST is a standalone string; no accessor derives it from other fields.
     */
    public String getINTEREST() {
        return INTEREST;
    }

    public void setINTEREST(String INTEREST) {
        this.INTEREST = INTEREST;
    }

    public String getCOMMENT_STATUS() {
        return COMMENT_STATUS;
    }

    public void setCOMMENT_STATUS(String COMMENT_STATUS) {
        this.COMMENT_STATUS = COMMENT_STATUS;
    }

    public String getPRIVACY() {
        return PRIVACY;
    }

    public void setPRIVACY(String PRIVACY) {
        this.PRIVACY = PRIVACY;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getPUSH_ID() {
        return PUSH_ID;
    }

    public void setPUSH_ID(String PUSH_ID) {
        this.PUSH_ID = PUSH_ID;
    }

    /**
     * Returns the stored DISTANCE string unchanged; no unit or formatting is applied.
     */
    public String getDISTANCE() {
        return DISTANCE;
    }

    public void setDISTANCE(String DISTANCE) {
        this.DISTANCE = DISTANCE;
    }

    /**
     * PLAY_CNT, like the other counts, is returned as stored text; an unset value comes back null.
     */
    public String getPLAY_CNT() {
        return PLAY_CNT;
    }

    public void setPLAY_CNT(String PLAY_CNT) {
        this.PLAY_CNT = PLAY_CNT;
    }
}
