/*
 * Plain data holder for one listed item, with a selection flag that starts false.
 */
package com.obnenia.autofm.bean;

public class RechrageItem {

    public int id;
    public String name;
    public String info;
    public String price;
    public String oldprice;
    public int ind;
    public int count;

    //是否选中标志
    public boolean check = false;
}
