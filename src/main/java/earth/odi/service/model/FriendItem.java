/*
 * Mutable holder for one friend entry as ten string fields; it does not implement Serializable, so
 * it cannot travel as a Serializable extra or be written with ObjectOutputStream.
 */
package earth.odi.service.model;

public class FriendItem {

    /**
     * The lowercase id is a field of its own, distinct from UID, USER_ID and IDX.
     */
    private String id;
    private String USER_ID;
    private String DATE;
    private String UID;
    private String PROFILE_IMG;
    private String USER_NAME;
    private String STATUS;
    /**
     * INTRODUCE and FOLLOW_STATUS are absent from the constructor, so they stay null until their
     * setters run.
     */
    private String INTRODUCE;
    private String FOLLOW_STATUS;
    private String IDX;

    public FriendItem() {
    }

    /**
     * Order is id, UID, PROFILE_IMG, USER_NAME, USER_ID, STATUS, DATE, IDX; all are Strings, so a
     * transposed argument still compiles.
     */
    public FriendItem(String id, String UID, String PROFILE_IMG, String USER_NAME, String USER_ID, String STATUS, String DATE, String IDX) {
        this.id = id;
        this.UID = UID;
        this.PROFILE_IMG = PROFILE_IMG;
        this.USER_NAME = USER_NAME;
        this.USER_ID = USER_ID;
        this.STATUS = STATUS;
        this.DATE = DATE;
        this.IDX = IDX;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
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

    /**
     * Getters return stored values without defaults; after the no-argument constructor every one
     * returns null.
     */
    public String getSTATUS() {return STATUS; }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getINTRODUCE() { return INTRODUCE; }

    public void setINTRODUCE(String INTRODUCE) {
        this.INTRODUCE = INTRODUCE;
    }

    public String getFOLLOW_STATUS() {return FOLLOW_STATUS;}

    public void setFOLLOW_STATUS(String FOLLOW_STATUS) {
        this.FOLLOW_STATUS = FOLLOW_STATUS;
    }

    public String getIDX() {
        return IDX;
    }

    public void setIDX(String IDX) {
        this.IDX = IDX;
    }
}
