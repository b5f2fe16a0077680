/*
 * A Serializable data holder for one order. It stores content, the expiry start and end, the pay
 * time, money, the pay way, the status text and a vip count. id has a setter only, with no getter.
 * Money is kept as text, and the expiry values are strings, so any date arithmetic needs a parse
 * to a number first.
 */
package com.obnenia.autofm.bean;

import java.io.Serializable;

/**
 * One order (server "order"). The expiry dates are epoch seconds as text; payTime is a readable
 * date.
 */
public class OrderBean implements Serializable {

    private int id;
    private String content;
    private String expiryDateStart;
    private String expiryDateEnd;
    private String payTime;
    /**
     * Text as received; no numeric parsing happens here.
     */
    private String money;
    private String payWay;
    private String statusText;
    /**
     * An int, 0 when never set.
     */
    private int vipNums;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExpiryDateStart() {
        return expiryDateStart;
    }

    public void setExpiryDateStart(String expiryDateStart) {
        this.expiryDateStart = expiryDateStart;
    }

    public String getExpiryDateEnd() {
        return expiryDateEnd;
    }

    public void setExpiryDateEnd(String expiryDateEnd) {
        this.expiryDateEnd = expiryDateEnd;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getVipNums() {
        return vipNums;
    }

    public void setVipNums(int vipNums) {
        this.vipNums = vipNums;
    }
}
