/*
 * Base for comment row factories: it holds the context, model and shared audio player map, and
 * leaves binding a row to the abstract rebuild. The helpers wrap a row in a CommentContentView,
 * and only for voice comments (type 1) on SDK level 12 or above they reset or register the audio
 * player. setAvatarClickEvent makes an avatar open the user's profile.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

abstract public class CommentItemViewFactoryBase {

    protected final Context context;
    
    final ZhiyueModel zhiyueModel;
    
    final AudioPlayMap players;

    public CommentItemViewFactoryBase(Context context, ZhiyueModel zhiyueModel, AudioPlayMap players) {
        this.context = context;
        this.zhiyueModel = zhiyueModel;

        this.players = players;
    }

    abstract public View rebuild(View view, ArticleComment comment, int maxTextLine);
    
    /**
     * Builds a CommentContentView with a line limit of -1. It resets the audio view only for voice
     * comments on SDK level 12 or above; other comments are left as they are.
     */
    protected void resetAudioState(View view, ArticleComment comment){
        CommentContentView commentContentView = new CommentContentView(view, comment, -1);
        int version = SystemManagers.sdkVersion();
        if (comment.getType() == 1 && version >= 12) {
            commentContentView.getCommentAudioView().getView().resetState();
        }
    }
    
    
    /**
     * 只显示内容  分语音和文本
     */
    protected void initCommentContent(View view ,ArticleComment comment,int maxTextLine){
        
        CommentContentView commentContentView = new CommentContentView(view, comment,maxTextLine);

        int version = SystemManagers.sdkVersion();

        if (comment.getType() == 1 && version >= 12 ) {
            commentContentView.getCommentAudioView().getView().registePlayEvent(context, players, null, comment.getId(), false);
        }
    }
    
    
    /**
     * The listener captures the id, avatar and name passed in. It therefore opens the profile of
     * the comment that was bound when the listener was set.
     */
    protected void setAvatarClickEvent(ImageView imageView,final String userId,final String avatar,final String userName){

        // 设置点击头像头像事件
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                UserInfoActivityFactory.start(context, userId, avatar, userName, false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

}
