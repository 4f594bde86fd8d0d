/*
 * Collects a member's profile (avatar, nickname, gender, birthday and region) and submits it to
 * the server. The avatar comes either from the User passed in the launch intent or from the
 * picture dialog. A picked image goes to the system crop screen and is then uploaded by
 * UploadAvatarTask. Each accepted avatar is appended to the avatar list, and the last entry is
 * what gets saved. The real save button appears only once a gender has been chosen and the
 * nickname is non-empty. The back key is ignored, and the only finish() here runs after a
 * successful save that sets RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.UpdateUserResult;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder.RegActionType;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UploadAvatarTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MDDatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles its own clicks and gender changes; initView registers it on the birth row, region row,
 * avatar image, gender group and save button.
 */
public class VipEditUserInfoActivity extends FrameActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**选择拍照上传*/
	private final int TAKE_PICTURE_FLAG = 1;
	/**选择图库上传*/
	private final int PEEK_PICTURE_FLAG = 2;
	/**系统裁切图片*/
	private static final int CHANGE_AVATAR_FLAG = 3;
	/**地区选择*/
	private static final int REQUEST_CODE_CHANGE_REGION = 10;
	
	/**
	 * Avatar drafts in the order they were accepted; it starts empty and gains one entry from the
	 * launch User or from each successful upload, and saveUserInfo sends only the last entry's
	 * path.
	 */
	private List<ImageDraftImpl> avatar = new ArrayList<ImageDraftImpl>(0);
	
	/**
	 * Stays true until the gender group first reports a change; while true, showBtnSave keeps the
	 * real save button hidden behind its unclickable twin.
	 */
	private boolean firstSelectGender = true;
	
	private boolean isSelectAvatar = false;
	private boolean isSelectBirth = false;
	
	private RadioButton rbGenderBoy;
	private RadioButton rbGenderGirl;
	private TextView tvBirth;
	private TextView tvAddr;
	private Button btnCreate;
	private EditText etNickname;
	private ImageView ivAvatar;
	
	/**
	 * Request values that saveUserInfo fills (birth is set by the date picker) and that the
	 * background save task and its callback read.
	 */
	private String nickname;
	private String avatarId;
	private String gender;
	private String birth;
	
	/**
	 * Both are set when the activity is created; the picker writes only month and day into
	 * startCalendar, so the stored birthday keeps the current year and time of day.
	 */
	Calendar startCalendar = Calendar.getInstance();
	Calendar curCalendar = Calendar.getInstance();
	
	private Button btnCreateUnclickable;
	private ZhiyueApplication application;
	private PictureDialogController pictureDialogController;
	
	private static final String USER = "user";
	private User user;
	
	public static void start(Activity act) {
		Intent intent = new Intent(act, VipEditUserInfoActivity.class);
		act.startActivity(intent);
	}
	
	public static void start(Activity act, int requestCode) {
		Intent intent = new Intent(act, VipEditUserInfoActivity.class);
		act.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 填写完信息之后，返回其父节点
	 */
	public static void start(Activity act, User user, int requestCode) {
		Intent intent = new Intent(act, VipEditUserInfoActivity.class);
		// onCreate reads this back with getSerializableExtra under the same key.
		intent.putExtra(USER, user);
		act.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_regest_edit_userinfo);
		application = ZhiyueApplication.getApplication();
		// Null when launched by either start overload without a User; snsAvatar then does nothing.
		user = (User) getIntent().getSerializableExtra(USER);
		initTitle();
		initView();
		// Must run after initView, because it draws into ivAvatar.
		snsAvatar();
	}
	
	//使用传入用户的头像
	private void snsAvatar() {
		if(user != null) {
			ImageDraftImpl draft = new ImageDraftImpl();
			// The user's avatar string is stored as a draft path, so saveUserInfo sends it unless
			// a later upload appends a newer draft.
			draft.setPath(user.getAvatar());
			avatar.add(draft);
			
			isSelectAvatar = true;
			findViewById(R.id.text_add_avatar_tip).setVisibility(View.GONE);
			ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(user.getAvatar(), ivAvatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
		}
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText("填写个人资料");
	}

	private void initView() {
		ivAvatar = (ImageView)findViewById(R.id.iv_veui_avatar);
		RadioGroup rgGender = (RadioGroup)findViewById(R.id.rg_veui_gender);
		rbGenderBoy = (RadioButton)findViewById(R.id.rb_veui_gender_boy);
		rbGenderGirl = (RadioButton)findViewById(R.id.rb_veui_gender_girl);
		ViewGroup llBirth = (ViewGroup)findViewById(R.id.ll_veui_birth);
		ViewGroup llAddr = (ViewGroup)findViewById(R.id.ll_veui_addr);
		tvBirth = (TextView)findViewById(R.id.tv_veui_birth);
		tvAddr = (TextView)findViewById(R.id.tv_veui_addr);
		btnCreate = (Button)findViewById(R.id.btn_create_detail);
		btnCreateUnclickable = (Button)findViewById(R.id.btn_create_detail_unclickable);
		etNickname = (EditText)findViewById(R.id.et_veui_nickname);
		
		llBirth.setOnClickListener(this);
		llAddr.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		rgGender.setOnCheckedChangeListener(this);
		btnCreate.setOnClickListener(this);
		
		etNickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				showBtnSave();
			}
		});
	}
	
	/**
	 * Runs on every nickname edit and on the first gender change, and always leaves exactly one of
	 * the two save buttons visible.
	 */
	private void showBtnSave() {
		if(!firstSelectGender && ViewUtils.inputNotEmpty(etNickname)) {
			btnCreate.setVisibility(View.VISIBLE);
			btnCreateUnclickable.setVisibility(View.GONE);
		} else {
			btnCreateUnclickable.setVisibility(View.VISIBLE);
			btnCreate.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results are handed to pictureDialogController. It is assigned only in
		// the avatar click handler, so this branch relies on that click having happened in this
		// instance.
		if (requestCode == TAKE_PICTURE_FLAG || requestCode == PEEK_PICTURE_FLAG) {
			List<ImageDraftImpl> pendingConfirms = pictureDialogController.onActivityResult(requestCode, resultCode, data);
			if (null != pendingConfirms) {
				for (ImageDraftImpl pendingConfirm : pendingConfirms) {
					if (null != pendingConfirm) {
						String imageUri = pendingConfirm.getPath();
						// Each pick is treated as a local file path and sent to the system cropper
						// for a 120 by 120 image; its result comes back here under
						// CHANGE_AVATAR_FLAG. The tip is hidden before any upload has succeeded.
						Uri uri = Uri.fromFile(new File(imageUri));
						ImageCrop.cropImageUri(this, uri, 120, 120, CHANGE_AVATAR_FLAG);	//系统裁切图片
						
	                    findViewById(R.id.text_add_avatar_tip).setVisibility(View.GONE);
	                    isSelectAvatar = true;
	                    StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(RegActionType.SETUSERPROFILE, "", TraceActionCommiterBuilder.ERROR_CODE_OK));
					} else {
		                notice("选择图片失败");
		                StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(RegActionType.SETUSERPROFILE,"",TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
					}
	            }
	        }
		}else if(requestCode==CHANGE_AVATAR_FLAG){//获取系统裁切的图片
			// A cancelled crop can return no intent; otherwise the cropped bitmap is read from the
			// "data" extra.
			if(null==data){
				return;
			}
			Bundle bundle = data.getExtras();
			if(null!=bundle){
				Bitmap bmp = (Bitmap) bundle.getParcelable("data");
				
				// Uploads off the main thread. On success the callback shows the bitmap and
				// appends a draft built from the returned image id, which makes it the avatar sent
				// on save. An exception or a non-blank message leaves the avatar list unchanged.
				new UploadAvatarTask(application.getZhiyueModel(), bmp,
						application.getSystemManager().getAppImageDir())
						.setCallback(new UploadAvatarTask.UploadAvatarCallback() {
							@Override
							public void handle(Bitmap bmp, String imgID,
									String msg, Exception e) {
								if (e != null) {
									Notice.noticeException(getActivity(), e);
									return;
								}
								if (StringUtils.isNotBlank(msg)) {
									notice("上传图片失败：" + msg);
								} else {
									ImageView ivAvatar = (ImageView) findViewById(R.id.iv_veui_avatar);
									ivAvatar.setImageBitmap(bmp);
									ImageDraftImpl draft = new ImageDraftImpl(
											imgID, true);
									avatar.add(draft);

									notice("上传图片成功");
									isSelectAvatar = true;
								}
							}
						}).execute();
			}
		}else if (requestCode == REQUEST_CODE_CHANGE_REGION) {
			// The region result is ignored unless it is RESULT_OK with data and a region that
			// parses.
			if (resultCode != Activity.RESULT_OK)
				return;
			if (data == null)
				return;
			PortalRegion region = PortalRegionListActivity.getPortalRegionForResult(data);
			if (region != null) {
				// The region is set on the shared model user and announced through onUserChanged;
				// it is not part of the userUpdate request.
				application.getZhiyueModel().getUser().setRegion(region);
				tvAddr.setText(region.getName());
				application.onUserChanged();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		//设置个人信息时不响应返回键
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_veui_birth:// 生日信息 
			// On confirm only month and day are copied and the picked year is discarded; for
			// example, month index 2 and day 5 put March 5 of the current year into startCalendar
			// before DateUtils formats it into birth.
			isSelectBirth = true;
			MDDatePickerDialog dialog = new MDDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startCalendar.set(Calendar.MONTH, monthOfYear);
					startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					birth = DateUtils.dateFormatMM_dd(startCalendar.getTimeInMillis());
					tvBirth.setText(birth);
				}
	        }, curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH) + 1);
	        dialog.show();
			break;
		case R.id.ll_veui_addr: //地区修改
			PortalRegionListActivity.startForResult(getActivity(), REQUEST_CODE_CHANGE_REGION, null, "");
			break;
		case R.id.iv_veui_avatar: //更换头像
			// A new controller is built on each avatar tap and kept in the field so
			// onActivityResult can pass camera or gallery results back to it; the dialog is given
			// the current avatar list.
			pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
			PictureDialogBuilder builder = new PictureDialogBuilder(getActivity(), pictureDialogController);
			builder.show(false, 1, avatar);
			break;

		case R.id.btn_create_detail: // 保存资料时候
			saveUserInfo();
			break;
		}
	}

	/**
	 * Snapshots the form into fields first. Gender becomes "1" for boy, "2" for girl and null when
	 * neither is checked. avatarId is the last draft's path, or null when there is none.
	 */
	private void saveUserInfo() {
		nickname = etNickname.getText().toString().trim();
		if(rbGenderBoy.isChecked()) {
			gender = "1";
		} else if(rbGenderGirl.isChecked()) {
			gender = "2";
		} else {
			gender = null;
		}
		if(avatar != null && avatar.size()>0) {
			avatarId = avatar.get(avatar.size()-1).getPath();
		} else {
			avatarId = null;
		}
		
		// query runs in the background and stores the server reply; handle then receives it
		// together with any exception.
		new GenericAsyncTask<UpdateUserResult>() {

			@Override
			protected void query(
					com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask<UpdateUserResult>.Result result) throws Exception {
				UpdateUserResult updateUserResult = 
						application.getZhiyueModel().userUpdate(nickname, avatarId, gender, birth);
				result.result = updateUserResult;
			}

		}.setCallback(new GenericAsyncTask.Callback<UpdateUserResult>() {
			@Override
			public void onBegin() {
				findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void handle(Exception e, UpdateUserResult result, int id) {
				findViewById(R.id.progress_bar).setVisibility(View.GONE);
				// gender and then birth go into every trace commit below, whether the save
				// succeeded or not.
				ArrayList<String> extraItems = new ArrayList<String>();
				extraItems.add(gender);
				extraItems.add(birth);
				
				// Only an exception with no result is reported as a plain failure here.
				if (e != null && result == null) {
					notice("资料保存失败");
					StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(RegActionType.SETUSERPROFILE,extraItems,TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
				} else {
					// Result code 0 means the save succeeded. The score dialog shows "+N" when
					// points were awarded (a score of 5 shows "+5") and no points text otherwise.
					// Its callback sets RESULT_OK and finishes the screen.
					if (result.getResult() == 0){ // 没有出错
						ScoreGetDialog scoreGetDialog = new ScoreGetDialog(getActivity(), new ScoreGetDialog.Callback() {
							
							@Override
							public void handle() {
								// 返回成功结果
								setResult(RESULT_OK);
								VipEditUserInfoActivity.this.finish();
							}
						});
						if(result.getScore()!=0){
							scoreGetDialog.show("资料保存成功！","+"+result.getScore());
						}else{
							scoreGetDialog.show("资料保存成功！",null);
						}
					} else {
						// A blank server message falls back to the generic failure notice.
						if (StringUtils.isBlank(result.getMessage()))
							notice("资料保存失败");
						else
							notice(result.getMessage());
					}
					
					// The server result code is traced as text, for example "0" on success.
					StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(RegActionType.SETUSERPROFILE,extraItems,""+result.getResult()));
				}
			}
			
		}).execute();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the first change clears the flag and refreshes the save button; later changes skip
		// this.
		if(firstSelectGender) {
			firstSelectGender = false;
			showBtnSave();
		}
		
		// Returns without a dialog if neither button is checked.
		String genderStr = null;
		if(rbGenderBoy.isChecked()) {
			genderStr = "男";
		} else if(rbGenderGirl.isChecked()) {
			genderStr = "女";
		} else {
			return;
		}
		
		// Each time a gender is checked, an alert names the choice and warns that it cannot be
		// changed once saved; its confirm callback adds no action of its own.
		CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), String.format("已选择%1$s", genderStr), "性别保存后无法修改", "知道了", false, true, new CuttDialog.ConfirmCallback() {
			@Override
			public void onClick(View button) {
			}
		});
	}
}
