/*
 * Checks that the Initialize message sent through Natives.m_ImagePicker_Handler makes MainActivity
 * open a gallery pick, and that the pick's result reaches nativeBpImagePickerCallback as a success
 * with the image URI or as a failure.
 */
package com.GalroRen.ImagePicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.ralnomex.ma92013tw.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BpImagePickerTest
{
	@Test
	public void galleryOpensAndThePickedImageReachesTheEngine()
	{
		MainActivity main = TestApp.launch();
		Natives.m_ImagePicker_Handler.sendEmptyMessage(BpImagePicker.e_BpImagePicker_Initialize);
		shadowOf(Looper.getMainLooper()).idle();
		// The pick is started for result with request code 701, ACTION_PICK and the image content
		// type.
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(701, gallery.requestCode);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(MediaStore.Images.Media.CONTENT_TYPE, gallery.intent.getType());

		Uri image = Uri.parse("content://media/external/images/media/42");
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Object[] {BpImagePicker.Img_CallBack_Success, image.toString()}, ShadowNatives.last("nativeBpImagePickerCallback"));
		// A cancelled result with no data passes Img_CallBack_Failed and an empty string.
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertArrayEquals(new Object[] {BpImagePicker.Img_CallBack_Failed, ""}, ShadowNatives.last("nativeBpImagePickerCallback"));
	}
}
