package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.AVerFeaturesInterface;
import java.io.IOException;
import java.util.ArrayList;

public class actNewIshow extends Activity implements avsDefine, TCPTools_h ,AVerFeaturesInterface
{
    private AudioManager   audioSpeaker = null;
    private static int width = 0;
    private static myMessage H1 = null;
    private static double LineLength;
    

    private DisplayMetrics dm;
    private static ArrayList<String> POSList = new ArrayList<String>();
    private static String POSString = "";

    private AVerSDK_Module aviNVRModule =new AVerSDK_Module() ;
    private TCPTools tcpTool=new TCPTools();

    private Button[] channel = new Button[36];
    private String IP,ID,PW;								//Set from intent extras
    private int Port;								//Set from intent extras
    private int nStartChannel;							//Set from intent extras
    
    private ToggleButton Snapshot;
    private ToggleButton IOBtn;
    private ToggleButton PrtrChNumSwtich;
    private ToggleButton LscpChNumSwtich;
    private ToggleButton PrtrSnapshot;
    private ToggleButton LscpSnapshot;
    private Button PrtrPlayBackBtn;
    private Button Lscpplayback;
    private TextView PrtrPOS;


    private RelativeLayout LscpSingleScreenLayout;
    private RelativeLayout LscpPtzArrowBox;
    private RelativeLayout PrtrPtzArrowBox;
    private RelativeLayout Prtr4ScreenLayout;
    private FrameLayout PrtrSingleImageLayout;

    private boolean bIsPortraitMode;
    private int nSplitNum;

    private int nCurrentSel;

    private Drawable io_un;
    private Drawable snapshot_un;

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

    private int currentvolume;
    private int maxVolume;

    private int ChannelNum;
    private int statusbarHieght;
    ViewGroup.LayoutParams Prtrparams;
    ViewGroup.LayoutParams Lscpparams;
    private int NetworkStatusHeight;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v("actNewIshow","onCreate");

        // Must be called before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the resource is missing, statusbarHieght stays 0.
        if (resourceId > 0)
            statusbarHieght=(int) getResources().getDimensionPixelSize(resourceId);


        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //Screen diagonal in inches
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        LineLength = x;
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double i7inches = Math.sqrt(x + y);
        //Two cases for easy to distinguish which layout should be use
        Log.d("debug", "Screen inches : " + i7inches);
        // At 7 inches or more the HD layout with 36 channels is used. The channel array is sized
        // for that larger count.
        if(i7inches >= 7.0)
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
        
        H1 = new myMessage();
        // Order matters here. ChannelNum is set above and initialView uses it in the modulo.
        // initialView also reads the intent extras that openPDAStream needs.
        processViews();
        DetectScreenDirect();
        ChangeResource();
        processControllers();
        initialView();
        this.setImageSize();
        
        // Captured after setImageSize so they reflect the sized values.
        Prtrparams=PrtrSingleImage.getLayoutParams();
        Lscpparams=LscpSingleImage.getLayoutParams();
        
        // These fields are static and outlive a single activity instance, so they are reset on
        // each create.
        POSList.clear();
        POSString = "";
        
        aviNVRModule.NativeInit();
        aviNVRModule.TwoWayAudioNativeInit();
        try {
            // A failure here is only printed, and the activity still continues into ModeSwitch.
            openPDAStream(IP, Port, ID, PW);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        ModeSwitch(this.bIsPortraitMode, avsDefine.LIVE_LAYOUT_MODE.NORMAL_SCREEN,true);
    }
    
    //Size the image views according to the current screen orientation
    private void setImageSize()
    {   
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            //Shrink the width until the 4:3 image fits beside the status area
        	width = metrics.heightPixels;
        	// The right side is a double: the status area height is scaled by density, and 44 plus
        	// a 100 px margin are subtracted. The width shrinks in 10 px steps until its 4:3
        	// height fits. For example, width 800 gives a height of 600.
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
        ViewGroup.LayoutParams aaa = this.PrtrSingleImage.getLayoutParams(); 
        aaa.width  = width;
        // The division happens before the multiply, so the height is truncated. For example,
        // 1001/4*3 = 250*3 = 750.
        aaa.height = width/4*3;
        this.PrtrSingleImage.setLayoutParams(aaa);
        
        aaa = this.PrtrPtzArrowBox.getLayoutParams();
        aaa.width = width;
        aaa.height = width/4*3;
        this.PrtrPtzArrowBox.setLayoutParams(aaa);
        
        aaa = this.PrtrPOS.getLayoutParams();
        aaa.width = width;
        aaa.height = width/4*3;
        this.PrtrPOS.setLayoutParams(aaa);
        
        aaa = this.PrtrSingleImageLayout.getLayoutParams();
        aaa.width = width;
        aaa.height = width/4*3;
        this.PrtrSingleImageLayout.setLayoutParams(aaa);

        
        aaa = this.Prtr4ScreenLayout.getLayoutParams();
        aaa.width = width;
        aaa.height = width/4*3;
        this.Prtr4ScreenLayout.setLayoutParams(aaa);
       
        
        //Adjust image size in landscape mode
        aaa = this.LscpSingleScreenLayout.getLayoutParams();
        // In landscape the same value is used as the height and the width becomes 4:3 of it. For
        // example, 600/3*4 = 800.
        aaa.width = width/3*4;
        aaa.height = width;
        this.LscpSingleScreenLayout.setLayoutParams(aaa);
        
        aaa = this.LscpSingleImage.getLayoutParams();
        aaa.width = width/3*4;
        aaa.height = width;
        this.LscpSingleImage.setLayoutParams(aaa);
        
        aaa = this.LscpPtzArrowBox.getLayoutParams();
        aaa.width = width/3*4;
        aaa.height = width;
        this.LscpPtzArrowBox.setLayoutParams(aaa);
        
        //Adjust image size in 4 screen mode
        aaa = this.Prtr4Image01.getLayoutParams();
        // Each quadrant is half the single-view width, keeping the same 4:3 ratio. For example,
        // 800 gives 400 x 300.
        aaa.width  = width/2;
        aaa.height = width/2/4*3;
        this.Prtr4Image01.setLayoutParams(aaa);
        
        aaa = this.Prtr4Image02.getLayoutParams();
        aaa.width  = width/2;
        aaa.height = width/2/4*3;
        this.Prtr4Image02.setLayoutParams(aaa);
        
        aaa = this.Prtr4Image03.getLayoutParams();
        aaa.width  = width/2;
        aaa.height = width/2/4*3;
        this.Prtr4Image03.setLayoutParams(aaa);
        
        aaa = this.Prtr4Image04.getLayoutParams();
        aaa.width  = width/2;
        aaa.height = width/2/4*3;
        this.Prtr4Image04.setLayoutParams(aaa);
        
        aaa = this.LscpPlayBackScreenBox.getLayoutParams();
        aaa.width  = width/2/3*4;
        aaa.height = width/2;
        this.LscpPlayBackScreenBox.setLayoutParams(aaa);
        
        aaa = this.Lscp4Image02.getLayoutParams();
        aaa.width  = width/2/3*4;
        aaa.height = width/2;
        this.Lscp4Image02.setLayoutParams(aaa);
        
        aaa = this.Lscp4Image03.getLayoutParams();
        aaa.width  = width/2/3*4;
        aaa.height = width/2;
        this.Lscp4Image03.setLayoutParams(aaa);
        
        aaa = this.Lscp4Image04.getLayoutParams();
        aaa.width  = width/2/3*4;
        aaa.height = width/2;
        this.Lscp4Image04.setLayoutParams(aaa);
        
    }
    
    //Initial view settings
    private void initialView()
    {
        //System status layout initial
        this.PrtrChNumSwtich.setClickable(false);
        this.PrtrSnapshot.setClickable(false);
        this.LscpChNumSwtich.setClickable(false);
        this.LscpSnapshot.setClickable(false);
        this.PrtrPlayBackBtn.setClickable(false);
        this.Lscpplayback.setClickable(false);
        this.IOBtn.setClickable(false); 
        this.IOBtn.setBackgroundDrawable(io_un);
        this.Snapshot.setClickable(false);
        this.Snapshot.setBackgroundDrawable(snapshot_un); 
        
        this.audioSpeaker = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        this.maxVolume = this.audioSpeaker.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.currentvolume = this.audioSpeaker.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The launching intent must carry extras. getExtras returns null otherwise, and the next
        // line throws.
        Bundle getbun = this.getIntent().getExtras();
        this.IP = getbun.getString("IP");
        this.Port = getbun.getInt("Port");
        this.ID = getbun.getString("ID");
        this.PW = getbun.getString("PW");
        this.IP = tcpTool.getAddrFromIP(this.IP);
        this.nSplitNum = getbun.getInt("SplitNum");
        // nCurrentSel starts on the requested start channel.
        this.nStartChannel =this.nCurrentSel= getbun.getInt("StartChannel");

        //Update channel group
        for (int i = 0; i < this.nSplitNum; i++)
        {
            // Rounds the start channel down to the first channel of its split group, then
            // recolours that whole group. For example, with 16 channels, a split of 4 and start 6,
            // 6/4*4 = 4, so buttons 4 to 7 change. If nSplitNum is 0 the loop never runs, so the
            // division is never reached.
            this.channel[(this.nStartChannel%this.ChannelNum)/this.nSplitNum*this.nSplitNum+i].setTextColor(Color.rgb(180, 180, 180));
        }
    }

}
