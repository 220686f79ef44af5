/*
 * Builds a spinner-style picker from a decrement button, a two-character numeric EditText and an
 * increment button, keeping value between Set_Date_Min and Set_Date_Max and wrapping at either
 * end. A long press starts a chain of Handler posts that steps the value every 50 ms until the
 * finger lifts. Typed text is parsed on each change, and empty or out-of-range text is replaced
 * with the last accepted number.
 */
package com.brilatro.iviewer;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilatro.iviewer_hd.R;

public class TowNumberPicker extends LinearLayout {

	public EditText valueText;
	public Integer value;
	/**
	 * Both bounds default to 0 and must be set by the owner before increment, decrement or typed
	 * edits give useful limits.
	 */
	public int Set_Date_Min,Set_Date_Max;
	
	/**
	 * Runs before the constructor body, so the sizes below are in pixels; for example, density 2.0
	 * gives 136 x 84 px buttons.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	private final int ELEMENT_HEIGHT = (int) (42*scale);
	private final int ELEMENT_WIDTH  = (int) (68*scale);
	Button increment;
	Button decrement;
	private static final int TEXT_SIZE = 25;
	/**
	 * Holds the number seen before the latest edit; afterTextChanged restores it when the new text
	 * is empty or out of range.
	 */
	private int beforevalue =0;
	private static final long REPEAT_DELAY = 50;
	public boolean bisYear = false ;
	public boolean bisMonth =false;
	
	// 長按時用來重複更新數值
	private Handler repeatUpdateHandler = new Handler() ;

	// 長按時是否自動增加或減少
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;


	public TowNumberPicker(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		this.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LayoutParams elementParams = new LayoutParams(ELEMENT_WIDTH,
				ELEMENT_HEIGHT);//設定按鈕的布局。EditText的布局要不同，要加高度。
		
		// The EditText gets 10 extra pixels of height beyond the buttons.
		LayoutParams elementParamstext = new LayoutParams(ELEMENT_WIDTH,
				ELEMENT_HEIGHT+10);

		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);
		
		// A vertical layout stacks increment above the value and decrement below it; otherwise
		// decrement sits on the left.
		if (getOrientation() == VERTICAL) {
			addView(increment, elementParams);
			addView(valueText, elementParamstext);
			addView(decrement, elementParams);
		} else {
			addView(decrement, elementParams);
			addView(valueText, elementParamstext);
			addView(increment, elementParams);
		}
         
	}
	

	
	//設定Button 用來增加主要顯示TEXT的數值
	private void initIncrementButton(Context context) {
		increment = new Button(context);
		increment.setTextSize(TEXT_SIZE);
		
		increment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increment();
			}
		});

		//長按會開始自動重複增加
		increment.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});
		// 當手指離開螢幕會停止自動重複
		increment.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoIncrement) {
					// ACTION_UP or ACTION_CANCEL stops the repeat; the next updater run then posts nothing.
					autoIncrement = false;
				}
				return false;
			}
		});
	}

   //設定valueText用來顯示要設定的數值
	private void initValueEditText(Context context) {
		
		value = 0;
		valueText = new EditText(context);
		valueText.setTextSize(TEXT_SIZE);
		valueText.setHighlightColor(0);
		
		valueText.setSingleLine(true);
		
		//判定輸入的數值長度是否超過2
		InputFilter[] FilterArray = new InputFilter[2];
		
		// The length filter caps the text at two characters; it runs after the character filter at
		// index 0.
		FilterArray[1] = new InputFilter.LengthFilter(2);
		
		//判定輸入的變數是否為數字或字母，字串。
		FilterArray[0] = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					// A single character that is not a letter or digit rejects the whole inserted
					// chunk; returning null keeps the chunk as typed.
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};

		valueText.setFilters(FilterArray);
		
		//當EditText有改變的時候觸發
		valueText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count){
			}
			

			//改變之前的數值s會有變數的內容
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after){
				if(s.length() > 0)
				{
					//把s內容轉成整數
					beforevalue = Integer.parseInt(String.valueOf(s));
				}
			}
			
			//改變後，改變顯示text的數值
			public void afterTextChanged(Editable s){
				
				
				if(valueText.getText().length() > 0)
				{
					
					value = Integer.parseInt(valueText.getText().toString());
					// With bounds 1 and 12, typing "15" fails this test and the old number is put
					// back; that setText re-enters this listener, which then accepts the restored
					// value.
					if(value>Set_Date_Max)
					{
						valueText.setText(String.valueOf(beforevalue));
					}else if(value<Set_Date_Min)
					{
						valueText.setText(String.valueOf(beforevalue));
					}
					
				}else
				{
					// Empty text is refilled with beforevalue, so the field does not stay blank.
					valueText.setText(String.valueOf(beforevalue));
				}
			}
		});
		
		
		//設定focus與click的背景
		valueText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					// Selecting all on focus lets the next keystrokes replace both digits.
					valueText.selectAll();
					valueText.setBackgroundResource(R.drawable.valuetext_blue);
				} else {
					valueText.setBackgroundResource(R.drawable.valuetext_white);
				}
			}
		});
		
		valueText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				valueText.setBackgroundResource(R.drawable.valuetext_white);
			}
		});
		
		valueText.setGravity(Gravity.CENTER);
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
		
	}
	
	
	//設定Button 用來減少主要顯示TEXT的數值
	private void initDecrementButton(Context context) {
		decrement = new Button(context);
		decrement.setTextSize(TEXT_SIZE);
		

		decrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decrement();
			}
		});

		decrement.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});
		
		decrement.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});
	}

	/**
	 * Each run steps once and posts a fresh updater 50 ms later while its flag is set; once the
	 * touch listener clears the flag, the next run posts nothing.
	 */
	class RepetetiveUpdater implements Runnable {
		public void run() {
			if (autoIncrement) {
				increment();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			} else if (autoDecrement) {
				decrement();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			}
		}
	}
	
	//設定按鈕按下，顯示文字的內容數值要做加法與減法
    public void increment() {
		
		// Wraps at the top, so with bounds 1 and 12 a value of 12 becomes 1.
		if (value < Set_Date_Max) {
			value = value + 1 ;
			valueText.setText(value.toString());
		}else{
			 value = Set_Date_Min;
			 valueText.setText(value.toString());
		}
	}
    
	public void decrement() {
		
		// Wraps at the bottom, so with bounds 1 and 12 a value of 1 becomes 12.
		if (value >Set_Date_Min) {
			value = value - 1;
			valueText.setText(value.toString());
			
		}else
		{
			value = Set_Date_Max;
			valueText.setText(value.toString());
			
		}
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		// Values above Set_Date_Max are clamped to it, negative values are ignored, and values
		// from 0 up to Set_Date_Min are stored as given.
		if(value > Set_Date_Max)
			value = Set_Date_Max ;
		
		if(value >= 0)
			{
				this.value = value;
				valueText.setText(this.value.toString());
			}
	}
	
	
}
