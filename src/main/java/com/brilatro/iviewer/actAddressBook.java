/*
 * Keeps a list of saved IP camera entries in an AddressBookDB, lets the user add, edit and delete
 * them, and connects to a tapped entry. The list, add form and edit form are three RelativeLayouts
 * in one content view, and the code switches between them by changing their visibility.
 * showListView copies the database rows into the slot arrays ipcamDBView and rowID, which the
 * click, edit and delete handlers then read by index. A tap puts the entry into the shared bundle
 * tmpbundle and runs getConnectThread on a worker thread; that thread builds an RTSP URL with
 * ChangetoRtsp and calls averIpcamjni.ipcam_init. On success it starts actIPCamLiveView and
 * finishes this activity. The UI thread and the worker share the RUN_THREAD flag and tmpbundle,
 * and the Cancel button of the progress dialog clears RUN_THREAD.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AverIPCam2jni;
import com.veltazo.j2cmodel.IPCam2jni;
import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.AddressBook;
import com.veltazo.model.AddressBookDB;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class actAddressBook extends Activity implements avsDefine {
    /**
     * onCreate sets this to the running instance, so other code can reach it without an intent.
     */
    public static actAddressBook ref = null;
    /**
     * myMessage.handleMessage clears this when it starts its work and sets it again when it ends.
     */
    public static boolean codecfinish = true;
	/**
	 * showListView clears and refills this list, one AddressBook per database row, and passes it
	 * to a new adapter each time.
	 */
	private List<AddressBook> ipcams = new ArrayList<AddressBook>();
	private List<AddressBook> listCheckedItem = new ArrayList<AddressBook>();
	/**
	 * The position most recently reported by either spinner. The two spinners share one adapter
	 * over models, so this is always a valid index into models.
	 */
	private int SpinnerPosition;
	private IPCamAddressBookAdapter ipcamsAdapter;
	private ListView lvIPCams;
	String IPCamstr;
	public int nStreaming;
	public boolean bIsAudioON;
	private IPCam2jni iPcamjni = new IPCam2jni();
	private AddressBookDB mDbAddressBook = null;
	private  Button Exit = null;
	private Button addIPCambut = null;
	private Button SearchBtn = null;
	private Button editIPCambut = null;
	private Button deleteIPCambut = null;
	private Spinner add_model_Spinner = null, edit_model_Spinner = null;
	private RelativeLayout layoutAddressBookView = null, layoutAddIPCamView = null, layoutEditIPCamView = null;
    private Drawable videoloss = null;
    int oldOrientation;

	// for add ipcam view
	private Button but_Done , but_Cancel, but_Connect;
	private TextView input_Model = null;
	private EditText name, ipadress, port, userid, password;
	/**
	 * onCreate allocates MAX_IPCAMLIST_NUM slots. Slot i holds the database row id of the i-th
	 * cursor row, so the edit and delete handlers can turn a list index into a row to update or
	 * delete.
	 */
	private int []rowID = null;
	/**
	 * The row count from the last showListView. Loops over the adapter's itemChecked and over
	 * rowID stop here, so slots past it are never read.
	 */
	private int nCursorNumber = 0;
	private CheckBox checkremember;
	private CheckBox editcheckremember;
	private TCPTools tcpTool = new TCPTools();
	Bitmap ipcamBmpImageView;
    private ProgressDialog myDialog = null;
    private boolean oldversion = true;
    /**
     * Each tap on an entry sets this to true, and the progress dialog's Cancel button sets it to
     * false. The worker thread and both handlers test it before each step, so a cancel stops the
     * attempt at its next check.
     */
    private boolean RUN_THREAD = true;
    private boolean bResetCodec = true;
    public static Activity actAddressBookActivity;
    private Cursor note = null;
    private AVRCSDK sdkAvrcsdk = new AVRCSDK();
    /**
     * The click handlers set this to 0 before each connect. abIPCamConnect calls abiPcamjni's init
     * and open only when it is 1.
     */
    private int ConnectAverIpcam = 0;

	/**
	 * A handler created during field initialisation, so it runs on the thread that builds the
	 * activity. Its handleMessage closes the abiPcamjni session and opens the live view.
	 */
	public myMessage H1 = new myMessage();
	AverIPCam2jni averIpcamjni = new AverIPCam2jni();
    byte [] codecmybuffer;
    int dataSize;
	String g_IPCamModel;

    /**
     * determversion checks a model against this list. Its answer, kept in oldversion, decides
     * which native session the Cancel button closes.
     */
    private String [] oldVersionModels={
			"SF2012H",
			"SF2012H-B",
			"SF2012H-C",
			"SF2012H-D",
			"SF2012H-DV",
			"SF2111H-R",
			"SF2111H-BR",
			"SF2111H-DVR",
			"SF2111H-DR"
	};
    private String [] mS3={
    		"FB2027-1",
    		"FB2027-1  (E)",
    		"FB2027-2",
    		"FB2027-3",
    		"FB2027-3  (E)",
    		"FB2028-T1",
    		"FB2028-T1  (E)",
    		"FB2028-T2",
    		"FB2028-T2  (E)",
    		"FB2028-TM",
    		"FB2028-TM  (E)",
    		"FB3027",
    		"FB3028-RT",
    		"FB3028-RT1",
    		"FB3028-RT1  (E)",
    		"FB3028-RT2",
    		"FB3028-RT2  (E)",
    		"FB3028-RTM",
    		"FB3028-RTM  (E)",
    		"FC1320-P",
    		"FC1320-PW",
    		"FC2020-P",
    		"FC2020-PW",
    		"FD2000",
    		"FD2020",
    		"FD2020  (E)",
    		"FD2020-M",
    		"FD2020-M  (E)",
    		"FD3020",
    		"FD3020-M",
    		"FV1306",
    		"FV2028",
    		"FV2028  (E)",
    		"FV2028-T",
    		"FV2028-T  (E)",
    		"FV2028-TM",
    		"FV2028-TM  (E)",
    		"FV3028",
    		"FV3028-RT",
    		"FV3028-RT  (E)",
    		"FV3028-RTM",
    		"FV3028-RTM  (E)",
    		"FX2000",
    		"FX2000  (E)",
    		"FX3000-R",
    		"FX3000-R  (E)",
    		"SF0311H-Z10",
    		"SF1011H-CR",
    		"SF1301(W)",
    		"SF1303",
    		"SF1311H",
    		"SF1311H-B",
    		"SF1311H-C",
    		"SF1311H-CP",
    		"SF1311H-D",
    		"SF1311H-DV",
    		"SF1311H-R",
    		"SF2012H",
    		"SF2012H-B",
    		"SF2012H-C",
    		"SF2012H-D",
    		"SF2012H-DV",
    		"SF2111H-BR",
    		"SF2111H-DR",
    		"SF2111H-DVR",
    		"SF2111H-R",
    		"SF2121H-DVR",
    		"SF2121H-BHR",
    		"SF2121H-R",
    		"FD1020",
    		"FC1020-P",
    		"FC2020-P1"
     };
    /**
     * The spinner adapter is built over this array, so spinner position p stands for models[p].
     * Entries are compared with equals, so the double space before "(E)" in some names must match
     * the stored model exactly.
     */
    private String [] models={"FV1306",
    		"FV2006",
    		"FC1320-P",
    		"FC1320-PW",
    		"FC2020-P",
    		"FC2020-PW",
    		"SD1306",
    		"SF2121H",
    		"SF2121H-R",
    		"SF2121H-BHR",
    		"SF2121H-DVR",
    		"FB2027-1",
    		"FB2027-1  (E)",
    		"FB2027-2",
    		"FB2027-3",
    		"FB2027-3  (E)",
    		"FB3027",
    		"FB2028-T1",
    		"FB2028-T1  (E)",
    		"FB2028-T2",
    		"FB2028-T2  (E)",
    		"FB2028-TM",
    		"FB2028-TM  (E)",
    		"FV2028-T",
    		"FV2028-T  (E)",
    		"FV2028-TM",
    		"FV2028-TM  (E)",
    		"FX2000",
    		"FX2000  (E)",
    		"FB3028-RT1",
    		"FB3028-RT1  (E)",
    		"FB3028-RT2",
    		"FB3028-RT2  (E)",
    		"FB3028-RTM",
    		"FB3028-RTM  (E)",
    		"FD2020",
    		"FD2020  (E)",
    		"FD2020-M",
    		"FD2020-M  (E)",
    		"FD3020",
    		"FD3020-M",
    		"FV2028",
    		"FV2028  (E)",
    		"FV3028",
    		"FV3028-RT",
    		"FV3028-RT  (E)",
    		"FV3028-RTM",
    		"FV3028-RTM  (E)",
    		"FX3000-R",
    		"FX3000-R  (E)",
    		"SF2012H",
    		"SF2012H-B",
    		"SF2012H-C",
    		"SF2012H-D",
    		"SF2012H-DV",
    		"SF2111H-BR",
    		"SF2111H-DR",
    		"SF2111H-DVR",
    		"SF2111H-R",
    		"FD1020",
    		"FC1020-P",
    		"FC2020-P1",
    		"FC1000",
    		"FC1000-1",
    		"FD2000-1",
    		"FD2000-2",
    		"FD2000-3",
    		"SD2026",
    		"FV2006-1",
    		"FV2026-M",
    		"FB1026",
    		"FB2026",
    		"FB2026-M",
    		"FB2026-F",
    		"FD2020-1",
    		"FD2020-F",
    		"FV2026",
        	"FB4026",
        	"FV4026"
      };

    /**
     * The add, edit, delete, exit and connect paths all close this session before they change
     * layout or leave.
     */
    public IPCam2jni abiPcamjni = new IPCam2jni();
    /**
     * saveinfo and edit_saveinfo fill these from the form fields, and connectIPCam reads them
     * afterwards to build its result bundle.
     */
    public  String stripadress, strport, struserid, strpassword, strname, strmodel, strBIsAudioON ;
    String ID, PW, IP, Name, Model;
    int Port, Check, intIndex;
    /**
     * EditPage sets this from rowID, and edit_saveinfo passes it to update. It is read only in
     * edit mode (Search is false).
     */
    Long intRowID;
    /**
     * Holds the bundle of the most recently tapped entry. The worker thread reads its fields and
     * compares its identity, so a newer tap replaces it and makes an older attempt stop.
     */
    private Bundle tmpbundle;
    String tmpmodle;
    J2C_codec j2c = new J2C_codec();
    byte[] ipcammybuffer;
    boolean bLoseView = false;

    byte[] ipcamimage_mybuffer = new byte[921654];
    boolean bIsCreateImage = false;
    int indexImage;
    /**
     * True while myDialog is on screen. onDestroy dismisses the dialog only when this is set.
     */
    boolean rundialog = false;
    boolean authority = true;
    /**
     * Every layout switch and every close sets this to true. abIPCamConnect breaks out of its loop
     * when it sees it.
     */
    boolean bIschangelayout = false;
    String rememberpasswd = null;
    String strStreamingTmp;

	/**
	 * True when onCreate finds extras from IPCamSearch. It makes the edit form take its values
	 * from the search fields, makes saving create a new row instead of updating one, and makes
	 * Cancel finish the activity.
	 */
	boolean Search = false;
	String Searchname,SearchIP,Searchmodle;
	int SearchPort;
	/**
	 * Opens the search screen and finishes this activity. If the search screen starts this
	 * activity again with extras, onCreate runs in Search mode.
	 */
	private View.OnClickListener SearchPage = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(actAddressBook.this, IPCamSearch.class);
			startActivity(intent);
			actAddressBook.this.finish();
		}
	};


	/**
	 * This one listener instance serves both spinners, so isReady is a single shared counter. The
	 * first selection event from either spinner only records the position. Every later one also
	 * copies that entry of models into input_Model.
	 */
	private AdapterView.OnItemSelectedListener IPCamModel = new AdapterView.OnItemSelectedListener() {
    	   int isReady = 0;
       	   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		      SpinnerPosition = position;
    		      if (isReady != 0)
    		      {
    		    	  input_Model.setText(models[SpinnerPosition]);
    		      }
    		      isReady++;
    	   }

           public void onNothingSelected(AdapterView<?> parent) {
       	   }
    };




    private AdapterView.OnItemClickListener IPcamClickListener = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			// A cancel from an earlier attempt left this false, so each new tap has to turn it
			// back on before the worker's checks can pass.
			RUN_THREAD = true;
			bIsCreateImage = false;
			// id indexes the same slots that showListView filled. A slot 7 value that is not
			// numeric makes parseInt throw here.
			int checkrememberpwd = Integer.parseInt(ipcamDBView[(int) id][7]);
			tmpmodle = ipcamDBView[(int) id][1];
			Intent intent = new Intent();
			Bundle bundle= new Bundle();
			// The row id, model, name, IP, port and user are copied from the slot arrays into the
			// bundle that the live view will get.
			bundle.putLong("rowID",rowID[(int)id]);
			bundle.putString("szIPCamModel",ipcamDBView[(int)id][1]);
			bundle.putString("Name",ipcamDBView[(int) id][2]);
			bundle.putString("IP",ipcamDBView[(int) id][3]);
			// The port column is parsed here, so a non-numeric value throws on the UI thread
			// before any dialog appears.
			bundle.putInt("Port",Integer.valueOf(ipcamDBView[(int) id][4]));
			bundle.putString("ID",ipcamDBView[(int) id][5]);
			intent.putExtras(bundle);
			// showListView has already closed the database behind note, so the activity must stop
			// tracking the cursor before it leaves or pauses.
			stopManagingCursor(note);
			abiPcamjni.IPCam_Close();
			// Replacing tmpbundle with a new object makes any worker still running from an earlier
			// tap fail its bundle == tmpbundle check.
			tmpbundle = bundle;
			// Slot 7 set to 1 means slot 6 holds a stored password, so the worker starts at once
			// with that password. Any other value brings up the password prompt.
			if (checkrememberpwd == 1)
			{
				tmpbundle.putString("PW",ipcamDBView[(int) id][6]);
				// The progress dialog is shown before the thread starts, so its Cancel button can
				// clear RUN_THREAD while ipcam_init is still blocking.
				runmyDialog();
				Log.d("NEW","NEW");
				tmpbundle.putInt("isConnectAverIpcam",0);
				ConnectAverIpcam=0;
				// The connect runs on a new thread because getConnectThread does name lookup and
				// native network calls.
				new Thread(new Runnable() {
					 @Override
					 public void run() {
						 try {
							 getConnectThread();
						 } catch (InterruptedException e) {
							 e.printStackTrace();
						 } catch (IOException e) {
							 e.printStackTrace();
						 }
					 }}).start();
			}
			else {
				// No stored password, so the user types one. The field is masked through
				// PasswordTransformationMethod.
				AlertDialog.Builder editDialog = new AlertDialog.Builder(actAddressBook.this);
				editDialog.setTitle("Enter Password");
				final EditText editText = new EditText( actAddressBook.this);
				editDialog.setView( editText);
				editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				editDialog.setPositiveButton("Cancel", new
						DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				// The button labelled "OK" is set as the negative button, and it holds the connect
				// action. The "Cancel" button does nothing and the dialog closes.
				editDialog.setNegativeButton("OK",new
						DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						tmpbundle.putString("PW", editText.getText().toString());
						runmyDialog();
						// oldversion is updated only on this prompted path. A tap on an entry with
						// a stored password keeps whatever value this field already had.
						oldversion=determversion(tmpmodle);
						Log.d("NEW", "NEW");
						tmpbundle.putInt("isConnectAverIpcam", 0);
						ConnectAverIpcam = 0;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									getConnectThread();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
				editDialog.show();
			}
		}
	};


	private View.OnClickListener AddPage = new View.OnClickListener() {
		public void onClick(View v) {

                // note is the cursor from the last showListView, so its count is the number of
                // saved entries. Once that count reaches MAX_IPCAMLIST_NUM the form is not opened,
                // which keeps later rows within rowID's length.
                if (note.getCount() >= MAX_IPCAMLIST_NUM) {
                    Toast.makeText(actAddressBook.this, R.string.IPCAM_ADD_ERROR, Toast.LENGTH_LONG).show();
                } else {
                    stopManagingCursor(note);
                    layoutAddressBookView.setVisibility(RelativeLayout.GONE);
                    layoutAddIPCamView.setVisibility(RelativeLayout.VISIBLE);
                    deleteIPCambut.setEnabled(false);
                    deleteIPCambut.setBackgroundResource(R.drawable.delete_un);
                    editIPCambut.setEnabled(false);
                    editIPCambut.setBackgroundResource(R.drawable.edit_un);
                    abiPcamjni.IPCam_Close();
                    bIschangelayout = true;
                    bIsCreateImage = false;

                    // findViews rebinds the shared form fields to the add layout and clears them,
                    // and setListensers then points Done at saveIPCam.
                    findViews();
                    setListensers();
                }
		}
	};


	private View.OnClickListener EditPage = new View.OnClickListener() {
    	public void onClick(View v) {
    		// Counts the checked rows and remembers the index of the last checked one.
    		int nCheckNumber = 0;
    		int indexRowID = 0;
            for (int j = 0; j < nCursorNumber ; j++) {
                boolean bCheck = ipcamsAdapter.itemChecked[j];
                if (bCheck) {
                	nCheckNumber++;
                	indexRowID = j;
                }
            }

            // The edit form opens only when exactly one row is checked. With none checked, or
            // several, the click does nothing and the buttons stay as they were.
            if (nCheckNumber == 1) {
                layoutAddressBookView.setVisibility(RelativeLayout.GONE);
                layoutEditIPCamView.setVisibility(RelativeLayout.VISIBLE);
                // Converts the list index into the database row id that edit_saveinfo will update.
                intRowID = Long.valueOf(rowID[indexRowID]);
                intIndex = indexRowID;
                abiPcamjni.IPCam_Close();
                bIschangelayout = true;
                bIsCreateImage = false;

                // The order matters here: edit_findViews binds the views, edit_setListensers
                // attaches Update, and edit_showInfo fills the fields from slot intIndex.
                edit_findViews();
                edit_setListensers();
                edit_showInfo();
                deleteIPCambut.setEnabled(false);
                deleteIPCambut.setBackgroundResource(R.drawable.delete_un);
                editIPCambut.setEnabled(false);
                editIPCambut.setBackgroundResource(R.drawable.edit_un);
            }
    	}
    };


    private View.OnClickListener DelPage = new View.OnClickListener() {
    	public void onClick(View v) {
            // The session is closed and the flags are set before the dialog appears, whether or
            // not any row is checked.
            abiPcamjni.IPCam_Close();
            bIschangelayout = true;
            bIsCreateImage = false;
            // The confirmation dialog opens at most once, at the first checked row. The dialog
            // itself then deletes every checked row.
            for (int j = 0; j < nCursorNumber ; j++) {
                boolean Check = ipcamsAdapter.itemChecked[j];
                if (Check) {
                	openOptionsDialog(1);
                	break;
                }
            }
            // The edit and delete buttons are disabled on every click, even when nothing was
            // checked.
            deleteIPCambut.setEnabled(false);
            deleteIPCambut.setBackgroundResource(R.drawable.delete_un);
            editIPCambut.setEnabled(false);
            editIPCambut.setBackgroundResource(R.drawable.edit_un);
    	}
    };


	private void showListView() {
            // getAll returns a cursor that sits before its first row, so the loop moves forward
            // before it reads each row.
            note = mDbAddressBook.getAll();
            int i = 0;
    		startManagingCursor(note);
    		ipcams.clear();
            // For example, a database with 3 rows gives nCursorNumber 3, and the loop fills slots
            // 0, 1 and 2 of rowID and ipcamDBView.
            nCursorNumber = note.getCount();
            if (nCursorNumber != 0) {
                do {
    	                // A relative move of one step reaches row i, starting from before the
    	                // first row.
    	                note.move(1);
    	      			rowID[i] = Integer.parseInt(note.getString(0));
    	                // When a slot now holds a different row than before, for example after a
    	                // delete shifts the rows up, its cached avatar belongs to another camera
    	                // and is replaced by the videoloss image.
    	                if (!note.getString(0).equals(ipcamDBView[i][0])) {
    						g_imgAvatar[i] = videoloss;
        					ipcamDBView[i][0] = String.valueOf(rowID[i]);
    	                }

        		        ipcamDBView[i][1]=  note.getString(1);
        		        ipcamDBView[i][2]=  note.getString(2);
        		        ipcamDBView[i][3]=  note.getString(3);
        		        ipcamDBView[i][4] =  note.getString(4);
        		        ipcamDBView[i][5] =  note.getString(5);
        		        ipcamDBView[i][6] =  note.getString(6);
        		        // Cursor column 10 goes into slot 7, which the click handler and
        		        // edit_showInfo both read as the remember-password flag.
        		        ipcamDBView[i][7] =  note.getString(10);
        		        Log.d("ipcamDBView[i][7]!!!!!!!!!",ipcamDBView[i][7]);

    	                // AddressBook gets name, IP, port and model, with false as its last
    	                // argument.
    	                AddressBook ipcam = new AddressBook(note.getString(2),note.getString(3),note.getString(4),note.getString(1),false);
    	                ipcams.add(ipcam);
    	                i++;
    	          } while (!note.isLast());
            } else stopManagingCursor(note);

    		// The database closes here, so the activity must not requery the cursor when it is
    		// shown again.
    		stopManagingCursor(note);
    		mDbAddressBook.close();

    		// A new adapter is built over the refilled ipcams list and the listCheckedItem list,
    		// and the click listener is attached again.
    		ipcamsAdapter = new IPCamAddressBookAdapter(this,R.layout.ipcam_addressbook_item,ipcams, listCheckedItem);
    		lvIPCams.setAdapter(ipcamsAdapter);
			lvIPCams.setOnItemClickListener(IPcamClickListener );
	}

	/**
	 * Opens the edit layout in the same way as EditPage. Because Search is true, edit_showInfo
	 * fills it from the search fields, and Done then creates a new row.
	 */
	private void addSearch(){

		layoutAddressBookView.setVisibility(RelativeLayout.GONE);
		layoutEditIPCamView.setVisibility(RelativeLayout.VISIBLE);
		abiPcamjni.IPCam_Close();
		bIschangelayout = true;
		bIsCreateImage = false;

		edit_findViews();
		edit_setListensers();
		edit_showInfo();
		deleteIPCambut.setEnabled(false);
		deleteIPCambut.setBackgroundResource(R.drawable.delete_un);
		editIPCambut.setEnabled(false);
		editIPCambut.setBackgroundResource(R.drawable.edit_un);

	}

	/**
	 * The argument is not read. The positive button deletes every checked row by its rowID entry,
	 * then showListView reopens the database, reloads the list and closes it again.
	 */
	private void openOptionsDialog(long mDelID) {
	           AlertDialog.Builder alertDialogBuilder = new AlertDialog
	                    .Builder(this)
	                .setTitle(R.string.IPCAM_DELETE_TITLE)
	        	    .setMessage(R.string.DELETE_MESSAGE)
	                .setPositiveButton(R.string.DELETE_OK,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(
	                            DialogInterface dialoginterface, int i) {
	                            for (int j = 0 ; j < nCursorNumber ; j++) {
	                                boolean bCheck = ipcamsAdapter.itemChecked[j];
	                                if (bCheck) 
	                                   mDbAddressBook.delete(rowID[j]);
	                            }
			                    bIsCreateImage = false;
	                            showListView();
	                            mDbAddressBook.close();
	                        }
	                  })
	               .setNegativeButton(R.string.DELETE_CANCEL,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(
	                            DialogInterface dialoginterface, int i) {
	                        }
	                  });
	
	            AlertDialog alertDialog = alertDialogBuilder.create();
	            alertDialog.show();
	}
	
// for add ipcam view
	private void findViews() {
		but_Done = (Button)findViewById(R.AddIPCamView.done);
		but_Cancel = (Button)findViewById(R.AddIPCamView.cancel);
		but_Connect = (Button)findViewById(R.AddIPCamView.button_connect);
		input_Model = (TextView)findViewById(R.AddIPCamView.input_Model);
		name = (EditText)findViewById(R.AddIPCamView.Name);
		ipadress = (EditText)findViewById(R.AddIPCamView.IP);
		port = (EditText)findViewById(R.AddIPCamView.PORT);
		userid = (EditText)findViewById(R.AddIPCamView.ID);
		password = (EditText)findViewById(R.AddIPCamView.PW);
		checkremember = (CheckBox) findViewById(R.AddIPCamView.Addremembercheck);

		// Both the model text and the spinner go back to models[0], and every field is cleared, so
		// values from an earlier add or edit do not show up.
		input_Model.setText(models[0]);
  		add_model_Spinner.setSelection(0);
		name.setText("");
		ipadress.setText("");
		port.setText("");
		userid.setText("");
		password.setText("");
        checkremember.setChecked(false);
	}

	/**
	 * Done saves through saveIPCam, and Cancel returns through cancelSetIPCam.
	 */
	private void setListensers() {
		but_Done.setOnClickListener(saveIPCam);
		but_Cancel.setOnClickListener(cancelSetIPCam);
	}

	/**
	 * Closes the session and the database, then starts actLoginView and finishes this activity.
	 */
	private View.OnClickListener Done_Back = new View.OnClickListener() {
		public void onClick(View v) {
			abiPcamjni.IPCam_Close();
			bIschangelayout = true;
			bIsCreateImage = false;
			mDbAddressBook.close();
			Log.d("setResult(3, null)", "!");
			Intent intent = new Intent();
			intent.setClass(actAddressBook.this, actLoginView.class);
			startActivity(intent);
			actAddressBook.this.finish();
		}
	};

	private View.OnClickListener saveIPCam = new View.OnClickListener() {
		public void onClick(View v) {
			// The form switches back to the list only when saveinfo accepted and stored the entry.
			// When it refuses, a toast shows and the form stays open for correction.
			if (saveinfo()) {
				layoutAddressBookView.setVisibility(RelativeLayout.VISIBLE);
				layoutAddIPCamView.setVisibility(RelativeLayout.GONE);
				if (Search) {
				// In Search mode the search activity is finished through its static reference.
				IPCamSearch.IPCamSearchActivity.finish();}
				showListView();
			}
				
		}
	};

	/**
	 * Checks the name, then the IP or domain, then the port, then the user id, and stops at the
	 * first failure with a matching toast. Only when all of them pass does it create a database
	 * row.
	 */
	private boolean saveinfo()
	{	
		// The model comes from the spinner's position in models. Every entry of models is
		// non-empty, so the model length check below always passes on this path.
		strmodel = models[add_model_Spinner.getSelectedItemPosition()];
		strname = name.getText().toString();
		stripadress = ipadress.getText().toString();
		strport = port.getText().toString();
		struserid = userid.getText().toString();
		// nStreaming is set to 1 in onCreate, so this stores "1" unless other code changes it.
		String strStream  = String.valueOf(nStreaming);
		if (checkremember.isChecked()) {
			rememberpasswd = "1";
			strpassword = password.getText().toString();
		} else {
			rememberpasswd = "0";
			// When remember is unchecked, this marker is stored in the password column in place of
			// the typed password.
			strpassword = "!nopassword";
		}
		if (strmodel.length() > 0) {
			if(strname.equals("")){
				Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_Name_ERROR, Toast.LENGTH_LONG).show();
				return false;
			} else {
				// The IViewer checkers return 1 for a valid value, and any other return counts as
				// invalid.
				if (IViewer.checkDVRIPDomai(stripadress) == 1) {
					if(IViewer.checkDVRPort(strport) == 1) {
						if (struserid.equals("")) {
							Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_USER_ERROR, Toast.LENGTH_LONG).show();
							return false;
						} else {
							mDbAddressBook.create(strmodel, strname, stripadress, strport, struserid, strpassword, strBIsAudioON, strStream, "1", rememberpasswd);
							return true;
						}
					} else {
						Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_PORT_ERROR, Toast.LENGTH_LONG).show();
						return false;
					}
				} else {
					Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_IP_ERROR, Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} else {
			Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_Model_ERROR, Toast.LENGTH_LONG).show();
			return false;
		}
	}


	private View.OnClickListener cancelSetIPCam = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// In normal use Cancel goes back to the list from whichever form is showing and
			// reloads it. In Search mode there is no list to go back to, so the activity finishes.
			if (!Search) {
				if (layoutAddIPCamView.isShown()) {
					layoutAddressBookView.setVisibility(RelativeLayout.VISIBLE);
					layoutAddIPCamView.setVisibility(RelativeLayout.GONE);
				} else if (layoutEditIPCamView.isShown()) {
					layoutAddressBookView.setVisibility(RelativeLayout.VISIBLE);
					layoutEditIPCamView.setVisibility(RelativeLayout.GONE);
				}
				showListView();
			}else {
				finish();
			}
		}
	};

	// end add ipcam view

	//start edit ipcam view
	
	private void edit_findViews() {

		but_Done = (Button)findViewById(R.EditIPCamView.done);
		but_Cancel = (Button)findViewById(R.EditIPCamView.cancel);
		but_Connect = (Button)findViewById(R.EditIPCamView.button_connect);
		input_Model = (TextView)findViewById(R.EditIPCamView.input_Model);
		name = (EditText)findViewById(R.EditIPCamView.Name);
		ipadress = (EditText)findViewById(R.EditIPCamView.IP);
		port = (EditText)findViewById(R.EditIPCamView.PORT);
		userid = (EditText)findViewById(R.EditIPCamView.ID);
		password = (EditText)findViewById(R.EditIPCamView.PW);
		editcheckremember = (CheckBox) findViewById(R.AddIPCamView.Editremembercheck);
	}

	/**
	 * Done saves through Update, and Cancel uses the same handler as the add form.
	 */
	private void edit_setListensers() {
		but_Done.setOnClickListener(Update);
		but_Cancel.setOnClickListener(cancelSetIPCam);
	}

	/**
	 * In normal mode the fields come from slot intIndex of ipcamDBView. In Search mode they come
	 * from the search extras with an empty user and password, and the remember flag is 0.
	 */
	private void edit_showInfo() {
		DecimalFormat nf = new DecimalFormat("0");
		if (Search == false) {
			Model = ipcamDBView[intIndex][1];
			Name = ipcamDBView[intIndex][2];
			IP = ipcamDBView[intIndex][3];
			// Port and the remember flag are parsed from the slot strings, so a non-numeric value
			// throws here.
			Port = Integer.valueOf(ipcamDBView[intIndex][4]);
			ID = ipcamDBView[intIndex][5];
			PW = ipcamDBView[intIndex][6];
			Check = Integer.valueOf(ipcamDBView[intIndex][7]);
			input_Model.setText(Model);

			int i = 0;
			// This is a linear search of models for the stored model. If no entry matches, i ends at
			// models.length, and the spinner, which has no such position, is left as it is.
			while (i < models.length && !Model.equals(models[i])) {
				i++;
			}
			if (i < models.length)
				edit_model_Spinner.setSelection(i);
		} else {
			Model = Searchmodle;
			Name = Searchname;
			IP = SearchIP;
			Port = SearchPort;
			ID = "";
			PW = "";
			Check = 0;
			input_Model.setText(Searchmodle);

			int i = 0;
			while (i < models.length && !Searchmodle.equals(models[i])) {
				i++;
			}

			if (i < models.length)
				edit_model_Spinner.setSelection(i);
		}

		name.setText(Name);
		ipadress.setText(IP);
		// The pattern "0" prints the whole number without grouping. For example, 8080 becomes
		// "8080" and not "8,080".
		port.setText(nf.format(Port));
		userid.setText(ID);
		password.setText(PW);
		Log.d("Check!!!!!!",String.valueOf(Check));
		// This first call is then replaced by the Check test below, so the final state follows
		// Check.
		editcheckremember.setChecked(true);
		if (Check == 1)
			editcheckremember.setChecked(true);
		else editcheckremember.setChecked(false);
	}

	private boolean edit_saveinfo() {
		// The model is read from the text view, which edit_showInfo or the spinner listener fills,
		// and not from the spinner's position.
		strmodel = input_Model.getText().toString();
		strname = name.getText().toString();
		stripadress = ipadress.getText().toString();
		strport = port.getText().toString();
		struserid = userid.getText().toString();

		if (editcheckremember.isChecked()){
			rememberpasswd = "1";
			strpassword = password.getText().toString();
		} else {
			rememberpasswd = "0";
			// The marker stored when remember is unchecked is "nopassword" here, while saveinfo
			// stores "!nopassword".
			strpassword = "nopassword";
		}
		if (strmodel.length() > 0) {
			if(strname.equals("")){
				Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_Name_ERROR, Toast.LENGTH_LONG).show();
				return false;
			} else {
				if (IViewer.checkDVRIPDomai(stripadress) == 1) {
					if (IViewer.checkDVRPort(strport) == 1) {
						if (struserid.equals("")) {
							Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_USER_ERROR, Toast.LENGTH_LONG).show();
							return false;
						} else {
							// In Search mode the entry is new, so a row is created and Search is
							// turned off, which makes a later save update instead of creating
							// again. In normal mode the row intRowID is updated.
							if (Search) {
								IPCamSearch.IPCamSearchActivity.finish();
								mDbAddressBook.create(strmodel, strname, stripadress, strport, struserid, strpassword, strBIsAudioON, "1", "1", rememberpasswd);
								Search = false;
							} else {
								mDbAddressBook.update(intRowID, strmodel, strname, stripadress, strport, struserid, strpassword, strBIsAudioON, "1", rememberpasswd);
							}
							return true;
						}
					} else {
						Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_PORT_ERROR, Toast.LENGTH_LONG).show();
						return false;
					}
				} else {
					Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_IP_ERROR, Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} else {
			Toast.makeText(actAddressBook.this, R.string.IPCAM_IDS_Model_ERROR, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	boolean isIPCam_Close = true;

	/**
	 * Saves the form that is on screen. If the save succeeds, the entry goes back to the calling
	 * activity as the result intent's extras, and this activity finishes.
	 */
	private View.OnClickListener connectIPCam = new View.OnClickListener() {
		public void onClick(View v) {
			boolean bIsconnect = false;
			if (layoutAddIPCamView.isShown()) {
				bIsconnect = saveinfo();
			} else if (layoutEditIPCamView.isShown()) {
				bIsconnect = edit_saveinfo();
			}
			abiPcamjni.IPCam_Close();
			bIschangelayout = true;
			bIsCreateImage = false;
			if (bIsconnect) {
				mDbAddressBook.close();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("szIPCamModel", strmodel);
				bundle.putString("Name", strname);
				bundle.putString("IP", stripadress);
				// strport has already passed checkDVRPort inside the save, and it is parsed here
				// for the bundle.
				bundle.putInt("Port", Integer.valueOf(strport));
				bundle.putString("ID", struserid);
				bundle.putString("PW", strpassword);
				intent.putExtras(bundle);

				// abiPcamjni's activity is set to 1 before this activity returns its result.
				abiPcamjni.setActivity(1);
				actAddressBook.this.setResult(RESULT_OK, getIntent().putExtras(bundle));
				actAddressBook.this.finish();
			}
		}
	};

	/**
	 * Goes back to the list and reloads it only when edit_saveinfo stored the change.
	 */
	private View.OnClickListener Update = new View.OnClickListener() {
		public void onClick(View v) {
			if (edit_saveinfo()) {
				layoutAddressBookView.setVisibility(RelativeLayout.VISIBLE);
				layoutEditIPCamView.setVisibility(RelativeLayout.GONE);
				showListView();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addressbookview);

        // oldOrientation starts as landscape.
        oldOrientation = Configuration.ORIENTATION_LANDSCAPE;
		layoutAddressBookView = (RelativeLayout) findViewById(R.AddressBookView.AddressBookView);
		layoutAddIPCamView = (RelativeLayout) findViewById(R.AddIPCamView.AddIPCamView);
		layoutEditIPCamView = (RelativeLayout) findViewById(R.EditIPCamView.EditIPCamView);
		SearchBtn = (ToggleButton) findViewById(R.AddressBookView.button_serach);
		SearchBtn.setOnClickListener(SearchPage);
		// Static references let other activities reach this instance.
		actAddressBookActivity = actAddressBook.this;
        ref = this;
		// Extras mean IPCamSearch started this activity with a found camera, so the search values
		// are kept and Search is set to true.
		Bundle getbun = getIntent().getExtras();
		if(getbun != null) {
			Search = true;
			Searchname = getbun.getString("name");
			SearchIP = getbun.getString("IP");
			Searchmodle = getbun.getString("Model");
			SearchPort = getbun.getInt("port");
		}

		nCursorNumber = 0;
		mDbAddressBook = new AddressBookDB(this);
		videoloss = getResources().getDrawable(R.drawable.videoloss);

		// The slot arrays must exist before showListView or addSearch uses them, so rowID is
		// allocated here first.
		rowID = new int[MAX_IPCAMLIST_NUM];
		lvIPCams = (ListView)findViewById(R.id.listView1);
		registerForContextMenu(lvIPCams);
		nStreaming = 1;

		bIsAudioON = false;
		Exit = (Button)findViewById(R.AddressBookView.Exit);
		addIPCambut = (Button)findViewById(R.AddressBookView.Add_btn);
		editIPCambut = (Button)findViewById(R.AddressBookView.button_edit);
		deleteIPCambut = (Button)findViewById(R.AddressBookView.Del_btn);
		Exit.setOnClickListener(Done_Back);
		addIPCambut.setOnClickListener(AddPage);
		editIPCambut.setOnClickListener(EditPage);
		deleteIPCambut.setOnClickListener(DelPage);

		add_model_Spinner = (Spinner)findViewById(R.AddIPCamView.spinner_Model);
		edit_model_Spinner = (Spinner)findViewById(R.EditIPCamView.spinner_Model);
        // Both spinners share one adapter over models, so SpinnerPosition is always an index into
        // models.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.model_spinnerstyle, models);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        add_model_Spinner.setAdapter(adapter);
		// The two spinners get the same IPCamModel listener object, so its isReady counter counts
		// events from both.
		add_model_Spinner.setOnItemSelectedListener(IPCamModel);
        edit_model_Spinner.setAdapter(adapter);
		edit_model_Spinner.setOnItemSelectedListener(IPCamModel);

		// Edit and delete start disabled, with their greyed-out images.
		deleteIPCambut.setEnabled(false);
		deleteIPCambut.setBackgroundResource(R.drawable.delete_un);
		editIPCambut.setEnabled(false);
		editIPCambut.setBackgroundResource(R.drawable.edit_un);
		// Without search extras the list is shown. With them, the edit form opens already filled
		// from the search result.
		if (Search == false ) {
			showListView();
		}else {
			addSearch();
		}
	}

    /**
     * HOME closes the session and the database and then finishes. BACK is consumed, so it does
     * nothing. Every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKeyEvent = true;
        if (keyCode == KeyEvent.KEYCODE_HOME) {
        	abiPcamjni.IPCam_Close();
 			bIschangelayout = true;
			bIsCreateImage = false;
            mDbAddressBook.close();
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// back key is consumed without action
        } else
        	bKeyEvent = super.onKeyDown(keyCode, event);

         return bKeyEvent;
    }
    
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("TAG", "onConfigurationChanged");	
	}

	/**
	 * Dismisses the progress dialog only when it is showing, so it is not left attached to a
	 * destroyed window.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("TAG:actAddressBook", "onDestroy");
		if(rundialog)
           myDialog.dismiss();
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("TAG", "onRestoreInstanceState");	
	}
	
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("TAG", "onSaveInstanceState");	
	}

	/**
	 * The dialog cannot be cancelled by back or by touching outside, so its Cancel button, handled
	 * by CancelButtonListener, is the only way to stop a connect from the UI.
	 */
	public void runmyDialog() {

          CharSequence strTitle	= "Please wait";
          CharSequence strBody	= "Connecting";
          rundialog = true;
          myDialog = new ProgressDialog(this);
          myDialog.setTitle(strTitle);
          myDialog.setMessage(strBody);
          myDialog.setIndeterminate(true);
          myDialog.setCancelable(false);
          myDialog.setButton("Cancel", new CancelButtonListener());
          myDialog.show();
	}

	/**
	 * RUN_THREAD is cleared first, so the worker's later checks see the cancel. oldversion, set by
	 * determversion, picks which session is closed: abiPcamjni for models in oldVersionModels,
	 * averIpcamjni for the rest.
	 */
	private class CancelButtonListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			Log.d("cancel","!!!!!");
			RUN_THREAD = false;
			if (oldversion) {
				myDialog.dismiss();
				abiPcamjni.IPCam_Close();
				bIschangelayout = true;
				bIsCreateImage = false;
				rundialog = false;
			}
             else {
					myDialog.dismiss();
					rundialog = false;
					averIpcamjni.IPCam_Close();
			}
		}
	}

	public void getConnectThread() throws InterruptedException, IOException
	{
		// A later tap sets RUN_THREAD again but gives tmpbundle a new bundle, so this attempt also
		// checks that its bundle is still tmpbundle.
		Bundle bundle = tmpbundle;
		g_IPCamModel = tmpbundle.getString("szIPCamModel");
		String userName = tmpbundle.getString("ID");
		String passWord = tmpbundle.getString("PW");

		String tmpIP = tmpbundle.getString("IP");
		tmpIP = tcpTool.getAddrFromIP(tmpIP);
		String ipcamAddress =  tmpIP +":"+ tmpbundle.getInt("Port");
		String szIPCamModel = g_IPCamModel;
		// The camera type string is fixed here. Only abIPCamConnect switches it for SF2121 models.
		String szIPCamType = "WL_AVer_SF2012H";
		strStreamingTmp  = "2nd";

		// Each string is passed to the native init together with its length.
		int nUserName = userName.length();
		int nPassWord = passWord.length();
		int nIPCamAddress = ipcamAddress.length();
		int nIPCamType = szIPCamType.length();
		int nIPCamModel = szIPCamModel.length();
		// The model goes in as the fifth argument, and ChangetoRtsp picks the stream path from it.
		String rtsp_url = ChangetoRtsp(tmpIP,userName,passWord,ipcamAddress,szIPCamModel);
		if(RUN_THREAD && bundle == tmpbundle){
			// ipcam_init blocks while it connects, so the user may press Cancel, or tap another
			// entry, before it returns.
			int initRet = averIpcamjni.ipcam_init(userName, passWord, ipcamAddress, szIPCamType, szIPCamModel,
				nUserName, nPassWord, nIPCamAddress, nIPCamType, nIPCamModel, rtsp_url);
			// A non-negative return means the connection succeeded, and a negative one means it
			// failed.
			if(initRet >= 0){
				Log.d("NEW","NEW");
				tmpbundle.putInt("isConnectAverIpcam",0);
				ConnectAverIpcam=0;
				// Checks again after the blocking call. If the user cancelled or tapped another
				// entry in the meantime, the new session is closed and nothing else happens.
				if (!RUN_THREAD || bundle != tmpbundle){
					averIpcamjni.IPCam_Close();
				}else{
			     	Log.d("connect ", "succeed!!!!");
					if(RUN_THREAD && bundle == tmpbundle){
						bIschangelayout = true;
						bIsCreateImage = false;
						mDbAddressBook.close();
						// This connection was only a test, so it is closed before the live view
						// opens its own session from tmpbundle.
						averIpcamjni.IPCam_Close();
						Intent intentshow = new Intent();
						intentshow.setClass(actAddressBook.this, actIPCamLiveView.class);
                        // tmpbundle carries the password and isConnectAverIpcam to the live view
                        // along with the entry fields.
                        intentshow.putExtras(tmpbundle);
						startActivity(intentshow);
						myDialog.dismiss();
						rundialog = false;
					} else averIpcamjni.IPCam_Close();
					// finish() runs whenever this attempt passed the check above, even if a cancel
					// lands between the two checks.
					finish();
				}
			}
			else {
			     	Log.d("connect ", "failed!!!!");
					// On failure the dialog is dismissed and a toast is shown, unless the attempt
					// was cancelled or replaced, in which case only the session is closed.
					if(RUN_THREAD && bundle == tmpbundle){
						myDialog.dismiss();
						rundialog = false;
						averIpcamjni.IPCam_Close();
						// getConnectThread runs on a plain worker thread, and Toast needs a Looper
						// on the thread that shows it. Looper.loop() does not return until that
						// looper quits, so it is quit first: loop() returns at once and the worker
						// thread ends.
						Looper.prepare();
						Toast.makeText(actAddressBook.this, "Connection Failed", Toast.LENGTH_LONG).show();
						Looper.myLooper().quit();
						Looper.loop();
					} else averIpcamjni.IPCam_Close();
			}
			
		}
		
	}

	/**
	 * Created during field initialisation, so its messages run on the thread that builds the
	 * activity. abIPCamConnect sends it one message when no image appeared in time, and it then
	 * dismisses the dialog and shows a failure toast, unless the attempt was cancelled.
	 */
	private Handler mTimeOutImageView = new Handler() {
		public void handleMessage(Message msg) {
			
			Log.d("connect ", "failed!!!!");
			if(RUN_THREAD){
			   myDialog.dismiss();
			   rundialog = false;
			   Toast.makeText(actAddressBook.this, "Connection Failed", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * This returns true only when model exactly equals an entry of oldVersionModels. The loop stops at
	 * the first match, so a later non-match cannot reset the result.
	 */
	public boolean determversion(String model){
		boolean isOld = false;
		for (int i=0;i < oldVersionModels.length;i++)
		{
			isOld = oldVersionModels[i].equals(model);
		    if (isOld)
		    	break;
		}

		return isOld;
	}

	/**
	 * The do-while condition i < 1 means the body runs once. It waits one second, optionally opens
	 * the abiPcamjni session, and then waits for bIsCreateImage to be cleared by the image path.
	 */
	public void abIPCamConnect(){
		 indexImage = -1;
		 int indexDataArray = 0;
		 bIschangelayout = false;
         abiPcamjni.setActivity(2);
		 int i = 0;
		 do{

             if ((!bIsCreateImage) && (RUN_THREAD)){
			     g_IPCamModel = tmpbundle.getString("szIPCamModel");
			     String userName = tmpbundle.getString("ID");
			     String passWord = tmpbundle.getString("PW");
     
			     String tmpIP = tmpbundle.getString("IP");
			     tmpIP = tcpTool.getAddrFromIP(tmpIP);
			     String ipcamAddress =  tmpIP +":"+ tmpbundle.getInt("Port");
			     String szIPCamModel = g_IPCamModel;
			     String szIPCamType = "WL_AVer_SF2012H";
			     strStreamingTmp  = "2nd";
			     // Any model containing "SF2121" switches to a different camera type string.
			     if (-1 != szIPCamModel.indexOf("SF2121")){
				    szIPCamType = "WL_AVer_SF2121HR";
			     }
			     
			     int nUserName = userName.length();
			     int nPassWord = passWord.length();
			     int nIPCamAddress = ipcamAddress.length();
			     int nIPCamType = szIPCamType.length();
			     int nIPCamModel = szIPCamModel.length();
 			     // The cancel and layout checks around the one-second sleep stop the attempt
 			     // before any native call if the user has left meanwhile.
 			     if(!RUN_THREAD){
 				    break;
 			     }
 			     try {
 				     Thread.sleep(1000);
 			     } catch (InterruptedException e) {
 				    e.printStackTrace();
 			     }			 				
 			     if (bIschangelayout)
 				     break;
 			     // The init and open calls are skipped unless ConnectAverIpcam is 1. Both click
 			     // paths set it to 0, so on those paths no session is opened here.
 			     if (ConnectAverIpcam == 1)
 			     {
 			   	  abiPcamjni.ipcam_init(userName, passWord, ipcamAddress, szIPCamType, szIPCamModel,
 			  								  nUserName, nPassWord, nIPCamAddress, nIPCamType,nIPCamModel);
                  abiPcamjni.IPCam_Open();
 			     }
 			     indexImage++;
 			     indexDataArray++;

 			     if(!RUN_THREAD){
 				    break;
 			     }
 			     
				   				
        		// Setting this to true starts the wait. The image path clears it when a frame
        		// arrives, and that ends the loop early.
        		bIsCreateImage = true;
      		    bResetCodec = true;				 

			    // wait up to about 6 seconds for the image to be created
			    int ntime = 1;
			    // ntime runs from 1 to 29, so at most 29 sleeps of 200 ms, 5.8 s in total.
			    while(ntime < 30)
			    {
			    	    Log.d("ntime", String.valueOf(ntime));
					    try {
						  Thread.sleep(200);
				    	} catch (InterruptedException e) {
						   e.printStackTrace();
					    }
					    if(bIsCreateImage == false){
						    break;
					    }
					    else if(RUN_THREAD){
							ntime++;
		        		} else {
		        			// On cancel the method returns at once, with no timeout message and no
		        			// close here. The Cancel button has already closed the session.
		        			return;
		        		}
				}

			 	        // Still true after the wait means no image came. The session is closed,
			 	        // the timeout handler is told, and the flag is reset.
			 	        if(bIsCreateImage){
					   abiPcamjni.IPCam_Close();
 					    Message mViewshow = mTimeOutImageView.obtainMessage();
					    mTimeOutImageView.sendMessage(mViewshow);
 					    bIsCreateImage = false;
	        	 	}
 				         getAssets();
             } else {
				 	try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}            	 
             }

             if (bIschangelayout)
            	 break;
             i++;
		 } while (i < 1);  

	}


	/**
	 * The handler that opens the live view for the abiPcamjni path. It does nothing unless
	 * RUN_THREAD is set, and codecfinish stays false while it runs.
	 */
	public class myMessage extends Handler {
			int getFrameType;
			int decode_frametype;
	    public void handleMessage(Message msg) {
				Log.d("myMessage!!!!!", "!!!!!!!!!!!!!!!!!");
	          if (RUN_THREAD){
						codecfinish =false;
						abiPcamjni.IPCam_Close();
						if(RUN_THREAD){
     		       	     	Log.d("connect ", "succeed!!!!");
  					    	bIschangelayout = true;
     		    			bIsCreateImage = false;
							// One more check right before the database is closed and the activity
							// switched, so a cancel that arrives during the steps above stops the
							// switch.
							if (!RUN_THREAD)
								return;

							mDbAddressBook.close();
							Intent intentshow = new Intent();
							intentshow.setClass(actAddressBook.this, actIPCamLiveView.class);
               	      	    intentshow.putExtras(tmpbundle);
							startActivity(intentshow);
							myDialog.dismiss();
							rundialog = false;
							finish();
				    	} else {
     		       	     	Log.d("connect ", "failed!!!!");
				  	    	myDialog.dismiss();
					 		rundialog = false;
							Toast.makeText(actAddressBook.this, "Connection Failed", Toast.LENGTH_LONG).show();
				    	}
     			      
						// Resets the image and callback state and sets abiPcamjni back to a
						// one-view layout before codecfinish is set true again.
						ipcamBmpImageView = null;
						abiPcamjni.setbisIPCamCallback();
						abiPcamjni.setNumlayout(1);
						bIsCreateImage = false;
						bLoseView = false;
						codecfinish =true;
						super.handleMessage(msg);

	    	}

	    }
	}


	public String ChangetoRtsp(String tmpIP,String userName,String passWord,String ipcamAddress,String szIPCamType ){
		Log.d("szIPCamType = ",szIPCamType);
		String userpass = userName+":"+passWord;
		String rtsp_url;
		if(szIPCamType.equals("FV1306")||
				szIPCamType.equals("FV2006")||
				szIPCamType.equals("FC1320-P")||
				szIPCamType.equals("FC1320-PW")||
				szIPCamType.equals("SD1306")||
				szIPCamType.equals("FC2020-PW")||
				szIPCamType.equals("FC2020-P")||
				szIPCamType.equals("SF2012H")||
				szIPCamType.equals("SF2012H-B")||
				szIPCamType.equals("SF2012H-C")||
				szIPCamType.equals("SF2012H-D")||
				szIPCamType.equals("SF2012H-DV")||
				szIPCamType.equals("SF2111H-R")||
				szIPCamType.equals("SF2111H-BR")||
				szIPCamType.equals("SF2111H-DVR")||
				szIPCamType.equals("SF2111H-DR")||
				szIPCamType.equals("FD1020")||
				szIPCamType.equals("FC1020-P")||
				szIPCamType.equals("FC2020-P1")||
				szIPCamType.equals("FV2006-1")||
				szIPCamType.equals("FV2026-M")||
				szIPCamType.equals("FB1026")||
				szIPCamType.equals("FB2026")||
                szIPCamType.equals("FB2026-M")||
                szIPCamType.equals("FB2026-F")||
                szIPCamType.equals("FD2020-1")||
                szIPCamType.equals("FD2020-F")||
                szIPCamType.equals("FV2026")||
                szIPCamType.equals("FB4026")||
                szIPCamType.equals("FV4026")) {
			rtsp_url = "rtsp://"+ userName + ":" +  passWord + "@" + ipcamAddress +"/v2";

		} else if (szIPCamType.equals("SD2026")){
			rtsp_url = "rtsp://"+ userpass + "@" + ipcamAddress +"/rtsph264480p";
		} else if (szIPCamType.equals("FD2000")){
			rtsp_url = "rtsp://"+ userpass + "@" + ipcamAddress +"/stream2";
		} else {
			rtsp_url = "rtsp://"+ userpass + "@" + ipcamAddress +"/live_st2";
			Log.d("else","!!");
			// authority is set to true only on this fallback path.
			authority = true;
		}
 		return rtsp_url;
	}



}
