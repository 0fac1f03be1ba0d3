/*
 * Carries the game's order to DorratiaHwOpenSDK.pay. pay copies areaId, roleId, roleName,
 * roleLevel, productId, productName, amount, timestamp, gameOrderNo, sign and extension into the
 * JSON for the channel and hands the order itself along too. areaName, productDescribe and
 * vipGrade are only set; nothing in this class reads them back.
 */
package com.dorratia.cdk;

/**
 * The game's order. DorratiaHwOpenSDK.pay turns it into the JSON that the channel reads.
 */
public class PayOrder {
    private String areaId;
    private String areaName;
    private String roleId;
    private String roleName;
    /**
     * Boxed, so it can be null; pay then leaves the roleLevel key out, since JSONObject.put with
     * null removes the key.
     */
    private Integer roleLevel;
    private String productId;
    private String productName;
    private String productDescribe;
    private Integer vipGrade;
    /**
     * Sent to the channel under the JSON key ext.
     */
    private String extension;
    private Integer amount; // 金额，单位为分
    private String gameOrderNo;
    /**
     * Sent under the JSON key time; as an Integer it can be null and is then left out of the JSON.
     */
    private Integer timestamp;
    /**
     * Copied to the JSON as is; nothing in this class computes or checks it.
     */
    private String sign;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public void setVipGrade(Integer vipGrade) {
        this.vipGrade = vipGrade;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
