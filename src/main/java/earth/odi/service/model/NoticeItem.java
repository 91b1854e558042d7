/*
 * Serializable holder for one notice entry: who receives it, which feed and users it concerns, its
 * message, time, status, type and images, all as strings set through setters.
 */
package earth.odi.service.model;

import java.io.Serializable;

/**
 * No constructor is declared, so the default one leaves every field null until a setter fills it.
 */
public class NoticeItem implements Serializable {

    private String MESSAGE;
    private String RID;        //Receiver user id
    private String CID;        //feed id
    private String UID;        //feed writer user id
    private String FUID;       //user who created action
    /**
     * DATETIME is kept as an unparsed string, so callers must parse it themselves before comparing
     * times.
     */
    private String DATETIME;
    private String STATUS;
    private String PROFILE_IMG;
    /**
     * IDX and TYPE arrive as strings; comparing them needs equals, since == checks reference
     * identity.
     */
    private String IDX;
    private String TYPE;
    private String SNAPSHOT;

    /**
     * Each getter returns the stored value unchanged, with no fallback for unset fields.
     */
    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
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

    public String getFUID() {
        return FUID;
    }

    public void setFUID(String FUID) {
        this.FUID = FUID;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    public String getDATETIME() {
        return DATETIME;
    }

    public void setDATETIME(String DATETIME) {
        this.DATETIME = DATETIME;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getPROFILE_IMG() {
        return PROFILE_IMG;
    }

    public void setPROFILE_IMG(String PROFILE_IMG) {
        this.PROFILE_IMG = PROFILE_IMG;
    }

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

    public String getSNAPSHOT() {
        return SNAPSHOT;
    }

    public void setSNAPSHOT(String SNAPSHOT) {
        this.SNAPSHOT = SNAPSHOT;
    }
}
