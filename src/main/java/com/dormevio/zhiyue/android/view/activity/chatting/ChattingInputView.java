/*
 * Combines a voice recorder, a keyboard text input and an image button into one chatting input
 * bar, forwarding registration, emoticon and picture-result calls to the matching part. The
 * constructor gives the recorder and the keyboard the same switch listener, so either one's switch
 * control toggles between voice and text. Each input still has to be enabled through its own
 * register call.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;

public class ChattingInputView {

  final AudioRecorderView recorder;
  final KeyBoardInputView keyBoardInputer;
  final AddImageInputView addImageInputView;

  /**
   * The direction depends on whether the keyboard reports hiding. If it is hidden, the keyboard is
   * shown with true and the recorder hidden; otherwise the keyboard is hidden and the recorder
   * shown, so the two views flip together.
   */
  View.OnClickListener switchListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);
      if (keyBoardInputer.hiding()) {
        keyBoardInputer.show(true);
        recorder.hide();
      } else {
        keyBoardInputer.hide();
        recorder.show();
      }
      NBSEventTraceEngine.onClickEventExit();
    }
  };

  public ChattingInputView(AudioRecorderView recorder,
      KeyBoardInputView keyBoardInputer, AddImageInputView addImageInputView) {
    this.recorder = recorder;
    this.keyBoardInputer = keyBoardInputer;
    this.addImageInputView = addImageInputView;
    // This field initialiser runs before the constructor body, but it reads recorder and
    // keyBoardInputer only on a click, after both are assigned here.
    recorder.setSwitch2KeyBoardListener(switchListener);
    keyBoardInputer.setSwitch2VoiceListener(switchListener);
  }

  public void onEmojiconClicked(Emoticon emojicon) {
    keyBoardInputer.onEmojiconClicked(emojicon);
  }

  public void onEmoticonBackspaceClicked(View v) {
    keyBoardInputer.onEmoticonBackspaceClicked(v);
  }

  public void registerTextInputEvent(Context context, User user,
      KeyBoardInputView.TextMessagePoster textMessagePoster) {
    keyBoardInputer.registerTextInputEvent(context, user, textMessagePoster);
  }

  public void registRecordingEvent(Context ctxt, User user, File audioDir,
      AudioRecorderView.AudioMessagePoster poster) {
    recorder.registRecordingEvent(ctxt, user, audioDir, poster);
  }

  public void registerImageInputEvent() {
    addImageInputView.registerImageInputEvent();
  }

  public ImageDraftImpl onPictureActivityResult(int requestCode,
      int resultCode, Intent data) {
    return addImageInputView.onActivityResult(requestCode, resultCode, data);
  }

}
