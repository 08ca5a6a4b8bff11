/*
 * Turns Android MotionEvents into int arrays for native code through Natives.nativeUpdateTouch.
 * touchUpdate keeps each pointer ID's current and previous position and status across events and
 * drops moves within the sensitivity read from MainActivity. It sends up to 20 pointers packed six
 * ints each, with an overall status of 1 down, 2 move, 3 up or 4 cancel. The touchesBegan to
 * touchesCancelled methods send plain coordinate pairs instead. The constructor publishes the
 * instance returned by GetInstance, so it must run before that is used.
 */
package com.GalroRen.InputEvent;

import android.view.MotionEvent;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.util.LinkedList;
import java.util.Queue;

public class Event {
	/**
	 * The per-pointer arrays are indexed by Android pointer ID, so IDs must stay below 20 or the
	 * writes throw; the packed buffer holds 20 pointers of 6 ints.
	 */
	static final int Max_MultiTouch_Num = 20;
	/**
	 * Last end position set by touchesEnded, taken from the pointer at index 0.
	 */
	public float LeastTouchEndX;
	public float LeastTouchEndY;

	public static Event m_Event;
	public static volatile Queue<Touch_List> m_TouchList = new LinkedList<Touch_List>();

	int m_PositionXStart;
	int m_PositionYStart;
	int[] m_PositionBeforeX;
	/**
	 * The last position sent to native code for each pointer ID; it is both the previous point
	 * that gets reported and the origin of the move threshold.
	 */
	int[] m_PositionBeforeY;
	int[] m_PositionX;
	int[] m_PositionY;
	int[] m_TouchIndex;
	/**
	 * Status for each pointer ID: 1 down, 2 updated, 3 up, 4 cancel, and -1 before its first
	 * touch.
	 */
	int[] m_PositionStatus;

	/**
	 * Minimum change in pixels, on either axis, that a move must exceed to be reported; the
	 * constructor replaces it with MainActivity's value.
	 */
	private int e_Touch_Moving_Sensitivity = 1;

	public class Touch_List {
		public int touchStatus;
		public int successCount;
		public int[] arrCurrentTouch;
		public boolean isUsed;
	}

	public static Event GetInstance() {
		return m_Event;
	}

	/**
	 * Registers itself as the instance GetInstance returns, so the most recently constructed Event
	 * wins; MainActivity's instance must already exist to supply the sensitivity.
	 */
	public Event() {
		m_Event = this;
		m_PositionX = new int[Max_MultiTouch_Num];
		m_PositionY = new int[Max_MultiTouch_Num];
		m_TouchIndex = new int[Max_MultiTouch_Num];
		m_PositionBeforeX = new int[Max_MultiTouch_Num];
		m_PositionBeforeY = new int[Max_MultiTouch_Num];
		m_PositionStatus = new int[Max_MultiTouch_Num];

		for (int loop = 0; loop < Max_MultiTouch_Num; loop++) {
			m_PositionX[loop] = -1;
			m_PositionY[loop] = -1;
			m_PositionBeforeX[loop] = -1;
			m_PositionBeforeY[loop] = -1;
			m_PositionStatus[loop] = -1;
		}

		// Start x : Y 좌표 설정
		beforeX = 0;
		beforeY = 0;
		e_Touch_Moving_Sensitivity = MainActivity.GetInstance().get_Touch_Sensitivity();
	}

	int beforeX;
	int beforeY;
	// 멀티터치 로직

	protected final static int ACTION_MASK = 0xff; // 일반적인 이벤트
	protected final static int ACTION_POINTER_DOWN = 5; // 멀티터치 제스처
	protected final static int ACTION_POINTER_UP = 6; // 멀티터치 제스처
	/**
	 * Bits 8 to 15 of the action hold the pointer index for POINTER_DOWN and POINTER_UP; for
	 * example, action 0x0105 masks to 5 and gives index (0x0100)>>8 = 1.
	 */
	protected final static int ACTION_POINTER_INDEX_MASK = 0xff00; // 멀티터치시
																	// 손가락
																	// index를
																	// 알아내기
																	// 위함
	protected final static int ACTION_POINTER_INDEX_SHIFT = 8;

	/**
	 * Maps the action to an overall status, refreshes each pointer, decides which pointers to
	 * send, and packs them after subtracting the offset rePosX and rePosY; native code is called
	 * only if at least one pointer qualifies.
	 */
	public void touchUpdate(MotionEvent cEvent, int rePosX, int rePosY) {
		int pointerCount = cEvent.getPointerCount();
		int touchStatus = 0;

		// Any other masked action returns before any state changes.
		switch (cEvent.getAction() & ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case ACTION_POINTER_DOWN:
			touchStatus = 1; //touchStatus_Down;
			// Records the position of the index-0 pointer on every down, including secondary ones.
			m_PositionXStart = (int) cEvent.getX();
			m_PositionYStart = (int) cEvent.getY();
			break;

		case MotionEvent.ACTION_UP:
		case ACTION_POINTER_UP:
			touchStatus = 3; //touchStatus_Up;
			break;

		case MotionEvent.ACTION_MOVE:
			touchStatus = 2; //touchStatus_Move;
			break;

		case MotionEvent.ACTION_CANCEL:
			touchStatus = 4; //touchStatus_Cancel;
			break;

		default:
			return;

		}
		int nAction = cEvent.getAction();
		///////// 데이터 연산
		int successCount = 0;
		int[] arrCurrentTouch = new int[Max_MultiTouch_Num * 6];
		boolean bSendPointer[] = new boolean[Max_MultiTouch_Num];

		int[] pointerIDList = new int[Max_MultiTouch_Num];
		for (int i = 0; i < pointerCount; i++) {

			int pointerIndex = i;

			int pointerID = cEvent.getPointerId(pointerIndex);

			// Each pointer's current position is refreshed here, even if the pointer ends up not
			// being sent.
			m_PositionX[pointerID] = (int) cEvent.getX(i);
			m_PositionY[pointerID] = (int) cEvent.getY(i);
			m_PositionStatus[pointerID] = 2; // Uptated
			m_TouchIndex[pointerID] = pointerID;

			bSendPointer[i] = false;

			switch (nAction & ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
			case ACTION_POINTER_DOWN: {
				// For a secondary pointer only the pointer that went down is handled
				if ((nAction & ACTION_MASK) == ACTION_POINTER_DOWN) {
					// Only the pointer at the action's index is handled as going down; the others
					// are skipped for this event.
					if ((nAction & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT == i) {
						pointerIndex = (nAction & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
						pointerID = cEvent.getPointerId(pointerIndex);
					} else {
						bSendPointer[pointerIndex] = false;
						break;
					}
				}
				m_PositionX[pointerID] = (int) cEvent.getX(i);
				m_PositionY[pointerID] = (int) cEvent.getY(i);
				m_PositionStatus[pointerID] = 2; // Uptated
				m_TouchIndex[pointerID] = pointerID;
				// Status 1 overrides the 2 set just above, and the previous position is set equal
				// to the current one so the first report has no delta.
				m_PositionStatus[pointerID] = 1;

				m_PositionBeforeX[pointerID] = m_PositionX[pointerID];
				m_PositionBeforeY[pointerID] = m_PositionY[pointerID];
				bSendPointer[pointerIndex] = true;
				break;
			}

			case MotionEvent.ACTION_UP:
			case ACTION_POINTER_UP: {
				// For a secondary pointer only the pointer that went up is handled
				if ((nAction & ACTION_MASK) == ACTION_POINTER_UP) {
					if ((nAction & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT == i) {
						pointerIndex = (nAction & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
						pointerID = cEvent.getPointerId(pointerIndex);
					} else {
						bSendPointer[pointerIndex] = false;
						break;
					}
				}
				m_PositionX[pointerID] = (int) cEvent.getX(i);
				m_PositionY[pointerID] = (int) cEvent.getY(i);
				m_PositionStatus[pointerID] = 2; // Uptated
				m_TouchIndex[pointerID] = pointerID;
				m_PositionStatus[pointerID] = 3;
				bSendPointer[pointerIndex] = true;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Example with sensitivity 1: a previous x of 100 and a current x of 102 is sent
				// because 101 < 102, but a current x of 101 is not. Previous positions update only
				// for pointers that are sent, so slow drift builds up until it crosses the
				// threshold.
				if (m_PositionBeforeX[pointerID] + e_Touch_Moving_Sensitivity < m_PositionX[pointerID]) {
					bSendPointer[pointerIndex] = true;
				} else if (m_PositionBeforeX[pointerID] - e_Touch_Moving_Sensitivity > m_PositionX[pointerID]) {
					bSendPointer[pointerIndex] = true;
				}
				else if (m_PositionBeforeY[pointerID] + e_Touch_Moving_Sensitivity < m_PositionY[pointerID]) {
					bSendPointer[pointerIndex] = true;
				} else if (m_PositionBeforeY[pointerID] - e_Touch_Moving_Sensitivity > m_PositionY[pointerID]) {
					bSendPointer[pointerIndex] = true;
				}

				if (bSendPointer[pointerIndex] == true) {
					m_PositionStatus[pointerID] = 2; // Uptated
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				m_PositionStatus[pointerID] = 4; // Cancel;
				bSendPointer[pointerIndex] = true;
				break;
			}
			}

			////////////////////////////// 연산 끝
			if (bSendPointer[pointerIndex]) {
				pointerIDList[i] = pointerID;
				int currentArea = successCount * 6;
				arrCurrentTouch[currentArea + 0] = -rePosX + m_PositionX[pointerID];
				arrCurrentTouch[currentArea + 1] = -rePosY + m_PositionY[pointerID];
				arrCurrentTouch[currentArea + 2] = -rePosX + m_PositionBeforeX[pointerID];
				arrCurrentTouch[currentArea + 3] = -rePosY + m_PositionBeforeY[pointerID];
				arrCurrentTouch[currentArea + 4] = m_PositionStatus[pointerID];
				arrCurrentTouch[currentArea + 5] = m_TouchIndex[pointerID];
				successCount++;
			}
		}
		// Skipped when every pointer was filtered out, for example a move below the threshold.
		if (successCount > 0) {
			Natives.nativeUpdateTouch(touchStatus, successCount, arrCurrentTouch);
		}

		// Previous positions advance only after packing, so each report carries the old point;
		// pointerIDList maps each loop index back to the ID recorded during packing.
		for (int i = 0; i < pointerCount; i++) {
			if (bSendPointer[i]) {
				cEvent.getPointerId(i);
				int pointerID = pointerIDList[i];
				m_PositionBeforeX[pointerID] = m_PositionX[pointerID];
				m_PositionBeforeY[pointerID] = m_PositionY[pointerID];
			}
		}
		// 여기에서 멀티터치 성공한 이벤트만 적용시키기 위해서 데이터를 모두 계산한 연후에
		// 한꺼번에 데이터를 보냅니다.
		// 최대 멀티터치 20개
	}

	/**
	 * This and the next three methods send raw x,y pairs by pointer index with status 1 to 4, with
	 * no IDs, no offset and no filtering.
	 */
	public void touchesBegan(MotionEvent cEvent) {
		int nTouchMax = cEvent.getPointerCount();
		int[] arrCurrentTouch = new int[nTouchMax * 2];

		for (int nIndex = 0; nIndex < nTouchMax; nIndex++) {
			arrCurrentTouch[2 * nIndex + 0] = (int) cEvent.getX(nIndex);
			arrCurrentTouch[2 * nIndex + 1] = (int) cEvent.getY(nIndex);

		}
		Natives.nativeUpdateTouch(1, nTouchMax, arrCurrentTouch);

	}

	public void touchesMoved(MotionEvent cEvent) {
		int nTouchMax = cEvent.getPointerCount();
		int[] arrCurrentTouch = new int[nTouchMax * 2];

		for (int nIndex = 0; nIndex < nTouchMax; nIndex++) {
			arrCurrentTouch[2 * nIndex + 0] = (int) cEvent.getX(nIndex);
			arrCurrentTouch[2 * nIndex + 1] = (int) cEvent.getY(nIndex);

		}
		Natives.nativeUpdateTouch(2, nTouchMax, arrCurrentTouch);
	}

	public void touchesEnded(MotionEvent cEvent) {
		int nTouchMax = cEvent.getPointerCount();
		int[] arrCurrentTouch = new int[nTouchMax * 2];

		for (int nIndex = 0; nIndex < nTouchMax; nIndex++) {
			arrCurrentTouch[2 * nIndex + 0] = (int) cEvent.getX(nIndex);
			arrCurrentTouch[2 * nIndex + 1] = (int) cEvent.getY(nIndex);

		}
		LeastTouchEndX = cEvent.getX();
		LeastTouchEndY = cEvent.getY();

		Natives.nativeUpdateTouch(3, nTouchMax, arrCurrentTouch);
	}

	public void touchesCancelled(MotionEvent cEvent) {
		int nTouchMax = cEvent.getPointerCount();
		int[] arrCurrentTouch = new int[nTouchMax * 2];

		for (int nIndex = 0; nIndex < nTouchMax; nIndex++) {
			arrCurrentTouch[2 * nIndex + 0] = (int) cEvent.getX(nIndex);
			arrCurrentTouch[2 * nIndex + 1] = (int) cEvent.getY(nIndex);

		}
		Natives.nativeUpdateTouch(4, nTouchMax, arrCurrentTouch);
	}

	public void touchListClear() {
		if (!m_TouchList.isEmpty()) {
			m_TouchList.clear();
		}
	}

}
