package com.brilatro.iviewer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AVerFeaturesInterface;
import java.util.ArrayList;

/**
 * Live-view screen that keeps two copies of its controls, one portrait (Prtr) and one landscape
 * (Lscp). The generic fields such as channel, Image, ChNumBtn and PopPuLayout point at whichever
 * copy is showing.
 */
public class actNewIshow extends Activity implements avsDefine, TCPTools_h, AVerFeaturesInterface {
	private static TextView POSTextView = null;
	private static ArrayList<String> POSList = new ArrayList<String>();
	private static String POSString = "";
    
    private ImageView[] Image = new ImageView[5];

    private Button[] channel = new Button[36];
    private Button[] PrtrChannel  = new Button[36];
    private Button[] LscpChannel  = new Button[36];
    private Button   PrvPageBtn;
    private Button   NextPageBtn;
    
    private int nNumOfChannel;
    private int nStartChannel;
    private int nChannelPage;
    private int ChannelNum;
    
    private ToggleButton ChNumBtn;
    private ToggleButton Snapshot;
    private ToggleButton IOBtn;
    private ToggleButton MicrophoneBtn;
    private ToggleButton PrtrMicrophone;
    private ToggleButton LscpMicrophone;
    private ToggleButton PrtrChNumSwtich;
    private ToggleButton LscpChNumSwtich;
    private ToggleButton PrtrSnapshot;
    private ToggleButton LscpSnapshot;
    private ToggleButton PrtrOther;
    private ToggleButton LscpOther;
    private ToggleButton PrtrIO;
    private ToggleButton LscpIO;
    private ToggleButton PrtrTwoWayAudio;
    private ToggleButton LscpTwoWayAudio;
    
    private Button PrtrTime;
    private Button PrtrEvent;
    private Button PrtrNVRStatus;
    private Button PrtrPosSwtich;
    private Button PrtrPtzSwtich;
    private Button PtzSpeedDownBtn;
    private Button PtzSpeedUpBtn;
    private Button PrtrPlayBackBtn;
    private Button PrtrExitBtn;
    private Button PrtrNextPage;
    private Button PrtrPreviousPage;
    private Button PrtrSpeedDownBtn;
    private Button PrtrSpeedUpBtn;
    private Button PrtrPresetBtn;
    private Button PrtrPresetExitBtn;
    private Button PrtrPresetGoBtn;
    private Spinner PrtrPresetSpinner;
    private ImageView PrtrPopMenuArrow;
    private ImageView LscpPopMenuArrow;
    private ImageView PopMenuArrow;
    
    private Button LscpTime;
    private Button LscpEvent;
    private Button LscpNVRStatus;
    private Button LscpPosSwtich;
    private Button LscpPtzSwtich;
    private Button Lscpback ;
    private Button Lscpplayback;
    private Button LscpNextPage;
    private Button LscpPreviousPage;
    private Button LscpSpeedDownBtn;
    private Button LscpSpeedUpBtn;
    private Button LscpPresetBtn;
    private Button LscpPresetExitBtn;
    private Button LscpPresetGoBtn;
    private Spinner LscpPresetSpinner;
    private TextView PrtrSpeedBtn;
    private TextView LscpSpeedBtn;
    private TextView LscpBottomBar;
    private TextView SpeedBtn;
    
    private TextView PrtrPOS;
    private TextView LscpPOS;

    private RelativeLayout LscpSingleScreenLayout;
    private RelativeLayout Lscp4ScreenLayout;    
    private RelativeLayout LscpChannelLayout;
    private RelativeLayout LscpPopupLayout;    
    private RelativeLayout PopPuLayout;
    private RelativeLayout PrtrPopupLayout;
    private RelativeLayout PrtrLiveLayout;

    private boolean bIsPortraitMode;

    int PresetPoint ;
    private LIVE_LAYOUT_MODE nCurrentMode;
    private int nCurrentSel;

	private ImageView Prtr4Image01;
	private ImageView Prtr4Image02;
	private ImageView Prtr4Image03;
	private ImageView Prtr4Image04;
    private ImageView PrtrSingleImage;
	private ImageView LscpPlayBackScreenBox;
	private ImageView Lscp4Image02; 
	private ImageView Lscp4Image03; 
	private ImageView Lscp4Image04;
	private ImageView LscpSingleImage;

    private AdapterView.OnItemSelectedListener PresetSpinner;
	private View.OnClickListener POSBtnListener;
	private View.OnClickListener NVRStatusBtnListener;
	private View.OnClickListener PrvPageBtnListener;
	private View.OnClickListener NextPageBtnListener;
	private View.OnClickListener ChNumBtnListener;
	private View.OnClickListener PopUpMenuListener;
	private View.OnClickListener PlaybackMenuListener;
	private View.OnClickListener PtzBtnListener;
	private View.OnClickListener SnapshotListener;
	private View.OnClickListener IOListener;
	private View.OnClickListener PresetBtnListener;
	private View.OnClickListener PresetExitBtnListener;
	private View.OnClickListener PresetGoBtnListener;
	private View.OnClickListener TwoWayAudioListener;
	private View.OnClickListener MicrophoneListener;
	private View.OnClickListener ExitBtnListener;
	private View.OnClickListener TimeBtnListener;
	private View.OnClickListener EventBtnListener;
	private View.OnClickListener btPTZSpeedUpPressed;
	private View.OnClickListener btPTZSpeedDownPressed;
	View.OnTouchListener touchListener;
    
    /**
     * Wires listeners on both the portrait and landscape copies, so each orientation reacts the
     * same without rewiring after rotation. Expects every view field to be found already, and the
     * listener fields to be built first.
     */
    private void processControllers() {
    	PrtrExitBtn.setOnClickListener(ExitBtnListener);
    	PrtrPlayBackBtn.setOnClickListener(PlaybackMenuListener);

    	Lscpback.setOnClickListener(ExitBtnListener);
    	Lscpplayback.setOnClickListener(PlaybackMenuListener);
    	
		PrtrTwoWayAudio.setOnClickListener(TwoWayAudioListener);
    	PrtrChNumSwtich.setOnClickListener(ChNumBtnListener);
    	PrtrPtzSwtich.setOnClickListener(PtzBtnListener);
    	PrtrOther.setOnClickListener(PopUpMenuListener);
    	PrtrSnapshot.setOnClickListener(SnapshotListener);
    	PrtrIO.setOnClickListener(IOListener);
		PrtrNextPage.setOnClickListener(NextPageBtnListener);
		PrtrPreviousPage.setOnClickListener(PrvPageBtnListener);
        PrtrSpeedDownBtn.setOnClickListener(btPTZSpeedDownPressed);
        PrtrSpeedUpBtn.setOnClickListener(btPTZSpeedUpPressed);
	    PrtrPresetBtn.setOnClickListener(PresetBtnListener);
	    PrtrPresetExitBtn.setOnClickListener(PresetExitBtnListener);
	    PrtrPresetGoBtn.setOnClickListener(PresetGoBtnListener);
    	PrtrPosSwtich.setOnClickListener(POSBtnListener);
    	PrtrNVRStatus.setOnClickListener(NVRStatusBtnListener);
    	PrtrTime.setOnClickListener(TimeBtnListener);
    	PrtrEvent.setOnClickListener(EventBtnListener);
    	PrtrMicrophone.setOnClickListener(MicrophoneListener);
    	
		LscpTwoWayAudio.setOnClickListener(TwoWayAudioListener);
    	LscpChNumSwtich.setOnClickListener(ChNumBtnListener);
    	LscpPtzSwtich.setOnClickListener(PtzBtnListener);
    	LscpOther.setOnClickListener(PopUpMenuListener);
    	LscpSnapshot.setOnClickListener(SnapshotListener);

    	LscpIO.setOnClickListener(IOListener);
		LscpNextPage.setOnClickListener(NextPageBtnListener);
		LscpPreviousPage.setOnClickListener(PrvPageBtnListener);
        LscpSpeedDownBtn.setOnClickListener(btPTZSpeedDownPressed);
        LscpSpeedUpBtn.setOnClickListener(btPTZSpeedUpPressed);
    	LscpPresetBtn.setOnClickListener(PresetBtnListener);
    	LscpPresetExitBtn.setOnClickListener(PresetExitBtnListener);
    	LscpPresetBtn.setOnClickListener(PresetBtnListener);
    	LscpPresetExitBtn.setOnClickListener(PresetExitBtnListener);
    	LscpPresetGoBtn.setOnClickListener(PresetGoBtnListener);
    	LscpPosSwtich.setOnClickListener(POSBtnListener);
    	LscpNVRStatus.setOnClickListener(NVRStatusBtnListener);
    	LscpTime.setOnClickListener(TimeBtnListener);
    	LscpEvent.setOnClickListener(EventBtnListener);
    	LscpMicrophone.setOnClickListener(MicrophoneListener);

    	// One adapter is shared by both preset spinners, so both show the same list, starting at
    	// PresetPoint.
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.ptz_preset_array, R.layout.spinnerstyle);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        PrtrPresetSpinner.setAdapter(adapter);
        PrtrPresetSpinner.setOnItemSelectedListener(PresetSpinner);
        PrtrPresetSpinner.setSelection(PresetPoint); 
        
        LscpPresetSpinner.setAdapter(adapter);
        LscpPresetSpinner.setOnItemSelectedListener(PresetSpinner);
        LscpPresetSpinner.setSelection(PresetPoint);
        
    	PrtrLiveLayout.setOnTouchListener(touchListener);
    	Lscp4ScreenLayout.setOnTouchListener(touchListener);
    	LscpSingleScreenLayout.setOnTouchListener(touchListener);    	
    	
    	// Returning true consumes every touch on the channel strip, so it never reaches the
    	// live-view touchListener on the screen layouts beneath it.
    	LscpChannelLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				return true;
			}					
		});
    	
    	// Consumes touches for the same reason as the channel strip above.
    	LscpBottomBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				return true;
			}
		});

        if (nNumOfChannel > 0) {
        	// Only one page of buttons is wired, so ChannelNum must not exceed the 36 slots in
        	// each channel array.
        	for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
                final int nChId = i;
                channel[nChId].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                    	// Converts a button slot to an absolute channel. If ChannelNum were 16,
                    	// slot 3 on page 1 would give channel 19.
                    	nStartChannel = nChId + ChannelNum * nChannelPage;
                        PrtrPOS.setVisibility(View.GONE);
                        LscpPOS.setVisibility(View.GONE);
                        PrtrPOS.setText("");
                        LscpPOS.setText("");
                        // A new channel starts with an empty POS display and list.
                        POSList.clear();
                        POSString = "";    
                		PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                		LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);                        
                		
                    	SetSelectChannelBtn(nChId);
                    	nCurrentSel = nChId;
                    }
                });        		
        	}
        }

        // Page buttons are clickable only when the channels do not fit on one page.
        if (nNumOfChannel > ChannelNum) {
            PrtrPreviousPage.setOnClickListener(PrvPageBtnListener);
            PrtrNextPage.setOnClickListener(NextPageBtnListener);
            PrtrNextPage.setClickable(true);

            LscpPreviousPage.setOnClickListener(PrvPageBtnListener);
            LscpNextPage.setOnClickListener(NextPageBtnListener);
            LscpNextPage.setClickable(true);
		} else {
	        PrtrPreviousPage.setClickable(false);
            LscpPreviousPage.setClickable(false);
	        PrtrNextPage.setClickable(false);
            LscpNextPage.setClickable(false);
		}
    }
    
    
    /**
     * Points the generic fields at the view set for the current orientation. bIsPortraitMode must
     * already be set, so DetectScreenDirect runs first. ChangeChannelBtns and the PTZ setup below
     * then work on the newly chosen set.
     */
    private void ChangeResource() {
    	if (bIsPortraitMode) {
    		Image[0] = Prtr4Image01;
    		Image[1] = Prtr4Image02;
    		Image[2] = Prtr4Image03;
    		Image[3] = Prtr4Image04;
    		Image[4] = PrtrSingleImage;

            MicrophoneBtn = PrtrMicrophone;
    		ChNumBtn = PrtrChNumSwtich;
    		Snapshot = PrtrSnapshot;
    		IOBtn = PrtrIO;

    		NextPageBtn = PrtrNextPage;
    		PrvPageBtn = PrtrPreviousPage;
    		PtzSpeedDownBtn = PrtrSpeedDownBtn;
    		PtzSpeedUpBtn = PrtrSpeedUpBtn;
    		SpeedBtn = PrtrSpeedBtn;
    		
    		channel = PrtrChannel;
    		
    		POSTextView = PrtrPOS;
    		PopMenuArrow = PrtrPopMenuArrow;
    		PopPuLayout = PrtrPopupLayout;
		} else {			
            Image[0] = LscpPlayBackScreenBox;
    		Image[1] = Lscp4Image02;
    		Image[2] = Lscp4Image03;
    		Image[3] = Lscp4Image04;
    		Image[4] = LscpSingleImage;
    		
    		MicrophoneBtn = LscpMicrophone;
    		ChNumBtn = LscpChNumSwtich;
    		Snapshot = LscpSnapshot;
    		IOBtn = LscpIO;
    		
    		NextPageBtn = LscpNextPage;
    		PrvPageBtn = LscpPreviousPage;
    		PtzSpeedDownBtn = LscpSpeedDownBtn;
    		PtzSpeedUpBtn = LscpSpeedUpBtn;
    		SpeedBtn = LscpSpeedBtn;
    		
    		channel = LscpChannel;
    		
    		POSTextView = LscpPOS;
    		PopMenuArrow = LscpPopMenuArrow;
    		PopPuLayout = LscpPopupLayout;
		}

    	ChangeChannelBtns();
    	// PTZ controls exist in both sets, so their state is rebuilt on the active one.
    	if (nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN) {
    		SetPtzControlBtn();
    		SetPtzSpeedBt_isClickable();
    	}

    }
    
    /**
     * Redraws the channel buttons of the active set, re-binds their clicks and sets the page
     * arrows for the current page.
     */
    private void ChangeChannelBtns() {
    	if (nNumOfChannel > 0) {
            // Clears every highlight before the selected group is marked below.
            for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
            	channel[i].setBackgroundColor(Color.TRANSPARENT);
            	if (!bIsPortraitMode) {
            		channel[i].setBackgroundResource(0);
				}
                channel[i].setTextColor(Color.rgb(0xb4,0xb4,0xb4));
                nChannelBtnId--;
            }

            // Highlights the group of nSplitNum buttons that holds nStartChannel on this page.
            // With ChannelNum 16, nSplitNum 4 and nStartChannel 21: 21 % 16 = 5, 5 / 4 = 1, times
            // 4 = 4, so buttons 4 to 7. Indexes stay below ChannelNum only when ChannelNum is a
            // multiple of nSplitNum.
            for (int i = 0; i < nSplitNum; i++) {
            	channel[(((nStartChannel % ChannelNum) / nSplitNum) * nSplitNum) + i].setBackgroundDrawable(button_dw);
            	channel[(((nStartChannel % ChannelNum) / nSplitNum) * nSplitNum) + i].setTextColor(Color.rgb(0x35,0xb8,0xfb));
            }

            // Replaces the channel listeners set in processControllers. These leave the POS text
            // and list untouched.
            for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) { // set channel control
              final int nChId = i;
              channel[nChId].setOnClickListener(new View.OnClickListener() {
                  public void onClick(View arg0) {
                	  // Taps are dropped while checkSteamTimer is set, so no channel change starts
                	  // during that time.
                	  if (checkSteamTimer == null) {
                		  Log.d("actNewIshow", "********** Get UI Command");
	                      nStartChannel = nChId + ChannelNum * nChannelPage;
	  	                  SetSelectChannelBtn(nChId);
	  	              	  nCurrentSel = nChId;
	  	              	  
	  	              	  PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	  	              	  LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                      
	  	              	  bSetImage = false;
                	  } else {
                		  Log.d("actNewIshow", "********** Skip UI Command");
                	  }
                  }
              });
            }
        }
        // The arrow listeners set here also replace the ones set in processControllers. 0 asks
        // change16Channel for the previous page and 1 for the next.
        if (nNumOfChannel > ChannelNum) {
            PrvPageBtn.setBackgroundDrawable(page_up_btn);
            NextPageBtn.setBackgroundDrawable(page_down_btn);
            PrvPageBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    change16Channel(0);
                }

            });

            NextPageBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    change16Channel(1);
                }

            });

            // The last page index is (nNumOfChannel - 1) / ChannelNum. For 20 channels at 16 per
            // page that is 1. This block runs only when there is more than one page, so page 0 is
            // never also the last page, and the else-if skips no case.
            if (nChannelPage == 0) {
            	PrvPageBtn.setClickable(false);
            	PrvPageBtn.setBackgroundDrawable(page_up_un);
            } else if (nChannelPage >= (nNumOfChannel - 1) / ChannelNum) {
            	NextPageBtn.setClickable(false);
            	NextPageBtn.setBackgroundDrawable(page_down_un);
            }
        }    	
    }
    
    /**
     * Sets bIsPortraitMode from the current configuration and shows only that orientation's live
     * layout. Any orientation other than landscape or portrait leaves the flag and the layouts as
     * they were.
     */
    private void DetectScreenDirect() {
    	LscpAllControlLayout.setVisibility(View.GONE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bIsPortraitMode = false;
			LscpLiveLayout.setVisibility(View.VISIBLE);
			PrtrLiveLayout.setVisibility(View.INVISIBLE);
			
			LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// Only the layout matching bIsSigleCh is made visible. The other layout of the same
			// orientation is not hidden here.
			if (bIsSigleCh) {
				LscpSingleScreenLayout.setVisibility(View.VISIBLE);
			} else {
				Lscp4ScreenLayout.setVisibility(View.VISIBLE);
			}
			
			PrtrSingleScreenLayout.setVisibility(View.GONE);
			Prtr4ScreenLayout.setVisibility(View.GONE);						
			LscpPtzPresetLayout.setVisibility(View.INVISIBLE);
			
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bIsPortraitMode = true;
			PrtrLiveLayout.setVisibility(View.VISIBLE);
			LscpLiveLayout.setVisibility(View.INVISIBLE);
						
			PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			if (bIsSigleCh) {
				PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
			} else {
				Prtr4ScreenLayout.setVisibility(View.VISIBLE);
			}
			
			LscpSingleScreenLayout.setVisibility(View.GONE);
			Lscp4ScreenLayout.setVisibility(View.GONE);				
			
		} 
    }
}
