/*
 * Defines the contract for a resumable download: a start call, four listener interfaces that each
 * receive a download id, the lifecycle states with fixed integer codes, and the choice of how the
 * URL is encoded.
 */
package com.liulishuo.block.llsframe.vendor;

import java.util.Map;

import app.core.EnumMapFactory;
import app.core.IntValueEnum;

public interface BreakPointApi {

	/**
	 * 开始下载
	 * 
	 */
	public void start();

	public interface ProgressListener {	
		public void onProgress(int dId,int progress);
	}
	public interface ErrorListener {	
		public void onError(int dId, Exception e);
	}
	
	public interface CompleteListener {	
		public void onComplete(int dId); 
	}

	public interface StartListener {
		public void onStart(int dId);
	}
	
	/**
	 * Each state maps to a fixed integer from 0 to 4 through toInt; the implementation puts that
	 * integer into Handler messages, and valueOf maps it back.
	 */
	public  static enum STATE implements IntValueEnum {

		/**
		 * 未开始
		 */
		NO_START {
			@Override
			public int toInt() {
				return 0;
			}
		},
		/**
		 * 下载中
		 */
		IN_PROGRESS {
			@Override
			public int toInt() {
				return 1;
			}
		},
		/**
		 * 已完成
		 */
		COMPLETED {
			@Override
			public int toInt() {
				return 2;
			}
		},
		/**
		 * 已停止
		 */
		STOPED {
			@Override
			public int toInt() {
				return 3;
			}
		},
		/**
		 * 错误
		 */
		ERROR {
			@Override
			public int toInt() {
				return 4;
			}
		};

		private static Map<Integer, STATE> instanceMap = 
					EnumMapFactory.createMap(STATE.class);
		/**
		 * Looks the state up by its integer in the map built by EnumMapFactory, so an integer with
		 * no entry gives null.
		 */
		public static STATE valueOf(int id) {
			return instanceMap.get(id);
		}
	}

	/**
	 * url编码方式
	 * UTF8、GBK 按对应字符集编码
	 * ORIGINAL 不编码
	 * 
	 */
	public enum EncoderType {
		UTF8, GBK,ORIGINAL 
	}
}
