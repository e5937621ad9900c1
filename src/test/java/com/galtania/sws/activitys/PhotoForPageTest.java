package com.galtania.sws.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.draratra.shundai.MainActivity;
import com.draratra.shundai.MainActivityTest;
import com.draratra.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoForPageTest {
	static final String UPLOAD = "http://www.delivery.example/index.php/Biaoshi/user/upload";
	BackendStub backend;
	MainActivity activity;

	/**
	 * The platform's media scanner, which Robolectric's media store leaves out: for an app that
	 * targets SDK 23, the platform asks it for a content uri for the camera's file: output.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build());
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		backend = new BackendStub();
		activity = MainActivityTest.launch("7");
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** The page asks for a photo, and the user chooses camera (0) or album (1). */
	IntentForResult choose(int which) {
		activity.webAppInterface.getPhoto(UPLOAD, "");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	static void assertCrop(IntentForResult crop, Uri source, Uri output) {
		assertEquals(51, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(source, crop.intent.getData());
		assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(400, crop.intent.getIntExtra("outputX", 0));
		assertEquals(400, crop.intent.getIntExtra("outputY", 0));
	}

	@Test
	public void cameraPhotoIsCroppedForTheUploadUrl() {
		IntentForResult camera = choose(0);
		assertEquals(34, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = activity.imageUri;
		assertEquals("file", photo.getScheme());
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertCrop(crop, photo, photo);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals("-----" + UPLOAD, ShadowLog.getLogsForTag("---------裁剪返回").get(0).msg);
	}

	@Test
	public void pickedPictureIsCroppedToATempFile() {
		IntentForResult album = choose(1);
		assertEquals(17, album.requestCode);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertCrop(shadowOf(activity).getNextStartedActivityForResult(), picked, activity.getTempUri());
	}
}
