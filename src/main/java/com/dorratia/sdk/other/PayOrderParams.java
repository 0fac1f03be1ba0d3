/*
 * Holds a game's payment order fields and turns them into the JSON body for a payment request,
 * adding the SDK-wide game and player ids.
 */
package com.dorratia.sdk.other;

import com.dorratia.sdk.HtsdHwOpenSDK;

import org.json.JSONObject;

public class PayOrderParams {
    public String amount; //充值金额
    public String areaId; //区服ID
    public String ext;  //扩展字段
    public String gameOrderNo; //游戏id 对应的订单
    public String productId; //商品id
    public String productName; //商品名称
    public Integer roleLevel; //角色等级
    public String roleId; //角色id
    public String roleName; //角色名字
    public String sign; //签名
    public int time;

    /**
     * Fields left null are not written, since JSONObject.put with a null value removes the key;
     * time is an int and always appears. If a put throws, the trace is printed and the partly
     * filled object is still returned, never null.
     */
    public JSONObject buildJson() {
        JSONObject payJson = null;
        try {
            payJson = new JSONObject();
            payJson.put("gameId", HtsdHwOpenSDK.getGameId());
            payJson.put("playerId", HtsdHwOpenSDK.getPlayerId());
            payJson.put("gameOrderNo", gameOrderNo);
            payJson.put("areaId", areaId);
            payJson.put("roleId", roleId);
            payJson.put("roleName", roleName);
            payJson.put("roleLevel", roleLevel);
            payJson.put("amount", amount);
            payJson.put("productId", productId);
            payJson.put("productName", productName);
            payJson.put("ext", ext);
            payJson.put("time", time);
            payJson.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payJson;
    }
}
