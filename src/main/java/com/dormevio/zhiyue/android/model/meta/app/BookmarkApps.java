package com.dormevio.zhiyue.android.model.meta.app;

/**
 * 收藏的应用
 */
public class BookmarkApps extends AppInfos {

}
