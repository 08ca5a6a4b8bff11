/*
 * Shows up to twenty Android EditText fields over the native-rendered view and reports their state
 * to native code. A native-side caller adds a field by index with a rectangle, keyboard type and
 * object address. The class wraps each field in its own full-screen LinearLayout and applies an
 * input type and a pair of input filters to it. Focus, soft-keyboard visibility and the per-index
 * active and enabled flags are kept in parallel arrays. Text changes, taps and the Done action are
 * sent back through static Natives calls as event codes.
 */
package com.GalroRen.InputEvent;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;

import java.util.regex.Pattern;

/**
 * The TextWatcher methods this class implements only write log lines; each field's real text sync
 * is done by its own watcher, built in TextFieldADD.
 */
public class TouchKeyboard implements TextWatcher{

    /**
     * Event codes passed as the second argument of Natives.nativeBpTextFieldCallback to report
     * what happened to a field.
     */
    public static final int BpTouchKeyboard_Event_None = 0x00000000;
    public static final int BpTouchKeyboard_Event_Activated  = 0x00000001;
    public static final int BpTouchKeyboard_Event_Touch_Done	= 0x00000002;
    public static final int BpTouchKeyboard_Event_Touch_HideKeyBoard = 0x00000003;
    public static final int BpTouchKeyboard_Event_IsWriting  = 0x00000004;

    /**
     * Keyboard types read by TouchKeyboardType_Change; any other value falls to its default
     * branch.
     */
    public static final int BpTouchKeyboard_KeyboardType_Default = 0;
    public static final int BpTouchKeyboard_KeyboardType_Ascii = 1;
    public static final int BpTouchKeyboard_KeyboardType_Email = 2;
    public static final int BpTouchKeyboard_KeyboardType_URL = 3;
    public static final int BpTouchKeyboard_KeyboardType_Number = 4;

    /**
     * Numbered operation codes 0 to 17, one for each text-field operation named after the public
     * methods here.
     */
    public static final int e_TextFieldADD = 0;
    public static final int e_TextFieldDelete = 1;
    public static final int e_TextFieldString_Set = 2;
    public static final int e_TextFieldString_Get = 3;
    public static final int e_TextFieldStringLeght_Get = 4;
    public static final int e_TextFieldStringSecure = 5;
    public static final int e_TextFieldStringKorean = 6;
    public static final int e_TextFieldIsActive = 7;
    public static final int e_TextFieldString_FontSize_Set = 8;
    public static final int e_TextFieldString_Color_Set = 9;
    public static final int e_TextFieldBackGround_Color_Set = 10;
    public static final int e_TextFieldKeyboardType_Set = 11;
    public static final int e_TextFieldRect_Set = 12;
    public static final int e_TextFieldKeyboard_Active_Set = 13;
    public static final int e_TextFieldMaximumInputSize_Set = 14;
    public static final int e_TextFieldHintString_Set = 15;
    public static final int e_TextFieldUserInteraction_Set = 16; 
    public static final int e_TextFIeldKeyboardWillShow_Set = 17; 

    /**
     * Highest index ever passed to TextFieldADD. TextField_KeyboardDisableALL scans only up to it,
     * and deleting a field never lowers it.
     */
    private int m_NowMaxTextEditNum = 0;

    Natives m_Natives;
    /**
     * Fetched once in the constructor and shared by every method except TextField_KeyboardEnable,
     * which fetches its own.
     */
    InputMethodManager imm;

    MainActivity m_SuperStarK;
    Context m_Context;
    /**
     * Held by GetInstance; TouchKeyboardInit replaces it with the instance it is called on.
     */
    private static TouchKeyboard mTouchKeyboardInstance;
    ViewGLSurface m_View;

    /**
     * The last address given to TextFieldADD, shared by all fields and handed back to native code
     * in the String_Get and Active_Get calls.
     */
    int m_addressOfKeyboardObject = 0;

    /**
     * Every per-index array has 20 slots, so each index must be 0 to 19 or the array access
     * throws.
     */
    TextField m_TextFields[] = new TextField[20];
    /**
     * True for the field that owns input focus; the code that activates one field clears this for
     * the others first.
     */
    boolean m_TextFieldsActive[] = new boolean[20];
    boolean m_TextFieldsEnable[] = new boolean[20];

    LinearLayout m_LinearLayout[] = new LinearLayout[20];

    /**
     * Set true by TextFieldADD; when false, tapping an inactive field makes it non-focusable
     * instead of activating it.
     */
    boolean m_TextFieldWillShow[] = new boolean[20];

    int m_nKeyboardType[] = new int[20];
    /**
     * Left and top become the container's padding, and right and bottom are used as the field's
     * width and height. Example: a rect of 10, 20, 200, 40 gives 10 px left and 20 px top padding
     * and a 200 by 40 px field.
     */
    int m_Left[] = new int[20], m_Top[] = new int[20];
    int m_Right[] = new int[20], m_Bottom[] = new int[20];

    /**
     * One pair per field. Slot 0 holds the length limit and slot 1 the character filter, and
     * whichever call last wrote slot 1 decides what the next setFilters installs on that field.
     */
    private InputFilter[][] m_Filterarray = new InputFilter[20][2];

    TextView m_TextView;

    String m_InputText;
    public boolean TextFieldADDCheck = false;

    TextView m_Label, m_Label2;

    EditText m_Text;

    String m_TextString;
    /**
     * A single limit shared by all fields. TextField_MaximumInputSize_Set writes it even for an
     * empty slot, so fields added later start with the last limit set, 50 until then.
     */
    private int m_Current_StringLength = 50;

    /**
     * Tests the whole inserted chunk, not just start to end: if any character is not an ASCII
     * letter, digit or punctuation mark, the entire chunk is dropped by returning "". Null keeps
     * it. An empty source matches the star pattern, so deletions always pass.
     */
    public InputFilter filterAlphaNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9\\p{Punct}]*$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Returning null always keeps the input unchanged, so a field holding this filter is limited
     * only by its length filter and input type.
     */
    public InputFilter filterAlphaKoreanNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return null;
        }
    };


    /**
     * Requires at least one character, and every character of the source must fall in the two
     * ranges of the pattern; otherwise the chunk is replaced by "".
     */
    public InputFilter filterKor = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[\u3131-\u314e\uac00-\ud750]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * The loop writes the same values Java already gives new arrays, since Default is 0.
     * MainActivity's instance must exist before this runs. Adjust-pan makes the window pan rather
     * than resize when the keyboard opens.
     */
    public TouchKeyboard(Context context) {
        for (int nLoop = 0; nLoop < 20; nLoop++) {
            m_TextFieldsActive[nLoop] = false;
        	m_TextFieldsEnable[nLoop] = false;
            m_nKeyboardType[nLoop] = BpTouchKeyboard_KeyboardType_Default;
        }

        MainActivity.GetInstance().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imm = (InputMethodManager) MainActivity.GetInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only stores the flag; it takes effect at the next tap on that field.
     */
    public void TextFieldKeyboardWillShow_Set(int nIndex, boolean bWillShow) {
    	m_TextFieldWillShow[nIndex] = bWillShow; 	
    }

    /**
     * For an empty slot only the shared limit changes. For an existing field, the Korean flag
     * picks the character filter: the accept-all filter if set, else the ASCII filter.
     */
    public void TextField_MaximumInputSize_Set(int nIndex, int nLength) {
        m_Current_StringLength = nLength;
        if (m_TextFields[nIndex] != null) {
            m_TextFields[nIndex].setVisibility(View.VISIBLE);
            m_Filterarray[nIndex][0] = new InputFilter.LengthFilter(nLength);
            if (m_TextFields[nIndex].IsKorean() == true) {
                m_Filterarray[nIndex][1] = filterAlphaKoreanNum;
            } else {
                m_Filterarray[nIndex][1] = filterAlphaNum;
            }

            m_TextFields[nIndex].setFilters(m_Filterarray[nIndex]);
        }
    }

    /**
     * Any field already at nIndex is deleted first, so calling this again on the same index
     * replaces the field rather than stacking a second one.
     */
    public void TextFieldADD(int nIndex, int nLeft, int nTop, int nRight, int nBottom, int Shown, int nFontSizeWidth, int nFontSizeHeight, int nKeyboardType, int addressOfKeyboardObject) {
        m_addressOfKeyboardObject = addressOfKeyboardObject;
        TextFieldDelete(nIndex);

        int i = 0;
        m_Left[nIndex] = nLeft;
        m_Top[nIndex] = nTop;
        m_Right[nIndex] = nRight;
        m_Bottom[nIndex] = nBottom;
        m_nKeyboardType[nIndex] = nKeyboardType;
        m_TextFieldWillShow[nIndex] = true; 
        
        // The type must be applied before the filters below, because TouchKeyboardType_Change sets
        // the Korean flag and slot 1 that they read.
        m_TextFields[nIndex] = new TextField(MainActivity.GetInstance(), nIndex);

        m_TextFields[nIndex].setPadding(0, 0, 0, 0);

        m_TextFields[nIndex].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        m_TextFields[nIndex].setTextColor(Color.WHITE);
        TouchKeyboardType_Change(nIndex);

        TextWatcher textchanged = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change, including the setText calls this class makes during creation and in
                // TextFieldString_Set, sends the full current text to native and then raises
                // IsWriting.
                String str = m_TextFields[nIndex].getText().toString();
                if (str == null) {
                    str = "";
                    Natives.nativeBpTextFieldSyncText(nIndex, str);
                } else {
                    if (str.length() >= 0) {
                        Natives.nativeBpTextFieldSyncText(nIndex, str);
                    }
                }
                Natives.nativeBpTextFieldCallback(nIndex, BpTouchKeyboard_Event_IsWriting);
            }
        };
        m_TextFields[nIndex].addTextChangedListener(textchanged);

        m_TextFields[nIndex].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an inactive field that may show: other active fields get a HideKeyBoard
                // event, every field is made non-focusable and inactive, then this one is focused
                // and Activated is sent. The field itself is skipped for the event because it is
                // still inactive at that point.
                TextFieldADDCheck = true;
                if (m_TextFieldsActive[nIndex] == false) {
                	if(m_TextFieldWillShow[nIndex]==true){
	                    for (int i = 0; i < 20; i++) {
	                        if (m_TextFields[i] != null) {
	                            if (m_TextFieldsActive[i] == true) {
	                                Natives.nativeBpTextFieldCallback(i, BpTouchKeyboard_Event_Touch_HideKeyBoard);
	                            }
	                            m_TextFields[i].clearFocus();
	                            m_TextFields[i].setFocusable(false);
	                            m_TextFields[i].setFocusableInTouchMode(false);
	                            m_TextFieldsActive[i] = false;
	                        }
	                    }
	                    m_TextFieldsActive[nIndex] = true;
	                    m_TextFields[nIndex].setFocusable(true);
	                    m_TextFields[nIndex].setFocusableInTouchMode(true);
	
	                    m_TextFields[nIndex].requestFocus();
	                    m_TextFields[nIndex].requestFocusFromTouch();
	
	                    Natives.nativeBpTextFieldCallback(nIndex, BpTouchKeyboard_Event_Activated);
	                    
                	}else{
                		if(m_TextFieldWillShow[nIndex]==false){
		            		// A view that is not focusable cannot take focus, so the request calls
		            		// that follow leave this field without focus.
		            		m_TextFields[nIndex].setFocusable(false);
		                    m_TextFields[nIndex].setFocusableInTouchMode(false);
		                    m_TextFields[nIndex].requestFocus();
		                    m_TextFields[nIndex].requestFocusFromTouch();	
                		}
                	}
                }
                // These steps run on every tap, even on an already active field: the input
                // connection is restarted, the keyboard is forced open and the stored filters are
                // reinstalled.
                imm.restartInput(m_TextFields[nIndex]);
                imm.showSoftInput(m_TextFields[nIndex], InputMethodManager.SHOW_FORCED);
                m_TextFields[nIndex].setFilters(m_Filterarray[nIndex]);
                m_TextFields[nIndex].setVisibility(View.VISIBLE);
            }
        });

        // Provisional; both branches of the Shown check below overwrite this flag.
        m_TextFieldsActive[nIndex] = true;

        m_TextFields[nIndex].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for soft keyboard actions
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_CLEAR))) {
                    // Done, Enter or Clear moves the container back to its stored position, hides
                    // the keyboard for every field and reports Touch_Done. Returning false lets
                    // the view's default handling still run.
                    m_LinearLayout[nIndex].setPadding(m_Left[nIndex], m_Top[nIndex], 0, 0);
                    TextField_KeyboardDisableALL();
                    Natives.nativeBpTextFieldCallback(nIndex, BpTouchKeyboard_Event_Touch_Done);
                }
                return false;
            }
        });

        m_TextFields[nIndex].setLines(1);
        m_TextFields[nIndex].setGravity(Gravity.LEFT | Gravity.TOP);
        
        // Uses the default sp unit; TextFieldString_FontSize_Set later replaces it with a pixel
        // size.
        m_TextFields[nIndex].setTextSize(12);
        
        // Adds the no-suggestions flag to whatever input type TouchKeyboardType_Change set.
        m_TextFields[nIndex].setInputType(m_TextFields[nIndex].getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        m_TextFields[nIndex].setWidth(nRight);
        m_TextFields[nIndex].setHeight(nBottom);

        // Each field gets its own full-screen layout added on top of the activity's content, and
        // padding sets the field's position inside it.
        m_LinearLayout[nIndex] = new LinearLayout(MainActivity.GetInstance());
        m_LinearLayout[nIndex].setPadding(nLeft, nTop, 0, 0);
        m_LinearLayout[nIndex].addView(m_TextFields[nIndex]);

        m_TextFields[nIndex].setBackgroundColor(Color.TRANSPARENT);

        MainActivity.GetInstance().addContentView(m_LinearLayout[nIndex], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // This setText already sends an empty-text sync and an IsWriting event, because the
        // watcher is attached above.
        m_TextFields[nIndex].setText("");
        if (m_TextFields[nIndex] != null) {
            m_TextFields[nIndex].setVisibility(View.VISIBLE);
            // The field gets the shared limit, so a field added after a limit of 10 was set starts
            // limited to 10 characters.
            m_Filterarray[nIndex][0] = new InputFilter.LengthFilter(m_Current_StringLength);
            if (m_TextFields[nIndex].IsKorean() == true) {
                m_Filterarray[nIndex][1] = filterAlphaKoreanNum;
            } else {
                m_Filterarray[nIndex][1] = filterAlphaNum;
            }

            m_TextFields[nIndex].setFilters(m_Filterarray[nIndex]);
        }

        // When Shown is nonzero, other active fields lose focus without a HideKeyBoard event,
        // unlike a tap, and this field takes focus, opens the keyboard and sends Activated. When
        // Shown is zero the field stays inactive and non-focusable.
        if (Shown != 0) {
            for (i = 0; i < 20; i++) {
                if (m_TextFields[i] != null) {
                    if ((i != nIndex)) {
                        if (m_TextFieldsActive[i] == true) {
                            m_TextFields[i].clearFocus();
                            m_TextFields[i].setFocusable(false);
                            m_TextFields[i].setFocusableInTouchMode(false);
                            m_TextFieldsActive[i] = false;
                        }
                    }
                }
            }
            m_TextFieldsActive[nIndex] = true;
            m_TextFields[nIndex].setFocusable(true);
            m_TextFields[nIndex].setFocusableInTouchMode(true);
            m_TextFields[nIndex].requestFocus();
            
            m_TextFields[nIndex].setVisibility(View.VISIBLE);            
            imm.showSoftInput(m_TextFields[nIndex], InputMethodManager.SHOW_FORCED);
            imm.restartInput(m_TextFields[nIndex]);
            Natives.nativeBpTextFieldCallback(nIndex, BpTouchKeyboard_Event_Activated);
        } else {
            m_TextFields[nIndex].setFocusable(false);
            m_TextFields[nIndex].setFocusableInTouchMode(false);
            m_TextFields[nIndex].clearFocus();
            m_TextFieldsActive[nIndex] = false;
        }
        // Every new field starts enabled. TextKeyListener.clear drops any key-listener input state
        // left in the new field's text.
        m_TextFieldsEnable[nIndex] = true;
        TextKeyListener.clear(m_TextFields[nIndex].getText());

        // Example: adding indices 3 then 1 leaves the maximum at 3, so the disable-all loop scans
        // 0 to 3.
        if (m_NowMaxTextEditNum < nIndex) {
            m_NowMaxTextEditNum = nIndex;
        }
    }

    /**
     * Pixel unit, unlike the sp default set on creation; the slot must hold a field or this
     * throws.
     */
    public void TextFieldString_FontSize_Set(int nIndex, int nFontSize) {
        MainActivity.JAVALOG("TextFieldString_FontSize_Set fontSize :" + nFontSize);
        m_TextFields[nIndex].setTextSize(TypedValue.COMPLEX_UNIT_PX, nFontSize);
    }

    
    /**
     * A password transformation masks the shown characters; null restores plain display. The slot
     * must hold a field.
     */
    public void TextFieldSecureText_Set(int nIndex, boolean bOnOff) {
        MainActivity.JAVALOG("TextFieldSecureText_Set");
        if (bOnOff) {
            m_TextFields[nIndex].setTransformationMethod(new PasswordTransformationMethod());
        } else {
            m_TextFields[nIndex].setTransformationMethod(null);
        }
    }

    /**
     * Rewrites slot 1 and installs the pair at once; the slot must hold a field. True selects the
     * accept-all filter and false the ASCII filter.
     */
    public void TextFieldKoreanText_Set(int nIndex, boolean bOnOff) {
        m_TextFields[nIndex].setVisibility(View.VISIBLE);
        if (bOnOff) {
            m_TextFields[nIndex].SetKorean(true);
            m_Filterarray[nIndex][1] = filterAlphaKoreanNum;
            m_TextFields[nIndex].setFilters(m_Filterarray[nIndex]);
        } else {
            m_TextFields[nIndex].SetKorean(false);
            m_Filterarray[nIndex][1] = filterAlphaNum;
            m_TextFields[nIndex].setFilters(m_Filterarray[nIndex]);
        }
        m_TextFields[nIndex].setVisibility(View.VISIBLE);
    }

    public void TextFieldDelete(int nIndex) {
        // An empty slot makes this a no-op, which lets TextFieldADD call it on every index.
        if (m_TextFields[nIndex] != null) {
            if (m_TextFieldsActive[nIndex] == true) {
                m_TextFields[nIndex].clearFocus();
                m_TextFields[nIndex].setFocusable(false);
                m_TextFields[nIndex].setFocusableInTouchMode(false);
                m_TextFieldsActive[nIndex] = false;
            }
            // The keyboard is hidden and the field and its container dropped. The slot is null
            // afterwards, so later per-index calls that skip the null check will throw on it.
            imm.hideSoftInputFromWindow(m_TextFields[nIndex].getWindowToken(), 0);
            m_TextFields[nIndex].setVisibility(View.INVISIBLE);
            m_LinearLayout[nIndex].removeAllViewsInLayout();
            ((ViewGroup) m_LinearLayout[nIndex].getParent()).removeView(m_LinearLayout[nIndex]);
            m_TextFields[nIndex] = null;
            m_TextFieldsActive[nIndex] = false;
            m_LinearLayout[nIndex] = null;
        }
    }

    /**
     * An empty slot reports "" with length -1, so native code gets -1 for a missing field and 0
     * for an empty one.
     */
    public void TextFieldString_Get(int nIndex) {
        if (m_TextFields[nIndex] != null) {
            Natives.nativeBpTextField_String_Get(m_TextFields[nIndex].getText().toString(), m_TextFields[nIndex].getText().toString().length(), m_addressOfKeyboardObject, nIndex);
        } else {
            Natives.nativeBpTextField_String_Get("", -1, m_addressOfKeyboardObject, nIndex);
        }

    }
    
    /**
     * Color.argb packs the four components, each expected in 0 to 255; for example 255, 255, 0, 0
     * gives opaque red.
     */
    public void TextFieldString_Color_Set(int nIndex, int nA, int nR, int nG, int nB) {
        if (m_TextFields[nIndex] != null) {
            m_TextFields[nIndex].setTextColor(Color.argb(nA, nR, nG, nB));
        }
    }

    public void TextFieldBackGround_Color_Set(int nIndex, int nA, int nR, int nG, int nB) {
        if (m_TextFields[nIndex] != null) {
            m_TextFields[nIndex].setBackgroundColor(Color.argb(nA, nR, nG, nB));
        }
    }

    public void TextFieldString_Set(int nIndex, String str) {
        if (m_TextFields[nIndex] != null) {
            // Key-listener state is cleared before the text is replaced; the replacement then
            // triggers the field's watcher, sending the new text and an IsWriting event to native.
            TextKeyListener.clear(m_TextFields[nIndex].getText());
            m_TextFields[nIndex].setText(str);
        }
    }

    public void TextFieldHintString_Set(int nIndex, String str) {
        if (m_TextFields[nIndex] != null) {
            m_TextFields[nIndex].setHint(str);
        }
    }

    /**
     * Only Default and Ascii change an existing field at once, and they also reset its Korean flag
     * and filters. Other types are only stored and take effect at the next
     * TouchKeyboardType_Change, such as from a rect change or TextField_KeyboardEnable. Ascii here
     * uses the long-message variation, while that method uses the normal one.
     */
    public void TextFieldKeyboardType_Set(int nIndex, int nKeyboardType) {
        switch (nKeyboardType) {
            case BpTouchKeyboard_KeyboardType_Default:
                if (m_TextFields[nIndex] != null) {
                    m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    TextFieldKoreanText_Set(nIndex, true);
                }
                break;

            case BpTouchKeyboard_KeyboardType_Ascii:
                if (m_TextFields[nIndex] != null) {
                    m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                    TextFieldKoreanText_Set(nIndex, false);
                }
                break;

        }
        // Stored even for an empty slot, but TextFieldADD overwrites it with its own type
        // argument.
        m_nKeyboardType[nIndex] = nKeyboardType;
    }

    public void TextFieldRect_Set(int nIndex, int nLeft, int nTop, int nRight, int nBottom) {
        if (m_TextFields[nIndex] != null) {
            // Nothing is redone unless one of the four values differs; repeating the same rect
            // skips the layout pass.
            if (m_Left[nIndex] != nLeft || m_Top[nIndex] != nTop || m_Right[nIndex] != nRight || m_Bottom[nIndex] != nBottom) {
                m_Left[nIndex] = nLeft;
                m_Top[nIndex] = nTop;
                m_Right[nIndex] = nRight;
                m_Bottom[nIndex] = nBottom;
                m_TextFields[nIndex].setWidth(nRight);
                m_TextFields[nIndex].setHeight(nBottom);
                m_TextFields[nIndex].setGravity(Gravity.LEFT | Gravity.TOP);
                m_TextFields[nIndex].requestLayout();
                m_LinearLayout[nIndex].setPadding(nLeft, nTop, 0, 0);
                m_LinearLayout[nIndex].requestLayout();
                // This re-applies the stored keyboard type and therefore rewrites slot 1 of the
                // field's filter array before it is installed.
                TouchKeyboardType_Change(nIndex);
                m_TextFields[nIndex].setFilters(m_Filterarray[nIndex]);
            }
        }
    }

    /**
     * Stops at the first active slot, so the result is true if any field is active.
     */
    public boolean TextField_IsActive() {
        boolean bRetValue = false;

        for (int tempLoop = 0; tempLoop < 20; tempLoop++) {
            if (m_TextFieldsActive[tempLoop] == true) {
                bRetValue = true;
                break;
            }
        }
        return bRetValue;
    }

    /**
     * Requests a new layout of every existing field's container; the field itself is not changed.
     */
    public void TextField_UpdateALL() {
        for (int tempLoop = 0; tempLoop < 20; tempLoop++) {
        	if (m_TextFields[tempLoop] != null) {
                if (m_TextFields[tempLoop].getText() != null) {
                    m_LinearLayout[tempLoop].requestLayout();
                }
            }        	
        }
    }

    /**
     * Acts only on a disabled field. The field is made visible, focusable and marked active, but
     * its focus is cleared and no keyboard is shown.
     */
    public void TextField_Enable(int nIndex) {
    	if (m_TextFields[nIndex] != null) {
    		if(m_TextFieldsEnable[nIndex] == false) {
    			m_TextFields[nIndex].setVisibility(View.VISIBLE);
    			m_TextFields[nIndex].setEnabled(true);
                m_TextFields[nIndex].setFocusable(true);
                m_TextFields[nIndex].setFocusableInTouchMode(true);
                m_TextFields[nIndex].clearFocus();
            		
                m_TextFieldsActive[nIndex] = true;
                m_TextFieldsEnable[nIndex] = true;
    		}
    	}
    }

    /**
     * Acts only on an enabled field. An active field goes through TextField_KeyboardDisable, which
     * hides the keyboard and drops focus for every field, not just this one.
     */
    public void TextField_Disable(int nIndex) {
        if (m_TextFields[nIndex] != null) {
        	if(m_TextFieldsEnable[nIndex] == true) {
	            if (m_TextFieldsActive[nIndex] == true) {
	            	TextField_KeyboardDisable(nIndex);
	            }
	            m_TextFields[nIndex].setEnabled(false);	    
	            m_TextFieldsEnable[nIndex] = false;
        	}
        }
    }

    public void TextField_KeyboardEnable(int nIndex) {
        // A local manager shadows the shared field for the rest of this method.
        InputMethodManager imm = (InputMethodManager) MainActivity.GetInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Other active fields lose focus with no HideKeyBoard event. Then the stored type and its
        // filter are applied, and the field is focused and the keyboard forced open. The slot at
        // nIndex must hold a field.
        for (int i = 0; i < 20; i++) {
            if (m_TextFields[i] != null) {
                if (m_TextFieldsActive[i] == true && (i != nIndex)) {
                    m_TextFields[i].clearFocus();
                    m_TextFields[i].setFocusable(false);
                    m_TextFields[i].setFocusableInTouchMode(false);
                    m_TextFieldsActive[i] = false;
                }
            }
        }

        TouchKeyboardType_Change(nIndex);

        m_TextFields[nIndex].setFilters(m_Filterarray[nIndex]);

        m_TextFieldsActive[nIndex] = true;
        
        m_TextFields[nIndex].setVisibility(View.VISIBLE);       
        m_TextFields[nIndex].setFocusable(true);
        m_TextFields[nIndex].setFocusableInTouchMode(true);
        m_TextFields[nIndex].requestFocus();
        m_TextFields[nIndex].requestFocusFromTouch();
        
        imm.restartInput(m_TextFields[nIndex]);
        imm.showSoftInput(m_TextFields[nIndex], InputMethodManager.SHOW_FORCED);
    }

    /**
     * The index is ignored; every field is handled.
     */
    public void TextField_KeyboardDisable(int nIndex) {
        TextField_KeyboardDisableALL();
    }

    public void TextField_KeyboardDisableALL() {
        // Active fields get their input connection restarted before the keyboard is hidden. Every
        // existing field up to the maximum index ends non-focusable and inactive.
        for (int nLoop = 0; nLoop <= m_NowMaxTextEditNum; nLoop++) {
            if (m_TextFields[nLoop] != null) {
                if (m_TextFieldsActive[nLoop] == true) {
                    imm.restartInput(m_TextFields[nLoop]);
                }
                imm.hideSoftInputFromWindow(m_TextFields[nLoop].getWindowToken(), 0);

                m_TextFields[nLoop].clearFocus();
                m_TextFields[nLoop].setFocusable(false);
                m_TextFields[nLoop].setFocusableInTouchMode(false);
                m_TextFieldsActive[nLoop] = false;
            }
        }
    }

    /**
     * Counts the true active flags, including flags left set by TextField_Enable on fields that
     * hold no focus.
     */
    public int TextField_Activity_Count() {
        int nCount = 0;

        for (int nLoop = 0; nLoop < 20; nLoop++) {
            if (m_TextFieldsActive[nLoop] == true) {
                nCount++;
            }
        }

        return nCount;
    }

    /**
     * Sends the active flag to native only once a nonzero address has been stored by TextFieldADD.
     */
    public void TextField_Activity_Temp2(int nIndex) {
        if (m_addressOfKeyboardObject > 0) {
            MainActivity.JAVALOG("TouchKeyboard::TextField_Activity_Temp2 index : " + nIndex + " : " + m_addressOfKeyboardObject);
            Natives.nativeBpTextField_Active_Get(m_addressOfKeyboardObject, nIndex, m_TextFieldsActive[nIndex]);
        }
    }

    /**
     * Reads only the flag array, so it works for an empty slot and returns false there unless the
     * flag was left set.
     */
    public boolean TextField_Activity_Temp(int nIndex) {
        return m_TextFieldsActive[nIndex];
    }

    /**
     * The first call builds an instance with MainActivity's instance; later calls return whatever
     * TouchKeyboardInit or that first call stored.
     */
    public static TouchKeyboard GetInstance() {
        if (mTouchKeyboardInstance == null) {
            mTouchKeyboardInstance = new TouchKeyboard(MainActivity.GetInstance());
        }
        return mTouchKeyboardInstance;
    }

    /**
     * Makes this the instance GetInstance returns and stores the activity, view and Natives
     * references.
     */
    public void TouchKeyboardInit(MainActivity activity, Context context, ViewGLSurface ViewElement) {
    	mTouchKeyboardInstance = this;

        this.m_Context = context;
        this.m_InputText = new String();

        this.m_SuperStarK = activity;
        this.m_View = ViewElement;

        this.m_Natives = Natives.GetInstance();
    }

    /**
     * Sets the IME hint, the input type and slot 1 of the field's filter array from the stored
     * type. The caller still has to call setFilters for the filter to apply.
     */
    private void TouchKeyboardType_Change(int nIndex) {
        // Example: Number sets the numeric class with the Korean flag off, but gets the accept-all
        // filter, so only the numeric input type limits characters. An unknown type such as 7 gets
        // the postal-address variation and the ASCII filter.
        switch (m_nKeyboardType[nIndex]) {
            case BpTouchKeyboard_KeyboardType_Default:
                m_TextFields[nIndex].SetKorean(true);
                m_TextFields[nIndex].setPrivateImeOptions("defaultInputmode=korea;");
                m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_NORMAL);
                m_Filterarray[nIndex][1] = filterAlphaKoreanNum;
                break;

            case BpTouchKeyboard_KeyboardType_Ascii:
                m_TextFields[nIndex].SetKorean(false);
                m_TextFields[nIndex].setPrivateImeOptions("defaultInputmode=english;");
                m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_NORMAL);
                m_Filterarray[nIndex][1] = filterAlphaNum;
                break;

            case BpTouchKeyboard_KeyboardType_Email:
                m_TextFields[nIndex].SetKorean(false);
                m_TextFields[nIndex].setPrivateImeOptions("defaultInputmode=english;");
                m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                m_Filterarray[nIndex][1] = filterAlphaNum;
                break;

            case BpTouchKeyboard_KeyboardType_URL:
                m_TextFields[nIndex].SetKorean(false);
                m_TextFields[nIndex].setPrivateImeOptions("defaultInputmode=english;");
                m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                m_Filterarray[nIndex][1] = filterAlphaNum;
                break;

            case BpTouchKeyboard_KeyboardType_Number:
                m_TextFields[nIndex].SetKorean(false);
                m_TextFields[nIndex].setPrivateImeOptions("defaultInputmode=english;");
                m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_NUMBER);
                m_Filterarray[nIndex][1] = filterAlphaKoreanNum;
                break;
            default:
                m_TextFields[nIndex].SetKorean(false);
                m_TextFields[nIndex].setPrivateImeOptions("defaultInputmode=english;");
                m_TextFields[nIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                m_Filterarray[nIndex][1] = filterAlphaNum;
                break;
        }
    }

    /**
     * Logs only.
     */
    @Override
    public void afterTextChanged(Editable s) {
        MainActivity.JAVALOG("afterTextChanged");
    }

    /**
     * Logs only.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        MainActivity.JAVALOG("beforeTextChanged");
    }

    /**
     * Logs only.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MainActivity.JAVALOG("onTextChanged");
    }
}
