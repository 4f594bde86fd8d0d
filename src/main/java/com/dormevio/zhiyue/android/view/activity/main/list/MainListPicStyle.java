package com.dormevio.zhiyue.android.view.activity.main.list;

/**
 * Where the article list puts the title picture.
 */
public enum MainListPicStyle {
	/**
	 * MainListDrawInfo holds a picture size for each of these styles.
	 */
	PIC_LEFT, // 左图右文
	PIC_RIGHT, // 右图左文
	PIC_TOPIC; // 专题大图
}
