/*
 * Lists saved recorder addresses from the DVRAddressBookDB list table and lets the user add,
 * search, edit, delete or connect to one. onCreate loads the rows through showResults and fillData
 * into the parallel arrays rowID and dvrDBView and into dvrList, and the adapter's itemChecked
 * flags drive Delete and Edit. Tapping a row builds a bundle, asks for the password unless one is
 * remembered, shows a progress dialog and runs getConnectThread on a separate thread. That thread
 * probes the server over HTTP to choose between the older viewer login and the newer SDK module,
 * then opens the matching live view and finishes this screen. Cancel and Back clear RUN_THREAD,
 * and tmpbundle marks the current attempt, so a stale attempt shows nothing.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.DVRAddressBook;
import com.veltazo.model.DVRAddressBookDB;

import java.io.IOException;
import java.util.ArrayList;

public class DVRList extends Activity {
	private Button addbutton = null;
	private Button backlogin = null;
	private ToggleButton editButton = null;
	private ToggleButton searchButton = null;
	private ToggleButton deleteButton = null;
	private ListView InfoList = null;
	private ProgressDialog myDialog = null;
	private DVRAddressBookDB mDbHelper = null;
	private ArrayList<DVRAddressBook> dvrList = new ArrayList<DVRAddressBook>();
	private Cursor mNotesCursor = null;
	private int[] rowID = null;
	/**
	 * One row per kept entry, with columns in the order id, name, ip, port, user, password,
	 * priority and remember flag, all stored as strings; Edit and the row tap parse the numbers
	 * back out of them.
	 */
	private String[][] dvrDBView = null;
	private String tmppwd = null;
	/**
	 * Bundle of the newest connection attempt; getConnectThread compares its own bundle against
	 * this one by identity to tell whether it is still current.
	 */
	private Bundle tmpbundle = new Bundle();
	private TCPTools tcpTool = new TCPTools();
	private AVRCSDK avrcsdk = new AVRCSDK();
	private AVerSDK_Module aviNVRModule = new AVerSDK_Module();
	private Thread runconnect = null;
	/**
	 * True while the progress dialog from runmyDialog is showing; onKeyDown and onDestroy check it
	 * before calling dismiss.
	 */
	private Boolean rundialog = false;
	/**
	 * Cleared by the dialog's Cancel button, by the dialog's Back key and by the activity's Back
	 * key; each row tap sets it again.
	 */
	private Boolean RUN_THREAD = true;
	private Long mRowId = null;
	/**
	 * Row count of the list table with demo rows included, used as the loop bound over itemChecked
	 * and dvrDBView.
	 */
	private int nCursorNumber = 0;
	private DVRSimpleCursorAdapter mAdapter = null;

	private boolean b_enterNewDVR = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dvrlist);
		// findViews has to run before showResults, because fillData sets the adapter on InfoList;
		// the listeners are attached once both are done.
		findViews();
		showResults();
		setListensers();
		// Nothing is checked in a freshly loaded list, so Delete and Edit start disabled with
		// their greyed images.
		deleteButton.setEnabled(false);
		deleteButton.setBackgroundResource(R.drawable.delete_un);
		editButton.setEnabled(false);
		editButton.setBackgroundResource(R.drawable.edit_un);
	}

	private void findViews() {

		((TextView) findViewById(R.id.tdvrlist)).setTextColor(Color.WHITE);
		addbutton = (Button) findViewById(R.id.Add_btn);
		backlogin = (Button) findViewById(R.id.back_login);
		editButton = (ToggleButton) findViewById(R.id.button_edit);
		searchButton = (ToggleButton) findViewById(R.id.button_serach);
		deleteButton = (ToggleButton) findViewById(R.id.Del_btn);
		InfoList = (ListView) findViewById(R.id.list);

	}

	private void setListensers() {
		addbutton.setOnClickListener(AddPage);
		backlogin.setOnClickListener(backlogindlg);
		editButton.setOnClickListener(EditDVR);
		searchButton.setOnClickListener(SearchPage);
		deleteButton.setOnClickListener(DelDVR);
		InfoList.setOnItemClickListener(DVRLive);
	}

	private void showResults() {

		mDbHelper = new DVRAddressBookDB(this);
		mDbHelper.open();
		// Row 1 of the default table serves as the sign that the database has been seeded; when it
		// is missing, the demo site is written to both the default table and the list table.
		Cursor mCursor = mDbHelper.get(DVRAddressBookDB.KEY_Defult, 1L);
		if (mCursor.getCount() == 0) {
			mDbHelper.create(DVRAddressBookDB.KEY_Defult, "Demo Site", "demo-site.example", "80", "1", "",
					"0", "1");
			mDbHelper.create(DVRAddressBookDB.KEY_List, "Demo Site", "demo-site.example", "80", "1", "",
					"0", "1");

			// The empty cursor is closed and read again so the managed cursor holds the newly
			// created default row.
			mCursor.close();
			mCursor = mDbHelper.get(DVRAddressBookDB.KEY_Defult, 1L);
			startManagingCursor(mCursor);
		}
		fillData();

	}

	/**
	 * Rebuilds rowID, dvrDBView and the adapter from the database. All three share one index, so
	 * index j in the adapter's itemChecked refers to dvrDBView[j]. Both arrays hold at most 1024
	 * rows.
	 */
	private void fillData() {

		nCursorNumber = 0;
		// New arrays are made on each load, so no values from an earlier load stay at indexes past
		// the new count.
		rowID = new int[1024];
		dvrDBView = new String[1024][8];
		mAdapter = new DVRSimpleCursorAdapter(this,
				R.layout.dvr_addressbook_item, dvrList);

		InfoList.setAdapter(mAdapter);

		mNotesCursor = mDbHelper.getAll(DVRAddressBookDB.KEY_List);
		startManagingCursor(mNotesCursor);

		dvrList.clear();
		nCursorNumber = mNotesCursor.getCount();

		if (nCursorNumber != 0) {

			int i = 0;
			do {
				// The cursor starts before the first row, so moving by one lands on row 0 first;
				// the do-while ends after the last row and is entered only when the count is
				// nonzero.
				mNotesCursor.move(1);
				rowID[i] = mNotesCursor.getInt(0);
				mNotesCursor.getString(1);

				String name = mNotesCursor.getString(1);
				String ip = mNotesCursor.getString(2);
				int port = mNotesCursor.getInt(3);
				String user = mNotesCursor.getString(4);
				String password = mNotesCursor.getString(5);
				int dvrPriority = mNotesCursor.getInt(6);
				int remembercheck = mNotesCursor.getInt(7);

				dvrDBView[i][0] = String.valueOf(rowID[i]);
				dvrDBView[i][1] = name;
				dvrDBView[i][2] = ip;
				dvrDBView[i][3] = String.valueOf(port);
				dvrDBView[i][4] = user;
				dvrDBView[i][5] = password;
				dvrDBView[i][6] = String.valueOf(dvrPriority);
				dvrDBView[i][7] = String.valueOf(remembercheck);

				Log.d("REMOVE DEMO", "Data in Database  -> " + dvrDBView[i][1]
						+ " -> " + dvrDBView[i][2] + " -> " + dvrDBView[i][4]);

				// Skip the demo site entries
				if (dvrDBView[i][2].equals("demo-site.example")) {
					Log.d("iViewer", "Skip Demo Side : demo-site.example ");
				} else {
					DVRAddressBook dvr = new DVRAddressBook(rowID[i], name, ip,
							port, user, password, dvrPriority, remembercheck);
					dvrList.add(dvr);
					// i advances only for kept rows, so the next row overwrites a demo row's
					// values. Example: rows A, demo, B give dvrDBView[0]=A and dvrDBView[1]=B, two
					// entries in dvrList, and nCursorNumber 3.
					i++;
				}

			} while (!mNotesCursor.isLast());

		} else {
			// With no rows, the cursor is released from activity management here.
			stopManagingCursor(mNotesCursor);

		}
	}

	/**
	 * Requests /webFile.txt from the server and returns 1 when the reply contains E_SERIES or
	 * P_SERIES, otherwise 0; a failed socket open, connect or request also gives 0.
	 * getConnectThread takes the SDK branch on 1.
	 */
	int getServerVersionByHttp(String ip, int port) throws IOException {

		TCPTools tcpTool = new TCPTools();
		String model = "GET";
		String url = "/webFile.txt";
		byte[] response = new byte[512];

		boolean openSocket = tcpTool.openSocket();

		if (openSocket == true) {
			boolean connect = tcpTool.connect(ip, port);
			if (connect == true) {
				boolean doHttpRequest = tcpTool.doHttpRequest(model, url, null,
						response);
				// The last byte is zeroed, so the 512-byte buffer ends in a zero whatever the
				// reply length before it becomes a string.
				response[511] = 0;

				if (doHttpRequest == false) {
					tcpTool.closeSocket();
					return 0;
				} else {
					String strRes = new String(response);
					// Example: a reply containing P_SERIES makes one indexOf differ from -1 and
					// yields 1; a reply with neither marker yields 0.
					if ((-1 == strRes.indexOf("E_SERIES"))
							&& (-1 == strRes.indexOf("P_SERIES")))
					{
						tcpTool.closeSocket();
						return 0;
					} else {
						tcpTool.closeSocket();
						return 1;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Asks for confirmation before removing every checked entry; the cancel button leaves both the
	 * list and the checks as they are.
	 */
	private void openOptionsDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.DVR_DELETE_TITLE)
				.setMessage(R.string.DELETE_MESSAGE)
				.setPositiveButton(R.string.DELETE_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								// Deletes by database id, read from dvrDBView[j][0], not by list
								// position. Afterwards the cursor and helper are closed because
								// showResults opens new ones and rebuilds the adapter, which
								// clears all checks. That is why Delete and Edit are disabled
								// again.
								for (int j = 0; j < nCursorNumber; j++) {
									if (mAdapter.itemChecked[j] == true) {
										int id = Integer
												.parseInt(dvrDBView[j][0]);
										mDbHelper.delete(DVRAddressBookDB.KEY_List, id);
									}
								}
								stopManagingCursor(mNotesCursor);
								mNotesCursor.close();
								mDbHelper.close();
								showResults();
								deleteButton.setEnabled(false);
								deleteButton.setBackgroundResource(R.drawable.delete_un);
								
								editButton.setEnabled(false);
								editButton.setBackgroundResource(R.drawable.edit_un);
							}
						})
				.setNegativeButton(R.string.DELETE_CANCEL,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	private View.OnClickListener SearchPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DVRList.this, DVRSearch.class);
			// The cursor and database are closed here because finish ends this activity and
			// onDestroy does not close them.
			mNotesCursor.close();
			mDbHelper.close();
			startActivity(intent);
			finish();
		}
	};

	private View.OnClickListener AddPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 1024 matches the size of rowID and dvrDBView; one more row would not fit in
			// fillData.
			if (mNotesCursor.getCount() >= 1024) {
				Toast.makeText(DVRList.this, R.string.DVR_ADD_ERROR,
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(DVRList.this, AddDvr.class);
				mNotesCursor.close();
				mDbHelper.close();
				startActivity(intent);
				finish();

				// finish only schedules the close, so these lines still run and reset both toggles
				// and their images.
				editButton.setChecked(false);
				deleteButton.setChecked(false);
				editButton.setBackgroundDrawable(getBaseContext().getResources()
						.getDrawable(R.drawable.edit_up));
				deleteButton.setBackgroundDrawable(getBaseContext().getResources()
						.getDrawable(R.drawable.delete_up));
			}

		}
	};

	private View.OnClickListener backlogindlg = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			mNotesCursor.close();
			mDbHelper.close();
			Intent intent = new Intent();
			intent.setClass(DVRList.this, actLoginView.class);
			startActivity(intent);
			finish();
		}

	};

	private View.OnClickListener DelDVR = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openOptionsDialog();
		}
	};

	// do the edit
	private View.OnClickListener EditDVR = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int indexRowID = 0;
			// Takes the first checked index; when nothing is checked, indexRowID stays 0 and the
			// first entry is edited.
			for (int j = 0; j < nCursorNumber; j++) {
				if (mAdapter.itemChecked[j] == true) {
					indexRowID = j;
					break;
				}
			}

			int id = Integer.parseInt(dvrDBView[indexRowID][0]);
			String name = dvrDBView[indexRowID][1];
			String ip = dvrDBView[indexRowID][2];
			int port = Integer.parseInt(dvrDBView[indexRowID][3]);
			String user = dvrDBView[indexRowID][4];
			String password = dvrDBView[indexRowID][5];
			int dvrPriority = Integer.parseInt(dvrDBView[indexRowID][6]);
			int remembercheck = Integer.parseInt(dvrDBView[indexRowID][7]);
			Log.d("rememberpassword", String.valueOf(remembercheck));
			Log.d("Edit ip!!!!!!!!!!!!!!", String.valueOf(ip));
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Same keys as the row-tap bundle, with PW taken from the stored password, so DVREdit
			// receives every stored field of the entry.
			bundle.putLong("rowID", id);
			bundle.putString("Name", name); // name = Name
			bundle.putString("IP", ip); // IP
			bundle.putInt("Port", port); // Port
			bundle.putString("ID", user); // ID
			bundle.putString("PW", password);// Password
			bundle.putInt("DvrPriority", dvrPriority); // DVRPriority
			bundle.putInt("Remembercheck", remembercheck); // remember password
															// check

			intent.putExtras(bundle);
			editButton.setChecked(false);
			intent.setClass(DVRList.this, DVREdit.class);
			startActivity(intent);
			finish();

		}
	};
	/*
	 * The id passed to onItemClick is used as the row index in dvrDBView.
	 */
	private AdapterView.OnItemClickListener DVRLive = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Log.d("dvrlist", "OnItemClick");

			String name = null;
			String ip = "";
			int port = 80;// set the default port number
			String user = "";
			String password = "";
			int dvrPriority = 0;
			int remembercheck = 0;

			// Any earlier cancel left RUN_THREAD false, so it is reset before a new connection
			// attempt. An earlier attempt still running stops at its next check, because its bundle
			// is no longer tmpbundle.
			RUN_THREAD = true;
			mRowId = null;
			// mRowId is reset and then always takes the boxed id, so the block below runs on every
			// tap.
			if (mRowId == null)
				mRowId = id;

			if (mRowId != null) {
				Cursor note = mDbHelper.get(DVRAddressBookDB.KEY_List, mRowId);
				startManagingCursor(note);

				// The values come from dvrDBView rather than from the note cursor, which is closed
				// again straight after.
				name = dvrDBView[(int) id][1];
				ip = dvrDBView[(int) id][2];
				port = Integer.parseInt(dvrDBView[(int) id][3]);
				user = dvrDBView[(int) id][4];
				password = dvrDBView[(int) id][5];
				dvrPriority = Integer.parseInt(dvrDBView[(int) id][6]);
				remembercheck = Integer.parseInt(dvrDBView[(int) id][7]);
				Log.d("mRowId != null remembercheck!!!!!!",
						String.valueOf(remembercheck));
				Log.d("mRowId != null ip!!!!!!", String.valueOf(ip));
				stopManagingCursor(note);
				note.close();
			}

			// Send the parameters by the bundle
			Bundle bundle = new Bundle();
			bundle.putLong("rowID", id);
			bundle.putString("Name", name); // name = Name
			bundle.putString("IP", ip); // IP
			bundle.putInt("Port", port); // Port
			bundle.putString("ID", user); // ID
			bundle.putInt("DvrPriority", dvrPriority); // DVRPriority
			bundle.putInt("Remembercheck", remembercheck); // remember password
															// check
			bundle.putInt("SplitNum", 1);
			bundle.putInt("StartChannel", 0); // start channel = 0
			// Storing the new bundle here makes any earlier attempt that is still running stale.
			tmpbundle = bundle;

			
			Log.d("remembercheck!!!!!!", String.valueOf(remembercheck));
			if (remembercheck != 1) {// Remember password check box not be
										// checked.
				// Ask the password by show a dialog.
				final AlertDialog.Builder editDialog = new AlertDialog.Builder(
						DVRList.this);

				editDialog.setTitle("Enter Password");

				final EditText editText = new EditText(DVRList.this);
				editDialog.setView(editText);
				editText.setTransformationMethod(PasswordTransformationMethod
						.getInstance());

				// The positive button is labelled Cancel and only closes the dialog; the negative
				// button, labelled OK, takes the typed password and starts the attempt.
				editDialog.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

				editDialog.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tmppwd = editText.getText().toString();

								// The typed password goes into the bundle and tmppwd; nothing here
								// writes it to the database.
								tmpbundle.putString("PW", tmppwd);

								runmyDialog();
								// The connection blocks, so it runs off the UI thread.
								// Looper.prepare lets the thread create the "Connection Failed"
								// Toast, which Android allows only on a thread with a Looper. The
								// looper quits once the attempt has ended, so the thread ends too.
								runconnect = new Thread(new Runnable() {
									public void run() {
										try {
											Looper.prepare();
											getConnectThread(tmpbundle);
											Looper.myLooper().quit();
											Looper.loop();
										} catch (InterruptedException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}, "Runconnect Thread");
								runconnect.start();
							}
						});

				editDialog.show();
			} else {
				// When the password is remembered, the stored one is used and the same connection
				// thread starts without a prompt.
				tmpbundle.putString("PW", password);
				runmyDialog();
				runconnect = new Thread(new Runnable() {
					public void run() {
						try {
							Looper.prepare();
							getConnectThread(tmpbundle);
							Looper.myLooper().quit();
							Looper.loop();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, "Runconnect Thread");
				runconnect.start();
			}

		}
	};

	/*
	 * Handle the back key: stop the connect thread and close the progress
	 * dialog.
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always stops the current attempt and is consumed here, so it does not close
			// this screen; leaving goes through the Back-to-login, Add or Search buttons.
			RUN_THREAD = false;
			if (rundialog == true) {
				myDialog.dismiss();

			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs on the connect thread. Cancel or Back can clear RUN_THREAD while a blocking call is in
	 * progress. That is why it is checked again after each call: once cleared, a late result
	 * neither opens the live view nor shows a Toast. A later tap sets RUN_THREAD again but gives
	 * tmpbundle a new bundle, so this attempt also checks that bundle is still tmpbundle.
	 */
	public void getConnectThread(Bundle bundle) throws InterruptedException,
			IOException {
		String ip = bundle.getString("IP");
		int port = bundle.getInt("Port");
		String id = bundle.getString("ID");
		String pw = bundle.getString("PW");
		// Each attempt has its own socket helper and module, so an attempt that is cancelled but
		// still running does not share them with the next one.
		TCPTools tcpTool = new TCPTools();
		AVerSDK_Module aviNVRModule = new AVerSDK_Module();
		// Example: a reply marked P_SERIES gives 1 and the SDK branch; any other reply, or a
		// failed probe, gives the older viewer login.
		int ret = getServerVersionByHttp(ip, port);
		Log.d("getServerVersionByHttp!!!", String.valueOf(ret));
		if (ret != 1)// old
		{
			int openRet = 0;
			if (RUN_THREAD == true && bundle == tmpbundle) {
				// The PDA login is tried first. If it fails, the socket is closed and the full
				// viewer login is tried with the same helper.
				openRet = avrcsdk.Open_PDAViewer(tcpTool, ip, port, id,
						pw);
				if (openRet != avsDefine.AVSNET_MSG_CONNECTED_SUCCESS) {
					tcpTool.closeSocket();
					openRet = avrcsdk.OpenViewer(tcpTool, ip, port, id,
							pw);
					if (openRet != avsDefine.AVSNET_MSG_CONNECTED_SUCCESS)
						tcpTool.closeSocket();
				}
			}
			Log.d("avrcsdk.Open_PDAViewer!!!", String.valueOf(openRet));
			if (RUN_THREAD == true) {
				if (openRet == avsDefine.AVSNET_MSG_CONNECTED_SUCCESS) {

					Intent intent = new Intent();

					Log.d("ret!!!!!!!!!!", String.valueOf(ret));
					intent.setClass(DVRList.this, Ishow.class);
					intent.putExtras(bundle);

					if (RUN_THREAD == true && bundle == tmpbundle) {
						startActivity(intent);
						myDialog.dismiss();
						rundialog = false;
						// The helper is closed before finish because onDestroy does not close it.
						mDbHelper.close();
						finish();
					}

				} else {
					if (!RUN_THREAD || bundle != tmpbundle) {
						Log.d("RUN_THREAD=", String.valueOf(RUN_THREAD));
					} else {
						myDialog.dismiss();
						rundialog = false;
						if (RUN_THREAD == true)
							Toast.makeText(this, "Connection Failed",
									Toast.LENGTH_LONG).show();
					}

				}
			}
		} else// new
		{
			int openRet = 0;

			if (RUN_THREAD == true && bundle == tmpbundle) {
				try {
					openRet = aviNVRModule.aviSetRemoteDevice(ip, port,
							id, pw);
				} catch (Exception e) {
					System.out.println("something wrong");
				}
				
				// The module is released whether the login succeeded, failed or threw; only
				// openRet is carried forward.
				aviNVRModule.aviRelease();
			}

			if (RUN_THREAD == true) {
				Log.d("aviNVRModule.aviSetRemoteDevice!!!",
						String.valueOf(openRet));
				// On this branch, success is openRet 1; if aviSetRemoteDevice throws, openRet
				// stays 0 and the failure path runs.
				if (openRet == 1) {

					Intent intent = new Intent();

					Log.d("ret!!!!!!!!!!", String.valueOf(ret));
					intent.setClass(DVRList.this, actNewIshow.class);
					intent.putExtras(bundle);

					if (RUN_THREAD == true && bundle == tmpbundle) {
						startActivity(intent);
						myDialog.dismiss();
						rundialog = false;
						mDbHelper.close();
						finish();
					}

				} else {
					if (!RUN_THREAD || bundle != tmpbundle) {
						Log.d("RUN_THREAD=", String.valueOf(RUN_THREAD));
					} else {
						myDialog.dismiss();
						rundialog = false;
							Toast.makeText(this, "Connection Failed",
									Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}

	/**
	 * Shows the Connecting dialog and sets rundialog. It runs on the UI thread before the connect
	 * thread starts, so myDialog exists when that thread dismisses it.
	 */
	public void runmyDialog() {
		CharSequence strTitle = "Please wait";
		CharSequence strBody = "Connecting";
		rundialog = true;
		myDialog = new ProgressDialog(this);
		myDialog.setTitle(strTitle);
		myDialog.setMessage(strBody);
		myDialog.setIndeterminate(true);
		// Not cancelable, so Back does not dismiss it on its own; the key listener below handles
		// Back and also clears RUN_THREAD.
		myDialog.setCancelable(false);
		myDialog.setButton("Cancel", new CancelButtonListener());
		myDialog.show();
		myDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.d("cancel", "!!!!!");
					RUN_THREAD = false;
					myDialog.dismiss();

					rundialog = false;
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Cancel on the progress dialog: clears RUN_THREAD so the running attempt drops its result,
	 * then closes the dialog.
	 */
	private class CancelButtonListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d("cancel", "!!!!!");
			RUN_THREAD = false;
			myDialog.dismiss();
			rundialog = false;

		}
	}

	@Override
	public void onDestroy() {
		// A dialog still showing would outlive the activity's window, so it is dismissed before
		// the activity is torn down.
		if (rundialog == true) {
			myDialog.dismiss();
		}

		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.getBoolean("ENTER");

	}

}
