/*
 * Holds one game event point for DorratiaHwOpenSDK.gameEventReport. isIssueEvent tells whether its
 * type is issue01, and pointToken is only set and shown in toString.
 */
package com.dorratia.cdk;

/**
 * A game event point. Points of type "issue01" are issued to the channel's analytics.
 */
public class EventInfo {
    private static final String ISSUE_TYPE = "issue01";

    private String pointType;
    private String pointName;
    private String pointToken;
    private String pointExt;

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public void setPointToken(String pointToken) {
        this.pointToken = pointToken;
    }

    public String getPointExt() {
        return pointExt;
    }

    public void setPointExt(String pointExt) {
        this.pointExt = pointExt;
    }

    public boolean isIssueEvent() {
        // The constant is the receiver, so a null pointType gives false instead of throwing.
        return ISSUE_TYPE.equals(pointType);
    }

    @Override
    public String toString() {
        return "EventInfo{pointType=" + pointType + ", pointName=" + pointName + ", pointToken=" + pointToken
                + ", pointExt=" + pointExt + "}";
    }
}
