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

/**
 * Up/down picker for a number of up to four digits. The buttons wrap between Set_Date_Min and
 * Set_Date_Max, and typed text outside that range is reverted once it has as many digits as
 * Set_Date_Min.
 */
public class FourNumberPicker extends LinearLayout{
	
	
	final float scale = getContext().getResources().getDisplayMetrics().density; 
    /**
     * At density 1.5 the buttons come out 63 px high and 138 px wide, and the text field gets 10
     * px more height.
     */
    private final int ELEMENT_HEIGHT = (int) (42*scale); // dip units to pixels
    private final int ELEMENT_WIDTH = (int) (92*scale); // dip units to pixels
	private int beforevalue = 0;
	private Handler repeatUpdateHandler;
	private static final long REPEAT_DELAY = 50;
	public EditText valueText;
	public Integer value;
	public int Set_Date_Min;
	public int Set_Date_Max;
	Button increment;
	Button decrement;
	private final int TEXT_SIZE=25; 
	private boolean autoIncrement = false;
    private boolean autoDecrement = false;
	
	public FourNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		repeatUpdateHandler = new Handler();
		this.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		//set properties for the numberpicker buttons
	    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ELEMENT_WIDTH, ELEMENT_HEIGHT); 
	    //set properties for the displayfield 
		LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(ELEMENT_WIDTH, ELEMENT_HEIGHT + 10); 

		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);	

		//orientation
		if(this.getOrientation() == LinearLayout.VERTICAL) {
		  addView(increment, btnLayoutParams);
		  addView(valueText, txtLayoutParams);
		  addView(decrement, btnLayoutParams);
		} else {
		  addView(decrement, btnLayoutParams); 
		  addView(valueText, txtLayoutParams);
		  addView(increment, btnLayoutParams);
		}
	}

	/**
	 * Reposts itself every 50 ms while a long press holds either flag. The first run after
	 * ACTION_UP or ACTION_CANCEL clears the flag ends the loop.
	 */
	class RepetetiveUpdater implements Runnable {
	    public void run() {
	        if( autoIncrement ){
	        	increment();
                repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
	        } else if( autoDecrement ){
	        	decrement();
                repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
	        }
	    }
	}
	
	private void initIncrementButton(Context context ) { 

		increment = new Button(context);
        increment.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
	            increment();
            }
        });
        //RepeatListener for increment button, with the increments as described within the class
        increment.setOnLongClickListener(
            new OnLongClickListener(){
		        public boolean onLongClick(View v) {
		            autoIncrement = true;
		            repeatUpdateHandler.post( new RepetetiveUpdater() );
		            // Returning false leaves the long press unconsumed, so the release also fires
		            // a normal click and one extra step.
		            return false;
		        }
            }
        );
        increment.setOnTouchListener( new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement ) {
	                autoIncrement = false;
	            }
				// Returning false lets the button still handle the touch for click and long click.
				return false;
			}
		});
	 }


	private void initValueEditText( Context context ) {
		
		value = 0;
		valueText = new EditText(context);
		valueText.setTextSize(TEXT_SIZE);
		valueText.setHighlightColor(0x00000000);
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		//数字とアルファベット以外は入力を禁止する処理を追加
        InputFilter filter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start,int end, Spanned dest, int dstart, int dend) 
            {
                // One character that is not a letter or digit rejects the whole insertion.
                // Returning null keeps the input as typed.
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            } 
        };
	    // Four characters at most.
	    valueText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
	    
	    valueText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Empty or out-of-range text is replaced by beforevalue. The setText call
				// re-enters this watcher with the restored text. Text shorter than Set_Date_Min
				// may still be typed on to reach it, e.g. "20" for 2024, so it stays and value
				// keeps the last number in range.
				if(valueText.getText().length() > 0){
				int typed = Integer.parseInt(valueText.getText().toString());
				if (typed > Set_Date_Max){
					valueText.setText(String.valueOf(beforevalue));
				} else {
					if (typed < Set_Date_Min) {
						if (valueText.getText().length() >= String.valueOf(Set_Date_Min).length()) valueText.setText(String.valueOf(beforevalue));
					} else value = typed;
				}
				}
				else {
					valueText.setText(String.valueOf(beforevalue));
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// Records the text before each edit as the fallback for afterTextChanged.
				if(s.length() > 0) beforevalue = Integer.parseInt(String.valueOf(s));
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
	    });
	    
	    valueText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus ){
					// Selecting all on focus lets new digits replace the old number.
					valueText.selectAll();
					valueText.setBackgroundResource(R.drawable.valuetext_blue);
				} else {
					valueText.setBackgroundResource(R.drawable.valuetext_white);
				}
				
			}
		});
	    
	    valueText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					valueText.setBackgroundResource(R.drawable.valuetext_white);
			}
		});
	    
	    
		valueText.setGravity(Gravity.CENTER);
	}

	private void initDecrementButton( Context context ) {
		decrement = new Button(context);
        decrement.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	decrement();
            }
        });
        // RepeatListener for decrement button, with the decrements as described within the class
        decrement.setOnLongClickListener(
            new OnLongClickListener(){
		        public boolean onLongClick(View v) {
		            autoDecrement = true;
		            repeatUpdateHandler.post( new RepetetiveUpdater() );
	                return false;
	            }
            }
        );
        decrement.setOnTouchListener( new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement ) {
	                autoDecrement = false;
	            }
				return false;
			}
		});
		

	}
	
	/**
	 * At the maximum this wraps to the minimum. With a range of 1 to 12, 12 goes to 1.
	 */
	public void increment() {
		if(value < Set_Date_Max){
			value = value + 1;
			valueText.setText(value.toString());				
		} else {
			value = Set_Date_Min;
			valueText.setText(value.toString());
		}
	}
	
	/**
	 * At the minimum this wraps to the maximum. With a range of 1 to 12, 1 goes to 12.
	 */
	public void decrement() {
		if(value > Set_Date_Min){
			value = value - 1;
			valueText.setText(value.toString());
		} else {
			value = Set_Date_Max;
			valueText.setText(value.toString());
		}
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Values above the maximum are clamped to it, and negative values are ignored. A value below
	 * Set_Date_Min with as many digits as Set_Date_Min is reverted by the text watcher.
	 */
	public void setValue(int val) {
		if( val > Set_Date_Max ) val = Set_Date_Max;
		if( val >= 0 ){
			value = val;
			valueText.setText(value.toString());
		}
	}
	
	



}
