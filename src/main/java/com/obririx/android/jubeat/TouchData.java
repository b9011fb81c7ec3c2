/*
 * Keeps one shared record of screen touches in 11 slots and turns it into a per-frame snapshot.
 * Input events reach setTouchEvent, which fills the private slot array by pointer id. Once per
 * frame, Update works out the on-screen debug button states from those slots. It then packs the
 * active slots into arrTouchPoint, with their count in multiTouchNum, and finally frees slots that
 * ended, or all slots when paused. arrTouchPoint and the IsDebug* answers are rebuilt only in
 * Update, so they reflect the last Update call.
 */
package com.obririx.android.jubeat;

import android.view.MotionEvent;

/*
 * 画面をタッチした際の取得情報保持
 */
public class TouchData
{
	// 画面のタッチ時座標取得最大数
	public static final int MAX_TOUCH_DATA_POINT = 11;
	// デバッグボタンの数
	public static final int DBG_BTN_MAX = 6;

	 /**
	  * Slot states: Null marks a free slot, Began and Moved an active touch, and Ended a lifted
	  * touch that stays visible until the next Update frees it.
	  */
	 public static final int ETouchtype_Null = 0 ;
	 public static final int ETouchtype_Began = 1 ;
	 public static final int ETouchtype_Moved = 2 ;
	 public static final int ETouchtype_Cancelled = 3 ;
	 public static final int ETouchtype_Ended = 4 ;

	/**
	 * Indices into areaTbl and bit positions in keyCode, clickFlg and repeatFlg; e.g. LEFT=2 is
	 * bit 1<<2 and the rectangle at x 0, y 319.
	 */
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3; 
	public static final int CENTER = 4;
	public static final int DEBUG = 5;

	// デバッグボタンのサイズと基準位置
	private static final int button_x = 0;
	private static final int button_y = 213;
	private static final int button_w = 106;
	private static final int button_h = 106;

	// ハンドル取得
	public static TouchData getTouchData()
	{
		return instance;
	}

	// ハンドル破棄
	public static void ReleaseTouchData()
	{
		instance = null;
	}


	// タッチ中の種別（開始・移動）かどうか
	public static boolean isTouchScreen(int type)
	{
		// Ended counts as not touching, so a finger lifted this frame reads false even though it
		// still appears in arrTouchPoint.
		return (type == ETouchtype_Began || type == ETouchtype_Moved);
	}

	// タッチデータ初期化
	public void initTouch()
	{
		for (int i=0; i<MAX_TOUCH_DATA_POINT; ++i)
			arrTouchPoint[i].touchType = ETouchtype_Null;
	}

	public void clearMultiTouch()
	{
		for (int i=0; i<MAX_TOUCH_DATA_POINT; ++i)
		{
			setTouchPointOff(i);
		}
		multiTouchNum = 0;
	}


	// タッチ座標の取得
	public CGPoint getPoint(int index)
	{
		// The assert checks only the upper bound and runs only with assertions enabled; a negative
		// index fails with ArrayIndexOutOfBoundsException.
		assert(index < MAX_TOUCH_DATA_POINT);
		return arrTouchPoint[index].point;
	}

	public STTouchPoint getTouchPoint(int index)
	{
		assert(index < MAX_TOUCH_DATA_POINT);
		return arrTouchPoint[index];
	}

	// タッチデータオフリセット
	public void setTouchPointOff(int index)
	{
		assert(index < MAX_TOUCH_DATA_POINT);
		arrTouchPoint[index].touchType = ETouchtype_Null;
	}
    
    // スレッドセーフ更新軸
    public void Update(boolean isPaused)
    {
        // Order matters: debug state is computed from the raw slots first, then update copies them
        // into the snapshot, and only after that are Ended slots freed, so a lifted touch shows up
        // in the snapshot exactly once.
        synchronized (this) {
		// タッチデータの初期化
		clickFlg =0 ;
		// Click and repeat bits are one-frame pulses, so they are cleared before updateDebug sets
		// them again; keyCode is cleared too because checkArea only ORs bits in.
		repeatFlg = 0;
		keyCode = 0;
		bDoubleClick = false;
		bTripleClick = false;
		if (clickFlg == 0)
		{
			updateDebug();
		}
		// タッチデータの更新
		update();
	    
		for (int i=0; i<MAX_TOUCH_DATA_POINT; ++i)
        {
			// Init also resets m_ID to -1, so the pointer id stops matching and a later down with
			// that id takes the first free slot. When paused, touches still held are freed too,
			// and their moves are ignored until a new down arrives.
			if(m_TouchDataParam[i].touchType == ETouchtype_Ended || isPaused)
				m_TouchDataParam[i].Init();
		}
        }
		count=0;
    }

	// シングルトン
	static TouchData instance = new TouchData();
	/**
	 * The loop fills every slot of both arrays, so no element is ever null for the methods that
	 * index them.
	 */
	private TouchData()
	{
		for (int i=0; i<MAX_TOUCH_DATA_POINT; ++i)
		{
			arrTouchPoint[i] = new STTouchPoint();
			bDoubleClick = false;
			bTripleClick = false;
			m_TouchDataParam[i] = new TouchDataParam();
		}
	}

	// 更新軸
	void update()
	{
		// Entries are packed from index 0 in slot order; e.g. active slots 1 and 4 become entries
		// 0 and 1 with multiTouchNum 2, and later entries stay Null.
		clearMultiTouch();
		multiTouchNum = 0;
		int i;

		int index = 0;
		
		for( i = 0; i < MAX_TOUCH_DATA_POINT; ++i )
		{
			if( m_TouchDataParam[i].touchType != ETouchtype_Null )
			{
				arrTouchPoint[index].point.Copy( m_TouchDataParam[i].GetPoint() );
				arrTouchPoint[index].touchType = m_TouchDataParam[i].touchType;
				arrTouchPoint[index].startTime = m_TouchDataParam[i].dStartTime;
				index++;
				multiTouchNum++;
			}
		}    
	}

	// 使用可能なTouchPointを取得	
	private TouchDataParam getNewTouchData()
	{
		int i=0;
		// First fit: the lowest free slot is returned, or null when all 11 are in use, in which
		// case the new pointer is dropped.
		for (i=0; i < m_TouchDataParam.length; i++)
		{
			if(m_TouchDataParam[i].touchType == ETouchtype_Null)
            {
				return m_TouchDataParam[i];
            }
		}
		return null;
	}

	// IDからTouchPointを取得
	private TouchDataParam getTouchData(int id)
	{
		int i=0;
		for (i=0; i<m_TouchDataParam.length; i++)
		{
			// Free slots carry m_ID -1, so a lookup for -1 would return a free slot instead of
			// null.
			if(m_TouchDataParam[i].m_ID == id)
            {
				return m_TouchDataParam[i];
            }
		}
		return null;
	}

	//タッチイベントをセットする
	public void setTouchEvent(MotionEvent event_)
	{
		final int ActionMasked = event_.getActionMasked();
		switch(ActionMasked)
		{
			// A down first reuses a slot already holding this pointer id; if that slot is not
			// Null, e.g. Ended and not yet freed by Update, the down is ignored.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				int pointerIndex = event_.getActionIndex();
				int id = event_.getPointerId(pointerIndex);
				float x = event_.getX(pointerIndex);
				float y = event_.getY(pointerIndex);
				TouchDataParam param = getTouchData(id);
				if(param == null) 
                {
					param = getNewTouchData();
					if(param != null)param.m_ID = id;
                }
				if(param != null && param.touchType == ETouchtype_Null)
				{
					param.touchType = ETouchtype_Began;
					param.dStartTime = event_.getEventTime();
					param.SetPoint((int)x,(int)y);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				int pointerIndex = event_.getActionIndex();
				int id = event_.getPointerId(pointerIndex);
				TouchDataParam param = getTouchData(id);
				if(param != null)param.touchType = ETouchtype_Ended;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				int eventcount = event_.getPointerCount();
				// One history count is shared by all pointers; e.g. getHistorySize 6 with 2
				// pointers gives 3, so each pointer reads historical sample 2, while 0 or 1 falls
				// back to the current position.
				int historycount = event_.getHistorySize() / eventcount;
				for (int i=0; i < eventcount; i++)
				{
					int id = event_.getPointerId(i);
					// Skipping -1 keeps getTouchData from matching a free slot.
					if(id == -1)continue;
					float x;
					float y;
					if(historycount > 1)
					{
						x = event_.getHistoricalX(i, historycount-1);
						y = event_.getHistoricalY(i, historycount-1);
					}
					else
					{
						x = event_.getX(i);
						y = event_.getY(i);
					}

					TouchDataParam param = getTouchData(id);
					if(param != null)
					{
						// Only pointers that already own a slot are updated, so a move for a
						// dropped or freed pointer changes nothing.
						param.touchType = ETouchtype_Moved;
						param.SetPoint((int)x,(int)y);
					}
				}
				break;
			}
		}
	}

	// デバッグ有効領域
	CGRect[] areaTbl =
	{
			new CGRect(106,213,106,106),
			new CGRect(106,425,106,106),
			new CGRect(0,319,106,106),
			new CGRect(212,319,106,106),
			new CGRect(106,319,106,106),
			new CGRect(0,0,106,106),
	};

	/**
	 * Both are counted in Update calls: a held button repeats first at frame 18, then every 8
	 * frames (26, 34, ...).
	 */
	private int keyRepeat = 8;
	private int keyDelay = 18;
	//	タッチデータ
	public STTouchPoint[] arrTouchPoint = new STTouchPoint[MAX_TOUCH_DATA_POINT];
	private TouchDataParam m_TouchDataParam[] = new TouchDataParam[MAX_TOUCH_DATA_POINT];
	public int multiTouchNum; //現在のマルチタッチ数
	public int count = 0;	//カウント数

	// デバッグ押下判定
	private int clickFlg = 0;
	private int repeatFlg = 0;
	/**
	 * Counts consecutive Update frames in which any touch lay inside each button; it returns to 0
	 * on the first frame with none.
	 */
	private int[] repeatCount = new int[DBG_BTN_MAX];
	// デバッグ領域の押下フラグ
	private int keyCode = 0;
	// デバッグ有効領域判定
	private void checkArea(CGPoint p)
	{
		for( int i = 0; i < DBG_BTN_MAX; ++i )
		{
			// Both edges are inclusive, so a point on a shared border presses every touching
			// button; e.g. (212,319) lies in areas 0, 3 and 4 and sets bits 0, 3 and 4.
			if( areaTbl[i].y <= p.y && areaTbl[i].y + areaTbl[i].height >= p.y &&
				areaTbl[i].x <= p.x && areaTbl[i].x + areaTbl[i].width >= p.x )
			{
				keyCode |= 1 << i;
			}
		}
	}

	// デバッグボタン状態更新
	private void updateDebug()
	{
		int          i;
		for (i=0; i<MAX_TOUCH_DATA_POINT; ++i)
        {
			// Reads the raw slots, including Ended ones, so a touch lifted this frame still counts
			// as pressing for this frame.
			if (m_TouchDataParam[i].touchType != ETouchtype_Null )
			{
				// デバッグ領域チェック
				checkArea(m_TouchDataParam[i].point);
			}
		}
		for (i=0; i<DBG_BTN_MAX; ++i)
		{
			boolean bRepeat = false;
			if((keyCode & 1<<i) > 0 )
			{
				repeatCount[i]++;
			}
			else
			{
				repeatCount[i] = 0;
			}
			// With the defaults, count 1 sets the click and repeat bits, 18 sets repeat, and so do
			// 26, 34 and so on, where (count-18)%8 is 0.
			if((repeatCount[i] == 1))
			{
				clickFlg |= (1<<i);
				bRepeat = true;
			}
			else
			if((repeatCount[i] == keyDelay))
			{
				bRepeat = true;
			}
			else
			if((repeatCount[i] > keyDelay) && ((repeatCount[i]-keyDelay)%keyRepeat) == 0)
			{
				bRepeat = true;
			}
			if(bRepeat)
			{
				repeatFlg |= (1<<i);
			}
		}
	}

	// デバッグ時のボタンクリック確認
	public boolean IsDebugClicked(int keyId)
	{
		boolean ret;
		if (keyId<0 || keyId>=DBG_BTN_MAX) { ret = false; }
		else { ret = (clickFlg & (1<<keyId)) != 0; }
		return ret;
	}

	// デバッグ時のリピートクリック確認
	public boolean IsDebugRepeated(int keyId)
	{
		boolean ret;
		if (keyId<0 || keyId>=DBG_BTN_MAX) { ret = false; }
		else { ret = (repeatFlg & (1<<keyId)) != 0; }
		return ret;
	}

	// デバッグ時のボタン押下判定
	public boolean IsDebugPressed(int keyId)
	{
		boolean ret;
		if (keyId<0 || keyId>=DBG_BTN_MAX) { ret = false; }
		else { ret = (repeatCount[keyId] > 0); }
		return ret;
	}

	public boolean bDoubleClick;        // ダブルタップ
	public boolean bTripleClick;        // トリプルタップ

	//  タッチ情報を送る(スクロール)
	public static void SetScroll(MotionEvent sgd1, MotionEvent sgd2, float sx, float sy)	{
		if (instance == null)	return;
	}

	//  タッチ情報を送る(フリック)
	public static void SetFlip(MotionEvent sgd1, MotionEvent sgd2, float sx, float sy)	{
		if (instance == null)	return;
	}
}
