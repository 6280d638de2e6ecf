/*
 * Keeps one app-wide text size, cached in memory and stored as the float "TextFontSize" in the
 * application SharedPreferences, and applies it to TextView and Button widgets. getInstance must
 * be called before the other methods, since it is what loads the preferences object they read and
 * write. It also sets one button's width from another button's text.
 */
package com.message.ui.utils;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.BaseApplication;

public class TextFontSizeUtil {

	/**
	 * 小号字体
	 */
	public static final float MiniTextFontSize=14;
	/**
	 * 中号字体
	 */
	public static final float MiddleTextFontSize=16;
	/**
	 * 大号字体
	 */
	public static final float MaxTextFontSize=20;
	/**
	 * 超大字体
	 */
	public static final float SuperTextFontSize=24;
	/**
	 * 默认的字体大小
	 */
	public static final float DefaultTextFontSize=16;
	/**
	 * 全局SharedPreferences对象
	 */
	private static SharedPreferences appSharedPreferences;
	/**
	 * 项目中只做一个实体 
	 */
	private static TextFontSizeUtil instance = null;
	/**
	 * 当前的字体大小
	 */
	private float currentTextFontSize=0;
	
	  /**获取懒汉式单例对象*/
	public static synchronized TextFontSizeUtil getInstance(){
		// The preferences are fetched only when the single instance is first created.
		if(instance == null){
			instance = new TextFontSizeUtil();
			appSharedPreferences=BaseApplication.getInstance().getSharedPreferences();
		}
		return instance;
	}
	
	/**
	 * 根据字体大小去改变控件字体
	 * @param view 传入控件
	 */
	private void loadFontSize(View view,float fontsize){
		// Button extends TextView, so both branches make the same setTextSize call in sp units.
		// Views of any other type are left unchanged.
		if(view instanceof Button){
			Button targetView=(Button)view;
			targetView.setTextSize(fontsize);
		}else if(view instanceof TextView){
			TextView targetView=(TextView)view;
			targetView.setTextSize(fontsize);
		}
	}
	
	
	/**
	 * 从配置中读取自定义的字体大小
	 * @param view
	 */
	public void loadCustomFontSize(View view){
		if(view instanceof Button){
			Button targetView=(Button)view;
			loadFontSize(targetView,this.getCurrentTextFontSize());
		}else if(view instanceof TextView){
			TextView targetView=(TextView)view;
			loadFontSize(targetView,this.getCurrentTextFontSize());
		}
	}
	
	/**
	 * 获取当前的字体大小
	 * @return
	 */
	public float getCurrentTextFontSize() {
		// 0 marks the cache as not yet loaded, and a missing preference yields the default of 16.
		// A stored 0 is therefore reread on every call.
		if(currentTextFontSize==0){
			float textfontsize=appSharedPreferences.
					getFloat("TextFontSize", TextFontSizeUtil.DefaultTextFontSize);
			currentTextFontSize=textfontsize;
		}
		return currentTextFontSize;
	}
	/**
	 * 设置当前的字体大小
	 * @param CurrentTextFontSize
	 */
	public void setCurrentTextFontSize(float CurrentTextFontSize) {
		// commit writes the value synchronously before the cached value changes.
		appSharedPreferences.edit().
		putFloat("TextFontSize",CurrentTextFontSize).commit();
		currentTextFontSize=CurrentTextFontSize;
	}
	/**
	 * 通过获取源Button的文字大小，调整目标Button的宽
	 * @param srcButton
	 * @param targetButton
	 */
	public void setButtonLayoutParams(Button srcButton,Button targetButton){
		//如果源Button或者目标Button为空,那么直接返回
		if(srcButton==null||targetButton==null){
			return;
		}
		
		//如果Button的文字为空,那么目标Button的布局文件不改变
		if(TextUtils.isEmpty(srcButton.getText().toString())){
			// Empty text leaves the target's width untouched. Otherwise the width becomes the
			// pixel width of the source text measured at the source's text size, with no padding
			// added.
			return;
		}
		
		//根据源Button的文字内容去度量当前Button的长度
		Paint textPaint=new Paint();
		//获取源Button的文字大小
		textPaint.setTextSize(srcButton.getTextSize());
		//度量文字内容获取大小
		float titleWidth=textPaint.measureText(srcButton.getText().toString());
		//获取目标Button的布局文件
		ViewGroup.LayoutParams targetButtonParams=targetButton.getLayoutParams();
		//将目标Button的宽度设置为源Button的文字总长度
		targetButtonParams.width=(int)titleWidth;
		//布局文件设置到Button控件上面
		targetButton.setLayoutParams(targetButtonParams);
	}
}
