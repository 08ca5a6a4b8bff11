/*
 * Drives TouchKeyboard's text fields through Natives.m_TouchKeyboard_Handler messages and types
 * into each field through the InputConnection it creates, then checks what reaches the native
 * text-field callbacks. post carries the operation in what, an index in arg1 and a payload in obj,
 * then idles the main looper. A field stays in TouchKeyboard.GetInstance().m_TextFields at its
 * index until it is deleted.
 */
package com.GalroRen.InputEvent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.ralnomex.ma92013tw.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFieldTest
{
	private static void post(int what, int arg1, Object obj)
	{
		// arg2 is always 0 here; the index goes in arg1.
		Natives.m_TouchKeyboard_Handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asciiFieldIsAddedTypedIntoReadBackAndRemoved()
	{
		TestApp.launch();
		// index, left, top, width, height, shown, font w/h, keyboard type, keyboard object
		post(TouchKeyboard.e_TextFieldADD, 0, new int[] {0, 10, 20, 200, 40, 1, 12, 12, TouchKeyboard.BpTouchKeyboard_KeyboardType_Ascii, 555});
		// Adding field 0 reports its index with the Activated event.
		assertArrayEquals(new Object[] {0, TouchKeyboard.BpTouchKeyboard_Event_Activated}, ShadowNatives.last("nativeBpTextFieldCallback"));
		TextField field = TouchKeyboard.GetInstance().m_TextFields[0];
		InputConnection ime = field.onCreateInputConnection(new EditorInfo());

		ime.commitText("ab1", 1);
		// Each commit syncs the whole text with the field index, then reports IsWriting.
		assertArrayEquals(new Object[] {0, "ab1"}, ShadowNatives.last("nativeBpTextFieldSyncText"));
		assertArrayEquals(new Object[] {0, TouchKeyboard.BpTouchKeyboard_Event_IsWriting}, ShadowNatives.last("nativeBpTextFieldCallback"));
		// The Ascii filter refuses anything but ASCII letters, digits and punctuation.
		ime.commitText("\uac00", 1);
		assertEquals("ab1", field.getText().toString());

		post(TouchKeyboard.e_TextFieldString_Get, 0, null);
		// String_Get reports the text, its length 3, the keyboard object 555 from the add payload,
		// and 0.
		assertArrayEquals(new Object[] {"ab1", 3, 555, 0}, ShadowNatives.last("nativeBpTextField_String_Get"));
		post(TouchKeyboard.e_TextFieldDelete, 0, null);
		// Deletion empties the slot and detaches the view from its parent.
		assertNull(TouchKeyboard.GetInstance().m_TextFields[0]);
		assertNull(field.getParent());
		post(TouchKeyboard.e_TextFieldString_Get, 0, null);
		// For a deleted field the text is empty and the length -1, while 555 is still reported.
		assertArrayEquals(new Object[] {"", -1, 555, 0}, ShadowNatives.last("nativeBpTextField_String_Get"));
	}

	@Test
	public void eachFieldKeepsItsOwnFiltersAndATextInputType()
	{
		TestApp.launch();
		post(TouchKeyboard.e_TextFieldADD, 0, new int[] {0, 10, 20, 200, 40, 1, 12, 12, TouchKeyboard.BpTouchKeyboard_KeyboardType_Ascii, 555});
		post(TouchKeyboard.e_TextFieldADD, 1, new int[] {1, 10, 80, 200, 40, 1, 12, 12, TouchKeyboard.BpTouchKeyboard_KeyboardType_Default, 555});
		TextField ascii = TouchKeyboard.GetInstance().m_TextFields[0];
		TextField korean = TouchKeyboard.GetInstance().m_TextFields[1];
		// Masking with TYPE_MASK_CLASS isolates the class bits, so the flags set along with it do
		// not matter.
		assertEquals(InputType.TYPE_CLASS_TEXT, ascii.getInputType() & InputType.TYPE_MASK_CLASS);
		// A limit of 3 on the Korean field leaves the Ascii field its own limit and filter.
		post(TouchKeyboard.e_TextFieldMaximumInputSize_Set, 0, new int[] {1, 3});
		// The array payload picks field 1 even though arg1 is 0: a four-character commit keeps
		// only the first three characters.
		korean.onCreateInputConnection(new EditorInfo()).commitText("\uac00bcd", 1);
		assertEquals("\uac00bc", korean.getText().toString());
		ascii.performClick();
		InputConnection ime = ascii.onCreateInputConnection(new EditorInfo());
		// The Ascii field takes all four characters because the limit of 3 applied only to field
		// 1.
		ime.commitText("abcd", 1);
		ime.commitText("\uac00", 1);
		// The non-ASCII character is refused, so the text stays "abcd".
		assertEquals("abcd", ascii.getText().toString());
	}
}
