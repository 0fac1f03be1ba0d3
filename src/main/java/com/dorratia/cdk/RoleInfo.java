/*
 * Collects a role's data for report and gameEventReport. It has setters only, so toString, which
 * lists all 13 fields, is the sole way its values come back out.
 */
package com.dorratia.cdk;

import java.util.Date;

/**
 * Role data that the game reports; the channel logs it.
 */
public class RoleInfo {
    private String openId;
    private String snOpenId;
    private String areaId;
    private String areaName;
    private String roleId;
    private String roleName;
    /**
     * Primitive, so an unset level prints as 0, while PayOrder keeps the level as a nullable
     * Integer.
     */
    private int roleLevel;
    /**
     * Printed through Date.toString in the device's default time zone; when unset it prints null.
     */
    private Date createTime;
    private int moneyNum;
    /**
     * Unlike the int fields, an unset vipGrade prints as null rather than 0.
     */
    private Integer vipGrade;
    private String familyID;
    private String familyName;
    private int roleTurnup;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSnOpenId(String snOpenId) {
        this.snOpenId = snOpenId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setVipGrade(Integer vipGrade) {
        this.vipGrade = vipGrade;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setRoleTurnup(int roleTurnup) {
        this.roleTurnup = roleTurnup;
    }

    @Override
    public String toString() {
        return "RoleInfo{openId=" + openId + ", snOpenId=" + snOpenId + ", areaId=" + areaId
                + ", areaName=" + areaName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", createTime=" + createTime + ", moneyNum=" + moneyNum
                + ", vipGrade=" + vipGrade + ", familyID=" + familyID + ", familyName=" + familyName
                + ", roleTurnup=" + roleTurnup + "}";
    }
}
