/*
 * Robolectric tests of the personal info screen, reached from the main screen's "my info" tab, and
 * of the edit, option and profile screens it starts for a result. The screens are launched
 * separately, so open records each request in the request field, and back later feeds the closing
 * screen's result code and intent to the caller under that request's code. Photos are played
 * through takePhoto, which answers the camera or album intent with a solid-colour PNG. The loaded
 * pictures are then checked by their middle pixel, with a colour tolerance. Reloading a fresh
 * screen afterwards shows which edits were saved, not just displayed.
 */
package com.privodex.daoyou.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privodex.daoyou.AppTest;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.MainActivity;
import com.privodex.daoyou.activity.PersonalInfoActivity;
import com.privodex.daoyou.activity.PersonalInfoEditActivity;
import com.privodex.daoyou.activity.PersonalInfoOptionActivity;
import com.privodex.daoyou.activity.PersonalProfileActivity;
import com.privodex.daoyou.util.StringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: personal info from the "my info" tab, its edit screens and its photos. */
public class PersonalInfoTest extends AppTest {
	/**
	 * The last request started for a result, set by open and read by back, so each open must be
	 * matched by its back. The nested country and city screens save and restore it around the
	 * inner pair.
	 */
	private IntentForResult request;

	@Test
	public void personalInfoLoadsEditsAndUploads() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.btn_information).performClick();
		settle();
		main.findViewById(R.id.layout_personal_info).performClick();
		// nextStarted gives the intent the row tap started, so the screen opens with the same
		// extras.
		PersonalInfoActivity info = launch(PersonalInfoActivity.class, nextStarted());
		waitFor(() -> visibleTexts(info).contains("陈晓明"));
		List<String> texts = visibleTexts(info);
		assertTrue(texts.toString(), texts.containsAll(List.of("Ming Chen", "男", "TH1001", "ming_bkk", "泰国 曼谷")));
		// pixel reads 0 both before a picture loads and while the placeholder shows, so this waits
		// until all three real pictures are in.
		waitFor(() -> pixel(info, R.id.iv_avatar) != 0 && pixel(info, R.id.iv_passport) != 0
				&& pixel(info, R.id.iv_id_card) != 0);

		// Chains open, type and back: the WeChat row's edit screen gets "wx_new" and saves, and
		// its result goes back to info.
		back(info, type(open(info, R.id.layout_wechat), "wx_new"));
		PersonalInfoOptionActivity gender = open(info, R.id.layout_gender);
		pick(gender, "女");
		back(info, gender);
		assertTrue(visibleTexts(info).containsAll(List.of("wx_new", "女")));

		info.findViewById(R.id.layout_avatar).performClick();
		// The bottom dialog lists its items in this order. takePhoto relies on that, with item 0
		// for the camera and 1 for the album.
		assertEquals(List.of("相机拍摄", "本地相册选取", "取消"),
				visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		takePhoto(info, 0, Color.RED);
		// Both conditions are awaited together, so the upload's success toast and the new red
		// avatar are both required.
		waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast())
				&& isColor(pixel(info, R.id.iv_avatar), Color.RED));

		// A fresh screen loads everything again, so the values must have been saved, not only
		// shown.
		PersonalInfoActivity again = reload();
		assertTrue(visibleTexts(again).containsAll(List.of("wx_new", "女")));
		waitFor(() -> isColor(pixel(again, R.id.iv_avatar), Color.RED));
	}

	@Test
	public void textFieldsSaveByTheirRules() throws Exception {
		login();
		PersonalInfoActivity info = reload();
		// An empty name is refused with a toast and the edit screen stays open, so the same screen
		// is reused for the next attempt.
		PersonalInfoEditActivity edit = type(open(info, R.id.layout_realname), "");
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		back(info, type(edit, "陈明"));
		edit = type(open(info, R.id.layout_email), "ming@");
		// The email field uses the plain text input class, not the email class, and "ming@" is
		// rejected by the app's own check.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) edit.findViewById(R.id.et_content)).getInputType() & InputType.TYPE_MASK_CLASS);
		assertEquals("请输入正确的邮箱!", ShadowToast.getTextOfLatestToast());
		// An empty email is accepted, since back waits for the screen to finish.
		back(info, type(edit, ""));
		// rows and values are parallel arrays: index i pairs a row with its new text. The last
		// three rows are set to empty.
		int[] rows = {R.id.layout_english, R.id.layout_phone, R.id.layout_address, R.id.layout_account,
				R.id.layout_school, R.id.layout_emergency_phone, R.id.layout_qq};
		String[] values = {"Ming C", "0811112222", "清迈路 1 号", "6222000011112222", "", "", ""};
		for (int i = 0; i < rows.length; i++) {
			back(info, type(open(info, rows[i]), values[i]));
		}
		List<String> texts = visibleTexts(reload());
		assertTrue(texts.toString(),
				texts.containsAll(List.of("陈明", "Ming C", "0811112222", "清迈路 1 号", "6222000011112222")));
		// The seed's old values of the fields that were cleared (school, emergency phone, QQ,
		// email) must no longer appear.
		assertFalse(texts.toString(), texts.contains("朱拉隆功大学") || texts.contains("0898765432")
				|| texts.contains("12345678") || texts.contains("ming.chen@example.com"));
	}

	@Test
	public void optionsAndProfileSave() throws Exception {
		login();
		// a profile that did not load has no country to change
		reply(StringConstants.USERINFO, "{\"status\":0,\"message\":\"加载失败\"}");
		PersonalInfoActivity failed = launch(PersonalInfoActivity.class);
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The empty loop drains every request already started, so the check below sees only what
		// the country tap starts.
		while (shadowOf(failed).getNextStartedActivityForResult() != null) {
		}
		failed.findViewById(R.id.layout_country).performClick();
		assertNull(shadowOf(failed).getNextStartedActivityForResult());
		reply(StringConstants.USERINFO, null);
		PersonalInfoActivity info = reload();
		PersonalInfoOptionActivity shown = open(info, R.id.layout_name_type);
		pick(shown, "英文");
		back(info, shown);
		PersonalInfoOptionActivity country = open(info, R.id.layout_country);
		// Opening the city from the country screen overwrites request, so the country's request is
		// kept and restored before the country's own back.
		IntentForResult countryRequest = request;
		// Waits for more than one row, as a sign the country list itself has loaded.
		waitFor(() -> ((ListView) country.findViewById(R.id.listview)).getCount() > 1);
		click(country, "日本");
		// Tapping a country starts the city screen from the country screen, so its request is
		// taken from there, not from info.
		request = shadowOf(country).getNextStartedActivityForResult();
		PersonalInfoOptionActivity city = launch(PersonalInfoOptionActivity.class, request.intent);
		pick(city, "东京");
		back(country, city);
		request = countryRequest;
		back(info, country);
		assertTrue(visibleTexts(info).toString(), visibleTexts(info).containsAll(List.of("Ming Chen", "日本 东京")));

		PersonalProfileActivity profile = open(info, R.id.layout_profile);
		((EditText) profile.findViewById(R.id.et_content)).setText("擅长摄影和亲子游");
		// The count shows the length of the text: the eight characters of 擅长摄影和亲子游 give "8".
		assertEquals("8", ((TextView) profile.findViewById(R.id.tv_count)).getText().toString());
		profile.btnRight.performClick();
		back(info, profile);

		PersonalInfoActivity again = reload();
		assertTrue(visibleTexts(again).containsAll(List.of("Ming Chen", "日本 东京")));
		profile = open(again, R.id.layout_profile);
		assertEquals("擅长摄影和亲子游", ((EditText) profile.findViewById(R.id.et_content)).getText().toString());
		// The reopened profile screen recounts the saved text, giving the same 8.
		assertEquals("8", ((TextView) profile.findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void documentPhotosByAlbumOrCameraAndCancel() throws Exception {
		login();
		PersonalInfoActivity info = reload();
		waitFor(() -> pixel(info, R.id.iv_passport) != 0 && pixel(info, R.id.iv_id_card) != 0);
		// The ID card's pixel is kept to prove that the cancelled attempt below changes nothing.
		int idCard = pixel(info, R.id.iv_id_card);
		info.findViewById(R.id.layout_passport).performClick();
		takePhoto(info, 1, Color.BLUE);
		waitFor(() -> isColor(pixel(info, R.id.iv_passport), Color.BLUE));
		info.findViewById(R.id.layout_id_card).performClick();
		// A colour of 0 makes takePhoto cancel the camera instead of answering it.
		takePhoto(info, 0, 0);
		settle();
		assertEquals(idCard, pixel(info, R.id.iv_id_card));
		info.findViewById(R.id.layout_id_card).performClick();
		takePhoto(info, 0, Color.GREEN);
		waitFor(() -> isColor(pixel(info, R.id.iv_id_card), Color.GREEN));
		PersonalInfoActivity again = reload();
		// Each slot must keep its own picture after reload. The avatar may not have picked up the
		// ID card's green.
		waitFor(() -> isColor(pixel(again, R.id.iv_passport), Color.BLUE)
				&& isColor(pixel(again, R.id.iv_id_card), Color.GREEN) && pixel(again, R.id.iv_avatar) != 0
				&& !isColor(pixel(again, R.id.iv_avatar), Color.GREEN));
	}

	/** Opens personal info afresh and waits for its load. */
	private static PersonalInfoActivity reload() {
		PersonalInfoActivity info = launch(PersonalInfoActivity.class);
		// A non-empty employee id marks that the profile has loaded.
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_employee_id)).length() > 0);
		return info;
	}

	/** Taps the row and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Activity from, int row) throws Exception {
		from.findViewById(row).performClick();
		request = shadowOf(from).getNextStartedActivityForResult();
		// The unchecked cast trusts the caller's T to match the class named in the intent. A
		// mismatch fails at the caller's assignment with a ClassCastException.
		return launch((Class<T>) Class.forName(request.intent.getComponent().getClassName()), request.intent);
	}

	/** Waits for the screen to close and hands its result back to the caller. */
	private void back(Activity to, Activity screen) {
		waitFor(screen::isFinishing);
		// Uses the request code recorded by the matching open, plus whatever result code and
		// intent the screen set before finishing.
		shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static PersonalInfoEditActivity type(PersonalInfoEditActivity edit, String text) {
		((EditText) edit.findViewById(R.id.et_content)).setText(text);
		// btnRight is the screen's save button. The screen is returned so it can go straight into
		// back, or be checked while it stays open.
		edit.btnRight.performClick();
		return edit;
	}

	private static void pick(PersonalInfoOptionActivity screen, String option) {
		// Options load asynchronously, so it waits for at least one row before searching.
		waitFor(() -> ((ListView) screen.findViewById(R.id.listview)).getCount() > 0);
		click(screen, option);
		screen.btnRight.performClick();
	}

	private static void click(Activity screen, String option) {
		ListView list = screen.findViewById(R.id.listview);
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row's view from the adapter and matches the option among that row's
			// visible texts. Rows need not be laid out for this to work.
			if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(option)) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// Fails the test when no row shows the option.
		throw new AssertionError("no option " + option);
	}

	/**
	 * Picks the shown bottom dialog's item (0 camera, 1 album) and plays that app: answers with a
	 * picture of the colour, or cancels when the colour is 0.
	 */
	static void takePhoto(Activity activity, int item, int color) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((LinearLayout) dialog.findViewById(R.id.layout_add)).getChildAt(item).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Item 0 must start the camera's capture intent, and any other item the album pick intent.
		assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.intent.getAction());
		if (color == 0) {
			shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
			return;
		}
		// The camera result is written to the output URI the app supplied. The album picture goes
		// to a file named by the colour's int, so Color.BLUE gives album-16776961.png.
		Uri out = item == 0 ? (Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "album" + color + ".png"));
		// A 64 by 48 picture filled with one colour, so any middle pixel shows that colour.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// out.getPath() is opened as a plain file path, so the URI must point at a local file.
		FileOutputStream file = new FileOutputStream(out.getPath());
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
				item == 0 ? null : new Intent().setData(out));
	}

	private static int pixel(Activity activity, int id) {
		return pixel((ImageView) activity.findViewById(id));
	}

	/**
	 * The middle pixel of the picture an image view shows; 0 while it shows no loaded picture, or
	 * the placeholder logo (its blue).
	 */
	static int pixel(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// For a 64 by 48 picture, this is the pixel at (32, 24).
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return isColor(pixel, 0xFF1E88E5) ? 0 : pixel;
	}

	static boolean isColor(int pixel, int color) {
		// Compares by the sum of the absolute RGB differences, below 40, and ignores alpha. For
		// (250, 5, 5) against red, 5 + 5 + 5 = 15, so it matches. The tolerance absorbs small
		// shifts in colour once a saved picture is decoded again.
		return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
				+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}
}
