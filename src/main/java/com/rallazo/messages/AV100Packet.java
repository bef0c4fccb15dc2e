package com.rallazo.messages;

/**
 * Plain holder of string values with no validation. Any field may be null. Labels 0–15, icons 0–15
 * and keys 0–13 are declared out of numeric order.
 */
public class AV100Packet {
    private String id_scheda;
    private String conn;
    private String window;
    /**
     * Kept as text, never parsed to a number in this class.
     */
    private String peso;
    /**
     * Sixteen label fields, numbered 0 to 15.
     */
    private String label_0;
    private String label_1;
    private String label_4;
    private String label_6;
    private String label_2;
    private String label_5;
    private String label_3;
    private String label_7;
    private String label_8;
    private String label_9;
    private String label_10;
    private String label_11;
    private String label_12;
    private String label_14;
    /**
     * Sixteen icona fields, numbered 0 to 15.
     */
    private String icona_0;
    private String icona_1;
    private String label_13;
    private String label_15;
    private String icona_4;
    private String icona_2;
    private String icona_3;
    private String icona_5;
    private String icona_6;
    private String icona_7;
    private String icona_8;
    private String icona_9;
    private String icona_12;
    private String icona_13;
    private String icona_10;
    private String icona_14;
    private String icona_11;
    private String icona_15;
    /**
     * Fourteen key fields, numbered 0 to 13.
     */
    private String key_0;
    private String key_2;
    private String key_1;
    private String key_3;
    private String key_4;
    private String key_6;
    private String key_5;
    private String key_7;
    private String key_8;
    private String key_9;
    private String key_10;
    private String key_11;
    private String key_13;
    private String key_12;
    /**
     * Only stored. Nothing in this class computes or checks it.
     */
    private String checksum;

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
     * The window
     */
    public String getWindow() {
        return window;
    }

    /**
     *
     * @param window
     * The window
     */
    public void setWindow(String window) {
        this.window = window;
    }

    /**
     *
     * @return
     * The peso
     */
    public String getPeso() {
        return peso;
    }

    /**
     *
     * @param peso
     * The peso
     */
    public void setPeso(String peso) {
        this.peso = peso;
    }

    /**
     *
     * @return
     * The label_0
     */
    public String getLabel_0() {
        return label_0;
    }

    /**
     *
     * @param label_0
     * The label_0
     */
    public void setLabel_0(String label_0) {
        this.label_0 = label_0;
    }

    /**
     *
     * @return
     * The label_1
     */
    public String getLabel_1() {
        return label_1;
    }

    /**
     *
     * @param label_1
     * The label_1
     */
    public void setLabel_1(String label_1) {
        this.label_1 = label_1;
    }

    /**
     *
     * @return
     * The label_4
     */
    public String getLabel_4() {
        return label_4;
    }

    /**
     *
     * @param label_4
     * The label_4
     */
    public void setLabel_4(String label_4) {
        this.label_4 = label_4;
    }

    /**
     *
     * @return
     * The label_6
     */
    public String getLabel_6() {
        return label_6;
    }

    /**
     *
     * @param label_6
     * The label_6
     */
    public void setLabel_6(String label_6) {
        this.label_6 = label_6;
    }

    /**
     *
     * @return
     * The label_2
     */
    public String getLabel_2() {
        return label_2;
    }

    /**
     *
     * @param label_2
     * The label_2
     */
    public void setLabel_2(String label_2) {
        this.label_2 = label_2;
    }

    /**
     *
     * @return
     * The label_5
     */
    public String getLabel_5() {
        return label_5;
    }

    /**
     *
     * @param label_5
     * The label_5
     */
    public void setLabel_5(String label_5) {
        this.label_5 = label_5;
    }

    /**
     *
     * @return
     * The label_3
     */
    public String getLabel_3() {
        return label_3;
    }

    /**
     *
     * @param label_3
     * The label_3
     */
    public void setLabel_3(String label_3) {
        this.label_3 = label_3;
    }

    /**
     *
     * @return
     * The label_7
     */
    public String getLabel_7() {
        return label_7;
    }

    /**
     *
     * @param label_7
     * The label_7
     */
    public void setLabel_7(String label_7) {
        this.label_7 = label_7;
    }

    /**
     *
     * @return
     * The label_8
     */
    public String getLabel_8() {
        return label_8;
    }

    /**
     *
     * @param label_8
     * The label_8
     */
    public void setLabel_8(String label_8) {
        this.label_8 = label_8;
    }

    /**
     *
     * @return
     * The label_9
     */
    public String getLabel_9() {
        return label_9;
    }

    /**
     *
     * @param label_9
     * The label_9
     */
    public void setLabel_9(String label_9) {
        this.label_9 = label_9;
    }

    /**
     *
     * @return
     * The label_10
     */
    public String getLabel_10() {
        return label_10;
    }

    /**
     *
     * @param label_10
     * The label_10
     */
    public void setLabel_10(String label_10) {
        this.label_10 = label_10;
    }

    /**
     *
     * @return
     * The label_11
     */
    public String getLabel_11() {
        return label_11;
    }

    /**
     *
     * @param label_11
     * The label_11
     */
    public void setLabel_11(String label_11) {
        this.label_11 = label_11;
    }

    /**
     *
     * @return
     * The label_12
     */
    public String getLabel_12() {
        return label_12;
    }

    /**
     *
     * @param label_12
     * The label_12
     */
    public void setLabel_12(String label_12) {
        this.label_12 = label_12;
    }

    /**
     *
     * @return
     * The label_14
     */
    public String getLabel_14() {
        return label_14;
    }

    /**
     *
     * @param label_14
     * The label_14
     */
    public void setLabel_14(String label_14) {
        this.label_14 = label_14;
    }

    /**
     *
     * @return
     * The icona_0
     */
    public String getIcona_0() {
        return icona_0;
    }

    /**
     *
     * @param icona_0
     * The icona_0
     */
    public void setIcona_0(String icona_0) {
        this.icona_0 = icona_0;
    }

    /**
     *
     * @return
     * The icona_1
     */
    public String getIcona_1() {
        return icona_1;
    }

    /**
     *
     * @param icona_1
     * The icona_1
     */
    public void setIcona_1(String icona_1) {
        this.icona_1 = icona_1;
    }

    /**
     *
     * @return
     * The label_13
     */
    public String getLabel_13() {
        return label_13;
    }

    /**
     *
     * @param label_13
     * The label_13
     */
    public void setLabel_13(String label_13) {
        this.label_13 = label_13;
    }

    /**
     *
     * @return
     * The label_15
     */
    public String getLabel_15() {
        return label_15;
    }

    /**
     *
     * @param label_15
     * The label_15
     */
    public void setLabel_15(String label_15) {
        this.label_15 = label_15;
    }

    /**
     *
     * @return
     * The icona_4
     */
    public String getIcona_4() {
        return icona_4;
    }

    /**
     *
     * @param icona_4
     * The icona_4
     */
    public void setIcona_4(String icona_4) {
        this.icona_4 = icona_4;
    }

    /**
     *
     * @return
     * The icona_2
     */
    public String getIcona_2() {
        return icona_2;
    }

    /**
     *
     * @param icona_2
     * The icona_2
     */
    public void setIcona_2(String icona_2) {
        this.icona_2 = icona_2;
    }

    /**
     *
     * @return
     * The icona_3
     */
    public String getIcona_3() {
        return icona_3;
    }

    /**
     *
     * @param icona_3
     * The icona_3
     */
    public void setIcona_3(String icona_3) {
        this.icona_3 = icona_3;
    }

    /**
     *
     * @return
     * The icona_5
     */
    public String getIcona_5() {
        return icona_5;
    }

    /**
     *
     * @param icona_5
     * The icona_5
     */
    public void setIcona_5(String icona_5) {
        this.icona_5 = icona_5;
    }

    /**
     *
     * @return
     * The icona_6
     */
    public String getIcona_6() {
        return icona_6;
    }

    /**
     *
     * @param icona_6
     * The icona_6
     */
    public void setIcona_6(String icona_6) {
        this.icona_6 = icona_6;
    }

    /**
     *
     * @return
     * The icona_7
     */
    public String getIcona_7() {
        return icona_7;
    }

    /**
     *
     * @param icona_7
     * The icona_7
     */
    public void setIcona_7(String icona_7) {
        this.icona_7 = icona_7;
    }

    /**
     *
     * @return
     * The icona_8
     */
    public String getIcona_8() {
        return icona_8;
    }

    /**
     *
     * @param icona_8
     * The icona_8
     */
    public void setIcona_8(String icona_8) {
        this.icona_8 = icona_8;
    }

    /**
     *
     * @return
     * The icona_9
     */
    public String getIcona_9() {
        return icona_9;
    }

    /**
     *
     * @param icona_9
     * The icona_9
     */
    public void setIcona_9(String icona_9) {
        this.icona_9 = icona_9;
    }

    /**
     *
     * @return
     * The icona_12
     */
    public String getIcona_12() {
        return icona_12;
    }

    /**
     *
     * @param icona_12
     * The icona_12
     */
    public void setIcona_12(String icona_12) {
        this.icona_12 = icona_12;
    }

    /**
     *
     * @return
     * The icona_13
     */
    public String getIcona_13() {
        return icona_13;
    }

    /**
     *
     * @param icona_13
     * The icona_13
     */
    public void setIcona_13(String icona_13) {
        this.icona_13 = icona_13;
    }

    /**
     *
     * @return
     * The icona_10
     */
    public String getIcona_10() {
        return icona_10;
    }

    /**
     *
     * @param icona_10
     * The icona_10
     */
    public void setIcona_10(String icona_10) {
        this.icona_10 = icona_10;
    }

    /**
     *
     * @return
     * The icona_14
     */
    public String getIcona_14() {
        return icona_14;
    }

    /**
     *
     * @param icona_14
     * The icona_14
     */
    public void setIcona_14(String icona_14) {
        this.icona_14 = icona_14;
    }

    /**
     *
     * @return
     * The icona_11
     */
    public String getIcona_11() {
        return icona_11;
    }

    /**
     *
     * @param icona_11
     * The icona_11
     */
    public void setIcona_11(String icona_11) {
        this.icona_11 = icona_11;
    }

    /**
     *
     * @return
     * The icona_15
     */
    public String getIcona_15() {
        return icona_15;
    }

    /**
     *
     * @param icona_15
     * The icona_15
     */
    public void setIcona_15(String icona_15) {
        this.icona_15 = icona_15;
    }

    /**
     *
     * @return
     * The key_0
     */
    public String getKey_0() {
        return key_0;
    }

    /**
     *
     * @param key_0
     * The key_0
     */
    public void setKey_0(String key_0) {
        this.key_0 = key_0;
    }

    /**
     *
     * @return
     * The key_2
     */
    public String getKey_2() {
        return key_2;
    }

    /**
     *
     * @param key_2
     * The key_2
     */
    public void setKey_2(String key_2) {
        this.key_2 = key_2;
    }

    /**
     *
     * @return
     * The key_1
     */
    public String getKey_1() {
        return key_1;
    }

    /**
     *
     * @param key_1
     * The key_1
     */
    public void setKey_1(String key_1) {
        this.key_1 = key_1;
    }

    /**
     *
     * @return
     * The key_3
     */
    public String getKey_3() {
        return key_3;
    }

    /**
     *
     * @param key_3
     * The key_3
     */
    public void setKey_3(String key_3) {
        this.key_3 = key_3;
    }

    /**
     *
     * @return
     * The key_4
     */
    public String getKey_4() {
        return key_4;
    }

    /**
     *
     * @param key_4
     * The key_4
     */
    public void setKey_4(String key_4) {
        this.key_4 = key_4;
    }

    /**
     *
     * @return
     * The key_6
     */
    public String getKey_6() {
        return key_6;
    }

    /**
     *
     * @param key_6
     * The key_6
     */
    public void setKey_6(String key_6) {
        this.key_6 = key_6;
    }

    /**
     *
     * @return
     * The key_5
     */
    public String getKey_5() {
        return key_5;
    }

    /**
     *
     * @param key_5
     * The key_5
     */
    public void setKey_5(String key_5) {
        this.key_5 = key_5;
    }

    /**
     *
     * @return
     * The key_7
     */
    public String getKey_7() {
        return key_7;
    }

    /**
     *
     * @param key_7
     * The key_7
     */
    public void setKey_7(String key_7) {
        this.key_7 = key_7;
    }

    /**
     *
     * @return
     * The key_8
     */
    public String getKey_8() {
        return key_8;
    }

    /**
     *
     * @param key_8
     * The key_8
     */
    public void setKey_8(String key_8) {
        this.key_8 = key_8;
    }

    /**
     *
     * @return
     * The key_9
     */
    public String getKey_9() {
        return key_9;
    }

    /**
     *
     * @param key_9
     * The key_9
     */
    public void setKey_9(String key_9) {
        this.key_9 = key_9;
    }

    /**
     *
     * @return
     * The key_10
     */
    public String getKey_10() {
        return key_10;
    }

    /**
     *
     * @param key_10
     * The key_10
     */
    public void setKey_10(String key_10) {
        this.key_10 = key_10;
    }

    /**
     *
     * @return
     * The key_11
     */
    public String getKey_11() {
        return key_11;
    }

    /**
     *
     * @param key_11
     * The key_11
     */
    public void setKey_11(String key_11) {
        this.key_11 = key_11;
    }

    /**
     *
     * @return
     * The key_13
     */
    public String getKey_13() {
        return key_13;
    }

    /**
     *
     * @param key_13
     * The key_13
     */
    public void setKey_13(String key_13) {
        this.key_13 = key_13;
    }

    /**
     *
     * @return
     * The key_12
     */
    public String getKey_12() {
        return key_12;
    }

    /**
     *
     * @param key_12
     * The key_12
     */
    public void setKey_12(String key_12) {
        this.key_12 = key_12;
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

    /**
     * Returns the first two characters of window, so "0A1x" gives "0A". Returns null when window
     * is null or shorter than 2.
     */
    public String getWindowId()
    {
        if (window == null || window.length() < 2)
            return null;
        return window.substring(0,2);
    }

    /**
     * Returns the single character at index 2, so "0A1x" gives "1". It needs at least 4
     * characters, so "0A1" gives null.
     */
    public String getWindowMode()
    {
        if (window == null || window.length() < 4)
            return null;
        return window.substring(2,3);
    }
}
