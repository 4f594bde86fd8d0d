package com.dormevio.zhiyue.android.model.meta.sp;

/**
 * 分类树的根，下级为顶层分类
 */
public class SpCats extends SpCatList {

}
