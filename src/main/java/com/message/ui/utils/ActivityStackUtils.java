/*
 * Keeps one process-wide stack of activities so callers can find the newest activity, finish one,
 * finish all, or unwind down to a chosen class. The stack is static and is created only by the
 * first pushActivity call. popActivity and popAllActivityExceptOne both take from it, the latter
 * by repeatedly reading currentActivity and popping.
 */
package com.message.ui.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackUtils {

	private static Stack<Activity> mActivityStack;
	private static ActivityStackUtils instance;
	
	public static ActivityStackUtils getInstance(){
		if(instance == null){
			instance = new ActivityStackUtils();
		}
		return instance;
	}
	
	
	public void popActivity(Activity activity) {

		if(activity != null){
			activity.finish();
			mActivityStack.remove(activity);
		}
	}

	/**
	 * Returns the most recently pushed activity, or null when the stack is empty or not yet
	 * created, because the exception thrown in that case is caught.
	 */
	public Activity currentActivity() {

		Activity activity = null;
		try{
			activity = mActivityStack.lastElement();
		}catch(Exception e){
			e.printStackTrace();
		}
		return activity;
	}

	public void pushActivity(Activity activity) {

		if (mActivityStack == null) {
			mActivityStack = new Stack<Activity>();
		}
		mActivityStack.add(activity);

	}

	public void exit() {
		try{
			for (Activity activity : mActivityStack) {
				if (activity != null) {
					activity.finish();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 除了activityClassNeedSkip，其他所有activity全部退出
	 * @param activityClassNeedSkip 需要排除的activity
	 */
	public void popAllActivityExceptOne(String activityClassNeedSkip){
		
		Activity currentActivity = null; 
		// Works from the top down and stops at the first activity whose class name equals the
		// argument, leaving it and everything below it in place; if no class matches, the stack is
		// emptied and the loop ends on null.
		do{
			currentActivity = currentActivity();
			if(currentActivity == null){
				break;
			}
			if(currentActivity.getClass().getName().equals(activityClassNeedSkip)){
				break;
			}else{
				popActivity(currentActivity);
			}
		}while(true);
	}
	
}
