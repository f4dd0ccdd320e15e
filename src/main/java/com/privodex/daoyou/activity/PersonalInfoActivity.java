/*
 * Shows the current user's profile and lets each field be changed. Every onResume fetches the user
 * record with a GET, parses its "data" object into a UserBean, stores parts of it in AppContext
 * and LoginManager, then fills the views in initData. Text rows open an edit or option screen with
 * startActivityForResult. On RESULT_OK the returned "content" is written into the matching view
 * and the profile is fetched again. Photo rows set photoCode and open a bottom dialog. The capture
 * result reaches takeSuccess, which uploads the compressed file to the endpoint chosen by
 * photoCode.
 */
package com.privodex.daoyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.UserBean;
import com.privodex.daoyou.util.CustomHelper;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.LoginManager;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.vHello.TakeBasePhotoActivity;
import com.privodex.daoyou.vHello.info.TourPhotosActivity;
import com.privodex.daoyou.view.BottomDialog;
import com.privodex.daoyou.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends TakeBasePhotoActivity implements OnClickListener {

	/**
	 * Distinct codes 101 to 117: the text-field ones go to startActivityForResult and come back as
	 * the request code in onActivityResult, while AVATAR, PASSPORT and ID_CARD are only stored in
	 * photoCode.
	 */
	private final static int AVATAR = 101;// 头像
	private final static int REALNAME = 102;// 姓名
	private final static int NAMETYPE = 103;// 对客户显示的姓名
	private final static int ENGLISH = 104;// 英文
	private final static int GENDER = 105;// 性别
	private final static int PHONE = 106;// 手机
	private final static int WECHAT = 107;// 微信
	private final static int QQ = 108;// QQ
	private final static int EMAIL = 109;// 邮箱
	private final static int SCHOOL = 110;// 所在学校
	private final static int COUNTRY = 111;// 所在国家
	private final static int ADDRESS = 112;// 地址
	private final static int PASSPORT = 113;// 护照
	private final static int ID_CARD = 114;// 身份证
	private final static int ACCOUNT = 115;// 账户
	private final static int EMERGENCY_PHONE = 116;// 紧急联系方式
	private final static int PROFILE = 117;// 个人简介

	private BottomDialog bottomDialog;
	/**
	 * Set by the avatar, passport and ID-card rows just before the dialog opens, then read by the
	 * dialog buttons, by postPhoto and by its success callback, so it must still hold the same
	 * value when the upload finishes.
	 */
	private int photoCode;// 弹窗编码
	private String photoTitle;// 弹窗标题

	private RoundImageView iv_avatar;
	private RoundImageView iv_passport;
	private RoundImageView iv_id_card;
	private TextView tv_realname;
	private TextView tv_name_type;
	private TextView tv_english;
	private TextView tv_gender;
	private TextView tv_phone;
	private TextView tv_wechat;
	private TextView tv_qq;
	private TextView tv_email;
	private TextView tv_employee_id;
	private TextView tv_school;
	private TextView tv_country;
	private TextView tv_address;
	private TextView tv_account;
	private TextView tv_emergency_phone;

	// 用户信息
	private UserBean user;

	/**
	 * Read by the progress callback in getPersonalInfo to decide whether to show the loading
	 * dialog; only this declaration assigns it.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is handed to the base screen first, because initView and setListener look up
		// views inside it.
		addView(View.inflate(this, R.layout.activity_personal_info, null));
		initView();
		setListener();
		showTitle("我的个人信息");
	}

	private void initView() {
		iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		iv_passport = (RoundImageView) findViewById(R.id.iv_passport);
		iv_id_card = (RoundImageView) findViewById(R.id.iv_id_card);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_name_type = (TextView) findViewById(R.id.tv_name_type);
		tv_english = (TextView) findViewById(R.id.tv_english);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_employee_id = (TextView) findViewById(R.id.tv_employee_id);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_emergency_phone = (TextView) findViewById(R.id.tv_emergency_phone);
		initBottomDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means the record is fetched again each time the
		// user returns from a child screen.
		getPersonalInfo();
	}

	/**
	 * 初始化显示信息
	 */
	private void initData() {
		// Runs only from the fetch callback after user has been checked for null, so every field
		// read below belongs to the latest server record.
		ImageLoader.getInstance().displayImage(user.avatar, iv_avatar, AppContext.getInstance().getDefaultOptions());
		ImageLoader.getInstance().displayImage(user.passport_pic, iv_passport,
				AppContext.getInstance().getDefaultOptions());
		ImageLoader.getInstance().displayImage(user.idcard_pic, iv_id_card,
				AppContext.getInstance().getDefaultOptions());
		tv_realname.setText(user.realname);
		tv_name_type.setText(user.showname);
		tv_english.setText(user.engname);
		// Any sex value other than "2", null included, is shown as male.
		if ("2".equals(user.sex))
			tv_gender.setText("女");
		else
			tv_gender.setText("男");
		tv_phone.setText(user.phone);
		tv_wechat.setText(user.wechat);
		tv_qq.setText(user.qq);
		tv_email.setText(user.email);
		// The employee id shown is zonecode joined to code with the plus operator.
		tv_employee_id.setText(user.zonecode + user.code);
		tv_school.setText(user.school);
		// Country and city names are separated by one space.
		tv_country.setText(user.countries_name + " " + user.cities_name);
		tv_address.setText(user.address);
		tv_account.setText(user.bank_card);
		tv_emergency_phone.setText(user.contact_second);
	}

	private void setListener() {
		findViewById(R.id.layout_avatar).setOnClickListener(this);
		findViewById(R.id.layout_realname).setOnClickListener(this);
		findViewById(R.id.layout_name_type).setOnClickListener(this);
		findViewById(R.id.layout_english).setOnClickListener(this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_wechat).setOnClickListener(this);
		findViewById(R.id.layout_qq).setOnClickListener(this);
		findViewById(R.id.layout_email).setOnClickListener(this);
		findViewById(R.id.layout_profile).setOnClickListener(this);
		findViewById(R.id.layout_photo).setOnClickListener(this);
		findViewById(R.id.layout_school).setOnClickListener(this);
		findViewById(R.id.layout_country).setOnClickListener(this);
		findViewById(R.id.layout_address).setOnClickListener(this);
		findViewById(R.id.layout_passport).setOnClickListener(this);
		findViewById(R.id.layout_id_card).setOnClickListener(this);
		findViewById(R.id.layout_account).setOnClickListener(this);
		findViewById(R.id.layout_emergency_phone).setOnClickListener(this);
	}

	/**
	 * 获取个人信息
	 */
	private void getPersonalInfo() {
		HttpRequestUtil util = new HttpRequestUtil(this);
		// The token is sent as a request parameter on every fetch; the response JSON carries the
		// user object under "data".
		util.put("_token_", AppContext.token);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					user = new Gson().fromJson(jsonObject.optString("data"), UserBean.class);
					// If parsing yields no user, nothing is stored and the views keep their
					// current text.
					if (user != null) {
						// The fresh record goes to AppContext, and country, deposit minimum and
						// avatar are written through LoginManager before the views are filled.
						AppContext.user = user;
						LoginManager loginManager = LoginManager.getInstance(PersonalInfoActivity.this);
						loginManager.saveCountry(user.countries_id, user.countries_name);
						AppContext.deposit_min_limit = user.deposit_min_limit;
						loginManager.saveDepositMinLimit(user.deposit_min_limit);
						loginManager.saveAvatar(user.avatar);

						initData();
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the views keep their previous values.
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int type, String msg) {
				showToast(msg);
			}

			@Override
			public void indexCallBack(int index) {
				// Called at request start and again at the end; any index other than REQUEST_START
				// closes the dialog opened at the start.
				if (isFirst) {
					if (index == REQUEST_START)
						showLoadDialog("正在加载，请稍候...");
					else
						closeLoadDialog();
				}
			}
		});
		util.doAsyncRequestGet(StringConstants.USERINFO);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Text rows pass a "title", which the child screen uses to decide what it edits, and the
		// view's current text as "content". The request code then tells onActivityResult which
		// view receives the returned value.
		switch (v.getId()) {
		// Photo rows start no activity; they record which picture is wanted and open the source
		// dialog, whose buttons read photoCode.
		case R.id.layout_avatar:
			photoTitle = "头像";
			photoCode = AVATAR;
			bottomDialog.show();
			break;
		case R.id.layout_realname:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "姓名");
			intent.putExtra("content", tv_realname.getText().toString());
			startActivityForResult(intent, REALNAME);
			break;
		case R.id.layout_english:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "英文");
			intent.putExtra("content", tv_english.getText().toString());
			startActivityForResult(intent, ENGLISH);
			break;
		case R.id.layout_name_type:
			intent = new Intent(this, PersonalInfoOptionActivity.class);
			intent.putExtra("title", "对客户显示的姓名");
			intent.putExtra("content", tv_name_type.getText().toString());
			startActivityForResult(intent, NAMETYPE);
			break;
		case R.id.layout_gender:
			intent = new Intent(this, PersonalInfoOptionActivity.class);
			intent.putExtra("title", "性别");
			intent.putExtra("content", tv_gender.getText().toString());
			startActivityForResult(intent, GENDER);
			break;
		case R.id.layout_phone:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "手机");
			intent.putExtra("content", tv_phone.getText().toString());
			startActivityForResult(intent, PHONE);
			break;
		case R.id.layout_wechat:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "微信");
			intent.putExtra("content", tv_wechat.getText().toString());
			startActivityForResult(intent, WECHAT);
			break;
		case R.id.layout_qq:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "QQ");
			intent.putExtra("content", tv_qq.getText().toString());
			startActivityForResult(intent, QQ);
			break;
		case R.id.layout_email:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "邮箱");
			intent.putExtra("content", tv_email.getText().toString());
			startActivityForResult(intent, EMAIL);
			break;
		case R.id.layout_profile:
			// No extras are sent, and onActivityResult only refetches for this code.
			intent = new Intent(this, PersonalProfileActivity.class);
			startActivityForResult(intent, PROFILE);
			break;
		case R.id.layout_photo:
			// 查看个人照片
			intent = new Intent(PersonalInfoActivity.this, TourPhotosActivity.class);
			// Started without a result, so only the next onResume refreshes this screen
			// afterwards.
			startActivity(intent);
			break;
		case R.id.layout_school:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "所在学校");
			intent.putExtra("content", tv_school.getText().toString());
			startActivityForResult(intent, SCHOOL);
			break;
		case R.id.layout_country:
			intent = new Intent(this, PersonalInfoOptionActivity.class);
			intent.putExtra("title", "所在国家");
			// Does nothing until the first successful load has set user.
			if (user == null) {
				break;
			}
			// Country and city come from the loaded record rather than from tv_country, whose text
			// joins both names.
			intent.putExtra("country", user.countries_name);
			intent.putExtra("city", user.cities_name);
			startActivityForResult(intent, COUNTRY);
			break;
		case R.id.layout_address:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "地址");
			intent.putExtra("content", tv_address.getText().toString());
			startActivityForResult(intent, ADDRESS);
			break;
		case R.id.layout_passport:
			photoTitle = "手持护照照片";
			photoCode = PASSPORT;
			bottomDialog.show();
			break;
		case R.id.layout_id_card:
			photoTitle = "手持签证照片";
			photoCode = ID_CARD;
			bottomDialog.show();
			break;
		case R.id.layout_account:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "账户");
			intent.putExtra("content", tv_account.getText().toString());
			startActivityForResult(intent, ACCOUNT);
			break;
		case R.id.layout_emergency_phone:
			intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("title", "紧急联系方式");
			intent.putExtra("content", tv_emergency_phone.getText().toString());
			startActivityForResult(intent, EMERGENCY_PHONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen changes nothing here.
		if (resultCode == Activity.RESULT_OK) {
			// The fetch is asynchronous, so the returned text is set at once below and initData
			// later replaces it with the server's copy.
			getPersonalInfo();
			switch (requestCode) {
			case REALNAME:
				tv_realname.setText(data.getStringExtra("content"));
				break;
			case NAMETYPE:
				tv_name_type.setText(data.getStringExtra("content"));
				break;
			case ENGLISH:
				tv_english.setText(data.getStringExtra("content"));
				break;
			case GENDER:
				tv_gender.setText(data.getStringExtra("content"));
				break;
			case PHONE:
				tv_phone.setText(data.getStringExtra("content"));
				break;
			case WECHAT:
				tv_wechat.setText(data.getStringExtra("content"));
				break;
			case QQ:
				tv_qq.setText(data.getStringExtra("content"));
				break;
			case EMAIL:
				tv_email.setText(data.getStringExtra("content"));
				break;
			case SCHOOL:
				tv_school.setText(data.getStringExtra("content"));
				break;
			case COUNTRY:
				tv_country.setText(data.getStringExtra("content"));
				break;
			case ADDRESS:
				tv_address.setText(data.getStringExtra("content"));
				break;
			case ACCOUNT:
				tv_account.setText(data.getStringExtra("content"));
				break;
			case EMERGENCY_PHONE:
				tv_emergency_phone.setText(data.getStringExtra("content"));
				break;
			// PROFILE returns no content; the refetch alone updates the screen.
			case PROFILE:
				break;
			default:
				break;
			}
		}
		// Every result is passed on to super after handling, whatever its code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化底部弹窗
	 */
	private void initBottomDialog() {
		// Both items hand the base class's photo helper to CustomHelper, passing true for the
		// avatar and false for the passport and ID-card photos, and then close the dialog.
		bottomDialog = new BottomDialog(this);
		bottomDialog.addItem("相机拍摄", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoCode == AVATAR)
					CustomHelper.getInstance().onClick(getTakePhoto(), true);
				else
					CustomHelper.getInstance().onClick(getTakePhoto(), false);
				bottomDialog.dismiss();
			}
		});
		bottomDialog.addItem("本地相册选取", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoCode == AVATAR)
					CustomHelper.getInstance().onClickFromSelect(getTakePhoto(), true);
				else
					CustomHelper.getInstance().onClickFromSelect(getTakePhoto(), false);

				bottomDialog.dismiss();
			}
		});
	}

	/**
	 * 二进制流转成bitmap
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Opens the URI through the content resolver and decodes it. An IOException yields null,
		// and BitmapFactory also returns null for data it cannot decode.
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	public void takeCancel() {
		super.takeCancel();
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		TImage image = null;
		// Upload starts only when a result carries an image; its compressed copy is what gets
		// sent.
		if (result != null) {
			image = result.getImage();
		}
		if (image != null) {
			File photo_path = new File(image.getCompressPath());
			postPhoto(photo_path);
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		super.takeFail(result, msg);
	}

	/**
	 * 上传照片
	 * 
	 * @param photo_path
	 *            照片路径
	 */
	private void postPhoto(final File photo_path) {
		// Maps photoCode to an endpoint: AVATAR to AVATAR, PASSPORT to PASSPORT and ID_CARD to
		// IDCARD; any other code leaves url empty.
		String url = "";
		if (photoCode == AVATAR)
			url = StringConstants.AVATAR;
		else if (photoCode == PASSPORT)
			url = StringConstants.PASSPORT;
		else if (photoCode == ID_CARD)
			url = StringConstants.IDCARD;

		// The dialog opens here rather than on REQUEST_START, and indexCallBack below closes it
		// when the request ends.
		showLoadDialog("正在上传，请稍候...");
		HttpRequestUtil util = new HttpRequestUtil(this);
		util.put("_token_", AppContext.token);
		// The avatar is sent under the "avatar" parameter, while passport and ID-card photos both
		// use "picture".
		if (url.equals(StringConstants.AVATAR))
			util.put("avatar", photo_path);
		else
			util.put("picture", photo_path);
		util.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String response) {
				showToast("操作成功!");
				// The local file is shown right away, and the refetch that follows loads the
				// server's image URLs through initData.
				Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photo_path));
				if (photoCode == AVATAR)
					iv_avatar.setImageBitmap(bitmap);
				else if (photoCode == PASSPORT)
					iv_passport.setImageBitmap(bitmap);
				else if (photoCode == ID_CARD)
					iv_id_card.setImageBitmap(bitmap);
				getPersonalInfo();
			}

			@Override
			public void requestFailure(int type, String msg) {
				// On failure the view keeps its old picture, and no refetch runs.
				showToast(msg);
			}

			@Override
			public void indexCallBack(int index) {
				if (index != REQUEST_START)
					closeLoadDialog();
			}
		});
		util.doAsyncRequestPost(url);
	}
}
