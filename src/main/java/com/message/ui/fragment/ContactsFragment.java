/*
 * Hosts a two-tab contacts screen: a radio group in the tab bar switches between a friend list and
 * a circle list, which are child fragments shown in R.id.content. onViewCreated wires the tab bar
 * and buttons, then onActivityCreated sets fragmentManager and opens tab 0, so setTabSelection
 * cannot run before that point. Child fragments are looked up by tag first, so instances the
 * manager restored are reused rather than added twice. The left button finishes the host activity.
 * The right button opens a popup menu, built once, that starts chat, add-friend, create-circle and
 * join-circle screens.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.CreateChatActivity;
import com.message.ui.activity.CreateCircleActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.view.MorePopWindow;

public class ContactsFragment extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Child fragment manager, assigned in onActivityCreated; setTabSelection dereferences it, so
	 * tab switching depends on that call having run.
	 */
	private FragmentManager fragmentManager;
	
	/**
	 * Stays null until the friend tab is first shown or a restored fragment tagged "friend" is
	 * found; the null check in setTabSelection decides between add and show.
	 */
	private ContactsFriendFragment mContactsFriendFragment;
	private ContactsCircleFragment mContactsCircleFragment;
	/**
	 * Created on the first tap of the add button and reused for every later tap.
	 */
	private MorePopWindow mPopupWindow;
	
	/**
	 * Kept from onAttach so onClick can finish the host activity.
	 */
	private Activity mActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	
    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("onCreateView");
		View view = inflater.inflate(R.layout.fragment_tab_contacts_layout, container, false);
		return view;
	}
	
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		RadioGroup mTabbar_radiogroup= (RadioGroup)view.findViewById(R.id.tabbar_radiogroup);
		 
		RadioButton mTabbar_left=(RadioButton) view.findViewById(R.id.tabbar_left);
		RadioButton mTabbar_center=(RadioButton) view.findViewById(R.id.tabbar_center);
		RadioButton mTabbar_right=(RadioButton) view.findViewById(R.id.tabbar_right);
		
		mTabbar_left.setText(getString(R.string.tab_contacts));
		
		// With the center tab gone, taps can only produce indices 0 and 2.
		mTabbar_center.setVisibility(View.GONE);
		mTabbar_right.setText(getString(R.string.tab_circle));
		
		Button leftButton =(Button) view.findViewById(R.id.tabbar_leftButton);
		Button addButton = (Button) view.findViewById(R.id.tabbar_rightButton);
		addButton.setBackgroundResource(R.drawable.add);
        addButton.setVisibility(View.VISIBLE);
        
        addButton.setOnClickListener(this);
        
        leftButton.setOnClickListener(this);
       
        // This listener fires only on later check changes; the first tab is opened by
        // onActivityCreated.
        mTabbar_radiogroup.setOnCheckedChangeListener(this);
	}
    
    

	@Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LogUtils.d("onActivityCreated");
    // Tags "friend" and "circle" match those used in setTabSelection, so after recreation the
    // restored children are recovered here instead of being added again.
    fragmentManager = getChildFragmentManager();
    mContactsFriendFragment = (ContactsFriendFragment) fragmentManager.findFragmentByTag("friend");
    mContactsCircleFragment = (ContactsCircleFragment) fragmentManager.findFragmentByTag("circle");
    // Opens the friend tab. A restored friend fragment is shown, otherwise a new one is added.
    setTabSelection(0);
  }

	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any unmatched id keeps the default 0 and opens the friend tab.
		int index = 0;
		if(checkedId == R.id.tabbar_left){
			index = 0;
		}else if(checkedId == R.id.tabbar_center){
			index = 1;
		}else if(checkedId == R.id.tabbar_right){
			index = 2;
		}
		setTabSelection(index);
	}
	
	/**
	 * Hides both children, then adds or shows the chosen one in a single transaction. For example,
	 * the first switch to index 2 hides the friend fragment and adds a new circle fragment tagged
	 * "circle". A later switch to 0 hides the circle fragment and shows the existing friend
	 * fragment.
	 */
	private void setTabSelection(int index){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
    
    switch (index) {
      case 0:
        if (mContactsFriendFragment == null) {
        	mContactsFriendFragment = new ContactsFriendFragment();
          transaction.add(R.id.content, mContactsFriendFragment, "friend");
        } else {
          transaction.show(mContactsFriendFragment);
        }
        break;
        
      case 2:
        if (mContactsCircleFragment == null) {
        	mContactsCircleFragment = new ContactsCircleFragment();
          transaction.add(R.id.content, mContactsCircleFragment, "circle");
        } else {
          transaction.show(mContactsCircleFragment);
        }
        break;
        
		// Index 1 lands here, leaving both children hidden and nothing shown.
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Only hides fragments that already exist; a child that was never created is skipped.
	 */
	private void hideFragments(FragmentTransaction transaction){
	  if (mContactsFriendFragment != null){
          transaction.hide(mContactsFriendFragment);
      }
    if (mContactsCircleFragment != null){
      transaction.hide(mContactsCircleFragment);
    }
	}

	@Override
	public void onClick(View v) {
    // Finishes the host activity and removes it from the application's activity tracking.
    if(v.getId() == R.id.tabbar_leftButton){
      mActivity.finish();
      BaseApplication.getInstance().pushOutActivity(mActivity);
    }else if(v.getId() == R.id.tabbar_rightButton){
      showPopupWindow(v);
    }
	}
	
  private void showPopupWindow(View v) {
      // The content view and its four listeners are built only once; later calls skip straight to
      // showing the popup.
      if(mPopupWindow==null){
          mPopupWindow = new MorePopWindow(getActivity());
          LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View contentView = inflater.inflate(R.layout.dialog_popup_more_circle, null);
          contentView.findViewById(R.id.chat_more_people_chat).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Each menu item dismisses the popup before launching its screen and registers
                  // the current activity with the application.
                  mPopupWindow.dismiss();
                  Intent intent = new Intent(getActivity(), CreateChatActivity.class);
                  startActivity(intent);
                  BaseApplication.getInstance().pushInActivity(getActivity());
              }
          });
          
          contentView.findViewById(R.id.chat_more_add_friends).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mPopupWindow.dismiss();
                  Intent addfriendsIntent = new Intent(getActivity(), UserInfoDetailsActivity.class);
                  // Passes the index 8 under "userinfo_index" to UserInfoDetailsActivity.
                  addfriendsIntent.putExtra("userinfo_index", 8);
                  startActivity(addfriendsIntent);
                  BaseApplication.getInstance().pushInActivity(getActivity());
              }
          });
          contentView.findViewById(R.id.create_circle).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mPopupWindow.dismiss();
                  Intent intent = new Intent(getActivity(), CreateCircleActivity.class);
                  startActivity(intent);
                  BaseApplication.getInstance().pushInActivity(getActivity());
              }
          });
        contentView.findViewById(R.id.add_circle).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mPopupWindow.dismiss();
          	  // An implicit intent by action string, resolved through an intent filter rather than
          	  // a class reference.
          	  Intent NewsCircleIntent = new Intent("android.intent.action.NewsCircleActivity");
              startActivity(NewsCircleIntent);
              BaseApplication.getInstance().pushInActivity(getActivity());
          }
        });
          mPopupWindow.setContentView(contentView);
      }
      // Shows the popup anchored to the tapped add button.
      mPopupWindow.showPopupWindowDrop(v);
  }
  
  @Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i("onDestroy");
	}
}
