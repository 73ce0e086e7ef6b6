package cn.sharesdk.framework.statistics.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class e {

    public static int a = 0;
    public static int b_3 = 1;
    public static int c = 2;

    /**
     * insert a message
     *
     * @return -1 if the message is null or blank, else the result of the insert
     */
    public static synchronized long a(Context context, String messageData, long time) {
        if (null == messageData || messageData.trim().length() == 0) {
            return -1;
        }
        b databaseHelper = b.a(context);
        ContentValues values = new ContentValues();
        values.put("post_time", time);
        values.put("message_data", messageData.toString());
        long errorCode = databaseHelper.a("message", values);
        return errorCode;
    }

    public static synchronized long a(Context contex, ArrayList<String> msgIds) {

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < msgIds.size(); ++i) {
            strBuilder.append("'").append(msgIds.get(i)).append("'").append(",");
        }

        String tempStr = strBuilder.toString().substring(0, strBuilder.length() - 1);

        return b.a(contex).a(
                "message",
                "_id in ( "
                        + tempStr
                        + " )", null);
    }

    /**
     * query for all messages
     */
    public static synchronized ArrayList<d> a(Context context) {
        b databaseHelper = b.a(context);
        int totalCount = databaseHelper.a("message");
        if (totalCount > 0) {
            return a(context, null, null);
        } else {
            return new ArrayList<d>();
        }
    }

    // groups the stored messages into batches of at most MAX_COUNT rows
    private static synchronized ArrayList<d> a(Context contex, String selection, String[] selectionArgs) {
        int MAX_COUNT = 100;
        ArrayList<d> resultList = new ArrayList<d>();
        d messageBatch = new d();
        StringBuilder strBuilder = new StringBuilder();

        String[] columns = {"_id", "post_time", "message_data"};
        Cursor rCursor = b.a(contex).a("message", columns, selection, selectionArgs, null);

        while (null != rCursor && rCursor.moveToNext()) {
            messageBatch.b.add(rCursor.getString(0));

            if (messageBatch.b.size() == MAX_COUNT) {
                messageBatch.a = strBuilder.append(rCursor.getString(2)).toString();
                resultList.add(messageBatch);

                messageBatch = new d();
                strBuilder = new StringBuilder();

            } else {
                strBuilder.append(rCursor.getString(2) + "\n");
            }

        }
        rCursor.close();

        if (messageBatch.b.size() == 0) {
            return resultList;
        }

        messageBatch.a = strBuilder.toString().substring(0, strBuilder.length() - 1);
        resultList.add(messageBatch);

        return resultList;
    }

}
