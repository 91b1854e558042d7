/*
 * Serializable record of one feed comment, all fields strings, built with the seven-argument
 * constructor or set field by field.
 */
package earth.odi.service.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * members changes it, and instances serialized earlier then fail to load.
 */
public class FeedCommentItem implements Serializable {

    private String SEQ;
    private String CID;
    private String UID;
    private String USER_ID;
    private String PROFILE_IMG;
    private String COMMENT;
    private String DATE;

    public FeedCommentItem() {
    }

    /**
     * Argument order differs from field order: COMMENT and DATE come before USER_ID and
     * PROFILE_IMG, and since every parameter is a String, swapped arguments still compile.
     */
    public FeedCommentItem(String SEQ, String CID, String UID, String COMMENT, String DATE, String USER_ID, String PROFILE_IMG) {
        this.SEQ = SEQ;
        this.CID = CID;
        this.UID = UID;
        this.COMMENT = COMMENT;
        this.DATE = DATE;
        this.USER_ID = USER_ID;
        this.PROFILE_IMG = PROFILE_IMG;
    }

    public String getSEQ() {
        return SEQ;
    }

    public void setSEQ(String SEQ) {
        this.SEQ = SEQ;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getPROFILE_IMG() {
        return PROFILE_IMG;
    }

    public void setPROFILE_IMG(String PROFILE_IMG) {
        this.PROFILE_IMG = PROFILE_IMG;
    }

    public String getCOMMENT() {
        return COMMENT;
    }

    public void setCOMMENT(String COMMENT) {
        this.COMMENT = COMMENT;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }
}
