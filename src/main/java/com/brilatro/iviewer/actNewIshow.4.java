package com.brilatro.iviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AVerFeaturesInterface;

/**
 * Keeps two parallel sets of the same controls, one with the Prtr prefix and one with the Lscp
 * prefix. processViews binds both sets in one pass.
 */
public class actNewIshow extends Activity implements avsDefine, TCPTools_h,AVerFeaturesInterface
{
	/**
	 * Slots 0 to 3 hold the four captions of the four-screen view in order, and slot 4 holds the
	 * single-screen caption.
	 */
	private TextView[] Channel_bar = new TextView[5];
	/**
	 * Both channel arrays have 36 slots, so ChannelNum must not exceed 36 or the lookup loops
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private Button[] PrtrChannel = new Button[36];
	private Button[] LscpChannel = new Button[36];
	private int nChannelBtnId;
	/**
	 * Must be set before processViews runs. At its default of 0 no channel buttons are looked up
	 * and both channel arrays stay all null.
	 */
	private int ChannelNum;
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
	private Button	PrtrTime;
	private Button	PrtrEvent;
	private Button	PrtrNVRStatus;
	private Button	PrtrPosSwtich;
	private Button	PrtrPtzSwtich;
	private Button	PrtrPlayBackBtn;
	private Button	PrtrExitBtn;
	private Button	PrtrNextPage;
	private Button	PrtrPreviousPage;
	private Button	PrtrSpeedDownBtn;
	private Button	PrtrSpeedUpBtn;
	private Button	PrtrPresetBtn;
	private Button	PrtrPresetExitBtn;
	private Button	PrtrPresetGoBtn;
	private Spinner PrtrPresetSpinner;
	private ImageView PrtrPopMenuArrow;
	private ImageView PrtrPlaybackMenuArrow;
	private ImageView LscpPlaybackMenuArrow;
	private ImageView LscpPopMenuArrow;
	private Button	LscpTime;
	private Button	LscpEvent;
	private Button	LscpNVRStatus;
	private Button	LscpPosSwtich;
	private Button	LscpPtzSwtich;
	private Button	Lscpback;
	private Button	Lscpplayback;
	private Button	LscpNextPage;
	private Button	LscpPreviousPage;
	private Button	LscpSpeedDownBtn;
	private Button	LscpSpeedUpBtn;
	private Button	LscpPresetBtn;
	private Button	LscpPresetExitBtn;
	private Button	LscpPresetGoBtn;
	private Spinner LscpPresetSpinner;
	private TextView PrtrSpeedBtn;
	private TextView LscpSpeedBtn;
	private TextView LscpBottomBar;
	private TextView PrtrPOS;
	private TextView LscpPOS;
    /**
     * These drawables are loaded once in processViews and stay null until it has run.
     */
    private Drawable audio_up;
    private Drawable audio_un;
    private Drawable audio_dw;
    private Drawable videoloss;
    private Drawable unvisable;
    private Drawable disable;
    private Drawable failed;
    private Drawable four_ch_up;
    private Drawable four_ch_un;
    private Drawable one_ch_up;
    private Drawable one_ch_un;
    private Drawable ptz_up;
    private Drawable ptz_dw;
    private Drawable button_dw;
    private Drawable page_up_un;
    private Drawable page_down_un;
    private Drawable ptz_speeddown_un;
    private Drawable ptz_speedup_un;
    private Drawable page_up_btn;
    private Drawable page_down_btn;
    private Drawable io_un;
    private Drawable snapshot_un;
    private Drawable io_up;
    private Drawable snapshot_up;
    private Drawable pos_up;
    private Drawable pos_dw;
    private Drawable pos_un;
    private Drawable playback_up;
    private Drawable playback_dw;
    private Drawable Info_up;
    private Drawable Info_dw;
    private Drawable Info_un;
    private Drawable other_up;
    private Drawable other_dw;
    private Drawable time_up;
    private Drawable time_dw;
    private Drawable event_up;
    private Drawable event_dw;
    private Drawable microphone_up;
    private Drawable microphone_dw;
	
    private Drawable ptz_un;
    private RelativeLayout LscpLiveLayout;    
    private RelativeLayout LscpSingleScreenLayout;    
    private RelativeLayout Lscp4ScreenLayout;
    private RelativeLayout LscpControlLayout;
    private RelativeLayout LscpPtzLayout;
    private RelativeLayout LscpChannelLayout;
    private RelativeLayout LscpPtzPresetLayout;
    private RelativeLayout LscpAllControlLayout;
    private RelativeLayout LscpPopupLayout;
    private RelativeLayout LscpPlayMenuLayout;
    private RelativeLayout LscpPtzArrowBox;
    private RelativeLayout PrtrPtzArrowBox;
    private RelativeLayout PrtrPlayMenuLayout;
    private RelativeLayout PrtrPopupLayout;
	private RelativeLayout PrtrLiveLayout;
	private RelativeLayout PrtrChannelLayout;
	private RelativeLayout PrtrSingleScreenLayout;
	private RelativeLayout Prtr4ScreenLayout;
	private RelativeLayout PrtrPtzLayout;
	private RelativeLayout PrtrPtzPresetLayout;
	private FrameLayout PrtrSingleImageLayout;
	private FrameLayout LscpSingleImageLayout;
	private RelativeLayout PrtrControllerLayout;
	private Bitmap mBitmap;
	private ImageView Prtr4Image01;
	
	/**
	 * Binds the fields to views of the current content view, so it has to run after
	 * setContentView; findViewById returns null for ids not in that layout. LscpBottomBar must
	 * exist and have a background, since both are dereferenced here. The disable drawable must
	 * also decode, because its bitmap's size is read.
	 */
	private void processViews()
	{
		PrtrPOS=(TextView)findViewById(R.id.PrtrPOSTextView);
		PrtrPlaybackMenuArrow = (ImageView) findViewById(R.id.PrtrArrowUp);
		PrtrPlayMenuLayout = (RelativeLayout)findViewById(R.id.PlayBackMenu);
		PrtrPopupLayout = (RelativeLayout)findViewById(R.id.popupMenu);
		PrtrPopMenuArrow = (ImageView) findViewById(R.id.PrtrArrowDwon);
		PrtrLiveLayout = (RelativeLayout)findViewById(R.id.PrtrLive);
		Prtr4ScreenLayout = (RelativeLayout)findViewById(R.id.Prtr4ScreenBox);
		PrtrSingleScreenLayout = (RelativeLayout)findViewById(R.id.PrtrSingleScreenBigBox);		
		PrtrChannelLayout = (RelativeLayout)findViewById(R.id.PrtrChannelBox);		
		PrtrPtzLayout = (RelativeLayout)findViewById(R.id.PrtrPtzBox);
		PrtrPtzPresetLayout = (RelativeLayout)findViewById(R.id.PrtrPtzPresetBox);
		PrtrSingleImageLayout=(FrameLayout)findViewById(R.id.PrtrSingleImageLayout);
		PrtrControllerLayout = (RelativeLayout)findViewById(R.id.PrtrControllLayout);
		PrtrPtzArrowBox = (RelativeLayout)findViewById(R.id.PrtrPtzArrowBox);
		PrtrTime=(Button)findViewById(R.id.PrtrTime);
		PrtrEvent=(Button)findViewById(R.id.PrtrEvent);
		PrtrNVRStatus=(Button)findViewById(R.id.PrtrInfo_up);
		PrtrPosSwtich=(Button)findViewById(R.id.PrtrPOS);
		PrtrPtzSwtich=(Button)findViewById(R.id.PrtrPtz);
		PrtrPlayBackBtn=(Button)findViewById(R.id.PlayBackBtn);
	    PrtrExitBtn=(Button)findViewById(R.id.ExitBtn);
	    PrtrNextPage=(Button)findViewById(R.id.PrtrNextPage);
	    PrtrPreviousPage=(Button)findViewById(R.id.PrtrPreviousPage);
	    PrtrSpeedDownBtn=(Button)findViewById(R.id.PrtrSpeedDownBtn);
	    PrtrSpeedUpBtn=(Button)findViewById(R.id.PrtrSpeedUpBtn);
	    PrtrPresetBtn = (Button)findViewById(R.id.PrtrPresetBtn);
	    PrtrPresetExitBtn = (Button)findViewById(R.id.PrtrPresetExitBtn);
	    PrtrPresetGoBtn = (Button)findViewById(R.id.PrtrPresetGoBtn);
		PrtrMicrophone=(ToggleButton)findViewById(R.id.PrtrMicrophone);		
		PrtrIO=(ToggleButton)findViewById(R.id.PrtrIO);
		PrtrTwoWayAudio=(ToggleButton)findViewById(R.id.PrtrTwoWayAudio);
		PrtrChNumSwtich=(ToggleButton)findViewById(R.id.PrtrChNumSwtich);
		PrtrSnapshot=(ToggleButton)findViewById(R.id.PrtrSnapshot);
		PrtrOther = (ToggleButton)findViewById(R.id.PrtrOther);
		PrtrChNumSwtich=(ToggleButton)findViewById(R.id.PrtrChNumSwtich);
		PrtrSnapshot=(ToggleButton)findViewById(R.id.PrtrSnapshot);
		PrtrIO=(ToggleButton)findViewById(R.id.PrtrIO);
		PrtrPresetSpinner = (Spinner)findViewById(R.id.PrtrPtzPresetSpinner);
		
		LscpPopMenuArrow = (ImageView) findViewById(R.id.LscpArrowDwon);
		LscpPopupLayout = (RelativeLayout)findViewById(R.id.LscpPopupMenu);
		LscpPOS=(TextView)findViewById(R.id.LscpPOSTextView);		
		LscpMicrophone=(ToggleButton)findViewById(R.id.LscpMicrophone);
		LscpPlaybackMenuArrow = (ImageView) findViewById(R.id.LscpPlayBackArrow);
		LscpPtzArrowBox =(RelativeLayout)findViewById(R.id.LscpPtzArrowBox);
		LscpLiveLayout = (RelativeLayout)findViewById(R.id.LscpLive);
		Lscp4ScreenLayout = (RelativeLayout)findViewById(R.id.Lscp4ScreenBox);
		LscpSingleScreenLayout = (RelativeLayout)findViewById(R.id.LscpSingleScreenBox);
		LscpControlLayout= (RelativeLayout)findViewById(R.id.LscpControlBox);
		LscpPtzLayout=(RelativeLayout)findViewById(R.id.LscpPtzBox);
		LscpAllControlLayout = (RelativeLayout)findViewById(R.id.LscpControlLayout);
		LscpChannelLayout=(RelativeLayout)findViewById(R.id.LscpChannelBox);
	    LscpPtzPresetLayout = (RelativeLayout)findViewById(R.id.LscpPtzPresetBox);
	    LscpSingleImageLayout=(FrameLayout)findViewById(R.id.LscpSingleImageLayout);
	    LscpPlayMenuLayout = (RelativeLayout)findViewById(R.id.LscpPlaybackMenu);
		LscpTime=(Button)findViewById(R.id.LscpTime);
		LscpEvent=(Button)findViewById(R.id.LscpEvent);
		LscpNVRStatus=(Button)findViewById(R.id.LscpInfo_up);
		LscpPosSwtich=(Button)findViewById(R.id.LscpPOS);
		LscpPtzSwtich=(Button)findViewById(R.id.LscpPtz);
		Lscpback=(Button)findViewById(R.id.Lscpback);
		Lscpplayback=(Button)findViewById(R.id.Lscpplayback);
		LscpNextPage=(Button)findViewById(R.id.LscpNextPage);
		LscpPreviousPage=(Button)findViewById(R.id.LscpPreviousPage);
		LscpSpeedDownBtn=(Button)findViewById(R.id.LscpSpeedDownBtn);
		LscpSpeedUpBtn=(Button)findViewById(R.id.LscpSpeedUpBtn);
		LscpPresetBtn = (Button)findViewById(R.id.LscpPresetBtn);
		LscpPresetExitBtn = (Button)findViewById(R.id.LscpPresetExitBtn);
		LscpPresetGoBtn = (Button)findViewById(R.id.LscpPresetGoBtn);
	    LscpIO=(ToggleButton)findViewById(R.id.LscpIO);
	    LscpTwoWayAudio=(ToggleButton)findViewById(R.id.LscpTwoWayAudio);
	    LscpChNumSwtich=(ToggleButton)findViewById(R.id.LscpChNumSwtich);
	    LscpSnapshot=(ToggleButton)findViewById(R.id.LscpSnapshot);
	    LscpOther = (ToggleButton)findViewById(R.id.LscpOtherBtn);
	    LscpChNumSwtich=(ToggleButton)findViewById(R.id.LscpChNumSwtich);
	    LscpSnapshot=(ToggleButton)findViewById(R.id.LscpSnapshot);
	    LscpIO=(ToggleButton)findViewById(R.id.LscpIO);
	    LscpPresetSpinner = (Spinner)findViewById(R.id.LscpPtzPresetSpinner);
	    LscpBottomBar =(TextView)findViewById(R.id.LscpBottomBar);
	    // An alpha of 178 out of 255 leaves the bottom bar background about 70% opaque.
	    LscpBottomBar.getBackground().setAlpha(178);
		String PACKAGE_NAME = getApplicationContext().getPackageName();		
		// channel buttons are looked up by name: PrtrCh01, PrtrCh02, ...
		nChannelBtnId = R.id.PrtrCh01;
		int resID;
		String ButtonId="";
		// Ids are built from a prefix and a two-digit, one-based number. For example, i=0 gives
		// "PrtrCh01", i=8 gives "PrtrCh09", i=9 gives "PrtrCh10" and i=35 gives "PrtrCh36". Only
		// the first ChannelNum slots are filled; the rest of the array stays null.
		for(int i=0;i<ChannelNum;i++)
		{
			ButtonId="PrtrCh";
			if(i <9)
			{	
				ButtonId +="0";
			}
			ButtonId += (i+1);	
            // getIdentifier resolves the name against the application package. That must be the
            // package the imported R class is generated for (com.brilatro.iviewer_hd), not this
            // class's package. It returns 0 when no id of that name exists.
            resID = getResources().getIdentifier(ButtonId,"id",PACKAGE_NAME);
            PrtrChannel[i] = (Button)findViewById(resID);
		}
		nChannelBtnId = R.id.LscpCh01;
		// Same naming scheme with the LscpCh prefix, so i=11 gives "LscpCh12".
		for(int i=0;i<ChannelNum;i++)
		{
			ButtonId="LscpCh";
			if(i <9)
			{	
				ButtonId +="0";
			}
			ButtonId += (i+1);	
            resID = getResources().getIdentifier(ButtonId,"id",PACKAGE_NAME);
            LscpChannel[i] = (Button)findViewById(resID);
		}
		Channel_bar[0]=(TextView)findViewById(R.id.Prtr4Cam01Txt);
		Channel_bar[1]=(TextView)findViewById(R.id.Prtr4Cam02Txt);
		Channel_bar[2]=(TextView)findViewById(R.id.Prtr4Cam03Txt);
		Channel_bar[3]=(TextView)findViewById(R.id.Prtr4Cam04Txt);
		Channel_bar[4]=(TextView)findViewById(R.id.PrtrSingleCamTxt);
		PrtrSpeedBtn=(TextView)findViewById(R.id.PrtrSpeedBtn);
		LscpSpeedBtn=(TextView)findViewById(R.id.LscpSpeedBtn);
		Prtr4Image01=(ImageView)findViewById(R.id.Prtr4Image01);
		Prtr4Image02=(ImageView)findViewById(R.id.Prtr4Image02);
		Prtr4Image03=(ImageView)findViewById(R.id.Prtr4Image03);
		Prtr4Image04=(ImageView)findViewById(R.id.Prtr4Image04);
		PrtrSingleImage=(ImageView)findViewById(R.id.PrtrSingleImage);
		LscpPlayBackScreenBox = (ImageView)findViewById(R.id.LscpPlayBackScreenBox);
		Lscp4Image02=(ImageView)findViewById(R.id.Lscp4Image02);
		Lscp4Image03=(ImageView)findViewById(R.id.Lscp4Image03);
		Lscp4Image04=(ImageView)findViewById(R.id.Lscp4Image04);
	    LscpSingleImage=(ImageView)findViewById(R.id.LscpSingleImage);
	    ///get image resource
	    audio_up=getResources().getDrawable(R.drawable.audio_up);
	    audio_un=getResources().getDrawable(R.drawable.audio_un);
	    audio_dw=getResources().getDrawable(R.drawable.audio_dw);
	    page_down_btn = getResources().getDrawable(R.layout.page_down_btn);
        page_up_btn = getResources().getDrawable(R.layout.page_up_btn);
        videoloss=getResources().getDrawable(R.drawable.videoloss);
	    unvisable=getResources().getDrawable(R.drawable.unvisable);
	    disable=getResources().getDrawable(R.drawable.disable);
	    failed=getResources().getDrawable(R.drawable.failed);
	    four_ch_up=getResources().getDrawable(R.drawable.four_ch_up);
	    four_ch_un=getResources().getDrawable(R.drawable.four_ch_un);
	    // The ptz fields, and further down the pos fields, are loaded from the drawable resources
	    // whose names end in 2.
	    ptz_un=getResources().getDrawable(R.drawable.ptz_un2);
	    ptz_up=getResources().getDrawable(R.drawable.ptz_up2);
        one_ch_up=getResources().getDrawable(R.drawable.one_ch_up);
        one_ch_un=getResources().getDrawable(R.drawable.one_ch_un);
        ptz_dw=getResources().getDrawable(R.drawable.ptz_dw2);
	    button_dw=getResources().getDrawable(R.drawable.button_dw);
	    page_up_un=getResources().getDrawable(R.drawable.page_up_un);
	    page_down_un=getResources().getDrawable(R.drawable.page_down_un);
	    ptz_speeddown_un=getResources().getDrawable(R.drawable.ptz_speeddown_un);
	    ptz_speedup_un=getResources().getDrawable(R.drawable.ptz_speedup_un);
	    io_un=getResources().getDrawable(R.drawable.io_un);
	    io_up=getResources().getDrawable(R.drawable.io_up);
	    snapshot_un=getResources().getDrawable(R.drawable.snapshot_un);
	    snapshot_up=getResources().getDrawable(R.drawable.snapshot_up);
	    // The decoded bitmap is used here for its width and height, so bmOverlay matches the
	    // decoded size. At ARGB_8888 each pixel takes 4 bytes, so a 200 x 150 image gives a
	    // 120,000-byte overlay. decodeResource returns null if it cannot decode, and getWidth
	    // would then throw.
	    mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.disable);
	    bmOverlay = Bitmap.createBitmap(mBitmap.getWidth() , mBitmap.getHeight() , Bitmap.Config.ARGB_8888);
	    pos_up=getResources().getDrawable(R.drawable.pos_up2);
	    pos_dw=getResources().getDrawable(R.drawable.pos_dw2);
	    pos_un=getResources().getDrawable(R.drawable.pos_un2);
	    playback_dw=getResources().getDrawable(R.drawable.playbackbtn_dw);
	    playback_up=getResources().getDrawable(R.drawable.playbackbtn_up);
	    Info_dw=getResources().getDrawable(R.drawable.info_dw);
	    Info_up=getResources().getDrawable(R.drawable.info_up);
	    Info_un=getResources().getDrawable(R.drawable.info_un);
	    other_dw=getResources().getDrawable(R.drawable.other_dw);
	    other_up=getResources().getDrawable(R.drawable.other_up);
	    time_dw=getResources().getDrawable(R.drawable.time_dw);
	    time_up=getResources().getDrawable(R.drawable.time_up);
	    event_dw=getResources().getDrawable(R.drawable.event_dw);
	    event_up=getResources().getDrawable(R.drawable.event_up);
	    microphone_dw=getResources().getDrawable(R.drawable.microphone_dw);
	    microphone_up=getResources().getDrawable(R.drawable.microphone_up);
	}
	
}
