/*
 * Holds static payment settings: a channel string and a table of in-app purchase products keyed by
 * price.
 */
package com.dravirel.xldl;

public class SyConfig {
    public static String channel = "xl_eyou_en";
    /**
     * Each row is {price, product id}, both strings; rows are not in price order (2.99 follows
     * 99.99), so a lookup by price must scan every row rather than binary-search, and a price
     * missing from the table has no product.
     */
    public static String[][] appstore_ids = {
            {"0.99","com.eyougame.lostlineage.099"},
            {"1.99","com.eyougame.lostlineage.199"},
            {"4.99","com.eyougame.lostlineage.499"},
            {"14.99","com.eyougame.lostlineage.1499"},
            {"29.99","com.eyougame.lostlineage.2999"},
            {"39.99","com.eyougame.lostlineage.3999"},
            {"49.99","com.eyougame.lostlineage.4999"},
            {"99.99","com.eyougame.lostlineage.9999"},
            {"2.99","com.eyougame.lostlineage.299"},
            {"3.99","com.eyougame.lostlineage.399"},
            {"5.99","com.eyougame.lostlineage.599"},
            {"6.99","com.eyougame.lostlineage.699"},
            {"7.99","com.eyougame.lostlineage.799"},
            {"8.99","com.eyougame.lostlineage.899"},
            {"9.99","com.eyougame.lostlineage.999"},
            {"10.99","com.eyougame.lostlineage.1099"},
            {"19.99","com.eyougame.lostlineage.1999"},
            {"59.99","com.eyougame.lostlineage.5999"},
            {"69.99","com.eyougame.lostlineage.6999"},
            {"79.99","com.eyougame.lostlineage.7999"},
            {"89.99","com.eyougame.lostlineage.8999"},
    };
}
