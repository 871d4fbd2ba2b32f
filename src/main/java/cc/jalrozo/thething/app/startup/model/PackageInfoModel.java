/*
 * Builds a version-update record from a JSON object. All fields are read once in the constructor
 * and then only exposed through getters.
 */
package cc.jalrozo.thething.app.startup.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

public class PackageInfoModel extends TTBaseModel {

    private String versionName;// 版本号名称
    private boolean isForce;   // 是否强制更新
    private String info;       // 版本简介
    private long createTime;
    private int versionCode;   // 版本号
    private String url;        // 下载路径
    private String icon;       // app图标路径

    /**
     * A key that is missing gets the opt default, which is an empty string or 0. A null object
     * leaves every field at its Java default: null strings, 0 and false. Two field names differ
     * from their JSON keys: versionName comes from "versionNo" and versionCode comes from
     * "version".
     */
    public PackageInfoModel(JSONObject jsonDataObject) {
        super(jsonDataObject);

        if (jsonDataObject != null) {
            versionName = jsonDataObject.optString("versionNo");
            // Only an exact 1 marks a forced update; 0, 2 or an absent key all give false.
            isForce = jsonDataObject.optInt("force") == 1;
            info = jsonDataObject.optString("info");

            createTime = jsonDataObject.optLong("createTime");
            versionCode = jsonDataObject.optInt("version");
            url = jsonDataObject.optString("url");
            icon = jsonDataObject.optString("icon");
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForce() {
        return isForce;
    }

    public String getInfo() {
        return info;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public long getCreateTime() {
        return createTime;
    }
}
