package com.GalroRen.Dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.util.ArrayList;

/**
 * A dialog the engine composes step by step (title, body, buttons) through the renderer's
 * CustomInstant Handler and then shows. Pressing a button closes the dialog and hands the
 * button's index, in the order the buttons were added, to the engine.
 */
public class CustomInstantDialog
{
	private static CustomInstantDialog m_CustomInstantDialog = null;

	private String m_Title = "";
	private String m_BodyMessage = "";
	private final ArrayList<String> m_ButtonMessages = new ArrayList<String>();

	private AlertDialog m_Dialog = null;

	CustomInstantDialog()
	{
	}

	public static CustomInstantDialog CustomInstantDialog_Get()
	{
		if(m_CustomInstantDialog == null)
		{
			m_CustomInstantDialog = new CustomInstantDialog();
		}
		return m_CustomInstantDialog;
	}

	/**
	 * Shows the dialog as composed so far; one already showing is closed first. It cannot be
	 * cancelled with the back key, so it only closes through a button or Disable.
	 */
	public void CustomInstantDialog_Active()
	{
		CustomInstantDialog_Disable();

		LinearLayout buttonLayout = new LinearLayout(MainActivity.GetInstance());
		buttonLayout.setOrientation(LinearLayout.VERTICAL);

		for(int i = 0; i < m_ButtonMessages.size(); i++)
		{
			final int buttonIndex = i;
			Button button = new Button(MainActivity.GetInstance());
			button.setText(m_ButtonMessages.get(i));
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CustomInstantDialog_Disable();
					Natives.nativeBpCustomInstantDialogCallback(buttonIndex);
				}
			});
			buttonLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.GetInstance());
		builder.setTitle(m_Title);
		builder.setMessage(m_BodyMessage);
		builder.setView(buttonLayout);
		builder.setCancelable(false);

		m_Dialog = builder.create();
		m_Dialog.show();
	}

	public void CustomInstantDialog_Disable()
	{
		if(m_Dialog != null)
		{
			m_Dialog.dismiss();
			m_Dialog = null;
		}
	}

	/**
	 * Clears the title, body and buttons for the next dialog; a dialog on screen stays as it is.
	 */
	public void CustomInstantDialog_Reset()
	{
		m_Title = "";
		m_BodyMessage = "";
		m_ButtonMessages.clear();
	}

	public void CustomInstantDialog_TitleSet(String title)
	{
		m_Title = title;
	}

	public void CustomInstantDialog_BodyMessage_Set(String message)
	{
		m_BodyMessage = message;
	}

	/**
	 * Adds a button after those already added; its index is the number of buttons before it.
	 */
	public void CustomInstatnDialog_ExtraButtomMessage_ADD(String buttonMessage)
	{
		m_ButtonMessages.add(buttonMessage);
	}
}
