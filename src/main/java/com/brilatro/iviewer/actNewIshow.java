package com.brilatro.iviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.AVerFeaturesInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live-view screen that keeps two copies of its controls, one portrait (Prtr) and one landscape
 * (Lscp). The generic fields such as channel, Image, ChNumBtn and PopPuLayout point at whichever
 * copy is showing.
 */
// live view activity: layouts, PTZ, POS and two way audio
// Live view screen: channel buttons, PTZ controls, POS text, page navigation
// and touch hit-testing of the split views.
@SuppressWarnings({ "deprecation" })
public class actNewIshow extends Activity implements  avsDefine, TCPTools_h,
        AVerFeaturesInterface {

    // Holds the squared screen width in inches, (widthPixels / xdpi) squared, set in onCreate.
    // POSHandler uses it to cap how many POS lines are kept.
    private static double LineLength;
    // Display metrics read in onCreate and handed to ImageViewHelper when a single-view frame is
    // first laid out.
    private DisplayMetrics dm;
    // Base image width in pixels computed by setImageSize. Every portrait and landscape view size
    // derives from it, and the message handler reads it again for ImageViewHelper. Being static,
    // it keeps the last computed value across instances.
    private static int width = 0;
    //split numbers of 1CH and 4CH mode
    private int MODE_1;
    // MODE_1 and MODE_4 are set to 1 and 4 in the constructor and are the values nSplitNum takes
    // for the single view and the four-tile view.
    private int MODE_4;

    // Number of tiles shown, 1 or 4, first taken from the SplitNum intent extra. The poll thread
    // divides by it to find the group start, so it must not be 0 once streaming begins.
    private int nSplitNum;
    //PTZ speed level
    int nSpeedLevel;
    // One-based preset number picked in the spinner, sent by the Go button to aviMovePresetNumber.
    int PresetPoint;
    // Which control panel is active. onConfigurationChanged replays it through ModeSwitch so the
    // same panel comes back after rotation.
    private LIVE_LAYOUT_MODE nCurrentMode;
    // Monitor held by the two-way audio listener, so two clicks cannot interleave their start and
    // stop steps.
    private Object audioLock;
    // Non-null while a connection, channel or split change waits for its delayed setStream task.
    // Channel button clicks set up in ChangeChannelBtns are ignored while it is set. The task, or
    // the 40 s fallback, clears it.
    private static Timer checkSteamTimer = null;
    // Fallback timer scheduled on every split or group change. If the stream task has not
    // cancelled it within 40 s, it unlocks the buttons and shows an error toast.
    private static Timer deadlockTimer = null;
    // Time of the last landscape touch, written by RecordTouchTime.
    private long nTouchTime;
    //selected channel number
    private int nCurrentSel;
    // Decoded disable image; only its width and height are used, to allocate bmOverlay.
    private Bitmap mBitmap;

    //for audio
    private static final int RECORDER_SAMPLERATE = 8000;
    // The mono 16-bit 8000 Hz format here is only used to size bufferSize. The recorder itself is
    // built with CHANNEL_IN_DEFAULT.
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	//Audio
    private AudioRecord recorder = null;
    // Static so the static playListenDataFromBuffer can write remote audio into it. It is created
    // when two-way audio starts, then released and nulled in clearTwoWayAudioThread.
    private static AudioTrack trackplayer = null;
    // Audio service handle from initialView, used to read and set the music stream volume for the
    // speaker boost.
    private AudioManager audioSpeaker = null;
    // Minimum recorder buffer for the 8000 Hz mono 16-bit format, computed once per instance. It
    // also caps the chunk size in writeAudioDataToBuffer.
    private int bufferSize = AudioRecord.getMinBufferSize(
            RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING/**ENCODING_PCM_16BIT*/);
    // 960 * 4 = 3840 bytes, the buffer size given to the AudioTrack that plays the remote side.
    private int listenBufferSize = 960 * 4;
    //recording Thread, off UI thread
	//Threads	
    private Thread recordingThread = null;
    private Thread sendAudioThread = null;
    private Thread listenThread = null;
    private Thread playThread = null;

    /**
     * These static flags and views keep their values across activity instances. The defaults here
     * apply only when the class is first loaded, not each time the activity is created.
     */
    //true during the video loss delay
    private static boolean delayVideoLoss = false;
    /**
     * Sized 5, like the Image and Channel_bar arrays. Using an index of 5 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    // For 2*2+1 image view
	// There is one status per view slot, indexed by msg.arg1.
    private static int[] nVideoStatus = new int[5];
    // Static alias to the POS text view of the current orientation, set by ChangeResource. The
    // handler writes POSString into it.
    private static TextView POSTextView = null;
	/**
	 * Static, so this value outlives the activity and a new instance starts with the previous
	 * one's view and audio state.
	 */
    //flag to indicate the views is :split in 4 windows or fullscreen
    private static boolean bIsSigleCh = true;
    //two way is enable or not
    private static boolean bIsTwoWayAudio = false;
    //for POS function
    //POS enable flag
    private static boolean bPOS = false;
    // Last drawable copied from a tile into the single view when switching to one channel.
    private static Drawable Image0 = null;
    // Created in onCreate before the poll thread starts. getPDAStreamThread and the static
    // setNoStream post every display update through it, and each new instance replaces it.
    private static myMessage viewHandler = null;
    // Received POS lines, each ending in a newline. POSHandler trims the list, and it is cleared
    // whenever POS is turned off or the channel changes.
    private static ArrayList<String> POSList = new ArrayList<String>();
    // POSList joined into one string, rebuilt on every POSHandler call and shown by the handler
    // while bPOS is true.
    private static String POSString = "";

    //AVerSDK_Module instance
	//NVR
	//aviNVRModule Class
    private AVerSDK_Module aviNVRModule = new AVerSDK_Module();
    private J2C_codec j2c = new J2C_codec();
    // Used once in initialView to turn the IP extra into an address string.
    private TCPTools tcpTool = new TCPTools();

    //disabled PTZ icon
    private Drawable ptz_un;
	/**
	 * Index 0-3 are the quad tiles and index 4 is the single view. Channel_bar uses the same
	 * layout.
	 */
    //大畫面
	//View
    private ImageView[] Image = new ImageView[5];
	/**
	 * Slots 0 to 3 hold the four captions of the four-screen view in order, and slot 4 holds the
	 * single-screen caption.
	 */
    //說明列
    private TextView[] Channel_bar = new TextView[5];
    // Alias to PrtrChannel or LscpChannel, chosen by ChangeResource. All channel-button code goes
    // through it, so it acts on the orientation being shown.
    private Button[] channel = new Button[36];
    // Filled by name in processViews for the first ChannelNum entries; entries past ChannelNum
    // stay null.
    private Button[] PrtrChannel = new Button[36];
    private Button[] LscpChannel = new Button[36];
    private RelativeLayout  PrtrPlayMenuLayout;
    private RelativeLayout  PrtrPopupLayout;
    //portrait layouts
    private RelativeLayout  PrtrLiveLayout;
    // Portrait layouts; each has a landscape twin further down, and most listeners update both so
    // a rotation shows the same state.
    private RelativeLayout  PrtrChannelLayout;
    private RelativeLayout  PrtrSingleScreenLayout ;
    private RelativeLayout  Prtr4ScreenLayout;
    private RelativeLayout  PrtrPtzLayout ;
    private RelativeLayout  PrtrPtzPresetLayout;
    private FrameLayout PrtrSingleImageLayout;
    private FrameLayout LscpSingleImageLayout;
    private RelativeLayout  PrtrControllerLayout;
    // Cleared when btPTZOpenPressed first enables PTZ control.
    private boolean bIsChannel;
    //check ptz button is pressed
    private boolean bIsPtz;
    // True while the preset panel replaces the PTZ panel.
    private boolean bIsPreset;
    // The isOpen argument that onConfigurationChanged passes back to ModeSwitch together with
    // nCurrentMode.
    private boolean bIsLayoutShow;
    // True while the speaker boost is on: the music stream is at maxVolume and currentvolume holds
    // the level to restore.
    private boolean bIsMicrophone;
    private boolean[] bResetCodec;
    // Whether PTZ commands are sent. btPTZOpenPressed toggles it, and the direction, speed and
    // preset Go buttons check it before calling the SDK.
    private boolean bIsPtzEnable;
    // Orientation flag set by DetectScreenDirect. It chooses which copy of the views ModeSwitch
    // and ChangeResource work on.
    private boolean bIsPortraitMode;
    // True when no two-way audio session holds the SDK audio side. A start sets it false; the
    // recording thread sets it true again after cleanup unless the activity is ending. Teardown in
    // getPDAStreamThread closes the tool service and drops the module only when it is true.
    private boolean bclearTwoWayAudio;

    // Button images loaded in processViews. By how the code uses them, _dw goes with an active
    // state, _up with an available button, and _un with a button that is also made unclickable.
    private Drawable microphone_dw;
    private Drawable microphone_up;
    private Drawable audio_dw;
    private Drawable audio_up;
    private Drawable audio_un;
    private Drawable videoloss;
    private Drawable unvisable;
    private Drawable disable;
    private Drawable failed;
    private Drawable four_ch_up;
    private Drawable four_ch_un;
    private Drawable one_ch_up;
    private Drawable one_ch_un;
    private Drawable ptz_dw;
    private Drawable ptz_up;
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
    private Drawable pos_dn;
    private Drawable pos_un;

    private Drawable playback_up;
    private Drawable playback_dw;
    private Drawable Info_dw;
    private Drawable Info_un;
    private Drawable Info_up;
    private Drawable other_up;
    private Drawable other_dw;
    private Drawable time_dw;
    private Drawable time_up;
    private Drawable event_dw;
    private Drawable event_up;

    // The four-tile and single views of both orientations; ChangeResource copies one set into
    // Image[0..4].
    private ImageView Prtr4Image01;
    private ImageView Prtr4Image02;
    private ImageView Prtr4Image03;
    private ImageView Prtr4Image04;
    private ImageView PrtrSingleImage;
    // Despite its name, this is tile 0 of the landscape four-tile view. It is aliased to Image[0]
    // in landscape and sized like the other landscape tiles.
    private ImageView LscpPlayBackScreenBox;
    private ImageView Lscp4Image02;
    private ImageView Lscp4Image03;
    private ImageView Lscp4Image04;
    private ImageView LscpSingleImage;

    // Blank ARGB bitmap of the disable image's size, shown in the single view when a slot reports
    // status 6.
    private Bitmap bmOverlay;
    // Raw frame bytes from the SDK for the slot being polled, copied behind the header into
    // frameBuffers before decoding.
    private byte[] frameData;
    // Server values cached by the status button and passed to the NVRStatus page in the bundle.
    private int ReceivedBandwidth;
    private int SentBandwidth;
	//NVRStatus
    private int Temperature;
    private String name;
    private String FirmwareVersion;
	//IPCam
    private String IPCamVersion;
    // Per-channel access values from aviGetCameraUserAccess, indexed by absolute channel. The idle
    // check counts only a value of 1 as access. Before connecting, it holds 37 zeros.
    private int[] AccessRightList;
    private int[] CameraEnableList;
    private int statusbarHieght;
    ViewGroup.LayoutParams Prtrparams ;
    ViewGroup.LayoutParams Lscpparams;
    // 338 on the large layout and 158 on the small one, set in onCreate. setImageSize scales it by
    // density and subtracts it when fitting the image.
    private int NetworkStatusHeight;

    private AdapterView.OnItemSelectedListener PresetSpinnerListener;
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
    private View.OnClickListener InfoBtnListener;
    private View.OnClickListener TwoWayAudioListener;
    private View.OnClickListener MicrophoneListener;
    // Progress dialog shared by runmyDialog and runEndThreadDialog. Each call replaces the
    // reference, and the poll thread and stream tasks dismiss or cancel whichever dialog it holds
    // at that moment.
    private ProgressDialog myDialog;
    // Delay before the delayed setStream task runs after a split or group change. The poll thread
    // sets it to 2000 ms.
    private int freezeTime;
    private View.OnClickListener ExitBtnListener;
    private View.OnClickListener TimeBtnListener;
    private View.OnClickListener EventBtnListener;
    private View.OnClickListener btPTZSpeedUpPressed;
    private View.OnClickListener btPTZSpeedDownPressed;
    // Created in the constructor, so it is bound to the thread that constructs the activity. It
    // receives the delayed tap messages from the touch listener.
    private Handler mTouchEventHandler;
    View.OnTouchListener touchListener;

    // Raised every 3 s by checkNVRChannleStatus and consumed by the poll loop's idle branch, which
    // then reads the camera enable values again.
    private static boolean bNeedCheckStatus = false;
    private static int POStest = 0;


	// One decode buffer per four-tile slot: the header goes at the start and the frame after it.
	// nVideoStatus has a fifth slot, but there is no buffer for slot 4, so the poll loop treats
	// imageID 4 as idle.
	private byte[][]  frameBuffers   = new byte[4][921654];

	// Aliases to the page arrows of the visible orientation, set by ChangeResource.
	private Button   PrvPageBtn         = null;
	private Button   NextPageBtn        = null;
	//Set from intent extras
	private String   IP                 = null;
	// ID and PW come from the intent extras. They are passed with IP and Port to
	// aviSetRemoteDevice and forwarded in the bundle to the next page.
	private String   ID                 = null;
	private String   PW                 = null;
	//Set from intent extras
	private int      Port               = 0;
	// 16 or 36 Channel
	private int      nNumOfChannel      = 0;
	private int      nRecordSocketID    = 0;
	private int      nPlayerSocketID    = 0;
	// 0:Ch01~16  1:Ch17~32
	private int      nChannelPage       = 0;
	private int      nChannelBtnId      = 0;
	// Slot index returned by getUserDefineData on the current poll pass.
	private int      imageID            = 0;
	//control Channel number like 1CH 4CH ToggleButton
	private ToggleButton ChNumBtn 	    = null; 
	//Button
	private ToggleButton Snapshot 		= null;    
	// IOBtn and Snapshot are aliases set by ChangeResource to the visible orientation's toggles.
	// The 2001 handler enables them through these aliases.
	private ToggleButton IOBtn          = null; 
	private ToggleButton MicrophoneBtn  = null; 
	private ToggleButton PrtrMicrophone  = null;
	private ToggleButton LscpMicrophone  = null;
	//1CH / 4CH switch in portrait layout
	private ToggleButton PrtrChNumSwtich      = null;
	private ToggleButton LscpChNumSwtich      = null;
	private ToggleButton PrtrSnapshot    = null;
	private ToggleButton LscpSnapshot    = null;
	private ToggleButton PrtrOther       = null;
	private ToggleButton LscpOther       = null;
	private ToggleButton PrtrIO          = null;
	private ToggleButton LscpIO          = null;
	//two way audio buttons
	private ToggleButton PrtrTwoWayAudio = null;
	private ToggleButton LscpTwoWayAudio = null;
	private Button       PrtrTime           = null;
	private Button       PrtrEvent          = null;
	private Button       PrtrNVRStatus      = null;
	private Button       PrtrPosSwtich       = null;
	private Button       PrtrPtzSwtich      = null;
	private Button       PtzSpeedDownBtn    = null;
	private Button       PtzSpeedUpBtn      = null;
	private Button       PrtrPlayBackBtn    = null;

	private Button       PrtrExitBtn        = null;
	private Button       PrtrNextPage       = null;
	private Button       PrtrPreviousPage      = null;
	private Button       PrtrSpeedDownBtn   = null;
	private Button       PrtrSpeedUpBtn     = null;
	private Button       PrtrPresetBtn      = null;
	private Button       PrtrPresetExitBtn  = null;
	private Button       PrtrPresetGoBtn    = null;
	private Spinner      PrtrPresetSpinner  = null;
	private ImageView    PrtrPopMenuArrow     = null;
	private ImageView    PrtrPlaybackMenuArrow= null;
	private ImageView    LscpPlaybackMenuArrow= null;
	private ImageView    LscpPopMenuArrow  = null;
	private ImageView    PopMenuArrow      = null;
	private Button       LscpTime           = null;
	private Button       LscpEvent          = null;
	private Button       LscpNVRStatus      = null;
	private Button       LscpPosSwtich       = null;
	private Button       LscpPtzSwtich      = null;
	private Button       Lscpback            = null;//lscpback--->exit
	private Button       Lscpplayback       = null;
	private Button       LscpNextPage       = null;
	private Button       LscpPreviousPage      = null;
	private Button       LscpSpeedDownBtn   = null;
	private Button       LscpSpeedUpBtn     = null;
	private Button       LscpPresetBtn      = null;
	private Button       LscpPresetExitBtn  = null;
	private Button       LscpPresetGoBtn    = null;
	private Spinner      LscpPresetSpinner  = null;
	private TextView     PrtrSpeedBtn       = null;
	private TextView     LscpSpeedBtn       = null;
	private TextView     LscpBottomBar      = null;
	private TextView     SpeedBtn           = null;
	private TextView     PrtrPOS             = null; // pos function
	private TextView     LscpPOS            = null;  // pos function

    //landscape layouts
    private RelativeLayout LscpLiveLayout     = null;
    private RelativeLayout LscpSingleScreenLayout = null;
	private RelativeLayout Lscp4ScreenLayout     = null;
	private RelativeLayout LscpControlLayout     = null;
	private RelativeLayout LscpPtzLayout     = null;
	private RelativeLayout LscpChannelLayout = null;
	private RelativeLayout LscpPtzPresetLayout = null;
	private RelativeLayout LscpAllControlLayout = null;
	private RelativeLayout LscpPopupLayout = null;
	private RelativeLayout LscpPlayMenuLayout = null;
	private RelativeLayout LscpPtzArrowBox = null;
	private RelativeLayout PopPuLayout     = null;
	private RelativeLayout PrtrPtzArrowBox   = null;
	private RelativeLayout Touchlayout         = null;

    // Last touch-down and touch-up coordinates within the touched view, used to tell swipes from
    // taps and to pick the tapped tile.
    private int  gDOWNX   = 160;
    private int  gDOWNY   = 240;
    private int  gUPX     = 160;
    private int  gUPY     = 240;

	// Set on the first touch down; until then RecordTouchTime records nothing.
	private boolean bRecordTouchTime = false;
	private boolean bmove = false;			//record if fingers move when touches pannel
	// Tap counter that tells single taps from double taps in the four-tile view; see the touch
	// listener and mTouchEventHandler.
	private int		nNoDoubleTap = 0;

	// When true, the next frame or status message is not drawn. It is set when switching between
	// the single and four-tile views and cleared at the end of a handled message.
	private boolean bLoseView   		= false;
	
	// False means the next status-1 frame redoes the single view's scale setup. Many paths reset
	// it after the view's content changes.
	private boolean bSetImage = false;

	// Last four-channel group seen by the handler. A change while the single view is shown blanks
	// the four-tile views.
	private int g_ch4Group = 0;
	private int currentvolume=0;//when click on microphone it will return current volume and set maximum volume
	                             //when click microphone again will go back
	private int maxVolume =0;
	// Channel buttons per page: 36 with the large layout and 16 with the small one, chosen in
	// onCreate. Page arithmetic divides by it.
	private int ChannelNum = 16;
	
	// Per shown slot, whether the channel's access value is 1. The poll loop's idle branch writes
	// it and the handler's status-2 case reads it.
	boolean[]   Access    	   = new boolean[5];
	// Per shown slot, the camera enable value read every 3 s in the idle branch. A 0 makes the
	// handler show the unvisable image.
	int[]       EnableAry      = new int[5];
	
	// Set when leaving the page. The 2001 handler stops before its PTZ and POS queries when it is
	// true.
	private boolean endmessage=false;
	// Stop flag for the poll loop, the status-check chain and the two-way audio cleanup. Every
	// navigation button, onUserLeaveHint and onDestroy set it.
	private boolean bEndThread         = false;
	// Set by the poll thread after the preview service starts; while it is false, the loop keeps
	// trying to connect.
	private boolean bConnected            = false;
	// Recorded by the poll thread so teardown can choose between closing the started services and
	// a plain aviRelease.
	private boolean bSetRemoteDevice	  = false;
	private boolean bSettingServiceStart  = false;

	//流程控制
	private avsDefine.GOTO_PAGE goToPage = avsDefine.GOTO_PAGE.NO_PAGE;

	// Four-tile slot of the last handled message (arg2 % 4). Single-view pictures are mirrored
	// into this slot, and ChNumBtnListener copies the single view into it.
	private int nImageViewNum = 0;
	//Set from intent extras
	// Channel about left-top display
	private int nStartChannel = 0;

	// Initializes the fields and builds every listener as an anonymous class. The listeners use
	// views that are only bound in processViews, so none of them may run before onCreate.
	public actNewIshow()
	{
		PrtrPlayMenuLayout = null;
		PrtrPopupLayout = null;
		PrtrLiveLayout = null;
		PrtrChannelLayout = null;
		PrtrSingleScreenLayout = null;
		Prtr4ScreenLayout = null;
		PrtrPtzLayout = null;
		PrtrPtzPresetLayout = null;
		PrtrSingleImageLayout = null;
		LscpSingleImageLayout = null;
		PrtrControllerLayout = null;
		bIsChannel = true;
		bIsPtz = false;
		bIsPreset = false;
		bIsLayoutShow = true;
		bIsMicrophone = false;
		bResetCodec = new boolean[]{true,true,true,true};
		bIsPtzEnable = false;
		bIsPortraitMode = true;
		bclearTwoWayAudio = true;
		MODE_1 = 1;
		MODE_4 = 4;
		// Single view by default; initialView replaces it with the SplitNum extra.
		nSplitNum = MODE_1;
		nSpeedLevel = 1;
		PresetPoint = 0;
		nCurrentMode = LIVE_LAYOUT_MODE.CHANNEL_BTN;
		audioLock = new Object();
		nTouchTime = 0L;
		nCurrentSel = 0;
		mBitmap = null;
		microphone_dw = null;
		microphone_up = null;
		audio_dw = null;
		audio_up = null;
		audio_un = null;
		videoloss = null;
		unvisable = null;
		disable = null;
		failed = null;
		four_ch_up = null;
		four_ch_un = null;
		one_ch_up = null;
		one_ch_un = null;
		ptz_dw = null;
		ptz_up = null;
		button_dw = null;
		page_up_un = null;
		page_down_un = null;
		ptz_speeddown_un = null;
		ptz_speedup_un = null;
		page_up_btn = null;
		page_down_btn = null;
		io_un = null;
		snapshot_un = null;
		io_up = null;
		snapshot_up = null;
		pos_up = null;
		pos_dw = null;
		pos_dn = null;
		pos_un = null;
		playback_up = null;
		playback_dw = null;
		Info_dw = null;   //NVR STatus
		Info_un = null;
		Info_up = null;
		other_up = null;
		other_dw = null;
		time_dw = null;
		time_up = null;
		event_dw = null;
		event_up = null;
		Prtr4Image01 = null;
		Prtr4Image02 = null;
		Prtr4Image03 = null;
		Prtr4Image04 = null;
		PrtrSingleImage = null;
		LscpPlayBackScreenBox = null;
		Lscp4Image02 = null;
		Lscp4Image03 = null;
		Lscp4Image04 = null;
		LscpSingleImage = null;
		bmOverlay = null;
		frameData = null;
		ReceivedBandwidth = 0;
		SentBandwidth = 0;
		Temperature = 0;
		name = null;
		FirmwareVersion = null;
		IPCamVersion = null;
		AccessRightList = new int[37];
		CameraEnableList = new int[37];
		statusbarHieght = 0;
		Prtrparams = null;
		Lscpparams = null;
		NetworkStatusHeight = 0;

		PresetSpinnerListener = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, 
					View view, int position, long id) 
			{	
				//as each preset start at count 0, so PresetPoint is position + 1
				PresetPoint = position +1;
			}
			
			// Nothing selected leaves the previous preset in place.
			public void onNothingSelected(AdapterView<?> parent) 
			{	
				
			}
		};

		//show or hide the POS text
		POSBtnListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Choosing POS first closes the pop-up menu in both orientations.
				PrtrPopupLayout.setVisibility(View.GONE);
				PrtrPopMenuArrow.setVisibility(View.GONE);
				LscpPopupLayout.setVisibility(View.GONE);
				LscpPopMenuArrow.setVisibility(View.GONE);
				PrtrOther.setBackgroundDrawable(other_up);
				LscpOther.setBackgroundDrawable(other_up);
				// The portrait POS view's visibility stands for both copies. Turning POS off also
				// clears the text and the buffered lines, so POS reopens with an empty list.
				if(PrtrPOS.getVisibility() == View.GONE)
				{
					PrtrPOS.setVisibility(View.VISIBLE);
					LscpPOS.setVisibility(View.VISIBLE);
					PrtrPosSwtich.setBackgroundDrawable(pos_dw);
					LscpPosSwtich.setBackgroundDrawable(pos_dw);
					bPOS = true;
				}else
				{
					PrtrPOS.setVisibility(View.GONE);
					LscpPOS.setVisibility(View.GONE);
					PrtrPOS.setText("");
					LscpPOS.setText("");
					PrtrPosSwtich.setBackgroundDrawable(pos_up);
					LscpPosSwtich.setBackgroundDrawable(pos_up);
					bPOS = false;
					POSList.clear();
					POSString = "";
				}
			}
		};

		//read the server info and go to the status page
		NVRStatusBtnListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrtrPopupLayout.setVisibility(View.GONE);
				PrtrPopMenuArrow.setVisibility(View.GONE);
				LscpPopupLayout.setVisibility(View.GONE);
				LscpPopMenuArrow.setVisibility(View.GONE);
				PrtrOther.setBackgroundDrawable(other_up);
				LscpOther.setBackgroundDrawable(other_up);
				// The status buttons look pressed and are unclickable while the request runs. If
				// getServerInfo does not return 1, nothing below runs and they stay that way.
				LscpNVRStatus.setBackgroundDrawable(Info_dw);
				LscpNVRStatus.setClickable(false);
				PrtrNVRStatus.setBackgroundDrawable(Info_dw);
				PrtrNVRStatus.setClickable(false);
				Log.d("getServerPort1~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				// getServerInfo runs on the UI thread here; the click handler waits for it.
				int ret = aviNVRModule.getServerInfo();
				Log.d("getServerPort2~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				// On success the values are cached for the bundle and exit and playback are
				// locked. Setting bEndThread lets the poll loop close the services and open
				// NVRStatus with these values.
				if(ret == 1)
				{
					ReceivedBandwidth = aviNVRModule.getReceivedBandwidth();
					SentBandwidth = aviNVRModule.getSentBandwidth();
					Temperature = aviNVRModule.getSystemTemperature();
					name = aviNVRModule.getServerName();
					FirmwareVersion = aviNVRModule.getFirmwareVersion();
					IPCamVersion = aviNVRModule.getIPCamModule();
					PrtrExitBtn.setClickable(false);
					Lscpback.setClickable(false);
					PrtrPlayBackBtn.setClickable(false);
					Lscpplayback.setClickable(false);
					endmessage = true;
					bEndThread = true;
					goToPage = avsDefine.GOTO_PAGE.STATUS;
				}
			}
		};

		PtzBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				PrtrPopupLayout.setVisibility(View.GONE);
				PrtrPopMenuArrow.setVisibility(View.GONE);
				
				LscpPopupLayout.setVisibility(View.GONE);
				LscpPopMenuArrow.setVisibility(View.GONE);
				
				PrtrOther.setBackgroundDrawable(other_up);
				LscpOther.setBackgroundDrawable(other_up);
				
				Log.d("bIsPtzEnable", String.valueOf(bIsPtzEnable));

				// The direction buttons are rebound for the current orientation on each press, and
				// the speed buttons are enabled or disabled from nSpeedLevel.
				SetPtzControlBtn();
				SetPtzSpeedBt_isClickable();
				//open ptz if it is not enabled yet
				if(!bIsPtzEnable)
				{ try {
					btPTZOpenPressed();
				} catch (IOException e) {
					e.printStackTrace();
				}}
			    
				// btPTZOpenPressed turns bIsPtzEnable on when it was off, so the first press both
				// enables PTZ and opens the panel; later presses only toggle the panel.
				if(bIsPtzEnable)
				{	
					bIsPtz = !bIsPtz;
					ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PTZ_BTN,bIsPtz);
					bIsLayoutShow = bIsPtz;
					nCurrentMode = LIVE_LAYOUT_MODE.PTZ_BTN;
				}
				
				// Cropping is restored and bSetImage cleared so the next frame lays out the single
				// view again.
				PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bSetImage = false;
			}
		};

		SnapshotListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
			// Drawing caches are switched on so getDrawingCache can return a bitmap of whichever
			// view layout is showing.
			Prtr4ScreenLayout.setDrawingCacheEnabled(true);
			PrtrSingleScreenLayout.setDrawingCacheEnabled(true);
			LscpSingleScreenLayout.setDrawingCacheEnabled(true);
			Lscp4ScreenLayout.setDrawingCacheEnabled(true);
			
			
			Bitmap bm = null;
			
			// The layouts are checked in this order and the first visible one is captured. If none
			// is visible, bm stays null.
			if(Prtr4ScreenLayout.getVisibility() == View.VISIBLE)
			 bm = Prtr4ScreenLayout.getDrawingCache();
			else if(PrtrSingleScreenLayout.getVisibility() == View.VISIBLE)
			 bm = PrtrSingleScreenLayout.getDrawingCache();
			else if(LscpSingleScreenLayout.getVisibility() == View.VISIBLE)
			 bm = LscpSingleScreenLayout.getDrawingCache();
			else if(Lscp4ScreenLayout.getVisibility() == View.VISIBLE) 
			 bm = Lscp4ScreenLayout.getDrawingCache();
			
			 Button button = new Button(actNewIshow.this);
			 LinearLayout mylayout = new LinearLayout(actNewIshow.this);
			 final Dialog dialog = new Dialog(actNewIshow.this, R.style.SnapshotDialog);
			 mylayout.setOrientation(LinearLayout.VERTICAL);
			 mylayout.addView(button); 
			 button.setText("OK");   
			    // Files go to a Snapshot folder under external storage, named by the current time
			    // in milliseconds. Without mounted storage, the dialog only shows a no-card title.
			    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		        {
		          File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/Aver/Snapshot/");
		          if (!file1.exists()) {
		            file1.mkdirs();
		          }
		          
		          //file name from current time in milliseconds
		          String  StrFileName = String.valueOf(System.currentTimeMillis());
		          
		          final File Takephoto = new File(Environment.getExternalStorageDirectory().getPath() + 
		            "/Aver/Snapshot/" + 
		            StrFileName + ".jpg");
		          try
		          {
		            // With no bitmap the listener returns here, before the dialog is shown and
		            // before the drawing caches are switched off again.
		            if(bm==null)
		            	return;
		            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(Takephoto));
		            // The JPEG is written at quality 100. Write errors are only printed, and the
		            // title below is set either way.
		            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		            bos.flush();
		            bos.close();
		          }
		          catch (FileNotFoundException e)
		          {
		            e.printStackTrace();
		          }
		          catch (IOException e)
		          {
		            e.printStackTrace();
		          }
		          dialog.setTitle(R.string.dialog_title);
		        }
		        else
		        {
		          dialog.setTitle(" No SD CARD! ");
		        } 
		        dialog.setContentView(mylayout);
		        dialog.show();
		        button.setOnClickListener(new OnClickListener() 
		        {
					
					@Override
					public void onClick(View v) 
					{
						  	dialog.dismiss();	
					
					}
				});
		        
			RecordTouchTime();
			PrtrSingleScreenLayout.setDrawingCacheEnabled(false);
			LscpSingleScreenLayout.setDrawingCacheEnabled(false);
			Lscp4ScreenLayout.setDrawingCacheEnabled(false);
			Prtr4ScreenLayout.setDrawingCacheEnabled(false);
			}
		};

		IOListener = new OnClickListener()
		{
			public void onClick(View v) 
			{
		      // The listener only records the target page and stops the poll loop; the loop closes
		      // the services and starts the I/O page itself.
		      Log.d("IO","IOListener onClick");
		      goToPage = avsDefine.GOTO_PAGE.SENSOR_RELAY_IO;
		      bEndThread = true;
			}
		};

		//Set Preset
		PresetBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Log.d("PresetBtnListener","!!!");
				// The preset panel replaces the PTZ panel, and the control and channel layouts are
				// hidden.
				bIsPreset = true;
				ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PRESET_BTN,bIsPreset);
				PrtrControllerLayout.setVisibility(View.GONE);
				LscpControlLayout.setVisibility(View.GONE);
				LscpChannelLayout.setVisibility(View.GONE);
				bIsLayoutShow = bIsPreset;
				nCurrentMode = LIVE_LAYOUT_MODE.PRESET_BTN;
				PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bSetImage = false;
			}
		};
		
		//SELECT LAYOUT :Exit Preset 
		PresetExitBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Leaving presets goes straight back to the open PTZ panel, not to the channel
				// buttons.
				bIsPreset = false;   //set preset disable
				ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PRESET_BTN,bIsPreset);
				bIsPtz = true;  //open ptz
				ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PTZ_BTN,bIsPtz);			
				bIsLayoutShow = bIsPtz;
				nCurrentMode = LIVE_LAYOUT_MODE.PTZ_BTN;
				
				PrtrControllerLayout.setVisibility(View.VISIBLE);
			}
		};
		
		//SELECT LAYOUT :Move to preset point
		PresetGoBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The preset move is sent for nStartChannel, and only while PTZ is enabled.
				if(bIsPtzEnable){
		          aviNVRModule.aviMovePresetNumber(nStartChannel,PresetPoint);
				}
			}
		};
		
		InfoBtnListener = new OnClickListener() 
		{
			public void onClick(final View v) 
			{
				Log.d("getServerPort1~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				int ret = aviNVRModule.getServerInfo();
			    Log.d("getServerPort2~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				if(ret == 1)
				{
	            	int ReceivedBandwidth = aviNVRModule.getReceivedBandwidth();
	            	int SentBandwidth = aviNVRModule.getSentBandwidth();
	            	int Temperature = aviNVRModule.getSystemTemperature();
	    			String name = aviNVRModule.getServerName();
	    			String FirmwareVersion = aviNVRModule.getFirmwareVersion();   
	    			String IPCamVersion = aviNVRModule.getIPCamModule();
	    	         		
	    			new AlertDialog.Builder(actNewIshow.this)
	    			.setTitle("NVR Status")
	    			.setItems(new String[] {
	    					    "ReceivedBandwidth"+":  "+ String.valueOf(ReceivedBandwidth),
	    						"SentBandwidth"+":   "+String.valueOf(SentBandwidth),
	    						"Temperature"+":   "+Temperature,
	    						"name"+":  "+name,
	    						"FirmwareVersion"+":"+FirmwareVersion,
	                            "IPCamVersion"+": "+IPCamVersion,
	                        }, null)
	                .setNegativeButton("OK",null)
	                .show();
				}
			}
		};
		
		TwoWayAudioListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// All two-way audio state changes run under audioLock, so the flag, recordingThread
				// and bclearTwoWayAudio are always read and written as one unit.
				synchronized(audioLock)
				{
					// The flag flips first. Each failed start flips it back, so the button reads
					// as off again.
					bIsTwoWayAudio = !bIsTwoWayAudio;

					Log.d("Ishow", "bIsTwoWayAudio="+bIsTwoWayAudio);
					//start two-way audio only when no recording thread is running
					if (bIsTwoWayAudio && recordingThread==null && bclearTwoWayAudio)
					{
						Log.d("TwoWayAudioStart", "TwoWayAudioStart");
						// TwoWayAudioStart runs on the UI thread while audioLock is held.
						int ret = aviNVRModule.TwoWayAudioStart();
		    		    Log.d("TwoWayAudioStart", "TwoWayAudioStart end");
						// Cleared before the result is checked. Both failure branches close audio
						// and set it back to true.
						bclearTwoWayAudio = false;
						//4001503: server busy
						if(ret == 4001503)
						{
							AlertDialog.Builder alertDialogBuilder = 
			     	        		new AlertDialog.Builder(actNewIshow.this)

			      	        			   .setTitle("Server Busy")
			      	        			   .setMessage("")
			      	        			.setPositiveButton(R.string.DELETE_OK,new DialogInterface.OnClickListener() 
										     {						
													@Override
													public void onClick(DialogInterface dialoginterface, int i){}
			      	         		     });

							bIsTwoWayAudio = !bIsTwoWayAudio;//refresh the twowayaudio button 
							aviNVRModule.TwoWayAudioClose();
			 				bclearTwoWayAudio = true;
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}else if(ret != 1)
						{
							AlertDialog.Builder alertDialogBuilder = 
			     	        		new AlertDialog.Builder(actNewIshow.this)

			      	        			   .setTitle("Server Fail")
			      	        			   .setMessage("")
			      	        			.setPositiveButton(R.string.DELETE_OK,new DialogInterface.OnClickListener() 
										     {						
													@Override
													public void onClick(DialogInterface dialoginterface, int i){}
			      	         		     });

							bIsTwoWayAudio = !bIsTwoWayAudio;
							aviNVRModule.TwoWayAudioClose();
			 				bclearTwoWayAudio = true;
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}else
						{
							//started successfully, show the microphone icon
							PrtrMicrophone.setVisibility(View.VISIBLE);
				    	    LscpMicrophone.setVisibility(View.VISIBLE);
				    	    PrtrTwoWayAudio.setBackgroundDrawable(audio_dw);
				    	    LscpTwoWayAudio.setBackgroundDrawable(audio_dw);
				    	    
				    	    Log.d("iViewer", "startRecording()");
							// The recorder uses CHANNEL_IN_DEFAULT at 8000 Hz with bufferSize,
							// which was computed for mono 16-bit input.
							recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
									8000,
									AudioFormat.CHANNEL_IN_DEFAULT,
									AudioFormat.ENCODING_PCM_16BIT,
									bufferSize);
							// Streaming-mode player for the remote side: 8000 Hz, mono, 16-bit,
							// with a 3840-byte buffer. playListenDataFromBuffer writes into it.
							trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC,8000, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,listenBufferSize,AudioTrack.MODE_STREAM) ;
							
							//deal with start recording in the new thread
							recorder.startRecording();
							recordingThread=new Thread(new Runnable(){
								public void run() {
								writeAudioDataToBuffer();
								}
								}, "AudioRecorder Thread");
							
							// The thread loops in writeAudioDataToBuffer until bIsTwoWayAudio goes
							// false, then does its own cleanup.
							recordingThread.start();
							
							// Once playing, data written by playListenDataFromBuffer is heard.
							trackplayer.play();
						}
					}else
					{
						// The two-way audio buttons stay unclickable for the one-second wait. The
						// wait runs on the click thread while audioLock is held.
						PrtrTwoWayAudio.setClickable(false);
			    	    LscpTwoWayAudio.setClickable(false);
			    	    
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Stopping hides the speaker toggles. If the boost was on, the music
						// volume returns to the level saved when the boost was turned on.
						PrtrMicrophone.setVisibility(View.GONE);
						LscpMicrophone.setVisibility(View.GONE);
						if(bIsMicrophone)
						{
							audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC,currentvolume, 0);
							PrtrMicrophone.setBackgroundDrawable(microphone_up);
				    	    LscpMicrophone.setBackgroundDrawable(microphone_up);
						}
						bIsMicrophone = false;
						PrtrTwoWayAudio.setBackgroundDrawable(audio_up);  
						LscpTwoWayAudio.setBackgroundDrawable(audio_up);  
						PrtrTwoWayAudio.setClickable(true);
						LscpTwoWayAudio.setClickable(true);
					}
				}//synchronized
			}
		};
		
		MicrophoneListener = new OnClickListener()
		{

				@Override
				public void onClick(View v) 
				{
					// Turning the boost on saves the current music volume and raises it to the
					// maximum; turning it off restores the saved level.
					bIsMicrophone = !bIsMicrophone;
					if(bIsMicrophone)
					{
						PrtrMicrophone.setBackgroundDrawable(microphone_dw);
						LscpMicrophone.setBackgroundDrawable(microphone_dw);
						currentvolume = audioSpeaker.getStreamVolume(AudioManager.STREAM_MUSIC);
						audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					}else
					{
						PrtrMicrophone.setBackgroundDrawable(microphone_up);
						LscpMicrophone.setBackgroundDrawable(microphone_up);
						Log.d("currentvolume", String.valueOf(currentvolume));
						audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC, currentvolume, 0);
					}
			}

		};
		myDialog = null;
		freezeTime = 1000;

		//Exit Screen
		ExitBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Exit and playback are locked first, so they cannot be pressed again while the
				// poll loop winds down.
				PrtrExitBtn.setClickable(false);
				Lscpback.setClickable(false);
				PrtrPlayBackBtn.setClickable(false);
		        Lscpplayback.setClickable(false);
		        // Clearing the audio flag ends the recording loop. That thread then releases the
		        // recorder and, because bEndThread is set, closes the tool service.
		        if(bIsTwoWayAudio){
		        	bIsTwoWayAudio = false;
		        }
		        endmessage = true;
				bEndThread = true;
				
				// The Back to NVR List dialog runs on its own looper thread. The poll loop reads
				// goToPage after it sees bEndThread.
				runEndThreadDialog();
				goToPage = avsDefine.GOTO_PAGE.EXIT;
			}
		};
		
		TimeBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{

				// Time leads to the playback page. The button looks pressed and the other
				// navigation buttons are locked while the poll loop closes the services.
				PrtrPlayBackBtn.setClickable(false);
				Lscpplayback.setClickable(false);
				PrtrExitBtn.setClickable(false);
				Lscpback.setClickable(false);
				PrtrTime.setBackgroundDrawable(time_dw);
				LscpTime.setBackgroundDrawable(time_dw);
				bEndThread = true;
				goToPage = avsDefine.GOTO_PAGE.PLAYBACK;
			
			}
		};
		
		EventBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{	
				// Same flow as the Time button, with EVENT as the target page.
				PrtrPlayBackBtn.setClickable(false);
				Lscpplayback.setClickable(false);
				PrtrExitBtn.setClickable(false);
				Lscpback.setClickable(false);
				
				
				PrtrEvent.setBackgroundDrawable(event_dw);
				LscpEvent.setBackgroundDrawable(event_dw);
				bEndThread = true;
				goToPage = avsDefine.GOTO_PAGE.EVENT;
			}
		};

		btPTZSpeedUpPressed = new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
			if(bIsPtzEnable){
			// The level is kept within 1 to 4. From 4 the increment gives 5, which is clamped back
			// to 4, so the SDK is sent 4 again.
			int nSpeed = nSpeedLevel;
	        if(++nSpeed < 1) nSpeed = 1;
	        else if(nSpeed > 4) nSpeed = 4;
	        
	        // The SDK result is only logged; nSpeedLevel and the label change either way.
	        int ret = aviNVRModule.aviSetSpeedNumber(nStartChannel, nSpeed );
	        Log.e("Speed ret = "+ret ,"!!!!!!!!!!!!");
	        nSpeedLevel = nSpeed;
	        SpeedBtn.setText("Speed "+String.valueOf(nSpeed));
			}
	        RecordTouchTime();
			}
		};
		
		btPTZSpeedDownPressed = new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(bIsPtzEnable){
				int nSpeed = nSpeedLevel;
			 	        // From 1 the decrement gives 0, which is clamped back to 1; from 3 it
			 	        // gives 2.
			 	        if(--nSpeed < 1) nSpeed = 1;
			 	        else if(nSpeed > 4) nSpeed = 4;
			 	        
	        int ret = aviNVRModule.aviSetSpeedNumber(nStartChannel, nSpeed );
	        Log.e("Speed ret = "+ret,"!!!!!!!!!!!!");
	        nSpeedLevel = nSpeed;
	        SpeedBtn.setText("Speed "+String.valueOf(nSpeed));
				}
		 	        RecordTouchTime();
			}
		};

		PrvPageBtnListener = new OnClickListener() 
		{		
	  		@Override
	  		public void onClick(View v) 
	  		{
	  			changeChannelPage(0);//0: backward
			}
		};
		
		NextPageBtnListener = new OnClickListener() 
		{		
	  		@Override
	  		public void onClick(View v) 
	  		{
	  			changeChannelPage(1);
	  			 //1:Forward
	  		}
		};
		
		ChNumBtnListener = new OnClickListener()
		{
			public void onClick(View v)
			{  
					  
			Log.d("++++++++++++++++++","--------------------" ); 
				 // The static view flag flips, and bLoseView skips drawing the next message while
				 // the layouts change.
				 bIsSigleCh = !bIsSigleCh;
				 bLoseView  = true;
				 if(bIsSigleCh)
				 { 
				    // Going to one channel shows tile 0's last picture in the single view until a
				    // fresh frame arrives.
				    Image0 = Image[0].getDrawable();
				    Image[4].setImageDrawable(Image0);
				    PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    bSetImage = false;
				 }
				
		    	 // isOpen is the new bIsSigleCh: true shows the single view with MODE_1, false
		    	 // shows the four tiles with MODE_4.
		    	 ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.SCREEN_SPLIT_BTN,bIsSigleCh);
		    	 if(!bIsSigleCh)
		    	 {
		    		// Leaving PTZ or preset mode for the four tiles copies the single view's
		    		// caption and picture into tile nImageViewNum and falls back to channel-button
		    		// mode.
		    		if(nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN || nCurrentMode == LIVE_LAYOUT_MODE.PRESET_BTN)
		    		{
		    		  Channel_bar[nImageViewNum].setText(Channel_bar[4].getText()); //get channel bar to four image view
		  			  Image[nImageViewNum].setImageDrawable(Image[4].getDrawable());//get display bmp
		    		  nCurrentMode = LIVE_LAYOUT_MODE.CHANNEL_BTN;
		    		  bIsPtz = false;
		    		}
		    	 }
		        
			    RecordTouchTime();
			}

		};
	  
		PopUpMenuListener = new OnClickListener()
		{
			public void onClick(View v)
			{	

				// The pop-up menus of both orientations toggle together, driven by the portrait
				// copy's visibility.
				if(PrtrPopupLayout.getVisibility() == View.VISIBLE)
				{
	    			PrtrPopupLayout.setVisibility(View.GONE);
	    			PrtrPopMenuArrow.setVisibility(View.GONE);
	    			
	            	LscpPopupLayout.setVisibility(View.GONE);
	            	LscpPopMenuArrow.setVisibility(View.GONE);
	    			
	            	PrtrOther.setBackgroundDrawable(other_up);
	    			LscpOther.setBackgroundDrawable(other_up);
				}else
				{   
	    			PrtrPopupLayout.setVisibility(View.VISIBLE);
	    			PrtrPopMenuArrow.setVisibility(View.VISIBLE);
	    			
	            	LscpPopupLayout.setVisibility(View.VISIBLE);
	            	LscpPopMenuArrow.setVisibility(View.VISIBLE);
	    			
	            	PrtrOther.setBackgroundDrawable(other_dw);
	    			LscpOther.setBackgroundDrawable(other_dw);


				}
				// The playback menu is closed as well, so at most one of the two menus is open.
				if(PrtrPlayMenuLayout.getVisibility() == View.VISIBLE)
				{
					PrtrPlayBackBtn.setBackgroundDrawable(playback_up);
					Lscpplayback.setBackgroundDrawable(playback_up);
					PrtrPlayMenuLayout.setVisibility(View.GONE);
					PrtrPlaybackMenuArrow.setVisibility(View.GONE);
					LscpPlayMenuLayout.setVisibility(View.GONE);
					LscpPlaybackMenuArrow.setVisibility(View.GONE);
				}			
			}
		};

		
		PlaybackMenuListener = new OnClickListener()
		{
			public void onClick(View v)
			{	
				// Toggles the playback menu in both orientations and closes the pop-up menu if it
				// is open.
				if(PrtrPlayMenuLayout.getVisibility() == View.GONE)
				{
					PrtrPlayBackBtn.setBackgroundDrawable(playback_dw);
					Lscpplayback.setBackgroundDrawable(playback_dw);
					PrtrPlayMenuLayout.setVisibility(View.VISIBLE);
					PrtrPlaybackMenuArrow.setVisibility(View.VISIBLE);
					LscpPlayMenuLayout.setVisibility(View.VISIBLE);
					LscpPlaybackMenuArrow.setVisibility(View.VISIBLE);
				}else
				{
					PrtrPlayBackBtn.setBackgroundDrawable(playback_up);
					Lscpplayback.setBackgroundDrawable(playback_up);
					PrtrPlayMenuLayout.setVisibility(View.GONE);
					PrtrPlaybackMenuArrow.setVisibility(View.GONE);
					LscpPlayMenuLayout.setVisibility(View.GONE);
					LscpPlaybackMenuArrow.setVisibility(View.GONE);
				}
				if(PrtrPopupLayout.getVisibility() == View.VISIBLE){
					PrtrPopupLayout.setVisibility(View.GONE);
	    			PrtrPopMenuArrow.setVisibility(View.GONE);
	    			
	            	LscpPopupLayout.setVisibility(View.GONE);
	            	LscpPopMenuArrow.setVisibility(View.GONE);
	    			
	            	PrtrOther.setBackgroundDrawable(other_up);
	    			LscpOther.setBackgroundDrawable(other_up);
				}
			}
		};
		
		
		touchListener = new OnTouchListener()
		{	
			public boolean onTouch(View v, MotionEvent event)
			{
			switch (event.getAction())
		    {

		        // Each touch down starts touch timing and records the start point for the swipe
		        // and tap checks below.
		        case MotionEvent.ACTION_DOWN:
		        bRecordTouchTime = true;
		        
			    // In landscape, every touch down shows or hides the whole control overlay.
			    if(!bIsPortraitMode)
			    {
			    	if(LscpAllControlLayout.getVisibility() == View.GONE){
			    		Log.e("sHOW", "!!");
			    		
			    		LscpAllControlLayout.setVisibility(View.VISIBLE);
			    		if(LscpChannelLayout.getVisibility() == View.GONE){
			    			Log.e("LscpChannelLayout GONE ", "!!");
			    		}
			    	}
			    	else
					{
						Log.e("Hide", "!!");
						LscpAllControlLayout.setVisibility(View.GONE);
						Log.e("LscpChannelLayout GONE ", "!!");
					}
	    	    }
		    	if(!bIsSigleCh){
		    		// In quad view the first tap lifts the counter from zero or less to 2 and
		    		// later taps add 1. Each handler message clears it.
		    		if(nNoDoubleTap <= 0)
				      nNoDoubleTap +=2;
			    	else 
				          nNoDoubleTap +=1; 
		    	}
		            
				RecordTouchTime();
				// Event coordinates are relative to the view that received the touch.
				gDOWNX = (int)event.getX();//x coots
				gDOWNY = (int)event.getY();//y coots
				break;//DOWN END

			case MotionEvent.ACTION_MOVE:
				// More than 5 px sideways is a swipe, not a tap.
				if(Math.abs((int)event.getX()-gDOWNX) > 5)
					bmove = true;
				break;
				
			// Any release closes both menus in both orientations before the gesture is
			// interpreted.
			case MotionEvent.ACTION_UP:

				PrtrPopupLayout.setVisibility(View.GONE);
    			PrtrPopMenuArrow.setVisibility(View.GONE);
    			
            	LscpPopupLayout.setVisibility(View.GONE);
            	LscpPopMenuArrow.setVisibility(View.GONE);
    			
            	PrtrOther.setBackgroundDrawable(other_up);
    			LscpOther.setBackgroundDrawable(other_up);
    			
    			PrtrPlayBackBtn.setBackgroundDrawable(playback_up);
    			Lscpplayback.setBackgroundDrawable(playback_up);
				PrtrPlayMenuLayout.setVisibility(View.GONE);
				PrtrPlaybackMenuArrow.setVisibility(View.GONE);
				LscpPlayMenuLayout.setVisibility(View.GONE);
				LscpPlaybackMenuArrow.setVisibility(View.GONE);

			    gUPX = (int)event.getX();
			    gUPY = (int)event.getY();
            	// A swipe in the single view moves to the next or previous channel. In the
            	// four-tile view it only resets bmove.
            	if(bmove)
            	{
            		if(nSplitNum != 4)//if 1 split,slide channel
            		{
            			// A finger moving left (down x greater than up x) means the next channel.
            			// For example, down at x=300 and up at x=100 moves channel 15 to 16, which
            			// is then clamped to nNumOfChannel - 1 if needed.
            			if(gDOWNX > gUPX)//Right Slide
        	    		{
        	    			++nStartChannel;
        	    			if(nStartChannel>=nNumOfChannel)
        	    				nStartChannel = nNumOfChannel-1;
        	    		}else
        	    		{
        	    			--nStartChannel;
        	    			if(nStartChannel<0)
        	    				nStartChannel = 0;        
        	    		}
            			     	    		
            			// Crossing a page edge turns the page. With 16 per page on page 0, channel
            			// 16 is >= (0+1)*16, so changeChannelPage(1) runs.
            			if(nStartChannel>=(nChannelPage+1)*ChannelNum)
            			{
        	    			changeChannelPage(1);
            			}else if(nStartChannel<nChannelPage*ChannelNum)
            			{
        	    			changeChannelPage(0);
            			}
        	    		// nStartChannel is absolute here; SetSelectChannelBtn reduces it modulo
        	    		// ChannelNum further down.
        	    		SetSelectChannelBtn(nStartChannel);
        	    		nCurrentSel = nStartChannel;
            		}
		    		
            		bmove = false;
            		break;
            	}
            	// A tap only counts in the connected four-tile view. Because of the ||, staying
            	// within 5 px on either axis is enough.
            	if(bConnected && !bmove && !bIsSigleCh
            			&& (Math.abs(gUPX-gDOWNX)<=5 || Math.abs(gUPY-gDOWNY)<=5))
            	{
            		// The 400 ms wait lets a second tap raise nNoDoubleTap before the handler
            		// checks it. The message is then handled on the handler's thread.
            		new Thread(new Runnable() 
					{
						public void run() 
						{
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mTouchEventHandler.sendEmptyMessage(0);
					    }
				  }).start();
            	}
			   break;
			default:
				break;
		    }
			   // Every event is consumed, so this listener sees the whole gesture.
			   return true;
			}
		}; 

		// This handler opens a tile only after a lone tap (the counter at 2), while the landscape
		// channel bar is not on screen and the quad view is shown. A second tap within the 400 ms
		// lifts the counter to 3, so only the second tap's message opens a tile. Each message
		// clears the counter, so a press that sent none does not hold later taps off.
		mTouchEventHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				if(nNoDoubleTap <= 2 && !LscpChannelLayout.isShown() && !bIsSigleCh)
				{
					nNoDoubleTap = 0;
					// Touchlayout is the four-tile layout of the current orientation. The
					// arguments are its top, bottom, left and right, then the down point as y and
					// x.
					int nTile = touchView(Touchlayout
							.getTop(),Touchlayout.getBottom(),
							Touchlayout.getLeft(),Touchlayout.getRight(),gDOWNY,gDOWNX);

					// 4 means the point fell in no quarter, so the view stays as it is.
					if(nTile == 4)
			        	return;
					// With nSplitNum at 1, SetSelectChannelBtn inside touchToShowSingleView
					// queries PTZ and POS support for the new channel.
					nSplitNum = 1;
			        touchToShowSingleView(nTile);
				}else
					nNoDoubleTap = 0;
			}
		};
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v("actNewIshow","onCreate");

        // The title bar has to be removed before setContentView is called.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The status bar height is looked up by resource name; it stays 0 when the name does not
        // resolve.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusbarHieght=getResources().getDimensionPixelSize(resourceId);


        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //Screen diagonal in inches
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        // LineLength keeps the squared width term, not the diagonal.
        LineLength = x;
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        //Two cases for easy to distinguish which layout should be use
        Log.d("debug", "Screen inches : " + screenInches);
        // Example: 1080 x 1920 px at 480 dpi on both axes gives 2.25 and 4 inches, so the diagonal
        // is sqrt(5.06 + 16), about 4.59, and the small layout with 16 buttons per page is used.
        if(screenInches >= 7.0)
        {
        	setContentView(R.layout.newhdishow);
        	this.ChannelNum = 36;
        	NetworkStatusHeight = 338;
        }
        else 
        {
        	setContentView(R.layout.new_ishow);
        	this.ChannelNum = 16;
        	NetworkStatusHeight = 158;
        }
        
        // The handler has to exist before openPDAStream starts the thread that posts to it.
        viewHandler = new myMessage();
        // Order matters. processViews binds the views, DetectScreenDirect sets bIsPortraitMode,
        // ChangeResource aliases the visible copy, processControllers attaches listeners, and
        // initialView reads the extras and marks channel buttons through the alias.
        processViews();
        DetectScreenDirect();
        ChangeResource();
        processControllers();
        initialView();
        this.setImageSize();
        
        // Taken after setImageSize, so they hold the computed sizes.
        Prtrparams=PrtrSingleImage.getLayoutParams();
        Lscpparams=LscpSingleImage.getLayoutParams();
        
        POSList.clear();
        POSString = "";
        
        // Both native inits run before the stream thread uses the module.
        aviNVRModule.NativeInit();
        aviNVRModule.TwoWayAudioNativeInit();
        try {
            // IP, Port, ID and PW were filled in by initialView. The call only starts the
            // background thread, and its checked exception is printed.
            openPDAStream(IP, Port, ID, PW);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // NORMAL_SCREEN leaves PTZ and two-way audio unclickable until channel selection and the
        // 2001 message enable them.
        ModeSwitch(this.bIsPortraitMode, avsDefine.LIVE_LAYOUT_MODE.NORMAL_SCREEN,true);
    }
    
    //Size the image views according to the current screen orientation
    private void setImageSize()
    {   
        // Finds a width at which a 4:3 image plus the status area fits on screen. Portrait views
        // are then sized width by width*3/4, landscape views width*4/3 by width, and tiles at half
        // those sizes.
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // Both branches start from the shorter screen side: the height in landscape, the width in
        // portrait.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            //Shrink the width until the 4:3 image fits beside the status area
        	width = metrics.heightPixels;
        	// The width shrinks in 10 px steps until width/4*3 fits the long side minus
        	// (NetworkStatusHeight + 44) * density - 100. For example, a long side of 1920 at
        	// density 3 with 158 gives a limit of 1920 - 606 - 100 = 1214; width 1080 gives 810,
        	// which fits at once.
        	while((width/4*3) > metrics.widthPixels-(this.NetworkStatusHeight+44)*metrics.density-100)
        	{
        		width-=10;
        	}
        	Log.d("INITwidth", String.valueOf(metrics.heightPixels)  );
        }

        else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            //Shrink the width until the 4:3 image fits above the status area
        	width = metrics.widthPixels;
        	while((width/4*3) > metrics.heightPixels-(this.NetworkStatusHeight+44)*metrics.density-100)
        	{
        		width-=10;
        	}
        	Log.d("INITwidth", String.valueOf(metrics.widthPixels)   );
        }

        //Adjust image size in portrait mode
        ViewGroup.LayoutParams params = this.PrtrSingleImage.getLayoutParams(); 
        // Integer division truncates: width 1080 gives 1080/4*3 = 810, and width 1082 also gives
        // 810.
        params.width  = width;
        params.height = width/4*3;
        this.PrtrSingleImage.setLayoutParams(params);
        
        params = this.PrtrPtzArrowBox.getLayoutParams();
        params.width = width;
        params.height = width/4*3;
        this.PrtrPtzArrowBox.setLayoutParams(params);
        
        params = this.PrtrPOS.getLayoutParams();
        params.width = width;
        params.height = width/4*3;
        this.PrtrPOS.setLayoutParams(params);
        
        params = this.PrtrSingleImageLayout.getLayoutParams();
        params.width = width;
        params.height = width/4*3;
        this.PrtrSingleImageLayout.setLayoutParams(params);

        
        params = this.Prtr4ScreenLayout.getLayoutParams();
        params.width = width;
        params.height = width/4*3;
        this.Prtr4ScreenLayout.setLayoutParams(params);
       
        
        //Adjust image size in landscape mode
        params = this.LscpSingleScreenLayout.getLayoutParams();
        // Landscape swaps the axes: width 1080 gives 1440 by 1080 here.
        params.width = width/3*4;
        params.height = width;
        this.LscpSingleScreenLayout.setLayoutParams(params);
        
        params = this.LscpSingleImage.getLayoutParams();
        params.width = width/3*4;
        params.height = width;
        this.LscpSingleImage.setLayoutParams(params);
        
        params = this.LscpPtzArrowBox.getLayoutParams();
        params.width = width/3*4;
        params.height = width;
        this.LscpPtzArrowBox.setLayoutParams(params);
        
        //Adjust image size in 4 screen mode
        params = this.Prtr4Image01.getLayoutParams();
        // Example: width 1080 gives portrait tiles of 540 by 405.
        params.width  = width/2;
        params.height = width/2/4*3;
        this.Prtr4Image01.setLayoutParams(params);
        
        params = this.Prtr4Image02.getLayoutParams();
        params.width  = width/2;
        params.height = width/2/4*3;
        this.Prtr4Image02.setLayoutParams(params);
        
        params = this.Prtr4Image03.getLayoutParams();
        params.width  = width/2;
        params.height = width/2/4*3;
        this.Prtr4Image03.setLayoutParams(params);
        
        params = this.Prtr4Image04.getLayoutParams();
        params.width  = width/2;
        params.height = width/2/4*3;
        this.Prtr4Image04.setLayoutParams(params);
        
        params = this.LscpPlayBackScreenBox.getLayoutParams();
        // Example: width 1080 gives landscape tiles of 720 by 540.
        params.width  = width/2/3*4;
        params.height = width/2;
        this.LscpPlayBackScreenBox.setLayoutParams(params);
        
        params = this.Lscp4Image02.getLayoutParams();
        params.width  = width/2/3*4;
        params.height = width/2;
        this.Lscp4Image02.setLayoutParams(params);
        
        params = this.Lscp4Image03.getLayoutParams();
        params.width  = width/2/3*4;
        params.height = width/2;
        this.Lscp4Image03.setLayoutParams(params);
        
        params = this.Lscp4Image04.getLayoutParams();
        params.width  = width/2/3*4;
        params.height = width/2;
        this.Lscp4Image04.setLayoutParams(params);
        
    }
    
    //Initial view settings
    private void initialView()
    {
        //System status layout initial
        this.PrtrChNumSwtich.setClickable(false);
        // These controls start unclickable. The poll thread and the 2001 handler enable them once
        // the preview starts.
        this.PrtrSnapshot.setClickable(false);
        this.LscpChNumSwtich.setClickable(false);
        this.LscpSnapshot.setClickable(false);
        this.PrtrPlayBackBtn.setClickable(false);
        this.Lscpplayback.setClickable(false);
        this.IOBtn.setClickable(false); 
        this.IOBtn.setBackgroundDrawable(io_un);
        this.Snapshot.setClickable(false);
        this.Snapshot.setBackgroundDrawable(snapshot_un); 
        
        // The volumes are read now so the speaker boost can restore them later.
        this.audioSpeaker = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        this.maxVolume = this.audioSpeaker.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.currentvolume = this.audioSpeaker.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The intent must carry extras; IP, Port, ID, PW, SplitNum and StartChannel are read from
        // them, and a missing int extra reads as 0.
        Bundle extras = this.getIntent().getExtras();
        this.IP = extras.getString("IP");
        this.Port = extras.getInt("Port");
        this.ID = extras.getString("ID");
        this.PW = extras.getString("PW");
        this.IP = tcpTool.getAddrFromIP(this.IP);
        this.nSplitNum = extras.getInt("SplitNum");
        // Both the start channel and the selection come from StartChannel.
        this.nStartChannel =this.nCurrentSel= extras.getInt("StartChannel");

        //Update channel group
        for (int i = 0; i < this.nSplitNum; i++)
        {
            // Paints the start group's buttons light grey through the channel alias. For example,
            // StartChannel 21 with 16 per page and split 4 gives 21 % 16 = 5 and 5/4*4 = 4, so
            // buttons 4 to 7.
            this.channel[(this.nStartChannel%this.ChannelNum)/this.nSplitNum*this.nSplitNum+i].setTextColor(Color.rgb(180, 180, 180));
        }
    }


	
	// Binds every portrait and landscape view by id, fills PrtrChannel and LscpChannel by name,
	// and loads the button images. It must run after setContentView and before anything touches
	// these fields.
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
	    // An alpha of 178 out of 255 makes the bottom bar partly see-through.
	    LscpBottomBar.getBackground().setAlpha(178);
		String packageName = getApplicationContext().getPackageName();		
		// channel buttons are looked up by name: PrtrCh01, PrtrCh02, ...
		nChannelBtnId = R.id.PrtrCh01;
		int resID;
		String ButtonId="";
		// Ids are built as PrtrCh01, PrtrCh02 and so on up to ChannelNum. Indexes below 9 get a
		// leading zero, so index 8 gives PrtrCh09 and index 9 gives PrtrCh10.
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
            resID = getResources().getIdentifier(ButtonId,"id",packageName);
            PrtrChannel[i] = (Button)findViewById(resID);
		}
		nChannelBtnId = R.id.LscpCh01;
		for(int i=0;i<ChannelNum;i++)
		{
			ButtonId="LscpCh";
			if(i <9)
			{	
				ButtonId +="0";
			}
			ButtonId += (i+1);	
            resID = getResources().getIdentifier(ButtonId,"id",packageName);
            LscpChannel[i] = (Button)findViewById(resID);
		}
		// Channel_bar always holds the portrait captions, in both orientations.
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
	    // bmOverlay is a blank ARGB_8888 bitmap with the disable image's dimensions.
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
	

    
    // Attaches the shared listeners to both orientations' buttons, so a press on either copy runs
    // the same code, and that code updates both copies.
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

    	// One adapter built from the preset array resource serves both spinners.
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.ptz_preset_array, R.layout.spinnerstyle);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        PrtrPresetSpinner.setAdapter(adapter);
        PrtrPresetSpinner.setOnItemSelectedListener(PresetSpinnerListener);
        // PresetPoint is still 0 here, so both spinners start on the first item.
        PrtrPresetSpinner.setSelection(PresetPoint); 
        
        LscpPresetSpinner.setAdapter(adapter);
        LscpPresetSpinner.setOnItemSelectedListener(PresetSpinnerListener);
        LscpPresetSpinner.setSelection(PresetPoint);
        
    	// The same touch listener serves the portrait live layout and both landscape view layouts.
    	PrtrLiveLayout.setOnTouchListener(touchListener);
    	Lscp4ScreenLayout.setOnTouchListener(touchListener);
    	LscpSingleScreenLayout.setOnTouchListener(touchListener);    	
    	
    	// Consuming every touch on these two bars keeps those touches from reaching a parent's
    	// touch handling.
    	LscpChannelLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}					
		});
    	
    	LscpBottomBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        // onCreate calls this before the poll thread sets nNumOfChannel, so at that point both
        // channel blocks are skipped and the page arrows are made unclickable. ChangeChannelBtns
        // attaches the channel listeners once the count is known.
        if (nNumOfChannel > 0) {
        	for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
                final int nChId = i;
                channel[nChId].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	nStartChannel = nChId + ChannelNum * nChannelPage;
                        PrtrPOS.setVisibility(View.GONE);
                        LscpPOS.setVisibility(View.GONE);
                        PrtrPOS.setText("");
                        LscpPOS.setText("");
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
    
    
    // Points Image, the toggles, the page and speed buttons, channel and the POS and pop-up
    // aliases at the copy chosen by bIsPortraitMode. It then refreshes the channel buttons and, in
    // PTZ mode, the PTZ buttons. It must run after DetectScreenDirect.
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
    	// The PTZ buttons are rebound to the new orientation's ids.
    	if (nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN) {
    		SetPtzControlBtn();
    		SetPtzSpeedBt_isClickable();
    	}

    }
    
    // Resets the visible channel buttons, highlights the start group, attaches channel listeners
    // and sets the page arrows. All of this depends on nNumOfChannel, so it only does work after
    // connecting.
    private void ChangeChannelBtns() {
    	if (nNumOfChannel > 0) {
            for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
            	// In landscape, the background resource is removed as well.
            	channel[i].setBackgroundColor(Color.TRANSPARENT);
            	if (!bIsPortraitMode) {
            		channel[i].setBackgroundResource(0);
				}
                channel[i].setTextColor(Color.rgb(0xb4,0xb4,0xb4));
                nChannelBtnId--;
            }

            // Highlights the start group's buttons on the page. For example, start 21 with 16 per
            // page and split 4 highlights buttons 4 to 7.
            for (int i = 0; i < nSplitNum; i++) {
            	channel[(((nStartChannel % ChannelNum) / nSplitNum) * nSplitNum) + i].setBackgroundDrawable(button_dw);
            	channel[(((nStartChannel % ChannelNum) / nSplitNum) * nSplitNum) + i].setTextColor(Color.rgb(0x35,0xb8,0xfb));
            }

            for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) { // set channel control
              final int nChId = i;
              channel[nChId].setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                	  // Clicks that arrive while a stream change is pending are dropped.
                	  if (checkSteamTimer == null) {
                		  Log.d("actNewIshow", "********** Get UI Command");
	                      // The button index plus the page offset gives the absolute channel:
	                      // button 3 on page 1 with 16 per page is channel 19. The poll loop sees
	                      // the new group on its next pass.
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
        // changeChannelPage for the previous page and 1 for the next.
        if (nNumOfChannel > ChannelNum) {
            PrvPageBtn.setBackgroundDrawable(page_up_btn);
            NextPageBtn.setBackgroundDrawable(page_down_btn);
            PrvPageBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    changeChannelPage(0);
                }

            });

            NextPageBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    changeChannelPage(1);
                }

            });

            // On page 0 the back arrow is locked, and on the last page the forward arrow. The last
            // page is (nNumOfChannel - 1) / ChannelNum, so 36 channels with 16 per page give page
            // 2.
            if (nChannelPage == 0) {
            	PrvPageBtn.setClickable(false);
            	PrvPageBtn.setBackgroundDrawable(page_up_un);
            } else if (nChannelPage >= (nNumOfChannel - 1) / ChannelNum) {
            	NextPageBtn.setClickable(false);
            	NextPageBtn.setBackgroundDrawable(page_down_un);
            }
        }    	
    }
    
    // Reads the current orientation and sets bIsPortraitMode. It shows that orientation's live
    // layout with the single or four-tile view from bIsSigleCh and points Touchlayout at its
    // four-tile layout.
    private void DetectScreenDirect() {
    	// The landscape control overlay starts hidden; touches show it.
    	LscpAllControlLayout.setVisibility(View.GONE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bIsPortraitMode = false;
			LscpLiveLayout.setVisibility(View.VISIBLE);
			PrtrLiveLayout.setVisibility(View.INVISIBLE);
			
			LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			if (bIsSigleCh) {
				LscpSingleScreenLayout.setVisibility(View.VISIBLE);
			} else {
				Lscp4ScreenLayout.setVisibility(View.VISIBLE);
			}
			
			PrtrSingleScreenLayout.setVisibility(View.GONE);
			Prtr4ScreenLayout.setVisibility(View.GONE);						
			LscpPtzPresetLayout.setVisibility(View.INVISIBLE);
			// Touchlayout is the layout whose bounds touchView divides into quarters.
			Touchlayout = Lscp4ScreenLayout;
			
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
			Touchlayout = Prtr4ScreenLayout;
		} 
    }


	// Shows the panels for ModeId in the orientation given by ScreenDirect. For CHANNEL_BTN,
	// PTZ_BTN and PRESET_BTN, isOpen means the panel is open; for SCREEN_SPLIT_BTN it means the
	// single view. Most branches also set the PTZ, POS and split toggles of both orientations.
	private void ModeSwitch(boolean ScreenDirect,LIVE_LAYOUT_MODE ModeId, //ScreenDirect: true for portrait, false for landscape
			boolean isOpen)
	{
		if (ScreenDirect) {
			// The case labels are LIVE_LAYOUT_MODE constants.
			switch (ModeId) {
			// Closes the PTZ and preset panels and relabels the buttons from the page start: page
			// 1 with 16 per page starts at 17.
			case CHANNEL_BTN:
				PrtrPtzLayout.setVisibility(View.GONE);						
				PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
				LscpPtzSwtich.setBackgroundDrawable(ptz_up);
				PrtrPtzPresetLayout.setVisibility(View.GONE);
				if (isOpen)
					PrtrChannelLayout.setVisibility(View.VISIBLE);
				SetSelectChannelBtn(nCurrentSel);
				SetChannelButtonText(ChannelNum * nChannelPage + 1);
				break;
			case SCREEN_SPLIT_BTN:
				if (isOpen) {
					nSplitNum = MODE_1;
					// UpdateChannelButtonStatus also moves nStartChannel to the start of its group
					// on the current page.
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(View.GONE);
					PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
					Lscp4ScreenLayout.setVisibility(View.GONE);
					LscpSingleScreenLayout.setVisibility(View.VISIBLE);
					// Before the connection, the split toggle is locked and shown as unavailable.
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_up);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_up);						
					} else {
						ChNumBtn.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_un);
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
					}
					// Both SDK queries run on the calling thread, which for clicks is the UI
					// thread.
					int nPtzEnable = aviNVRModule.aviGetPtzGeneral(nStartChannel);
					int nPosEnable = aviNVRModule.getPOSEnable(nStartChannel);
					if (nSplitNum == MODE_1) {
						if (nPosEnable == 1) {
							Log.d("nPosEnable",nPosEnable+"");
							PrtrPosSwtich.setBackgroundDrawable(pos_up);
							PrtrPosSwtich.setClickable(true);
							LscpPosSwtich.setBackgroundDrawable(pos_up);
							LscpPosSwtich.setClickable(true);
						} 
						else{
							PrtrPosSwtich.setBackgroundDrawable(pos_un);
							PrtrPosSwtich.setClickable(false);
							LscpPosSwtich.setBackgroundDrawable(pos_un);
							LscpPosSwtich.setClickable(false);
						}
					} else {
						PrtrPosSwtich.setBackgroundDrawable(pos_un);
						PrtrPosSwtich.setClickable(false);
						LscpPosSwtich.setBackgroundDrawable(pos_un);
						LscpPosSwtich.setClickable(false);
					} 
					if (nSplitNum == MODE_1) {
						// A channel without PTZ support leaves the switch as it was.
						if (nPtzEnable > 0) {
							PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
							PrtrPtzSwtich.setClickable(true);							
							LscpPtzSwtich.setBackgroundDrawable(ptz_up);
							LscpPtzSwtich.setClickable(true);
							if (bIsPtz) {
								PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
								LscpPtzSwtich.setBackgroundDrawable(ptz_dw);																
							}
						}
					}
				} else {
					// For four tiles, UpdateChannelButtonStatus rounds the start down to its
					// group: start 6 on page 0 with 16 per page becomes 4.
					nSplitNum = MODE_4;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(View.VISIBLE);
					PrtrSingleScreenLayout.setVisibility(View.GONE);
					Lscp4ScreenLayout.setVisibility(View.VISIBLE);
					LscpSingleScreenLayout.setVisibility(View.GONE);
					// Four tiles turn POS off and clear its text.
					PrtrPOS.setVisibility(View.GONE);
					LscpPOS.setVisibility(View.GONE);
					PrtrPOS.setText("");
					LscpPOS.setText("");
					PrtrPosSwtich.setBackgroundDrawable(pos_un);
					LscpPosSwtich.setBackgroundDrawable(pos_un);
					PrtrPosSwtich.setClickable(false);
					LscpPosSwtich.setClickable(false);
					bPOS = false;
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_up);
						LscpChNumSwtich.setBackgroundDrawable(one_ch_up);
					} else {
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(one_ch_un);
					}
					// PTZ is not offered with four tiles.
					PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
					PrtrPtzSwtich.setClickable(false);
					LscpPtzSwtich.setBackgroundDrawable(ptz_un);
					LscpPtzSwtich.setClickable(false);
					PrtrPtzLayout.setVisibility(View.GONE);
					PrtrPtzPresetLayout.setVisibility(View.GONE);

					// btPTZOpenPressed toggles, so calling it while PTZ is enabled turns PTZ
					// control off.
					if (bIsPtzEnable) {
						try {
							btPTZOpenPressed();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				// The channel panel is shown after either split change.
				PrtrChannelLayout.setVisibility(View.VISIBLE);
				break;
			case PTZ_BTN:
				PrtrPtzPresetLayout.setVisibility(View.GONE);
				// Opening PTZ replaces the channel panel with the PTZ panel and shows the speed
				// level; closing reverses this.
				if (isOpen) {
					PrtrChannelLayout.setVisibility(View.GONE);
					PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);	
					LscpPtzSwtich.setBackgroundDrawable(ptz_dw);	
					PrtrPtzLayout.setVisibility(View.VISIBLE);
					SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));
				} else {
					PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
					LscpPtzSwtich.setBackgroundDrawable(ptz_up);
					PrtrPtzLayout.setVisibility(View.GONE);
					PrtrChannelLayout.setVisibility(View.VISIBLE);
				}
				SetSelectChannelBtn(nCurrentSel);

				break;
			// Both branches show the PTZ switch pressed; only the panels swap.
			case PRESET_BTN:
				PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
				LscpPtzSwtich.setBackgroundDrawable(ptz_dw);	
				if (isOpen) {
					PrtrPtzLayout.setVisibility(View.GONE);
					PrtrPtzPresetLayout.setVisibility(View.VISIBLE);
				} else {
					PrtrPtzLayout.setVisibility(View.VISIBLE);
					PrtrPtzPresetLayout.setVisibility(View.GONE);
				}
				SetSelectChannelBtn(nCurrentSel);
				break;
			// Restores the portrait layout after onCreate, showing the view that nSplitNum asks
			// for.
			case NORMAL_SCREEN:
				LscpLiveLayout.setVisibility(View.GONE);

				PrtrLiveLayout.setVisibility(View.VISIBLE);
				PrtrPtzLayout.setVisibility(View.GONE);
				PrtrPtzPresetLayout.setVisibility(View.GONE);
				PrtrChannelLayout.setVisibility(View.VISIBLE);

				// This tests the literal 1. Single-screen restore after rotation only matches if
				// SCREEN_SPLIT_BTN stored 1 in nSplitNum, which the portrait branch does through MODE_1.
				if (nSplitNum==1) {
					Prtr4ScreenLayout.setVisibility(View.GONE);
					PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
				}else {
					Prtr4ScreenLayout.setVisibility(View.VISIBLE);
					PrtrSingleScreenLayout.setVisibility(View.GONE);
				}
				// The PTZ switches and two-way audio buttons are locked here; channel selection
				// and the 2001 message unlock them.
				PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
				PrtrPtzSwtich.setClickable(false);
				LscpPtzSwtich.setBackgroundDrawable(ptz_un);
				LscpPtzSwtich.setClickable(false);
				PrtrTwoWayAudio.setClickable(false);
				LscpTwoWayAudio.setClickable(false);
				break;
			default:
				break;
			}
		} else {

			switch (ModeId) {
			case CHANNEL_BTN:
				LscpPtzLayout.setVisibility(View.GONE);			
				PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
				LscpPtzSwtich.setBackgroundDrawable(ptz_up);
				LscpPtzPresetLayout.setVisibility(View.GONE);
				if (isOpen)
					LscpChannelLayout.setVisibility(View.VISIBLE);
				SetSelectChannelBtn(nCurrentSel);
				SetChannelButtonText(ChannelNum * nChannelPage + 1);
				break;
			case SCREEN_SPLIT_BTN:
				if (isOpen) {
					// Landscape stores the literals 1 and 4 here, while portrait stores MODE_1 and
					// MODE_4. NORMAL_SCREEN in both branches compares against 1.
					nSplitNum = 1;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(View.GONE);
					PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
					Lscp4ScreenLayout.setVisibility(View.GONE);
					LscpSingleScreenLayout.setVisibility(View.VISIBLE);
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_up);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_up);						
					} else {
						ChNumBtn.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_un);
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
					}
					int nPtzEnable = aviNVRModule.aviGetPtzGeneral(nStartChannel);
					int nPosEnable = aviNVRModule.getPOSEnable(nStartChannel);
					Log.d("nPosEnable",nPosEnable+"");
					if (nSplitNum == MODE_1) {
						if (nPosEnable == 1) {
							Log.d("nPosEnable",nPosEnable+"");
							PrtrPosSwtich.setBackgroundDrawable(pos_up);
							PrtrPosSwtich.setClickable(true);
							LscpPosSwtich.setBackgroundDrawable(pos_up);
							LscpPosSwtich.setClickable(true);
						} 
						else{
							PrtrPosSwtich.setBackgroundDrawable(pos_un);
							PrtrPosSwtich.setClickable(false);
							LscpPosSwtich.setBackgroundDrawable(pos_un);
							LscpPosSwtich.setClickable(false);
						}
					} else {
						PrtrPosSwtich.setBackgroundDrawable(pos_un);
						PrtrPosSwtich.setClickable(false);
						LscpPosSwtich.setBackgroundDrawable(pos_un);
						LscpPosSwtich.setClickable(false);
					} 
					if (nSplitNum == MODE_1) {
						if (nPtzEnable > 0) {
							PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
							PrtrPtzSwtich.setClickable(true);
							LscpPtzSwtich.setBackgroundDrawable(ptz_up);
							LscpPtzSwtich.setClickable(true);
						}
					}

				} else {
					nSplitNum = 4;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(View.VISIBLE);
					PrtrSingleScreenLayout.setVisibility(View.GONE);
					Lscp4ScreenLayout.setVisibility(View.VISIBLE);
					LscpSingleScreenLayout.setVisibility(View.GONE);
					PrtrPOS.setVisibility(View.GONE);
					LscpPOS.setVisibility(View.GONE);
					PrtrPOS.setText("");
					LscpPOS.setText("");
					PrtrPosSwtich.setBackgroundDrawable(pos_un);
					LscpPosSwtich.setBackgroundDrawable(pos_un);
					PrtrPosSwtich.setClickable(false);
					LscpPosSwtich.setClickable(false);
					bPOS = false;
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_up);	
						LscpChNumSwtich.setBackgroundDrawable(one_ch_up);
					} else {
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(one_ch_un);
					}

					//No PTZ button here
					PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
					PrtrPtzSwtich.setClickable(false);
					LscpPtzSwtich.setBackgroundDrawable(ptz_un);
					LscpPtzSwtich.setClickable(false);
					LscpPtzLayout.setVisibility(View.GONE);
					LscpPtzPresetLayout.setVisibility(View.GONE);
					if (bIsPtzEnable) {
						try {
							btPTZOpenPressed();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				LscpChannelLayout.setVisibility(View.VISIBLE);
				break;
			// In landscape, the channel panel is hidden before either branch and is shown again
			// only when PTZ closes.
			case PTZ_BTN:
				LscpChannelLayout.setVisibility(View.GONE);
				LscpPtzPresetLayout.setVisibility(View.GONE);

				if (isOpen) {
					PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
					LscpPtzSwtich.setBackgroundDrawable(ptz_dw);
					// The portrait PTZ layout is updated too, so rotating back shows it open.
					LscpControlLayout.setVisibility(View.VISIBLE);
					PrtrPtzLayout.setVisibility(View.VISIBLE);
					LscpPtzLayout.setVisibility(View.VISIBLE);
					PrtrChannelLayout.setVisibility(View.GONE);
					SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));
				} else {
					PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
					// Closing PTZ in landscape also makes the PTZ switches unclickable. Portrait
					// PTZ_BTN leaves them clickable.
					PrtrPtzSwtich.setClickable(false);
					LscpPtzSwtich.setBackgroundDrawable(ptz_up);
					LscpPtzSwtich.setClickable(false);
					LscpPtzLayout.setVisibility(View.GONE);
					PrtrPtzLayout.setVisibility(View.GONE);
					LscpChannelLayout.setVisibility(View.VISIBLE);
					PrtrChannelLayout.setVisibility(View.VISIBLE);

				}
				SetSelectChannelBtn(nCurrentSel);
				break;
			case PRESET_BTN:
				LscpChannelLayout.setVisibility(View.GONE);
				PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
				LscpPtzSwtich.setBackgroundDrawable(ptz_dw);
				// In landscape, the preset panel takes the place of the control layout rather than
				// the PTZ layout.
				if (isOpen) {
					LscpControlLayout.setVisibility(View.GONE);
					LscpPtzPresetLayout.setVisibility(View.VISIBLE);
				} else {
					LscpControlLayout.setVisibility(View.VISIBLE);
					LscpPtzPresetLayout.setVisibility(View.GONE);
				}
				SetSelectChannelBtn(nCurrentSel);
				break;
			// Landscape counterpart of the portrait restore: it shows the landscape live layout
			// with the view that nSplitNum asks for.
			case NORMAL_SCREEN:
				PrtrLiveLayout.setVisibility(View.GONE);
				LscpLiveLayout.setVisibility(View.VISIBLE);
				LscpControlLayout.setVisibility(View.VISIBLE);
				LscpPtzLayout.setVisibility(View.GONE);

				LscpPtzPresetLayout.setVisibility(View.GONE);
				LscpChannelLayout.setVisibility(View.VISIBLE);
				if (nSplitNum==1) {
					Lscp4ScreenLayout.setVisibility(View.GONE);
					LscpSingleScreenLayout.setVisibility(View.VISIBLE);
				}else {
					Lscp4ScreenLayout.setVisibility(View.VISIBLE);
					LscpSingleScreenLayout.setVisibility(View.GONE);
				}
				PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
				PrtrPtzSwtich.setClickable(false);
				LscpPtzSwtich.setBackgroundDrawable(ptz_un);
				LscpPtzSwtich.setClickable(false);
				PrtrTwoWayAudio.setClickable(false);
				LscpTwoWayAudio.setClickable(false);
				break;
			default:
				break;
			}

		}
	}


	// two way audio
	
	private void clearTwoWayAudioThread() { //clear two way audio thread
		// Runs on the recording thread after its loop ends. The player is stopped, released and
		// nulled, so playListenDataFromBuffer drops later data through its null check.
		trackplayer.stop();
		trackplayer.release();
		// A null recordingThread is what lets the listener start a new session.
		recordingThread = null;
		trackplayer = null;
		Log.d("iViewer","TwoWayAudioStart TwoWayAudioClose()1");
		aviNVRModule.TwoWayAudioClose();
		Log.d("iViewer","TwoWayAudioStart TwoWayAudioClose()2");
	}
	
	// Body of the recording thread. It pushes microphone chunks to the SDK while bIsTwoWayAudio is
	// true, then waits, releases the player, recorder and SDK audio, and either closes the tool
	// service or marks audio as cleared.
	private void writeAudioDataToBuffer() {//push recorded microphone data to the SDK while two way audio is on
		Log.d("iViewer", "writeAudioDataToFile()");
		// Chunks are 2048 bytes, or bufferSize when that is smaller: a 1280-byte minimum gives
		// 1280-byte chunks.
		int chunkSize = 2048;

		if (bufferSize < chunkSize) {
			chunkSize = bufferSize;
		}

		byte data[] = new byte[chunkSize];

		Log.d("iViewer", Integer.toString(nRecordSocketID));
	
		// bIsTwoWayAudio is static and is cleared outside this loop. Each pass reads one chunk
		// from the microphone and pushes the full chunkSize bytes to the SDK.
		while (bIsTwoWayAudio == true) {
			Log.d("iViewer", "start recording");
			// gets the voice output from microphone to byte format
			recorder.read(data, 0, chunkSize);
			Log.d("TwoWayAudioPushdata","TwoWayAudioPushdata");
			aviNVRModule.TwoWayAudioPushdata(data,chunkSize);
			Log.d("TwoWayAudioPushdata","TwoWayAudioPushdata End");
			
		}
		
		// The 500 ms pause comes before any cleanup.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		clearTwoWayAudioThread();
		// The recorder is released after the SDK side is closed, then nulled for the next session.
		recorder.stop();
		recorder.release();
		recorder = null;
		// When the activity is ending, this thread closes the tool service itself, because
		// teardown skips that call while bclearTwoWayAudio is false.
		if (bEndThread)
			aviNVRModule.aviToolServiceClose();
		else {
			// Otherwise the flag goes back to true, which lets the listener start a new session.
			bclearTwoWayAudio = true;
			Log.d("TwoWayAudioStart","TwoWayAudioStart bclearTwoWayAudio");
		}
			
		Log.d("Ishow", "writeAudioDataToBuffer(), stop release recorder");
	}
	
	// Static entry point that writes size bytes of Playdata to the shared player, only while
	// two-way audio is on and the player exists.
	public static void playListenDataFromBuffer(byte[] Playdata,int size) { //played two way audio from remote side
	 	byte[] bs= new byte[size];		 				
		bs=Playdata;
		// While the flag is off, the data is discarded and only a log line is written.
		if (bIsTwoWayAudio)
		{
			Log.d("size","buffet size = " + size);
			Log.d("playListenDataFromBuffer","playListenDataFromBuffer");
			if (bs !=null)
			{
				if (trackplayer!=null)
					trackplayer.write(bs, 0, size);
			}
				
		}
		else
			Log.d("Ishow", "playListenDataFromBuffer(), stop release trackplayer");

	}
	
	//opens the PDA stream and starts the stream thread
	public void openPDAStream(String ip,int port, String user, String password) throws IOException{
		
		// Clears bEndThread so a new poll loop can run, sets the preview defaults and returns at
		// once. The connection itself happens on the new thread.
		Log.d("matt", "openPDAStream start");
		bEndThread = false;
		aviNVRModule.setUserDefineData(1);
		aviNVRModule.setAVIPreviewInfo(0, 1);
		
		// The thread runs getPDAStreamThread until it ends the activity; its exceptions are only
		// printed.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					getPDAStreamThread();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//progress dialogs
	public void runmyDialog() {//Run "Connecting" Dialog in the thread run
		// Call progressDialog
		new Thread(new Runnable() {
			// The dialog is created on a fresh thread with its own Looper, so the poll thread can
			// show it without the UI thread. Looper.loop keeps that thread serving the dialog.
			public void run() {
				Looper.prepare();
				CharSequence strBody = "Connecting";
				// Each call replaces myDialog, so a previous dialog can only be dismissed before
				// this runs.
				myDialog = new ProgressDialog(actNewIshow.this);
				myDialog.setMessage(strBody);
				myDialog.setIndeterminate(false);
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setCancelable(false); // disable cancel
				myDialog.show();
				Looper.loop();
			}
		}).start();
	}
	
	// Same pattern as runmyDialog with the Back to NVR List message; it also replaces myDialog.
	public void runEndThreadDialog() {//Run "Back to NVR List" Dialog in the thread run
		// Call progressDialog
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				CharSequence strBody = "Back to NVR List";
				myDialog = new ProgressDialog(actNewIshow.this);
				myDialog.setMessage(strBody);
				myDialog.setIndeterminate(false);
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setCancelable(false); // disable cancel
				myDialog.show();
				Looper.loop();
			}
		}).start();
	}
	
	// Sets the static delayVideoLoss flag for 6 s on a background thread. Meanwhile the handler
	// skips the status-3 video-loss image. The stream tasks call this after each stream change.
	public void delayVideoLoss() {
		new Thread(new Runnable() {
			public void run() {
			new Thread(new Runnable() 
			{ 
				public void run() 
				{ 					
					delayVideoLoss = true;
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					delayVideoLoss = false;
				} 
			}).start();
				
			}
		}).start();
	}
	
	// A chain of threads: each waits 3 s, raises bNeedCheckStatus and starts the next one, until
	// bEndThread is set.
	public void checkNVRChannleStatus() {
		new Thread(new Runnable() {
			public void run() {
				if (!bEndThread) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bNeedCheckStatus = true;
					if (!bEndThread)
						checkNVRChannleStatus();
				}
				
		
			}
		}).start();
	}


	
	/**
	 * This is a blocking connect-and-poll loop that reports progress to viewHandler through message codes
	 * and then tears down the services. It sleeps between passes, so it must not run on the UI
	 * thread.
	 */
	public void getPDAStreamThread()throws InterruptedException, IOException {
		Log.d("matt","getPDAStreamThread start");
		Message msg = viewHandler.obtainMessage();
		int shownSplit = 1;
		int shownGroupStart = 0;
		
		// First attempt to register the device; its result drives the first pass of the loop.
		int ret=aviNVRModule.aviSetRemoteDevice(IP,Port,ID,PW);
		bSetRemoteDevice=true;
		Log.d("RECONNECT_ret=",String.valueOf(ret));
		
		// If this first result is 4001503, both the loop and the teardown below are skipped, and
		// the method returns without finishing the activity.
		if(ret != 4001503){
			
			// Counts consecutive passes with no usable slot; more than 900 leaves the page.
			int countWhenBacktoNVRLIST = 0;
	  		// Starts the 3 s chain that raises bNeedCheckStatus.
	  		checkNVRChannleStatus();
	  		
			// Each pass either tries to connect or, once connected, handles one slot reported by
			// the SDK.
			while(!bEndThread){		
				
				if(bEndThread){
					Log.d("actNewIshow","public void getPDAStreamThread() : bEndThread = true");
					break;
				}
				// Not connected yet: shows CONNECTING, then either starts the services (ret 1) or
				// releases the device and retries.
				if(!bConnected){
					
					//連線建立
					msg = viewHandler.obtainMessage();
					msg.what = 1001;
					viewHandler.sendMessage(msg);
					
					if(ret == 1){
						
						// Any earlier dialog is dismissed before a new Connecting dialog is shown.
						if(myDialog!=null){	
							myDialog.dismiss();}
							runmyDialog();
						
						Log.d("actNewIshow","aviPTZServiceStart");
						// The services start in this order: PTZ, tool, then setting, whose result
						// decides whether the preview starts.
						aviNVRModule.aviPTZServiceStart();
						
						Log.d("actNewIshow","aviToolServiceStart");
						aviNVRModule.aviToolServiceStart();
						
						Log.d("actNewIshow","aviSettingServiceStart");
						// ret now holds the setting-service result, and later the
						// preview result. If either is not 1, bConnected stays false, so the next
						// pass releases and reconnects.
						ret = aviNVRModule.aviSettingServiceStart();
						bSettingServiceStart=true;
						
						Log.d("actNewIshow","aviGetCameraNumber");
						// nNumOfChannel is first known here, and the access list is read for that
						// many channels.
						nNumOfChannel = aviNVRModule.aviGetCameraNumber();
						
						Log.d("actNewIshow","aviGetCameraUserAccess");
						AccessRightList = aviNVRModule.aviGetCameraUserAccess(nNumOfChannel);
						
						Log.d("matt","aviGetCameraNumber = " + nNumOfChannel);
						
						if(ret == 1){
							// A start channel out of range falls back to channel 0.
							if(nStartChannel >= 0 && nStartChannel < nNumOfChannel){
								
							}
							else
							{
								nStartChannel = 0;
							}
							
							Log.d("actNewIshow","setAVIPreviewInfo");
							aviNVRModule.setAVIPreviewInfo(0, 4);
							
							Log.d("actNewIshow","aviPreviewServiceStart");
							// The preview starts with the current split; its result decides
							// between the 2001 and 1004 messages.
							ret = aviNVRModule.aviPreviewServiceStart(nSplitNum);
							
							if(ret == 1){
								// A pending check from an earlier attempt is cancelled before a
								// new one is scheduled.
								if(checkSteamTimer !=null)
									checkSteamTimer.cancel();
								
								
								checkSteamTimer = new Timer();			
								
								// After 2 s, every shown slot whose status is still 3 or 0 gets
								// setStream(j, 0), with j the slot position. The timer reference
								// is then cleared, video loss is held off and the dialog
								// dismissed. This runs on the Timer thread.
								checkSteamTimer.schedule(
				    				new TimerTask(){		      	
				    					public void run() {
				    						
				    						Log.w("actNewIshow", "case 1 : run setStream starting............");
				    						// i % 4 maps absolute channels to slots: starting at
				    						// channel 4 with four tiles gives slots 0, 1, 2 and 3.
				    						for(int i =nStartChannel ,j=0 ; i <nStartChannel + nSplitNum ;  i++,j++){
				    							if( aviNVRModule != null)
				    							{	if(actNewIshow.nVideoStatus[i%4] == 3){
		    										Log.d("actNewIshow","setStream"+"1" + " - i(imageID): " + (i%4) + ", j(channel): " + j);
		    										aviNVRModule.setStream(j, 0);
		    									}else if(actNewIshow.nVideoStatus[i%4] == 0){
		    										Log.d("actNewIshow","setStream"+"2" + " - i(imageID): " + (i%4) + ", j(channel): " + j);
		    										
		    										aviNVRModule.setStream(j, 0);
		    									} 		
				    							} 
				    						}
				    						
				    						checkSteamTimer = null;
				    						delayVideoLoss();
			    							myDialog.dismiss();	
				    					}
				    				},2000
				    			);
	
								// 2001 makes the handler set captions, page and buttons for the
								// new connection.
								msg = viewHandler.obtainMessage();
								msg.what = 2001;						
								viewHandler.sendMessage(msg);
								
								// Setting bConnected ends the connect branch; the next pass goes
								// to the streaming branch.
								bConnected = true;
								
								PrtrChNumSwtich.setClickable(true);
		    		    	    PrtrSnapshot.setClickable(true);
		    		    	    LscpChNumSwtich.setClickable(true);
		    		    	    LscpSnapshot.setClickable(true);
		    		    	    PrtrPlayBackBtn.setClickable(true);
		    		    	    Lscpplayback.setClickable(true);
								
							}else{
								
								// The preview failed: 1004 is shown, bConnected stays false and
								// ret is no longer 1, so the next pass releases the device and
								// registers it again.
								msg = viewHandler.obtainMessage();
								msg.what = 1004;						
								viewHandler.sendMessage(msg);
							}
						}
						else{
							
							msg = viewHandler.obtainMessage();
							msg.what = 1003;						
							viewHandler.sendMessage(msg);										
						}
					}
					else{
						
						// Registration failed: the device is released, 1002 is shown and
						// registration is retried. The 2 s wait at the end of the pass spaces the
						// retries.
						aviNVRModule.aviRelease();	
						
						msg = viewHandler.obtainMessage();
						msg.what = 1002;						
						viewHandler.sendMessage(msg);			
						
						ret=aviNVRModule.aviSetRemoteDevice(IP,Port,ID,PW);
						Log.d("RECONNECT_ret2=",String.valueOf(ret));
					}						
				}
				// Connected: split or group changes are handled first, then one slot is polled.
				if(bConnected){
					
					//連線OK 進行設置
					int nGroupStart = (nStartChannel/nSplitNum)*nSplitNum;
					
					// shownSplit starts at 1 and shownGroupStart at 0. So the first pass with a split
					// other than 1 takes this path, while split 1 on channel 0 takes neither path.
					if(nSplitNum != shownSplit){		
							
						// A split change shows a dialog and locks the split and snapshot buttons
						// until the stream task or the 40 s fallback unlocks them.
						if(myDialog!=null){	
							myDialog.dismiss();}
							runmyDialog();
							
		  		    	    PrtrChNumSwtich.setClickable(false);
		     		    	PrtrSnapshot.setClickable(false);
		     		    	LscpChNumSwtich.setClickable(false);
		     		    	
		     		    	// The new fallback replaces any earlier one; the stream task cancels
		     		    	// it when it finishes.
		     		    	if( deadlockTimer !=null )
		     		    		deadlockTimer .cancel();
		     		    	
		     		    	deadlockTimer  = new Timer();     		    	  
		     		    	deadlockTimer .schedule(
		             	    			   new TimerTask(){
		             	    		
		             	   				public void run() {
		             	   					
		             	   					for(int i = 0; i< 20 ; i++)
		             	   						Log.w("actNewIshow", "Prevent UI goin to deadlock so unlock checkStreamTimer");
		             	   					
		             	   					checkSteamTimer = null;
		             	   					PrtrChNumSwtich.setClickable(true);
		     	    		    	    	PrtrSnapshot.setClickable(true);
		     	    		    	    	LscpChNumSwtich.setClickable(true);
		             	 	    		  	myDialog.cancel();
		             	 	    		  	// The fallback prepares a Looper on the Timer thread
		             	 	    		  	// so it can show a toast, and Looper.loop then keeps
		             	 	    		  	// that thread.
		             	 	    		  	Looper.prepare();
		                                    Toast errorToast =Toast.makeText(getApplicationContext(), "Connection Error ! Please Wait or Try Again ...", Toast.LENGTH_LONG); 
		                                    errorToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0); 
		                                    errorToast.show();
		                                    Looper.loop();
		             	   				}
		             	   			},40000            	    		
			        		);
		
						if(nSplitNum > 1){
							freezeTime = 2000; 
						}
						else{
							freezeTime = 2000; 
						}
						
						
						
						// A freshly obtained Message leaves arg1 and arg2 at 0, so the handler's
						// 99 case labels the four tile captions from nStartChannel and blanks
						// every view.
						msg = viewHandler.obtainMessage();
						msg.what = 99;						
						viewHandler.sendMessage(msg);
						
						// Every slot status starts over at 0, so the delayed task calls setStream
						// for each shown slot that has not reported since.
						for(int i =0; i < nVideoStatus.length;i++)
							nVideoStatus[i] = 0;
						
						if(checkSteamTimer !=null)
		     		    {
							checkSteamTimer.cancel();
		     		    }
						
						checkSteamTimer = new Timer();
						
						Log.d("actNewIshow","case 3 : run setChannelChange starting@@@@@@@@@@@@@@@");
						
						Log.w("actNewIshow", "--->curetChannelNum="+nGroupStart+" nSplitNum="+nSplitNum);
    					// Asks the SDK for channels nGroupStart to nGroupStart + nSplitNum - 1.
    					aviNVRModule.setChannelChange(nGroupStart, nSplitNum, 0);
    					
    					Log.w("actNewIshow", "case 3 : run setChannelChange ending............");
    	
    					if(nSplitNum > 1){
								freezeTime = 2000; 
						}
						else{
							freezeTime = 2000; 
						}
    					
		    			if(checkSteamTimer ==null)
				 		{
				 			checkSteamTimer =  new Timer();
				 		}
		    			
		    			// After freezeTime, the same setStream pass runs as above. With four tiles
		    			// it waits 3 s more, then clears checkSteamTimer, cancels the fallback,
		    			// holds off video loss and unlocks the buttons.
		    			checkSteamTimer.schedule(
		 	    			new TimerTask(){		      	
		 	    				public void run() {
		 	    					
		 	    					Log.w("actNewIshow", "case 3 : run setStream starting............");
		 	    					for(int i =nStartChannel ,j=0 ; i <nStartChannel + nSplitNum ;  i++,j++){
		 	    						if(aviNVRModule!=null)
		 	    						{
		 	    							if(actNewIshow.nVideoStatus[i%4] == 3){
		 	    								Log.d("actNewIshow","setStream"+"5" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
		 	    								aviNVRModule.setStream(j, 0);
		 	    								Log.w("actNewIshow","setStream"+"5" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
		 	    							}else if(actNewIshow.nVideoStatus[i%4] == 0){
		 	    								Log.d("actNewIshow","setStream"+"6" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
		 	    								aviNVRModule.setStream(j, 0);
		 	    								Log.w("actNewIshow","setStream"+"6" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
		 	    							}  		
		 	    						} 
		 	    					}
		 	    					Log.w("actNewIshow", "case 3 : run setStream ending............");
		 	    					if(nSplitNum > 1)
		 	    					{
		 	    						try{
		 	    							Log.d("actNewIshow", "case 3 : run setStream ending............");
		 	    							Thread.sleep(3000);
		 	    						}catch(Exception e){
		 	    							
		 	    						}
		 	    						
		 	    					}
		 	    					for(int i = 0; i< 20 ; i++)
		 	    						Log.w("actNewIshow", "case 3 : run setStream ending............");
		 	    					checkSteamTimer = null;
		 	    			        deadlockTimer.cancel();
		 	    					delayVideoLoss();
		 	    		    	    PrtrChNumSwtich.setClickable(true);
		 	    		    	    PrtrSnapshot.setClickable(true);
		 	    		    	    LscpChNumSwtich.setClickable(true);
		 	  		    	      	myDialog.cancel();
		 	    				}
		 	    			},freezeTime
		 	    		);
		    			
		    			// Remembering the shown split and group keeps later passes from repeating
		    			// the change.
		    			shownSplit = nSplitNum;
		    			shownGroupStart = nGroupStart;
					}else{

						// Same split but another group, for example channel 9 picked while 1 to 4
						// were shown. The same lock, reset, setChannelChange and delayed setStream
						// steps run for the new group.
						if(shownGroupStart != nGroupStart){

							if(myDialog!=null){	
								myDialog.dismiss();}
								runmyDialog();
								
			  	    	    	PrtrChNumSwtich.setClickable(false);
			     		    	PrtrSnapshot.setClickable(false);
			     		    	LscpChNumSwtich.setClickable(false);
			     		    	
			     		    	if( deadlockTimer !=null )
			     		    		deadlockTimer .cancel();
			     		    	
			     		    	deadlockTimer  = new Timer();     		    	  
			     		    	deadlockTimer .schedule(
			                		new TimerTask(){
			                		
			                			public void run() {
			                				
			                				for(int i = 0; i< 20 ; i++)
			                					Log.w("actNewIshow", "Prevent UI goin to deadlock so unlock checkStreamTimer");
			                				
			                				checkSteamTimer = null;
			                				PrtrChNumSwtich.setClickable(true);
					  	    		    	PrtrSnapshot.setClickable(true);
					  	    		    	LscpChNumSwtich.setClickable(true);
			                		  		myDialog.cancel();
			                		  		Looper.prepare();
			                                Toast errorToast =Toast.makeText(getApplicationContext(), "Connecting Error ! Please Try Again ...", Toast.LENGTH_LONG); 
			                                errorToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0); 
			                                errorToast.show();
			                                Looper.loop();
			                			}
			                		},40000            	    		
				        		);			     		    	
				
							
							for(int i =0  ; i <nSplitNum ;  i++){
								bResetCodec[i] = true;
							}
	
							msg = viewHandler.obtainMessage();
							msg.what = 99;						
							viewHandler.sendMessage(msg);
							
							for(int i =0; i < nVideoStatus.length;i++){
								nVideoStatus[i] = 0;
							}
								
							if(checkSteamTimer !=null)
			     		    {
								checkSteamTimer.cancel();
			     		    }
							
							checkSteamTimer = new Timer();
							
							Log.d("actNewIshow","case 2 : run setChannelChange starting@@@@@@@@@@@@@@@@@@");
							Log.w("actNewIshow", "--->curetChannelNum="+nGroupStart+" nSplitNum="+nSplitNum);
	    					aviNVRModule.setChannelChange(nGroupStart, nSplitNum, 0);
	    					Log.w("actNewIshow", "case 2 : run setChannnelChange ending............");
	    					
	    					if(nSplitNum > 1){
	    						freezeTime = 2000; 
	    					}
	    					else{
	    						freezeTime = 2000; 
	    					}
	    					
	    					if(checkSteamTimer ==null)
			 		    	{
			 		    		checkSteamTimer =  new Timer();
			 		    	}
	    					
			 	    		checkSteamTimer.schedule(
			 	    			new TimerTask(){ 		      	
			 	    				public void run() {
			 	    				
			 	    					Log.w("actNewIshow", "case 2 : run setStream starting............");
			 	    					for(int i =nStartChannel ,j=0 ; i <nStartChannel + nSplitNum ;  i++,j++){
			 	    						if(aviNVRModule!=null){
			 	    							if(actNewIshow.nVideoStatus[i%4] == 3){
			 	    								Log.d("actNewIshow","setStream"+"3" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
			 	    								aviNVRModule.setStream(j, 0);
			 	    								Log.w("actNewIshow","setStream"+"3" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
			 	    							}else if(actNewIshow.nVideoStatus[i%4] == 0){
			 	    								Log.d("actNewIshow","setStream"+"4" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
			 	    								aviNVRModule.setStream(j, 0);
			 	    								Log.w("actNewIshow","setStream"+"4" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
			 	    							}
			 	    						}
			 	    					}
			 	    					Log.d("actNewIshow", "case 2 : run setStream ending(1)............");
			 	    					if(nSplitNum > 1)
			 	    					{
			 	    						try{
			 	    							Log.d("actNewIshow", "case 2 : run setStream ending............");
			 	    							Thread.sleep(3000);
			 	    						}catch(Exception e){
			 	    							
			 	    						}
			 	    					}
			 	    					for(int i = 0; i< 20 ; i++)
			 	    						Log.w("actNewIshow", "case 2 : run setStream ending............");
			 	    					checkSteamTimer = null;
			 	    			        deadlockTimer.cancel();
			 	    					delayVideoLoss();
			 	    		    	    PrtrChNumSwtich.setClickable(true);
			 	    		    	    PrtrSnapshot.setClickable(true);
			 	    		    	    LscpChNumSwtich.setClickable(true);
			 	  		    	      	myDialog.cancel();
			 	    				}
			 	    			},freezeTime
			 	    		);

			    			shownGroupStart = nGroupStart;
			    			shownSplit = nSplitNum;
						}
					}
					
					
					// A new Message on each pass carries one slot's result.
					msg = viewHandler.obtainMessage();
					imageID = aviNVRModule.getUserDefineData();		
					
					
					// getUserDefineData must index both nVideoStatus (5 entries) and
					// frameBuffers. Any other value takes the idle branch, which counts toward
					// exit.
					if(imageID >= 0 && imageID < nVideoStatus.length && imageID < frameBuffers.length)
					{
						// A valid slot resets the idle count.
						countWhenBacktoNVRLIST=0;
					
						Bitmap frameBitmap = null;
						// The SDK status goes into the shared array, where the handler reads it
						// when the message arrives.
						nVideoStatus[imageID] = aviNVRModule.aviGetPreviewStatus(imageID);
	
						// Status 3 on a channel without access becomes 2, which the handler draws
						// as unauthorized or disabled.
						if(nVideoStatus[imageID] == 3 && (imageID + nGroupStart/4*4 >= AccessRightList.length || AccessRightList[imageID + nGroupStart/4*4] == 0))
							nVideoStatus[imageID] = 2;
	
						
						// Status 1: the frame is copied behind the 54-byte header in the slot's
						// buffer and decoded, with the whole buffer length passed to
						// decodeByteArray.
						if(nVideoStatus[imageID] == 1){
			
							frameData = aviNVRModule.getVideoFrameData(imageID);
							
							// The frame must fit after the header; otherwise frameBitmap stays
							// null and the message carries no picture.
							if(frameData!=null && frameBuffers[imageID].length >= 54
									&& frameData.length <= frameBuffers[imageID].length - 54){
								System.arraycopy(header, 0, frameBuffers[imageID], 0, 54);
								System.arraycopy(frameData,0,frameBuffers[imageID],54,frameData.length);
								
								frameBitmap = BitmapFactory.decodeByteArray(frameBuffers[imageID], 0,
										frameBuffers[imageID].length);
							}
						}else if(nVideoStatus[imageID] == 5){ 		    				
		    				
			    			// Status 5 ends the session: exit and playback are locked, the audio
			    			// flag is cleared, and the loop stops with goToPage set to EXIT.
			    			Log.d("actNewIshow","nVideoStatus["+imageID+"]: "+ nVideoStatus[imageID]);
			    			nVideoStatus[imageID] = 1;
			    			bConnected = true;
			    			
					    	PrtrExitBtn.setClickable(false);
			     		    Lscpback.setClickable(false);
			     		    PrtrPlayBackBtn.setClickable(false);
			     		    Lscpplayback.setClickable(false);
			     		    
			    			if(bIsTwoWayAudio)
		    				{
		    					bIsTwoWayAudio = false;
		    				}
			    			
			    			endmessage = true;
			    			bEndThread =true;
				    		runEndThreadDialog();
			    		  	goToPage = GOTO_PAGE.EXIT;
			    		  	bEndThread = true;
						}else if(nVideoStatus[imageID] == 3){ 
							
							Log.d("actNewIshow","nVideoStatus["+imageID+"]: "+ nVideoStatus[imageID]);
		    				
		    				// Status 3 with the camera disabled becomes 7. While a stream change
		    				// is pending it becomes 0, which the handler draws with the default
		    				// disable image.
		    				int Enable = aviNVRModule.getCameraEnable(imageID + nGroupStart/4*4);
		    				
		    				if(Enable == 0){
		    					nVideoStatus[imageID] = 7;
		    				}else if(checkSteamTimer != null){		    				
		    					nVideoStatus[imageID] = 0;
		    				}
						}else{
							// Any other status just waits 70 ms.
							Thread.sleep(70);
						}
						
						// arg1 is the slot whose status the handler reads; arg2 is the absolute
						// channel used for captions.
						msg.arg1 = imageID;
						// arg2 adds the four-channel page base to the slot index. For example,
						// nGroupStart 6 and imageID 2 give 6/4*4 + 2 = 6.
						msg.arg2 = imageID + nGroupStart/4*4 ;
						// what is 1 or 4, and the handler draws into the single-view slot when it
						// is 1.
						msg.what = shownSplit;
						// Null when no frame was decoded on this pass.
						msg.obj = frameBitmap;
						viewHandler.sendMessage(msg);
						
						// Passes without a frame wait 60 ms more.
						if(nVideoStatus[imageID] != 1)
							Thread.sleep(60);
							
					}else{
						
						// Only idle passes count here. Each sleeps at least 70 ms, so 901 in a row
						// take at least about 63 s before the page exits.
						if(countWhenBacktoNVRLIST > 900){ 
			    		  	goToPage = GOTO_PAGE.EXIT;
			    		  	
			    		  	runEndThreadDialog();
			    		  	
							bEndThread = true;
						}
						
						countWhenBacktoNVRLIST++;
						
						if(countWhenBacktoNVRLIST%10 == 0)
			    			Log.d("actNewIshow","              countWhenBackNVRLIST="+countWhenBacktoNVRLIST);
						
						// Access and EnableAry are filled per shown slot in this branch.
						int slot = 0;
						boolean authorizationFailed = false;
						boolean cameraDisabled = false;
						
						// Only an access value of 1 grants access, checked for the shown channels
						// from nGroupStart, the first of the split group. As above, a channel
						// past the end of the access list counts as no access.
						for (int ch = nGroupStart; ch < nGroupStart+nSplitNum; ch++, slot++){
							Access[slot] = true;
							if (ch >= AccessRightList.length || AccessRightList[ch] != 1) {
								Access[slot] = false;
								authorizationFailed = true;
								Log.d("AUTHORIZED_FAILED = true", "Access["+slot+"]");
								Log.d("AUTHORIZED_FAILED = true", "AccessRightList["+ch+"]");
							}
						}
				
						// Every 3 s, the enable values of the shown channels are read again.
						if(bNeedCheckStatus){
							bNeedCheckStatus = false;
							for ( int i = nGroupStart; i < nSplitNum+nGroupStart; i++){
								
								EnableAry[i-nGroupStart] = aviNVRModule.getCameraEnable(i);
	
								if(EnableAry[i-nGroupStart] == 0){
									cameraDisabled = true;
								}
							}
							
							// Any unauthorized or disabled channel sends the still-unsent msg with
							// arg1 4 and status 2 in slot 4. arg2 1 gives ChIndex 1 in the
							// handler, which becomes 4 when what is 1; with four tiles, the
							// status-2 case walks all four slots.
							if(authorizationFailed || cameraDisabled){
								msg.arg1 = 4;
								msg.arg2 = 1;
								
								msg.what = shownSplit;						
								nVideoStatus[4] = 2;		
								viewHandler.sendMessage(msg);
							}	
						}
						// Idle passes wait 70 ms.
						Thread.sleep(70);
					} 
				}
				
				// While not connected, each pass waits 2 s before the next attempt.
				if(bConnected == false)
				{						
					Log.d("actNewIshow","bConnect==-1~~~~~~~~~~~~~~");
					Thread.sleep(2000);
					System.gc();
				}
			}
			
			// Teardown after the loop closes what was started, in this order: PTZ, tool (only when
			// no audio session is still cleaning up), setting and preview.
			if(bSettingServiceStart==true &&  bSetRemoteDevice==true)
			{
				Log.d("bSettingServiceStart && bSetRemoteDevice==","true");
				aviNVRModule.aviPTZServiceClose();
				if(bclearTwoWayAudio)
					aviNVRModule.aviToolServiceClose();
				aviNVRModule.aviSettingServiceStop();
				Log.d("aviSettingServiceStop==","aviSettingServiceStop");
				aviNVRModule.aviPreviewServiceClose();
				Log.d("aviPreviewServiceClose==","aviPreviewServiceClose");
			}
			else if(bSettingServiceStart==false &&  bSetRemoteDevice==true)
			{
				// Only the device was registered, so a release is enough.
				Log.d("bSetRemoteDevice==","true");
				aviNVRModule.aviRelease();
				Log.d("aviRelease==","aviRelease");
			}
			Log.d("close","close");
			// With the module null, pending timer tasks skip setStream. While two-way audio is
			// still closing, its thread needs the module, so it is kept.
			if(bclearTwoWayAudio)
				aviNVRModule=null;
			
			
			// The bundle carries the connection settings and current view to the next page.
			// STATUS also adds the status values.
			if(goToPage != GOTO_PAGE.NO_PAGE){
				Bundle bundle = new Bundle();
				bundle.putString("IP",IP);
				bundle.putInt("Port",Port);
				bundle.putString("ID", ID);
				bundle.putString("PW", PW);
				bundle.putInt("SplitNum",nSplitNum);
				bundle.putInt("StartChannel",nStartChannel);
				
	        	// Each target page is a separate activity started with the bundle as extras.
	        	Intent intent = new Intent();
	        	switch(goToPage){
		        		
	        		case STATUS:
	        			bundle.putInt("ReceivedBandwidth", ReceivedBandwidth);
						bundle.putInt("SentBandwidth", SentBandwidth);
						bundle.putInt("Temperature", Temperature);
						bundle.putString("name", name);
						bundle.putString("FirmwareVersion", FirmwareVersion);
						bundle.putString("IPCamVersion", IPCamVersion);
	        			intent.setClass(this, NVRStatus.class);
	        			break;
	        			
	        		case EVENT:
	        			intent.setClass(this, EventLogPlayback.class);
	        			break;
	        			
	        		case EXIT:
	        			intent.setClass(this, DVRList.class);
	        			break;
	        			
	        		case PLAYBACK:
	        			intent.setClass(this, actPlaybackController.class);
	        			break;
  			
	        		case SENSOR_RELAY_IO:
	        			intent.setClass(this, actAVIfSensorRelayIOController.class);
	        			Log.d("start actAVIfSensorRelayIOController","!!!");
	        			break;
	        		
	        		default:
	        			break;
	        	}
	        	intent.putExtras( bundle );
        		startActivity( intent );
			}
			// The activity finishes whether or not a page was chosen, and then the thread's
			// interrupt flag is set.
			finish();
			Thread.currentThread().interrupt();
			System.gc();
			
		}
		
	}
		


	// Refreshes the POS and PTZ switches for the selected channel, then the channel buttons. nChId
	// may be a button index or an absolute channel, since UpdateChannelButtonStatus reduces it
	// modulo ChannelNum.
	public void SetSelectChannelBtn(int nChId){
		int nPtzEnable = 0;
		int nPosEnable = 0;
		// A channel change closes POS and drops the buffered lines.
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
		// PTZ and POS support are only queried in the single view, for nStartChannel. With four
		// tiles, both switches end up disabled.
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

		// With PTZ support, the switch looks pressed while bIsPtz is true.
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

		UpdateChannelButtonStatus(nChId);
	}
	// Labels button i with BNum + i, so BNum 17 (page 1 with 16 per page) gives 17 to 32. On page
	// 2 with 16 per page, only the labels 33 to 36 stay visible.
	public void SetChannelButtonText(int BNum){		//change Channel Button Number
		for ( int k, i = 0; i < nNumOfChannel && i < ChannelNum; i++ ){

			k = BNum + i;
			channel[i].setText(String.valueOf(k));
			if ( nChannelPage == 2 && i > 3 ) {// Hide the unused channel buttons on the last page in 36 channel mode
				channel[i].setClickable(false);
				channel[i].setVisibility(View.GONE);
			}
			else{
				channel[i].setClickable(true);
				channel[i].setVisibility(View.VISIBLE);
			}
		}
	}
	// Dims and briefly locks every visible channel button, then highlights the selected group. It
	// also moves nStartChannel to the group's first channel and updates the captions.
	public void UpdateChannelButtonStatus(int nNextChannel){
		// This local freezeTime shadows the field; every path uses 1000 ms.
		int freezeTime=1000;

		if ( nSplitNum > 1 ) {
			freezeTime=1000;	// fixed freeze time
		}
    	//変更Channel按鍵狀態	
		for ( int i = 0; i < nNumOfChannel && i < ChannelNum; i++ ){

			channel[i].setBackgroundColor(Color.TRANSPARENT);
			if (!bIsPortraitMode) channel[i].setBackgroundResource(0);
			channel[i].setTextColor(Color.rgb(180,180,180));

			if ( nChannelPage == 2 && i > 3 ) {// Hide the unused channel buttons on the last page in 36 channel mode
				channel[i].setClickable(false);
				channel[i].setVisibility(View.GONE); 
			}
			else{
				// Keep the button disabled for a moment, then enable it again
				channel[i].setClickable(false);
				// Buttons stay unclickable and dark for 1 s, then the posted runnable restores
				// their colour and clicks on the UI thread.
				channel[i].setTextColor(Color.rgb(70,70,70));				
				channel[i].setVisibility(View.VISIBLE);

				final int runnableCH = i;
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
		// Runs only when the shown page holds nStartChannel. Example: 16 per page, page 0, start 6
		// and split 4 give k = 6 % 16 / 4 * 4 = 4. nStartChannel becomes 4, buttons 4 to 7 are
		// highlighted and the captions read Camera 5 to Camera 8.
		for ( int i = 0; i < nSplitNum && i < nNumOfChannel && nChannelPage == nStartChannel/ChannelNum; i++ ){

			nStartChannel = (ChannelNum * nChannelPage) + k;
			channel[k+i].setBackgroundDrawable(button_dw);
			if (!bIsPortraitMode) channel[k+i].getBackground().setAlpha(255);// This is alpha value 0~255
			channel[k+i].setTextColor(Color.rgb(53,184,251));
			// The single view writes the single caption; four tiles write captions 0 to 3.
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
    	// The back key is swallowed; leaving goes through the exit button.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		 return true;
    	}
    	return(super.onKeyDown(keyCode, event));	
	} 
    // Leaving by Home sets bEndThread. If no page was chosen, the poll loop tears down and
    // finishes the activity without opening another one.
    public void onUserLeaveHint(){
    	
		ThreadEnd();
    		
    }
	public void ThreadEnd(){
		bEndThread=true;
	}
	// Stores the touch time only in landscape, and only after a touch down has happened.
	private void RecordTouchTime() {
		if ( !bIsPortraitMode ) {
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
	// Runs on a configuration change such as rotation. Until DetectScreenDirect runs,
	// bIsPortraitMode and Image still describe the old orientation, so the pictures are first
	// copied into the other orientation's views.
	public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The single view copies one picture; four tiles copy four.
        if(bIsSigleCh==true)
        {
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
        // Orientation, aliases and the active panel are then set for the new orientation.
        // bSetImage is cleared so the next frame redoes the scaling.
        bSetImage=false;
        DetectScreenDirect();
        ChangeResource();
        ModeSwitch(bIsPortraitMode,nCurrentMode,bIsLayoutShow);
  
	}
	// Toggles PTZ control. Enabling reads the speed level from the SDK, shows it and sets the
	// speed buttons.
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
	// Level 0 disables both speed buttons. Otherwise they are re-enabled only if the down button
	// is currently unclickable, so an already enabled pair is left alone.
	public void SetPtzSpeedBt_isClickable(){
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
    // Finds the 12 direction, zoom and focus buttons of the current orientation and gives each one
    // a listener that sends a single PTZ step.
    public void SetPtzControlBtn(){

		Button[] PtzBtns = new Button[12];
		// Ids are taken as consecutive numbers from the orientation's LeftUpBtn id, skipping one
		// id before index 8, so this relies on the generated id order.
		for (int i=0, id = bIsPortraitMode ? R.id.PrtrLeftUpBtn : R.id.LscpLeftUpBtn; i<12; i++,id++) {
			if (i == 8) id++;	// no button
			PtzBtns[i] = (Button)findViewById(id);
		}
		for (int i=0; i<12; i++) {
			final int nPtzBtnId = i;
			 PtzBtns[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While PTZ is off, a click only records the touch time.
						if ( bIsPtzEnable ) {
							new Thread(new Runnable(){  
				                public void run() {  
							int Command;
				      		
							// The index picks the command. 0 to 7 are the eight moves, going round
							// from upper left through left, lower left, down, lower right, right
							// and upper right to up; 8 to 11 are zoom in, zoom out, focus in and
							// focus out.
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
							// thread. The stop command follows the move after 300 ms, so one click
							// gives one short step.
							aviNVRModule.aviPTZAction(nStartChannel,Command);
							try {
								Thread.sleep(300);
								aviNVRModule.aviPTZAction(nStartChannel,PTZ_Control.AVIOPT_PTZ_STOP.getValue());//send stop cmd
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
    	return false;
    }

       		
    // Returns the quarter (0~3) of the layout hit by the touch point, or 4 if none
    public int touchView(int LayoutTop,int LayoutBottom,int LayoutLeft,int LayoutRight,int mDOWNY,int mDOWNX){
      
        // Example: with a layout spanning 0 to 800 across and 0 to 600 down, a touch at x 500 and
        // y 100 falls in the upper row and right half, so the result is 1.
        int LayoutMiddleY=( LayoutTop+LayoutBottom )/2;
        int LayoutMiddleX=( LayoutLeft+LayoutRight )/2;
        
        if(LayoutTop<mDOWNY && mDOWNY<LayoutMiddleY){
      	  if(LayoutLeft<mDOWNX && mDOWNX<LayoutMiddleX){
      		return 0;
      	  }
      	  else if(LayoutRight>mDOWNX && mDOWNX>LayoutMiddleX){
      		return 1;
      	  }
        }
        else if(LayoutBottom>mDOWNY && mDOWNY>LayoutMiddleY){
      	  if(LayoutLeft<mDOWNX && mDOWNX<LayoutMiddleX){
      		return 2;
      	  }
      	  else if(LayoutRight>mDOWNX && mDOWNX>LayoutMiddleX){
      		return 3; 
      	  }	
        }	
        // Points exactly on an edge or a middle line fall through to 4.
        return 4;	
    }
    // Opens tile nTile of the four-tile view as the single view. The handler calls it only while
    // bIsSigleCh is false, so the toggle makes it true.
    public void touchToShowSingleView(int nTile){
   	 bIsSigleCh=!bIsSigleCh;
   	 // The group start plus the tile gives the channel: group 4 and tile 2 give channel 6.
   	 nStartChannel+=nTile;
   	 SetSelectChannelBtn(nStartChannel);
   	 nCurrentSel=nStartChannel;
   	 bLoseView=true;//avoid broadcasting not-stream to the single screen
   	 if (bIsSigleCh) {
   		 // The tile's caption and last picture stand in until the single stream arrives.
   		 Channel_bar[4].setText(Channel_bar[nTile].getText());
   		 Image0=Image[nTile].getDrawable();
   		 Image[4].setImageDrawable(Image0);
   	 }

	    if ( bIsSigleCh ) {
	    ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.SCREEN_SPLIT_BTN, bIsSigleCh);
		}
   
   	 if(bIsSigleCh==false)	
   	 {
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
    public void changeChannelPage(int nDirection){//0 means previous page 1 means next page
    	
    	
    	// Moves one page back, or forward for any nonzero value, and updates the arrow states. The
    	// selected group is re-marked only if it is on the new page, and the buttons are
    	// relabelled.
    	if(nDirection==0){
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
   
  		// When the new page does not hold nStartChannel, the same button positions lose their
  		// highlight; when it does, they get it back. For example, start 20 with 16 per page is on
  		// page 1, so on page 0 with split 4 buttons 4 to 7 are unmarked.
  		if((nStartChannel/ChannelNum)!=nChannelPage ){//Ch01~16 and Ch17~32
  			for(int i=0;i<nSplitNum;i++){                                                                  	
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
  		SetChannelButtonText(ChannelNum*nChannelPage+1);	
  		RecordTouchTime();
    	}  	
    	//next page
    	else{
    		nChannelPage++;
    		
    		// Example: 36 channels with 16 per page give a last page of 35 / 16 = 2.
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
    	
    	// A final check locks whichever arrow sits at an end.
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
		
    	// Lines are only kept while POS is on.
    	if(bPOS==true){
    		

    		// Example: a 3-inch-wide screen gives LineLength 9, so the limit is (9 + 5) * 3 / 4 =
    		// 10.5. The oldest line is dropped when 11 are held, so the list never exceeds 11.
    		if(POSList.size()>=(LineLength+5.0)*3.0/4.0){
				POSList.remove(0);
    			Log.d("remove","remove");
    		}
    		strPOS=strPOS+"\n";
		     POSList.add(strPOS);
		     // The display string is rebuilt from the whole list on every call, and the handler
		     // shows it with the next status-1 frame.
		     POSString=null;
		     POStest++;
		     for(int k=0;k< POSList.size();k++){
		    	if(k==0){
		    	 POSString = POSList.get(k);
		    	}else{
					POSString = POSString + POSList.get(k);
				}
		     } 
	
    		
    		Log.d("POS!!!!!!!","POS  size:!!:"+POSList.size());
    	}
    }
    // Marks the slot of channel Ch with status 5 and posts a message, so the handler draws that
    // slot with the disable image and the 1005 text.
    public static void setNoStream(int Ch){
		// viewHandler starts as null, so it must be assigned before any call or this throws.
		Message msg = viewHandler.obtainMessage();
	    msg.arg1 = Ch%4;//call this message back computes the  Image Id
        msg.arg2 = Ch;
        
      // what 1 targets the single view and 4 a tile.
      if(bIsSigleCh){
      msg.what = 1;
      }else{
      msg.what = 4;
      }
		  nVideoStatus[Ch%4] = 5;
		  viewHandler.sendMessage(msg);//show nosignal in a image
    }

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("actNewIshow", "onDestroy");
		// Stops the poll loop, the status chain and the audio loop through their flags; the
		// threads clean up on their own.
		bEndThread=true;
		if(bIsTwoWayAudio) 
		{
			bIsTwoWayAudio=false;
		}
		bIsTwoWayAudio=false;	
		// Only the references are dropped here.
		recordingThread = null;
	    sendAudioThread = null;
	    listenThread = null;
	    playThread = null;  
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("TAG", "onRestoreInstanceState");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("TAG", "onSaveInstanceState!!!!!!!");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("onPause", "onPause");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("onStop", "onStop");
	}
	
	// Runs on the UI thread, where onCreate created it. Messages with what from 1 to 4 draw frames
	// and slot statuses; otherwise 99, 1001 to 1006 and 2001 are handled.
	class myMessage extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The network bar text is cleared on every message, so an error text lasts only until
			// the next message.
			TextView NetworkStatusBar=(TextView)findViewById(R.id.PrtrNetworkStatusBar);
			NetworkStatusBar.setText("");
			String strChannelId;
			Bitmap bitmapImage = (Bitmap) msg.obj;
			int ChIndex = 0;
			
			// arg2 % 4 picks the tile, which is also remembered as the tile to mirror into.
			ChIndex = msg.arg2%4;
			nImageViewNum = ChIndex;
			
			if (ChIndex != -1)
			{			
				// While bLoseView is set, frame messages draw nothing, since no what case below
				// matches 1 or 4; only the reset at the end runs.
				if ((msg.what <= 4)&&(bLoseView == false))
				{
					// The message channel's group of four: channel index 9 is in group 2.
					int m_ch4Group=msg.arg2/4;
					// single-channel view uses the fifth slot
					if (msg.what == 1)
					{	
						ChIndex = 4;
					}
					// The status is read now, from the shared array that the poll thread keeps
					// writing.
					switch (nVideoStatus[msg.arg1])
					{
					case 1:
						// Example: arg2 5 gives Camera 06.
						strChannelId = String.format("%02d", msg.arg2+1);
						Channel_bar[ChIndex].setText("Camera " + strChannelId);
						
						//POS text
						if(bPOS)
						{
							POSTextView.setText(POSString);
						}				
						
						if (bLoseView == false)
						{
							Image[ChIndex].setImageBitmap(bitmapImage);
						}
						
						// The first frame after a reset sets up scaling: cropping while PTZ is
						// open, otherwise matrix scaling through ImageViewHelper for both single
						// views with the width-based sizes.
						if (bSetImage == false)
						{
							if(bIsPtz) {
								PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
								LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
							}else {
								PrtrSingleImage.setBackgroundColor(Color.BLACK);
								LscpSingleImage.setBackgroundColor(Color.BLACK);
								
								PrtrSingleImage.setScaleType(ScaleType.MATRIX);        
								LscpSingleImage.setScaleType(ScaleType.MATRIX);
							
								new ImageViewHelper(dm, PrtrSingleImage,bitmapImage,(width/4*3),width,null);
								new ImageViewHelper(dm, LscpSingleImage,bitmapImage,width,(width/3*4),LscpAllControlLayout);	
							}						
							
							bSetImage = true;						
						}
						break;
					case 2://Not authorized or disabled
						// In single view its label uses nStartChannel rather than arg2.
						if ((msg.what == 1))
						{
							if(!Access[0])
							{
								Channel_bar[ChIndex].setText(R.string.IDS_NO_AUTHORIZED_FAILED);
								Image[ChIndex].setImageDrawable(unvisable);	
							}
							else if(EnableAry[0] == 0)
							{
								strChannelId = String.format("%02d",nStartChannel+1);
								Channel_bar[ChIndex].setText("Camera " + strChannelId);
								Image[ChIndex].setImageDrawable(unvisable);
							}
						}
						else
						{	
							for (int i = 0; i < 4; i++)
							{		
								if(!Access[i] || EnableAry[i] == 0)
								{
									if(!Access[i])
									{
										Channel_bar[i].setText(R.string.IDS_NO_AUTHORIZED_FAILED);
										Image[i].setImageDrawable(unvisable);	
									}
									else if(EnableAry[i] == 0)
									{
										strChannelId = String.format("%02d", i+1+nStartChannel);
										Channel_bar[i].setText("Camera " + strChannelId);
										Image[i].setImageDrawable(unvisable);
									}
								}
							}
						}
						
						PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
						LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
						break;

					// Video loss is not drawn during the hold-off after a stream change.
					case 3:
						/*Display style set*/
						if(delayVideoLoss)
							break;
						
						Channel_bar[ChIndex].setText(R.string.IDS_VIDEOLOSS);
						Image[ChIndex].setImageDrawable(videoloss);
						
						bSetImage = false;		
						
						PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
						LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
						break;
					case 4:
						NetworkStatusBar.setText(R.string.IDS_VIDEO_FAILED);
						Image[ChIndex].setImageDrawable(failed);
						
						bSetImage = false;	
						
						PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
						LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
						break;
	
					case 5:
						NetworkStatusBar.setText("[1005] Fail to receive video streaming");
						Image[ChIndex].setImageDrawable(disable);
						
						bSetImage = false;	
						
						PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
						LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
						break;
	
					case 6:
	
						/*Display style set*/
						Image[4].setImageBitmap(bmOverlay);
						bLoseView = true;
						break;
	
					// Disabled camera: the single view draws its own slot, while four tiles redraw
					// every slot whose enable value is 0.
					case 7:
						if(msg.what == 1)
						{
							strChannelId = String.format("%02d", msg.arg2+1);
							Channel_bar[ChIndex].setText("Camera " + strChannelId);
							Image[ChIndex].setImageDrawable(unvisable);	
							
							bSetImage = false;
							
							PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
							LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
						}else
						{
							for (int i = 0; i < 4; i++)
							{	
								if(EnableAry[i] == 0)
								{
									strChannelId = String.format("%02d", i+1+nStartChannel);
									Channel_bar[i].setText("Camera " + strChannelId);
									Image[i].setImageDrawable(unvisable);	
								}
							}
						}
						
						
						break;
	
					// Status 0 and any unlisted value draw the disable image.
					default:
						Image[ChIndex].setImageDrawable(disable);
	
						break;
					}
	
					// mirror the single view into its slot of the 4-channel grid
					if ((ChIndex == 4)&&(nVideoStatus[msg.arg1]!=6))
					{
					   Channel_bar[nImageViewNum].setText(Channel_bar[4].getText());
					   Image[nImageViewNum].setImageDrawable(Image[4].getDrawable());
					}
	
					// When the group changes while the single view is shown, every tile image is
					// blanked.
					if(m_ch4Group != g_ch4Group)
					{
						g_ch4Group = m_ch4Group;
						
						if(ChIndex == 4)
						{
							Prtr4Image01.setImageDrawable(disable);
							Prtr4Image02.setImageDrawable(disable);
							Prtr4Image03.setImageDrawable(disable);
							Prtr4Image04.setImageDrawable(disable);
							LscpPlayBackScreenBox.setImageDrawable(disable);
							Lscp4Image02.setImageDrawable(disable);
							Lscp4Image03.setImageDrawable(disable);
							Lscp4Image04.setImageDrawable(disable);
						}
					}			
					
				}
				else
				{
					switch (msg.what)
					{
					case 99: //Display Channel Name
						if(msg.arg1!=1)
						{
							
							strChannelId = String.format("%02d", msg.arg2+1+nStartChannel);
							Channel_bar[0].setText("Camera " + strChannelId);
							
							strChannelId = String.format("%02d", msg.arg2+2+nStartChannel);
							Channel_bar[1].setText("Camera " + strChannelId);
							
							strChannelId = String.format("%02d", msg.arg2+3+nStartChannel);
							Channel_bar[2].setText("Camera " + strChannelId);
							
							strChannelId = String.format("%02d", msg.arg2+4+nStartChannel);
							Channel_bar[3].setText("Camera " + strChannelId);
						}else
						{
							strChannelId = String.format("%02d", msg.arg2+1+nStartChannel);
							Channel_bar[4].setText("Camera " + strChannelId);
						}					
						
						/*Display style set */
						PrtrSingleImage.setImageDrawable(disable);
						Prtr4Image01.setImageDrawable(disable);
						Prtr4Image02.setImageDrawable(disable);
						Prtr4Image03.setImageDrawable(disable);
						Prtr4Image04.setImageDrawable(disable);
						LscpSingleImage.setImageDrawable(disable);
						LscpPlayBackScreenBox.setImageDrawable(disable);
						Lscp4Image02.setImageDrawable(disable);
						Lscp4Image03.setImageDrawable(disable);
						Lscp4Image04.setImageDrawable(disable);
						break;
					
					case 1001://Connecting
						NetworkStatusBar.setText("CONNECTING....");
						break;
	
					case 1002://Connection failed or authentication error
						NetworkStatusBar.setText("[1002] Connection failed or authentication error");
						break;
	
					case 1003://Network is disconnected
						NetworkStatusBar.setText("[1003] Network is disconnected");
						break;
	
					case 1004://Fail to start getting video streaming
						NetworkStatusBar.setText("[1004] Fail to start getting video streaming");
						break;
	
					case 1005://Fail to receive video streaming
						NetworkStatusBar.setText("[1005] Fail to receive video streaming");
						break;
	
					case 1006://Waiting to exit
						NetworkStatusBar.setText("[1006] Waiting to exit");			
						break;
	
					case 2001://Connection OK
						// Captions for the shown channels, stopping at the channel count.
						for (int i = 0; i < nSplitNum; i++)
						{
							if(i >= nNumOfChannel)
							break;
							if(nSplitNum == 1 )
							{
								Channel_bar[4].setText("Camera " + (nStartChannel+i+1));
							}
							else
							{
								Channel_bar[i].setText("Camera " + (nStartChannel+i+1));
							}
						}
						
						// ChannelNum must be non-zero. For example, nStartChannel = 20 and
						// ChannelNum = 16 give page 1, so nChannelPage is set to 0 before
						// changeChannelPage(1) is called.
						int currentPage = nStartChannel / ChannelNum;
						if(currentPage>0)
						{
							nChannelPage = currentPage-1;
							changeChannelPage(currentPage);				
						}	
						
						// With nNumOfChannel now known, the channel listeners and arrows are set
						// up.
						ChangeChannelBtns();		
						//Display style set
						if(nSplitNum == MODE_1)
						{
							bIsSigleCh=true;
							PrtrChNumSwtich.setBackgroundDrawable(four_ch_up);
							LscpChNumSwtich.setBackgroundDrawable(four_ch_up);
						}
						else
						{
							bIsSigleCh=false;	
							PrtrChNumSwtich.setBackgroundDrawable(one_ch_up);
							LscpChNumSwtich.setBackgroundDrawable(one_ch_up);
						}
						// Enables I/O, snapshot, status, time and event; the status, time and
						// event buttons are set in both orientations.
						IOBtn.setClickable(true);
						IOBtn.setBackgroundDrawable(io_up);
						Snapshot.setClickable(true);
						Snapshot.setBackgroundDrawable(snapshot_up);
						LscpNVRStatus.setBackgroundDrawable(Info_up);
						LscpNVRStatus.setClickable(true);
						PrtrNVRStatus.setBackgroundDrawable(Info_up);
						PrtrNVRStatus.setClickable(true);
						PrtrTime.setBackgroundDrawable(time_up);
						PrtrTime.setClickable(true);
						LscpTime.setBackgroundDrawable(time_up);
						LscpTime.setClickable(true);
						PrtrEvent.setBackgroundDrawable(event_up);
						PrtrEvent.setClickable(true);
						LscpEvent.setBackgroundDrawable(event_up);	
						LscpEvent.setClickable(true);
						
						Log.d("getServerPort1~~~~~~~~~~~~~~~~~~", "~~~~~~~~~~~~~~~~~~~~~~~~");
						// When leaving, the rest is skipped, including the bLoseView reset below.
						if (bEndThread)
						  return;
						
						// getServerInfo runs on the UI thread, and the model string decides
						// whether two-way audio is offered.
						int ret = aviNVRModule.getServerInfo();
						Log.d("getServerPort2~~~~~~~~~~~~~~~~~~", "~~~~~~~~~~~~~~~~~~~~~~~~");
						if(ret == 1)
						{
							// Models whose name contains this string keep the two-way audio
							// buttons locked.
							if(aviNVRModule.getNVRModel().indexOf("E1008")==-1)
							{
								PrtrTwoWayAudio.setClickable(true);
								PrtrTwoWayAudio.setBackgroundDrawable(audio_up);
								LscpTwoWayAudio.setClickable(true);
								LscpTwoWayAudio.setBackgroundDrawable(audio_up);
							}
						}
						
						// When leaving, the PTZ and POS queries are skipped.
						if(endmessage)
						{
							break;
						}
						
						int nPtzEnable = aviNVRModule.aviGetPtzGeneral(nStartChannel);
						int nPosEnable = aviNVRModule.getPOSEnable(nStartChannel);
						Log.d("nPosEnable",nPosEnable+"");
						if(nSplitNum == MODE_1 && nPtzEnable >0)
						{
							PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
							PrtrPtzSwtich.setClickable(true);
							LscpPtzSwtich.setBackgroundDrawable(ptz_up);
							LscpPtzSwtich.setClickable(true);
						}
						if(nSplitNum == MODE_1 && nPosEnable==1)
						{
							PrtrPosSwtich.setBackgroundDrawable(pos_up);
							PrtrPosSwtich.setClickable(true);
							LscpPosSwtich.setBackgroundDrawable(pos_up);
							LscpPosSwtich.setClickable(true);							
						}
						
						break;
	
	
					}
					
				}
	
				// Every message that reaches this point clears bLoseView.
				bLoseView = false;
				
						
				super.handleMessage(msg);
			}
		}
	}


}
