package com.galvatec.mobile.util;

/**
 * 描述：Activity或Fragment需要实现这一接口
 */
public interface PermissionInterface {

    /**
     * 权限申请成功的处理逻辑
     */
    void requestPermissionsSuccess();

    /**
     * 权限申请失败的处理逻辑
     */
    void requestPermissionsFail();

    /**
     * 获得权限请求码
     *
     * @return requestCode
     */
    int getPermissionsRequestCode();

    /**
     * 获取请求权限
     *
     * @return 请求的权限
     */
    String[] getPermissions();
}
