/*
 * Downloads one URL into a local file on a background thread, resuming from the bytes already on
 * disk with an HTTP Range request. start() marks the download IN_PROGRESS and spawns a worker
 * thread. The worker encodes the URL, connects, and uses the response code to decide whether to
 * resume, restart from zero or treat the file as already complete, then streams the body to the
 * file. The state field is shared between the worker and callers, and the worker checks it after
 * every chunk. Progress and state changes go to the Handler as Bundle messages and to the
 * listeners; the start, complete and error listeners each run on a new thread.
 */
package com.liulishuo.block.llsframe.vendor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.core.FileUtils;
import app.core.StreamUtils;

/**
 * 断点下载
 * 
 */
public class BreakPointApiImp implements BreakPointApi {

	private Handler handler;
	private int downloadId;
	private String url;// 下载路径
	private long contentLength;// 文件内容长度
	private long downloadedBytes;// 一共下载了多少字节

	private final int bufferSize = 1024;// 缓冲区的大小（一次性下载的最大字节数）

	/**
	 * Zero disables the pause; a positive value sleeps after every chunk of at most bufferSize
	 * bytes, so 100 ms gives roughly 10 KB/s.
	 */
	private long throttleMillis;// 每次读取后休眠的毫秒数

	private ProgressListener progressListener;
	private CompleteListener completeListener;
	private ErrorListener errorListener;
	private StartListener startListener;

	private String filePath;

	/**
	 * Read and written by both the worker thread and callers; the worker stops streaming once this
	 * leaves IN_PROGRESS.
	 */
	private BreakPointApi.STATE state = BreakPointApi.STATE.NO_START;

	private int connectTimeout = 15 * 1000;// 默认超时15秒

	private String userName = "";// 认证用户名

	private String password = "";// 认证密码

	private EncoderType encoderType = EncoderType.GBK;// 编码格式，UTF8或者GBK
	
	public BreakPointApiImp(int downloadId, String url, String filePath,
			Handler handler) {
		this.downloadId = downloadId;
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
	}

	/**
	 * 通知主UI线程 发送状态
	 * 
	 * @param e 附带的异常，可为null
	 */

	private void sendStateMessage(Exception e) {
		// The Bundle carries the id and the state integer, and obj carries the exception, which
		// may be null; nothing is sent when there is no handler.
		if (handler != null) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("downloadId", downloadId);
			bundle.putInt("downloadState", state.toInt());
			message.setData(bundle);
			message.obj = e;
			handler.sendMessage(message);
		}
	}

	@Override
	public synchronized void start() {
		// Repeated calls do nothing while a download is running or finished; from STOPED or ERROR
		// a new call restarts the download and resumes from the file on disk.
		if (state == BreakPointApi.STATE.IN_PROGRESS
				|| state == BreakPointApi.STATE.COMPLETED)
			return;
		state = BreakPointApi.STATE.IN_PROGRESS;

		new Thread() {

			@Override
			public void run() {

				HttpURLConnection httpConnection = null;
				FileInputStream fi = null;
				BufferedInputStream in = null;
				BufferedOutputStream out = null; 

				try {

					try {
						if(encoderType == EncoderType.UTF8){
							url = URLEncoder.encode(url, "UTF-8");
						}else if(encoderType == EncoderType.GBK){
							url = URLEncoder.encode(url, "GBK");
							url = url.replaceAll("%2F", "/");
							url = url.replaceAll("%3A", ":");
							url = url.replaceAll("\\+", "%20");
							// 查询串的分隔符和已有的转义保持原样，再次编码也不变
							url = url.replaceAll("%3F", "?");
							url = url.replaceAll("%3D", "=");
							url = url.replaceAll("%26", "&");
							url = url.replaceAll("%25", "%");
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					URL destinationUrl = new URL(url);

					httpConnection = (HttpURLConnection) destinationUrl
							.openConnection();

					if (!TextUtils.isEmpty(userName)
							&& !TextUtils.isEmpty(userName)) {
						String auth = userName + ":" + password;
						String basicAuth = "Basic "
								+ Base64.encodeToString(auth.getBytes(),
										Base64.DEFAULT);
						httpConnection.setRequestProperty("Authorization",
								basicAuth);
					}

					httpConnection.setConnectTimeout(connectTimeout);
					httpConnection.setRequestMethod("GET"); 
					httpConnection.setRequestProperty("User-Agent", "NetFox");
					httpConnection.setRequestProperty("Connection", "close");
					long skipBytes = 0;
					
					File file = new File(filePath);
					boolean range = false;
					//判断是否有这个文件，有由断点继续，否则重新下载
					if (file.exists()) {
						fi = new FileInputStream(file);
						// The size of the partial file becomes both the resume offset and the
						// starting count of downloaded bytes.
						skipBytes = fi.available(); 
						downloadedBytes = skipBytes;
						// With 5000 bytes on disk this sends "bytes=5000-", which asks for
						// everything from that offset to the end.
						httpConnection.setRequestProperty("RANGE", "bytes="
								+ skipBytes + "-");
						range = true;
					} else {
						String   folderName = FileUtils.getParentPath(filePath);
						final File folder = new File(folderName);  
						if(!folder.exists())   
						{         
							folder.mkdirs();
						}
						// The parent folders and an empty file are created first, so a later start
						// finds the file and sends a Range header from 0.
						file.createNewFile();
					}
 
					// A 416 response means the offset is at or beyond the end of the resource, so
					// the file is reported complete without reading a body.
					if (httpConnection.getResponseCode() == 416) {
						state = BreakPointApi.STATE.COMPLETED;
						sendStateMessage(null);
				
						if (completeListener != null) {
							new Thread() {

								@Override
								public void run() {
									completeListener.onComplete(downloadId);
								}
							}.start();

						}
						return;
					}

					if (!(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK || httpConnection
							.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {

						// A 400 reply to a ranged request deletes the partial file so the next
						// start begins from zero; any status other than 200 or 206 throws with
						// that code.
						if (range) {
							if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
								FileUtils.delete(filePath);
							}
						}
						
						throw new FileDownloadException("下载失败，HTTP 错误 "
								+ httpConnection.getResponseCode(),
								httpConnection.getResponseCode());
					}

					if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 服务器不支持断点，发来整个文件：从头写起
						skipBytes = 0;
						downloadedBytes = 0;
					}

					// A 206 response's Content-Length covers only the remaining bytes, so the
					// offset is added back: 5000 on disk plus a header of 3000 gives a total of
					// 8000; for a 200 response the offset is already 0.
					if (contentLength == 0) {
						String lengthHeader = httpConnection
								.getHeaderField("Content-Length");
						if (lengthHeader != null && !lengthHeader.equals("")) {
							contentLength = skipBytes + Long.valueOf(lengthHeader);
						}
					}

					state = BreakPointApi.STATE.IN_PROGRESS;
					sendStateMessage(null);

					if (startListener != null) {
						new Thread() {

							@Override
							public void run() {
								startListener.onStart(downloadId);
							}
						}.start();

					}

					in = new BufferedInputStream(
							httpConnection.getInputStream(), bufferSize);
					// The file is appended to only when resuming; after a 200 response skipBytes
					// is 0, so the file is truncated and written from the start.
					out = new BufferedOutputStream(new FileOutputStream(file, skipBytes > 0), bufferSize);

					byte[] buf = new byte[bufferSize];
					// Progress is reported only when the per-mille value changes to a multiple of
					// 10, meaning once per whole percent; with 8000 total bytes, 4000 downloaded
					// gives 500, which is reported.
					int preProgress = 0;
					int n = -1;
					while ((n = in.read(buf, 0, bufferSize)) != -1) {

						out.write(buf, 0, n);

						downloadedBytes += n;
						if (progressListener != null || handler != null) {
							int progress = getProgress();
							if (progress != preProgress) {
								if (progress % 10 == 0) {
									preProgress = progress;
									if(handler != null){
										Message message = new Message();
										Bundle bundle = new Bundle();
										bundle.putInt("downloadId", downloadId);
										bundle.putInt("downloadProgress", progress);
										message.setData(bundle);  
										handler.sendMessage(message);
									}
									if (progressListener != null) {
										progressListener
												.onProgress(downloadId, progress);
									}
								}
							}
						}

						// If another thread has changed the state, the worker returns without
						// marking completion, and the finally block still closes the streams.
						if (state == BreakPointApi.STATE.IN_PROGRESS) {
							if (throttleMillis > 0) {
								Thread.sleep(throttleMillis);
							}
						} else {
							return;
						}

					}
					out.flush();

					// Completion is signalled only when no other state was set while the body was
					// being read.
					if (state == BreakPointApi.STATE.IN_PROGRESS) {
						state = BreakPointApi.STATE.COMPLETED;
						sendStateMessage(null);
						if (completeListener != null) {
							new Thread() {

								@Override
								public void run() {
									completeListener.onComplete(downloadId);
								}
							}.start();

						}
					}
				} catch (final Exception e) {
					// An "unexpected end of stream" IOException is reported as a network
					// disconnect and a ConnectException as a failed connection; the error listener
					// applies only the first of these two mappings.
					try {
						state = BreakPointApi.STATE.ERROR;
						if ((e instanceof IOException)
								&& e.getMessage().trim()
										.equals("unexpected end of stream")) {
							sendStateMessage(new FileDownloadException("网络已经断开"));
						} else if((e instanceof ConnectException)){
							sendStateMessage(new Exception("连接服务器失败"));
						}else{
							sendStateMessage(e);
						}
						
						if (errorListener != null) {
							new Thread() {

								@Override
								public void run() {
									if ((e instanceof IOException)
											&& e.getMessage()
													.trim()
													.equals("unexpected end of stream")) {
										errorListener.onError(downloadId,
												new FileDownloadException(
														"网络已经断开"));
									} else {
										errorListener.onError(downloadId, e);
									}
								}
							}.start();

						}
					} catch (Exception e2) { // 发送状态报错
						// If reporting the error itself throws, a bare exception is sent so the
						// receiver still gets the ERROR state.
						sendStateMessage(new Exception(""));
					}
				} finally {
					// The output stream is flushed before it is closed so buffered bytes reach the
					// file; any failure while closing is ignored.
					try {
						if (fi != null) {
							StreamUtils.closeQuietly(fi);
						}
						if (in != null) {
							StreamUtils.closeQuietly(in);
						}
						if (out != null) {
							out.flush();
							out.close();
						}
						if (httpConnection != null) {
							httpConnection.disconnect();
						}
					} catch (Exception e2) {

					}
				}
			}
		}.start();
	}

	/**
	 * 获取完成的千分比（0~1000）
	 * 
	 */
	public int getProgress() {
		// Computes downloaded bytes divided by the total length and caps the result at 1, so 9000
		// of 8000 gives 1000; fetchContentLength may make a network request first.
		double progress = (double) downloadedBytes / fetchContentLength();
		
		if(progress>1){
			progress = 1.0;
		}
		return (int) (progress * 1000);
	}

	/**
	 * 获取文件内容长度
	 * 
	 */
	public long fetchContentLength() {

		// While the length is unknown, a separate request without Range is made to the current url
		// field, which holds the encoded form once start has run. A 200 reply fills contentLength
		// from its header; any other reply, or any failure, sets ERROR and notifies the handler
		// and the error listener. The method returns 0 if the length is still unknown.
		if (contentLength == 0) {
			try {
				URL destinationUrl = new URL(url);
				HttpURLConnection httpConnection = (HttpURLConnection) destinationUrl
						.openConnection();

				if (!TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(userName)) {
					String auth = userName + ":" + password;
					String basicAuth = "Basic "
							+ Base64.encodeToString(auth.getBytes(),
									Base64.DEFAULT);
					httpConnection.setRequestProperty("Authorization",
							basicAuth);
				}
				httpConnection.setConnectTimeout(connectTimeout);
				httpConnection.setRequestProperty("User-Agent", "NetFox");
				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String lengthHeader = httpConnection
							.getHeaderField("Content-Length");
					if (lengthHeader != null && !lengthHeader.equals("")) {
						contentLength = Long.valueOf(lengthHeader);
					}
					return contentLength;

				} else {
					throw new FileDownloadException(
							"Download file failred.\nThe Response Code is "
									+ responseCode + ".\n");
				}
			} catch (final Exception e) {
				state = BreakPointApi.STATE.ERROR;
				if ((e instanceof IOException)
						&& e.getMessage().trim()
								.equals("unexpected end of stream")) {
					sendStateMessage(new FileDownloadException("网络已经断开"));
				} else {
					sendStateMessage(e);
				}
				if (errorListener != null) {

					new Thread() {

						@Override
						public void run() {
							if ((e instanceof IOException)
									&& e.getMessage().trim()
											.equals("unexpected end of stream")) {
								errorListener.onError(downloadId,
										new FileDownloadException("网络已经断开"));
							} else {
								errorListener.onError(downloadId, e);
							}
						}
					}.start();

				}
			}
		}
		return contentLength;
	}

	/**
	 * start() puts the HTTP status code into errorCode; the constructors without a code leave it
	 * at 0.
	 */
	public static final class FileDownloadException extends Exception {

		private static final long serialVersionUID = 1L;
		// 自定义错误代码
		private int errorCode = 0;

		public FileDownloadException() {
			super();
		}

		public FileDownloadException(String message) {
			super(message);
		}

		public FileDownloadException(String message, int code) {
			super(message);
			this.errorCode = code;
		}

		public int getErrorCode() {
			return this.errorCode;
		}
	}
}
