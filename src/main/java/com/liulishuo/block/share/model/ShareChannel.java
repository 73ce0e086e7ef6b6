/*
 * Lists the share channels, each with a fixed int code from 0 to 3; the code is how a channel is
 * carried in an Intent extra.
 */
package com.liulishuo.block.share.model;

import java.util.Map;

import app.core.EnumMapFactory;
import app.core.IntValueEnum;

/**
 * 分享渠道
 */
public enum ShareChannel implements IntValueEnum {

	/**
	 * 微博
	 */
	PL_WEIBO {
		@Override
		public int toInt() {
			return 0;
		}
	},

	/**
	 * 微信朋友圈
	 */
	PL_CIRCLE {
		@Override
		public int toInt() {
			return 1;
		}
	},

	/**
	 * 微信好友
	 */
	PL_FRIENDS {
		@Override
		public int toInt() {
			return 2;
		}
	},

	/**
	 * QQ空间
	 */
	PL_QQZONE {
		@Override
		public int toInt() {
			return 3;
		}
	};

	private static Map<Integer, ShareChannel> instanceMap = EnumMapFactory
			.createMap(ShareChannel.class);

	/**
	 * Looks the code up in the map built by EnumMapFactory; Map.get yields null when no entry
	 * matches.
	 */
	public static ShareChannel valueOf(int val) {
		return instanceMap.get(val);
	}

}
