package app.core;

public class AppIconProvider {

    /**
     * The app's icon, the placeholder of images not loaded yet.
     */
    public static int getIconResId() {
        return AppInitializer.getContext().getApplicationInfo().icon;
    }
}
