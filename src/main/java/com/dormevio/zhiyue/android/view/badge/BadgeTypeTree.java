/*
 * Records, for one navigation style, which badge slot rolls up into which, as a child-to-parent
 * map filled once by the constructor and then only read through getParent. The nav type picks one
 * of three fixed layouts, and isDistrict matters only for the Fix layout. A slot with no entry,
 * whether a root or a slot the layout never places, gets null from getParent, so repeated
 * getParent calls climb until null.
 */
package com.dormevio.zhiyue.android.view.badge;

import com.dormevio.zhiyue.android.AppParams;

import java.util.HashMap;

public class BadgeTypeTree {
    /**
     * Keyed by child, so each child has at most one parent, and a later put for the same key would
     * replace the earlier one.
     */
    HashMap<BadgeType, BadgeType> parentsMap = new HashMap<BadgeType, BadgeType>();

    public BadgeTypeTree(AppParams.NavType navType, boolean isDistrict) {
        // 创建树
        buildTree(navType, isDistrict);
    }

    /**
     * 获取父节点
     */
    public BadgeType getParent(BadgeType child) {
        // Returns null for any badge not placed as a child in the chosen layout, including
        // menu_home and, in the Cube layout, user_center, chat and contrib.
        return parentsMap.get(child);
    }

    /**
     * 创建树
     */
    private void buildTree(AppParams.NavType navType, boolean isDistrict) {
        // Any NavType other than MENU, CUBE or FIX leaves the map empty, so getParent returns null
        // for every badge; a null navType throws NullPointerException in the switch.
        switch (navType) {
            case MENU:
                buildMenuTree();
                break;
            case CUBE:
                buildCubeTree();
                break;
            case FIX:
                buildFixTree(isDistrict);
                break;

            default:
                break;
        }
    }

    /**
     * Menu风格
     */
    private void buildMenuTree() {
        // Each order status points at user_center, which in turn points at menu_home, so a status
        // badge climbs two levels, e.g. vip_center_refund to user_center to menu_home.
        parentsMap.put(BadgeType.vip_center_appriase, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_close, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_ing, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_refund, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_close, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_finish, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_refund, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_sure, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_undo, BadgeType.user_center);
        parentsMap.put(BadgeType.user_center, BadgeType.menu_home);

        parentsMap.put(BadgeType.chat_task_list_item, BadgeType.chat);
        parentsMap.put(BadgeType.chat_rong_im, BadgeType.chat);
        parentsMap.put(BadgeType.user_center_msg, BadgeType.chat);
        parentsMap.put(BadgeType.chat, BadgeType.menu_home);

        parentsMap.put(BadgeType.clip_item, BadgeType.menu_home);
        parentsMap.put(BadgeType.privated_clip_item, BadgeType.menu_home);
        parentsMap.put(BadgeType.contrib_lable, BadgeType.contrib);
        parentsMap.put(BadgeType.contrib, BadgeType.menu_home);

        parentsMap.put(BadgeType.draft, BadgeType.menu_home);
    }

    /**
     * Cube风格
     */
    private void buildCubeTree() {
        // Same order, chat and contribution links as the Menu layout, but nothing points at
        // menu_home, and clip_item, privated_clip_item and draft get no parent.
        parentsMap.put(BadgeType.vip_center_appriase, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_close, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_ing, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_refund, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_close, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_finish, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_refund, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_sure, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_receiver_undo, BadgeType.user_center);

        parentsMap.put(BadgeType.chat_task_list_item, BadgeType.chat);
        parentsMap.put(BadgeType.chat_rong_im, BadgeType.chat);
        parentsMap.put(BadgeType.user_center_msg, BadgeType.chat);

        parentsMap.put(BadgeType.contrib_lable, BadgeType.contrib);
    }

    /**
     * Fix风格
     */
    private void buildFixTree(boolean isDistrict) {
        // Here the single order statuses get no parent; only the aggregate user_center_orders,
        // along with grabs, services and more, sits under user_center.
        parentsMap.put(BadgeType.user_center_orders, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_grabs, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_services, BadgeType.user_center);
        parentsMap.put(BadgeType.vip_center_more, BadgeType.user_center);

        parentsMap.put(BadgeType.chat_task_list_item, BadgeType.chat);
        parentsMap.put(BadgeType.chat_rong_im, BadgeType.chat);
        // With isDistrict true, user_center_msg is left without a parent, so it rolls up nowhere.
        if (!isDistrict) {
            parentsMap.put(BadgeType.user_center_msg, BadgeType.chat);
        }

        parentsMap.put(BadgeType.contrib_lable, BadgeType.contrib);
        // Drafts and private clips roll up into fixnav_more here, not into menu_home as in the
        // Menu layout.
        parentsMap.put(BadgeType.draft, BadgeType.fixnav_more);
        parentsMap.put(BadgeType.privated_clip_item, BadgeType.fixnav_more);
        parentsMap.put(BadgeType.clip_item, BadgeType.menu_home);

        parentsMap.put(BadgeType.group_more_item, BadgeType.group_more);
        parentsMap.put(BadgeType.select_more_item, BadgeType.select_more);
    }

}
