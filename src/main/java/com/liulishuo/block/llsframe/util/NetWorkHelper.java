/*
 * getNetWorkType turns the active connection into a NetWorkType, and the usability checks read
 * that result. isNetworkUsable rejects no connection, 2G and unrecognized types.
 * isNetworkAvailable only asks whether an active network exists and reports itself available,
 * whatever its type. The toInt codes 0 to 6 map back to NetWorkType through a table built by
 * EnumMapFactory.
 */
package com.liulishuo.block.llsframe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Map;

import app.core.EnumMapFactory;
import app.core.IntValueEnum;

public class NetWorkHelper {
    public enum NetWorkType implements IntValueEnum {
        NET_INVALID {
            @Override
            public int toInt() {
                return 0;
            }
        },
        NET_UNKNOWN {
            @Override
            public int toInt() {
                return 1;
            }
        },
        NET_WIFI {
            @Override
            public int toInt() {
                return 2;
            }
        },

        /**
         * getNetWorkType never returns NET_WWAN, but isUsableNetworkType counts it as usable.
         */
        NET_WWAN {
            @Override
            public int toInt() {
                return 3;
            }
        },
        NET_2G {
            @Override
            public int toInt() {
                return 4;
            }
        },
        NET_3G {
            @Override
            public int toInt() {
                return 5;
            }
        },
        NET_4G {
            @Override
            public int toInt() {
                return 6;
            }
        };

        /**
         * Lookup table keyed by the toInt codes, used by valueOf(int).
         */
        private static Map<Integer, NetWorkType> instanceMap = EnumMapFactory.createMap(NetWorkType.class);

        public static NetWorkType valueOf(int intValue) {
            return instanceMap.get(intValue);
        }
    }

    /**
     * 判断给定的网络类型是否可用.<br>
     * {@link NetWorkType#NET_INVALID},{@link NetWorkType#NET_2G}和
     * {@link NetWorkType#NET_UNKNOWN}网络类型不可用.其余的认为可用.
     *
     * @param type 待判断的网络类型.
     * @return true - 可用, false - 不可用.
     */
    public static boolean isUsableNetworkType(NetWorkType type) {
        // Every other value, including NET_WWAN and null, counts as usable.
        if (type == NetWorkType.NET_INVALID || type == NetWorkType.NET_2G || type == NetWorkType.NET_UNKNOWN) {
            return false;
        }
        return true;
    }

    /**
     * 判断当前网络是否可用.<br>
     * {@link NetWorkType#NET_INVALID},{@link NetWorkType#NET_2G}和
     * {@link NetWorkType#NET_UNKNOWN}网络类型不可用.其余的认为可用.
     */
    public static boolean isNetworkUsable(Context aContext) {
        return isUsableNetworkType(getNetWorkType(aContext));
    }

    /**
     * 判断当前网络的类型.<br>需要权限:<br>  android.permission.ACCESS_NETWORK_STATE
     *
     * @return 返回当前网络类型.
     */
    public static NetWorkType getNetWorkType(Context aContext) {
        NetWorkType type = NetWorkType.NET_INVALID;
        // Needs ACCESS_NETWORK_STATE. When there is no active network, the result is NET_INVALID.
        ConnectivityManager connectManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        // A network that is still connecting already counts, so it is classed by its type and not
        // as NET_INVALID.
        if (activeNetInfo == null || !activeNetInfo.isConnectedOrConnecting()) {
            return type;
        }
        switch (activeNetInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = NetWorkType.NET_WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile subtypes are grouped by generation: EDGE gives NET_2G, which is unusable,
                // HSPA gives NET_3G and LTE gives NET_4G.
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = NetWorkType.NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        type = NetWorkType.NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = NetWorkType.NET_4G;
                        break;
                    // Subtypes not listed here become NET_UNKNOWN and so fail isNetworkUsable.
                    default:
                        type = NetWorkType.NET_UNKNOWN;
                        break;
                }
                break;
            // Connection types other than Wi-Fi and mobile, such as Ethernet, also become
            // NET_UNKNOWN.
            default:
                type = NetWorkType.NET_UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * 当前网络是否可用.
     *
     * @return true - 可用, false - 不可用.
     */
    public static boolean isNetworkAvailable(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Checks isAvailable and ignores the type, so a 2G connection passes here even though
        // isNetworkUsable rejects it.
        return netInfo != null && netInfo.isAvailable();
    }

}
