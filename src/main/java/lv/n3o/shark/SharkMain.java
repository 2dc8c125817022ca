/*
 * Runs a bundled tcpdump binary as root and reports on the capture it writes. onCreate copies the
 * binary into the app's private files and opens one long-lived su shell, keeping its stdin, stdout
 * and stderr in fields. Start writes a chmod-and-run command into that shell, naming a timestamped
 * pcap file on /sdcard, and starts a polling thread. Stop destroys that shell, opens a fresh one
 * and sends kill commands; replacing p is also what ends the polling loop. Open hands the last
 * file to another app with a view intent.
 */
package lv.n3o.shark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.nullwire.trace.ExceptionHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SharkMain extends Activity implements OnClickListener, Runnable {
	
    TextView status,filename,filesize,tlog;    
	Button start,stop,open;
	EditText param;
	File shark;
	/**
	 * The current root shell; run() keeps its own copy and loops only while this field still
	 * refers to the same process.
	 */
	Process p;
	OutputStream writer;	
	BufferedInputStream reader,err;
	Thread t;
	MobclixMMABannerXLAdView banner;
	Handler h = new Handler();
	/**
	 * Written by the polling thread and read by r on the UI thread.
	 */
	long fSize;
	
public static final String PREFS_NAME = "Shark";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.register(this, "http://crash-reports.example/errors/");
        Mobclix.onCreate(this);       
    	setContentView(R.layout.main);    	
    	start = (Button) findViewById(R.id.Start);
    	start.setOnClickListener(this);
    	stop = (Button) findViewById(R.id.Stop);
    	stop.setOnClickListener(this);
    	open = (Button) findViewById(R.id.Open);
    	open.setOnClickListener(this);
    	param = (EditText) findViewById(R.id.txtParam);
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// The first launch uses "-vv -s 0"; later launches use the text that onStop saved.
    	String pr = settings.getString("param", "-vv -s 0");    	
    	param.setText(pr);
    	filename = (TextView) findViewById(R.id.txtFilename);
    	filesize = (TextView) findViewById(R.id.txtFilesize);
    	status = (TextView) findViewById(R.id.txtStatus);
    	tlog = (TextView) findViewById(R.id.txtLog);
    	banner = (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview);
    	// The binary is installed before the shell opens, so it exists before any start command
    	// refers to it.
    	installShark();
    	try{
            // Later commands are written to this shell's stdin, so all of them run as root in the
            // same shell; if it cannot be started, the activity closes.
            p = Runtime.getRuntime().exec("su");
            writer = p.getOutputStream();
            reader = new BufferedInputStream(p.getInputStream());
            err = new BufferedInputStream(p.getErrorStream());
    	}catch(Exception e){
    		toast("Can't execute Root startup sequence. Do You have Root?");
    		finish();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	
    	if( v.equals(start)){
    		banner.pause();
    		// The name uses whole seconds, e.g. 12345678 ms gives shark_dump_12345.pcap.
    		file = "shark_dump_"+(System.currentTimeMillis()/1000)+".pcap";
    		String command = 
    			"chmod 700 /data/data/lv.n3o.shark/files/tcpdump && "+
    			"/data/data/lv.n3o.shark/files/tcpdump -w /sdcard/"+file+" "+param.getText()+"\n";    	
    		try{
    			writer.write(command.getBytes("ASCII"));
    			writer.flush();
    			status.setText("Status: Running");
    			filename.setText("Filename: /sdcard/"+file);
    			filesize.setText("Size: undefined");
    			tlog.setText("Log:\nStarted");
    	    	// Each start makes a new polling thread, which captures the p current at that
    	    	// moment.
    	    	t = new Thread(this);
    	    	t.start();
    		}catch(IOException e){
    			toast("Problems in launching sequence.. Do You have Root? Do You have 2 MB free on data partition?");
    			finish();
    		}
    	}    	
    	else if( v.equals(stop) ){
    		try{
    			// Swapping p for a new process is what makes run() leave its loop.
    			p.destroy();
    			p = Runtime.getRuntime().exec("su");
    			writer = p.getOutputStream();
    			reader = new BufferedInputStream(p.getInputStream());
    			err = new BufferedInputStream(p.getErrorStream());
    	        // Each of the four lines tries a different way to end tcpdump; the pipeline
    	        // squeezes spaces in the ps output and takes the second field, the PID, of lines
    	        // mentioning tcpdump.
    	        writer.write("kill $(ps | grep tcpdump | tr -s ' ' | cut -d ' ' -f2)\n".getBytes("ASCII"));
    	        writer.write("killall tcpdump\n".getBytes("ASCII"));
    	        writer.write("busybox kill $(ps | grep tcpdump | tr -s ' ' | cut -d ' ' -f2)\n".getBytes("ASCII"));
    	        writer.write("busybox killall tcpdump\n".getBytes("ASCII"));
    	        writer.flush();
    	        
    	        status.setText("Status: Stopped");
    	        banner.resume();
    	        String fn = "/sdcard/"+file;
            	File f = new File(fn);
            	// File.length gives 0 if the file does not exist.
            	filesize.setText("Size: "+f.length()+ " bytes");

    	        
    		}catch(IOException e){
    			toast("Problems in stop sequence...");
    		}
    	}
    	else if( v.equals(open) ){
    		
    		// file stays "undefined" until the first start, so pressing Open before that reports
    		// /sdcard/undefined as not found.
    		File file1 = new File("/sdcard/"+file);
    		if(file1.exists()){
    			
    			Uri path = Uri.fromFile(file1);
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.setDataAndType(path, "application/x-pcap");
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    			try{
    				startActivity(intent);
    			}catch(ActivityNotFoundException ae){
    				toast("No Application Available to view pcap files. You may install SharkReader for reading pcap files.");
    			}
    		}else{
    			toast("File "+file+" not found or unavailable.");
    		}
    	}
    	
    }

    void installShark(){
    	try{
    		try{
        		File f = new File("/data/data/lv.n3o.shark/files/tcpdump");
    			// Any earlier copy is removed so each launch writes a fresh one from the resource;
    			// failures here are ignored.
    			f.delete();
    		}catch(Exception ex){}
    		
    		FileOutputStream fos = openFileOutput("tcpdump",MODE_PRIVATE);
    		InputStream is = getResources().openRawResource(R.raw.tcpdump);
    		byte[] buffer = new byte[8192];
    		int count = 0;
    		// The copy stops when read returns -1 at end of stream, or 0.
    		while( (count = is.read(buffer)) > 0 ){
    			fos.write(buffer,0,count);
    		}
    		fos.close();
    		is.close();
    		File f = new File("/data/data/lv.n3o.shark/files/tcpdump");
    		f.deleteOnExit();
    	}catch(FileNotFoundException e){
    		toast("Problems with tcpdump install. Possible problems with tcpdump launch");
    	}catch(IOException e){
    		toast("Problems with tcpdump install. Possible problems with tcpdump launch");
    	}
    	
    }

	// Polls the dump file size every 5 seconds until the su process is replaced on stop.
	@Override
	public void run() {
		// Snapshot of the shell this capture runs in; Stop replaces p, which ends the loop.
		Process pp = p;
		while(pp.equals(p)){
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {				
			}
        	String fn = "/sdcard/"+file;
        	File f = new File(fn);
        	fSize = f.length();
        	// The views are updated through the Handler so that r runs on the UI thread.
        	h.post(r);			
		}		
	}
	
	Runnable r = new Runnable() {
		
		@Override
		public void run() {
			filesize.setText("Size: "+fSize+ " bytes");
			// The log is cleared on each poll, so it shows only output that arrived since the last
			// one: stderr, a blank line, then stdout.
			tlog.setText("");
			try {
				if(err != null && err.available() > 0){
					while(err.available() > 0){
						// Each byte is appended as one char.
						tlog.append((char)err.read()+"");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			tlog.append("\n\n");	
        	try {
				if(reader != null && reader.available() > 0 ){
					while(reader.available() > 0){
						tlog.append((char)reader.read()+"");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	private void toast(String message){
		Toast msg = Toast.makeText(this,"Shark error:\n"+message,Toast.LENGTH_LONG);
		// The default toast offsets are halved.
		msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
		msg.show();
	}
	
	/**
	 * Shared by onClick and both pollers to build the /sdcard path.
	 */
	String file = "undefined";
	
	@Override
	protected void onStop() {
		super.onStop();
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The parameters are saved on every stop, so the next onCreate restores them.
		editor.putString("param", param.getText().toString());
		editor.commit();
		
		Mobclix.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the root shell when the activity goes away.
		if(p != null){
			p.destroy();
			p = null;
		}
	}
}
