package com.rallazo.stuff;

import java.util.Vector;

public class Splitter {

    /**
     * Builds chunks of interval characters, appending each one when the next index is a multiple
     * of interval; the last chunk may be shorter. An interval of 0 throws ArithmeticException from
     * the modulo.
     */
    public static Vector<String> split(String s, int interval) {
        Vector<String> mes = new Vector<String>();
        char con[] = s.toCharArray();
        String lette = "";
        for (int i = 0; i < con.length; i++) {
            if ((i % interval == 0) && (i != 0)) {
                mes.add(lette);
                lette = "";
            }
            lette += con[i];
        }
        if (!lette.isEmpty()) mes.add(lette);
        return mes;
    }
}
