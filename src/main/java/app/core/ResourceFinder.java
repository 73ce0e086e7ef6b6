/*
 * Looks up Android resource ids by name within the application's own package, through one shared
 * instance. Each public getter passes a resource type to lookupResource, which returns 0 when
 * nothing matches.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class ResourceFinder
{
  private static final String TAG = ResourceFinder.class.getName();
  private final String idType = "id";
  private final String drawableType = "drawable";
  private final String layoutType = "layout";
  private final String animType = "anim";
  private final String styleType = "style";
  private final String stringType = "string";
  private final String arrayType = "array";
  private Resources resources = null;
  private final String packageName;
  private static ResourceFinder instance = null;
  
  /**
   * Built from the application context on the first call, so later calls reuse it and ignore their
   * Context argument; synchronized so concurrent first calls create only one instance.
   */
  public static synchronized ResourceFinder getInstance(Context context)
  {
    if (instance == null) {
      instance = new ResourceFinder(context.getApplicationContext());
    }
    return instance;
  }
  
  private ResourceFinder(Context context)
  {
    resources = context.getResources();
    packageName = context.getPackageName();
  }
  
  public int getId(String target)
  {
    return lookupResource(target, idType);
  }
  
  public int getDrawableId(String target)
  {
    return lookupResource(target, drawableType);
  }
  
  public int getLayoutId(String target)
  {
    return lookupResource(target, layoutType);
  }
  
  public int getStringId(String target)
  {
    return lookupResource(target, stringType);
  }
  
  private int lookupResource(String target, String type)
  {
    // Resolves by name at runtime: target "title" with type "id" looks up R.id.title in
    // packageName, and the result is 0 when no such resource exists.
    int resId = resources.getIdentifier(target, type, packageName);
    if (resId == 0)
    {
      // A miss is logged twice and still returns 0, so callers must check for 0 before using the
      // id.
      Log.e(TAG, "getRes(" + type + "/ " + target + ")");
      Log.e(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
      return 0;
    }
    return resId;
  }
}
