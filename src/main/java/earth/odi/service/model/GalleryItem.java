/*
 * A plain mutable holder for one gallery row. Every field starts null until its setter is called,
 * and values are stored exactly as given, with no check or conversion.
 */
package earth.odi.service.model;

/** One gallery row: a folder (TYPE "F") or a video file (TYPE "FI"). */
public class GalleryItem {
    private String DIR_PATH;
    private String DIRNAME;
    private String FILE_NAME;
    private String ID;
    /**
     * Stored as given, with no check that limits it to "F" or "FI".
     */
    private String TYPE;
    private String DATE;
    private String DATA;

    public String getDIR_PATH() {
        return DIR_PATH;
    }

    public void setDIR_PATH(String DIR_PATH) {
        this.DIR_PATH = DIR_PATH;
    }

    public String getDIRNAME() {
        return DIRNAME;
    }

    public void setDIRNAME(String DIRNAME) {
        this.DIRNAME = DIRNAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }
}
