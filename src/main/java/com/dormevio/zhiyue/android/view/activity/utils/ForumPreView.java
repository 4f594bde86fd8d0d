/*
 * Builds a read-only preview of a post draft and hands it out through getRoot for the caller to
 * place on screen. The constructor inflates the preview layout, takes the app-wide model and then
 * runs init. init looks up the child views first, because every later step writes to those fields.
 * It then fills the header with the signed-in user's avatar, name, location, level and contact
 * button, binds the draft's images through ImgsAdapter, and sets the title and body text.
 * showCheckTips can be called at any time afterwards to show or hide the tip line.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.ArticleCreatorInfoDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.widget.ListViewForEmbed;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ForumPreView {

    /**
     * Inflated with a null parent, so the root element's own layout params are not applied until
     * the caller adds it to a container.
     */
    private View root;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCheckTips;
    private ListViewForEmbed lvImgs;
    private ViewGroup layCreatorLoc;
    private TextView tvCreatorLoc;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvCreateDate;
    private TextView tvLevel;
    private View layCall;
    private Activity activity;
    /**
     * App-wide model; its current user is shown as the post's creator.
     */
    private final ZhiyueModel zhiyueModel;
    private TougaoDraft draft;

    public ForumPreView(Activity activity, TougaoDraft draft) {
        this.activity = activity;
        root = activity.getLayoutInflater().inflate(R.layout.forum_article_preview_item, null);
        this.draft = draft;
        zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
        // Must run last, since init reads root, draft and zhiyueModel.
        init();
    }

    private void init() {

        // Fills the view fields that every following step uses.
        findView();
        // The header shows the signed-in user from the model, not an author stored in the draft.
        User creator = zhiyueModel.getUser();

        initForumHeader(creator);// 初始化头部公共创作者信息
        initImgs();
        tvTitle.setText(draft.getTitle());
        tvContent.setText(draft.getPostText());
    }

    public View getRoot() {
        return root;
    }

    private void initImgs() {
        List<ImageDraftImpl> imgs = draft.getImages();
        lvImgs.setAdapter(new ImgsAdapter(imgs));
    }

    /**
     * Fills the header from the user and the draft's contact. Each optional part is set to VISIBLE
     * or GONE so that nothing blank is shown.
     */
    private void initForumHeader(User creator) {
        String avatar = creator.getAvatar();
        PortalRegion region = creator.getRegion();
        String addr = creator.getAddr();
        int userLevel = creator.getLevel();
        Contact contact = draft.getContact();
        // With a blank avatar URL, the bundled default avatar is loaded through the same loader
        // and options, so the image size and style stay the same.
        if (StringUtils.isNotBlank(avatar)) {
            ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(avatar, ivAvatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
        } else {
            ImageLoaderZhiyue.getInstance().displayImagePortrait60to60("drawable://" + R.drawable.avatar_default, ivAvatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
        }
        ivAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                VipCenterActivity.start(activity, new VipCenterActivity.Meta(), 0x63);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        tvName.setText(creator.getName());
        // The date comes from the draft's post time, not from the user.
        tvCreateDate.setText(DateUtils.friendDate(draft.getPost_time()));
        // The location row appears only when the region has a name. With region "A" and address
        // "B" the text is "A-B". With a blank address it is just "A".
        if (region != null && StringUtils.isNotBlank(region.getName())) {
            String loc = "";
            loc += region.getName();
            if (StringUtils.isNotBlank(addr))
                loc += ("-" + addr);
            tvCreatorLoc.setText(loc);
            layCreatorLoc.setVisibility(View.VISIBLE);
        } else {
            layCreatorLoc.setVisibility(View.GONE);
        }
        // A level of 0 hides the badge. Level 3, for example, is formatted into the level_text
        // string resource.
        if (userLevel != 0) {
            tvLevel.setVisibility(View.VISIBLE);
            tvLevel.setText(String.format(activity.getString(R.string.level_text), userLevel));
        } else
            tvLevel.setVisibility(View.GONE);

        // The call row needs a contact with both a name and a phone. The address may be blank and
        // is passed on as it is.
        if (contact == null || (StringUtils.isBlank(contact.getName()) || StringUtils.isBlank(contact.getPhone()))) {
            layCall.setVisibility(View.GONE);
        } else {
            // Copied into final locals so the click listener below can capture them.
            final String userName;
            final String userPhone;
            final String userAddr;
            userName = contact.getName();
            userPhone = contact.getPhone();
            userAddr = contact.getAddress();

            if (StringUtils.isBlank(userName) || StringUtils.isBlank(userPhone)) {
                layCall.setVisibility(View.GONE);
            } else {
                layCall.setVisibility(View.VISIBLE);
            }

            layCall.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ArticleCreatorInfoDialog creatorInfoDialog = new ArticleCreatorInfoDialog(activity);
                    creatorInfoDialog.show(userName, userPhone, userAddr);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * The casts must match the view types in forum_article_preview_item, or a ClassCastException
     * is thrown here.
     */
    private void findView() {
        ivAvatar = (ImageView) root.findViewById(R.id.creatorAvatar);
        tvName = (TextView) root.findViewById(R.id.creatorName);
        layCreatorLoc = (ViewGroup) root.findViewById(R.id.createor_loc);
        tvCreatorLoc = (TextView) root.findViewById(R.id.creatorLoc);
        tvCreateDate = (TextView) root.findViewById(R.id.publish_date);
        tvLevel = (TextView) root.findViewById(R.id.owner_user_level);
        layCall = root.findViewById(R.id.lay_call_creator);
        lvImgs = (ListViewForEmbed) root.findViewById(R.id.lv_tgpre_imgs);
        tvTitle = (TextView) root.findViewById(R.id.tv_tgpre_title);
        tvContent = (TextView) root.findViewById(R.id.tv_tgpre_content);
        tvCheckTips = (TextView) root.findViewById(R.id.tv_check_tips);
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden tip takes up no space.
     */
    public void showCheckTips(boolean isShow) {
        tvCheckTips.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one full-width ImageView per draft image. Each view's height keeps the image's aspect
     * ratio, and a tap opens the image viewer.
     */
    class ImgsAdapter extends BaseAdapter {
        private List<ImageDraftImpl> imgs;

        public ImgsAdapter(List<ImageDraftImpl> imgs) {
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return imgs == null ? 0 : imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return imgs == null ? null : imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // For local files, only the bounds are decoded, which gives the size without loading
            // any pixels. The size is then stored on the draft item for the height calculation
            // below.
            if (imgs.get(position).isLocal()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;// 只读取图片尺寸，不解码像素
                NBSBitmapFactoryInstrumentation.decodeFile(imgs.get(position).getPath(), opt);
                int height = opt.outHeight;// 图片的原始高度
                int width = opt.outWidth;
                imgs.get(position).setHeight(height);
                imgs.get(position).setWidth(width);
            }

            // The width available for an image is DensityUtil.width minus 30 dp converted to
            // pixels.
            int screenWidth = DensityUtil.width - DensityUtil.dp2px(activity, 30);

            // The height is height/width times the available width. An image 800 wide and 600
            // high, shown in 990 px, gets 600/800*990 = 742.5, which is truncated to 742 px.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ((float) imgs.get(position).getHeight() / (float) imgs.get(position).getWidth() * screenWidth));

            // A new ImageView is built on every call and convertView is never reused. The view
            // uses the application context.
            ImageView iv = new ImageView(ZhiyueApplication.getApplication());
            iv.setLayoutParams(lp);
            iv.setPadding(0, 3, 0, 3);
            iv.setScaleType(ScaleType.FIT_CENTER);
            ImageDraftImpl imgDraft = imgs.get(position);
            if (imgs.get(position).isLocal()) {
                ImageLoaderZhiyue.getInstance().displayImage("file://" + imgDraft.getPath(), iv,
                        ImageLoaderZhiyue.getSquareLoadingImageOptions());
            } else {
                // Remote images are loaded from their path, passing 0 for both size arguments.
                ImageLoaderZhiyue.getInstance().displayImageSize(iv, imgs.get(position).getPath(), 0, 0, null,
                        ImageLoaderZhiyue.getSquareLoadingImageOptions());
            }
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Opens the viewer on the whole image list, starting at the tapped position.
                    ImgViewerActivityFactory.start(activity, imgs, position, null, null, null, false, 0);
                    NBSEventTraceEngine.onClickEventExit();
                }

            });

            return iv;
        }

    }
}
