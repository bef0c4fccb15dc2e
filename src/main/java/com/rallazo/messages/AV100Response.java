package com.rallazo.messages;

/**
 * Plain holder of string values with no validation. Any field may be null.
 */
public class AV100Response {
    private String id_scheda;
    private String conn;
    private String ris;
    private String tasti;
    private String checksum;

    /**
     * Declared apart from the other fields and only stored. This class does not derive anything
     * from it.
     */
    private String window;

    /**
     *
     * @return
     * The id_scheda
     */
    public String getId_scheda() {
        return id_scheda;
    }

    /**
     *
     * @param id_scheda
     * The id_scheda
     */
    public void setId_scheda(String id_scheda) {
        this.id_scheda = id_scheda;
    }

    /**
     *
     * @return
     * The conn
     */
    public String getConn() {
        return conn;
    }

    /**
     *
     * @param conn
     * The conn
     */
    public void setConn(String conn) {
        this.conn = conn;
    }

    /**
     *
     * @return
     * The ris
     */
    public String getRis() {
        return ris;
    }

    /**
     *
     * @param ris
     * The ris
     */
    public void setRis(String ris) {
        this.ris = ris;
    }

    /**
     *
     * @return
     * The checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     *
     * @param checksum
     * The checksum
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getTasti() {
        return tasti;
    }

    public void setTasti(String tasti) {
        this.tasti = tasti;
    }

    public String getWindow() {
        return window;
    }

    public void setWindow(String window) {
        this.window = window;
    }

}
