/*
 * Holds the fields of a payment notice, set one at a time through setters, and flattens them into
 * a single query-style string; the class has no getters, so getParams is the only way the values
 * are read back.
 */
package com.dorratia.sdk.pay.dao;

public class PayNoticeReq {

    private String productId;
    /**
     * Sent under the key payType rather than channelType in getParams.
     */
    private String channelType;
    private String orderId;
    private String purchaseToken;
    /**
     * A primitive, so an unset game id serializes as 0, while unset object fields serialize as the
     * text null.
     */
    private int gameId;
    private String zoneKey;
    private String packageName;
    /**
     * Boxed, so an amount that was never set appears as amount=null rather than 0.
     */
    private Integer amount;

    private String gameOrderId;

    private String tsKey;
    private String snKey;
    private String snOpenId;

    public void setGameId(int gameId){
        this.gameId = gameId;
    }

    public void setZoneKey(String zoneKey){
        this.zoneKey = zoneKey;
    }

    public void setSnKey(String snKey){
        this.snKey = snKey;
    }

    public void setTsKey(String tsKey){
        this.tsKey = tsKey;
    }

    public void setSnOpenId(String snOpenId){
        this.snOpenId = snOpenId;
    }

    public void setGameOrderId(String gameOrderId){
        this.gameOrderId = gameOrderId;
    }

    public void setProductId(String productId){
        this.productId = productId;
    }

    public void setChannelType(String channelType){
        this.channelType = channelType;
    }
    public void setPurchaseToken(String purchaseToken){
        this.purchaseToken = purchaseToken;
    }

    public void setOrderId(String orderId){
        this.orderId = orderId;
    }

    public void setAmount(Integer amount){
        this.amount = amount;
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }

    /**
     * Builds twelve key=value pairs joined by & in a fixed order, each value appended exactly as
     * set with no escaping; for example gameOrderId G1, productId p1 and everything else unset
     * gives gameOrderId=G1&productId=p1&payType=null&...&gameId=0&...&snOpenId=null.
     */
    public String getParams(){
        StringBuffer sb = new StringBuffer();
        sb.append("gameOrderId")
                .append("=")
                .append(gameOrderId)
                .append("&")
                .append("productId")
                .append("=")
                .append(productId)
                .append("&")
                .append("payType")
                .append("=")
                .append(channelType)
                .append("&")
                .append("purchaseToken")
                .append("=")
                .append(purchaseToken)
                .append("&")
                .append("orderId")
                .append("=")
                .append(orderId)
                .append("&")
                .append("amount")
                .append("=")
                .append(amount)
                .append("&")
                .append("packageName")
                .append("=")
                .append(packageName)
                .append("&")
                .append("gameId")
                .append("=")
                .append(gameId)
                .append("&")
                .append("zoneKey")
                .append("=")
                .append(zoneKey)
                .append("&")
                .append("snKey")
                .append("=")
                .append(snKey)
                .append("&")
                .append("tsKey")
                .append("=")
                .append(tsKey)
                .append("&")
                .append("snOpenId")
                .append("=")
                .append(snOpenId);
        return sb.toString();
    }

}
