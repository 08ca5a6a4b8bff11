package com.ralnomex.ma92013tw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.BPApp.MainActivity.MainActivity;

/**
 * Launcher that packs engine settings into a Bundle, hands them to the engine activity and closes
 * itself.
 */
public class Magumagu extends Activity {

	public static final int e_BpScreenType_Portrait = 0;
	public static final int e_BpScreenType_Landscape = 0;
	
	/**--------Major----------**/
	static public final int e_BpInstall_Directory_ToBundle = 0x00;//엔진 번들 디렉토리에 설치하는 옵션
	static public final int e_BpInstall_Directory_ToExternal = 0x01;//엔진 외부 디렉토리에 설치하는 옵션	
	
	public static final int e_BpInApp_Market_SKT = 0x0a;	//SK Planet
	public static final int e_BpInApp_Market_KT = 0x0b;		//Android Market(KT)
	public static final int e_BpInApp_Market_LGU = 0x0c;	//Android Market(LG U+)
	public static final int e_BpInApp_Market_GooglePlay = 0x1f;	//Google Play Store
	public static final int e_BpInApp_Market_3rdParty = 0x32;	//DRM 인 경우, 3rd Party 마켓
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent new_intent = new Intent(this, MainActivity.class);
		// Brings an existing engine activity forward instead of stacking a second one.
		new_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle Application_Setting_Option = new Bundle();
		
		//초기 인잇 값
    	Application_Setting_Option.putInt("ScreenType", e_BpScreenType_Portrait);
    	Application_Setting_Option.putBoolean("AutoRotate", true);
    	Application_Setting_Option.putInt("MarketType", e_BpInApp_Market_GooglePlay);
    	// Matches this package name and the prefix of the push permission string in Manifest.
    	Application_Setting_Option.putString("ApplicationID", "com.ralnomex.ma92013tw");
    	Application_Setting_Option.putBoolean("DRM", false); 
		Application_Setting_Option.putInt("SoundEffectMaximumCount", 130); 
    	/**
    	 * Write your additional Application Settings 
    	 * */
		Application_Setting_Option.putInt("setMinimumHeapSize", 20); // 최소 힙 크기, MB 단위
		Application_Setting_Option.putInt("Install_FileNum", 193); // 인스톨 파일 개수
		Application_Setting_Option.putInt("Install_FileSize", 100); //  파일사이즈
		Application_Setting_Option.putBoolean("AccelOn", true);
		Application_Setting_Option.putBoolean("Resource_Zip_Install", true); //엔진 REsource 압축 사용 유무
		Application_Setting_Option.putBoolean("OrientationOn", true);
		Application_Setting_Option.putBoolean("Resource_Zip_Install", true); //엔진 REsource 압축 사용 유무
		Application_Setting_Option.putBoolean("Resource_Zip_Install_Dialog", true); // Resource 압축 시, 사용자에게 내용물을 풀기위한 준비중입니다. 팝업 메시지 표시 유무
		Application_Setting_Option.putInt("Install_Directory", e_BpInstall_Directory_ToExternal); // 엔진 외부 디렉토리에 설치 하는 옵션
		Application_Setting_Option.putBoolean("OnMainThread_Touch", false); // 타치이벤트를 OnTouchLog 메소드로 뭉쳐서 이벤트 처리 하는 구조
		Application_Setting_Option.putInt("Touch_Sensitivity", 4); // 타치 펑션이 몇번 호출 되면 터치이벤트를 불러올 것인지를 결정. OnMainThread_Touch == true 일 때 적용
		Application_Setting_Option.putBoolean("JavaLog", false); //  Java의 logcat 코드 사용 유무
		Application_Setting_Option.putBoolean("Android_MusicPlaying", true); // BGM Sound를 기기에서 ON 을 기다리는 구조
		Application_Setting_Option.putBoolean("Touch_Memory_Check", false); // Android_MusicPlaying == true 일 때 사용 가능
        Application_Setting_Option.putBoolean("Use_Exit_Dialog", true); // 종료 팝업창 노출 유무 판가름 FALSE 의 경우 종료 팝업창을 띄우지 않고 바로 종료.
        Application_Setting_Option.putBoolean("GooglePlayService_Module", false); // 게임서비스 모듈 사용 유무 true 로 되어있으면 게임서비스 사용함.
        Application_Setting_Option.putBoolean("Hack_Check", true); // 해킹툴 검증
        Application_Setting_Option.putBoolean("ZalvovanS_Active", false); // 넷마블 에스 푸시 업데이트
        Application_Setting_Option.putBoolean("Java_ImageDecoder_Bundle", true); // 고용량 이미지 Bundle 경로 사용유무
        Application_Setting_Option.putBoolean("Java_ImageDecoder_External", true);
        Application_Setting_Option.putBoolean("Forced_ScreenRate", false);
        Application_Setting_Option.putInt("Forced_ScreenRate_Width", 800);
        Application_Setting_Option.putInt("Forced_ScreenRate_Height", 480);
        Application_Setting_Option.putBoolean("IsOldExternalStorage", false);
		// Message for the Resource_Zip_Install_Dialog popup; the \n escapes split it into three
		// lines.
		Application_Setting_Option.putString("Resource_Zip_Install_Dialog_Message", "正執行應用程式優化作業。\n該部分只執行一次。\n感謝您登入全民打棒球2015。");

    	/**--------옵션 값 실제 전달-----------*/
		new_intent.putExtras(Application_Setting_Option);
		// Bundle keys are case-sensitive strings. A misspelled key is simply absent for the
		// receiver rather than an error.
		startActivity(new_intent);
		
		// Removes this activity from the back stack, so Back from the engine does not return here.
		finish();
	}
	
	/**
	 * Result callback that only prints the code and message; it changes no state.
	 */
	public void ConnectResult(boolean isSuccess, String message, int resultCode)
	{
		System.out.println("AdpopcornTracer ResultCode : " + resultCode + "\nMessage : " + message);
	}
}
