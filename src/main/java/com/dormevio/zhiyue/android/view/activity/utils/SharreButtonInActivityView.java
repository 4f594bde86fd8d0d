/*
 * Builds an embeddable grid of share buttons for use inside an activity. It inflates the share
 * layout and takes the in-activity button list from ShareTargetList. It then creates a
 * ShareToSNSAction with the share info, tag, both callbacks and the bind request code, and that
 * action fills the grid. getView returns the inflated root for the caller to add.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction.ShareActionActivityCallback;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction.ShareActionDialogCallback;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;

import java.util.List;

public class SharreButtonInActivityView {
    ShareTargetList shareTargetList;
    View root;

    public SharreButtonInActivityView(Context context, ShareInfo shareInfo,
                                      int tag,
                                      ShareActionActivityCallback shareActionActivityCallback,
                                      ShareActionDialogCallback shareActionDialogCallback,
                                      int request_code_sina_bind) {
        root = View.inflate(context, R.layout.share_in_activity_layout, null);
        // The field is still null while the constructor runs, so each instance builds its own
        // ShareTargetList.
        if (shareTargetList == null)
            shareTargetList = new ShareTargetList(context);

        List<ShareButton> lst = shareTargetList.getShareListInActivity();
        // Holds the share info, callbacks and request code that the buttons act on when pressed.
        ShareToSNSAction shareToSNSAction = new ShareToSNSAction(context, ZhiyueApplication.instance,
                shareInfo, tag, shareActionActivityCallback, shareActionDialogCallback, request_code_sina_bind, null);

        // The grid id in share_in_activity_layout must be a GridViewForEmbed for this cast to
        // succeed.
        shareToSNSAction.initButton((GridViewForEmbed) root.findViewById(R.id.share_grid), lst, null);
    }

    public View getView() {
        return root;
    }
}
