/*
 * Downloads an update APK into the Download folder of external storage and launches the package
 * installer if the file's MD5 matches the expected value. onCreate starts a background thread that
 * requests the file with app and user details and writes it in 1 KB chunks. That thread reports
 * progress and completion to a main-thread Handler through the shared progress field. On
 * completion the Handler hashes the saved file, then installs or deletes it and closes the screen.
 * The cancel button stops the loop by clearing keepDownloading.
 */
package com.rendavan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavex.verprocess.R;
import com.velratix.toolss.Utilss;
import com.velratix.BaseActivity;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpValues;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.Md5Check;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class DownLoadActivity extends BaseActivity{
	
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_PERCENT = 1;
	private ProgressBar progressBar = null;
	private TextView tv_download_percent = null;
	private TextView button_download_cancle = null;
	private boolean keepDownloading = true;
	private int progress;
	/**
	 * Names the same folder that download builds from getExternalStorageDirectory, so the handler
	 * finds the file written there.
	 */
	String path = Environment.getExternalStorageDirectory()+"/Download";
	private String urlString;
	private String apkName = HttpValues.appName;
	private String savePath = "";
	private String md5CheckString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		
		// The expected hash is read once here, before the download starts, and compared after it
		// ends.
		md5CheckString = HttpValues.appMd5;
		tv_download_percent = (TextView) findViewById(R.id.tv_download_percent);
		tv_download_percent.getPaint().setFakeBoldText(true);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		button_download_cancle = (TextView) findViewById(R.id.button_download_cancle);
		button_download_cancle.setOnClickListener(listener);
		// Starts the download at once on its own thread, keeping network and file work off the
		// main thread.
		newThreadDownLoad();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
					case DOWNLOAD_PERCENT:
						// progress is written by the download thread and only read here, so
						// several percent messages may all show the latest value.
						progressBar.setProgress(progress);
						tv_download_percent.setText(progress + "%");
						break;

					case DOWNLOAD_SUCCESS:
						Toast.makeText(DownLoadActivity.this, "程序升级包下载完成,重启安装", Toast.LENGTH_LONG).show();
						// Built from the same apkName the download wrote, so this names that file.
						File apkFile = new File(path, apkName);
						if(apkFile.exists()){
							try {
								String md5Client = Md5Check.getFileMD5String(apkFile);
								Utilss.logStr("md5Client"+md5Client+"   "+"md5server:"+md5CheckString);
								// Installs only on an exact string match, so case and format of
								// both hashes must agree. On a mismatch the file is deleted rather
								// than kept.
								if(md5Client.equals(md5CheckString)){
									System.out.println("校验成功");
									install(DownLoadActivity.this,apkFile);
								}else{
									apkFile.delete();
									Toast.makeText(DownLoadActivity.this, "升级包校验失败,已删除", Toast.LENGTH_LONG).show();
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						}
						// The screen closes after the check in every case: install started, file
						// deleted, hashing failed, or file missing.
						finish();
						break;
					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public void newThreadDownLoad(){
		// download catches its own IOExceptions, so this catch and its toast only see other
		// exceptions.
		new Thread(){
			public void run() {
				try {
					download();
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(DownLoadActivity.this, "文件下载失败,下载未完成", Toast.LENGTH_LONG).show();
						}
					});
				}
				
			};
		}.start();
	}
	
	public void download() {
		String filepath;
		InputStream is;
		try{
			// When external storage is not mounted nothing is requested and no handler message is
			// sent.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File file = Environment.getExternalStorageDirectory();
				filepath = file.getAbsolutePath()+"/";
				String folderName = filepath+"Download";
				
				HttpParams params = HttpParams.createHeadParams(this);
				params.setSoftType("0");
				params.setAppName(HttpValues.appName);
				params.setAppVersion(HttpValues.appVersion);
				params.setLoginname(HttpValues.reg_phoneNum);
				Utilss.logStr("appName:"+ HttpValues.appName + "-" +HttpValues.appVersion);
				HttpURLConnection conn = HttpVer.apkUpdate(this, params);
				// The server-reported size, used below as the divisor for the percentage.
				int contentLength = conn.getContentLength();
				is = conn.getInputStream();
				Utilss.logStr("apk length:"+contentLength);
				
				File folder = new File(folderName);
				if(!folder.exists()){
					folder.mkdir();
				}
				File apkFile = new File(folderName,apkName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] bytes = new byte[1024];
				int len;				
				int total = 0;
				// The loop ends when read returns -1 at end of stream, which sends
				// DOWNLOAD_SUCCESS, or when keepDownloading is cleared, which exits without
				// sending it.
				do{
					len = is.read(bytes);
					if (len <= 0)
					{
						handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
						break;
					}
					total += len;
					// Bytes so far over reported size: 512000 of 2048000 gives
					// (512000/2048000)*100 = 25. The float division keeps the ratio from
					// truncating to 0 before scaling.
					progress = (int)(((float)total/contentLength)*100);
					handler.sendEmptyMessage(DOWNLOAD_PERCENT);
					// Progress is posted before the chunk is written, so the shown percentage can
					// run one chunk ahead of the file.
					fos.write(bytes,0,len);
				}while(keepDownloading);
				fos.close();
				is.close();
			}
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.button_download_cancle:
					// Clearing the flag ends the read loop after its current read, so no success
					// message is sent and no install follows.
					keepDownloading = false;
					finish();
					break;

				default:
					break;
			}
		}
	};
	public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every key event still reaches the default dispatch unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// 获取当前重复次数
			int repeatCount = event.getRepeatCount();
		}
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * 安装下载好的APK文件
	 */
	public static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer reads the file through the app's FileProvider; a file:// URI is refused
		// from Android 7 on.
		intent.setDataAndType(FileProvider.getUriForFile(context, "xc", file),
				"application/vnd.android.package-archive");
		// Grants the installer read access to the FileProvider content URI; without it the
		// installer cannot open the file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
