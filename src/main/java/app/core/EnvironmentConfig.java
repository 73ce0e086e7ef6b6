/*
 * Builds one shared set of configuration properties on first use and exposes typed getters over
 * it. The private constructor fills the inherited properties store with key/value pairs.
 * decodeString rebuilds the keys and most of the values at runtime from the packed ENCODED_BYTES
 * table; three entries use literal strings instead. Most getters call isDebug first and then read
 * one of two keys, so a debug entry and a release entry exist side by side and the debug flag
 * picks between them. A getter must pass exactly the same decodeString arguments the constructor
 * used for its key, or it looks up a different key.
 */
package app.core;

public class EnvironmentConfig extends SettingsStore {



    /**
     * Packed source for decodeString. Each call reads a run of consecutive entries from a start
     * position and adds them up as deltas, so one entry affects every later character of its
     * string. Single entries are also read directly as small integers to form decodeString
     * arguments. Changing, inserting or removing any element therefore shifts or alters many keys
     * and values at once.
     */
    private static final byte[] ENCODED_BYTES = new byte[]{17, -37, 33, -97, -72, -6, 51, -5, 6, -10, 16, -14, -68, 68, -11, 3, -72, 68, -6, -9, -65, 65, -16, 4, -10, -7, 15, -17, 6, -10, 16, -14, -68, 68, -11, 3, -72, 63, -18, 15, -3, 1, -22, -57, 65, -16, 4, -10, -7, 15, -17, -12, 7, -68, 48, 15, -4, -2, -22, 3, -1, 2, -10, -60, 59, -3, 4, -21, 12, -3, -69, 50, 9, -5, -65, 50, -6, 16, -22, -53, 47, 12, -10, -61, 49, 9, -4, -11, 0, -5, 17, -20, 2, 3, -69, 67, -2, -22, 3, -1, 2, -10, -60, 64, -11, 2, -8, 9, -20, 7, -67, 50, 9, -5, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -9, -16, 9, -11, -58, 48, 17, -20, 2, 3, -68, 51, -2, -6, 16, -17, 6, -10, 16, -14, -68, 68, -11, 3, -72, 68, -6, -9, -65, 51, -2, -6, 16, -17, 12, -10, 2, -12, 7, -68, 59, -3, 4, -21, 12, -3, -69, 50, 9, -5, -65, 47, 12, -10, -61, 68, -66, 6, -10, 16, -14, -68, 48, 19, -7, -72, 49, 16, -21, 5, -9, 12, -73, 65, -16, 4, -10, -7, 15, -17, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -19, 8, -5, -15, 5, 2, -67, 48, 17, -20, 2, 3, -68, 51, -2, -6, 16, -17, 17, -20, 2, 3, -19, 17, -2, -22, 3, -1, 2, -10, -2, -22, 3, -1, 2, -10, -61, 62, -12, 7, -68, 59, -3, 4, -21, 12, -3, -69, 50, 9, -5, -65, 47, 12, -10, -61, 68, -66, 6, -10, 16, -14, -68, 51, -2, -6, 16, -17, 12, -45, -1, 4, -12, -22, -1, -5, -3, 32, 9, -35, 49, -5, -4, 1, -74, 55, -61, 58, -41, 33, -54, 24, -1, -10, -27, 31, 17, 10, -35, 12, -8, -1, 11, -32, -5, 1, 10, 9, -3, -7, -57, -14, -3, -1, -2, -3, -7, 1, -3, 1, -11, 3, -3, -9, 6, -5, -9, 49, 9, -6, -3, -10, -5, 14, -24, 3, 10, -3, -6, 0, -71, 55, 9, -10, -4, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -9, -16, 9, -11, -58, 48, 17, -20, 2, 3, -68, 65, -16, 4, -10, -7, 15, -17, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -19, 8, -5, -15, 5, 2, -67, 48, 17, -20, 2, 3, -68, 65, -16, 4, -10, -7, 15, -17, 12, -10, -62, 59, -3, 4, -21, 12, -3, -69, 50, 9, -5, -65, 50, -6, 16, -22, -53, 47, 12, -10, -61, 49, 9, -4, -11, 0, -5, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -19, 8, -5, -15, 5, 2, -67, 48, 16, -3, -22, -1, 2, -61, 51, -2, -6, 16, -17, 6, -10, 16, -14, -68, 48, 19, -7, -72, 63, -18, 15, -3, 1, -11, 0, -17, -57, 65, -16, 4, -10, -7, 15, -17, -8, 8, 4, -17, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -9, -16, 9, -11, -58, 48, 16, -3, -22, -1, 2, -61, 51, -2, -6, 16, -17, 6, -10, 16, -14, -68, 51, -5, -55, 61, -16, 9, -11, -58, 65, -16, 4, -10, -7, 15, -17, 6, -10, 16, -14, -68, 67, -22, 9, 0, -14, 10, -4, -2, 0, 4, -66, 74, -21, 6, -10, 16, -14, -68, 48, 12, -3, -10, -8, 6, -10, 16, -14, -68, 49, -4, 15, -17, -58, 68, -6, -9, -65, 65, -16, 4, -10, -7, 15, -17, -3, 4, -3, -72, 64, -11, 2, -8, 9, -20, 7, -67, 50, 9, -5, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -19, 8, -5, -15, 5, 2, -67, 48, 16, -3, -22, -1, 2, -61, 65, -16, 4, -10, -7, 15, -17, -2, -2, -11, 2, -8, 9, -74, 49, 16, -21, 5, -9, 12, -9, -16, 9, -11, -58, 48, 16, -3, -22, -1, 2, -61, 65, -16, 4, -10, -7, 15, -17, 17, -20, 2, 3, -69, 64, -1, -6, -14, 14, -21, 14, -14, 3, -4, -67, 64, -11, 2, -8, 9, -20, 7, -67, 50, 9, -5, 49, -56, 48, -5, -45, -7, 2, -9, -5, 1, -4, -3, 44, -50, 44, -4, -45, -4, -1, -12, 3, -4, 41, -48, 0, -2, 42, -49, 43, -47, -9, 6, -10, 16, -14, -68, 48, 19, -7, -72, 58, -9, 17, -78, 51, -2, -6, 16, -17, 6, -10, 16, -14, -68, 49, -4, 15, -17, -58, 68, -6, -9, -65, 51, -2, -6, 16, -17, 6, -10, 16, -14, -68, 68, -11, 3, -72, 63, -18, 15, -3, 1, -22, -57, 51, -2, -6, 16, -17, -3, 4, -3, 17, -20, 2, 3, -19, 14, -1, -6, -14, 14, -21, 14, -14, 3, -4, 7, -5, -11, 11, -32, 34, -19, 2, -10, -6, -16, 23, -1, -16, 9, 3, -11, -5, 2, 6, -10, 16, -14, -68, 48, 19, -7, -72, 58, -9, 17, -78, 65, -16, 4, -10, -7, 15, -17, 6, -10, 16, -14, -68, 48, 19, -7, -72, 63, -18, 15, -3, 1, -11, 0, -17, -57, 51, -2, -6, 16, -17, -4, -2, 0, 4, -78, 79, -6, 6, -10, 16, -14, -68, 51, -5, -55, 66, -21, 8, 5, -73, 65, -16, 4, -10, -7, 15, -17, 6, -10, 16, -14, -68, 48, 19, -7, -72, 49, 16, -21, 5, -9, 12, -73, 51, -2, -6, 16, -17};

    /**
     * Mutable static used in three key arguments: with 115, keyOffset-5 gives 110, keyOffset << 1
     * gives 230 and keyOffset >>> 2 gives 28. Because it is not final, changing it between the
     * constructor and a getter call would make them compute different keys.
     */
    private static int keyOffset = 115;

    private static EnvironmentConfig instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * constructor is private, so this is the only way to get the filled configuration.
     */
    public static EnvironmentConfig getInstance() {

        if (null == instance) {

            instance = new EnvironmentConfig();
        }

        return instance;
    }

    /**
     * Several entries share identical value arguments and so hold equal strings. decodeString
     * interns its result, so an equal key computed again in a getter is the same String object.
     */
    private EnvironmentConfig() {


        // This key is the one isDebug reads, so its value decides which branch every two-way
        // getter below takes.
        properties.setProperty(EnvironmentConfig.decodeString(270, ENCODED_BYTES[217], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(501, ENCODED_BYTES[61], - ENCODED_BYTES[79]));
        properties.setProperty(EnvironmentConfig.decodeString(553, ENCODED_BYTES[72], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(501, ENCODED_BYTES[61], - ENCODED_BYTES[79]));
        // Key read by getAppName.
        properties.setProperty(EnvironmentConfig.decodeString(571, ENCODED_BYTES[217], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(564, ENCODED_BYTES[122], ENCODED_BYTES[84]));
        // Debug entries for the two-way getters run from here through the entry built from
        // keyOffset-5. The release entries follow from offset 581 onward in the same getter order:
        // base URL, UMS config URL, UMS password, access key, secret key, bucket, audio domain,
        // attach domain, attach name, audio name.
        properties.setProperty(EnvironmentConfig.decodeString(757, ENCODED_BYTES[0], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(242, 26, ENCODED_BYTES[896]));
        properties.setProperty(EnvironmentConfig.decodeString(137, ENCODED_BYTES[10], (ENCODED_BYTES[10])|36), EnvironmentConfig.decodeString(- ENCODED_BYTES[79], ENCODED_BYTES[311], ENCODED_BYTES[896]));
        properties.setProperty(EnvironmentConfig.decodeString(776, ENCODED_BYTES[188], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(649, ENCODED_BYTES[88], ENCODED_BYTES[88]));
        // Debug and release access-key entries share one value call, as do the secret-key, bucket,
        // attach-domain and attach-name pairs. For these settings the debug flag changes only
        // which key is read, not the resulting string.
        properties.setProperty(EnvironmentConfig.decodeString(739, ENCODED_BYTES[10], (ENCODED_BYTES[10])|36), EnvironmentConfig.decodeString(815, ENCODED_BYTES[0], ENCODED_BYTES[10]));
        properties.setProperty(EnvironmentConfig.decodeString(854, - ENCODED_BYTES[67], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(280, - ENCODED_BYTES[1], ENCODED_BYTES[54]));
        properties.setProperty(EnvironmentConfig.decodeString(904, ENCODED_BYTES[188], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(ENCODED_BYTES[80], ENCODED_BYTES[23], ENCODED_BYTES[545]));
        properties.setProperty(EnvironmentConfig.decodeString(201, - ENCODED_BYTES[310], ENCODED_BYTES[103]), EnvironmentConfig.decodeString(86, - ENCODED_BYTES[42], ENCODED_BYTES[54]));
        properties.setProperty(EnvironmentConfig.decodeString(446, 28, ENCODED_BYTES[103]), EnvironmentConfig.decodeString(602, ENCODED_BYTES[349]-1, ENCODED_BYTES[64]));
        properties.setProperty(EnvironmentConfig.decodeString(505, 26, ENCODED_BYTES[103]), EnvironmentConfig.decodeString(797, ENCODED_BYTES[41], ENCODED_BYTES[64]));
        properties.setProperty(EnvironmentConfig.decodeString(keyOffset-5, ENCODED_BYTES[307]+1, ENCODED_BYTES[103]), EnvironmentConfig.decodeString(keyOffset << 1, ENCODED_BYTES[313], ENCODED_BYTES[54]));
        properties.setProperty(EnvironmentConfig.decodeString(581, ENCODED_BYTES[188], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(155, - ENCODED_BYTES[67], ENCODED_BYTES[54]));
        properties.setProperty(EnvironmentConfig.decodeString(ENCODED_BYTES[23], - ENCODED_BYTES[38], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(417, - ENCODED_BYTES[310], ENCODED_BYTES[54]));
        properties.setProperty(EnvironmentConfig.decodeString(ENCODED_BYTES[307], - ENCODED_BYTES[67], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(708, 29, ENCODED_BYTES[41]));
        properties.setProperty(EnvironmentConfig.decodeString(834, - ENCODED_BYTES[38], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(815, ENCODED_BYTES[0], ENCODED_BYTES[10]));
        properties.setProperty(EnvironmentConfig.decodeString(476, ENCODED_BYTES[830], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(280, - ENCODED_BYTES[1], ENCODED_BYTES[54]));
        properties.setProperty(EnvironmentConfig.decodeString(178, - ENCODED_BYTES[67], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(ENCODED_BYTES[80], ENCODED_BYTES[23], ENCODED_BYTES[545]));
        properties.setProperty(EnvironmentConfig.decodeString(386, 29, ENCODED_BYTES[103]), EnvironmentConfig.decodeString(681, ENCODED_BYTES[307]+1, ENCODED_BYTES[54]));
        properties.setProperty(EnvironmentConfig.decodeString(617, ENCODED_BYTES[311]-1, ENCODED_BYTES[103]), EnvironmentConfig.decodeString(602, ENCODED_BYTES[349]-1, ENCODED_BYTES[64]));
        properties.setProperty(EnvironmentConfig.decodeString(651, keyOffset >>> 2, ENCODED_BYTES[103]), EnvironmentConfig.decodeString(797, ENCODED_BYTES[41], ENCODED_BYTES[64]));
        properties.setProperty(EnvironmentConfig.decodeString(357, - ENCODED_BYTES[310], ENCODED_BYTES[103]), EnvironmentConfig.decodeString(800, ENCODED_BYTES[349]-1, ENCODED_BYTES[54]));
        // The database name and description each have a single entry and are read without checking
        // isDebug.
        properties.setProperty(EnvironmentConfig.decodeString(533, - ENCODED_BYTES[38], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(ENCODED_BYTES[88], ENCODED_BYTES[61], - ENCODED_BYTES[70]));
        properties.setProperty(EnvironmentConfig.decodeString(884, - ENCODED_BYTES[38], ENCODED_BYTES[6]+1), EnvironmentConfig.decodeString(877, ENCODED_BYTES[122], ENCODED_BYTES[84]));
        // These three entries use literal keys; getUmsErrorUrl reads the first one with the same
        // literal, and the other two have no getter in this class.
        properties.setProperty("engzo.ums.error.url", EnvironmentConfig.decodeString(319, 36, ENCODED_BYTES[301]));
        properties.setProperty("qiniu.upload.url", "http://up.qiniu.com");
        properties.setProperty("engzo.aws.endpoint", "https://s3.amazonaws.com");
    }


    /**
     * Reads the flag through the inherited getBoolean, using the same key computed for the first
     * constructor entry. Every two-way getter calls this afresh, so if the stored flag changes,
     * they all switch on their next call.
     */
    public boolean isDebug() {

        return getBoolean(EnvironmentConfig.decodeString(270, ENCODED_BYTES[217], ENCODED_BYTES[6]+1));
    }

    public String getAppName() {

        // Single-key lookup with the same arguments as the third constructor entry; no
        // debug/release split.
        return getProperty(EnvironmentConfig.decodeString(571, ENCODED_BYTES[217], ENCODED_BYTES[6]+1));
    }


    public String getBaseUrl() {

        // Debug reads the entry at offset 757, release the one at offset 581; both sit at the head
        // of their block in the constructor.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(757, ENCODED_BYTES[0], ENCODED_BYTES[6]+1))
                : getProperty(EnvironmentConfig.decodeString(581, ENCODED_BYTES[188], ENCODED_BYTES[6]+1));
    }


    public String getAttachBucketDomain() {

        // Debug uses offset 446 and release offset 617; both entries carry the same value, so the
        // result does not depend on the flag.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(446, 28, ENCODED_BYTES[103]))
                : getProperty(EnvironmentConfig.decodeString(617, ENCODED_BYTES[311]-1, ENCODED_BYTES[103]));
    }

    public String getAudioBucketDomain() {

        // Debug uses offset 201 and release offset 386; these two entries have different values.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(201, - ENCODED_BYTES[310], ENCODED_BYTES[103]))
                : getProperty(EnvironmentConfig.decodeString(386, 29, ENCODED_BYTES[103]));
    }

    public String getAttachBucketName() {

        // Debug uses offset 505 and release offset 651 (keyOffset >>> 2 is 28 here); the values
        // are identical.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(505, 26, ENCODED_BYTES[103]))
                : getProperty(EnvironmentConfig.decodeString(651, keyOffset >>> 2, ENCODED_BYTES[103]));
    }

    public String getAudioBucketName() {

        // Debug uses offset keyOffset-5 (110) and release offset 357; the values differ.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(keyOffset-5, ENCODED_BYTES[307]+1, ENCODED_BYTES[103]))
                : getProperty(EnvironmentConfig.decodeString(357, - ENCODED_BYTES[310], ENCODED_BYTES[103]));
    }


    public String getUmsConfigUrl() {

        // Debug passes ENCODED_BYTES[10] | 36 as the seed, matching the constructor call exactly;
        // release starts from an offset taken from the table itself.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(137, ENCODED_BYTES[10], (ENCODED_BYTES[10])|36))
                : getProperty(EnvironmentConfig.decodeString(ENCODED_BYTES[23], - ENCODED_BYTES[38], ENCODED_BYTES[6]+1));
    }

    public String getUmsPassword() {

        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(776, ENCODED_BYTES[188], ENCODED_BYTES[6]+1))
                : getProperty(EnvironmentConfig.decodeString(ENCODED_BYTES[307], - ENCODED_BYTES[67], ENCODED_BYTES[6]+1));
    }

    public String getUmsErrorUrl() {

        // Reads by the literal key, so it does not depend on decodeString or the debug flag.
        return getProperty("engzo.ums.error.url");
    }
    public String getOssAccessKey() {

        // Debug uses offset 739 and release offset 834; both keys were given the same value.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(739, ENCODED_BYTES[10], (ENCODED_BYTES[10])|36))
                : getProperty(EnvironmentConfig.decodeString(834, - ENCODED_BYTES[38], ENCODED_BYTES[6]+1));
    }

    public String getOssSecretKey() {

        // Debug uses offset 854 and release offset 476; both keys were given the same value.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(854, - ENCODED_BYTES[67], ENCODED_BYTES[6]+1))
                : getProperty(EnvironmentConfig.decodeString(476, ENCODED_BYTES[830], ENCODED_BYTES[6]+1));
    }
    public String getOssBucket() {

        // Debug uses offset 904 and release offset 178; both keys were given the same value.
        return isDebug()
                ? getProperty(EnvironmentConfig.decodeString(904, ENCODED_BYTES[188], ENCODED_BYTES[6]+1))
                : getProperty(EnvironmentConfig.decodeString(178, - ENCODED_BYTES[67], ENCODED_BYTES[6]+1));
    }
    public String getDatabaseName() {

        return getProperty(EnvironmentConfig.decodeString(533, - ENCODED_BYTES[38], ENCODED_BYTES[6]+1));
    }

    public String getDatabaseDescription() {

        return getProperty(EnvironmentConfig.decodeString(884, - ENCODED_BYTES[38], ENCODED_BYTES[6]+1));
    }

    // Rebuilds a string from ENCODED_BYTES by accumulating the stored deltas.
    private static String decodeString(int offset, int byteCount, int seed) {
        // Deltas are read starting four entries past offset, so the entry at offset itself is
        // never used; the first output character comes from seed alone.
        int startCheckPot = offset + 4;
        // Output length is byteCount+3: one byte from seed+49, plus one byte per delta for
        // byteCount+2 deltas. For byteCount 2 that is five bytes built from four deltas, at
        // offset+4 through offset+7.
        byte[] result = new byte[(byteCount+3)];
        // Running value. Only its low eight bits reach the output through the byte cast, so values
        // past 255 or below zero simply wrap.
        int checkPot = seed+49;
        int index = 0;
        byte[] bytes = ENCODED_BYTES;
        int checkCount = startCheckPot;
        // From here byteCount is the last output index. The loop tests it before reading the next
        // delta, so no delta is read after the final character.
        byteCount += 2;
        if ( bytes == null) {
            startCheckPot = checkCount;
            checkCount++;
            checkPot = startCheckPot+byteCount+3;
        }
        while (true) {
            // Writes the current value before the exit test, so index 0 holds seed+49 cut to a
            // byte.
            result[index] = (byte) checkPot;
            if (index == byteCount) {
                // The hibyte constructor with 0 maps each byte b to the character b & 0xFF, so
                // results hold only characters 0 to 255. intern returns one shared instance for
                // equal strings.
                return new String(result, 0).intern();
            }
            // Each step adds the next table entry plus 3. The last read index is
            // offset+byteCount+5, counting the caller's byteCount; if that is past the table end,
            // this read throws ArrayIndexOutOfBoundsException.
            checkPot = (checkPot+bytes[checkCount])+3;
            index++;
            checkCount++;
        }
    }
}
