package com.draratra.shundai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.biaoshi.R;
import com.draratra.stubs.BackendStub;

import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonInformationTest {
	BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = MainActivityTest.driverBackend();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Opens PersonInformation from the drawer's user_info and waits for the driver's avatar. */
	static PersonInformation open() throws Exception {
		MainActivity main = MainActivityTest.launch("7");
		Idle.until(() -> main.token != null);
		main.findViewById(R.id.user_info).performClick();
		PersonInformation info = Robolectric.buildActivity(PersonInformation.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Idle.until(() -> info.touxiang.getDrawable() != null);
		return info;
	}

	static void touch(PersonInformation info, int row) {
		info.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void showsTheDriverAndEditsFields() throws Exception {
		PersonInformation info = open();
		assertEquals("张师傅", info.name.getText().toString());
		assertEquals("男", info.sex.getText().toString());
		assertEquals("30", info.age.getText().toString());
		assertEquals("13800000000", info.phone.getText().toString());
		assertEquals("江北线", info.kefu.getText().toString());
		assertEquals(48, ((BitmapDrawable) info.touxiang.getDrawable()).getBitmap().getWidth());

		assertFalse(info.name.isFocusableInTouchMode());
		assertFalse(info.age.isFocusableInTouchMode());
		touch(info, R.id.second);
		assertTrue(info.name.isFocusableInTouchMode());
		touch(info, R.id.fourth);
		assertTrue(info.age.isFocusableInTouchMode());

		info.findViewById(R.id.third).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.female).performClick();
		assertEquals("女", info.sex.getText().toString());
		assertFalse(dialog.isShowing());

		info.findViewById(R.id.my_back).performClick();
		assertTrue(info.isFinishing());

		// the backend's reply for a user it doesn't know has no data: the fields stay empty
		PersonInformation unknown = Robolectric.buildActivity(PersonInformation.class,
				new Intent().putExtra("userID", "9").putExtra("user_token", BackendStub.token(9))).setup().get();
		Idle.settle();
		assertEquals("", unknown.name.getText().toString());
	}

	/** Clicks the avatar row and one of its dialog's choices, and returns what that starts. */
	static IntentForResult choose(PersonInformation info, int choice) {
		info.findViewById(R.id.first).performClick();
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(choice)).performClick();
		return shadowOf(info).getNextStartedActivityForResult();
	}

	@Test
	public void avatarComesFromAlbumOrCamera() throws Exception {
		PersonInformation info = open();
		ImageView avatar = info.touxiang;

		IntentForResult album = choose(info, R.id.album);
		assertEquals(PersonInformation.BACKFROM_ALBUM, album.requestCode);
		// the album hands back the media store's uri of a picture in it
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = info.getContentResolver().openOutputStream(picked);
		out.write(MainActivityTest.png());
		out.close();
		Bitmap before = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Bitmap fromAlbum = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertTrue(fromAlbum != before);
		assertEquals(48, fromAlbum.getWidth());

		IntentForResult camera = choose(info, R.id.camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap thumbnail = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		assertSame(thumbnail, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}
}
