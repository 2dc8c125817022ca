// Small working replacement of the crash-report library, which is not served: once registered, an uncaught
// exception on any thread has its stack trace sent to the given address in an HTTP POST, then goes on
// to the handler that was there before.
package com.nullwire.trace;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	String url;
	Thread.UncaughtExceptionHandler before;

	public static void register(Context context, String url){
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		if(before instanceof ExceptionHandler){
			before = ((ExceptionHandler) before).before;
		}
		ExceptionHandler handler = new ExceptionHandler();
		handler.url = url;
		handler.before = before;
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e){
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		try{
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream os = c.getOutputStream();
			os.write(trace.toString().getBytes("UTF-8"));
			os.close();
			c.getResponseCode();
			c.disconnect();
		}catch(IOException ex){
		}
		if(before != null){
			before.uncaughtException(thread, e);
		}
	}
}
