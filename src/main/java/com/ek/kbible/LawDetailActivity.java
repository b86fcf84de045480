/*
 * Shows one chapter's verses from the app database in a list and plays that chapter's audio from
 * an expansion zip, with a seek bar and optional scrolling that follows the voice. loadChapter
 * fills the shared rows list from the bible table using AppState.passusNo and AppState.chapterNo,
 * and RowAdapter draws those rows at the font size held in fontSizeText. startPlayback builds a
 * MediaPlayer; once it is prepared, a 50 ms Timer moves the seek bar and, when follow is checked,
 * scrolls the list. On completion the chapter number advances, wrapping past lastChapterNo to 1,
 * and playback starts again. Font size, follow count, speed and the follow flag are kept in the
 * "ek_config" preferences, while the play position is stored per testament and passus in
 * bible_play_his on destroy and read back by the previous-record dialog.
 */
package com.ek.kbible;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LawDetailActivity extends AppCompatActivity
{

	private Toolbar toolbar;

	private AdView adView;

	private RelativeLayout adLayout ;

	/**
	 * Set when a ringing call finds the player playing; the idle handler restarts playback only
	 * when this is true, and then clears it.
	 */
	Boolean wasPlayingOnCall = false ;

	private ListView listView;

	private RowAdapter rowAdapter;

	private SeekBar seekBar;

	// for seekBar
	private Timer progressTimer;

	private MediaPlayer mediaPlayer;

	/**
	 * One map per verse, keyed by column name, rebuilt by loadChapter; RowAdapter and the follow
	 * timer read it, and onDestroy sets it to null.
	 */
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	/**
	 * Both views hold their current values as text, and every handler parses them back with
	 * Integer.parseInt, so their text must stay a whole number.
	 */
	private TextView fontSizeText, followCountText ;

	private Button fontAddButton, fontSubButton, followAddButton, followSubButton;

	private CheckBox followCheck ;

	/**
	 * Position in milliseconds that the prepared player seeks to. It is set on stop, on a ringing
	 * call and from the history record, reset to 0 when a chapter completes, and saved by
	 * onDestroy.
	 */
	private int playPosition ;

	private Button playButton, pauseButton, prevButton, slowButton, fastButton;

	private EditText speedInput;

	/**
	 * True while the user drags the seek bar; the timer task skips its update so it does not pull
	 * the thumb back under the finger.
	 */
	private boolean seekDragging;

	/**
	 * Kept as a field so onDestroy can unregister this same instance with LISTEN_NONE.
	 */
	private MyPhoneStateListener phoneStateListener;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_detail);

		toolbar = (Toolbar) findViewById(R.id.law_detail_toolbar);

		toolbar.setTitle(AppState.chapterTitle);

		setSupportActionBar(toolbar);

		// initViews must run before the preferences are read, because it looks up the text views
		// they fill; it also resets playState to 0.
		initViews();

		// Load pref first.
		SharedPreferences pref = getSharedPreferences("ek_config", Context.MODE_PRIVATE);
		// Defaults apply when nothing was saved yet: font size 18, follow count 4, speed "1.0",
		// and follow off.
		fontSizeText.setText(pref.getString("font_size", "18"));
		followCountText.setText(pref.getString("follow", "4"));
		speedInput.setText(pref.getString("speed", "1.0"));
		followCheck.setChecked(pref.getBoolean("followText", false));

		this.setTitle("播放畫面");

		seekBar = (SeekBar) findViewById(R.id.playSeekBar);
		seekBar.setOnSeekBarChangeListener(new SeekListener());

		adLayout = (RelativeLayout) findViewById(R.id.relDetailAd) ;

		listView = (ListView) findViewById(R.id.lvLawdetail);

		// loadChapter sets the toolbar title and fills rows, so it runs after the toolbar lookup
		// and before the adapter is attached.
		loadChapter();

		rowAdapter = new RowAdapter(this);

		listView.setAdapter(rowAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		adLayout = (RelativeLayout) findViewById(R.id.relDetailAd);
		// Ads load only when adMode is "N"; in any other mode the ad area's height is set to 0
		// instead.
		if (AppState.adMode.equals("N")){
			setupAds();
		}else{
			ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
			layoutParams.height  = 0;
		}
		// Listens for call state so that playback can be released when the phone rings and
		// restarted when the call ends, until onDestroy stops listening.
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Configures a test-device request, then loads a banner into adDetailView; load failures reach
	 * the listener, which logs them under the "Ads" tag.
	 */
	private void setupAds(){
		try{

			adView = (AdView) this.findViewById(R.id.adDetailView);

			RequestConfiguration.Builder requestConfiguration  = new RequestConfiguration.Builder();
			requestConfiguration.setTestDeviceIds(Collections.singletonList("YOUR_TEST_DEVICE_ID"));
			MobileAds.setRequestConfiguration(requestConfiguration.build());

			AdRequest request = new AdRequest.Builder().build();

			adView.loadAd(request);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError errorCode) {
					errorCode.getCode();
					errorCode.getDomain();
					errorCode.getMessage();
					errorCode.getCause();
					Log.d("Ads", errorCode.toString());
				}
			});

		}catch(Exception e){
			String eMsg = e.getMessage().toString();
		}finally{
		}
	}

	// initialize all view objects
	private void initViews() {

		// followAddButton, followSubButton, followCountText
		followAddButton = (Button) findViewById(R.id.btnFollowAdd);
		setupFollowAddListener();

		followSubButton = (Button)findViewById(R.id.btnFollowSub);
		setupFollowSubListener();

		followCountText = (TextView)findViewById(R.id.txtFollow);

		// fontAddButton, fontSubButton, fontSizeText
		fontAddButton = (Button)findViewById(R.id.btnFontAdd);
		setupFontAddListener();

		fontSubButton = (Button)findViewById(R.id.btnFontSub);
		setupFontSubListener();

		fontSizeText = (TextView)findViewById(R.id.txtFontSize);

		// checkbox follow text , followCheck
		followCheck  = (CheckBox)findViewById(R.id.chkFollow) ;
		// Stores the new checked state as "followText"; the timer task reads followCheck directly,
		// so a change takes effect on the next tick.
		followCheck.setOnClickListener(
				new CheckBox.OnClickListener(){
					public void onClick(View v){
						// Perform action on clicks, depending on whether it's now checked
						SharedPreferences.Editor editor  ;
						if (((CompoundButton) v).isChecked()) {
							System.out.println("Checked");
							editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putBoolean("followText", true);
						}else{
							editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putBoolean("followText", false);
						}
						editor.commit();
					}
				}
		);

		// playButton, pauseButton, prevButton, slowButton, fastButton, speedInput
		playButton = (Button)findViewById(R.id.btnMusicPlay);
		setupPlayListener();

		pauseButton = (Button)findViewById(R.id.btnMusicPause);
		setupPauseListener();

		prevButton = (Button)findViewById(R.id.btnMusicPrivous);
		setupPrevListener();

		slowButton = (Button)findViewById(R.id.btnSpeedSlow);
		setupSlowListener();

		fastButton = (Button)findViewById(R.id.btnSpeedFast);
		setupFastListener();

		speedInput = (EditText)findViewById(R.id.edtPlaySpeed);

		// The speed buttons are disabled below apiLevel 6, the same check that makes applySpeed
		// return early.
		if( AppState.apiLevel < 6)
		{
			fastButton.setEnabled(false);
			slowButton.setEnabled(false);
		}
		// The speed field is read-only, so speed changes come only from the fast and slow buttons,
		// which keep it within 0.1 to 2.0 and at one decimal.
		speedInput.setEnabled(false);

		AppState.playState = 0; // stop;
		setPlayState( AppState.playState );

	}

	// click event handler
	// 個人跟隨字數 plus one word
	private void setupFollowAddListener(){

		followAddButton.setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v){
					// No bound is applied here, and the minus button can take the count below
					// zero; the timer task clamps the final row index instead.
					int followVal = Integer.parseInt(followCountText.getText().toString()) + 1 ;
					followCountText.setText(Integer.toString(followVal));
					// save
					SharedPreferences.Editor editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putString("follow", followCountText.getText().toString());
					editor.commit();
				}
			}
		);

	}

	// click event handler
	// 個人跟隨字數 decrease one word
	private void setupFollowSubListener(){

		followSubButton.setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v){
					int followVal = Integer.parseInt(followCountText.getText().toString()) - 1 ;
					followCountText.setText(Integer.toString(followVal));
					// save
					SharedPreferences.Editor editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putString("follow", followCountText.getText().toString());
					editor.commit();
				}
			}
		);

	}

	// click event handler
	// 字體大小 plus one font size
	private void setupFontAddListener(){
		fontAddButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						// There is no upper limit. notifyDataSetChanged makes getView run again,
						// and getView reads the new size from fontSizeText.
						int fontVal = Integer.parseInt(fontSizeText.getText().toString()) + 1 ;
						fontSizeText.setText(Integer.toString(fontVal));
						// save
						SharedPreferences.Editor editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putString("font_size", fontSizeText.getText().toString());
						editor.commit();
						// refresh rows with the new text size
						rowAdapter.notifyDataSetChanged();
						listView.invalidateViews();
						listView.refreshDrawableState();

					}
				}
		);
	}

	// click event handler
	// 字體大小 decrease one font size, not below 14
	private void setupFontSubListener(){
		fontSubButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						int fontVal = Integer.parseInt(fontSizeText.getText().toString()) ;
						// 14 is the floor; at 14 a click changes and saves nothing.
						if (fontVal > 14)
						{
							fontVal = fontVal - 1 ;
							fontSizeText.setText(Integer.toString(fontVal));
							// save
							SharedPreferences.Editor editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putString("font_size", fontSizeText.getText().toString());
							editor.commit();
							// refresh rows with the new text size
							rowAdapter.notifyDataSetChanged();
							listView.invalidateViews();
							listView.refreshDrawableState();

						}
					}
				}
		);
	}
	// pause playback
	private void pausePlayback()
	{
		// The player is paused but kept, so a later togglePlay takes its paused branch and resumes
		// with start instead of reloading.
		pauseIfPlaying();

		AppState.playState = 2;

		setPlayState(AppState.playState);
	}

	// click event handler
	// 停
	private void setupPauseListener()
	{
		pauseButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						pausePlayback();
					}
				}
		);
	}

	// 播 / 停 : start playback, or stop it and keep the position
	private void togglePlay() {
		try{
			// A null player means nothing is loaded, so playback starts. A playing player is
			// stopped by releasing it. A paused player resumes where it was.
			if (mediaPlayer == null) {
				playButton.setText("停");
				startPlayback();
			} else {
				if (mediaPlayer.isPlaying()) {
					// The position is kept before release so the next startPlayback seeks back to
					// it once prepared. The timer is cancelled first because its task reads
					// mediaPlayer.
					playPosition = mediaPlayer.getCurrentPosition();

					// for sync play , Timer
					progressTimer.purge();
					progressTimer.cancel();
					progressTimer = null;

					mediaPlayer.release();
					mediaPlayer = null;

					this.playButton.setText("播");
				} else {
					// Paused player: resume in place and mark the state as playing.
					mediaPlayer.start();
					setPlayState(1);
				}
			}
		}catch(Exception e){
			String eMsg = e.getMessage().toString();
			e.printStackTrace();
		}finally{
		}
	}

	// click event handler
	// 播放
	private void setupPlayListener()
	{
		playButton.setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v){
					togglePlay();
				}
			}
		);
	}

	// click event handler
	// 上一首 : resume from the saved play record
	private void setupPrevListener()
	{
		prevButton.setOnClickListener( new View.OnClickListener(){
				public void onClick( View v){
					// Asks for confirmation, then reads the stored record for the current
					// testament and passus and replays from it.
					String showMsg = LawDetailActivity.this.getResources().getString(R.string.REQUEST_PRIVOUS_MUSIC_POSITION);
					AlertDialog.Builder dlgRecordAlert = new AlertDialog.Builder( LawDetailActivity.this );
					dlgRecordAlert.setTitle(R.string.MESSAGE_TITLE_INFO);
					dlgRecordAlert.setMessage( showMsg );
					dlgRecordAlert.setPositiveButton( R.string.btn_text_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							String strQuery = " select passus_no , chapter_no , seek_position from bible_play_his "
									+ " where testament = ? "
									+ " AND passus_no = ? "
									+ "  ";

							Cursor cursor = AppState.database.rawQuery( strQuery ,
									new String[] { String.valueOf(AppState.testament), String.valueOf(AppState.passusNo) });

							// onDestroy inserts a record only when none exists for the testament
							// and passus, and otherwise updates it, so with records written that
							// way this loop runs once.
							cursor.moveToFirst();
							if( cursor.getCount() == 0 ){
								String showMsg = LawDetailActivity.this.getResources().getString(R.string.HAVE_NO_PRIVOUS_RECORD);
								Toast.makeText( LawDetailActivity.this, showMsg , Toast.LENGTH_SHORT  ).show();
								cursor.close();
								return;
							}else{

								// Every matching record reloads the chapter and calls togglePlay.
								// A player that exists, playing or paused, is released first, so
								// that togglePlay starts from the record.
								do{
									try{
										AppState.passusNo = cursor.getString(0);
										AppState.chapterNo = cursor.getString(1);
										// seek_position is stored as milliseconds and becomes the
										// position the prepared player seeks to.
										playPosition = Integer.parseInt(cursor.getString(2)) ;

										// loadChapter is keyed by passusNo and the recorded
										// chapterNo, so the list shows the recorded chapter before
										// its audio starts.
										loadChapter();
										rowAdapter.notifyDataSetChanged();

										if (mediaPlayer != null) {
											if (progressTimer != null) {
												progressTimer.cancel();
												progressTimer = null;
											}
											mediaPlayer.release();
											mediaPlayer = null;
										}
										togglePlay();

									}catch(Exception e){
										String eMsg = e.getMessage().toString();
										System.out.println(e.getMessage().toString());
										eMsg  = e.getMessage().toString();
									}finally{
									}
								}while(cursor.moveToNext()); // Please do not Delete this line ; Close While
								cursor.close();
							}

						}
					});
					dlgRecordAlert.show();
				}
			}
		);

	}

	// click event handler
	// speed up by 0.1, at most 2.0
	private void setupFastListener()
	{
		fastButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// parseDouble
				if (!AppState.isNumber(speedInput.getText().toString()))
				{
					return;
				}
				// Adds 0.1 to the current text; a result above 2.0 is ignored. DecimalFormat "0.0"
				// keeps one decimal, so 1.1 + 0.1, which is 1.2000000000000002 as a double, is
				// shown and saved as "1.2".
				Double speed = Double.valueOf(speedInput.getText().toString()) + 0.1;
				if (speed > 2.0)
				{
					return;
				}
				DecimalFormat df = new DecimalFormat("0.0");
				String formatted = df.format(speed);
				speedInput.setText(formatted);

				SharedPreferences.Editor editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putString("speed", speedInput.getText().toString());
				editor.commit();


				// Applies the new speed to a live player; with no player, startPlayback reads the
				// saved text later.
				applySpeed();
			}
		});
	}

	// click event handler
	// slow down by 0.1, at least 0.1
	private void setupSlowListener()
	{
		slowButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// parseDouble
				if (!AppState.isNumber(speedInput.getText().toString()))
				{
					return;
				}
				// Subtracts 0.1; a result below 0.1 is ignored. For example, 0.1 - 0.1 = 0.0
				// leaves the speed at 0.1.
				Double speed = Double.valueOf(speedInput.getText().toString()) - 0.1;
				if (speed < 0.1)
				{
					return;
				}

				DecimalFormat df = new DecimalFormat("0.0");
				String formatted = df.format(speed);
				speedInput.setText(formatted);

				SharedPreferences.Editor editor = getSharedPreferences("ek_config", Context.MODE_PRIVATE).edit().putString("speed", speedInput.getText().toString());
				editor.commit();

				applySpeed();
			}
		});
	}

	/**
	 * Only 0 (stopped), 1 (playing) and 2 (paused) are stored; any other value leaves
	 * AppState.playState unchanged.
	 */
	private void setPlayState(int state)
	{
		if (state == 1)
			AppState.playState = 1;

		if (state == 2)
			AppState.playState = 2;

		if (state == 0)
			AppState.playState = 0;
	}

	/**
	 * onPrepared sets the bar's maximum to the track duration in milliseconds, so progress maps
	 * directly onto seekTo. The seek is applied only when the drag ends.
	 */
	public class SeekListener implements SeekBar.OnSeekBarChangeListener
	{

		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
		{
			// not use
		}

		public void onStartTrackingTouch(SeekBar bar)
		{
			seekDragging = true;
		}

		public void onStopTrackingTouch(SeekBar bar)
		{
			seekDragging = false;
			if (mediaPlayer != null)
			{
				mediaPlayer.seekTo(bar.getProgress());
			}
		}
	}

	private String getPrefix()
	{
		// The returned value is used by startPlayback only in a log tag and a replace call.
		return "";
	}

	// load chapter
	private void loadChapter()
	{
		Cursor cursor = null;
		try
		{
			StringBuffer sb = new StringBuffer();

			sb.append("select _id  " + ", testament  ");
			sb.append(", passus_no  ");
			sb.append(", passus  ");
			sb.append(", chapter  ");
			sb.append(", chapter_no  ");
			sb.append(", nodus  ");
			sb.append(", nodus_text  ");
			sb.append(", content_text  ");
			sb.append(", bookmark  ");
			sb.append(", wish_list  ");
			sb.append("from bible  ");
			sb.append("where passus_no = ?  ");
			sb.append("AND chapter_no = ?  ");
			// The cast sorts verses numerically, so "10" follows "9" rather than falling between
			// "1" and "2" as text would.
			sb.append("order by cast(nodus as int)  ");

			cursor = AppState.database.rawQuery(sb.toString(),
					new String[] { String.valueOf(AppState.passusNo), String.valueOf(AppState.chapterNo) });

			sb.setLength(1);

			// The do-while reads the first row without checking the count. With no matching rows,
			// the first getString throws and control goes to the catch, leaving rows empty and the
			// title unchanged.
			cursor.moveToFirst();
			Map<String, Object> rowData = null;

			rows.clear();

			do
			{
				rowData = new HashMap<String, Object>();

				rowData.put("_id", cursor.getString(0));
				rowData.put("testament", cursor.getString(1));
				rowData.put("passus_no", cursor.getString(2));
				rowData.put("passus", cursor.getString(3));
				rowData.put("chapter", cursor.getString(4));
				rowData.put("chapter_no", cursor.getString(5));
				rowData.put("nodus", cursor.getString(6));
				rowData.put("nodus_text", cursor.getString(7));
				rowData.put("content_text", cursor.getString(8));
				rowData.put("bookmark", cursor.getString(9));
				rowData.put("wish_list", cursor.getString(10));

				rows.add(rowData);
				// This is set on every row, so the title ends up with the last row's testament,
				// passus and chapter.
				AppState.chapterTitle = cursor.getString(1) + " " + cursor.getString(3) + " - " + cursor.getString(4);
			}
			while (cursor.moveToNext()); // Do not Delete this line ; Close While Loop

			toolbar.setTitle(AppState.chapterTitle);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			String eMsg = e.getMessage().toString();

			System.out.println(e.getMessage().toString());

			eMsg = e.getMessage().toString();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Reads the speed from speedInput as a float and applies it through PlaybackParams.
	 * startPlayback calls this before prepareAsync, and the speed buttons call it after each
	 * change.
	 */
	private void applySpeed()
	{
		if (mediaPlayer == null)
			return;

		if (AppState.apiLevel < 6)
			return;

		float speed = Float.parseFloat(speedInput.getText().toString());

		try
		{
			PlaybackParams params = mediaPlayer.getPlaybackParams();

			params.setSpeed(speed);

			mediaPlayer.setPlaybackParams(params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startPlayback()
	{
		try
		{

			// open the audio archive
			ZipResourceFile bibleAssets = APKExpansionSupport.getAPKExpansionZipFile(this.getApplicationContext(), 48, 48);
			if (bibleAssets == null)
			{
				// 語音檔案載入錯誤

				Toast.makeText(this, "語音檔案載入錯誤", Toast.LENGTH_SHORT).show();

				return;
			}

			String prefix = getPrefix();

			ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

			actManager.getMemoryInfo(memInfo);

			Log.i(" memory free A " + prefix, "" + memInfo.availMem);

			prefix = prefix.replace("-", "_");

			// For example, passusNo "40" and chapterNo "3" give "40/40_003.mp3", since %03d pads
			// the chapter number to three digits.
			final String ASSET_FMT = "%s/%s_%03d.mp3";

			String FILE_NAME = String.format(ASSET_FMT, AppState.passusNo, AppState.passusNo, Integer.parseInt(AppState.chapterNo));

			AssetFileDescriptor afd = null;

			// The stream check runs first so a missing entry gets its own message before a
			// descriptor is requested.
			if (bibleAssets.getInputStream(FILE_NAME) == null)
			{
				// 檔案下載錯誤(getInputStream)

				Toast.makeText(this, "檔案下載錯誤(getInputStream)", Toast.LENGTH_SHORT).show();

				setPlayState(0);

				return;
			}

			afd = bibleAssets.getAssetFileDescriptor(FILE_NAME);
			if (afd == null)
			{
				// 檔案下載錯誤(getAssetFileDescriptor)
				Toast.makeText(this, "檔案下載錯誤(getAssetFileDescriptor)", Toast.LENGTH_SHORT).show();

				setPlayState(0);

				return;
			}

			// The state is set to playing before the player exists; the catch at the end sets it
			// back to 0 if anything below throws.
			setPlayState(1);

			mediaPlayer = new MediaPlayer();

			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The player holds its own copy of the descriptor.
			afd.close();

			// applySpeed needs a non-null mediaPlayer, so it can only take effect after the player
			// has been created above.
			applySpeed();

			// prepareAsync returns at once; the prepared listener then starts playback, seeks to
			// playPosition and sets up the progress timer.
			mediaPlayer.prepareAsync();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer player)
				{
					player.start();
					// for sync play
					player.seekTo(playPosition);

					seekBar.setMax(mediaPlayer.getDuration());
					// for sync play , Timer
					progressTimer = new Timer();
					// Ticks every 50 ms with no initial delay, on the Timer's own thread; list
					// scrolling is posted to the UI thread below.
					progressTimer.schedule(new TimerTask()
					{
						public void run()
						{
							if (seekDragging == true)
							{
								return;
							}
							else
							{
								try
								{
									if (mediaPlayer != null)
									{
										seekBar.setProgress(mediaPlayer.getCurrentPosition());

										// for text follow The voice ;
										if (followCheck.isChecked())
										{
											Double currentPosition = (double) mediaPlayer.getCurrentPosition();
											Double duration = (double) mediaPlayer.getDuration();
											Double rowCount = (double) rows.size();
											// 經文位置
											int newPos = (int) (currentPosition / duration * rowCount);
											// 經文記錄 + 跟隨個數
											newPos = newPos + Integer.valueOf( followCountText.getText().toString() ) ;
											if (newPos >= rows.size()){
												newPos = rows.size() - 1 ;
											}
											if( newPos < 0 ){
												newPos = 0 ;
											}
											// 定位, on the UI thread: views may not be touched from the timer's thread
											final int followPos = newPos;
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													listView.setSelection(followPos);
													listView.clearFocus();
													listView.smoothScrollToPosition(followPos);
												}
											});
										}
									}
								}
								catch (Exception e)
								{
								}
								finally
								{

								}
							}
						}
					}, 0, 50);

				}
			});
			rowAdapter.notifyDataSetChanged();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					// The timer is cancelled before release because its task reads mediaPlayer.
					Log.d("onCompletion", "CHAPTER_NO" + AppState.chapterNo);
					// for sync play
					progressTimer.purge();

					progressTimer.cancel();

					progressTimer = null;

					int chapterNo = Integer.parseInt(AppState.chapterNo);

					chapterNo = chapterNo + 1;

					AppState.chapterNo = Integer.toString(chapterNo);

					mediaPlayer.release();

					mediaPlayer = null;

					// Past the last chapter, numbering wraps to "1" within the same passus. For
					// example, with lastChapterNo "50", 50 + 1 = 51 is reset to "1".
					if (chapterNo > Integer.parseInt(AppState.lastChapterNo))
					{
						AppState.chapterNo = "1";
					}

					// The next chapter starts from its beginning.
					playPosition = 0;

					// recall load chapter
					loadChapter();

					listView.setSelection(0);

					listView.clearFocus();

					listView.smoothScrollToPosition(0);

					// A new player is built for the next chapter, so playback continues chapter
					// after chapter until stopped.
					startPlayback();
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mediaPlayer, int i, int i1)
				{

					// Returning false means MediaPlayer then calls the completion listener, so an
					// error advances to the next chapter.
					return false;
				}
			});

		}
		catch (Exception e)
		{
			// Any failure while building the player resets the state to stopped and shows the
			// exception message.
			setPlayState(0);

			Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();

			e.printStackTrace();
		}
		finally
		{
		}
	}

	/**
	 * Pauses only a player that is currently playing, then blocks the calling thread for one
	 * second. Unlike pausePlayer, it leaves the play button's label unchanged.
	 */
	public void pauseIfPlaying()
	{
		try
		{
			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					Thread.sleep(1000);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Only getCount and getView carry data; getItem returns null and getItemId returns 0.
	 */
	public class RowAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public RowAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);

		}

		public int getCount()
		{
			return rows.size();
		}

		public Object getItem(int arg0)
		{
			return null;
		}

		public long getItemId(int arg0)
		{
			return 0;
		}

		public View getView(int index, View convertView, ViewGroup parent)
		{
			View row = convertView;
			try
			{
				// A row is inflated when there is no recycled view or the recycled view has no
				// holder. Both branches refill the text from rows at this index, so a recycled row
				// never keeps another verse's text.
				if ((convertView == null) || (convertView.getTag() == null))
				{
					row = this.inflater.inflate(R.layout.row_law_detail, parent, false);

					ViewHolder holder = new ViewHolder();

					holder.idView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_id);
					holder.testamentView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Testament);
					holder.passusNoView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Passus_No);
					holder.passusView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Passus);
					holder.chapterView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Chapter);
					holder.chapterNoView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Chapter_No);
					holder.nodusView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Nodus);
					holder.nodusTextView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Nodus_Text);
					holder.contentTextView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Content_Text);
					holder.bookmarkView = (TextView) row.findViewById(R.id.chkLawDetail_Bookmark);
					holder.wishListView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Wish_List);

					// Only the id, verse label and content views get text. A null column value
					// makes toString throw, and the catch then returns the row without the new
					// text.
					Map<String, Object> rowData = LawDetailActivity.this.rows.get(index);

					String _id = rowData.get("_id").toString();
					String testament = rowData.get("testament").toString();
					String passusNo = rowData.get("passus_no").toString();
					String passus = rowData.get("passus").toString();
					String chapter = rowData.get("chapter").toString();
					String chapterNo = rowData.get("chapter_no").toString();

					String nodus = rowData.get("nodus").toString();
					String nodusText = rowData.get("nodus_text").toString();
					String contentText = rowData.get("content_text").toString();
					String bookMark = rowData.get("bookmark").toString();
					String wishList = rowData.get("wish_list").toString();

					holder.idView.setText(_id);
					holder.nodusTextView.setText(nodusText);
					holder.contentTextView.setText(contentText);

					// The size is parsed from fontSizeText on every call, in dp, which is how the
					// font buttons reach rows that are already shown.
					holder.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,  Integer.parseInt(fontSizeText.getText().toString())  ) ;

					row.setTag(holder);
				}
				else
				{
					row = convertView;

					ViewHolder holder = (ViewHolder) row.getTag();

					holder.idView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_id);
					holder.testamentView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Testament);
					holder.passusNoView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Passus_No);
					holder.passusView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Passus);
					holder.chapterView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Chapter);
					holder.chapterNoView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Chapter_No);
					holder.nodusView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Nodus);
					holder.nodusTextView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Nodus_Text);
					holder.contentTextView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Content_Text);
					holder.bookmarkView = (TextView) row.findViewById(R.id.chkLawDetail_Bookmark);
					holder.wishListView = (TextView) row.findViewById(R.id.txtDbLawDetailRow_Wish_List);

					Map<String, Object> rowData = LawDetailActivity.this.rows.get(index);

					String _id = rowData.get("_id").toString();
					String testament = rowData.get("testament").toString();
					String passusNo = rowData.get("passus_no").toString();
					String passus = rowData.get("passus").toString();
					String chapter = rowData.get("chapter").toString();
					String chapterNo = rowData.get("chapter_no").toString();
					String nodus = rowData.get("nodus").toString();
					String nodusText = rowData.get("nodus_text").toString();
					String contentText = rowData.get("content_text").toString();
					String bookMark = rowData.get("bookmark").toString();
					String wishList = rowData.get("wish_list").toString();

					holder.idView.setText(_id);
					holder.nodusTextView.setText(nodusText);
					holder.contentTextView.setText(contentText);

					holder.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,  Integer.parseInt(fontSizeText.getText().toString())  ) ;
				}
			}
			catch (Exception e)
			{
				String eMsg = e.getMessage().toString();

				e.printStackTrace();
			}
			finally
			{
			}
			return row;
		}
	}

	/**
	 * Caches a row's text view lookups and is stored as the row's tag to mark it as reusable.
	 */
	public static class ViewHolder
	{
		public TextView idView;
		public TextView testamentView;
		public TextView passusNoView;
		public TextView passusView;
		public TextView chapterView;
		public TextView chapterNoView;
		public TextView nodusView;
		public TextView nodusTextView;
		public TextView contentTextView;
		public TextView bookmarkView;
		public TextView wishListView;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.law_detail_menu, menu);
		return true;
	}

	protected void onDestroy(){

		try{
			if( mediaPlayer != null ){
				// A live player's position, even when paused, is read here before the player is
				// released below.
				playPosition = mediaPlayer.getCurrentPosition();
			}

			String strQuery = " select * from bible_play_his "
					+ " where testament = ? "
					+ " AND passus_no = ? "
					+ "  ";

			Cursor cursor = AppState.database.rawQuery( strQuery ,
					new String[] { String.valueOf(AppState.testament), String.valueOf(AppState.passusNo) });

			cursor.moveToFirst();

			String updSql = "";

			Object[] updArgs;

			// With no record for this testament and passus a row is inserted; otherwise only
			// chapter_no and seek_position are updated.
			if( cursor.getCount() == 0 ){
				// Insert
				updSql = "insert into bible_play_his "
						+ " ( testament "
						+ " , passus_no "
						+ " , passus "
						+ " , chapter "
						+ " , chapter_no "
						+ " , nodus "
						+ " , nodus_no "
						+ " , seek_position "
						+ " )  values (  "
						+ "    ? "
						+ " , ? "
						+ " , ? "
						+ " , ? "
						+ " , ? "
						+ " , ? "
						+ " , ? "
						+ " , ?"
						+ " ) " ;
				// passus receives the passus number, and chapter, nodus and nodus_no each receive
				// the chapter number.
				updArgs = new Object[] {
						String.valueOf(AppState.testament),
						String.valueOf(AppState.passusNo),
						String.valueOf(AppState.passusNo),
						String.valueOf(AppState.chapterNo),
						String.valueOf(AppState.chapterNo),
						String.valueOf(AppState.chapterNo),
						String.valueOf(AppState.chapterNo),
						playPosition };

			}else{
				// Update
				updSql = "Update bible_play_his "
						+ " SET chapter_no = ? "
						+ " , seek_position = ?"
						+ " "
						+ " WHERE testament = ? "
						+ " AND   passus_no = ? "
						+ "";
				updArgs = new Object[] {
						String.valueOf(AppState.chapterNo),
						playPosition,
						String.valueOf(AppState.testament),
						String.valueOf(AppState.passusNo) };
			}
			cursor.close();
			// A live player's position was read above; without a player, playPosition is as the last
			// stop, the previous-record dialog or a ringing call set it.
			AppState.database.execSQL( updSql, updArgs );

			// The player is released only after its position has been saved in the history table.
			if( mediaPlayer != null ){
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if( progressTimer != null ){
				progressTimer.cancel();
				progressTimer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
		}
		// This is a separate try, so a failure while saving history or releasing the player still
		// stops the call listener and removes the ad view. super.onDestroy is reached either way.
		try{
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

			rows.clear();
			rows = null ;

			if( adView != null && adView.getParent() != null ){
				((ViewGroup)adView.getParent()).removeView(adView);
			}

			adView.destroy();

			adView = null ;

		}catch(Exception e){

			String eMsg = e.getMessage().toString();

			e.printStackTrace();

		}finally{

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Pauses, opens the chapter list and finishes this screen; returning true stops the
		// default back handling. onDestroy then saves the position.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// pause and go back to the chapter list

			pauseIfPlaying();

			Intent intent = new Intent();

			intent.setClass( LawDetailActivity.this, LawSubActivity.class);

			startActivity(intent);

			this.finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		int id = item.getItemId();
		switch (id)
		{
		case R.id.action_edit_faves:
			// Pauses and marks the state as stopped before leaving; finish triggers onDestroy,
			// which saves the position.
			pausePlayer();
			AppState.playState = 0; // stop;
			setPlayState( AppState.playState );
			// The editor shows this passage's play lists; its back key and exit open a new player.
			LawDb.passusNo = AppState.passusNo;
			startActivity(new Intent(LawDetailActivity.this, LawBookmarkActivity.class));
			this.finish();
			return true;

		// Consumed without any action.
		case R.id.action_move_first:
			return true;
		// Same steps as the back key.
		case R.id.action_exit:
			// pause and go back to the chapter list
			pauseIfPlaying();

			Intent intent = new Intent();

			intent.setClass( LawDetailActivity.this , LawSubActivity.class);

			startActivity(intent);

			this.finish();

			return true;

		case R.id.action_settings:
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Like pauseIfPlaying, but also resets the play button's label to "播" when it pauses.
	 */
	public void pausePlayer(){
		try
		{

			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					playButton.setText("播");
					Thread.sleep(1000);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only the idle and ringing states are handled; other call states change nothing.
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if(wasPlayingOnCall){
						// resume playback after the call
						playButton.setText(getResources().getString(R.string.stop));
						// startPlayback seeks to the position saved when the phone rang.
						startPlayback();
					}
					wasPlayingOnCall = false;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// The timer is stopped before the player is released because its task reads
					// mediaPlayer.
					if( progressTimer != null ){
						progressTimer .purge();
						progressTimer .cancel();
						progressTimer = null ;
					}
					// Any existing player is released and its position kept; only a playing one
					// resumes from it through startPlayback when the call ends.
					if(mediaPlayer!=null) { //Check if mp3 is playing
						wasPlayingOnCall = mediaPlayer.isPlaying();
						playPosition = mediaPlayer.getCurrentPosition();
						try{
							// Waits 100 ms, then releases the player; the saved position and flag
							// above are what the idle branch uses.
							Thread.sleep(100);
							mediaPlayer.release();
							mediaPlayer = null ;
						}catch(Exception e){
							String eMsg = e.getMessage().toString();
						}finally{
						}
						playButton.setText("播");
					}
					break;
			}
		}
	}

}
