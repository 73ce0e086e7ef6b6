/*
 * Lists share content types by int code: 0 for other, 2001 for topic, 2002 for quiz. valueOf(int)
 * turns a code back into its constant through a map from EnumMapFactory.
 */
package com.liulishuo.block.share.model;

import java.util.Map;

import app.core.EnumMapFactory;
import app.core.IntValueEnum;

/**
 * 分享类型
 */
public enum ShareType implements IntValueEnum {
	/**
	 * 其他
	 */
	SHARE_OTHER {
		@Override
		public int toInt() {
			return 0;
		}
	},

	/**
	 * 话题分享
	 */
	SHARE_TOPIC {
		@Override
		public int toInt() {
			return 2001;
		}
	},

	/**
	 * 练习分享
	 */
	SHARE_QUIZ {
		@Override
		public int toInt() {
			return 2002;
		}
	};

	private static Map<Integer, ShareType> instanceMap = EnumMapFactory.createMap(ShareType.class);

	public static ShareType valueOf(int val) {
		return instanceMap.get(val);
	}
}
