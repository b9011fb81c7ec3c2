/*
 * Holds one touch slot for TouchData: the pointer id that owns it, its touch state, its start time
 * and its position. Init puts it back in the free state (m_ID -1, touchType Null), and the
 * constructor calls Init, so a new slot starts out free.
 */
package com.obririx.android.jubeat;

import android.view.MotionEvent;

/*
 * タッチ情報
 */
public class TouchDataParam
{
	// (x,y)タッチ座標
	public CGPoint point = new CGPoint();
	// 移動量
	public CGPoint    move = new CGPoint();
	// 初速度
	public CGPoint    vel = new CGPoint();

	// ポインタID
	public int m_ID;
	// タッチ種別
	public int touchType;
	// 開始時間
	public long      dStartTime;

	// イベント情報
	public MotionEvent event;
	// スクロール/フリックイベント用
	public MotionEvent event2;
	
	//  コンストラクタ
	public TouchDataParam()
	{
		Init();
	}

	// public メンバの初期化
	public void Init()
	{
		m_ID=-1;
		touchType = TouchData.ETouchtype_Null ;
		dStartTime = 0;
		
		event = null;
		event2 = null;

		SetPoint(0,0);
		SetMove(0,0);
		SetVelocity(0,0);
	}

	//   座標の指定
	public void SetPoint( int x,int y )
	{
		// Writes into the existing point object rather than replacing it, so a reference obtained
		// from GetPoint sees later positions.
		point.x=x;
		point.y=y;
	}
	//  座標の取得
	public CGPoint     GetPoint()
	{
		return point;
	}
	//  移動量指定
	public void  SetMove( int x,int y )
	{
		move.x=x;
		move.y=y;
	}
	//  初速度指定
	public void  SetVelocity( int x,int y )
	{
		vel.x = x;
		vel.y = y;
	}
	
	// 状態変更
	public void SetTouchType(int _touchType)
	{
		touchType = _touchType;
	}
	// 開始時間変更
	public void SetStartTime(long _dStartTime)
	{
		dStartTime = _dStartTime;
	}


};
