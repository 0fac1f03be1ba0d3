package com.dorratia.sdk.common.utils;

/** 用于保存静态数据 **/
public class HtsdStaticData {

    /** appsflyer dev key **/
    public static String appsflyer_dev_key ="htsd_appsflyer_dev_key";

    /** google client id key **/
    public static String google_client_id_key = "google_client_id";

    /** 启动码 metadata key **/
    public static String launchCode_metadata_key = "com.dorratia.hwsdk.launchCode";

    /** 服务器域名 metadata key，设置后替换固定域名 **/
    public static String serverDomain_metadata_key = "com.dorratia.hwsdk.serverDomain";
}
