package com.brilatro.iviewer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.AVerFeaturesInterface;
import java.io.IOException;
import java.util.ArrayList;

// Live view screen: channel buttons, PTZ controls, POS text, page navigation
// and touch hit-testing of the split views.
public class actNewIshow extends Activity implements avsDefine, TCPTools_h, AVerFeaturesInterface{
	
	private static double LineLength;
	private static int[] nVideoStatus = new int[5];
	private static boolean bIsSigleCh=true,bPOS=false;
	private static Drawable Image0=null;
	private static myMessage H1=null;
	private static ArrayList<String> POSList = new ArrayList<String>();
	private static String POSString="";
	private static int POStest=0;
	private AVerSDK_Module aviNVRModule = new AVerSDK_Module();
	private ImageView Image[] = new ImageView[5];//大畫面
	private TextView Channel_bar[]=new TextView[5];//說明列
	private Button channel[] = new Button[36];
	private int nNumOfChannel;	// 16 or 36 Channel
	private int nStartChannel;	// Channel about left-top display
	private int nChannelPage;	// 0:Ch01~16  1:Ch17~32
	private boolean bRecordTouchTime = false;
	private boolean bLoseView;
	private boolean bSetImage;
	private int ChannelNum;
	private boolean bEndThread;
	private Button PrtrPosSwtich, PrtrPtzSwtich;
	private Button PtzSpeedDownBtn, PtzSpeedUpBtn;
	private Button PrtrNextPage, PrtrPreviousPage;
	private Button LscpPosSwtich, LscpPtzSwtich;
	private Button LscpNextPage, LscpPreviousPage;
	private TextView SpeedBtn, PrtrPOS, LscpPOS;
 	private RelativeLayout LscpControlLayout, LscpChannelLayout, LscpPtzPresetLayout;
	private boolean bIsChannel;
	private boolean bIsPtz;
	private boolean bIsLayoutShow;
	private boolean bIsPtzEnable;
	private boolean bIsPortraitMode;
	private int MODE_1,nSplitNum;
	int nSpeedLevel;
    private LIVE_LAYOUT_MODE nCurrentMode;
	private long nTouchTime;
	private int nCurrentSel;

	private Drawable ptz_un,ptz_dw,ptz_up,button_dw;
	private Drawable page_up_un,page_down_un;
	private Drawable ptz_speeddown_un,ptz_speedup_un;
	private Drawable page_up_btn,page_down_btn;
	private Drawable pos_un,pos_up;

	public void SetSelectChannelBtn(int nChId){
		int nPtzEnable = 0;
		int nPosEnable = 0;
		// Turning POS off also clears bPOS, so POSHandler stops appending until it is switched on
		// again.
		if(PrtrPOS.getVisibility() != View.GONE){    //Disable POS when channel change
			PrtrPOS.setVisibility(View.GONE);
			LscpPOS.setVisibility(View.GONE);
			PrtrPOS.setText("");
			LscpPOS.setText("");
			PrtrPosSwtich.setBackgroundDrawable(pos_up);
			LscpPosSwtich.setBackgroundDrawable(pos_up);
			bPOS=false;
			POSList.clear();
			POSString="";
		}
		// PTZ and POS are only queried in single-screen mode. In split view both stay 0 and their
		// buttons are disabled.
		if ( nSplitNum == MODE_1 ) {    // 1 screen

			nPtzEnable = aviNVRModule.aviGetPtzGeneral(nStartChannel);
			nPosEnable = aviNVRModule.getPOSEnable(nStartChannel);
		}
		Log.d("nPosEnable",String.valueOf(nPosEnable));
		if ( nSplitNum == MODE_1 && nPosEnable == 1 ) {
			PrtrPosSwtich.setBackgroundDrawable(pos_up);
			PrtrPosSwtich.setClickable(true);
			LscpPosSwtich.setBackgroundDrawable(pos_up);
			LscpPosSwtich.setClickable(true);
		} else {
			PrtrPosSwtich.setBackgroundDrawable(pos_un);
			PrtrPosSwtich.setClickable(false);
			LscpPosSwtich.setBackgroundDrawable(pos_un);
			LscpPosSwtich.setClickable(false);
		}

		if ( nSplitNum == MODE_1 && nPtzEnable>0 ) {
			if ( bIsPtz ) {
				PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
				PrtrPtzSwtich.setClickable(true);
				LscpPtzSwtich.setBackgroundDrawable(ptz_dw);
				LscpPtzSwtich.setClickable(true);
			} else {
				PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
				PrtrPtzSwtich.setClickable(true);
				LscpPtzSwtich.setBackgroundDrawable(ptz_up);
				LscpPtzSwtich.setClickable(true);
			}
		} else {
			PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
			PrtrPtzSwtich.setClickable(false);
			LscpPtzSwtich.setBackgroundDrawable(ptz_un);
			LscpPtzSwtich.setClickable(false);
		}

		// Runs last so the highlight and the freeze apply after the PTZ/POS buttons are set for
		// the new channel.
		UpdateChannelButtonStatus(nChId);
	}
	public void SetChannelButtonText(int BNum){		//change Channel Button Number
		for ( int k, i = 0; i < nNumOfChannel && i < ChannelNum; i++ ){

			k = BNum + i;
			channel[i].setText(String.valueOf(k));
			// With 16 buttons per page, page 2 starts at channel 33. Only channels 33~36 exist
			// there, so buttons 4 and up are hidden.
			if ( nChannelPage == 2 && i > 3 ) {// Hide the unused channel buttons on the last page in 36 channel mode
				channel[i].setClickable(false);
				channel[i].setVisibility(8);
			}
			else{
				channel[i].setClickable(true);
				channel[i].setVisibility(0);
			}
		}
	}
	public void UpdateChannelButtonStatus(int nNextChannel){
		// Both branches give 1000 ms, so the split count does not change the delay.
		int freezeTime=1000;

		if ( nSplitNum > 1 ) {
			freezeTime=1000;	// fixed freeze time
		}
    	//変更Channel按鍵狀態	
		for ( int i = 0; i < nNumOfChannel && i < ChannelNum; i++ ){

			// All buttons are reset to the unselected look first. The selected group is then
			// repainted below.
			channel[i].setBackgroundColor(0);//this color is background color,0 mean not show background shape
			if (!bIsPortraitMode) channel[i].setBackgroundResource(0);
			channel[i].setTextColor(Color.rgb(180,180,180));

			if ( nChannelPage == 2 && i > 3 ) {// Hide the unused channel buttons on the last page in 36 channel mode
				channel[i].setClickable(false);
				channel[i].setVisibility(8); 
			}
			else{
				// Keep the button disabled for a moment, then enable it again
				channel[i].setClickable(false);
				channel[i].setTextColor(Color.rgb(70,70,70));				
				channel[i].setVisibility(0);

				final int runnableCH = i;
				// Each visible button is re-enabled after freezeTime ms. Taps during that window
				// are ignored.
				channel[i].postDelayed(new Runnable() {
					public void run() {
						channel[runnableCH].setTextColor(Color.rgb(180,180,180));
						channel[runnableCH].setClickable(true);
					}
				}, freezeTime);
			}		
		}	
		// First button of the selected split group on the current page
		int k = nNextChannel % ChannelNum / nSplitNum * nSplitNum;
		for ( int i = 0; i < nSplitNum && i < nNumOfChannel && nChannelPage == nStartChannel/ChannelNum; i++ ){

			nStartChannel = (ChannelNum * nChannelPage) + k;
			channel[k+i].setBackgroundDrawable(button_dw);
			if (!bIsPortraitMode) channel[k+i].getBackground().setAlpha(255);// This is alpha value 0~255
			channel[k+i].setTextColor(Color.rgb(53,184,251));
			if ( nSplitNum == 1 ) {
				Channel_bar[4].setText("Camera "+(nStartChannel+i+1));
			}
			else{
				Channel_bar[i].setText("Camera "+(nStartChannel+i+1));
			}
		}
	}
    //for backbutton and HomeButton(call ThreadEnd when user press home)
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// Back is consumed here, so the back key never closes this screen.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		 return true;
    	}
    	return(super.onKeyDown(keyCode, event));	
	} 
    public void onUserLeaveHint(){
    	
		// Only sets bEndThread. Nothing here stops a thread directly.
		ThreadEnd();
    		
    }
	public void ThreadEnd(){
		bEndThread=true;
	}
	private void RecordTouchTime() {
		if ( !bIsPortraitMode ) {
			// Touch time is recorded only in landscape and only while bRecordTouchTime is set.
			if ( bRecordTouchTime ) {
				nTouchTime = System.currentTimeMillis();
			}
		}
	}
	void ShowControlPanel() {
		if (!bIsPortraitMode) {
			if ( nCurrentMode == LIVE_LAYOUT_MODE.PRESET_BTN ) {
			    if ( LscpPtzPresetLayout.getVisibility() == View.GONE ) {
			    	LscpPtzPresetLayout.setVisibility(View.VISIBLE);
			    }
			}
			else if ( nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN ) {
			    if ( LscpControlLayout.getVisibility() == View.GONE ) {
			    	LscpControlLayout.setVisibility(View.VISIBLE);
			    }
			}
			else {
				if ( LscpControlLayout.getVisibility() != View.VISIBLE ) {
			        LscpControlLayout.setVisibility(View.VISIBLE);
			        LscpChannelLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	public void onResume(){
		super.onResume();

	}
	public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if(bIsSigleCh==true)
        {
		    // bIsPortraitMode is read before DetectScreenDirect runs. So a true value here fills
		    // the landscape views.
		    if(bIsPortraitMode==true)
		    {
		      ((ImageView)findViewById(R.id.LscpSingleImage)).setImageDrawable(Image[4].getDrawable());
		    }
		    else if(bIsPortraitMode==false)
		    {
		      ((ImageView)findViewById(R.id.PrtrSingleImage)).setImageDrawable(Image[4].getDrawable());
		    }
        }
        else if(bIsSigleCh==false)
        {
    	    if(bIsPortraitMode==true)
		    {
    	      ((ImageView)findViewById(R.id.LscpPlayBackScreenBox)).setImageDrawable(Image[0].getDrawable());
    	      ((ImageView)findViewById(R.id.Lscp4Image02)).setImageDrawable(Image[1].getDrawable());
    	      ((ImageView)findViewById(R.id.Lscp4Image03)).setImageDrawable(Image[2].getDrawable());
    	      ((ImageView)findViewById(R.id.Lscp4Image04)).setImageDrawable(Image[3].getDrawable());
		    }
    	    else if(bIsPortraitMode==false)
		    {
    	      ((ImageView)findViewById(R.id.Prtr4Image01)).setImageDrawable(Image[0].getDrawable());
    	      ((ImageView)findViewById(R.id.Prtr4Image02)).setImageDrawable(Image[1].getDrawable());
    	      ((ImageView)findViewById(R.id.Prtr4Image03)).setImageDrawable(Image[2].getDrawable());
    	      ((ImageView)findViewById(R.id.Prtr4Image04)).setImageDrawable(Image[3].getDrawable());
		    }
        }
        // Runs after the images are copied so ChangeResource and ModeSwitch work with the value
        // DetectScreenDirect leaves.
        bSetImage=false;
        DetectScreenDirect();
        ChangeResource();
        ModeSwitch(bIsPortraitMode,nCurrentMode,bIsLayoutShow);
  
	}
	public void btPTZOpenPressed() throws IOException {
		Log.d("bIsPtzEnable",String.valueOf(bIsPtzEnable));
		if (bIsPtzEnable == false) {
			nSpeedLevel = aviNVRModule.aviGetSpeedNumber();
			SpeedBtn.setText("Speed "+String.valueOf(nSpeedLevel));
			SetPtzSpeedBt_isClickable();
			SetPtzSpeedBt_isClickable();
			bIsPtzEnable = true;
			bIsChannel = false;
		}
		else{
			bIsPtzEnable = false;
		}
	}
	public void SetPtzSpeedBt_isClickable(){
		// Speed level 0 disables both speed buttons.
		if(nSpeedLevel==0){
			PtzSpeedDownBtn.setBackgroundDrawable(ptz_speeddown_un);
			PtzSpeedUpBtn.setBackgroundDrawable(ptz_speedup_un);
			PtzSpeedDownBtn.setClickable(false);
			PtzSpeedUpBtn.setClickable(false);
		}
		else if(PtzSpeedDownBtn.isClickable()==false){
			PtzSpeedDownBtn.setBackgroundResource(R.layout.ptz_speeddown_btn);
			PtzSpeedUpBtn.setBackgroundResource(R.layout.ptz_speedup_btn);
			PtzSpeedDownBtn.setClickable(true);
			PtzSpeedUpBtn.setClickable(true);
		}
	}
    public void SetPtzControlBtn(){

		Button[] PtzBtns = new Button[12];
		// Relies on the generated button ids being consecutive from the LeftUp id. The skip at
		// index 8 means entries 8~11 take the id one past their position.
		for (int i=0, id = bIsPortraitMode ? R.id.PrtrLeftUpBtn : R.id.LscpLeftUpBtn; i<12; i++,id++) {
			if (i == 8) id++;	// no button
			PtzBtns[i] = (Button)findViewById(id);
		}
		for (int i=0; i<12; i++) {
			final int nPtzBtnId = i;
			 PtzBtns[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ( bIsPtzEnable ) {
							new Thread(new Runnable(){  
				                public void run() {  
							int Command;
				      		
							switch ( nPtzBtnId ) {
							case  0:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_UPPERLEFT.getValue();
								break;
							case  1:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_LEFT.getValue();
								break;
							case  2:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_LOWERLEFT.getValue();
								break;
							case  3:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_DOWN.getValue();
								break;
							case  4:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_LOWERRIGHT.getValue();
								break;
							case  5:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_RIGHT.getValue();
								break;
							case  6:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_UPPERRIGHT.getValue();
								break;
							case  7:
								Command = PTZ_Control.AVIOPT_PTZ_MOVE_UP.getValue();
								break;
							case  8:
								Command = PTZ_Control.AVIOPT_PTZ_ZOOMIN.getValue();
								break;
							case  9:
								Command = PTZ_Control.AVIOPT_PTZ_ZOOMOUT.getValue();
								break;
							case 10:
								Command = PTZ_Control.AVIOPT_PTZ_FOCUSIN.getValue();
								break;
							case 11:
								Command = PTZ_Control.AVIOPT_PTZ_FOCUSOUT.getValue();
								break;
							default:
								Command = PTZ_Control.AVIOPT_PTZ_STOP.getValue();
								break;
							}
							// Each click runs on its own thread, keeping the SDK calls off the UI
							// thread. The stop command is always sent right after the move, so one
							// click gives one short step.
							aviNVRModule.aviPTZAction(nStartChannel,Command);
							try {
								aviNVRModule.aviPTZAction(nStartChannel,PTZ_Control.AVIOPT_PTZ_STOP.getValue());//send stop cmd
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				                }	
				            }).start();//end thread
						}
						RecordTouchTime();
					}
				});
		}
    }
    // Touches on the activity itself are not handled
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning false leaves touches to the child views.
    	return false;
    }

       		
    // Returns the quarter (0~3) of the layout hit by the touch point, or 4 if none
    public int touchView(int LayoutTop,int LayoutBottom,int LayoutLeft,int LayoutRight,int mDOWNY,int mDOWNX){
      
        // These are the centre lines, not sizes. Example: top 100 and bottom 500 give 300. A touch
        // exactly on an edge or a centre line fails the strict comparisons and returns 4.
        int LayoutHeight=( LayoutTop+LayoutBottom )/2;
        int LayoutWidth=( LayoutLeft+LayoutRight )/2;
        
        if(LayoutTop<mDOWNY && mDOWNY<LayoutHeight){
      	  if(LayoutLeft<mDOWNX && mDOWNX<LayoutWidth){
      		return 0;
      	  }
      	  else if(LayoutRight>mDOWNX && mDOWNX>LayoutWidth){
      		return 1;
      	  }
        }
        else if(LayoutBottom>mDOWNY && mDOWNY>LayoutHeight){
      	  if(LayoutLeft<mDOWNX && mDOWNX<LayoutWidth){
      		return 2;
      	  }
      	  else if(LayoutRight>mDOWNX && mDOWNX>LayoutWidth){
      		return 3; 
      	  }	
        }	
        return 4;	
    }
    public void touchToShowSingleView(int mDown){
   	 bIsSigleCh=!bIsSigleCh;
   	 // In split view nStartChannel is the group's first channel. Adding the tapped quarter 0~3
   	 // selects the tapped camera.
   	 nStartChannel+=mDown;
   	 SetSelectChannelBtn(nStartChannel);
   	 nCurrentSel=nStartChannel;
   	 bLoseView=true;//avoid broadcasting not-stream to the single screen
   	 if (bIsSigleCh) {
   		 Channel_bar[4].setText(Channel_bar[mDown].getText());
   		 Image0=Image[mDown].getDrawable();
   		 Image[4].setImageDrawable(Image0);
   	 }

	    if ( bIsSigleCh ) {
	    ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.SCREEN_SPLIT_BTN, bIsSigleCh);
		}
   
   	 if(bIsSigleCh==false)	
   	 {
   		// PTZ and preset work only in single view, so leaving it falls back to channel mode and
   		// turns PTZ off.
   		if( nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN || nCurrentMode == LIVE_LAYOUT_MODE.PRESET_BTN){
	   		nCurrentMode = LIVE_LAYOUT_MODE.CHANNEL_BTN;
	   		bIsPtz=false;
   		}

   	 }
    } 
  /*function: when user press next page or previous page,this function will be called
    input: check input is "Nextpage" or "Previous page"
    output: 
  */
    public void change16Channel(int target){//0 means previous page 1 means next page
    	
    	
    	if(target==0){
    		nChannelPage--;
    		if(nChannelPage<=0){
    			PrtrPreviousPage.setClickable(false);
    			LscpPreviousPage.setClickable(false);
    			PrtrPreviousPage.setBackgroundDrawable(page_up_un);
    			LscpPreviousPage.setBackgroundDrawable(page_up_un);
    		}	
    		PrtrNextPage.setClickable(true);
    		PrtrNextPage.setBackgroundDrawable(page_down_btn);
    		LscpNextPage.setClickable(true);
    		LscpNextPage.setBackgroundDrawable(page_down_btn);
   
  		// Moving to a page that does not hold the selected group clears its highlight. Coming back
  		// to its page restores it.
  		if((nStartChannel/ChannelNum)!=nChannelPage ){//Ch01~16 and Ch17~32
  			for(int i=0;i<nSplitNum;i++){                                                                  	
          		// Example: nStartChannel 20, 16 per page, 4 splits gives buttons 4~7.
          		channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setBackgroundColor(Color.BLACK);
          		if(!bIsPortraitMode)channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setBackgroundResource(0);
          		channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setTextColor(Color.rgb(180,180,180));
          	}
  		}	
  		else if((nStartChannel/ChannelNum)==nChannelPage ){//Ch01~16 and Ch17~32
          	for(int i=0;i<nSplitNum;i++){                                                                  	
          		channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setBackgroundDrawable(button_dw);
          		channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setTextColor(Color.rgb(53,184,251));
          	}
  		}
  		// The first button shows channel ChannelNum*page+1, for example 17 on page 1.
  		SetChannelButtonText(ChannelNum*nChannelPage+1);	
  		RecordTouchTime();
    	}  	
    	//next page
    	else{
    		nChannelPage++;
    		
    		// Last page index is (nNumOfChannel-1)/ChannelNum. For 36 channels that is 35/16=2,
    		// and for 16 channels it is 0.
    		if(nChannelPage>=(nNumOfChannel-1)/ChannelNum){
    			PrtrNextPage.setClickable(false);
    			PrtrNextPage.setBackgroundDrawable(page_down_un);
    			LscpNextPage.setClickable(false);
    			LscpNextPage.setBackgroundDrawable(page_down_un);
    		}
    		PrtrPreviousPage.setClickable(true);
    		LscpPreviousPage.setClickable(true);
    		PrtrPreviousPage.setBackgroundDrawable(page_up_btn);
    		LscpPreviousPage.setBackgroundDrawable(page_up_btn);
  	
  		if(nStartChannel/ChannelNum!=nChannelPage){//Ch01~16 and Ch17~32
  			for(int i=0;i<nSplitNum;i++){                                                                  	
  				channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setBackgroundColor(Color.BLACK);
  				if(!bIsPortraitMode)channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setBackgroundResource(0);
                channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setTextColor(Color.rgb(180,180,180));
            	}
  		}
        else if(nStartChannel/ChannelNum==nChannelPage){
        	for(int i=0;i<nSplitNum;i++){                                                                  	
            	channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setBackgroundDrawable(button_dw);
            	channel[(nStartChannel%ChannelNum)/nSplitNum*nSplitNum+i].setTextColor(Color.rgb(53,184,251));
        	}	
        }	
    		SetChannelButtonText(ChannelNum*nChannelPage+1);	
    		RecordTouchTime();
    	}	 
    	
    	// Re-applied after either direction so the end-of-range buttons stay disabled on the first
    	// and last page.
    	if(nChannelPage==0){
			PrtrPreviousPage.setClickable(false);
			LscpPreviousPage.setClickable(false);
			PrtrPreviousPage.setBackgroundDrawable(page_up_un);
			LscpPreviousPage.setBackgroundDrawable(page_up_un);
    	}
    	else if(nChannelPage>=(nNumOfChannel-1)/ChannelNum){
			PrtrNextPage.setClickable(false);
			PrtrNextPage.setBackgroundDrawable(page_down_un);
			LscpNextPage.setClickable(false);
			LscpNextPage.setBackgroundDrawable(page_down_un);
    	}
    	    	
    	
    }
    // Appends a POS line to the shown POS text, dropping the oldest line when full
    public static void POSHandler(String strPOS) {
    	
		Log.d("", "POS~~~~~~~~~~~~~~~~~");
		Log.d("POS!!!!!!!","POS JNI POS!!:"+strPOS);
		
    	// Lines that arrive while POS display is off are discarded, not queued.
    	if(bPOS==true){
    		

    		// The cap comes from LineLength. With LineLength 15 the cap is (15+5)*3/4=15. Only one
    		// line is dropped per call, so a list already over the cap stays over.
    		if(POSList.size()>=(LineLength+5.0)*3.0/4.0){
				POSList.remove(0);
    			Log.d("remove","remove");
    		}
    		strPOS=strPOS+"\n";
		     POSList.add(strPOS);
		     // POSString is rebuilt from the whole list on every call, so it always matches
		     // POSList.
		     POSString=null;
		     POStest++;
		     for(int k=0;k< POSList.size();k++){
		    	if(k==0){
		    	 POSString = POSList.get(k);
		    	}else{
					String tmp = POSString;
					POSString = tmp + POSList.get(k);
				}
		     } 
	
    		
    		Log.d("POS!!!!!!!","POS  size:!!:"+POSList.size());
    	}
    }
    public static void setNoStream(int Ch){
		// H1 starts as null, so it must be assigned before any call or this throws.
		Message mViewshow = H1.obtainMessage();
	    // Example: channel 6 gives image slot 2. arg2 keeps the full channel number for the
	    // handler.
	    mViewshow.arg1 = Ch%4;//call this message back computes the  Image Id
        mViewshow.arg2 = Ch;
        
      // The message code depends on single or split view, so the handler knows which image set to
      // update.
      if(bIsSigleCh){
      mViewshow.what = 1;
      }else{
      mViewshow.what = 4;
      }
		  nVideoStatus[Ch%4] = 5;
		  H1.sendMessage(mViewshow);//show nosignal in a image
    }
}
