/*
 * Each constant carries its own biz type string, while the app id is a single static value, so
 * getAppId returns the same string for every constant.
 */
package cn.com.minovex.hive.oec.enums;

/**
 * Ids of this app at the id service.
 */
public enum OecIdCatalogEnum {

    OEC_EMPOWER_EFFECTIVE_TASK_ID("oec_empower_effective_task");

    private static final String APP_ID = "oec";

    private final String bizType;

    OecIdCatalogEnum(String bizType) {
        this.bizType = bizType;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public String getBizType() {
        return bizType;
    }
}
