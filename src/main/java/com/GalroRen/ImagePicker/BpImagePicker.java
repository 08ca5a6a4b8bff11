/*
 * Opens the system gallery picker for images after pausing the GL surface; the chosen image comes
 * back through MainActivity's activity result under e_RequestCode_ImagePicker.
 */
package com.GalroRen.ImagePicker;

import android.content.Intent;
import android.provider.MediaStore;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.NDKRender.ViewGLSurface;

public class BpImagePicker {

    //ImagePicker
    public static final int e_BpImagePicker_Initialize = 1;
    public static final int e_BpImagePicker_PICK_ALBUM = 2;
    public static final int e_BpImagePicker_ResourceCallBack = 3;
    public static final int Img_CallBack_None = 0;
    public static final int Img_CallBack_Failed = 1;
    public static final int Img_CallBack_Success = 2;




    private static BpImagePicker m_BpImagePicker = null;


    /**
     * Shared instance, created on the first call.
     */
    public static BpImagePicker getInstance() {
        if (m_BpImagePicker == null) {
            m_BpImagePicker = new BpImagePicker();


        }
        return m_BpImagePicker;
    }



    /**
     * Does no setup of its own; it only opens the picker.
     */
    public  void BpImagePicker_Initialize()
    {
        OpenImagePickerActivity();
    }

    public void OpenImagePickerActivity() {
        // 앨범 호출
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        // The GL surface is paused before the picker activity starts and covers it.
        ViewGLSurface.GetInstance().onPause();
        MainActivity.GetInstance().startActivityForResult(intent, MainActivity.e_RequestCode_ImagePicker);
    }






}
