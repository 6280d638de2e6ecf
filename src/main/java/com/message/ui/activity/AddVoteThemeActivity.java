/*
 * Edits a vote's title and options and hands the result back to the calling screen. onCreate
 * either loads a Theme passed as the "Vote_Theme" extra or starts with two empty option rows, then
 * sets both switch images from voteType and voteOther. addOptionItemLayout inflates option rows
 * into optionLinearLayout. Until the finish button is pressed, those child views are the only
 * record of the options. onClick then validates the title and every row, builds the Option list in
 * row order and returns the Theme with RESULT_OK under the same "Vote_Theme" key.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.Option;
import com.message.ui.models.Theme;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;

public class AddVoteThemeActivity extends BaseActivity implements View.OnClickListener {
	private TextView topbar_title;
	private Button rightButton;
	private EditText themeEditText;
	private Button addOption;
	private LinearLayout addOptionLayout;
	private LinearLayout optionLinearLayout;
	private ImageView voteSelectionSwitch;
	private ImageView voteOtherSwitch;
	
	/**
	 * Stays null for a new vote until the finish button creates one. An edited theme is reused, so
	 * any fields this screen does not set go back as they came in.
	 */
	private Theme mVoteTheme;
	private int voteType=0;//0：单选，1多选
	private int voteOther=0;//是否允许其他选项：0 ：不允许，1：允许
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addvotetheme_layout);
		topbar_title=(TextView)findViewById(R.id.topbar_title);
		rightButton=(Button)findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText(R.string.finish);
		topbar_title.setText("投票主题");
		
		themeEditText=(EditText)findViewById(R.id.postvote_theme_edittext);
		addOption=(Button)findViewById(R.id.postvote_add_option);
		addOptionLayout=(LinearLayout)findViewById(R.id.postvote_add_option_layout);
		optionLinearLayout=(LinearLayout)findViewById(R.id.postvote_option_layout);
		voteSelectionSwitch=(ImageView)findViewById(R.id.postvote_selection_switch);
		voteOtherSwitch=(ImageView)findViewById(R.id.postvote_other_switch);
		
		addOption.setOnClickListener(this);
		addOptionLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		voteSelectionSwitch.setOnClickListener(this);
		voteOtherSwitch.setOnClickListener(this);
		findViewById(R.id.leftButton).setOnClickListener(this);
		
		Intent intent =getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			mVoteTheme=(Theme)bundle.get("Vote_Theme");
		}
		
		if(mVoteTheme!=null){//如果不为null，则是编辑，需要设置内容
			voteType=mVoteTheme.getType();
			voteOther=mVoteTheme.getOther();
			final String themeName=mVoteTheme.getName();
			themeEditText.setText(themeName);
			
			ArrayList<Option> options=mVoteTheme.getOptions();
			// When an edited theme has no option list, no rows are added at all, and the user must
			// add at least two before finishing.
			if(options!=null){
				// The 2 has no effect here, because addOptionItemLayout replaces it with the
				// list's size.
				addOptionItemLayout(2,options);
			}
		}else{
			addOptionItemLayout(2,null);
		}
		// btn_close marks the 0 state (single choice, or other answers not allowed); btn_open
		// marks 1.
		if(voteType==0){
			voteSelectionSwitch.setImageResource(R.drawable.btn_close);
		}else{
			voteSelectionSwitch.setImageResource(R.drawable.btn_open);
		}
		
		if(voteOther==0){
			voteOtherSwitch.setImageResource(R.drawable.btn_close);
		}else{
			voteOtherSwitch.setImageResource(R.drawable.btn_open);
		}
		// Caps the title at 20 characters by trimming it in place. The setText call fires this
		// watcher again, but that second pass sees at most 20 characters and stops. Example:
		// pasting until the title holds 25 characters with the cursor at 25 keeps the first 20,
		// moves the cursor to 20 and shows a toast.
		themeEditText.addTextChangedListener(new TextWatcher() {
			private int maxLen=20;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = themeEditText.getText();
				int len = editable.length();
				
				if(len > maxLen)
				{
				    int selEndIndex = Selection.getSelectionEnd(editable);
				    String str = editable.toString();
				    //截取新字符串 
				    String newStr = str.substring(0,maxLen);
				    themeEditText.setText(newStr);
				    editable = themeEditText.getText();
				
				    //新字符串的长度 
				    int newLen = editable.length();
				    //旧光标位置超过字符串长度 
				    if(selEndIndex > newLen) 
				    {
				        selEndIndex = editable.length();
				    }
				    //设置新光标所在的位置 
				    Selection.setSelection(editable, selEndIndex);

				    ToastHelper.makeTextShow(AddVoteThemeActivity.this, "投票主题不能超过"+maxLen+"个字！", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * Inflates option rows into optionLinearLayout. A non-null list overrides optionSize with its
	 * own size and fills each row's text in list order; with null, optionSize blank rows are
	 * added. The 30-row limit is checked once, against the row count from before this call adds
	 * anything.
	 */
	private void addOptionItemLayout(int optionSize,final ArrayList<Option> options){
		if(optionLinearLayout!=null&&optionLinearLayout.getChildCount()<30){
			if(options!=null){
				optionSize=options.size();
			}
			for(int i=0;i<optionSize;i++){
				final View optionItemLayout=LayoutInflater.from(this).inflate(R.layout.item_postvote_option_layout, optionLinearLayout,false);
				ImageView optionDelete=(ImageView)optionItemLayout.findViewById(R.id.postvote_option_delete);
				final EditText optionItemEditText=(EditText)optionItemLayout.findViewById(R.id.postvote_option_edittext);
				// Same 20-character trim as the title watcher, applied to each option row on its
				// own.
				optionItemEditText.addTextChangedListener(new TextWatcher() {
					private int maxLen=20;
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						Editable editable = optionItemEditText.getText();
						int len = editable.length();
						
						if(len > maxLen)
						{
						    int selEndIndex = Selection.getSelectionEnd(editable);
						    String str = editable.toString();
						    //截取新字符串 
						    String newStr = str.substring(0,maxLen);
						    optionItemEditText.setText(newStr);
						    editable = optionItemEditText.getText();
						
						    //新字符串的长度 
						    int newLen = editable.length();
						    //旧光标位置超过字符串长度 
						    if(selEndIndex > newLen) 
						    {
						        selEndIndex = editable.length();
						    }
						    //设置新光标所在的位置 
						    Selection.setSelection(editable, selEndIndex);

						    ToastHelper.makeTextShow(AddVoteThemeActivity.this, "投票选项不能超过"+maxLen+"个字！", Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				
				if(options!=null){
					optionItemEditText.setText(options.get(i).getContent());
				}
				
				// The row is kept in the delete icon's tag, so the click handler removes exactly
				// the row that icon belongs to.
				optionDelete.setTag(optionItemLayout);
				optionDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletion is refused while two or fewer rows remain, so at least two stay
						// on screen once reached.
						if(optionLinearLayout!=null&&optionLinearLayout.getChildCount()>2){
							optionLinearLayout.removeView((View)v.getTag());
						}else{
							ToastHelper.makeTextShow(AddVoteThemeActivity.this, "投票选项不能少于两个！", Toast.LENGTH_SHORT);
						}
					}
				});
				optionLinearLayout.addView(optionItemLayout);
			}
		}else{
			ToastHelper.makeTextShow(this, "最多能设置30个投票选项！", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Dispatches every click on this screen by view id. Each switch toggles its flag between 0 and
	 * 1 and swaps its image to match.
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.leftButton){
			UIUtils.hiddenKeyboard(this);
			finish();
			BaseApplication.getInstance().pushOutActivity(AddVoteThemeActivity.this);
		}else if(id==R.id.rightButton){
			String theme=themeEditText.getEditableText().toString();
			LogUtils.e("theme : "+theme);
			// The title is checked after trimming, so one made only of spaces is rejected; the
			// trimmed form is what gets stored.
			if(TextUtils.isEmpty(theme.trim())){
				ToastHelper.makeTextShow(this, "投票主题不能为空！", Toast.LENGTH_SHORT);
				return;
			}
			// Needed alongside the delete guard, because an edited theme can start with fewer than
			// two rows.
			if(optionLinearLayout.getChildCount()<2){
				ToastHelper.makeTextShow(this, "投票选项不能少于两个！", Toast.LENGTH_SHORT);
				return;
			}
			UIUtils.hiddenKeyboard(this);
			if(mVoteTheme==null){
				mVoteTheme=new Theme();
			}
			
			mVoteTheme.setName(theme.trim());
			mVoteTheme.setType(voteType);
			mVoteTheme.setOther(voteOther);
			
			ArrayList<Option> mOptions=new ArrayList<Option>();
			
			// Rows are read in screen order. A blank row aborts with a toast before anything is
			// returned, but by then mVoteTheme's name, type and other flag have already been
			// updated.
			for(int i=0;i<optionLinearLayout.getChildCount();i++){
				View optionItemLayout=optionLinearLayout.getChildAt(i);
				EditText optionItemEditText=(EditText)optionItemLayout.findViewById(R.id.postvote_option_edittext);
				String optionContent=optionItemEditText.getEditableText().toString();
				if(TextUtils.isEmpty(optionContent.trim())){
					ToastHelper.makeTextShow(this, "投票选项不能为空！", Toast.LENGTH_SHORT);
					return;
				}
				
				Option mOption=new Option();
				mOption.setContent(optionContent.trim());
				// Sort is 1-based: the first row gets 1 and the third gets 3.
				mOption.setSort(i+1);
				mOptions.add(mOption);
			}
			
			mVoteTheme.setOptions(mOptions);
			
			Intent intent =new Intent();
			// Returned under the same "Vote_Theme" key that onCreate reads, so the caller can pass
			// it back in for another edit.
			intent.putExtra("Vote_Theme", mVoteTheme);
			setResult(RESULT_OK,intent);
			finish();
			BaseApplication.getInstance().pushOutActivity(AddVoteThemeActivity.this);
		}else if(id==R.id.postvote_add_option_layout||id==R.id.postvote_add_option){
			// The add button and its surrounding layout both add one blank row.
			addOptionItemLayout(1,null);
		}else if(id==R.id.postvote_selection_switch){
			if(voteType==0){
				voteType=1;
			voteSelectionSwitch.setImageResource(R.drawable.btn_open);
			}else{
				voteType=0;
			voteSelectionSwitch.setImageResource(R.drawable.btn_close);
			}
		}else if(id==R.id.postvote_other_switch){
			if(voteOther==0){
				voteOther=1;
				voteOtherSwitch.setImageResource(R.drawable.btn_open);
			}else{
				voteOther=0;
				voteOtherSwitch.setImageResource(R.drawable.btn_close);
			}
		}
	}
	
}
