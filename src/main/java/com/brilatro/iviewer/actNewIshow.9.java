package com.brilatro.iviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.AVerFeaturesInterface;

@SuppressWarnings({ "deprecation" })
public class actNewIshow extends Activity implements avsDefine,TCPTools_h,AVerFeaturesInterface{ 
	
	// These fields are static, so their values are shared by every instance of this activity and
	// outlive a recreated one.
	private static int width=0;
	private static boolean delayVideoLoss=false;
	// There is one status per view slot, indexed by msg.arg1.
	private static int[] nVideoStatus=new int[5];
	private static TextView POSTextView=null;
	private static boolean bIsSigleCh=true;
	private static boolean bIsTwoWayAudio=false;
	private static boolean bPOS=false;
	private static String POSString="";
	private DisplayMetrics dm;
	
	//Threads	
	private Thread recordingThread = null;
	private Thread sendAudioThread = null;
	private Thread listenThread = null;
	private Thread palyThread = null;  
	
	//aviNVRModule Class
	private AVerSDK_Module aviNVRModule=new AVerSDK_Module();
	
	//View
	private ImageView[] Image=new ImageView[5];
	private TextView[] Channel_bar = new TextView[5];	
	
	private int nNumOfChannel;
	private int nStartChannel;
	private int nImageViewNum;	
	private int nChannelPage;	
	private boolean bLoseView;
	private boolean bSetImage;	
	private int g_ch4Group;
	private int ChannelNum;	
	boolean[] Access;
	int[] EnableAry;
	private boolean endmessage;	
	private boolean bEndThread;	
	
	//Button
	private ToggleButton Snapshot,IOBtn;
	private ToggleButton PrtrChNumSwtich,LscpChNumSwtich;
	private ToggleButton PrtrTwoWayAudio,LscpTwoWayAudio;
	private Button PrtrTime,PrtrEvent,PrtrNVRStatus,PrtrPosSwtich,PrtrPtzSwtich;
	private Button	LscpTime,LscpEvent,LscpNVRStatus,LscpPosSwtich,LscpPtzSwtich;	
	private RelativeLayout LscpAllControlLayout;
	private boolean bIsPtz;
	private int MODE_1;
	private int nSplitNum;
	private Drawable audio_up,videoloss,unvisable,disable,failed,
					four_ch_up,one_ch_up,ptz_up,io_up,snapshot_up,
					pos_up,Info_up,time_up,event_up;			
	
	private ImageView Prtr4Image01,Prtr4Image02,
			 		 Prtr4Image03,Prtr4Image04,
					 PrtrSingleImage,
					 LscpPlayBackScreenBox,Lscp4Image02,
					 Lscp4Image03,Lscp4Image04,LscpSingleImage;
	
	private Bitmap bmOverlay ;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("actNewIshow", "onDestroy");
		// The handler reads this flag, so a pending connect-OK message stops before it calls into
		// aviNVRModule.
		bEndThread=true;
		if(bIsTwoWayAudio) 
		{
			bIsTwoWayAudio=false;
		}
		bIsTwoWayAudio=false;	
		// Only the references are dropped here. Whether each thread stops depends on its own loop.
		recordingThread = null;
	    sendAudioThread = null;
	    listenThread = null;
	    palyThread = null;  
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
	
	class myMessage extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			TextView NetworkStatusBar=(TextView)findViewById(R.id.PrtrNetworkStatusBar);
			NetworkStatusBar.setText("");
			String strChannelId;
			Bitmap bitmapImage = (Bitmap) msg.obj;
			int ChIndex = 0;
			
			// The grid slot is the channel number modulo 4; for example, arg2 = 6 gives slot 2. A
			// negative arg2 with remainder -1 skips the whole message, including the bLoseView
			// reset below.
			ChIndex = msg.arg2%4;
			// This keeps the grid slot before ChIndex may be moved to 4, so the mirror step
			// further down can still copy the single view into the grid.
			nImageViewNum = ChIndex;
			
			if (ChIndex != -1)
			{			
				if ((msg.what <= 4)&&(bLoseView == false))
				{
					// The group of four holds the channel; for example, arg2 = 6 gives group 1. It
					// is compared with g_ch4Group below.
					int m_ch4Group=msg.arg2/4;
					// single-channel view uses the fifth slot
					if (msg.what == 1)
					{	
						ChIndex = 4;
					}
					// arg1 indexes nVideoStatus, so it must be 0 to 4.
					switch (nVideoStatus[msg.arg1])
					{
					case 1:
						// The label is one-based and zero-padded; for example, arg2 = 6 gives
						// "Camera 07".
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
						
						// The scale setup runs once per stream. Statuses 3, 4, 5 and single-view 7
						// clear bSetImage so the next frame sets it again.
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
							
								// Integer division runs first. For example, width = 1000 gives
								// 250*3 = 750 here and 333*4 = 1332 on the next line.
								new ImageViewHelper(dm, PrtrSingleImage,bitmapImage,(width/4*3),width,null);
								new ImageViewHelper(dm, LscpSingleImage,bitmapImage,width,(width/3*4),LscpAllControlLayout);	
							}						
							
							bSetImage = true;						
						}
						break;
					case 2://Not authorized or disabled
						// In single view only slot 0 is updated, and its label uses nStartChannel
						// rather than arg2.
						if ((msg.what == 1))
						{
							if(!Access[0])
							{
								Channel_bar[0].setText(R.string.IDS_NO_AUTHORIZED_FAILED);
								Image[0].setImageDrawable(unvisable);	
							}
							else if(EnableAry[0] == 0)
							{
								strChannelId = String.format("%02d",nStartChannel+1);
								Channel_bar[0].setText("Camera " + strChannelId);
								Image[0].setImageDrawable(unvisable);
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
						// bLoseView is cleared again at the end of this same call, so its effect
						// lasts only until the call returns.
						bLoseView = true;
						break;
	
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
	
					// When the single view moves to another group of four, every grid image is
					// blanked so frames from the previous group are not left showing.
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
						// arg1 of 1 labels only the single view. Any other value labels four
						// consecutive channels starting at arg2 past nStartChannel.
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
						// At most nNumOfChannel labels are written. Unlike the labels above, these
						// numbers are not zero-padded.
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
						// change16Channel(1) is called.
						int currentPage = nStartChannel / ChannelNum;
						if(currentPage>0)
						{
							nChannelPage = currentPage-1;
							change16Channel(currentPage);				
						}	
						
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
						// onDestroy sets bEndThread. Returning here skips the module queries and
						// the bLoseView reset for a message that arrives after destroy.
						if (bEndThread)
						  return;
						
						int ret = aviNVRModule.getServerInfo();
						Log.d("getServerPort2~~~~~~~~~~~~~~~~~~", "~~~~~~~~~~~~~~~~~~~~~~~~");
						// Two-way audio is enabled only when the server info call returns 1 and
						// the model string does not contain that model code.
						if(ret == 1)
						{
							if(aviNVRModule.getNVRModel().indexOf("E1008")==-1)
							{
								PrtrTwoWayAudio.setClickable(true);
								PrtrTwoWayAudio.setBackgroundDrawable(audio_up);
								LscpTwoWayAudio.setClickable(true);
								LscpTwoWayAudio.setBackgroundDrawable(audio_up);
							}
						}
						
						// When endmessage is set, the PTZ and POS queries are skipped and those
						// buttons are left as they are.
						if(endmessage)
						{
							break;
						}
						
						int nPtzEnable = aviNVRModule.aviGetPtzGeneral(nStartChannel);
						int nPosEnable = aviNVRModule.getPOSEnable(nStartChannel);
						Log.d("nPosEnable",nPosEnable+"");
						// PTZ accepts any positive value, but POS needs exactly 1. Both are
						// offered only in single-channel mode.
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
	
				// This is reset after every message that passes the ChIndex check.
				bLoseView = false;
				
						
				super.handleMessage(msg);
			}
		}
	}


}
