/*
 * Names every badge slot in the UI and converts between those slots and two outside keys: a clip
 * column type and a numeric order-status code. getType picks the badge for a column,
 * order2BadgeType picks it for an order code, and getMsgCount reads an order badge's count from a
 * string map keyed by that same code written as text. Which badge rolls up into which is held
 * separately in BadgeTypeTree, whose parent map is keyed on these constants.
 */
package com.dormevio.zhiyue.android.view.badge;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Map;

/**
 * Badge类型
 */
public enum BadgeType {
    /**
     * Never given a parent by BadgeTypeTree, so in the Menu tree every chain ends here, for
     * example vip_center_ing to user_center to menu_home.
     */
    menu_home,
    user_center_message,
    user_center_comment,
    user_center,
    user_center_msg,
    chat, //聊天
    chat_task_list_item, //悬赏需求列表
    chat_rong_im, //融云小助手好友请求
    contrib,// 投稿
    contrib_lable,// 投稿一级气泡
    draft, // 草稿
    privated_clip_item, // 私密area
    clip_item,
    article,
    fixnav_more, // 固定模板的更多入口
    group_more, // 群组风格发现入口
    select_more, // 精选风格发现入口
    group_more_item, // 更多中的item
    select_more_item, // 更多中的item
    // ---------- 个人中心->订单菜单
    user_center_shops, // 我的店铺
    /**
     * Stands for all order states together: in the Fix tree only it, not the single statuses, sits
     * under user_center, and its count is read from the key "-99".
     */
    user_center_orders, // 父菜单
    vip_center_ing, // 交易中
    vip_center_appriase, // 待评价
    vip_center_refund, // 已退款
    vip_center_close, // 已关闭
    vip_center_receiver_undo, //收货者未确认
    vip_center_receiver_sure, //收货者确认接单
    vip_center_receiver_finish, //收货者交易完成
    vip_center_receiver_close, //收货者交易关闭
    vip_center_receiver_refund, //收货者交易退款
    vip_center_grabs,
    vip_center_services,
    vip_center_more;

    /**
     * Returns null both for a null column type and for any column type not listed in the switch.
     */
    public static BadgeType getType(ClipMeta.ColumnType clipType) {
        BadgeType type = null;
        if (clipType != null) {
            switch (clipType) {
                case contrib:
                    type = BadgeType.contrib;
                    break;
                case chatting:
                    type = BadgeType.chat;
                    break;
                case usercenter:
                    type = BadgeType.user_center;
                    break;
                case privated:
                    type = BadgeType.privated_clip_item;
                    break;
                case article:
                    type = BadgeType.article;
                    break;
                // The feed and normal pair and the street, group and grab trio all share
                // clip_item, so a badge on any of them lands in the same slot.
                case feed:
                case normal:
                    type = BadgeType.clip_item;
                    break;
                case street:
                case group:
                case grab:
                    type = BadgeType.clip_item;
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    /**
     * Each order type reads the map entry whose key is its status code as text, the same code
     * order2BadgeType accepts, so getMsgCount(order2BadgeType(204), m) looks up m.get("204"). A
     * missing or blank entry counts as 0, and a present one is parsed, so {"204":"3"} gives 3. The
     * map is read only for the ten order types, so a null map throws NullPointerException only for
     * those.
     */
    public static int getMsgCount(BadgeType type, Map<String, String> appCountsOrder) {
        int msgCount;
        if (type == BadgeType.user_center_orders) {
            String res = appCountsOrder.get("-99");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                // Integer.valueOf throws NumberFormatException on text that is not a whole number,
                // such as "3.0", so the map values must be plain integers.
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_appriase) {
            String res = appCountsOrder.get("204");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_close) {
            String res = appCountsOrder.get("203");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_ing) {
            String res = appCountsOrder.get("201");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_refund) {
            String res = appCountsOrder.get("202");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_receiver_undo) {
            String res = appCountsOrder.get("101");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_receiver_refund) {
            String res = appCountsOrder.get("105");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }


        } else if (type == vip_center_receiver_close) {
            String res = appCountsOrder.get("104");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_receiver_finish) {
            String res = appCountsOrder.get("103");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else if (type == vip_center_receiver_sure) {
            String res = appCountsOrder.get("102");
            if (StringUtils.isBlank(res)) {
                msgCount = 0;
            } else {
                msgCount = Integer.valueOf(res);
            }

        } else {
            // Every non-order type, including user_center itself, reports 0 here without reading
            // the map.
            msgCount = 0;
        }
        return msgCount;
    }

    /**
     * Maps a numeric order-status code to its badge; the codes match the string keys getMsgCount
     * reads, so the two agree for the ten listed codes.
     */
    public static BadgeType order2BadgeType(int code) {
        // Any code not matched below, such as 0 or 999, falls back to vip_center_ing, the same
        // result as 201.
        BadgeType type = vip_center_ing;

        if (code == 201) {
            type = vip_center_ing;
        } else if (code == 202) {
            type = vip_center_refund;
        } else if (code == 203) {
            type = vip_center_close;
        } else if (code == 204) {
            type = vip_center_appriase;
        } else if (code == 101) {
            type = BadgeType.vip_center_receiver_undo;
        } else if (code == 105) {
            type = BadgeType.vip_center_receiver_refund;
        } else if (code == 104) {
            type = BadgeType.vip_center_receiver_close;
        } else if (code == 103) {
            type = BadgeType.vip_center_receiver_finish;
        } else if (code == 102) {
            type = BadgeType.vip_center_receiver_sure;
        } else if (code == -99) {
            type = BadgeType.user_center_orders;
        }

        return type;
    }
}
