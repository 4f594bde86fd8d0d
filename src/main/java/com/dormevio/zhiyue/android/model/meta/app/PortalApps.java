package com.dormevio.zhiyue.android.model.meta.app;

/**
 * 门户的一页应用
 */
public class PortalApps extends AppInfos {

}
