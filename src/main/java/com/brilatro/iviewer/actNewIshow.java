package com.brilatro.iviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.AVerFeaturesInterface;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Activity whose state covers channel images, channel buttons, PTZ and preset controls, two-way
 * audio, snapshot, I/O and POS text. Most controls exist twice, as Prtr and Lscp prefixed copies,
 * so a change to one control usually has to be made to both.
 */
public class actNewIshow extends Activity implements  avsDefine, TCPTools_h,
        AVerFeaturesInterface {

    /**
     * Static, so like width it is shared by all instances. It starts at 0 (0.0 here) until
     * assigned.
     */
    private static double LineLength;
    private DisplayMetrics dm;
    private static int width = 0;
    private int MODE_1;
    private int MODE_4;

    private int nSplitNum;
    int nSpeedLevel;
    int PresetPoint;
    private LIVE_LAYOUT_MODE nCurrentMode;
    /**
     * Not initialized here. Synchronizing on it while it is still null throws
     * NullPointerException.
     */
    private Object lockA;
    /**
     * Both timers are static, so one pair is shared by every instance of this activity. A
     * java.util.Timer cannot be scheduled again after cancel(), so a new Timer is needed each time
     * one restarts.
     */
    private static Timer checkSteamTimer = null;
    private static Timer deadlockTimer = null;
    private long nTouchTime;
    private int nCurrentSel;
    private Bitmap mBitmap;

    //for audio
    private static final int RECORDER_SAMPLERATE = 8000;
    /**
     * Mono 16-bit PCM at 8000 Hz is 2 bytes per sample, 16000 bytes per second.
     */
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord recorder = null;
    /**
     * Static like the fields below. It is shared across instances and keeps its value after this
     * activity instance is destroyed, until it is reassigned.
     */
    private static AudioTrack trackplayer = null;
    private AudioManager audioSpeaker = null;
    /**
     * Computed once per instance, when the field initializers run. getMinBufferSize returns a byte
     * count, or a negative error code if the device does not support this rate, channel and
     * encoding, so check the value before using it as a buffer length.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(
            RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING/**ENCODING_PCM_16BIT*/);
    /**
     * 960 * 4 = 3840 bytes. In the 8000 Hz 16-bit mono format above, that is 1920 samples, or 240
     * ms of audio.
     */
    private int listenBufferSize = 960 * 4;
    private Thread recordingThread = null;
    private Thread sendAudioThread = null;
    private Thread listenThread = null;
    private Thread palyThread = null;

    /**
     * These static flags and views keep their values across activity instances. The defaults here
     * apply only when the class is first loaded, not each time the activity is created.
     */
    private static boolean delayVideoLoss = false;
    /**
     * Sized 5, like the Image and Channel_bar arrays. Using an index of 5 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] nVideoStatus = new int[5];
    private static TextView POSTextView = null;
    private static boolean bIsSigleCh = true;
    private static boolean bIsTwoWayAudio = false;
    private static boolean bPOS = false;
    private static Drawable Image0 = null;
    private static myMessage H1 = null;
    /**
     * Static and shared across instances. ArrayList does no locking of its own, so use from more
     * than one thread needs an outside lock.
     */
    private static ArrayList<String> POSList = new ArrayList<String>();
    private static String POSString = "";

    private AVerSDK_Module aviNVRModule = new AVerSDK_Module();
    private J2C_codec j2c = new J2C_codec();
    private TCPTools tcpTool = new TCPTools();

    private Drawable ptz_un;
    private ImageView[] Image = new ImageView[5];
    private TextView[] Channel_bar = new TextView[5];
    /**
     * Each of the three button arrays holds at most 36 entries, indices 0 to 35. Their slots stay
     * null until views are assigned.
     */
    private Button[] channel = new Button[36];
    private Button[] PrtrChannel = new Button[36];
    private Button[] LscpChannel = new Button[36];
    /**
     * Null until allocated, as are bResetCodec, Access, EnableAry and the list arrays below. Any
     * access before allocation throws NullPointerException.
     */
    private byte[][] image_mybuffer;
    private Button PrvPageBtn;
    private Button NextPageBtn;
    private String IP;
    private String ID;
    private String PW;
    private int Port;
    private int nNumOfChannel;
    private int nStartChannel;
    private int nImageViewNum;
    private int nRecordSocketID;
    private int nPlayerSocketID;
    private int nChannelPage;
    private int nChannelBtnId;
    private int imageID;
    private int gDOWNX;
    private int gDOWNY;
    private int gUPX;
    private int gUPY;
    private boolean bRecordTouchTime;
    private boolean bmove;
    private int nNoDoubleTap;
    private boolean bLoseView;
    private boolean bSetImage;
    private int g_ch4Group;
    private int currentvolume;
    private int maxVolume;
    private int ChannelNum;
    boolean[] Access;
    int[] EnableAry;
    private boolean endmessage;
    private boolean bEndThread;
    private boolean bConnected;
    private boolean bSetRemoteDevice;
    private boolean bSettingServiceStart;
    private GOTO_PAGE goToPage;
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
    private Spinner  PrtrPresetSpinner;
    private ImageView  PrtrPopMenuArrow;
    private ImageView  PrtrPlaybackMenuArrow;
    private ImageView  LscpPlaybackMenuArrow;
    private ImageView  LscpPopMenuArrow;
    private ImageView  PopMenuArrow;
    private Button LscpTime;
    private Button LscpEvent;
    private Button LscpNVRStatus;
    private Button LscpPosSwtich;
    private Button LscpPtzSwtich;
    private Button Lscpback;
    private Button Lscpplayback;
    private Button LscpNextPage;
    private Button LscpPreviousPage;
    private Button LscpSpeedDownBtn;
    private Button LscpSpeedUpBtn;
    private Button LscpPresetBtn;
    private Button LscpPresetExitBtn;
    private Button LscpPresetGoBtn;
    private Spinner  LscpPresetSpinner;
    private TextView PrtrSpeedBtn;
    private TextView LscpSpeedBtn;
    private TextView LscpBottomBar ;
    private TextView SpeedBtn;
    private TextView PrtrPOS;
    private TextView LscpPOS;
    private RelativeLayout  LscpLiveLayout;
    private RelativeLayout  LscpSingleScreenLayout;
    private RelativeLayout  Lscp4ScreenLayout;
    private RelativeLayout  LscpControlLayout;
    private RelativeLayout  LscpPtzLayout;
    private RelativeLayout  LscpChannelLayout;
    private RelativeLayout  LscpPtzPresetLayout;
    private RelativeLayout  LscpAllControlLayout;
    private RelativeLayout  LscpPopupLayout;
    private RelativeLayout  LscpPlayMenuLayout;
    private RelativeLayout  LscpPtzArrowBox;
    private RelativeLayout  PopPuLayout;
    private RelativeLayout  PrtrPtzArrowBox;
    private RelativeLayout  PrtrPlayMenuLayout;
    private RelativeLayout  PrtrPopupLayout;
    private RelativeLayout  PrtrLiveLayout;
    private RelativeLayout  PrtrChannelLayout;
    private RelativeLayout  PrtrSingleScreenLayout ;
    private RelativeLayout  Prtr4ScreenLayout;
    private RelativeLayout  PrtrPtzLayout ;
    private RelativeLayout  PrtrPtzPresetLayout;
    private RelativeLayout  Touchlayout;
    private FrameLayout PrtrSingleImageLayout;
    private FrameLayout LscpSingleImageLayout;
    private RelativeLayout  PrtrControllerLayout;
    private boolean bIsChannel;
    private boolean bIsPtz;
    private boolean bIsPreset;
    private boolean bIsLayoutShow;
    private boolean bIsMicrophone;
    private boolean[] bResetCodec;
    private boolean bIsPtzEnable;
    private boolean bIsPortraitMode;
    private boolean bclearTwoWayAudio;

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

    private Bitmap bmOverlay;
    private byte[] codecmybuffer;
    private int ReceivedBandwidth;
    private int SentBandwidth;
    private int Temperature;
    private String name;
    private String FirmwareVersion;
    private String IPCamVersion;
    private int[] AccessRightList;
    private int[] CameraEnableList;
    private int statusbarHieght;
    ViewGroup.LayoutParams Prtrparams ;
    ViewGroup.LayoutParams Lscpparams;
    private int NetworkStatusHeight;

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
    private View.OnClickListener InfoBtnListener;
    private View.OnClickListener TwoWayAudioListener;
    private View.OnClickListener MicrophoneListener;
    private ProgressDialog myDialog;
    private int freezeTime;
    private View.OnClickListener ExitBtnListener;
    private View.OnClickListener TimeBtnListener;
    private View.OnClickListener EventBtnListener;
    private View.OnClickListener btPTZSpeedUpPressed;
    private View.OnClickListener btPTZSpeedDownPressed;
    private Handler mTouchEventHandler;
    View.OnTouchListener touchListener;

    private static boolean bNeedCheckStatus = false;
    private static int POStest = 0;

}
