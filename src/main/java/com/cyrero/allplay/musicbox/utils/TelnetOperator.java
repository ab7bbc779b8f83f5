/*
 * Runs shell commands on a remote host over telnet and collects their output. The constructor
 * connects and drains the greeting. sendCommand with a listener writes one command, then a
 * ReadThread starts a SubReadThread to read the reply, watches its byte count, and passes the text
 * to the listener once reading stalls. Every read uses the same input stream, drops terminal
 * escape sequences, and recodes bytes read as ISO-8859-1 into GBK text. Call close to release the
 * connection.
 */
package com.cyrero.allplay.musicbox.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetOperator{

	TelnetClient telnet = null;
	String hostname ;
	int hostport = 23;
	private InputStream in;
	private PrintStream out;
	private static final String ORIG_CODEC = "ISO8859-1";
	private static final String TRANSLATE_CODEC = "GBK";
	/**
	 * Shell prompt character expected before each command.
	 */
	private char prompt = '$';
	String user,password;
	private Thread mThread;
	/**
	 * ReadThread runs hold this lock, so two replies are never collected at once.
	 */
	Object lock = new Object();

	/**
	 * The user only selects the expected prompt: '#' for root, '$' otherwise. The 400 ms pause
	 * gives the host time to print its greeting before readUntil drains what has arrived.
	 */
	public TelnetOperator(String hostname,int hostport,String user,String password) throws SocketException, IOException, InterruptedException{

		this.hostname = hostname;
		this.hostport = hostport;
		this.user = user;
		this.password = password;
		telnet = new TelnetClient("VT100");
		telnet.connect(hostname, hostport);

		in = telnet.getInputStream();
		out = new PrintStream(telnet.getOutputStream());
		prompt = '$';
		if (user.equals("root"))
			prompt = '#';

		try {
			Thread.sleep(400);
			readUntil(prompt+" ");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Joins the read thread, so the listener has already been called, on that thread, when this
	 * returns. A new ReadThread is made only when none exists or the last one has finished,
	 * because a Thread object can be started only once.
	 */
	public void sendCommand(String command, OnTelnetFinishedListen listen){
		
		if(mThread==null || mThread.getState()==Thread.State.TERMINATED){
			mThread = new ReadThread(listen);
			mThread.setName("ReadThread");
		}
		try {
			readUntil(prompt+" ");
			write(command,100);
			mThread.start();
			mThread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Drains up to a '>' prompt, sends the command, skips its echo, sends "dd" and drains up to
	 * the shell prompt. The output is consumed and an empty string is always returned.
	 */
	public String sendCommand(String command){
		try {
			readUntil(">");
			write(command);
			readUntil(command);
			write("dd\n",100);
			readUntil(prompt+" ");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads only the bytes already available when called, so it never waits for pattern to arrive.
	 * Characters from ESC (27) up to the first letter or double quote are dropped as escape
	 * sequences. Each line ending at '\r' is recoded and appended to the result. Reading stops
	 * early when the pending line contains pattern, and that line is not included.
	 */
	public String readUntil(String pattern){
		String content = "";
		char lastChar = pattern.charAt(pattern.length() - 1);
		try {
			StringBuffer sb = new StringBuffer();
			boolean isSpecialCharStart=false;
			int codeSize=0,count = in.available();
			while(codeSize<count){
				int ch = in.read();
				if (ch == -1){
					return content;
				}
				codeSize++;
				char chCode=(char)ch;
				if(chCode==27){
					isSpecialCharStart=true;
				}
				if(!isSpecialCharStart){
					//换行
					if(chCode=='\r'){
						//上面没找到这行结束字符只能每行判断
						if(sb.lastIndexOf(pattern)!=-1){
							return content;
						}
						// ISO-8859-1 maps each char back to its original byte, so GBK then decodes
						// the raw bytes, including two-byte characters.
						content+=new String(sb.toString().getBytes(ORIG_CODEC),
								TRANSLATE_CODEC);
						sb.delete(0, sb.length());
					}
					sb.append(chCode);
					// Once the count taken at the start is used up, the method returns; a trailing
					// line without '\r' is not added to the result.
					if(codeSize==count){
						//判断结束
						if(chCode==lastChar && sb.toString().endsWith(pattern)){
							return content;
						}
						return content;
					}
				}else{
					if (('a' <= chCode && chCode <= 'z') || ('A' <= chCode && chCode <= 'Z') || chCode == '"') {
						isSpecialCharStart=false;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	public void write(String value){
		try {
			// Commands end with a carriage return, and the bytes use the platform default charset.
			value+="\r";
			out.write(value.getBytes());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void write(String value,int sleep){
		write(value);
		//此处休眠，防止读线程会没有读到输入流内容就认定该线程已经返回。
		try {
			Thread.sleep(sleep);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each resource is closed separately, so a failure closing one still lets the next be
	 * released.
	 */
	public void close(){
		if(out!=null){
			out.close();
		}
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(telnet!=null){
			try {
				telnet.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public interface OnTelnetFinishedListen{
		void onTelnetFinishedListen(String data);
	}

	class ReadThread extends Thread{
		OnTelnetFinishedListen mListen;
		public ReadThread(OnTelnetFinishedListen listen){
			this.mListen=listen;
		}
		/**
		 * Polls every 100 ms and treats an unchanged byte count between two polls as the end of
		 * the reply. It then stops the reader through flag and hands over the text read so far.
		 */
		public void run(){
			synchronized (lock) {
				SubReadThread t = new SubReadThread();
				t.setName("SubReadThread");
				t.start();
				// If no byte arrives within the first 100 ms, the loop ends and the reply is
				// empty.
				int tmp = t.count;
				while (true) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (tmp == t.count) {
						break;
					}
					tmp = t.count;
				}
				t.flag=false;
				String s = t.sb.toString();

				try {
					// Uses the same ISO-8859-1 to GBK recoding as readUntil; the listener runs on
					// this thread.
					mListen.onTelnetFinishedListen(new String(s.getBytes(ORIG_CODEC), TRANSLATE_CODEC));
				} catch (UnsupportedEncodingException e) {
					System.out.println(s);
				}
			}
		}
	}

	/**
	 * Appends to sb while count tracks the bytes consumed, so the watching ReadThread can tell
	 * when reading stops; clearing flag cuts reading short.
	 */
	class SubReadThread extends Thread{
		volatile int count = 0;
		StringBuffer sb = new StringBuffer();
		volatile boolean flag = true;
		public void read(){
			try {
				boolean isSpecialCharStart=false;
				// Like readUntil, it reads at most the bytes available at its start, but keeps
				// '\r' and newline characters unchanged.
				int countMax=in.available();
				while (count<countMax && flag) {
					int ch = in.read();
					if (ch == -1){
						return;
					}
					count++;
					char chCode=(char)ch;
					if(chCode==27){
						isSpecialCharStart=true;
					}
					if(!isSpecialCharStart){
						sb.append(chCode);
						if(count==countMax){
							//判断结束
							if(sb.toString().endsWith(prompt+" ")){
								return;
							}
							return;
						}
					}else{
						if (('a' <= chCode && chCode <= 'z') || ('A' <= chCode && chCode <= 'Z') || chCode == '"') {
							isSpecialCharStart=false;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void run(){
			read();
		}
	}

}
