/*
 * Records uncaught exceptions to a log file, then passes them on. After init installs the
 * singleton as the default handler, a crash builds a report from the stack trace, each cause and a
 * timestamp. It appends the report to a file in external storage and then hands the exception to
 * the handler that was installed before.
 */
package com.rentato.qianbaofinance.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 单例句柄
	private static CrashHandler INSTANCE;

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	//获取单例
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * Clears the saved handler and the singleton but leaves this object installed as the default
	 * handler. A later crash is still logged but is no longer passed on.
	 */
	public void onDestory() {
		mDefaultHandler = null;
		INSTANCE = null;
	}

	//注册app CrashHandler
	public void init(Context ctx) {
		// Saves the current default first. Calling init twice on the same instance would save this
		// object as its own previous handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	//重写 UncaughtException 当 app出现异常的时候自动处理
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//记录异常堆栈信息
		final String crashReport = getCrashInfoToFile(ex);
		
		//封装线程,往文件中写入log信息,写完后再交给系统处理
		Thread logThread = new Thread(new Runnable() {
			@Override
			public void run() {
				recordCrashLog(crashReport);
			}
		});
		// join makes the crashing thread wait until the file is written, so the log is complete
		// before the previous handler runs.
		logThread.start();
		try {
			logThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//最后将本次异常交给系统处理
        if(mDefaultHandler != null){
  		  mDefaultHandler.uncaughtException(thread, ex);  
        }
	}

	/**
	 * 记录app的堆栈异常信息到sd卡中,方便调试
	 */
	public void recordCrashLog(final Throwable ex) {
		// Fire-and-forget path for exceptions that were caught elsewhere. It is not joined, so the
		// caller continues while the file is written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//堆栈异常信息转换为字符串
				final String crashReport = getCrashInfoToFile(ex);
				//将转换后的字符串经行输出（保存到硬盘）
				recordCrashLog(crashReport);
			}
		}).start();
	}
	
	//保存带文件(log文件)
	private void recordCrashLog(String crashReport) {
		try {
			File dir = Environment.getExternalStorageDirectory();
			// Appends to one file in the external storage root, so reports accumulate across
			// crashes. Any I/O failure is printed and otherwise swallowed.
			File logFile = new File(dir, "qianbao_log.txt");
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			FileWriter fw = new FileWriter(logFile, true);
			fw.write(crashReport);
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取异常信息字符串
	 * @param ex
	 * @return
	 */
	private String getCrashInfoToFile(Throwable ex) {

		String result = null;

		// A null throwable yields a null report.
		if (ex == null)
			return result;

		StringBuffer sb = new StringBuffer();

		/**
		 * date time
		 */
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());

		StringWriter sw = null;
		PrintWriter pw = null;

		try {

			sw = new StringWriter();
			pw = new PrintWriter(sw);

			ex.printStackTrace(pw);

			// After the main trace, the loop appends each cause's own full trace in turn.
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			result = sw.toString() + "\n" + time + "\n";

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (pw != null) {
					pw.close();
				}

				if (sw != null) {
					sw.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
