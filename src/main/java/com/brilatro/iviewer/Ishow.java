/*
 * Live view screen for a networked video recorder. onCreate chooses a layout from the physical
 * screen size, binds the portrait and landscape widgets, reads the connection extras from the
 * Intent and starts the stream worker. The worker connects, then polls frames tile by tile. It
 * writes each decoded frame into image_mybuffer and its status into nVideoStatus, then posts a
 * message to H1, which draws on the UI thread. Buttons, swipes and taps change nStartChannel,
 * nSplitNum and nChannelPage, which the worker reads on its next pass. Setting bEndThread ends the
 * loop, which tears down the connection and opens the activity chosen by goToPage.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.j2cmodel.aver2WayAudio;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A single instance holds every view reference, the connection state and the thread flags as plain
 * fields. The UI thread, the stream worker, the PTZ command threads and the four audio threads all
 * share them.
 */
public class Ishow extends Activity implements avsDefine, TCPTools_h {

	/**
	 * Capture format for the microphone: 22050 Hz, mono, 16-bit PCM. The same three values size
	 * bufferSize in InitAllItems and configure the AudioRecord built when two-way audio opens.
	 */
	private static final int RECORDER_SAMPLERATE = 22050;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";

	/**
	 * Protocol helper used for connecting, reading frames and sending PTZ commands. The stream
	 * worker sets it to null after its loop exits, together with config, j2c and tcpTool.
	 */
	private AVRCSDK avrcsdk = new AVRCSDK();
	/**
	 * Per-camera enable and transmit flags, filled by GetConfig from the configuration reply and
	 * read when the permitted-camera mask is built.
	 */
	private CONFIG config = new CONFIG();
	private J2C_codec j2c = new J2C_codec();
	/**
	 * Socket for the configuration query, the channel count query and the video connection, used
	 * in that order and only by the stream worker. PTZ uses its own socket, tcpPTZ.
	 */
	private TCPTools tcpTool = new TCPTools();

	/**
	 * Last decoded frame. The handler builds the ImageViewHelper pair from it only while bSetImage
	 * is false.
	 */
	static Bitmap BmpImageView;
	/**
	 * Slots 0 to 3 are the quad tiles and slot 4 is the single view. ChangeResource points them at
	 * the portrait or landscape views, so the handler draws into whichever orientation is showing.
	 */
	private ImageView[] Image = new ImageView[5];
	/**
	 * Caption for each entry of Image, using the same indices; index 4 labels the single view.
	 */
	private TextView[] Channel_bar = new TextView[5];
	private byte[] mybuffer = null;
	/**
	 * Drawable copied from a quad tile into the single view when the user switches to one channel,
	 * so the view is not blank before the next frame arrives.
	 */
	private static Drawable Image0 = null;
	/**
	 * One buffer per quad slot. Slot i is replaced by the stream thread with each new frame and
	 * read by the handler for arg1 = i.
	 */
	private byte[][] image_mybuffer = new byte[4][921654];
	/**
	 * Connection parameters read from the Intent by InitAllItems. The stream worker writes them
	 * back into the extras for the next activity.
	 */
	private String IP = null;
	private String ID = null;
	private String PW = null;
	private int Port = 0;
	private aver2WayAudio aver2way = new aver2WayAudio();
	/**
	 * Set when the screen is being left. The connected-message branch then stops enabling the PTZ
	 * button.
	 */
	private boolean endmessage = false;

	/**
	 * Holds the music-stream volume. The microphone toggle raises it to maxVolume and restores
	 * currentvolume.
	 */
	private AudioManager audioSpeaker = null;
	private int currentvolume = 0;
	private AudioRecord recorder = null;
	private AudioTrack trackplayer = null;

	private Thread recordingThread = null;
	private Thread sendAudioThread = null;
	private Thread listenThread = null;
	private Thread palyThread= null;

	private int width;
	/**
	 * Minimum AudioRecord buffer for the capture format; the recorder itself is created with five
	 * times this size.
	 */
	private int bufferSize = 0;
	/**
	 * 60*64 = 3840 bytes. This sizes both the AudioTrack buffer and the playback array, and at
	 * 8000 Hz 16-bit mono it holds 240 ms of sound.
	 */
	private int listenBufferSize = 0;
	/**
	 * nNumOfChannel is the recorder's channel count, learned after connecting. nStartChannel is
	 * the absolute first channel of the shown group. nImageViewNum is the quad tile (camera id mod
	 * 4) that the last handled message belonged to.
	 */
	private int nNumOfChannel = 0, nStartChannel = 0, nImageViewNum = 0;
	/**
	 * nChannelPage is which page of channel buttons is on screen; page p shows channels
	 * ChannelNum*p+1 onward.
	 */
	private int nRecordSocketID = 0, nPlayerSocketID = 0, nChannelPage = 0;
	/**
	 * Walks downward through resource ids when binding the channel buttons.
	 */
	private int nChannelBtnId = 0;
	/**
	 * Channel buttons per page: 32 on the large-screen layout and 16 otherwise. onCreate sets it
	 * before anything reads it.
	 */
	private int ChannelNum = 16;
	private int maxVolume = 0;
	/**
	 * Set from CONNECT_STREAM_MODE once the viewer opens. It picks which read call the stream
	 * worker uses for frames.
	 */
	private int nConnectStreamMode = 0;
	/**
	 * bEndThread ends the stream loop. bIsTwoWayAudio keeps the four audio loops running, and they
	 * stop on their next pass after it turns false.
	 */
	private boolean bEndThread = false, bIsTwoWayAudio = false, bIsMicrophone = false;
	/**
	 * Status per quad tile, written by the stream worker and read by the handler: 1 decoded, 2 not
	 * permitted, 3 video loss, 4 too large, 5 disconnected, 6 loading.
	 */
	private int[] nVideoStatus = new int[4];
	/**
	 * Generic controls (TwoWayAudioBtn, ChNumBtn, PtzBtn and the like) are aliases that
	 * ChangeResource points at either the Prtr or the Lscp widget of the same role.
	 */
	private ToggleButton TwoWayAudioBtn = null, PrtrTwoWayAudioBtn = null,
			LscpTwoWayAudioBtn = null, ChNumBtn = null, Snapshot = null, PtzBtn = null,
			IOBtn = null, MicrophoneBtn = null, PrtrMicrophone = null, LscpMicrophone = null,
			PrtrChNumSwtich = null, LscpChNumSwtich = null, PrtrSnapshot = null,
			LscpSnapshot = null, PrtrPtzSwtich = null, LscpPtzSwtich = null,
			PrtrIO = null, LscpIO = null;
	private Spinner PtzPresetSpinner = null;
	
	private Button[] channel = new Button[32];
	private Button PrvPageBtn = null, NextPageBtn = null, PtzSpeedDownBtn = null,
			PtzSpeedUpBtn = null, PtzPresetBtn = null,PtzPresetExitBtn = null,
			PtzPresetGoBtn = null;
	private Button[] PrtrChannel = new Button[32];
	private Button PrtrPreviousPage = null, PrtrNextPage = null, PrtrPlayBackBtn = null, 
			PrtrExitBtn = null, PrtrSpeedDownBtn = null, PrtrSpeedUpBtn = null, 
			PrtrPresetBtn = null, PrtrPresetExitBtn = null, PrtrPresetGoBtn = null;
	private Spinner PrtrPresetSpinner = null;
	private Button[] LscpChannel = new Button[32];
	private Button LscpPreviousPage = null, LscpNextPage = null,
			LscpSpeedDownBtn = null, LscpSpeedUpBtn = null, LscpPlaybackBtn = null, LscpExitkBtn = null,
			LscpPresetBtn = null, LscpPresetExitBtn = null, LscpPresetGoBtn = null;
	private Spinner LscpPresetSpinner = null;
	private TextView PrtrSpeedBtn = null, LscpSpeedBtn = null, SpeedBtn = null, 
			LscpBottomBar = null;
	private RelativeLayout LscpPtzArrowBox = null,
							LscpLiveLayout = null, LscpSingleScreenLayout = null, Lscp4ScreenLayout = null,
							LscpControlLayout = null, LscpAllControlLayout = null,
							LscpPtzLayout = null, LscpChannelLayout = null, LscpPtzPresetLayout = null,
							PrtrLiveLayout = null, PrtrChannelLayout = null, PrtrSingleScreenLayout = null,
							Prtr4ScreenLayout = null, PrtrPtzLayout = null,
							PrtrPtzPresetLayout = null;
	private FrameLayout PrtrSingleImageLayout = null;
	private RelativeLayout Touchlayout = null;

	/**
	 * bIsSigleCh is true while one channel fills the screen. bIsPtz and bIsPreset record which
	 * control panel is open.
	 */
	private boolean bIsSigleCh = true, bIsPtz = false, bIsPreset = false;
	/**
	 * Set by a swipe in single view. The stream worker shows the loading overlay once for the next
	 * tile and then clears the flag.
	 */
	private boolean bloading = false;
	/**
	 * nSplitNum is the number of tiles per group, 1 or 4. The stream worker also sends it as
	 * msg.what, which is how the handler tells frame messages from status codes of 1001 and above.
	 */
	private int MODE_1 = 1, MODE_4 = 4, nSplitNum = MODE_1;

	private boolean bIsPtzEnable = false, bIsPortraitMode = true,	bIsLayoutShow = true;
	/**
	 * Last control panel opened. onConfigurationChanged reapplies it to the new orientation
	 * together with bIsLayoutShow.
	 */
	private LIVE_LAYOUT_MODE nCurrentMode = LIVE_LAYOUT_MODE.CHANNEL_BTN;
	/**
	 * Chooses the activity started after the stream loop ends. Home and leave-hint exits keep
	 * NO_PAGE, which falls to the default branch.
	 */
	private GOTO_PAGE goToPage = GOTO_PAGE.NO_PAGE;
	/**
	 * Index of the selected channel button, passed back to SetSelectChannelBtn when a panel
	 * changes.
	 */
	private int nCurrentSel = 0;

	private DisplayMetrics dm;

	private Drawable ptz_up = null, videoloss = null, unvisable = null, disable = null,
			failed = null, four_ch_up = null, ptz_un = null, one_ch_up = null,
			ptz_dw = null, button_dw = null,
			page_up_un = null, page_down_un = null, ptz_speeddown_un = null,
			ptz_speedup_un = null, audio_up = null, audio_dw = null, audio_un = null,
			microphone_dw = null, microphone_up =  null;
	private Drawable page_up_btn, page_down_btn, io_un, snapshot_un;
	private ImageView Prtr4Image01 = null, Prtr4Image02 = null, Prtr4Image03 = null, Prtr4Image04 = null,
						PrtrSingleImage = null;
	private RelativeLayout PrtrPtzArrowBox = null;
	private ImageView LscpPlayBackScreenBox = null, Lscp4Image02 = null, Lscp4Image03 = null,
						Lscp4Image04 = null, LscpSingleImage = null;
	private TextView PrtrBottomBar = null;
	/**
	 * Blank ARGB bitmap the size of the disable drawable, shown in the single view while a
	 * swiped-to channel loads (status 6).
	 */
	private Bitmap bmOverlay = null;
	/**
	 * Separate socket for PTZ. btPTZOpenPressed opens and closes it, and the speed, preset and
	 * arrow commands send only while bIsPtzEnable is set.
	 */
	private TCPTools tcpPTZ = null;
	/**
	 * nSpeedLevel is kept between 1 and 4 by the speed buttons. PresetPoint is the spinner index
	 * that the Go button sends.
	 */
	private int nSpeedLevel = 1, PresetPoint = 0;
	/**
	 * Touch coordinates of the last press and release. touchListener and mTouchEventHandler share
	 * them.
	 */
	private int gDOWNX = 160, gDOWNY = 240, gMovieX = 160, gMovieY = 240;
	private int gUPX = 160, gUPY = 240;
	/**
	 * bmove marks the current press as a swipe. bSetImage turns true once the single views have
	 * been fitted to a frame.
	 */
	private boolean  bRecordTouchTime = false, bmove = false, bSetImage = false, tablet = false;
	/**
	 * Tap counter for quad mode: a press raises it to 2 from zero and otherwise adds 1, and
	 * mTouchEventHandler resets it to 0.
	 */
	private int nNoDoubleTap = 0;
	/**
	 * Height reserved for the status bar and controls. setImageSize subtracts it, scaled by
	 * density, when it fits the video box.
	 */
	private int NetworkStatusHeight = 0;

	/**
	 * Both orientation spinners share this listener. It only records the position, which is sent
	 * when Go is pressed.
	 */
	private OnItemSelectedListener PresetSpinnerListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			PresetPoint = position;
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Page listeners; changeChannelPage treats 0 as back and anything else as forward.
	 */
	private OnClickListener PrvPageBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeChannelPage(0);
		}
	};

	private OnClickListener NextPageBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeChannelPage(1);
		}
	};
	
	/**
	 * Toggles between single view and quad view. The same listener serves the portrait and
	 * landscape toggle buttons.
	 */
	private OnClickListener ChNumBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			bIsSigleCh = !bIsSigleCh;
			// The handler skips its tile update while bLoseView is set and clears the flag at its
			// end, so one frame meant for the old layout is not drawn into the new one.
			bLoseView = true;
			if (bIsSigleCh) {
				// Copies tile 0 into the single view. Restoring CENTER_CROP and clearing bSetImage
				// make the handler refit both single views to the next decoded frame.
				Image0 = Image[0].getDrawable();
				Image[4].setImageDrawable(Image0);
				PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
				LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
				bSetImage = false;
			}

			// Applies the split change: nSplitNum, visibility and button highlight all follow from
			// ModeSwitch.
			ModeSwitch(bIsPortraitMode,
					LIVE_LAYOUT_MODE.SCREEN_SPLIT_BTN, bIsSigleCh);

			// Going back to quad while PTZ or preset is open copies the single view and its
			// caption into the matching quad tile and marks the panel closed.
			if (!bIsSigleCh
					&& (nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN || nCurrentMode == LIVE_LAYOUT_MODE.PRESET_BTN)) {
				Channel_bar[nImageViewNum].setText(Channel_bar[4].getText());
				Image[nImageViewNum].setImageDrawable(Image[4].getDrawable());
				bIsPtz = bIsLayoutShow = false;
			}
		}
	};
	
	/**
	 * Opens the PTZ socket first if it is not yet open. The panel toggles only when bIsPtzEnable
	 * is true after that attempt, so a failed connect leaves the layout unchanged.
	 */
	private OnClickListener PtzBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!bIsPtzEnable) {
				try {
					btPTZOpenPressed();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bIsPtzEnable) {
				bIsPtz = !bIsPtz;
				ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.PTZ_BTN, bIsPtz);
				bIsLayoutShow = bIsPtz;
			    nCurrentMode = LIVE_LAYOUT_MODE.PTZ_BTN;
			}

			PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
			LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
			bSetImage = false;
		}
	};
	
	/**
	 * Saves the visible video box as a JPEG and shows a dialog with an OK button. The title
	 * reports whether external storage was mounted.
	 */
	private OnClickListener SnapshotListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bitmap bm = null;
			// The drawing cache is enabled on all four boxes so that whichever one is visible can
			// be captured. It is disabled again after the dialog is shown.
			PrtrSingleScreenLayout.setDrawingCacheEnabled(true);
			Prtr4ScreenLayout.setDrawingCacheEnabled(true);
			LscpSingleScreenLayout.setDrawingCacheEnabled(true);
			Lscp4ScreenLayout.setDrawingCacheEnabled(true);
			// Checked in this order; the first visible box is the one saved.
			if (Prtr4ScreenLayout.getVisibility() == View.VISIBLE) {
				bm = Prtr4ScreenLayout.getDrawingCache();
			} else if (PrtrSingleScreenLayout.getVisibility() == View.VISIBLE) {
				bm = PrtrSingleScreenLayout.getDrawingCache();
			} else if (LscpSingleScreenLayout.getVisibility() == View.VISIBLE) {
				bm = LscpSingleScreenLayout.getDrawingCache();
			} else if (Lscp4ScreenLayout.getVisibility() == View.VISIBLE) {
				bm = Lscp4ScreenLayout.getDrawingCache();
			}
			Button button = new Button(Ishow.this);
			LinearLayout linearLayout = new LinearLayout(Ishow.this);

			final Dialog dialog = new Dialog(Ishow.this,
					R.style.SnapshotDialog);

			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(button);
			button.setText("OK");
			// Files are written only when external storage reports MEDIA_MOUNTED, and the snapshot
			// folder is created on first use.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath()+ "/Aver/Snapshot/");
				if (!file.exists()) {
					file.mkdirs();
				}

				// The file name is the current time in milliseconds, so each snapshot gets its own
				// file.
				String StrFileName = String.valueOf(System.currentTimeMillis());
				File Takephoto = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/Aver/Snapshot/" + StrFileName + ".jpg");

				try {
					// Quality 100 is the highest JPEG setting Bitmap.compress accepts.
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(Takephoto));

					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dialog.setTitle(R.string.dialog_title);
			} else {
				dialog.setTitle(" No SD CARD! ");
			}
			dialog.setContentView(linearLayout);
			dialog.show();

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Prtr4ScreenLayout.setDrawingCacheEnabled(false);
			PrtrSingleScreenLayout.setDrawingCacheEnabled(false);
			LscpSingleScreenLayout.setDrawingCacheEnabled(false);
			Lscp4ScreenLayout.setDrawingCacheEnabled(false);
		}
	};
	
	/**
	 * Ends the stream loop and asks it to open the sensor and relay screen once it has torn down
	 * the connection.
	 */
	private OnClickListener IOListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			bEndThread = true;
			goToPage = GOTO_PAGE.SENSOR_RELAY_IO;
		}
	};
	
	/**
	 * Opens the preset panel and hides the portrait toolbar, the bottom bar and both channel
	 * strips until PresetExitBtnListener restores them.
	 */
	private OnClickListener PresetBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("PresetBtnListener", "!!!");
			bIsPreset = true;
			ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.PRESET_BTN, bIsPreset);
			((ToggleButton)findViewById(R.id.PrtrTwoWayAudio)).setVisibility(View.GONE);
			((ToggleButton)findViewById(R.id.PrtrChNumSwtich)).setVisibility(View.GONE);
			((ToggleButton)findViewById(R.id.PrtrPtzSwtich)).setVisibility(View.GONE);
			((ToggleButton)findViewById(R.id.PrtrSnapshot)).setVisibility(View.GONE);
			((ToggleButton)findViewById(R.id.PrtrIO)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.PrtrBottomBar)).setVisibility(View.GONE);
			PrtrChannelLayout.setVisibility(View.GONE);
			LscpControlLayout.setVisibility(View.GONE);
			LscpChannelLayout.setVisibility(View.GONE);

			PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
			LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
			bSetImage = false;

			bIsLayoutShow = bIsPreset;
			nCurrentMode = LIVE_LAYOUT_MODE.PRESET_BTN;
		}
	};
	
	/**
	 * Closing presets returns to the PTZ panel rather than the channel strip, and brings back the
	 * toolbar buttons hidden when presets opened.
	 */
	private OnClickListener PresetExitBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			bIsPreset = false;
			ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.PRESET_BTN, bIsPreset);
			bIsPtz = true;
			ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.PTZ_BTN, bIsPtz);
			bIsLayoutShow = bIsPtz;
			nCurrentMode = LIVE_LAYOUT_MODE.PTZ_BTN;

			((ToggleButton)findViewById(R.id.PrtrTwoWayAudio)).setVisibility(View.VISIBLE);
			((ToggleButton)findViewById(R.id.PrtrChNumSwtich)).setVisibility(View.VISIBLE);
			((ToggleButton)findViewById(R.id.PrtrPtzSwtich)).setVisibility(View.VISIBLE);
			((ToggleButton)findViewById(R.id.PrtrSnapshot)).setVisibility(View.VISIBLE);
			((ToggleButton)findViewById(R.id.PrtrIO)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.PrtrBottomBar)).setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Sends the chosen preset only while the PTZ socket is open; otherwise the press does nothing.
	 */
	private OnClickListener PresetGoBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bIsPtzEnable && tcpPTZ != null) {
				try {
					avrcsdk.PTZCommand_Preset(tcpPTZ, (short) PresetPoint);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/* Handler when recv socket */
	class myMessage extends Handler {
		/**
		 * Runs on the UI thread for every message from the stream worker. For frames, what is the
		 * tile count (1 or 4), arg1 is the tile index in the group and arg2 is the absolute camera
		 * id. Values of 1001 and up are connection status codes.
		 */
		@Override
		public void handleMessage(Message msg) {
			// The status bar is cleared on every message, so an error text shows only until the
			// next message arrives.
			TextView NetworkStatusBar = (TextView) findViewById(R.id.PrtrNetworkStatusBar);
			NetworkStatusBar.setText("");
			
			// Camera 6 maps to tile 2. In single mode arg1 is 0, and the next lines redirect the
			// update to slot 4, the single view.
			int ChIndex = msg.arg2 % 4;//Multi=1 ,Single=4,ChIndex is to choose ImageNumber,
			nImageViewNum = ChIndex;	  
			if (msg.what <= MODE_4 && !bLoseView) {
				// Group of four that the camera belongs to; camera 6 is in group 1.
				int m_ch4Group = msg.arg2 / 4;
				if (msg.what == MODE_1 && msg.arg1 == 0)
					ChIndex = 4;
				// nVideoStatus is read here rather than sent in the message, so the value used is
				// the latest one the worker wrote for that tile.
				switch (nVideoStatus[msg.arg1]) {
					
				case 1: // frame decoded
					// Cameras are numbered from 1 for display: arg2 5 gives "Camera 06".
					String strChannelId = String.format("%02d", msg.arg2 + 1);
					Channel_bar[ChIndex].setText("Camera " + strChannelId);
					// The whole slot is decoded, header included.
					BmpImageView = BitmapFactory.decodeByteArray(image_mybuffer[msg.arg1],
							0, image_mybuffer[msg.arg1].length);
					if (!bLoseView) 
						Image[ChIndex].setImageBitmap(BmpImageView);
					
				    // Done once per layout change. It turns on MATRIX scaling and passes the
				    // portrait box (width by width/4*3) and the landscape box (width by width/3*4)
				    // to ImageViewHelper; for width 640 these are 640 by 480 and 640 by 852.
				    if(bSetImage == false){
					PrtrSingleImage.setBackgroundColor(Color.BLACK);
				    LscpSingleImage.setBackgroundColor(Color.BLACK);			
			     	PrtrSingleImage.setScaleType(ImageView.ScaleType.MATRIX);
			    	LscpSingleImage.setScaleType(ImageView.ScaleType.MATRIX);
					new ImageViewHelper(dm, PrtrSingleImage, BmpImageView, width/4*3, width, null);			    				    
					new ImageViewHelper(dm, LscpSingleImage, BmpImageView, width, width/3*4, LscpAllControlLayout);
					bSetImage = true;
				    }
					break;
				// Statuses 2 to 4 show a placeholder and switch the single views back to
				// CENTER_CROP if a frame had set MATRIX.
				case 2: // camera not permitted
					Channel_bar[ChIndex].setText(R.string.IDS_NO_AUTHORIZED_FAILED);
					Image[ChIndex].setImageDrawable(unvisable);
					if(PrtrSingleImage.getScaleType() != ScaleType.CENTER_CROP){
				    PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}					
					break;
				case 3: // video loss
					Channel_bar[ChIndex].setText(R.string.IDS_VIDEOLOSS);
					Image[ChIndex].setImageDrawable(videoloss);
					if(PrtrSingleImage.getScaleType() != ScaleType.CENTER_CROP){
					PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					break;
				case 4: // resolution too large
					NetworkStatusBar.setText(R.string.IDS_VIDEO_FAILED);
					Image[ChIndex].setImageDrawable(failed);
					if(PrtrSingleImage.getScaleType() != ScaleType.CENTER_CROP){
				    PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					break;
				// A lost connection disables the portrait single view and all four portrait tiles.
				case 5: // disconnected
					NetworkStatusBar.setText("[1005] Fail to receive video streaming");
					PrtrSingleImage.setImageDrawable(disable);
					Prtr4Image01.setImageDrawable(disable);
					Prtr4Image02.setImageDrawable(disable);
					Prtr4Image03.setImageDrawable(disable);
					Prtr4Image04.setImageDrawable(disable);
					break;
				// Status 6 puts the blank overlay into the single view.
				case 6: // loading
					Image[4].setImageBitmap(bmOverlay);
					bLoseView = true;
					break;
				default:
					Image[ChIndex].setImageDrawable(disable);
				}
				// In single mode the same image and caption are mirrored into the quad tile for
				// this camera, so switching to quad shows something at once.
				if (ChIndex == 4 && nVideoStatus[msg.arg1] != 6) {
					Channel_bar[nImageViewNum].setText(Channel_bar[4].getText());
					Image[nImageViewNum].setImageDrawable(Image[4].getDrawable());
				}
				// g_ch4Group holds the last group seen. When a single-view camera comes from a new
				// group, the portrait tiles are cleared so they do not keep pictures of another
				// group.
				if (m_ch4Group != g_ch4Group) {
					g_ch4Group = m_ch4Group;
					if (ChIndex == 4) {
						Prtr4Image01.setImageDrawable(disable);
						Prtr4Image02.setImageDrawable(disable);
						Prtr4Image03.setImageDrawable(disable);
						Prtr4Image04.setImageDrawable(disable);
					}
				}
            
			} else {
				// Status codes from the connect sequence; each one replaces the status bar text.
				switch (msg.what) {
				
				case 1001:
					NetworkStatusBar.setText("CONNECTING....");
					break;
				case 1002:
					NetworkStatusBar
							.setText("[1002] Connection failed or authentication error");
					break;
				case 1003:
					NetworkStatusBar.setText("[1003] Network is disconnected");
					break;
				case 1004:
					NetworkStatusBar.setText("[1004] Fail to start getting video streaming");
					break;
				case 1005:
					NetworkStatusBar.setText("[1005] Fail to receive video streaming");
					break;
				case 1006:
					NetworkStatusBar.setText("[1006] Waiting to exit");
					break;
				// Sent once the viewer connection opens. Channel buttons are rebuilt now because
				// nNumOfChannel is known only from this point.
				case 2001: // connected
					ChangeChannelBtns();
					if (nSplitNum == MODE_1) {
						bIsSigleCh = true;
						ChNumBtn.setBackgroundDrawable(four_ch_up);
					} else {
						bIsSigleCh = false;
						ChNumBtn.setBackgroundDrawable(one_ch_up);
					}

					// IO and snapshot become usable only after connecting; InitAllItems leaves
					// them disabled.
					Drawable io_up = getResources().getDrawable(R.drawable.io_up);
					IOBtn.setClickable(true);
					IOBtn.setBackgroundDrawable(io_up);
					Drawable snapshot_up = getResources().getDrawable(R.drawable.snapshot_up);
					Snapshot.setClickable(true);
					Snapshot.setBackgroundDrawable(snapshot_up);
					TwoWayAudioBtn.setBackgroundDrawable(audio_up);
					LscpTwoWayAudioBtn.setBackgroundDrawable(audio_up);

					// Bit n of each mask stands for channel n: channel 3 tests 1 << 3 = 8. PTZ is
					// offered only in single view for a channel set in both the permitted and the
					// PTZ mask.
					long ulFlag = 1 << nStartChannel;
					if (!endmessage && nSplitNum == MODE_1 && (avrcsdk.g_ulPermittedCamera & ulFlag) != 0
												&& (avrcsdk.ulPtz & ulFlag) != 0) {
						PtzBtn.setBackgroundDrawable(ptz_up);
						PtzBtn.setClickable(true);
					}
					break;
				}
			}
			// Clearing the flag here ends the one-message skip that layout changes set up.
			bLoseView = false;
			super.handleMessage(msg);
		}
	};

	public Ishow() {
	}// Ishow

	int ret = 0;
	/**
	 * The handler is built when the activity is constructed, so it binds to the looper of the
	 * creating thread, the UI thread.
	 */
	myMessage H1 = new myMessage();
	/**
	 * Frame number last received for each tile, passed back with the next read request.
	 */
	int[] last_number = new int[4];

	int level = 0;
	boolean key = false;
	/**
	 * One flag per tile. true asks the codec to reset before decoding, which is needed when a tile
	 * starts showing another camera.
	 */
	boolean[] bResetCodec = new boolean[] { true, true, true, true };
	int g_ch4Group = 0;
	int count = 0;
	int nimage_mybuffer = 0;
	int DataLine = 0;
	/**
	 * Set by layout changes and cleared at the end of each handler run; see ChNumBtnListener.
	 */
	boolean bLoseView = false;
	/**
	 * Mask of channels enabled and transmitting in the configuration and permitted by the login.
	 * It is built on connect and read for every tile.
	 */
	Long ulPermittedCamera;

	/**
	 * The call order matters. Views must be bound before orientation is detected, ChangeResource
	 * needs the orientation, and later steps use the aliases it sets. The stream starts only after
	 * InitAllItems has read the address.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
       	dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal in inches from pixels over dpi. A 1080 by 1920 screen at 420 dpi gives
		// sqrt(2.57² + 4.57²) ≈ 5.2, below 7, so it gets the phone layout with 16 buttons per
		// page.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		Log.d("debug", "Screen inches : " + screenInches);
        
        // 7 inch screen
		if (screenInches >= 7.0d) {
			setContentView(R.layout.hdishow);
			ChannelNum = 32;
			NetworkStatusHeight = 338;
		} else {
			setContentView(R.layout.ishow);
			ChannelNum = 16;
			NetworkStatusHeight = 158;
		}
		// processViews must run first; everything after it dereferences the views it binds.
		processViews();
		DetectScreenDirect();
		ChangeResource();
		processControllers();
		InitAllItems();
	    setImageSize();
 
		try {
			// The worker reads IP, Port, ID and PW from the fields set by InitAllItems; the
			// arguments are not used inside openPDAStream.
			openPDAStream(IP, Port, ID, PW);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.NORMAL_SCREEN, true);
	}// onCreate =================
	
	/**
	 * True for screens in the large or xlarge size class.
	 */
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
    /**
     * Chooses width, the short side of the screen, then sizes every video box from it: 4:3 boxes
     * in portrait and 3:4 boxes in landscape, with quad tiles at half that size.
     */
    private void setImageSize() {
		DisplayMetrics metrics = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	width = metrics.heightPixels;
        	// Shrinks width in steps of 10 until the 4:3 height fits below the reserved area. With
        	// a limit of 416 px, 720 goes down to 550, since 550/4*3 = 411.
        	while(width/4*3 > metrics.widthPixels - (NetworkStatusHeight + 44)*metrics.density - 100){
        		width -= 10;
        	}
        	Log.d("INITwidth", String.valueOf(metrics.heightPixels));
        	
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	// In portrait the short side is the pixel width, while in landscape it is the pixel
        	// height, so the same width results either way.
        	width = metrics.widthPixels;
        	while(width/4*3 > metrics.heightPixels - (NetworkStatusHeight + 44)*metrics.density - 100){
        		width -= 10;
        	}
        	Log.d("INITwidth", String.valueOf(metrics.widthPixels));
        }
	    // Integer division truncates first: width 550 gives a height of 137*3 = 411, not 412.
	    ViewGroup.LayoutParams params = PrtrSingleImage.getLayoutParams();
	    params.width = width ;
	    params.height = width/4*3;
	    PrtrSingleImage.setLayoutParams(params);
	    params = PrtrPtzArrowBox.getLayoutParams();
	    params.width = width ;
	    params.height = width/4*3;
	    PrtrPtzArrowBox.setLayoutParams(params);

	    params = PrtrSingleImageLayout.getLayoutParams();
	    params.width = width ;
	    params.height = width/4*3;
	    PrtrSingleImageLayout.setLayoutParams(params);
	    
	    params = Prtr4ScreenLayout.getLayoutParams();
	    params.width = width ;
	    params.height = width/4*3;
	    Prtr4ScreenLayout.setLayoutParams(params);
	    
	    
	    // Landscape single view is width/3*4 wide and width tall; width 640 gives 852 by 640.
	    params = LscpSingleImage.getLayoutParams();
	    params.width = width/3*4 ;
	    params.height = width;
	    LscpSingleImage.setLayoutParams(params);
	    params = LscpPtzArrowBox.getLayoutParams();
	    params.width = width/3*4 ;
	    params.height = width;
	    LscpPtzArrowBox.setLayoutParams(params);
	    
	    // Portrait quad tiles are half the box: width 640 gives 320 by 240.
	    params = Prtr4Image01.getLayoutParams();
	    params.width = width/2 ;
	    params.height = width/2/4*3;
	    Prtr4Image01.setLayoutParams(params);
	    params = Prtr4Image02.getLayoutParams();
	    params.width = width/2 ;
	    params.height = width/2/4*3;
	    Prtr4Image02.setLayoutParams(params);
	    params = Prtr4Image03.getLayoutParams();
	    params.width = width/2 ;
	    params.height = width/2/4*3;
	    Prtr4Image03.setLayoutParams(params);
	    params = Prtr4Image04.getLayoutParams();
	    params.width = width/2 ;
	    params.height = width/2/4*3;
	    Prtr4Image04.setLayoutParams(params);
	    
	    // Landscape quad tiles: width 640 gives 320/3*4 = 424 by 320.
	    params = LscpPlayBackScreenBox.getLayoutParams();
	    params.width = width/2/3*4;
	    params.height = width/2;
	    LscpPlayBackScreenBox.setLayoutParams(params);;
	    params = Lscp4Image02.getLayoutParams();
	    params.width = width/2/3*4;
	    params.height = width/2;
	    Lscp4Image02.setLayoutParams(params);
	    params = Lscp4Image03.getLayoutParams();
	    params.width = width/2/3*4;
	    params.height = width/2;
	    Lscp4Image03.setLayoutParams(params);
	    params = Lscp4Image04.getLayoutParams();
	    params.width = width/2/3*4;
	    params.height = width/2;
	    Lscp4Image04.setLayoutParams(params);
	    
   }

	/**
	 * Reads the extras written by the previous screen. getPDAStreamThread writes the same keys
	 * before starting the next screen, so the channel and split survive the round trip.
	 */
	private void InitAllItems() {
		Bundle getbun = getIntent().getExtras();
		IP = getbun.getString("IP");
		Port = getbun.getInt("Port");
		ID = getbun.getString("ID");
		PW = getbun.getString("PW");
		// getAddrFromIP turns the stored host into the address used for every later connection,
		// including the audio ones.
		IP = tcpTool.getAddrFromIP(IP);

		// SplitNum is expected to be 1 or 4, and StartChannel is an absolute channel number. The
		// worker resets StartChannel to 0 when it is out of range.
		nSplitNum = getbun.getInt("SplitNum");
		nStartChannel = getbun.getInt("StartChannel");

		// Indexes channel by absolute channel number, so it relies on StartChannel being below the
		// array size of 32.
		for (int i = nStartChannel; i < nStartChannel + nSplitNum; i++) {
			channel[i].setTextColor(Color.rgb(180, 180, 180));
		}

		Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.disable);

		// The overlay bitmap is created empty, with no pixels drawn into it.
		bmOverlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);

		// Controls that need a connection start disabled. The stream worker and the connected
		// message enable them.
		IOBtn.setClickable(false);
		PrtrChNumSwtich.setClickable(false);
		PrtrSnapshot.setClickable(false);
		LscpChNumSwtich.setClickable(false);
		LscpSnapshot.setClickable(false);
		PrtrPlayBackBtn.setClickable(false);
		LscpPlaybackBtn.setClickable(false);
		Snapshot.setClickable(false);

		TwoWayAudioBtn.setClickable(false);
		IOBtn.setBackgroundDrawable(io_un);
		Snapshot.setBackgroundDrawable(snapshot_un);
		TwoWayAudioBtn.setBackgroundDrawable(audio_un);
		
		audioSpeaker = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioSpeaker.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentvolume = audioSpeaker.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Sized for the capture format; the recorder later gets five times this many bytes.
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING );
		listenBufferSize = 60*64;
		// Forces the stream worker to run the connect step on its first pass.
		bConnected = false;
	}// InitAllItems======================

	/**
	 * Binds every widget of both orientations up front. Orientation changes only reassign aliases
	 * and never look views up again.
	 */
	private void processViews() {
		PrtrLiveLayout = (RelativeLayout) findViewById(R.id.PrtrLive);
		Prtr4ScreenLayout = (RelativeLayout) findViewById(R.id.Prtr4ScreenBox);
		PrtrSingleScreenLayout = (RelativeLayout) findViewById(R.id.PrtrSingleScreenBigBox);
		PrtrChannelLayout = (RelativeLayout) findViewById(R.id.PrtrChannelBox);
		PrtrPtzLayout = (RelativeLayout) findViewById(R.id.PrtrPtzBox);
		PrtrPtzPresetLayout = (RelativeLayout) findViewById(R.id.PrtrPtzPresetBox);
		PrtrSingleImageLayout = (FrameLayout) findViewById(R.id.PrtrSingleImageLayout);
		PrtrPtzArrowBox = (RelativeLayout) findViewById(R.id.PrtrPtzArrowBox);
		PrtrPlayBackBtn = (Button) findViewById(R.id.PlayBackBtn);
		PrtrExitBtn = (Button) findViewById(R.id.ExitBtn);

		PrtrNextPage = (Button) findViewById(R.id.PrtrNextPage);
		PrtrPreviousPage = (Button) findViewById(R.id.PrtrPreviousPage);
		
		PrtrSpeedDownBtn = (Button) findViewById(R.id.PrtrSpeedDownBtn);
		PrtrSpeedUpBtn = (Button) findViewById(R.id.PrtrSpeedUpBtn);
		PrtrPresetBtn = (Button) findViewById(R.id.PrtrPresetBtn);
		PrtrPresetExitBtn = (Button) findViewById(R.id.PrtrPresetExitBtn);
		PrtrPresetGoBtn = (Button) findViewById(R.id.PrtrPresetGoBtn);
		
		PrtrTwoWayAudioBtn = (ToggleButton) findViewById(R.id.PrtrTwoWayAudio);
		PrtrIO = (ToggleButton) findViewById(R.id.PrtrIO);
		PrtrMicrophone  = (ToggleButton) findViewById(R.id.PrtrMicrophone);
		
		PrtrChNumSwtich = (ToggleButton) findViewById(R.id.PrtrChNumSwtich);
		PrtrSnapshot = (ToggleButton) findViewById(R.id.PrtrSnapshot);
		PrtrPtzSwtich = (ToggleButton) findViewById(R.id.PrtrPtzSwtich);
		PrtrPresetSpinner = (Spinner) findViewById(R.id.PrtrPtzPresetSpinner);

		LscpPtzArrowBox = (RelativeLayout) findViewById(R.id.LscpPtzArrowBox);
		LscpLiveLayout = (RelativeLayout) findViewById(R.id.LscpLive);
		Lscp4ScreenLayout = (RelativeLayout) findViewById(R.id.Lscp4ScreenBox);
		LscpSingleScreenLayout = (RelativeLayout) findViewById(R.id.LscpSingleScreenBox);
		LscpControlLayout = (RelativeLayout) findViewById(R.id.LscpControlBox);
		LscpAllControlLayout = (RelativeLayout) findViewById(R.id.LscpControlLayout);
		LscpPtzLayout = (RelativeLayout) findViewById(R.id.LscpPtzBox);
		LscpChannelLayout = (RelativeLayout) findViewById(R.id.LscpChannelBox);
		LscpPtzPresetLayout = (RelativeLayout) findViewById(R.id.LscpPtzPresetBox);
		LscpPlaybackBtn = (Button) findViewById(R.id.Lscpplayback);
		LscpNextPage = (Button) findViewById(R.id.LscpNextPage);
		LscpPreviousPage = (Button) findViewById(R.id.LscpPreviousPage);
		LscpSpeedDownBtn = (Button) findViewById(R.id.LscpSpeedDownBtn);
		LscpSpeedUpBtn = (Button) findViewById(R.id.LscpSpeedUpBtn);
		LscpExitkBtn = (Button) findViewById(R.id.Lscpback);
		LscpPresetBtn = (Button) findViewById(R.id.LscpPresetBtn);
		LscpPresetExitBtn = (Button) findViewById(R.id.LscpPresetExitBtn);
		LscpPresetGoBtn = (Button) findViewById(R.id.LscpPresetGoBtn);
		LscpIO = (ToggleButton) findViewById(R.id.LscpIO);
		LscpTwoWayAudioBtn = (ToggleButton) findViewById(R.id.LscpTwoWayAudio);
		LscpMicrophone = (ToggleButton) findViewById(R.id.LscpMicrophone);
		LscpChNumSwtich = (ToggleButton) findViewById(R.id.LscpChNumSwtich);
		LscpSnapshot = (ToggleButton) findViewById(R.id.LscpSnapshot);
		LscpPtzSwtich = (ToggleButton) findViewById(R.id.LscpPtzSwtich);
		
		LscpBottomBar = (TextView) findViewById(R.id.LscpBottomBar);
		LscpPresetSpinner = (Spinner) findViewById(R.id.LscpPtzPresetSpinner);

		int i = 0;
		nChannelBtnId = R.id.PrtrCh01;
		// The 32 channel buttons are found by counting down from the PrtrCh01 id, which requires
		// those ids to be consecutive and descending. findViewById returns null for an id not in
		// the layout.
		for (i = 0; i < 32; i++) {
			PrtrChannel[i] = (Button) findViewById(nChannelBtnId);
			nChannelBtnId--;
		}

		nChannelBtnId = R.id.LscpCh01;
		for (i = 0; i < 32; i++) {
			LscpChannel[i] = (Button) findViewById(nChannelBtnId);
			nChannelBtnId--;
		}
		
		// Captions 0 to 3 belong to the portrait quad tiles and 4 to the portrait single view, in
		// both orientations.
		Channel_bar[0] = (TextView) findViewById(R.id.Prtr4Cam01Txt);
		Channel_bar[1] = (TextView) findViewById(R.id.Prtr4Cam02Txt);
		Channel_bar[2] = (TextView) findViewById(R.id.Prtr4Cam03Txt);
		Channel_bar[3] = (TextView) findViewById(R.id.Prtr4Cam04Txt);
		Channel_bar[4] = (TextView) findViewById(R.id.PrtrSingleCamTxt);

		PrtrSpeedBtn = (TextView) findViewById(R.id.PrtrSpeedBtn);
		PrtrBottomBar = (TextView) findViewById(R.id.PrtrBottomBar);
		LscpSpeedBtn = (TextView) findViewById(R.id.LscpSpeedBtn);
		
		Prtr4Image01 = (ImageView) findViewById(R.id.Prtr4Image01);
		Prtr4Image02 = (ImageView) findViewById(R.id.Prtr4Image02);
		Prtr4Image03 = (ImageView) findViewById(R.id.Prtr4Image03);
		Prtr4Image04 = (ImageView) findViewById(R.id.Prtr4Image04);
		PrtrSingleImage = (ImageView) findViewById(R.id.PrtrSingleImage);
		LscpPlayBackScreenBox = (ImageView) findViewById(R.id.LscpPlayBackScreenBox);
		Lscp4Image02 = (ImageView) findViewById(R.id.Lscp4Image02);
		Lscp4Image03 = (ImageView) findViewById(R.id.Lscp4Image03);
		Lscp4Image04 = (ImageView) findViewById(R.id.Lscp4Image04);
		LscpSingleImage = (ImageView) findViewById(R.id.LscpSingleImage);

		page_down_btn = this.getResources().getDrawable(R.layout.page_down_btn);
		page_up_btn = this.getResources().getDrawable(R.layout.page_up_btn);

		ptz_up = getResources().getDrawable(R.drawable.ptz_up);
		videoloss = getResources().getDrawable(R.drawable.videoloss);
		unvisable = getResources().getDrawable(R.drawable.unvisable);
		disable = getResources().getDrawable(R.drawable.disable);
		failed = getResources().getDrawable(R.drawable.failed);
		four_ch_up = getResources().getDrawable(R.drawable.four_ch_up);
		ptz_un = getResources().getDrawable(R.drawable.ptz_un);
		one_ch_up = getResources().getDrawable(
				R.drawable.one_ch_up);

		ptz_dw = getResources().getDrawable(R.drawable.ptz_dw);
		button_dw = getResources().getDrawable(
				R.drawable.button_dw);
		page_up_un = getResources().getDrawable(
				R.drawable.page_up_un);
		page_down_un = getResources().getDrawable(
				R.drawable.page_down_un);
		ptz_speeddown_un = getResources().getDrawable(
				R.drawable.ptz_speeddown_un);
		ptz_speedup_un = getResources().getDrawable(
				R.drawable.ptz_speedup_un);
		audio_up = getResources().getDrawable(
				R.drawable.audio_up);
		audio_dw = getResources().getDrawable(
				R.drawable.audio_dw);
		audio_un = getResources().getDrawable(
				R.drawable.audio_un);
		microphone_dw = getResources().getDrawable(
				R.drawable.microphone_dw);
		microphone_up = getResources().getDrawable(
				R.drawable.microphone_up);
		snapshot_un = getResources().getDrawable(R.drawable.snapshot_un);
		io_un = getResources().getDrawable(R.drawable.io_un);
	}// ProcessViews===================

	/**
	 * Both orientation sets get the same listeners, so a click behaves the same whichever layout
	 * is on screen.
	 */
	private void processControllers() {
		PrtrLiveLayout.setOnTouchListener(touchListener);
		PrtrExitBtn.setOnClickListener(ExitBtnListener);
		PrtrPlayBackBtn.setOnClickListener(PlayBackBtnListener);
		PrtrTwoWayAudioBtn.setOnClickListener(TwoWayAudioListener);
		PrtrMicrophone.setOnClickListener(MicrophoneListener);
		PrtrChNumSwtich.setOnClickListener(ChNumBtnListener);
		PrtrPtzSwtich.setOnClickListener(PtzBtnListener);
		PrtrSnapshot.setOnClickListener(SnapshotListener);
		PrtrIO.setOnClickListener(IOListener);

		PrtrNextPage.setOnClickListener(NextPageBtnListener);
		PrtrPreviousPage.setOnClickListener(PrvPageBtnListener);
		PrtrSpeedDownBtn.setOnClickListener(btPTZSpeedDownPressed);
		PrtrSpeedUpBtn.setOnClickListener(btPTZSpeedUpPressed);
		PrtrPlayBackBtn.setOnClickListener(PlayBackBtnListener);
		PrtrPresetBtn.setOnClickListener(PresetBtnListener);
		PrtrPresetExitBtn.setOnClickListener(PresetExitBtnListener);
		PrtrPresetGoBtn.setOnClickListener(PresetGoBtnListener);
		
		// In landscape, touches are taken from the single and quad boxes; in portrait from the
		// whole live layout.
		LscpSingleScreenLayout.setOnTouchListener(touchListener);
		Lscp4ScreenLayout.setOnTouchListener(touchListener);
		
		LscpTwoWayAudioBtn.setOnClickListener(TwoWayAudioListener);
		LscpMicrophone.setOnClickListener(MicrophoneListener);
		LscpChNumSwtich.setOnClickListener(ChNumBtnListener);
		LscpPtzSwtich.setOnClickListener(PtzBtnListener);
		LscpSnapshot.setOnClickListener(SnapshotListener);
		LscpIO.setOnClickListener(IOListener);
		LscpNextPage.setOnClickListener(NextPageBtnListener);
		LscpPreviousPage.setOnClickListener(PrvPageBtnListener);
		LscpSpeedDownBtn.setOnClickListener(btPTZSpeedDownPressed);
		LscpSpeedUpBtn.setOnClickListener(btPTZSpeedUpPressed);
		LscpExitkBtn.setOnClickListener(ExitBtnListener);
		LscpPlaybackBtn.setOnClickListener(PlayBackBtnListener);
		LscpPresetBtn.setOnClickListener(PresetBtnListener);
		LscpPresetExitBtn.setOnClickListener(PresetExitBtnListener);
		LscpPresetGoBtn.setOnClickListener(PresetGoBtnListener);
		// consume touches so they do not reach the video layouts
		LscpChannelLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		LscpBottomBar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		
		// One adapter feeds both preset spinners, which start at PresetPoint.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.ptz_preset_array, R.layout.spinnerstyle);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		PrtrPresetSpinner.setAdapter(adapter);
		PrtrPresetSpinner.setOnItemSelectedListener(PresetSpinnerListener);
		PrtrPresetSpinner.setSelection(PresetPoint);
		LscpPresetSpinner.setAdapter(adapter);
		LscpPresetSpinner.setOnItemSelectedListener(PresetSpinnerListener);
		LscpPresetSpinner.setSelection(PresetPoint);
		// nNumOfChannel is still 0 when onCreate calls this, so these listeners are attached later
		// by ChangeChannelBtns on the connected message.
		if (nNumOfChannel > 0) {
			for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
				final int nChId = i;
				channel[nChId].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Button 3 on page 1 with 16 per page selects channel 19.
						nStartChannel = nChId + ChannelNum * nChannelPage;
						PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
						LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
						SetSelectChannelBtn(nChId);
						nCurrentSel = nChId;
					}
				});
			}
		}
		
		// Page buttons are usable only when there are more channels than buttons per page.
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
	}// ProcessControllers=====================

	/**
	 * Points every alias at the widgets of the current orientation, then rebuilds channel buttons,
	 * PTZ arrows and speed buttons for them. DetectScreenDirect must run first, since it sets
	 * bIsPortraitMode.
	 */
	private void ChangeResource() {
		if (bIsPortraitMode) {
			Image[0] = Prtr4Image01;
			Image[1] = Prtr4Image02;
			Image[2] = Prtr4Image03;
			Image[3] = Prtr4Image04;
			Image[4] = PrtrSingleImage;

			TwoWayAudioBtn = PrtrTwoWayAudioBtn;
			MicrophoneBtn = PrtrMicrophone;
			ChNumBtn = PrtrChNumSwtich;
			PtzBtn = PrtrPtzSwtich;
			Snapshot = PrtrSnapshot;
			IOBtn = PrtrIO;
			
			NextPageBtn = PrtrNextPage;
			PrvPageBtn = PrtrPreviousPage;
			PtzSpeedDownBtn = PrtrSpeedDownBtn;
			PtzSpeedUpBtn = PrtrSpeedUpBtn;
			SpeedBtn = PrtrSpeedBtn;

			channel = PrtrChannel;
			PtzPresetBtn = PrtrPresetBtn;
			PtzPresetExitBtn = PrtrPresetExitBtn;
			PtzPresetGoBtn = PrtrPresetGoBtn;
			PtzPresetSpinner = PrtrPresetSpinner;
		} else {
			Image[0] = LscpPlayBackScreenBox;
			Image[1] = Lscp4Image02;
			Image[2] = Lscp4Image03;
			Image[3] = Lscp4Image04;
			Image[4] = LscpSingleImage;

			TwoWayAudioBtn = LscpTwoWayAudioBtn;
			MicrophoneBtn = LscpMicrophone;
			ChNumBtn = LscpChNumSwtich;
			PtzBtn = LscpPtzSwtich;
			Snapshot = LscpSnapshot;
			IOBtn = LscpIO;
			
			NextPageBtn = LscpNextPage;
			PrvPageBtn = LscpPreviousPage;
			PtzSpeedDownBtn = LscpSpeedDownBtn;
			PtzSpeedUpBtn = LscpSpeedUpBtn;
			SpeedBtn = LscpSpeedBtn;

			channel = LscpChannel;
			PtzPresetBtn = LscpPresetBtn;
			PtzPresetExitBtn = LscpPresetExitBtn;
			PtzPresetGoBtn = LscpPresetGoBtn;
			PtzPresetSpinner = LscpPresetSpinner;
		}
		// The channel buttons must be rebound here because channel now refers to the other
		// orientation's array.
		ChangeChannelBtns();
		SetPtzControlBtn();
		SetPtzSpeedBt_isClickable();
		
		// Same rule as the connected message: single view, with the start channel's bit set in
		// both masks.
		long ulFlag = 1 << nStartChannel;
		if (nSplitNum == MODE_1 && (avrcsdk.g_ulPermittedCamera & ulFlag) != 0
				&& (avrcsdk.ulPtz & ulFlag) != 0) {
			PtzBtn.setBackgroundDrawable(ptz_up);
			PtzBtn.setClickable(true);
		} else {
			PtzBtn.setBackgroundDrawable(ptz_un);
			PtzBtn.setClickable(false);
		}
	}
	
	/**
	 * Rebinds the channel buttons for the current orientation, clears their highlight, shows the
	 * page of the current group, highlights it and attaches click listeners. Runs on connect and on
	 * orientation change.
	 */
	public void ChangeChannelBtns() {
		Log.d("!!!!!!!!!!!!!!!!!!!!!!!", "ChangeChannelBtns");
		// Button ids are walked downward from Ch01 of the current orientation, the same order
		// processViews uses.
		nChannelBtnId = bIsPortraitMode ? R.id.PrtrCh01 : R.id.LscpCh01;		
		if (nNumOfChannel > 0) {
			int i = 0;
			// The page shown is the one holding nStartChannel; e.g. channel 20 with 16 buttons per
			// page is button 4 of page 1, labelled 17 to 32.
			nChannelPage = nStartChannel / ChannelNum;
			// Resets every button on the page to grey with no highlight. In landscape the
			// background resource is also removed.
			for (i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
				channel[i] = (Button) findViewById(nChannelBtnId);
				channel[i].setBackgroundColor(Color.TRANSPARENT);
				if(!bIsPortraitMode)
					channel[i].setBackgroundResource(0);
				channel[i].setTextColor(Color.rgb(180, 180, 180));
				nChannelBtnId--;
			}

			// Highlights the shown group. Channels 16 to 19 with 16 per page map to buttons 0 to
			// 3.
			for (i = nStartChannel; i < nStartChannel + nSplitNum; i++) {
				channel[i % ChannelNum].setBackgroundDrawable(button_dw);
				channel[i % ChannelNum].setTextColor(Color.rgb(53, 184, 251));
			}
			// Page 1 with 16 per page labels the buttons 17 to 32.
			SetChannelButtonText(ChannelNum * nChannelPage + 1);

			for (i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
				final int nChId = i;
				channel[nChId].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						nStartChannel = nChId + ChannelNum * nChannelPage;
						SetSelectChannelBtn(nChId);
						nCurrentSel = nChId;
						PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
						LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
						bSetImage = false;
					}
				});
			}
		}

		// With 40 channels and 16 per page there are pages 0 to 2. Previous is disabled on page 0
		// and next from page (40-1)/16 = 2.
		if (nNumOfChannel > ChannelNum) {
			PrvPageBtn.setBackgroundDrawable(page_up_btn);
			NextPageBtn.setBackgroundDrawable(page_down_btn);
			PrvPageBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeChannelPage(0);
				}
			});
			NextPageBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeChannelPage(1);
				}
			});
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
	 * Reads the orientation into bIsPortraitMode and shows only that orientation's live layout.
	 * Touchlayout is set to the quad box that touchView uses for hit testing.
	 */
	private void DetectScreenDirect() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bIsPortraitMode = false;
			PrtrLiveLayout.setVisibility(View.GONE);
			LscpLiveLayout.setVisibility(View.VISIBLE);
			PrtrSingleScreenLayout.setVisibility(View.GONE);
			Prtr4ScreenLayout.setVisibility(View.GONE);
			Touchlayout = Lscp4ScreenLayout;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bIsPortraitMode = true;
			PrtrChannelLayout.setVisibility(View.VISIBLE);
			PrtrLiveLayout.setVisibility(View.VISIBLE);
			LscpLiveLayout.setVisibility(View.GONE);
			LscpSingleScreenLayout.setVisibility(View.GONE);
			Lscp4ScreenLayout.setVisibility(View.GONE);
			
			if(bIsTwoWayAudio)
				LscpMicrophone.setVisibility(View.GONE);
			Touchlayout = Prtr4ScreenLayout;
		}
		// The landscape control overlay starts hidden; a press on the video toggles it.
		LscpAllControlLayout.setVisibility(View.GONE);
	}

	/**
	 * ScreenDirect true means portrait. isOpen means single view for SCREEN_SPLIT_BTN, panel open
	 * for PTZ and PRESET, and on for the two audio modes. Each branch updates only the widgets of
	 * its orientation, apart from the few noted.
	 */
	private void ModeSwitch(boolean ScreenDirect, LIVE_LAYOUT_MODE ModeId,
			boolean isOpen) {
		if (ScreenDirect) {
			switch (ModeId) {
			
			// Switching to single view sets nSplitNum before the highlight is redrawn, so
			// UpdateChannelButtonStatus groups by 1.
			case SCREEN_SPLIT_BTN:	//ChNumBtn
				if (isOpen) {
					nSplitNum = MODE_1;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(View.GONE);
					PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
					if (bConnected) {
						ChNumBtn.setBackgroundDrawable(four_ch_up);
					} else {
						ChNumBtn.setClickable(false);
					}
					long ulFlag = 1 << nStartChannel;
					if (nSplitNum == MODE_1 && (avrcsdk.g_ulPermittedCamera & ulFlag) != 0
							&& (avrcsdk.ulPtz & ulFlag) != 0) {
						PtzBtn.setBackgroundDrawable(ptz_up);
						PtzBtn.setClickable(true);
					}
				} else {
					// Quad view cannot drive PTZ. The panel is hidden, and btPTZOpenPressed closes
					// the open PTZ socket because bIsPtzEnable is true.
					nSplitNum = MODE_4;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(View.VISIBLE);
					PrtrSingleScreenLayout.setVisibility(View.GONE);
					if (bConnected) {
						ChNumBtn.setBackgroundDrawable(one_ch_up);
					} else {
						ChNumBtn.setClickable(false);
					}
					PtzBtn.setBackgroundDrawable(ptz_un);
					PtzBtn.setClickable(false);

					PrtrPtzLayout.setVisibility(View.GONE);
					PrtrPtzPresetLayout.setVisibility(View.GONE);
					if (bIsPtzEnable) {
						try {
							btPTZOpenPressed();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// The portrait branch also shows or hides the landscape PTZ box, so that box matches
			// when the device rotates.
			case PTZ_BTN:
				PrtrChannelLayout.setVisibility(View.GONE);
				PrtrPtzPresetLayout.setVisibility(View.GONE);
				if (isOpen) {
					PtzBtn.setBackgroundDrawable(ptz_dw);
					PrtrPtzLayout.setVisibility(View.VISIBLE);
					LscpPtzLayout.setVisibility(View.VISIBLE);
					SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));

				} else {
					PtzBtn.setBackgroundDrawable(ptz_up);
					PrtrPtzLayout.setVisibility(View.GONE);
					LscpPtzLayout.setVisibility(View.GONE);
					PrtrChannelLayout.setVisibility(View.VISIBLE);
				}
				 SetSelectChannelBtn(nCurrentSel);
				break;
			case PRESET_BTN:
				PtzBtn.setBackgroundResource(R.drawable.ptz_dw);
				if (isOpen) {
					PrtrPtzLayout.setVisibility(View.GONE);
					PrtrPtzPresetLayout.setVisibility(View.VISIBLE);
				} else {
					PrtrPtzLayout.setVisibility(View.VISIBLE);
					PrtrPtzPresetLayout.setVisibility(View.GONE);
				}
				 SetSelectChannelBtn(nCurrentSel);

				break;
			// The microphone button is visible only while two-way audio is on; turning audio off
			// also resets its icon.
			case TWO_WAY_AUDIO_BTN: //TwoWayAudioBtn
				Log.d("Ishow", "prtr isOpen=" +isOpen);
				if (isOpen) {
					MicrophoneBtn.setVisibility(View.VISIBLE);
					TwoWayAudioBtn.setBackgroundDrawable(audio_dw);
					Log.d("Ishow", "prtr isOpen=" +isOpen+"finish");
				} else {
					MicrophoneBtn.setBackgroundDrawable(microphone_up);
					TwoWayAudioBtn.setBackgroundDrawable(audio_up);
					MicrophoneBtn.setVisibility(View.GONE);
				}
				break;
			case MICROPHONE:
				if (isOpen) {
					MicrophoneBtn.setBackgroundDrawable(microphone_dw);
				} else {
					MicrophoneBtn.setBackgroundDrawable(microphone_up);
				}
				break; 
			// Initial layout from onCreate. PTZ stays disabled until the connected message checks
			// the masks.
			case NORMAL_SCREEN:
				LscpLiveLayout.setVisibility(View.GONE);
				PrtrLiveLayout.setVisibility(View.VISIBLE);
				PrtrPtzLayout.setVisibility(View.GONE);
				PrtrPtzPresetLayout.setVisibility(View.GONE);
				PrtrChannelLayout.setVisibility(View.VISIBLE);				
				if (nSplitNum == MODE_1) {
					Prtr4ScreenLayout.setVisibility(View.GONE);
					PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
				} else {
					Prtr4ScreenLayout.setVisibility(View.VISIBLE);
					PrtrSingleScreenLayout.setVisibility(View.GONE);
				}
				PtzBtn.setBackgroundDrawable(ptz_un);
				PtzBtn.setClickable(false);
				break;
			default:
				break;
			}
		} else {
			// Same cases for landscape. Here the channel strip and the control box take the place
			// of the portrait channel layout.
			switch (ModeId) {
			case SCREEN_SPLIT_BTN:
				if (isOpen) {
					nSplitNum = MODE_1;
					UpdateChannelButtonStatus(nStartChannel);
					Lscp4ScreenLayout.setVisibility(View.GONE);
					LscpSingleScreenLayout.setVisibility(View.VISIBLE);
					if (bConnected) {
						ChNumBtn.setBackgroundDrawable(four_ch_up);
					} else {
						ChNumBtn.setClickable(false);
					}
					long ulFlag = 1 << nStartChannel;
					if (nSplitNum == MODE_1 && (avrcsdk.g_ulPermittedCamera & ulFlag) != 0
							&& (avrcsdk.ulPtz & ulFlag) != 0) {
						PtzBtn.setBackgroundDrawable(ptz_up);
						PtzBtn.setClickable(true);
					}
				} else {
					nSplitNum = MODE_4;
					UpdateChannelButtonStatus(nStartChannel);
					Lscp4ScreenLayout.setVisibility(View.VISIBLE);
					LscpSingleScreenLayout.setVisibility(View.GONE);
					if (bConnected) {
						ChNumBtn.setBackgroundDrawable(one_ch_up);
					} else {
						ChNumBtn.setClickable(false);
					}
					PtzBtn.setBackgroundDrawable(ptz_un);
					PtzBtn.setClickable(false);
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
				break;
			case PTZ_BTN:
				LscpChannelLayout.setVisibility(View.GONE);
				LscpPtzPresetLayout.setVisibility(View.GONE);

				if (isOpen) {
					PtzBtn.setBackgroundDrawable(ptz_dw);
					LscpControlLayout.setVisibility(View.VISIBLE);
					LscpPtzLayout.setVisibility(View.VISIBLE);
					Log.d("isOpen", String.valueOf(isOpen));
					SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));

				} else {
					PtzBtn.setBackgroundDrawable(ptz_up);
					LscpPtzLayout.setVisibility(View.GONE);
					PrtrPtzLayout.setVisibility(View.GONE);
					LscpChannelLayout.setVisibility(View.VISIBLE);
				}
				SetSelectChannelBtn(nCurrentSel);
				break;
			case PRESET_BTN:
				LscpChannelLayout.setVisibility(View.GONE);
				PtzBtn.setBackgroundResource(R.drawable.ptz_dw);
				if (isOpen) {
					LscpControlLayout.setVisibility(View.GONE);
					LscpPtzPresetLayout.setVisibility(View.VISIBLE);
				} else {
					LscpControlLayout.setVisibility(View.VISIBLE);
					LscpPtzPresetLayout.setVisibility(View.GONE);
				}
				 SetSelectChannelBtn(nCurrentSel);
				break;
			case TWO_WAY_AUDIO_BTN:
				Log.d("Ishow", "Lscp isOpen=" +isOpen);
				if (isOpen) {
					MicrophoneBtn.setVisibility(View.VISIBLE);
					TwoWayAudioBtn.setBackgroundDrawable(audio_dw);
					Log.d("Ishow", "Lscp isOpen=" +isOpen+"finish");
				} else {
					MicrophoneBtn.setBackgroundDrawable(microphone_up);
					TwoWayAudioBtn.setBackgroundDrawable(audio_up);
					MicrophoneBtn.setVisibility(View.GONE);
				}
				break;
			case MICROPHONE:
				if (isOpen) {
					MicrophoneBtn.setBackgroundDrawable(microphone_dw);
				} else {
					MicrophoneBtn.setBackgroundDrawable(microphone_up);
				}
				break;
			case NORMAL_SCREEN:
				PrtrLiveLayout.setVisibility(View.GONE);
				LscpLiveLayout.setVisibility(View.VISIBLE);
				LscpControlLayout.setVisibility(View.VISIBLE);
				LscpPtzLayout.setVisibility(View.GONE);
				LscpPtzPresetLayout.setVisibility(View.GONE);
				LscpChannelLayout.setVisibility(View.VISIBLE);
				if (nSplitNum == MODE_1) {
					Lscp4ScreenLayout.setVisibility(View.GONE);
					LscpSingleScreenLayout.setVisibility(View.VISIBLE);
				} else {
					Lscp4ScreenLayout.setVisibility(View.VISIBLE);
					LscpSingleScreenLayout.setVisibility(View.GONE);
				}
				PtzBtn.setBackgroundDrawable(ptz_un);
				PtzBtn.setClickable(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * bConnected is written by the stream worker and read by the UI thread; the worker checks
	 * bPaused on every pass.
	 */
	private boolean bConnected, bPaused;

	public void openPDAStream(String ip, int port, String user, String password) throws IOException {
		// Cleared before the worker starts, so an earlier stop request does not end the new loop
		// at once.
		bEndThread = false;
		new Thread(new Runnable() {
			@Override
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

	/**
	 * Runs on the worker until bEndThread is set. Each pass connects if needed, then reads one
	 * frame per tile of the current group. After the loop the connection is torn down and the next
	 * screen is started.
	 */
	public void getPDAStreamThread() throws InterruptedException, IOException {
		// ch tracks the group start of the previous pass, so a change of group can be detected.
		int ch = nStartChannel;
		int count = 0;
		Message mNTStatus = new Message();
		while (!bEndThread) {
			count++;
			// STEP 1 : To Connect with DVR.
			if (!bConnected && !bPaused) {
				mNTStatus = new Message();
				mNTStatus.what = 1001;
				H1.sendMessage(mNTStatus);
				Log.d("count+++++++++++", String.valueOf(count));
				// GetConfig closes its socket before returning, so tcpTool is free for the
				// channel-count query and the viewer connection that follow. Only 1002 from each
				// step counts as success.
				// A read error or reset on the way counts as a failed attempt: the socket is
				// dropped, 1003 is reported and the next attempt follows the 6 s wait below.
				try {
				if (GetConfig(IP, Port) == AVSNET_MSG_CONNECTED_SUCCESS) {
					// The channel count comes back through avrcsdk.nNumOfChannel and is copied
					// before the range check below.
					int RECONNECT_ret = avrcsdk.GetDVRNumOfChannel(tcpTool, IP, Port);
					Log.d("GetDVRNumOfChannel+++++++++++",String.valueOf(RECONNECT_ret));
					nNumOfChannel = avrcsdk.nNumOfChannel;
				
					if (RECONNECT_ret == AVSNET_MSG_CONNECTED_SUCCESS) {
						// An out-of-range start channel from the extras falls back to 0: start 10
						// on an 8-channel recorder shows channel 0.
						if (nStartChannel < 0 || nStartChannel >= nNumOfChannel) {
							nStartChannel = 0;
						}
						// The PDA stream is tried first. If it fails, the socket is closed and the
						// normal viewer is opened on the same tcpTool, and the mode recorded here
						// decides which read call is used for frames.
						nConnectStreamMode = CONNECT_STREAM_MODE.PDA_STREAM
								.getValue();
						RECONNECT_ret = avrcsdk.Open_PDAViewer(tcpTool, IP, Port, ID, PW);
						Log.d("Open_PDAViewer+++++++++++",String.valueOf(RECONNECT_ret));
						if (RECONNECT_ret != AVSNET_MSG_CONNECTED_SUCCESS) {
							tcpTool.closeSocket();
							RECONNECT_ret = avrcsdk.OpenViewer(tcpTool, IP, Port, ID, PW);
							if (RECONNECT_ret == AVSNET_MSG_CONNECTED_SUCCESS) {
								nConnectStreamMode = CONNECT_STREAM_MODE.NOMO_STREAM.getValue();
							}
							else {
								tcpTool.closeSocket();
							}
						}

						// STEP 2 : If socket's connection is OK, to set
						// 'bConnected' to be 'true'.
						if (RECONNECT_ret == AVSNET_MSG_CONNECTED_SUCCESS) {
							mNTStatus = new Message();
							mNTStatus.what = 2001;
							H1.sendMessage(mNTStatus);
							// The connected message is posted before bConnected is set, but the
							// handler does not read bConnected, so the order does not affect it.
							bConnected = true;
							PrtrChNumSwtich.setClickable(true);
							PrtrTwoWayAudioBtn.setClickable(true);
							PrtrSnapshot.setClickable(true);
							LscpChNumSwtich.setClickable(true);
							LscpTwoWayAudioBtn.setClickable(true);
							LscpSnapshot.setClickable(true);
							PrtrPlayBackBtn.setClickable(true);
							LscpPlaybackBtn.setClickable(true);
							// A channel enters the mask only if it is enabled, set to transmit and
							// permitted. If channels 0 and 2 qualify the mask is 5.
							Long dwPermitt = 0L;
							for (int cn = 0; cn < 32; cn++) {
								if (config.Camera[cn].Enable == 1
										&& config.Camera[cn].EnableTransmit == 1
										&& (avrcsdk.g_ulPermittedCamera & (1 << cn)) != 0) {
									dwPermitt = dwPermitt | (1 << cn);
								}
							}
							ulPermittedCamera = dwPermitt;
						} else {
							// 1004 means the recorder answered the channel query but neither
							// viewer mode opened.
							mNTStatus = new Message();
							mNTStatus.what = 1004;
							H1.sendMessage(mNTStatus);
						}
					} else {
						// 1003 here means the channel count query failed after the configuration
						// succeeded.
						mNTStatus = new Message();
						mNTStatus.what = 1003;
						H1.sendMessage(mNTStatus);
					}
				} else {
					// 1002 means GetConfig returned anything other than success, including a
					// refused connection.
					mNTStatus = new Message();
					mNTStatus.what = 1002;
					H1.sendMessage(mNTStatus);
				}
				} catch (IOException e) {
					e.printStackTrace();
					tcpTool.closeSocket();
					mNTStatus = new Message();
					mNTStatus.what = 1003;
					H1.sendMessage(mNTStatus);
				}
			}// !bConnected

			// If the control flag of 'end thread',to close socket and to exit.
			if (bEndThread) {
				// Checked before any stream read, so a stop request during connecting ends the
				// loop without reading a frame.
				break;
			}

			if (bPaused) {
				Thread.sleep(1000);
				if (bConnected) {
					bConnected = false;
					tcpTool.closeSocket();
				}
			}
			// STEP 3 : To get video stream from DVR when receiving stream start
			// command
			if (bConnected) {
				// The tile count is copied once per pass, so a split change during the pass does
				// not alter the loop bound.
				int nSplitNumber = nSplitNum;
				// Rounds the start channel down to its group: start 6 with 4 tiles gives 4, and
				// with 1 tile gives 6.
				int nGroupStart = (nStartChannel / nSplitNum) * nSplitNum;
				// When the group moves, every tile's codec is reset before its first frame from
				// the new camera.
				if (ch != nGroupStart) {
					for (int i = 0; i < nSplitNum; i++) {
						bResetCodec[i] = true;
					}
					ch = nGroupStart;
				}

				int i = 0;
				for (; i < nSplitNumber; i++) {
					nCurrentSel = nStartChannel;
					int nIndex = 0;
					int nRealCameraID = 0;
					Message mViewshow = H1.obtainMessage();
					nIndex = i;
					nRealCameraID = nGroupStart + nIndex;
					// A camera outside the permitted mask is marked status 2 and is not read at
					// all.
					if ((ulPermittedCamera & (1 << nRealCameraID)) == 0) {
						nVideoStatus[nIndex] = 2;
					} else {
						// last_number, level and key go into the read together with the codec,
						// which holds the frame when ret is positive.
						if (nConnectStreamMode == CONNECT_STREAM_MODE.NOMO_STREAM.getValue()) {
							ret = avrcsdk.ReadView(tcpTool, nRealCameraID, last_number[nIndex],
									level, key, false, j2c);
						} else {
							ret = avrcsdk.Read_PDAView(tcpTool, nRealCameraID, last_number[nIndex],
									level, key, false, j2c);
						}

						if (ret > 0) {
							// Recorded so the next request for this tile continues from this
							// frame.
							last_number[nIndex] = j2c.getFramelastnumber();
							if (j2c.getFrameType() == FRAME_TYPE_T.AUDIO_FRAME.getValue()) {
								// audio frames are not displayed
							} else {
								// Audio frames leave the tile's status as it was.
								if (j2c.getEventVideoLoss() > 0) {
									nVideoStatus[nIndex] = 3;
								} else if (j2c.getFrameWidth() <= MEGA_WIDTH
										&& j2c.getFrameHeight() <= MEGA_HEIGHT) {
									// The codec gets this tile's reset flag and returns the flag
									// to use next time, read back two lines below.
									mybuffer = j2c.ncLive(bResetCodec[nIndex], nIndex);
									// The first 54 bytes of the slot receive `header` and the
									// decoded frame follows, so the handler can pass the whole
									// slot to BitmapFactory.decodeByteArray. Each frame gets a new
									// slot of 54 bytes plus the decoded length, so any accepted
									// size fits and the handler never reads a half-written one.
									byte[] slot = new byte[54 + mybuffer.length];
									System.arraycopy(header, 0, slot, 0, 54);
									System.arraycopy(mybuffer, 0, slot, 54, mybuffer.length);
									image_mybuffer[nIndex] = slot;
									nVideoStatus[nIndex] = j2c.getnVideoStatus();
									bResetCodec[nIndex] = j2c.getbResetCodec();
								} else {
									nVideoStatus[nIndex] = 4;
								}
							}
						} else if (ret == -1) {
							// A read error drops the connection and shows the disconnected state.
							// After a 6 s pause the pass ends, and the next pass reconnects
							// because bConnected is false.
							bConnected = false;
							nVideoStatus[nIndex] = 5;
							mViewshow.what = nSplitNumber;
							mViewshow.arg1 = i;
							mViewshow.arg2 = nRealCameraID;
							H1.sendMessage(mViewshow);
							Thread.sleep(6000);
							break;
						} else if (ret == 0 && nSplitNumber == MODE_1) {
							// With no frame ready in single view, the pass ends after 60 ms and
							// nothing is posted. In quad view a 0 falls through and reposts the
							// tile's previous status.
							Thread.sleep(60);
							break;
						}
					}
					// One loading overlay per swipe: status 6 is posted for this tile, followed by
					// a 200 ms pause.
					if (bloading) {
						nVideoStatus[nIndex] = 6;
						mViewshow.what = nSplitNumber;
						mViewshow.arg1 = i;
						mViewshow.arg2 = nRealCameraID;
						H1.sendMessage(mViewshow);
						Thread.sleep(200);
						bloading = false;
					} else {

						// Pacing is 70 ms per tile, plus 60 ms when the tile did not decode, so a
						// quad pass takes at least 280 ms.
						mViewshow.what = nSplitNumber;
						mViewshow.arg1 = i;
						mViewshow.arg2 = nRealCameraID;
						H1.sendMessage(mViewshow);
						Thread.sleep(70);
						if (nVideoStatus[nIndex] != 1) {
							Thread.sleep(60);
						}
					}
				}// for=================

			}// if(bConnected)
			else {
				// Between failed connect attempts the worker waits 6 s.
				Thread.sleep(6000);
				System.gc();
			}// else
		}// while
			
		// Turning the flag off stops the audio loops before their sockets are closed.
		if (bIsTwoWayAudio) {
			bIsTwoWayAudio = false;
			clearTwoWayAudioThread();
		}

		// To close socket connection
		tcpTool.closeSocket();
		j2c.closeconnect();
		// The protocol objects are released once the socket and codec are closed.
		avrcsdk = null;
		config = null;
		j2c = null;
		tcpTool = null;
		endmessage = true;

		// Same keys that InitAllItems reads, so the next screen, or a return to this one, keeps
		// the address, split and channel.
		Bundle bundle = new Bundle();
		bundle.putString("IP", IP);
		bundle.putInt("Port", Port);
		bundle.putString("ID", ID);
		bundle.putString("PW", PW);
		bundle.putInt("SplitNum", nSplitNum);
		bundle.putInt("StartChannel", nStartChannel);
		Intent mIntent = new Intent();
		switch (goToPage) {
		case SENSOR_RELAY_IO:
			mIntent.setClass(Ishow.this, SensorRelayIOController.class);
			break;
		case PLAYBACK:
			mIntent.setClass(Ishow.this, PlaybackController.class);
			break;
		case EXIT:
			mIntent.setClass(Ishow.this, DVRList.class);
			break;
		// NO_PAGE, set by Home or leaving the app, returns to the recorder list like Exit does.
		default:
			mIntent.setClass(Ishow.this, DVRList.class);
			break;
		}
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		// finish is called from the worker thread once the next activity has been started.
		finish();
		// 關閉目前thread
		Thread.currentThread().interrupt();
		// The worker returns right after this.
		System.gc();
	}// getPDAStreamThread ====================

	/**
	 * Updates the PTZ icon for the new start channel, then redraws the highlight. nChId may be a
	 * button index or an absolute channel, since UpdateChannelButtonStatus reduces it modulo
	 * ChannelNum.
	 */
	public void SetSelectChannelBtn(int nChId) {
		// change color to blue
		long ulFlag = 1 << nStartChannel;
		// PTZ shows as pressed or available only in single view for a channel permitted and
		// PTZ-capable; otherwise it is disabled.
		if (nSplitNum == MODE_1 && (avrcsdk.g_ulPermittedCamera & ulFlag) != 0
				&& (avrcsdk.ulPtz & ulFlag) != 0) {
			if (bIsPtz) {
				PtzBtn.setBackgroundDrawable(ptz_dw);
			} else {
				PtzBtn.setBackgroundDrawable(ptz_up);
			}
			PtzBtn.setClickable(true);
		} else {
			PtzBtn.setBackgroundDrawable(ptz_un);
			PtzBtn.setClickable(false);
		}

		UpdateChannelButtonStatus(nChId);
	}// SetSelectChannelBtn=============

	/**
	 * Labels run on from BNum: 17 gives 17, 18, and so on.
	 */
	public void SetChannelButtonText(int BNum) {
		for (int i = 0; i < nNumOfChannel && i < ChannelNum; i++) {
			channel[i].setText(String.valueOf(BNum + i));
		}
	}// SetChannelButtonText=================

	/**
	 * Greys every button, then highlights the group holding nNextChannel and moves nStartChannel
	 * to that group's first channel, but only while the shown page is the start channel's page.
	 */
	public void UpdateChannelButtonStatus(int nNextChannel) {
		Log.d("!!!!!!!!!!!!!!!!!!!!!!!","UpdateChannelButtonStatus");
		for (int ch = 0; ch < nNumOfChannel && ch < ChannelNum; ch++) {
			channel[ch].setBackgroundColor(Color.TRANSPARENT);
			if(!bIsPortraitMode)
				channel[ch].setBackgroundResource(0);
			channel[ch].setTextColor(Color.rgb(180, 180, 180));
		}
		int nFirstBtn;
		// Button index on the page rounded down to the group: channel 22 with 16 per page in quad
		// gives 6, then 4.
		nFirstBtn = (nNextChannel % ChannelNum);
		nFirstBtn = (((nFirstBtn / nSplitNum) * (nSplitNum)));

		// The page test compares with nStartChannel before it is rewritten. With the example
		// above, nStartChannel becomes 16 + 4 = 20 and buttons 4 to 7 turn blue.
		for (int nOffset = 0; nOffset < nSplitNum && nOffset < nNumOfChannel
				&& nChannelPage == (nStartChannel / ChannelNum); nOffset++) {
			nStartChannel = (ChannelNum * nChannelPage) + nFirstBtn;
			channel[nFirstBtn + nOffset].setBackgroundDrawable(button_dw);
			// In landscape the highlight is drawn translucent with CHANNEL_BTN_ALPHA.
			if(!bIsPortraitMode)
				channel[nFirstBtn + nOffset].getBackground().setAlpha(CHANNEL_BTN_ALPHA);
			channel[nFirstBtn + nOffset].setTextColor(Color.rgb(53, 184, 251));
		}	
	}// UpdateChannelButtonStatus==================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so Exit is the way out of this screen. Home
		// ends the stream.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key is consumed
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			ThreadEnd();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}// onKeyDown======================

	/**
	 * Leaving the app ends the stream. goToPage stays NO_PAGE, which leads back to the recorder
	 * list.
	 */
	public void onUserLeaveHint() {
		ThreadEnd();
	}// onUserLeaveHint============

	/**
	 * Only sets flags; the worker does the teardown the next time it checks bEndThread.
	 */
	public void ThreadEnd() {
		bEndThread = true;
		endmessage = true;
	}// ThreadEnd=============

	/**
	 * Opens a fresh connection and sends the fixed request. It reads a 16-byte header whose second
	 * space-separated token is the payload length, then reads exactly that many bytes. The socket
	 * is closed on every return path.
	 */
	public int GetConfig(String ip, int port) throws IOException {
		String header_data = "";
		String[] token = null;
		int recvSize = 0, dataSize = 0;
		byte[] header = new byte[20];
		byte[] mybuffer = new byte[12000];

		boolean isOK = false;

		// An open or connect failure returns -1, a value the caller treats as not successful.
		if (!tcpTool.openSocket()) {
			tcpTool.closeSocket();
			return -1;
		}
		if (!tcpTool.connect(ip, port)) {
			tcpTool.closeSocket();
			return -1;
		}

		Socket s;
		DataInputStream in;
		DataOutputStream out;
		String send_string = "NEMO 10         GET_CONFIG";

		Message sock = tcpTool.getSocket();
		s = (Socket) sock.obj;

		out = new DataOutputStream(s.getOutputStream());
		out.write(send_string.getBytes());

		in = new DataInputStream(s.getInputStream());
		// A single read must deliver all 16 header bytes; a shorter read counts as a failed
		// connection.
		recvSize = in.read(header, 0, 16);
		if (recvSize == 16) {
			header_data = new String(header, 0, 16);
			// If the header has no second token the length stays 0, no payload is read, and the
			// missing "OK" makes the result not successful.
			token = header_data.split(" ");
			if (token.length >= 2) {
				dataSize = Integer.parseInt(token[1]);
			}
			// Lengths below 0 or above 12000 are rejected before reading.
			if (dataSize < 0 || dataSize > mybuffer.length) {
				tcpTool.closeSocket();
				return AVSNET_MSG_NOT_AVERMEDIA_DVR;
			}

			int count = 0;
			isOK = true;
			// Reads until dataSize bytes have arrived. A return of 0 or -1 stops it and marks the
			// reply incomplete.
			while (count < dataSize) {
				int nSize = 0;
				nSize = in.read(mybuffer, count, dataSize - count);
				if ((nSize == 0) || (-1 == nSize)) {
					isOK = false;
					break;
				} else {
					count = count + nSize;
				}
			}
			String data = new String(mybuffer, 0, dataSize);
			if (isOK && -1 != data.indexOf("OK")) {
				// Camera records are 360 bytes apart. For camera 2 the name is bytes 752 to 783,
				// the enable flag byte 848 and the transmit flag byte 1024.
				for (int c = 0; c < 32; c++) {
					config.Camera[c] = new CAMERA();
					for (int cn = 0; cn < 32; cn++)
						config.Camera[c].Name[cn] = (char) mybuffer[cn + 32
								+ (c * 360)];
					// Flags are stored as raw bytes; the worker's permission mask counts a camera
					// only when both equal 1.
					config.Camera[c].Enable = mybuffer[c * 360 + 128];
					config.Camera[c].EnableTransmit = mybuffer[c * 360 + 304];
				}
				tcpTool.closeSocket();
				return AVSNET_MSG_CONNECTED_SUCCESS;
			} else {
				tcpTool.closeSocket();
				return AVSNET_MSG_NOT_AVERMEDIA_DVR;
			}
		} else {
			tcpTool.closeSocket();
			return AVSNET_MSG_CONNECTED_FAILED;
		}
	}

	/**
	 * Sends the channel-count request on its own connection and reads one text line. "Login
	 * Failed" is checked before "OK", so a line holding both counts as a failure. With "OK 16" the
	 * count becomes 16.
	 */
	public int GetDVRNumOfChannel(String ip, int port) throws IOException {
		byte[] tSend = { 'G', 'E', 'T', '_', 'N', 'C', 'H', 'A', 'N', 'N', 'E', 'L' };

		int nChannels = 0;

		if (!tcpTool.openSocket()) {
			tcpTool.closeSocket();
			return AVSNET_MSG_CONNECTED_FAILED;
		}
		if (!tcpTool.connect(ip, port)) {
			tcpTool.closeSocket();
			return AVSNET_MSG_CONNECTED_FAILED;
		}
		Socket s;
		DataInputStream in;
		DataOutputStream out;
		BufferedReader lines;

		Message sock = tcpTool.getSocket();
		s = (Socket) sock.obj;

		out = new DataOutputStream(s.getOutputStream());
		out.write(tSend);
		out.flush();
		in = new DataInputStream(s.getInputStream());
		lines = new BufferedReader(new InputStreamReader(in));

		String reply = lines.readLine();
		
		// A closed connection before any line arrives gives a null reply, reported the same way as
		// a refusal.
		if(reply == null){
			tcpTool.closeSocket();
			return AVSNET_MSG_NOT_AVERMEDIA_DVR;
		}else if (-1 != reply.indexOf("Login Failed")) {
			tcpTool.closeSocket();
			return AVSNET_MSG_NOT_AVERMEDIA_DVR;
		} else if (-1 != reply.indexOf("OK")) {
			// A line holding "OK" but no second token leaves the count at 0 and still reports
			// success.
			String[] token = reply.split(" ");
			if (token.length >= 2) {
				nChannels = Integer.parseInt(token[1]);
			}

		} else {
			tcpTool.closeSocket();
			return AVSNET_MSG_NOT_AVERMEDIA_DVR;
		}

		nNumOfChannel = nChannels;
		tcpTool.closeSocket();
		return AVSNET_MSG_CONNECTED_SUCCESS;// Success
	}

	/**
	 * Landscape only: shows the overlay part matching the current mode, touching only parts that
	 * are hidden.
	 */
	void ShowControlPanel() {
		if (!bIsPortraitMode) {
			if (nCurrentMode == LIVE_LAYOUT_MODE.PRESET_BTN) {
				if (LscpPtzPresetLayout.getVisibility() == View.GONE) {
					LscpPtzPresetLayout.setVisibility(View.VISIBLE);
				}
			} else if (nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN) {
				if (LscpControlLayout.getVisibility() == View.GONE) {
					LscpControlLayout.setVisibility(View.VISIBLE);
					ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.PTZ_BTN,
							bIsPtz);
				}
			} else {
				if (LscpControlLayout.getVisibility() == View.GONE) {
					LscpControlLayout.setVisibility(View.VISIBLE);
					LscpChannelLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * bIsPortraitMode still holds the old orientation on entry. The current pictures are therefore
	 * copied into the other orientation's views before DetectScreenDirect flips the flag.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (bIsSigleCh) {
			if (bIsPortraitMode) {
				LscpSingleImage.setImageDrawable(Image[4].getDrawable());
			} else {
				PrtrSingleImage.setImageDrawable(Image[4].getDrawable());
			}
		} else if (!bIsSigleCh) {
			if (bIsPortraitMode) {
				LscpPlayBackScreenBox.setImageDrawable(Image[0].getDrawable());
				Lscp4Image02.setImageDrawable(Image[1].getDrawable());
				Lscp4Image03.setImageDrawable(Image[2].getDrawable());
				Lscp4Image04.setImageDrawable(Image[3].getDrawable());
			} else {
				Prtr4Image01.setImageDrawable(Image[0].getDrawable());
				Prtr4Image02.setImageDrawable(Image[1].getDrawable());
				Prtr4Image03.setImageDrawable(Image[2].getDrawable());
				Prtr4Image04.setImageDrawable(Image[3].getDrawable());
			}
		}
		// Aliases are switched before the modes are replayed, so the ModeSwitch calls below update
		// the new orientation's widgets.
		DetectScreenDirect();
		ChangeResource();
		PrtrSingleImage.setScaleType(ScaleType.CENTER_CROP);
		LscpSingleImage.setScaleType(ScaleType.CENTER_CROP);
		bSetImage = false;
		// Replays the split first, since it sets nSplitNum and the video box, then the open panel,
		// the microphone state and the audio state.
		ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.SCREEN_SPLIT_BTN,
				bIsSigleCh);
		ModeSwitch(bIsPortraitMode, nCurrentMode, bIsLayoutShow);
	    ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.MICROPHONE, bIsMicrophone);
		ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.TWO_WAY_AUDIO_BTN, bIsTwoWayAudio);
	}

	/**
	 * Sets the destination to the recorder list and stops the stream; the worker handles the
	 * teardown and the screen change.
	 */
	private OnClickListener ExitBtnListener = new OnClickListener() {
		public void onClick(View V) {
			endmessage = true;
			goToPage = GOTO_PAGE.EXIT;
			ThreadEnd();			
		}
	};
	
	/**
	 * Same as exit but heads to playback. The address and channel travel in the extras.
	 */
	private OnClickListener PlayBackBtnListener = new OnClickListener() {
		public void onClick(View V) {
			bEndThread = true;
			goToPage = GOTO_PAGE.PLAYBACK;		
		}
	};
	
	/**
	 * Raises the PTZ speed by one, capped at 4: from 4 it stays at 4 and the command is sent
	 * again.
	 */
	private OnClickListener btPTZSpeedUpPressed = new OnClickListener() {
		public void onClick(View V) {
			if (bIsPtzEnable && tcpPTZ != null) {
				int nSpeed = nSpeedLevel;

				nSpeed = nSpeed + 1;
				if (nSpeed < 1){
					nSpeed = 1;
				}
				else if (nSpeed > 4){
					nSpeed = 4;
				}
				// nSpeedLevel and the label change even when the send throws.
				try {
					avrcsdk.PTZCommand_SetSpeed(tcpPTZ, (short) nSpeed);
				} catch (IOException e) {
					e.printStackTrace();
				}

				nSpeedLevel = nSpeed;
				SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));
			}
		}// onClick================
	};
	
	/**
	 * Lowers the speed by one, floored at 1: from 1 it stays at 1.
	 */
	private OnClickListener btPTZSpeedDownPressed = new OnClickListener() {
		public void onClick(View V) {
			if (bIsPtzEnable && tcpPTZ != null) {
				int nSpeed = nSpeedLevel;

				nSpeed = nSpeed - 1;
				if (nSpeed < 1){
					nSpeed = 1;
				}
				else if (nSpeed > 4){
					nSpeed = 4;
				}
				try {
					avrcsdk.PTZCommand_SetSpeed(tcpPTZ, (short) nSpeed);
				} catch (IOException e) {
					e.printStackTrace();
				}

				nSpeedLevel = nSpeed;
				SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));
			}
		}// onClick================
	};
	
	/**
	 * Level 0 disables both speed buttons. Otherwise they are re-enabled only if the down button
	 * is currently disabled, so enabled buttons keep their state.
	 */
	public void SetPtzSpeedBt_isClickable() {
		if (nSpeedLevel == 0) {
			PtzSpeedDownBtn.setBackgroundDrawable(ptz_speeddown_un);
			PtzSpeedUpBtn.setBackgroundDrawable(ptz_speedup_un);
			PtzSpeedDownBtn.setClickable(false);
			PtzSpeedUpBtn.setClickable(false);
		} else {
			if (!PtzSpeedDownBtn.isClickable()) {
				PtzSpeedDownBtn.setBackgroundResource(R.layout.ptz_speeddown_btn);
				PtzSpeedUpBtn.setBackgroundResource(R.layout.ptz_speedup_btn);
				PtzSpeedDownBtn.setClickable(true);
				PtzSpeedUpBtn.setClickable(true);
			}
		}
	}// SetPtzSpeedBt_isClickable============

	/**
	 * Toggles the PTZ link. When closed it opens tcpPTZ, connects for the start channel and takes
	 * the recorder's current speed. When open it closes the socket.
	 */
	public void btPTZOpenPressed() throws IOException {
		{
			int ch = nStartChannel;
			if (!bIsPtzEnable) {
				if (tcpPTZ == null) {
					tcpPTZ = new TCPTools();
				}
				// If the socket cannot be opened the method returns with PTZ still disabled and no
				// error shown.
				if (!tcpPTZ.openSocket())
					return;

				// bIsPtzEnable turns true only after PTZConnect succeeds, which gates every PTZ
				// command.
				if (avrcsdk.PTZConnect(tcpPTZ, IP, Port, (short) ch)) {
					nSpeedLevel = avrcsdk.pSpeed;
					SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));
					SetPtzSpeedBt_isClickable();
					bIsPtzEnable = true;
				}
			} else {
				tcpPTZ.closeSocket();
				bIsPtzEnable = false;
			}
		}

	}// btPTZOpenPressed========
	
	/**
	 * Binds the 12 PTZ buttons of the current orientation. Their ids count up from LeftUp with one
	 * id skipped after the eighth button, so buttons 0 to 7 use base+0 to base+7 and buttons 8 to
	 * 11 use base+9 to base+12.
	 */
	public void SetPtzControlBtn() {
		Button[] PtzBtns = new Button[12];
		int num = bIsPortraitMode ? R.id.PrtrLeftUpBtn : R.id.LscpLeftUpBtn;
		for (int i = 0; i < 12; i++) {
			if(i == 8)
				num++;
			PtzBtns[i] = (Button) findViewById(num);
			num++;
		}
		
		for (int i = 0; i < 12; i++) {
			final int nPtzBtnId = i;
			// Buttons 0 to 7 are the eight directions going around from upper left, 8 and 9 zoom,
			// and 10 and 11 focus.
			PtzBtns[nPtzBtnId].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (bIsPtzEnable && tcpPTZ != null) {
						// Each press runs on its own thread so the sleeps do not block the UI.
						new Thread(new Runnable() {
							@Override
							public void run() {
								PTZ_Command Command;
								switch (nPtzBtnId) {
								case 0:
									Command = PTZ_Command.PTZ_UPPERLEFT;
									break;
								case 1:
									Command = PTZ_Command.PTZ_Left;
									break;
								case 2:
									Command = PTZ_Command.PTZ_LOWERLEFT;
									break;
								case 3:
									Command = PTZ_Command.PTZ_Down;
									break;
								case 4:
									Command = PTZ_Command.PTZ_LOWERRIGHT;
									break;
								case 5:
									Command = PTZ_Command.PTZ_Right;
									break;
								case 6:
									Command = PTZ_Command.PTZ_UPPERRIGHT;
									break;
								case 7:
									Command = PTZ_Command.PTZ_Up;
									break;
								case 8:	// zoom
									Command = PTZ_Command.PTZ_ZoomIn;
									break;
								case 9:	// zoom
									Command = PTZ_Command.PTZ_ZoomOut;
									break;
								case 10:	// focus
									Command = PTZ_Command.PTZ_FocusIn;
									break;
								case 11:	// focus
									Command = PTZ_Command.PTZ_FocusOut;
									break;
								default:
									Command = PTZ_Command.PTZ_Stop;
									break;
								}

								// A press moves the camera for about 800 ms and then stops it. The
								// 500 ms pause follows the stop.
								try {
									avrcsdk.PTZCommand(tcpPTZ, Command);
									Thread.sleep(800);
									avrcsdk.PTZCommand(tcpPTZ,
											PTZ_Command.PTZ_Stop);
									Thread.sleep(500);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			});
		}
	}// SetPtzControlBtn=====

	/**
	 * Touches reaching the activity are consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("iviewer", "onTouchEvent");
		return true;
	}
	
	/**
	 * Press, drag and release on the video drive three actions: toggling the landscape overlay,
	 * swiping between channels in single view, and tapping a quad tile to open it.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				bRecordTouchTime = true;
				// In landscape every press toggles the control overlay.
				if(!bIsPortraitMode){	
					if(LscpAllControlLayout.getVisibility() == View.GONE){
						Log.e("sHOW", "!!");
						LscpAllControlLayout.setVisibility(View.VISIBLE);
						if(LscpChannelLayout.getVisibility() == View.GONE){
							Log.e("LscpChannelLayout GONE ", "!!");
						}
					}else{
						Log.e("Hide", "!!");
						LscpAllControlLayout.setVisibility(View.GONE);
						Log.e("LscpChannelLayout GONE ", "!!");
					}
				}
				
				// Counts presses in quad view for mTouchEventHandler: from zero or below the count
				// jumps to 2, and later presses add 1.
				if(!bIsSigleCh){
					if(nNoDoubleTap <= 0)
						nNoDoubleTap = nNoDoubleTap + 2;
					else
						nNoDoubleTap = nNoDoubleTap + 1;
				}
				
				gDOWNX = (int)event.getX();
				gDOWNY = (int)event.getY() ;		
				break;
			// bmove stays set until the release handles it.
			case MotionEvent.ACTION_MOVE:
				// More than 5 px sideways is a swipe, not a tap.
				if(Math.abs((int)event.getX() - gDOWNX) > 5)
					bmove = true;
				break;
			case MotionEvent.ACTION_UP:
				gUPX = (int)event.getX();
				gUPY = (int)event.getY(); 
			 // A swipe in single view changes channel; in quad view it is ignored.
			 if(bmove){
			   if(nSplitNum != MODE_4){
				 bloading = true;
				 // Moving the finger left advances to the next channel and moving it right goes
				 // back one.
				 if(gDOWNX > gUPX){
					nStartChannel +=1;
					// At either end the channel is clamped and bloading is cleared, so no loading
					// overlay appears when the channel does not change.
					if(nStartChannel>=nNumOfChannel){
						nStartChannel =(nNumOfChannel - 1);
						bloading = false;
					}
				 }
				 else{
					 nStartChannel -= 1;
					 if(nStartChannel<0){
						nStartChannel = 0;
						bloading = false;
					 }
				 }
				 // Turns the page when the new channel leaves it: channel 16 with 16 per page on
				 // page 0 moves to page 1.
				 if(nStartChannel >= (nChannelPage + 1) * ChannelNum){
					 changeChannelPage(1);
				 }
				 else if(nStartChannel < (nChannelPage * ChannelNum)){
					 changeChannelPage(0);
				 }
				SetSelectChannelBtn(nStartChannel);
				nCurrentSel = nStartChannel;
			  }
			  bmove = false;
			 } else if (bConnected && !bmove && !bIsSigleCh) {
					// A release within 5 px of the press on either axis counts as a tap. The tile
					// opens 400 ms later, which leaves room to count a second tap.
					if (5 >= 	Math.abs(gUPX - gDOWNX) ||	5 >= Math.abs(gUPY - gDOWNY) ) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(400);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mTouchEventHandler.sendMessage(new Message());
							}
						}).start();
					}
				}
				break;
			default:
				break;
			}
			return true;
		}// onTouch================
	};// touchListener======================

	private Handler mTouchEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A lone tap has raised nNoDoubleTap to 2 and opens its tile. A second tap within the
			// 400 ms raises it to 3, so only the second tap's message opens a tile. Each message
			// clears the count, so a press that sent none does not hold later taps off. No tile
			// opens while the landscape channel strip is on screen; in portrait it never is.
			if(nNoDoubleTap <= 2 && !LscpChannelLayout.isShown() && !bIsSigleCh) {
			// The hit test uses the press position, not the release.
			int nTile = touchView(Touchlayout.getTop(), Touchlayout.getBottom(), Touchlayout.getLeft(), Touchlayout.getRight(), gDOWNY, gDOWNX);
			 // Tile 4 means the press fell outside every quadrant, and nothing opens.
			 if(nTile != 4) {
				 nSplitNum = MODE_1;
				 touchToShowSingleView(nTile);
			 }
			}
			nNoDoubleTap = 0;
		}
	};// mTouchEvent==================

	/**
	 * Splits the box at its midlines into tiles 0 and 1 on top and 2 and 3 below. With top 0,
	 * bottom 600, left 0, right 800, a press at x 500, y 100 gives 1. Points on a midline or the
	 * border fall through to 4.
	 */
	public int touchView(int LayoutTop, int LayoutBottom, int LayoutLeft, int LayoutRight,
						int mDOWNY, int mDOWNX) {
		int LayoutMiddleY = (LayoutTop + LayoutBottom) / 2;
		int LayoutMiddleX = (LayoutLeft + LayoutRight) / 2;
		if (LayoutTop < mDOWNY && mDOWNY < LayoutMiddleY ) {
			if (LayoutLeft < mDOWNX && mDOWNX < LayoutMiddleX ) {
				return 0;
			}else if (LayoutRight > mDOWNX && mDOWNX > LayoutMiddleX ) {
				return 1;
			}
		}else if (LayoutBottom > mDOWNY && mDOWNY > LayoutMiddleY ) {
			if (LayoutLeft < mDOWNX && mDOWNX < LayoutMiddleX ) {
				return 2;
			}else if (LayoutRight > mDOWNX && mDOWNX > LayoutMiddleX ) {
				return 3;
			}
		}
			return 4;
	}// touchView================
	
	/**
	 * Called only from quad view, so the flip makes bIsSigleCh true. The tapped tile's offset is
	 * added to the group start: start 4 with tile 3 opens channel 7.
	 */
	public void touchToShowSingleView(int nTile){
		bIsSigleCh = !bIsSigleCh;
		nStartChannel += nTile;
        SetSelectChannelBtn(nStartChannel);
		nCurrentSel = nStartChannel;
		bLoseView = true;
		// The tapped tile's picture and caption fill the single view until the next frame.
		if (bIsSigleCh) {
			Channel_bar[4].setText(Channel_bar[nTile].getText());
			Image0 = Image[nTile].getDrawable();
			Image[4].setImageDrawable(Image0);
		}


		if (bIsSigleCh) {
			ModeSwitch(bIsPortraitMode,
					LIVE_LAYOUT_MODE.SCREEN_SPLIT_BTN, bIsSigleCh);
		}

		if (!bIsSigleCh
				&& (nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN || nCurrentMode == LIVE_LAYOUT_MODE.PRESET_BTN)) {
			bIsPtz = bIsLayoutShow = false;
		}
    }

	/**
	 * A direction of 0 moves one page back; any other value moves one page forward. Buttons are then
	 * relabelled from ChannelNum * page + 1, so page 1 with 16 per page starts at 17. Previous is
	 * disabled at page 0, and next at page (channels - 1) / per page.
	 */
	public void changeChannelPage(int nDirection) {
		// Going back below page 0 is prevented by disabling Previous there, not by a bound here.
		if (nDirection == 0) {
			nChannelPage--;
			if (nChannelPage <= 0) {
				PrtrPreviousPage.setClickable(false);
				LscpPreviousPage.setClickable(false);
				PrtrPreviousPage.setBackgroundDrawable(page_up_un);
				LscpPreviousPage.setBackgroundDrawable(page_up_un);
			}
			PrtrNextPage.setClickable(true);
			PrtrNextPage.setBackgroundDrawable(page_down_btn);
			LscpNextPage.setClickable(true);
			LscpNextPage.setBackgroundDrawable(page_down_btn);
			// The start channel's group is highlighted only on its own page; on other pages those
			// positions turn black. Start 21 with 16 per page and 4 tiles gives button 5/4*4 = 4,
			// so buttons 4 to 7.
			if ((nStartChannel / ChannelNum) != nChannelPage) {
				for (int i = 0; i < nSplitNum; i++) {
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setBackgroundColor(Color.BLACK);
					if(!bIsPortraitMode)
						channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i].setBackgroundResource(0);
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setTextColor(Color.rgb(180, 180, 180));
				}
			} else if ((nStartChannel / ChannelNum) == nChannelPage) {
				for (int i = 0; i < nSplitNum; i++) {
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setBackgroundDrawable(button_dw);
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setTextColor(Color.rgb(53, 184, 251));
				}
			}
			SetChannelButtonText(ChannelNum * nChannelPage + 1);
		} else {// MoveDown
			nChannelPage++;
			// With 40 channels and 16 per page, Next is disabled once the page reaches (40-1)/16 =
			// 2.
			if ((nChannelPage >= (nNumOfChannel - 1) / ChannelNum)) {
				PrtrNextPage.setClickable(false);
				PrtrNextPage.setBackgroundDrawable(page_down_un);
				LscpNextPage.setClickable(false);
				LscpNextPage.setBackgroundDrawable(page_down_un);
			}
			PrtrPreviousPage.setClickable(true);
			LscpPreviousPage.setClickable(true);
			PrtrPreviousPage.setBackgroundDrawable(page_up_btn);
			LscpPreviousPage.setBackgroundDrawable(page_up_btn);
			if ((nStartChannel / ChannelNum) != nChannelPage) {
				for (int i = 0; i < nSplitNum; i++) {
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setBackgroundColor(Color.BLACK);
					if(!bIsPortraitMode)
						channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i].setBackgroundResource(0);
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setTextColor(Color.rgb(180, 180, 180));

				}
			} else if ((nStartChannel / ChannelNum) == nChannelPage) {
				for (int i = 0; i < nSplitNum; i++) {
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setBackgroundDrawable(button_dw);
					channel[(nStartChannel % ChannelNum) / nSplitNum * nSplitNum + i]
							.setTextColor(Color.rgb(53, 184, 251));
				}
			}
			SetChannelButtonText(ChannelNum * nChannelPage + 1);
		}

		// Rechecks both ends against the final page; only one end can apply unless the channels
		// fit on one page.
		if (nChannelPage == 0) {
			PrtrPreviousPage.setClickable(false);
			LscpPreviousPage.setClickable(false);
			PrtrPreviousPage.setBackgroundDrawable(page_up_un);
			LscpPreviousPage.setBackgroundDrawable(page_up_un);
		} else if (nChannelPage >= (nNumOfChannel - 1) / ChannelNum) {
			PrtrNextPage.setClickable(false);
			PrtrNextPage.setBackgroundDrawable(page_down_un);
			LscpNextPage.setClickable(false);
			LscpNextPage.setBackgroundDrawable(page_down_un);
		}
	}

	/**
	 * Starts or stops two-way audio. The button is locked for 3 s on each press. Opening starts
	 * four threads: capture, send, receive and play. Closing clears bIsTwoWayAudio, which ends
	 * their loops.
	 */
	private ToggleButton.OnClickListener TwoWayAudioListener = new ToggleButton.OnClickListener() {
		public void onClick(View view) {
			// The lock runs on its own thread, so the sleep does not block the UI.
			Thread disableButton = new Thread(new Runnable() {
				@Override
				public void run() {
					TwoWayAudioBtn.setClickable(false);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					TwoWayAudioBtn.setClickable(true);
					Log.d("disableButton", "disableButton");
				}
			}, "disableButton");
			disableButton.start();
			
			bIsTwoWayAudio = !bIsTwoWayAudio;
			ModeSwitch(bIsPortraitMode,
					LIVE_LAYOUT_MODE.TWO_WAY_AUDIO_BTN, bIsTwoWayAudio);
			Log.d("Ishow", "bIsTwoWayAudio="+bIsTwoWayAudio);
			if (bIsTwoWayAudio) {
				Toast.makeText(Ishow.this, "Connecting...", Toast.LENGTH_LONG)
						.show();
				Log.d("iViewer", "startRecording()");
				// The recorder is created only when none exists. The capture thread stops,
				// releases and clears it when its loop ends, so the next open creates a new one.
				if (recorder == null) {
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
							RECORDER_SAMPLERATE, RECORDER_CHANNELS,
							RECORDER_AUDIO_ENCODING, 5 * bufferSize);
					recorder.startRecording();
				}

				// Playback runs at 8000 Hz mono 16-bit with the 3840-byte buffer, which is 240 ms
				// of sound.
				trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						listenBufferSize, AudioTrack.MODE_STREAM);
				trackplayer.play();
				Log.d("trackplayer.play", "!!!!");

				// Capture feeds the shared audio object and the send thread reads encoded packets
				// back out of it; both run while bIsTwoWayAudio stays true.
				recordingThread = new Thread(new Runnable() {
					public void run() {
						try {
							writeAudioDataToBuffer();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, "AudioRecorder Thread");
				sendAudioThread = new Thread(new Runnable() {
					public void run() {
						try {
							sendAudioDataToServer();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, "Audio Send Thread");

				recordingThread.start();
				sendAudioThread.start();
				
				// Receive and play form a second pipeline through the same object: packets go in
				// by listen input and decoded data comes out.
				listenThread = new Thread(new Runnable() {
					public void run() {
						try {
							writeListenDataToBuffer();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
					}
				}, "AudioRecorder Thread");
				palyThread = new Thread(new Runnable() {
					public void run() {
						playListenDataFromBuffer();
					}
				}, "Audio Send Thread");
				listenThread.start();
				palyThread.start();
			} else {
				// Turning audio off also drops the microphone boost and restores the volume saved
				// by the microphone toggle.
				bIsMicrophone = false;
				audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentvolume, 0);
				clearTwoWayAudioThread();
				Toast.makeText(Ishow.this, "Disconnecting...", Toast.LENGTH_LONG)
				.show();
			}
		}
	};
	/**
	 * Closes the listen and call channels. The threads themselves end on their own once
	 * bIsTwoWayAudio is false; the references are only dropped.
	 */
	private void clearTwoWayAudioThread() {

		aver2way.avi2WayAudioClose(nPlayerSocketID);
		aver2way.avi2WayAudioClose(nRecordSocketID);

		recordingThread = null;
		sendAudioThread = null;
		listenThread = null;
		palyThread = null;
	}

	/**
	 * Capture loop. It resolves the recorder's address, opens a call channel on port 9999, then
	 * repeatedly reads bufferSize bytes from the microphone into the audio object until two-way
	 * audio is turned off.
	 */
	private void writeAudioDataToBuffer() throws IOException {
		Log.d("iViewer", "writeAudioDataToFile()");
		// Each audio thread keeps its own reference, since onDestroy nulls the field while the
		// thread may still be in its loop.
		aver2WayAudio aver2way = this.aver2way;
		//Interface Parameter
		String AudioIP = IP; 
		int nAudioPort = 9999;
		int nBatchSize = 8;
		int nQualityLevel = 1;
		int EncodeAudioType = 0;

		byte data[] = new byte[bufferSize];
		InetAddress address = InetAddress.getByName(AudioIP);

		aver2way.avi2WayAudioInit();
		// The returned id is shared with the send thread through nRecordSocketID; a negative id
		// means the channel did not open.
		nRecordSocketID = aver2way.avi2WayAudioAction(address.getHostAddress(), nAudioPort, "VOIP_CALL", nBatchSize, nQualityLevel, EncodeAudioType);
		Log.d("iViewer", "nRecordSocketID" + Integer.toString(nRecordSocketID));

		if (nRecordSocketID >= 0) {
			while (true && bIsTwoWayAudio) {
				Log.d("iViewer", "start recording");				
				int read = recorder.read(data, 0, bufferSize);
				Log.d("iViewer", "read="+read);
				Log.d("iViewer", "buffer"+String.valueOf(bufferSize));
				
				// The whole buffer of bufferSize bytes is passed on each time.
				aver2way.aviAudioCallInput(data, bufferSize);
			}
			// The recorder is stopped and released only when the call channel had opened;
			// otherwise it stays until the next open.
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
				Log.d("writeAudioDataToBuffer()",
						"writeAudioDataToBuffer(), stop release recorder");
			}
		} else {
			Log.d("writeAudioDataToBuffer()",
					"invalid socket after avi2WayAudioAction()");
		}
	}

	/**
	 * Send loop. It takes the next encoded packet after index last and writes it to the call
	 * channel with the capture format: 1 channel, 22050 Hz, 16 bits, 128.
	 */
	private void sendAudioDataToServer() throws IOException {
		Log.d("iViewer", "sendAudioDataToServer()");
		aver2WayAudio aver2way = this.aver2way;
		int last = 0;
		int number = 0;
		//Input Parameter
		int nBatchSize = 8;
		int EncodeAudioType = 0;
		int nCurrentChannel = 1;
		int nCurrentSample = 22050;
		int nCurrentBits = 16;
		int nCurrentBPS = 128;
		int nCurrentFormat;

		while (true && bIsTwoWayAudio) {
			Log.d("iViewer", "send audio data");
			Log.d("iViewer", "1"); // package for encoding
			// A negative number means no packet is ready, and the loop retries at once without
			// writing.
			number = aver2way.aviCallReadBuffer(nBatchSize, last, true);
			Log.d("iViewer", "2");
			if (aver2way != null) {
				byte[] data = aver2way.aviGetCallData();
				int size = aver2way.aviGetCallDataEncodeSize();
				Log.d("iViewer", "size=" + Integer.toString(size));
				if (number < 0) {
					continue;
				}
				nCurrentFormat = EncodeAudioType;
				// A nonzero result is only logged and the loop carries on.
				int ok = aver2way.avi2WayAudioWrite(nRecordSocketID, data,
						size, number, nCurrentFormat, nCurrentChannel,
						nCurrentSample, nCurrentBits, nCurrentBPS);
				if (ok != 0) {
					Log.d("iViewer", "remote.Write()==0 : CallLoop break \n\n");
				}
				// The index just sent becomes last, so the next request asks for the packet after
				// it.
				last = number;
			}

		}
	}
	
	/**
	 * Receive loop. It opens a listen channel on port 9999 with encoding type 15 and feeds each
	 * packet read from it into the audio object for decoding.
	 */
	private void writeListenDataToBuffer() throws UnknownHostException {
		Log.d("iViewer", "writeAudioDataToFile()");
		aver2WayAudio aver2way = this.aver2way;
		String AudioIP = IP; 
		int nAudioPort = 9999;
		int nBatchSize = 8;
		int nQualityLevel = 1;
		int EncodeAudioType = 15;
		int number = -1;

		byte buffer_r[] = null;

		aver2way.avi2WayAudioInit();
		nPlayerSocketID = aver2way.avi2WayAudioAction(AudioIP, nAudioPort, "VOIP_LISTEN",nBatchSize, nQualityLevel, EncodeAudioType);
		Log.d("iViewer", "nPlayerSocketID=" + Integer.toString(nPlayerSocketID));
		
		if (nPlayerSocketID >= 0) {
			while (true && bIsTwoWayAudio) { 
				number = aver2way.avi2WayAudioRead(nPlayerSocketID);
				Log.d("Ishow", "writeListenDataToBuffer() number=" + number);
				// -1 means nothing arrived; the loop waits 500 ms before trying again.
				if (number == -1) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				buffer_r = aver2way.aviGet2WayAudioReadData();
				int bufferSize = aver2way.aviGet2WayAudioReadSize(); 
				Log.d("Ishow", "bufferSize=" + bufferSize);
				aver2way.aviAudioListenInput(buffer_r, bufferSize);
			}
		} else {
			Log.d("iViewer", "invalid socket after avi2WayAudioAction()");
		}
	}

	/**
	 * Play loop. It fetches decoded packets newer than last and writes them to the AudioTrack. It
	 * stops and releases the track when the loop ends.
	 */
	private void playListenDataFromBuffer() {
		Log.d("iViewer", "paly audio data");
		aver2WayAudio aver2way = this.aver2way;
		byte[] buffer_r = new byte[listenBufferSize];
		int last = 0;
		int number = -1;

		while (true && bIsTwoWayAudio) {		
			Log.d("Ishow", "nRecordSocketID=" + nRecordSocketID);
			Log.d("Ishow", "nPlayerSocketID=" + nPlayerSocketID);
			Log.d("libnav", "last=" + last);
			Log.d("libnav", "number=" + number);
			// -1 ends playback, and 0 means no new packet yet, which is retried after 500 ms.
			number = aver2way.aviListenReadBuffer(last);  //last packet index

			if (number == -1) {
				break;
			} else if (number == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			Log.d("playtrackplayer", "trackplayer");
			byte[] data = aver2way.aviGetListenData();
			int bufferSize = aver2way.aviGetListenDataDecodeSize();
			// Only the decoded size is written, not the whole returned array.
			trackplayer.write(data, 0, bufferSize);
			
			last = number; // increase packet index for waits next packet
		}
		// The track is released here by the play thread; the next audio open creates a new one.
		trackplayer.stop();
		trackplayer.release();

		Log.d("Ishow", "playListenDataFromBuffer(), stop release trackplayer");
	}	

	/**
	 * The microphone toggle only changes the music-stream volume, saving the current level on the
	 * way up and restoring it on the way down.
	 */
	private ToggleButton.OnClickListener MicrophoneListener 
	= new ToggleButton.OnClickListener() {
		public void onClick(View view) {
			bIsMicrophone = !bIsMicrophone;
			ModeSwitch(bIsPortraitMode, LIVE_LAYOUT_MODE.MICROPHONE, bIsMicrophone);
			if (bIsMicrophone) {
				Log.d("maxVolume", String.valueOf(maxVolume));
				MicrophoneBtn.setBackgroundDrawable(microphone_dw);
				// The level is read at the moment of the press, so restoring returns to whatever
				// the user had just before.
				currentvolume = audioSpeaker
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC,
						maxVolume, 0);
			} else {
				Log.d("currentvolume", String.valueOf(currentvolume));
				MicrophoneBtn.setBackgroundDrawable(microphone_up);
				audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentvolume, 0);
			}
		}
	};
	
	
    /**
     * Stops the stream loop and, if audio is on, closes both audio channels and stops the
     * recorder. Clearing bIsTwoWayAudio lets the audio loops end; the threads took their own copy
     * of the audio object before this field is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("actNewIshow", "onDestroy");
        bEndThread = true;
		
        // The recorder is stopped here, while its release is left to the capture thread when its
        // loop ends.
        if (bIsTwoWayAudio) {
    		aver2way.avi2WayAudioClose(nPlayerSocketID);
    		aver2way.avi2WayAudioClose(nRecordSocketID);
    		if (recorder != null) {
    			recorder.stop();
    		}
        }
		bIsTwoWayAudio = false;
		recordingThread = null;
		sendAudioThread = null;
		listenThread = null;
		palyThread = null;
		aver2way = null;
    }// onDestroy======================
}
